package net.obnofen.jakob;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Finds components and dialogs the way a user sees them, for the Swing tests. */
public final class SwingTestSupport {

  private SwingTestSupport() {}

  /** Every component below root, depth first, that is of the given type. */
  public static <C> List<C> find(final Container root, final Class<C> type) {
    final List<C> found = new ArrayList<C>();
    for (final Component c : root.getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Container) {
        found.addAll(find((Container) c, type));
      }
    }
    return found;
  }

  /** Waits up to ten seconds for a showing dialog with the title. */
  public static JDialog awaitVisibleDialog(final String title) throws Exception {
    return awaitVisibleDialog(title, null);
  }

  /** As above, but for a dialog other than the one given. */
  public static JDialog awaitVisibleDialog(final String title, final Window other) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (final Window window : Window.getWindows()) {
        if (window.isShowing() && window != other && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
          return (JDialog) window;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog " + title);
  }

  public static void disposeAllWindows() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (final Window window : Window.getWindows()) {
        window.dispose();
      }
    });
  }
}
