/*
 * Shows any Throwable both on standard error and in a modal dialog, and routes uncaught exceptions
 * of threads in this group to that display. displayException prints the trace, then builds a
 * 500x300 dialog over the active frame, or centered on the screen when there is none. The dialog
 * shows the trace as red read-only text that scrolls as needed, and closes on OK or on its close
 * box.
 */
package net.obnofen.jakob.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.obnofen.jakob.util.gui.WindowToolkit;

public class ExceptionGroup extends ThreadGroup{
	public ExceptionGroup(){
  		super("ExceptionGroup");
	}

	/**
	 * The JVM calls this for a thread in this group that ends with an uncaught exception. The
	 * thread argument is not used.
	 */
	public void uncaughtException(Thread t, Throwable e){
		displayException(e);
	}

	public static void displayException(Throwable aThrowable){
		aThrowable.printStackTrace();
		
  		Frame activeFrame = WindowToolkit.findActiveFrame();
    		
  		final JDialog exceptionDialog = new JDialog(activeFrame, "Exception Handler", true);
  		// The size is set before centering so the dialog has its final size when it is positioned.
  		exceptionDialog.setSize(new Dimension(500, 300));

      		if(activeFrame == null)
         		WindowToolkit.centerOnScreen(exceptionDialog);
		else
			WindowToolkit.centerOnWindow(exceptionDialog, activeFrame);

  		JTextArea t = new JTextArea();
  		Writer w = new StringWriter();
  		PrintWriter pw = new PrintWriter(w);
  		// The trace is rendered into a string so the text area shows the same text that was
  		// printed to standard error.
  		aThrowable.printStackTrace(pw);
  		t.append(w.toString());
  		t.setForeground(Color.red);
  		t.setEditable(false);

  		exceptionDialog.getContentPane().setLayout(new BorderLayout());
  		JScrollPane s = new JScrollPane(t);
  		s.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  		s.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
  		exceptionDialog.getContentPane().add(s, BorderLayout.CENTER);
      		
  		JButton b = new JButton("OK");

  		b.addActionListener(new ActionListener(){
      			public void actionPerformed(ActionEvent e){
         			exceptionDialog.dispose();
			}
		});

  		exceptionDialog.getContentPane().add(b, BorderLayout.SOUTH);
  		exceptionDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  		// show on a modal dialog blocks the calling thread until OK or the close box disposes it.
  		exceptionDialog.show();
	}
}
