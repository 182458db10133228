/*
 * Modal dialog that sets the last-modified time of a group of files. The constructor reads the
 * first file's timestamp into a shared Calendar and shows its parts in six integer fields.
 * Pressing OK, or releasing Enter in any field, runs actionPerformed, which writes the fields back
 * into that Calendar, stamps the resulting time onto every file and closes the dialog.
 */
package net.obnofen.jakob.util.gui;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog to change the last modified property of files. This dialog will not
 * display correctly, if the dates of your chosen files differ. It will show you
 * the date of the first file and set the date of all files to the date you
 * choose.
 * 
 */
public class DateDialog extends JDialog implements ActionListener {

    private Date theDate;
    /**
     * Shared by the constructor and actionPerformed, so fields not shown, such as milliseconds,
     * keep the first file's values when the new time is built.
     */
    private Calendar cal = Calendar.getInstance();

    private File[] theFiles;

    private JLabel dayLabel = new JLabel("Day");
    private JLabel monthLabel = new JLabel("Month");
    private JLabel yearLabel = new JLabel("Year");
    private JLabel hourLabel = new JLabel("Hour");
    private JLabel minuteLabel = new JLabel("Minute");
    private JLabel secondLabel = new JLabel("Second");
    private JLabel emptyLabel1 = new JLabel();
    private JLabel emptyLabel2 = new JLabel();
    private JLabel emptyLabel3 = new JLabel();
    private JLabel emptyLabel4 = new JLabel();
    private JLabel emptyLabel5 = new JLabel();

    private JTextField dayField = new IntegerTextField();
    private JTextField monthField = new IntegerTextField();
    private JTextField yearField = new IntegerTextField();
    private JTextField hourField = new IntegerTextField();
    private JTextField minuteField = new IntegerTextField();
    private JTextField secondField = new IntegerTextField();

    private JButton okButton = new JButton("OK");

    /**
     * The array must hold at least one file, as its first entry supplies the initial date.
     */
    public DateDialog(Frame owner, File[] f) {
        super(owner, "Change Date", true);
        theFiles = f;
        theDate = new Date(theFiles[0].lastModified());
        cal.setTime(theDate);
        KeyListener enterPressedListener = new KeyListener() {
            public void keyTyped(KeyEvent e) {}

            public void keyPressed(KeyEvent e) {}

            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // actionPerformed ignores its event, so passing null is enough here.
                    actionPerformed(null);
                }
            }
        };
        dayField.setText("" + cal.get(Calendar.DAY_OF_MONTH));
        // Calendar months count from 0, so January is shown as 1.
        monthField.setText("" + (cal.get(Calendar.MONTH) + 1));
        yearField.setText("" + cal.get(Calendar.YEAR));
        hourField.setText("" + cal.get(Calendar.HOUR_OF_DAY));
        minuteField.setText("" + cal.get(Calendar.MINUTE));
        secondField.setText("" + cal.get(Calendar.SECOND));

        dayField.addKeyListener(enterPressedListener);
        monthField.addKeyListener(enterPressedListener);
        yearField.addKeyListener(enterPressedListener);
        hourField.addKeyListener(enterPressedListener);
        minuteField.addKeyListener(enterPressedListener);
        secondField.addKeyListener(enterPressedListener);

        // Three rows of six: labels, fields, then five blank cells that push OK into the bottom
        // right cell.
        GridLayout glayout = new GridLayout(3, 6);
        glayout.setHgap(5);
        glayout.setVgap(1);
        getContentPane().setLayout(glayout);
        getContentPane().add(dayLabel);
        getContentPane().add(monthLabel);
        getContentPane().add(yearLabel);
        getContentPane().add(hourLabel);
        getContentPane().add(minuteLabel);
        getContentPane().add(secondLabel);
        getContentPane().add(dayField);
        getContentPane().add(monthField);
        getContentPane().add(yearField);
        getContentPane().add(hourField);
        getContentPane().add(minuteField);
        getContentPane().add(secondField);
        getContentPane().add(emptyLabel1);
        getContentPane().add(emptyLabel2);
        getContentPane().add(emptyLabel3);
        getContentPane().add(emptyLabel4);
        getContentPane().add(emptyLabel5);
        getContentPane().add(okButton);
        // Places the dialog's top-left corner at the owner's center; the owner must be non-null
        // here.
        int posx = owner.getX() + owner.getWidth() / 2;
        int posy = owner.getY() + owner.getHeight() / 2;
        setLocation(posx, posy);
        okButton.addActionListener(this);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, which stops
        // before any file is touched.
        int day = Integer.parseInt(dayField.getText());
        int month = Integer.parseInt(monthField.getText());
        int year = Integer.parseInt(yearField.getText());
        int hour = Integer.parseInt(hourField.getText());
        int minute = Integer.parseInt(minuteField.getText());
        int second = Integer.parseInt(secondField.getText());
        // The calendar is lenient by default, so out-of-range values roll over: day 32 with month
        // 1 becomes February 1.
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        // Every file gets the same instant in milliseconds.
        for (int i = 0; i < theFiles.length; i++) {
            theFiles[i].setLastModified(cal.getTimeInMillis());
        }
        // Disposing ends the modal wait of whoever showed the dialog.
        dispose();
    }

}
