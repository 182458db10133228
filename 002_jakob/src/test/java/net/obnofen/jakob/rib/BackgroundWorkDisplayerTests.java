/*
 * Checks a displayer that runs a Callable off the event thread, shows its progress in a dialog or
 * in a panel added to the container, and hands the result, exception or cancellation to a
 * receiver. The tests find dialogs by title and components by type through SwingTestSupport. They
 * click buttons on the event thread and poll the container's child count until it reaches the
 * expected value. WaitingTask blocks on the shared release latch, so its dialog or panel stays put
 * while a test inspects it. The @After method releases that latch and closes every window.
 */
package net.obnofen.jakob.rib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.obnofen.jakob.SwingTestSupport.awaitVisibleDialog;
import static net.obnofen.jakob.SwingTestSupport.disposeAllWindows;
import static net.obnofen.jakob.SwingTestSupport.find;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

public class BackgroundWorkDisplayerTests {

  /**
   * The displayer adds a background panel here for each task it moves out of a dialog. The child
   * count tells the tests where a task is shown.
   */
  private final JPanel container = new JPanel();
  /**
   * Built with null as its first argument and with the test's container.
   */
  private final BackgroundWorkDisplayer displayer = new BackgroundWorkDisplayer(null, this.container);
  /**
   * One latch per test object. Counting it down frees every WaitingTask of the test at once.
   */
  private final CountDownLatch release = new CountDownLatch(1);

  /** Records what reaches it; each call counts the latch down. */
  private static class Receiver extends BackgroundWorkDisplayer.ResultReceiver<Integer> {
    /**
     * Has a count of one, so the first of the three callbacks releases await. Later calls change
     * no count.
     */
    final CountDownLatch called = new CountDownLatch(1);
    volatile Integer result;
    volatile Throwable exception;
    volatile boolean cancelled;

    @Override
    public void receiveResult(final Integer result) {
      this.result = result;
      this.called.countDown();
    }

    @Override
    protected void exceptionOccured(final Throwable t) {
      this.exception = t;
      this.called.countDown();
    }

    @Override
    protected void cancelled() {
      this.cancelled = true;
      this.called.countDown();
    }

    /**
     * Fails the test if no callback comes within 10 seconds.
     */
    void await() throws InterruptedException {
      assertTrue("the receiver was called", this.called.await(10, TimeUnit.SECONDS));
    }
  }

  /** Two updates, then waits for the test to release it, and returns 7. */
  private class WaitingTask extends UpdateCallable<Integer, String> {
    /**
     * Matches the two update calls, so the count label ends at " (2 of 2)".
     */
    @Override
    public int getNumberOfSteps() {
      return 2;
    }

    @Override
    public Integer call() throws Exception {
      update("one");
      update("two");
      // A non-static inner class, so it can reach the release latch of the running test object.
      BackgroundWorkDisplayerTests.this.release.await();
      return 7;
    }
  }

  @After
  public void releaseAndCloseDialogs() throws Exception {
    // Releases any WaitingTask still blocked before the windows are disposed. Counting down a
    // latch already at zero has no effect.
    this.release.countDown();
    disposeAllWindows();
  }

  private static boolean holdsLabel(final Container root, final String text) {
    for (final JLabel label : find(root, JLabel.class)) {
      if (text.equals(label.getText())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Waits at most 10 seconds and does not assert. The callers check the label afterwards.
   */
  private static void awaitLabel(final Container root, final String text) throws Exception {
    for (int i = 0; i < 100 && !holdsLabel(root, text); i++) {
      Thread.sleep(100);
    }
  }

  /**
   * Reads the count on the event thread through invokeAndWait. The one-element array is there
   * because a lambda cannot assign a local variable.
   */
  private int containerCount() throws Exception {
    final int[] count = new int[1];
    SwingUtilities.invokeAndWait(() -> count[0] = this.container.getComponentCount());
    return count[0];
  }

  /**
   * Polls for up to 10 seconds, then asserts, so a count that never arrives fails the test with
   * both numbers shown.
   */
  private void awaitContainerCount(final int expected) throws Exception {
    for (int i = 0; i < 100 && containerCount() != expected; i++) {
      Thread.sleep(100);
    }
    assertEquals(expected, containerCount());
  }

  @Test
  public void callableResultReachesReceiver() throws Exception {
    final Receiver receiver = new Receiver();
    // The cast gives the lambda a target type, which chooses the submit overload for a plain
    // Callable.
    this.displayer.submit("id", (Callable<Integer>) () -> 42, "title", "task", receiver);
    receiver.await();
    assertEquals(Integer.valueOf(42), receiver.result);
  }

  @Test
  public void updatesReachTheDialogsDetailAndCountLabels() throws Exception {
    final Receiver receiver = new Receiver();
    this.displayer.submit("id", new WaitingTask(), "Stepping", "task", receiver);
    final JDialog dialog = awaitVisibleDialog("Stepping");
    // The count label starts with a space. The detail label shows the last update in single
    // quotes, such as 'two'.
    awaitLabel(dialog, " (2 of 2)");
    assertTrue(holdsLabel(dialog, "'two'"));
    assertTrue(holdsLabel(dialog, " (2 of 2)"));
    this.release.countDown();
    receiver.await();
    assertEquals(Integer.valueOf(7), receiver.result);
    // Once the result has arrived, the dialog is expected to be disposed.
    assertFalse(dialog.isDisplayable());
  }

  private static void assertBarAt(final Container root, final int value, final int maximum) {
    final JProgressBar bar = find(root, JProgressBar.class).get(0);
    assertEquals(maximum, bar.getMaximum());
    assertEquals(value, bar.getValue());
  }

  @Test
  public void barsShowTheSameCountAsTheText() throws Exception {
    this.displayer.submit("id", new WaitingTask(), "Counting", "task", new Receiver());
    final JDialog dialog = awaitVisibleDialog("Counting");
    awaitLabel(dialog, " (2 of 2)");
    assertBarAt(dialog, 2, 2);
    // The dialog's first button moves the task into the container. The panel must show the same
    // count and bar, 2 of 2.
    SwingUtilities.invokeAndWait(() -> find(dialog, JButton.class).get(0).doClick());
    awaitContainerCount(1);
    assertTrue(holdsLabel(this.container, " (2 of 2)"));
    assertBarAt(this.container, 2, 2);
  }

  @Test
  public void backgroundPanelStaysInTheContainerWhileTheTaskRuns() throws Exception {
    final Receiver receiver = new Receiver();
    // submitToBackground shows the panel at once, with no dialog. The panel must be gone by the
    // time the receiver has been called, since the count is read without polling.
    this.displayer.submitToBackground("id", new WaitingTask(), "title", "task", receiver);
    awaitContainerCount(1);
    this.release.countDown();
    receiver.await();
    assertEquals(0, containerCount());
  }

  @Test
  public void runInBackgroundAndRestoreMoveTheTaskBetweenDialogAndPanel() throws Exception {
    this.displayer.submit("id", new WaitingTask(), "Moving", "task", new Receiver());
    final JDialog dialog = awaitVisibleDialog("Moving");
    SwingUtilities.invokeAndWait(() -> find(dialog, JButton.class).get(0).doClick());
    awaitContainerCount(1);
    assertFalse(dialog.isVisible());
    // the restore button comes before the cancel button
    SwingUtilities.invokeLater(() -> find(this.container, JButton.class).get(0).doClick());
    awaitVisibleDialog("Moving");
    awaitContainerCount(0);
  }

  @Test
  public void cancelButtonCancelsTheTask() throws Exception {
    final Receiver receiver = new Receiver();
    this.displayer.submitToBackground("id", new WaitingTask(), "title", "task", receiver);
    awaitContainerCount(1);
    // In the panel, index 0 is the restore button and index 1 is cancel.
    SwingUtilities.invokeAndWait(() -> find(this.container, JButton.class).get(1).doClick());
    receiver.await();
    assertTrue(receiver.cancelled);
    assertEquals(null, receiver.result);
  }

  @Test
  public void closingTheDialogCancelsTheTask() throws Exception {
    final Receiver receiver = new Receiver();
    this.displayer.submit("id", new WaitingTask(), "Closing", "task", receiver);
    final JDialog dialog = awaitVisibleDialog("Closing");
    // Sends the same event as the window's close box. Closing must count as cancelling.
    SwingUtilities.invokeLater(() -> dialog.dispatchEvent(
        new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    receiver.await();
    assertTrue(receiver.cancelled);
  }

  @Test
  public void throwingTaskReachesExceptionOccured() throws Exception {
    final Receiver receiver = new Receiver();
    this.displayer.submit("id", (Callable<Integer>) () -> {
      throw new IllegalStateException("oops");
    }, "title", "task", receiver);
    receiver.await();
    // The exception reaches the receiver wrapped, so the thrown message is found on its cause.
    assertEquals("oops", receiver.exception.getCause().getMessage());
  }

  @Test
  public void alwaysInBackgroundStartsTheNextTaskWithTheSameIdInTheBackground() throws Exception {
    final CountDownLatch ticked = new CountDownLatch(1);
    final Receiver first = new Receiver();
    this.displayer.submit("same", (Callable<Integer>) () -> {
      ticked.await();
      return 1;
    }, "Ticking", "task", first);
    final JDialog dialog = awaitVisibleDialog("Ticking");
    // The dialog's first checkbox is ticked while the first task is still held by the ticked
    // latch.
    SwingUtilities.invokeAndWait(() -> find(dialog, JCheckBox.class).get(0).doClick());
    ticked.countDown();
    first.await();

    // Uses the same id, "same", so this task is expected to open straight in the container instead
    // of in a dialog.
    this.displayer.submit("same", new WaitingTask(), "Ticking", "task", new Receiver());
    awaitContainerCount(1);
  }

  @Test
  public void afterCancelAllRunningWorkersNothingRunsAndAWarningIsLogged() throws Exception {
    final List<String> warnings = new ArrayList<String>();
    // Collects the rendered message of every event that reaches the root logger while the appender
    // is attached.
    final AppenderSkeleton appender = new AppenderSkeleton() {
      @Override
      protected void append(final LoggingEvent event) {
        warnings.add(event.getRenderedMessage());
      }

      public void close() {}

      public boolean requiresLayout() {
        return false;
      }
    };
    Logger.getRootLogger().addAppender(appender);
    try {
      // After this call, the task submitted next must not reach its receiver within 500 ms.
      // Exactly one warning must be logged, and it must name the task's description.
      this.displayer.cancelAllRunningWorkers();
      final Receiver receiver = new Receiver();
      this.displayer.submit("id", (Callable<Integer>) () -> 1, "title", "the lost task", receiver);
      assertFalse(receiver.called.await(500, TimeUnit.MILLISECONDS));
      assertEquals(1, warnings.size());
      assertTrue(warnings.get(0).contains("the lost task"));
    } finally {
      // Removed in finally so later tests do not keep collecting into this list.
      Logger.getRootLogger().removeAppender(appender);
    }
  }
}
