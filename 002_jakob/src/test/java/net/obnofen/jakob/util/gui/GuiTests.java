/*
 * Checks the GUI helpers: the date dialog applied to several files, the number fields that refuse
 * letters, the property dialog built from a bean's getters and setters, the dialog shown for an
 * exception in an ExceptionGroup thread, menu actions with accelerators, and the directory
 * chooser. Components are found by type or by button text. Every window is disposed after each
 * test, so a dialog left open cannot answer a later title search.
 */
package net.obnofen.jakob.util.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.obnofen.jakob.SwingTestSupport.awaitVisibleDialog;
import static net.obnofen.jakob.SwingTestSupport.disposeAllWindows;
import static net.obnofen.jakob.SwingTestSupport.find;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.obnofen.jakob.util.ExceptionGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GuiTests {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        disposeAllWindows();
    }

    /**
     * Returns the first button, depth first, whose text equals the given text exactly.
     */
    private static JButton button(Container root, String text) {
        for (JButton button : find(root, JButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void dateDialogShowsTheFirstFilesDateAndOkSetsEveryFile() throws Exception {
        File first = tmp.newFile();
        File second = tmp.newFile();
        Calendar cal = Calendar.getInstance();
        // Only the first file gets this date, 4 March 2010 at 05:06:07. The second keeps its
        // creation time.
        cal.set(2010, Calendar.MARCH, 4, 5, 6, 7);
        first.setLastModified(cal.getTimeInMillis());

        DateDialog dialog = new DateDialog(new JFrame(), new File[] {first, second});
        List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
        // Field 0 is the day, field 1 the month counted from 1 (MARCH is 2 in Calendar, shown as
        // "3") and field 2 the year. Field 3 is set to 22 and read back as the hour.
        assertEquals("4", fields.get(0).getText());
        assertEquals("3", fields.get(1).getText());
        assertEquals("2010", fields.get(2).getText());
        fields.get(2).setText("2001");
        fields.get(3).setText("22");
        button(dialog.getContentPane(), "OK").doClick();

        // Both files must take the edited year and hour. Month and seconds come from the first
        // file's date.
        for (File file : new File[] {first, second}) {
            cal.setTimeInMillis(file.lastModified());
            assertEquals(2001, cal.get(Calendar.YEAR));
            assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
            assertEquals(22, cal.get(Calendar.HOUR_OF_DAY));
            assertEquals(7, cal.get(Calendar.SECOND));
        }
        assertFalse(dialog.isDisplayable());
    }

    @Test
    public void numberFieldsRefuseALetter() throws Exception {
        JTextField integer = new IntegerTextField("12");
        // "12a" is refused and the text stays "12". "-12" matches, so the minus sign is taken.
        integer.getDocument().insertString(2, "a", null);
        integer.getDocument().insertString(0, "-", null);
        assertEquals("-12", integer.getText());
        // The field refuses the insertion "3x", so the replaced text leaves the field empty.
        integer.setText("3x");
        assertEquals("", integer.getText());

        for (String text : new String[] {"2.5", "-0.5", "1.0E10", "-Infinity", "NaN"}) {
            assertEquals(text, new FloatingPointTextField(text).getText());
        }
        JTextField floating = new FloatingPointTextField("1.0E");
        // "1.0Ex" is refused. "1.0E-3" matches the exponent part, so it is taken.
        floating.getDocument().insertString(4, "x", null);
        floating.getDocument().insertString(4, "-3", null);
        assertEquals("1.0E-3", floating.getText());
    }

    /**
     * A public static class with getActive rather than isActive. The dialog is expected to treat
     * it as a boolean property.
     */
    public static class Bean {
        private String name = "old";
        private int count = 1;
        private boolean active = false;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean getActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    private static PropertyEditDialog editBean(Bean bean, Frame owner) {
        PropertyEditDialog dialog = new PropertyEditDialog(owner, "Edit", false, bean);
        // properties sorted: Active, Count, Name
        List<DataEntry> entries = find(dialog.getContentPane(), DataEntry.class);
        // The boolean entry gives a Boolean. The int is shown and returned as the text "1".
        assertEquals(Boolean.FALSE, entries.get(0).getValue());
        assertEquals("1", entries.get(1).getValue());
        assertEquals("old", entries.get(2).getValue());
        entries.get(0).setValue(Boolean.TRUE);
        ((JTextComponent) entries.get(1)).setText("5");
        ((JTextComponent) entries.get(2)).setText("new");
        return dialog;
    }

    @Test
    public void propertyEditDialogOkAppliesTheEditsAndCancelNone() {
        Bean cancelled = new Bean();
        // Cancel must leave every property unchanged.
        button(editBean(cancelled, null).getContentPane(), "Cancel").doClick();
        assertEquals("old", cancelled.getName());
        assertEquals(1, cancelled.getCount());
        assertFalse(cancelled.getActive());

        Bean edited = new Bean();
        JFrame owner = new JFrame();
        // The owner's centre is at 100 + 400 / 2 = 300 and 100 + 300 / 2 = 250.
        owner.setBounds(100, 100, 400, 300);
        // With no window manager, X11 AWT at times applies the new window's first configure event
        // after the constructor has placed it, and leaves it at 0, 0 (a few builds in a hundred);
        // such a build is made again.
        PropertyEditDialog dialog = null;
        // Builds the dialog at most three times. It stops as soon as a dialog is not at 0, 0. Each
        // build makes the same edits on the same bean.
        for (int i = 0; i < 3 && (dialog == null || dialog.getX() == 0 && dialog.getY() == 0); i++) {
            dialog = editBean(edited, owner);
        }
        // centred on the owner
        assertEquals(300, dialog.getX() + dialog.getWidth() / 2, 1);
        assertEquals(250, dialog.getY() + dialog.getHeight() / 2, 1);
        button(dialog.getContentPane(), "OK").doClick();
        assertEquals("new", edited.getName());
        assertEquals(5, edited.getCount());
        assertTrue(edited.getActive());
        assertFalse(dialog.isDisplayable());
    }

    /**
     * Both setter names end in Artist. The test expects only setArtist to get the Artist value.
     */
    public static class Album {
        private String albumArtist = "old album artist";
        private String artist = "old artist";

        // declared first, so that getMethods() lists setAlbumArtist before setArtist
        public void setAlbumArtist(String albumArtist) {
            this.albumArtist = albumArtist;
        }

        public String getAlbumArtist() {
            return albumArtist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getArtist() {
            return artist;
        }

        // takes a parameter, so it is no property
        public String getTrack(int number) {
            return "track " + number;
        }
    }

    @Test
    public void propertyEditDialogGivesEachValueToTheSetterOfExactlyItsName() {
        Album album = new Album();
        PropertyEditDialog dialog = new PropertyEditDialog(null, "Edit", false, album);
        // properties sorted: AlbumArtist, Artist
        List<DataEntry> entries = find(dialog.getContentPane(), DataEntry.class);
        // Two entries only, because getTrack takes a parameter and is not shown.
        assertEquals(2, entries.size());
        ((JTextComponent) entries.get(1)).setText("Miles Davis");
        button(dialog.getContentPane(), "OK").doClick();
        assertEquals("Miles Davis", album.getArtist());
        assertEquals("old album artist", album.getAlbumArtist());
    }

    @Test
    public void exceptionGroupThreadShowsTheExceptionInADialog() throws Exception {
        // The thread's uncaught exception is expected to open a dialog titled "Exception Handler".
        Thread thread = throwInExceptionGroup(new ExceptionGroup());
        JDialog dialog = awaitVisibleDialog("Exception Handler");
        // with no active frame, centred on the screen
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(screen.width / 2, dialog.getX() + dialog.getWidth() / 2, 1);
        assertEquals(screen.height / 2, dialog.getY() + dialog.getHeight() / 2, 1);
        // The dialog's text area must contain the exception's message.
        assertTrue(find(dialog.getContentPane(), JTextArea.class).get(0).getText().contains("shown to the user"));
        JButton ok = button(dialog.getContentPane(), "OK");
        SwingUtilities.invokeAndWait(() -> ok.doClick());
        // The thread is expected to end within 10 seconds of OK being clicked.
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    private static Thread throwInExceptionGroup(ExceptionGroup group) {
        Thread thread = new Thread(group, () -> {
            throw new IllegalStateException("shown to the user");
        });
        thread.start();
        return thread;
    }

    @Test
    public void eachExceptionDialogsOkClosesItsOwnDialog() throws Exception {
        ExceptionGroup group = new ExceptionGroup();
        Thread firstThread = throwInExceptionGroup(group);
        JDialog first = awaitVisibleDialog("Exception Handler");
        Thread secondThread = throwInExceptionGroup(group);
        // Passing the first dialog makes the search find a second, separate dialog with the same
        // title.
        JDialog second = awaitVisibleDialog("Exception Handler", first);
        SwingUtilities.invokeAndWait(() -> button(first.getContentPane(), "OK").doClick());
        firstThread.join(10000);
        assertFalse(first.isDisplayable());
        // OK on the first dialog must leave the second one showing.
        assertTrue(second.isShowing());
        SwingUtilities.invokeAndWait(() -> button(second.getContentPane(), "OK").doClick());
        secondThread.join(10000);
        assertFalse(second.isDisplayable());
    }

    @Test
    public void menuActionSetsAcceleratorTooltipAndCommand() {
        final List<String> commands = new ArrayList<String>();
        // The arguments are command, text, accelerator text, tooltip and listener. "Ctrl+S" must
        // turn into S with the Ctrl mask.
        MenuAction save = new MenuAction("save", "Save", "Ctrl+S", "Saves", e -> commands.add(e.getActionCommand()));
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), save.getAccelerator());
        assertEquals("Saves", save.getToolTipText());
        // The listener gets the command "save" as the event's action command.
        save.doClick();
        assertEquals("save", commands.get(0));

        // "Alt+X" gives X with the Alt mask, "F5" gives F5 with no modifier, and an empty text
        // gives no accelerator.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK),
                new MenuAction("x", "X", "Alt+X", "", null).getAccelerator());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), new MenuAction("r", "R", "F5", "", null).getAccelerator());
        assertNull(new MenuAction("n", "N", "", "", null).getAccelerator());
    }

    @Test
    public void actionWithAcceleratorShowsKeyAndTooltipInAMenuItem() {
        KeyStroke key = KeyStroke.getKeyStroke("ctrl O");
        // The anonymous subclass only supplies actionPerformed. The menu item is expected to take
        // the key and the tooltip from the action.
        JMenuItem item = new JMenuItem(new ActionWithAccelerator("Open", key, "Opens a file") {
            public void actionPerformed(ActionEvent e) {}
        });
        assertEquals(key, item.getAccelerator());
        assertEquals("Opens a file", item.getToolTipText());
    }

    @Test
    public void dirChooserChoosesOnlyDirectories() {
        // Opened on the temporary folder. The chooser must accept directories and not files.
        DirChooser chooser = new DirChooser(tmp.getRoot());
        assertTrue(chooser.isDirectorySelectionEnabled());
        assertFalse(chooser.isFileSelectionEnabled());
    }
}
