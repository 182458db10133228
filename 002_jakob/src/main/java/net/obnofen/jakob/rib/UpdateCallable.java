/*
 * Provides a base for tasks that report progress values while they run. update passes each value
 * to the registered UpdateListener through SwingUtilities.invokeLater, so the listener runs on the
 * event dispatch thread. Until a listener is set, update drops the values.
 */
package net.obnofen.jakob.rib;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

public abstract class UpdateCallable<RETURNTYPE,UPDATETYPE> implements Callable<RETURNTYPE> {
  private UpdateListener<UPDATETYPE> updateListener;

  void setUpdateListener(UpdateListener<UPDATETYPE> updateListener) {
    this.updateListener = updateListener;
  }

  public void update(final UPDATETYPE value) {
    if(updateListener != null) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          updateListener.update(value);
        }
      });
    }
  }

  public abstract int getNumberOfSteps();

  interface UpdateListener<T> {
    void update(T update);
  }
}
