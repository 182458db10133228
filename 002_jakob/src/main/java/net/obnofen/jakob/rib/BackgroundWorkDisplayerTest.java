/*
 * Builds a Swing window that exercises BackgroundWorkDisplayer, and receives the Integer results
 * of the tasks it runs. Each of the five menu actions hands a task to the displayer through submit
 * or submitToBackground, along with the action's name, a title, a description and this object as
 * the result receiver. Some tasks are plain Callables that sleep and then return a random int. The
 * others are UpdateCallables from createStepTask that send a progress string on each step. main
 * sets the look and feel, and start then builds the frame on the event dispatch thread.
 */
package net.obnofen.jakob.rib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class BackgroundWorkDisplayerTest extends BackgroundWorkDisplayer.ResultReceiver<Integer> {
  private JLabel numberLabel = new JLabel("current number is: 0");
  private AbstractAction[] actions;

  static {
    ConsoleAppender consoleappender = new ConsoleAppender(
        new PatternLayout("%d{yyyy-MM-dd HH:mm:ss.S} [%t] %C{1} %-5p - %m%n"),
        "System.out");
    Logger.getRootLogger().addAppender(consoleappender);
  }

  public static void main(String[] args) {
    // Any failure to set the system look and feel is only logged at info, and Swing keeps its
    // default look.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      LogFactory.getLog(BackgroundWorkDisplayerTest.class).info("Could not set Look & Feel, reverting to default");
    }

    new BackgroundWorkDisplayerTest().start();
  }

  private void start() {
    // Swing components must be created on the event dispatch thread, so startGUI is queued there
    // rather than called directly from main.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        startGUI();
      }
    });
  }

  @Override
  public void receiveResult(Integer result) {
    numberLabel.setText("received number: " + result);
  }

  private void startGUI() {
    JFrame frame = new JFrame(BackgroundWorkDisplayerTest.class.getSimpleName());
    frame.setSize(800, 600);
    frame.setLayout(new BorderLayout());
    // DISPOSE_ON_CLOSE fires windowClosed, and System.exit there ends the JVM even while task
    // threads are still sleeping.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        System.exit(0);
      }
    });

    JPanel workDisplayPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    // The displayer gets the frame and the south panel, which is 50 pixels high by preference.
    final BackgroundWorkDisplayer backgroundWorkDisplayer = new BackgroundWorkDisplayer(frame, workDisplayPanel);
    backgroundWorkDisplayer.setLog(LogFactory.getLog(getClass()));
    workDisplayPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    workDisplayPanel.setPreferredSize(new Dimension(100, 50));

    JMenuBar menubar = initMenuBar(backgroundWorkDisplayer);
    frame.setJMenuBar(menubar);

    frame.add(numberLabel, BorderLayout.WEST);
    frame.add(workDisplayPanel, BorderLayout.SOUTH);

    frame.setLocationByPlatform(true);
    frame.setVisible(true);
  }

  private JMenuBar initMenuBar(final BackgroundWorkDisplayer backgroundWorkDisplayer) {
    JMenuBar menubar = new JMenuBar();

    // Each action passes its own menu text, read from Action.NAME, as the first argument to the
    // displayer.
    actions = new AbstractAction[] {
        new AbstractAction("Indivisible operation") {

          @Override
          public void actionPerformed(ActionEvent e) {
            backgroundWorkDisplayer.submit(
                getValue(Action.NAME),
                new Callable<Integer>() {
                  @Override
                  public Integer call() throws Exception {
                    Thread.sleep(5000);
                    // nextInt may return any int, including a negative one.
                    return new Random().nextInt();
                  }
                },
                "Number calculation",
                "Calculate the incredible number",
                BackgroundWorkDisplayerTest.this);
          }
        },

        new AbstractAction("Stepping operation") {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Each call builds a new step task, so the sum starts again at zero every time.
            backgroundWorkDisplayer.submit(
                getValue(Action.NAME),
                createStepTask(false),
                "Number calculation",
                "Calculate the incredible number with incredibly super high precision",
                BackgroundWorkDisplayerTest.this);
          }
        },

        new AbstractAction("Stepping operation in background") {
          @Override
          public void actionPerformed(ActionEvent e) {
            backgroundWorkDisplayer.submitToBackground(
                getValue(Action.NAME),
                createStepTask(false),
                "Number calculation",
                "Calculate the incredible number",
                BackgroundWorkDisplayerTest.this);
          }
        },

        new AbstractAction("Indivisible operation in background") {

          @Override
          public void actionPerformed(ActionEvent e) {
            backgroundWorkDisplayer.submitToBackground(
                getValue(Action.NAME),
                new Callable<Integer>() {
                  @Override
                  public Integer call() throws Exception {
                    Thread.sleep(1000);
                    return new Random().nextInt();
                  }
                },
                "Number calculation",
                "Calculate the incredible number",
                BackgroundWorkDisplayerTest.this);
          }
        },

        new AbstractAction("Stepping operation with exception") {

          @Override
          public void actionPerformed(ActionEvent e) {
            backgroundWorkDisplayer.submit(
                getValue(Action.NAME),
                createStepTask(true),
                "Number calculation",
                "Calculate the incredible number",
                BackgroundWorkDisplayerTest.this);

          }
        },
    };

    JMenu systemMenu = new JMenu("System");
    for (Action action : actions) {
      systemMenu.add(new JMenuItem(action));
    }
    menubar.add(systemMenu);

    return menubar;
  }

  /**
   * The task has 15 steps that each last one second, so it runs for about 15 seconds and returns
   * 0+1+...+14 = 105. When throwException is true, the first step sends an update showing sum 0
   * and then throws "oops", so no sum is returned.
   */
  private UpdateCallable<Integer, String> createStepTask(final boolean throwException) {
    return new UpdateCallable<Integer, String>() {
      private final int nsteps = 15;
      private int sum = 0;

      @Override
      public int getNumberOfSteps() {
        return nsteps;
      }

      @Override
      public Integer call() throws Exception {
        // The loop bound uses getNumberOfSteps, so the number of update calls matches the step
        // count that is reported.
        for(int i = 0; i < getNumberOfSteps(); i++) {
          Thread.sleep(1000);
          sum += i;
          update("Oh the intermediate sum (" + sum + ") is such a determinedly very nice number");

          if(throwException) {
            throw new Exception("oops");
          }
        }

        return sum;
      }
    };
  }
}
