package net.obnofen.jakob.rib;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.obnofen.jakob.rib.BackgroundWorkDisplayer.DialogConfiguration.DialogState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BackgroundWorkDisplayer {

  private final Frame frame;

  private final JComponent container;

  private Log log;

  /**
   * Stores the Dialog's configuration (size, location and state) for a specific Object Task
   * identifier.
   */
  public static class DialogConfiguration {
    private Dimension size;
    private Point location;

    public static enum DialogState {
      NORMAL, MINIMIZED
    };

    private DialogState state = DialogState.NORMAL;

    public DialogConfiguration() {}

    public Dimension getSize() {
      return this.size;
    }

    public void setSize(final Dimension size) {
      this.size = size;
    }

    public Point getLocation() {
      return this.location;
    }

    public void setLocation(final Point location) {
      this.location = location;
    }

    public DialogState getState() {
      return this.state;
    }

    public void setState(final DialogState state) {
      this.state = state;
    }

    @Override
    public boolean equals(final Object obj) {
      if ( !(obj instanceof DialogConfiguration)) {
        return false;
      }
      final DialogConfiguration otherConfig = (DialogConfiguration) obj;
      if (Objects.equals(this.size, otherConfig.size)
          && this.state == otherConfig.state
          && Objects.equals(this.location, otherConfig.location)) {
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      return Objects.hash(this.size, this.state, this.location);
    }
  }

  public static class DialogConfigurations {
    private final Map<Object, DialogConfiguration> configurations = new HashMap<>();

    public DialogConfigurations() {}

    public DialogConfiguration getConfiguration(final Object taskId) {
      // A configuration is created and stored on first lookup, so all tasks with the same id share
      // and mutate one instance. A null id is a valid key of the HashMap.
      if (this.configurations.containsKey(taskId)) {
        return this.configurations.get(taskId);
      }
      final DialogConfiguration config = new DialogConfiguration();
      this.configurations.put(taskId, config);
      return config;
    }

    @Override
    public boolean equals(final Object obj) {
      if ( !(obj instanceof DialogConfigurations)) {
        return false;
      }
      return this.configurations.equals(((DialogConfigurations) obj).configurations);
    }

    @Override
    public int hashCode() {
      return this.configurations.hashCode();
    }
  }

  private ExecutorService executor = Executors.newCachedThreadPool();

  private DialogConfigurations configurations = new DialogConfigurations();

  /**
   * The bundle is looked up next to this class under the base name
   * net.obnofen.jakob.rib.Resources, always with Locale.UK. If it is missing, class initialization
   * fails with MissingResourceException.
   */
  private static final ResourceBundle RESOURCEBUNDLE = ResourceBundle.getBundle(BackgroundWorkDisplayer.class
      .getPackage().getName()
      + '.'
      + "Resources",
      Locale.UK);

  /**
   * The classpath path is built from the package name, giving
   * "/net/obnofen/jakob/rib/close_icon.png". getResource returns null if the file is not found.
   */
  private static final URL CLOSE_ICON_RESOURCE = BackgroundWorkDisplayer.class.getResource("/"
                                                                                           + BackgroundWorkDisplayer.class
                                                                                               .getPackage()
                                                                                               .getName().replace(
                                                                                                   '.', '/')
                                                                                           + "/" + "close_icon.png");

  private static final URL RESTORE_ICON_RESOURCE = BackgroundWorkDisplayer.class.getResource("/"
                                                                                             + BackgroundWorkDisplayer.class
                                                                                                 .getPackage()
                                                                                                 .getName().replace(
                                                                                                     '.', '/')
                                                                                             + "/"
                                                                                             + "restore_icon.png");

  /**
   * Creates a new BackgroundWorkDisplayer.
   * 
   * @param parent
   *          The parent frame used to place the dialogs on.
   * @param backgroundWorkDisplayContainer
   *          The component in which the progress bars will be displayed when the dialog has been put into
   *          background.
   */
  public BackgroundWorkDisplayer(final Frame parent, final JComponent backgroundWorkDisplayContainer) {
    this.frame = parent;
    this.container = backgroundWorkDisplayContainer;
  }

  /**
   * Sets the log to write the information to. If no log is set, no logging will be performed.
   */
  public void setLog(final Log log) {
    // Applies only to workers submitted afterwards. The warning for a rejected task is logged
    // through LogFactory regardless.
    this.log = log;
  }

  /**
   * Used for synchronization between UI-thread and work-thread. If a task has finished, the
   * {@link #receiveResult(Object)} method is called; if it has been cancelled by the user, the
   * {@link #cancelled()} method is called.
   * 
   * @param <T>
   *          the result type.
   */
  public static abstract class ResultReceiver<T> {

    /**
     * Receives the result of the finished task.
     * 
     * @param result
     *          the result of the task.
     */
    public abstract void receiveResult(T result);

    /**
     * Handles an exception that has occured during task processing. By default, the method throws a
     * RuntimeException with the original exception.
     * 
     * @param t
     *          The exception that occured during task processing.
     */
    protected void exceptionOccured(final Throwable t) {
      // Called from done(), so the default rethrow happens on the Event-Dispatch-Thread.
      throw new RuntimeException(t);
    }

    /**
     * Perform any work when the task has been cancelled. Default behaviour is to do nothing.
     */
    protected void cancelled() {}
  }

  /**
   * Creates a dialog with a progress bar. The event is put into the cached thread pool and will be
   * automatically executed.
   * 
   * @param <T>
   *          The result type.
   * @param <U>
   *          The data object to be notified about the current state of execution.
   * @param task
   *          The task to be computed. The task may return a result.
   * @param title
   *          The title of the dialog.
   * @param taskName
   *          The task name that will displayed into the header while executing the task.
   * @param resultReceiver
   *          An event invoked after the task has finished execution.
   */
  public <T, U> void submit(final Object taskId, final UpdateCallable<T, U> task, final String title,
                            final String taskName, final ResultReceiver<T> resultReceiver) {
    // Each submission gets its own worker and dialog. Only the configuration is shared with
    // earlier submissions of the same taskId.
    final WorkDisplay<T, U> worker = new WorkDisplay<T, U>(task, title, taskName, this.frame, resultReceiver,
                                                           this.container,
                                                           retrieveConfiguration(taskId));
    worker.setLog(this.log);
    submitWorker(worker);
  }

  /**
   * Creates a dialog with a progress bar. The event is put into the cached thread pool and will be
   * automatically executed.
   * 
   * @param <T>
   *          The result type.
   * @param task
   *          The task to be computed. The task may return a result.
   * @param title
   *          The title of the dialog.
   * @param taskName
   *          The task name that will displayed into the header while executing the task.
   * @param resultReceiver
   *          An event invoked after the task has finished execution.
   */
  public <T> void submit(final Object taskId, final Callable<T> task, final String title,
                         final String taskName, final ResultReceiver<T> resultReceiver) {
    final WorkDisplay<T, Object> worker = new WorkDisplay<T, Object>(task, title, taskName, this.frame,
                                                                     resultReceiver, this.container,
                                                                     retrieveConfiguration(taskId));
    worker.setLog(this.log);
    submitWorker(worker);
  }

  /**
   * Creates a dialog with a progress bar. The event is put into the cached thread pool and will be
   * automatically executed. The dialog will directly be shown in the background, i.e. set minimized.
   * 
   * @param <T>
   *          The result type.
   * @param <U>
   *          The data object to be notified about the current state of execution.
   * @param task
   *          The task to be computed. The task may return a result.
   * @param title
   *          The title of the dialog.
   * @param taskName
   *          The task name that will displayed into the header while executing the task.
   * @param resultReceiver
   *          An event invoked after the task has finished execution.
   */
  public <T, U> void submitToBackground(final Object taskId, final UpdateCallable<T, U> task,
                                        final String title, final String taskName,
                                        final ResultReceiver<T> resultReceiver) {
    final DialogConfiguration config = retrieveConfiguration(taskId);
    // This changes the stored configuration for taskId, so the dialog opens minimized and the
    // checkbox starts ticked.
    config.setState(DialogState.MINIMIZED);
    final WorkDisplay<T, U> worker = new WorkDisplay<T, U>(task, title, taskName, this.frame, resultReceiver,
                                                           this.container,
                                                           config);
    worker.setLog(this.log);
    submitWorker(worker);
  }

  /**
   * Creates a dialog with a progress bar. The event is put into the cached thread pool and will be
   * automatically executed. The dialog will directly be shown in the background, i.e. set minimized.
   * 
   * @param <T>
   *          The result type.
   * @param task
   *          The task to be computed. The task may return a result.
   * @param title
   *          The title of the dialog.
   * @param taskName
   *          The task name that will displayed into the header while executing the task.
   * @param resultReceiver
   *          An event invoked after the task has finished execution.
   */
  public <T> void submitToBackground(final Object taskId, final Callable<T> task, final String title,
                                     final String taskName,
                                     final ResultReceiver<T> resultReceiver) {
    final DialogConfiguration config = retrieveConfiguration(taskId);
    config.setState(DialogState.MINIMIZED);
    final WorkDisplay<T, Object> worker = new WorkDisplay<T, Object>(task, title, taskName, this.frame,
                                                                     resultReceiver,
                                                                     this.container, config);
    worker.setLog(this.log);
    submitWorker(worker);
  }

  /**
   * Cancels all running workers: running tasks will be interrupted and no further tasks will be
   * executed.
   */
  public void cancelAllRunningWorkers() {
    // The executor is never replaced, so after this every later submit only logs a warning and
    // runs nothing.
    this.executor.shutdownNow();
  }

  /**
   * Executes the worker and shows its dialog, unless the executor has been shut down.
   * 
   * @param <T>
   *          The expected return type of the worker task.
   * @param <U>
   *          The type of update to be returned.
   * @param worker
   *          The worker to be executed asynchronously.
   */
  private <T, U> void submitWorker(final WorkDisplay<T, U> worker) {
    if ( !this.executor.isShutdown()) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          BackgroundWorkDisplayer.this.executor.submit(worker);
          worker.maybeShowDialog();
        }
      });
    } else {
      // the task will not be executed
      LogFactory.getLog(this.getClass()).warn(
          MessageFormat.format(RESOURCEBUNDLE.getString("TEXT_task_could_not_be_executed"),
              worker.getTaskName()));
    }
  }

  /**
   * Invoke method and wait until it has terminated execution. The method will be invoked in the
   * Event-Dispatch-Thread, if necessary.
   * 
   * @param runnable
   *          The runnable to be performed.
   * @throws InvocationTargetException
   *           Underlying exception if method could not be invoked.
   * @throws InterruptedException
   *           Method call has been interrupted.
   */
  private static void invokeAndWait(final Runnable runnable) throws InterruptedException,
                                                            InvocationTargetException {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeAndWait(runnable);
    }
  }

  private DialogConfiguration retrieveConfiguration(final Object taskId) {
    return this.configurations.getConfiguration(taskId);
  }

  public DialogConfigurations getConfigurations() {
    return this.configurations;
  }

  public void setConfigurations(final DialogConfigurations configurations) {
    this.configurations = configurations;
  }

  static class WorkDisplay<T, U> extends SwingWorker<T, Object> implements UpdateCallable.UpdateListener<U> {

    private final Callable<T> task;

    private final JProgressBar progressbar = new JProgressBar();
    private final JProgressBar backgroundProgressbar = new JProgressBar();
    /**
     * Captured before either bar's preferred size is changed, so both panels start from the same
     * default. The background bar keeps that height but is 80 pixels wide.
     */
    private final Dimension progressbarPreferredSize = this.progressbar.getPreferredSize();

    private JDialog dialog;
    private final ResultReceiver<T> resultReceiver;
    private final JComponent container;

    private final JLabel tasknameLabel = new JLabel();

    /**
     * The blank text gives the label a width before the first update sets its text.
     */
    private final JLabel progressPercentageLabel = new JLabel("                   ");

    private final JLabel backgroundProgressPercentageLabel = new JLabel("                   ");

    private JPanel progressPanel;
    private JPanel backgroundProgressPanel;
    private final JCheckBox alwaysInBackgroundCheckbox = new JCheckBox(
        new AbstractAction(RESOURCEBUNDLE.getString("TEXT_always_run_in_background")) {
          @Override
          public void actionPerformed(final ActionEvent e) {
            // The box sets the state at once, so a submission with the same id opens as it shows.
            // done() reads the box itself afterwards as well.
            WorkDisplay.this.configuredState.setState(
                WorkDisplay.this.alwaysInBackgroundCheckbox.isSelected() ? DialogState.MINIMIZED
                    : DialogState.NORMAL);
          }
        });

    private final JLabel detailLabel = new JLabel();

    private int step = 0;

    private Log log;

    final DialogConfiguration configuredState;

    final AbstractAction cancelAction = new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // cancel(true) interrupts the worker thread if the task is running. The dialog is closed
        // later in done(), not here.
        WorkDisplay.this.cancel(true);
      };
    };

    private final AbstractAction restoreAction = new AbstractAction() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        toForeground();
      };
    };

    /**
     * Creates a dialog with update-information.
     */
    WorkDisplay(final UpdateCallable<T, U> task, final String title, final String taskName,
                final Frame parent, final ResultReceiver<T> resultReceiver, final JComponent container,
                final DialogConfiguration configuredState) {
      // The cast lets both constructors share one init path. The listener is registered after init
      // and before submitWorker hands the task to the executor.
      this((Callable<T>) task, title, taskName, parent, resultReceiver, container, configuredState);
      task.setUpdateListener(this);
    }

    /**
     * Creates a dialog without update information.
     */
    WorkDisplay(final Callable<T> task, final String title, final String taskName, final Frame parent,
                final ResultReceiver<T> resultReceiver, final JComponent container,
                final DialogConfiguration configuredState) {
      this.task = task;
      this.resultReceiver = resultReceiver;
      this.container = container;
      this.configuredState = configuredState;
      try {
        // Swing components must be built on the Event-Dispatch-Thread. The helper runs init
        // directly when already on it, because SwingUtilities.invokeAndWait throws an Error when
        // called from that thread. An interruption or a failure inside init surfaces as a
        // RuntimeException from this constructor.
        BackgroundWorkDisplayer.invokeAndWait(new Runnable() {
          @Override
          public void run() {
            init(title, taskName, parent, configuredState);
          }
        });
      } catch (final InterruptedException e) {
        throw new RuntimeException(e);
      } catch (final InvocationTargetException e) {
        throw new RuntimeException(e);
      }
    }

    final void init(final String title, final String taskName, final Frame parent,
                    final DialogConfiguration configuredState) {
      this.cancelAction.putValue(Action.SMALL_ICON, new ImageIcon(CLOSE_ICON_RESOURCE));
      this.cancelAction.putValue(Action.SHORT_DESCRIPTION, RESOURCEBUNDLE.getString("TEXT_cancel"));
      this.restoreAction.putValue(Action.SMALL_ICON, new ImageIcon(RESTORE_ICON_RESOURCE));
      this.restoreAction.putValue(Action.SHORT_DESCRIPTION, RESOURCEBUNDLE.getString("TEXT_restore"));
      this.tasknameLabel.setText(taskName);
      this.progressPanel = buildProgressPanel();
      this.backgroundProgressPanel = buildBackgroundProgressPanel(title);

      // Preselected when the task was sent with submitToBackground or an earlier run left this
      // configuration minimized.
      this.alwaysInBackgroundCheckbox.setSelected(configuredState.getState() == DialogState.MINIMIZED);

      this.dialog = new JDialog(parent, title);
      this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      this.dialog.setMinimumSize(new Dimension(350, 200));
      this.dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(final WindowEvent e) {
          // With DO_NOTHING_ON_CLOSE, the window's close button does not hide the dialog. It
          // cancels the task, and done() then disposes the dialog.
          WorkDisplay.this.cancelAction.actionPerformed(null);
        }
      });

      final JButton toBackgroundButton = new JButton(new AbstractAction(
          RESOURCEBUNDLE.getString("TEXT_run_in_background")) {
        @Override
        public void actionPerformed(final ActionEvent e) {
          toBackground();
        }
      });

      final JPanel buttonPanel = new JPanel(new BorderLayout());

      buttonPanel.add(toBackgroundButton, BorderLayout.LINE_END);

      // While the dialog is visible, the parent frame takes no input.
      this.dialog.setModal(true);

      // Row 1 holds the progress panel and takes any extra height. Row 2 is a fixed 7dlu gap
      // before the button row.
      final FormLayout formLayout = new FormLayout("pref:grow", "top:pref:grow, 7dlu, pref");
      final DefaultFormBuilder builder = new DefaultFormBuilder(formLayout);
      builder.setDefaultDialogBorder();
      final CellConstraints cellConstraints = new CellConstraints();
      builder.add(this.progressPanel, cellConstraints.xy(1, 1));
      builder.add(buttonPanel, cellConstraints.xy(1, 3));

      this.dialog.setLayout(new BorderLayout());
      this.dialog.add(builder.getPanel(), BorderLayout.CENTER);
      this.dialog.pack();
      this.dialog.setLocationRelativeTo(parent);

      // A plain Callable reports no steps, so both bars stay indeterminate until done() switches
      // them off.
      if ( !(this.task instanceof UpdateCallable<?, ?>)) {
        // no information about number of steps available
        // hence display undefined progressbars
        this.progressbar.setIndeterminate(true);
        this.backgroundProgressbar.setIndeterminate(true);
      } else {
        final UpdateCallable<?, ?> uc = (UpdateCallable<?, ?>) task;
        this.progressbar.setMaximum(uc.getNumberOfSteps());
        this.backgroundProgressbar.setMaximum(uc.getNumberOfSteps());
        final String progressText = MessageFormat.format(
            RESOURCEBUNDLE.getString("TEXT_x_of_total"), this.step, uc.getNumberOfSteps());
        this.progressPercentageLabel.setText(progressText);
        this.backgroundProgressPercentageLabel.setText(progressText);
      }

      // only restore location and size if the configured state is normal
      if (configuredState.state == DialogState.NORMAL) {
        // Saved bounds are applied after pack() and setLocationRelativeTo, so they override the
        // computed defaults. A minimized configuration keeps the packed size and the position
        // relative to the parent.
        if (configuredState.getLocation() != null) {
          this.dialog.setLocation(configuredState.getLocation());
        }
        if (configuredState.getSize() != null) {
          this.dialog.setSize(configuredState.getSize());
        }
      }
    }

    void setLog(final Log log) {
      this.log = log;
    }

    private JPanel buildProgressPanel() {
      // The task name and the bar span all three columns. The detail text takes the wide first
      // column and the step count the last.
      final FormLayout formLayout = new FormLayout("150dlu:grow, 7dlu, pref");
      final DefaultFormBuilder builder = new DefaultFormBuilder(formLayout);
      builder.setLineGapSize(Sizes.DLUX7);
      builder.append(this.tasknameLabel, 3);
      this.progressbar.setPreferredSize(this.progressbarPreferredSize);
      builder.append(this.progressbar, 3);
      builder.append(this.detailLabel);
      builder.append(this.progressPercentageLabel);
      builder.nextLine();
      builder.append(this.alwaysInBackgroundCheckbox);
      builder.appendGlueRow();

      return builder.getPanel();
    }

    /**
     * Runs on an executor thread. The log is read here, so it must be set before the worker is
     * submitted, as the submit methods do.
     */
    @Override
    protected T doInBackground() throws Exception {
      if (this.log != null) {
        this.log.debug("doInBackground");
      }
      return this.task.call();
    }

    private void maybeShowDialog() {
      // only show dialog if processing has not already finished
      if ( !this.isDone() || this.isCancelled()) {
        // A task that completed without cancellation before this runs gets no dialog, and done()
        // only disposes it. A minimized configuration shows the background panel instead of the
        // dialog.
        if (this.configuredState.getState() == DialogState.MINIMIZED) {
          toBackground();
        } else {
          this.dialog.setVisible(true);
        }
      }
    }

    /**
     * done() runs on the Event-Dispatch-Thread, whether the task finished, failed or was
     * cancelled.
     */
    @Override
    protected void done() {
      if (this.log != null) {
        this.log.debug("done");
      }
      Throwable exception = null;
      this.progressbar.setIndeterminate(false);
      this.backgroundProgressbar.setIndeterminate(false);
      // store location & size
      if (this.dialog.isVisible()) {
        // Bounds are only saved from a visible dialog, so a run that stayed minimized leaves the
        // earlier location and size untouched.
        this.configuredState.setLocation(this.dialog.getLocation());
        this.configuredState.setSize(this.dialog.getSize());
      }
      this.dialog.dispose();
      // The checkbox decides the state for the next submission with this taskId, whatever
      // submitToBackground or the checkbox action set earlier. A task sent to the background
      // therefore opens minimized next time only if the checkbox is still ticked.
      this.configuredState.state = this.alwaysInBackgroundCheckbox.isSelected() ? DialogState.MINIMIZED
          : DialogState.NORMAL;
      // get() throws CancellationException after cancel(true) and ExecutionException when the task
      // threw. That failure, or anything thrown by receiveResult itself, is kept and passed to
      // exceptionOccured only in finally, after the background panel has been removed. With the
      // default exceptionOccured the RuntimeException then leaves done().
      try {
        if (this.resultReceiver != null) {
          this.resultReceiver.receiveResult(this.get());
        }
      } catch (final CancellationException e) {
        if (this.resultReceiver != null) {
          this.resultReceiver.cancelled();
        }
      } catch (final Throwable e) {
        exception = e;
      } finally {
        // Removing a component that was never added to the container has no effect, so this also
        // covers tasks that never went to the background.
        this.container.remove(this.backgroundProgressPanel);
        this.container.repaint();
        if ((this.resultReceiver != null) && (exception != null)) {
          this.resultReceiver.exceptionOccured(exception);
        }
      }
    }

    @Override
    public void update(final U value) {
      final UpdateCallable<?, ?> uc = (UpdateCallable<?, ?>) this.task;
      this.progressbar.setMaximum(uc.getNumberOfSteps());
      // The bars and the text get the count after this update. On the first of 5 updates both
      // show 1 of 5. The maximum is read again on every update, so the number of steps may
      // change while the task runs. value must not be null, because toString() is called on it.
      this.step++;
      this.progressbar.setValue(this.step);
      this.backgroundProgressbar.setMaximum(uc.getNumberOfSteps());
      this.backgroundProgressbar.setValue(this.step);
      final String detailText = "'" + value.toString() + "'";
      this.detailLabel.setText(detailText);
      final String progressText = " ("
          + MessageFormat.format(RESOURCEBUNDLE.getString("TEXT_x_of_total"), this.step,
              uc.getNumberOfSteps()) + ")";
      this.progressPercentageLabel.setText(progressText);
      this.backgroundProgressPercentageLabel.setText(progressText);
      if (this.log != null) {
        this.log.info(detailText + progressText);
      }
    }

    /**
     * Puts this dialog to background -> replaces this dialog with a progress bar.
     */
    final void toBackground() {
      // if task is already done return
      if (isDone()) {
        // Once done() has run, the background panel has been removed for good. Returning here
        // keeps a late click or call from adding a panel that nothing would remove again.
        return;
      }
      this.dialog.setVisible(false);
      this.container.add(this.backgroundProgressPanel);
      this.container.revalidate();
      this.container.repaint();
    };

    /**
     * Puts this dialog to back into foreground. The dialog is shown and the long-running background process
     * progressbar is removed from its container.
     */
    final void toForeground() {
      // if task is already finished, then return
      if (isDone()) {
        // After completion the dialog has been disposed and must not be shown again.
        return;
      }
      // switch back to dialog
      this.container.remove(this.backgroundProgressPanel);
      this.container.revalidate();
      this.container.repaint();
      this.dialog.setVisible(true);
    }

    private JPanel buildBackgroundProgressPanel(final String title) {
      final FormLayout formLayout = new FormLayout(
          "pref:grow, 3dlu, pref:grow, 3dlu, pref, 3dlu, pref", "pref, 7dlu, pref");
      final DefaultFormBuilder builder = new DefaultFormBuilder(formLayout);

      final CellConstraints constraints = new CellConstraints();

      builder.addLabel(title, constraints.xyw(1, 1, 4));

      this.backgroundProgressbar.setPreferredSize(new Dimension(80,
          this.progressbarPreferredSize.height));
      builder.add(this.backgroundProgressbar, constraints.xy(1, 2));
      builder.add(this.backgroundProgressPercentageLabel, constraints.xy(3, 2));
      final JButton restoreButton = new JButton(this.restoreAction);
      restoreButton.setMargin(new Insets(0, 0, 0, 0));
      restoreButton.setBorder(null);
      restoreButton.setRolloverEnabled(true);
      builder.add(restoreButton, constraints.xy(5, 2));

      final JButton cancelButton = new JButton(this.cancelAction);
      cancelButton.setMargin(new Insets(0, 0, 0, 0));
      cancelButton.setBorder(null);
      cancelButton.setRolloverEnabled(true);
      builder.add(cancelButton, constraints.xy(7, 2));

      return builder.getPanel();
    }

    public String getTaskName() {
      return this.tasknameLabel.getText();
    }

  }

}
