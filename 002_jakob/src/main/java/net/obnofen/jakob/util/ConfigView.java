/*
 * Builds a modal dialog that edits a ConfigFile's string, int, double, boolean, file, directory
 * and color attributes, showing only those whose description is non-empty. The constructor reads
 * the attribute name arrays once and counts the described attributes to size a two-column grid. It
 * then adds a label and an editor for each described attribute, and records each editor in a
 * per-kind table keyed by attribute name. Save calls saveConfig, which walks the same arrays with
 * the same description filter, copies each editor's value into the ConfigFile, writes it, and then
 * closes the dialog; Cancel only closes it. The Browse and Change buttons open choosers that write
 * into the editor they were bound to.
 */
package net.obnofen.jakob.util;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.obnofen.jakob.util.gui.DirChooser;
import net.obnofen.jakob.util.gui.FloatingPointTextField;
import net.obnofen.jakob.util.gui.IntegerTextField;
import net.obnofen.jakob.util.gui.WindowToolkit;

/**
 * Configuration Dialog. Can be automatically generated from a given ConfigFile object. It
 * will contain edit fields for any String, int, double, boolean, File, Dir or Color attribute
 * of the given ConfigFile. Which attributes will be displayed in the dialog is determined by the
 * description strings of these attributes. Attributes without description strings will not be
 * displayed in the dialog.<br>
 * This dialog uses FloatingPointTextField and IntegerTextField from the gui package for number entry.
 */
public class ConfigView extends JDialog
{
	/**
	 * Gives the attribute names, descriptions and initial values, and receives the edited values
	 * in saveConfig.
	 */
	private ConfigFile config;
	/**
	 * Each table maps an attribute name to its editor. String, int, double, file and dir
	 * attributes use text fields, boolean attributes use a check box, and color attributes use a
	 * JPanel whose background holds the value.
	 */
	private Hashtable stringFields = new Hashtable();
	private Hashtable integerFields = new Hashtable();
	private Hashtable doubleFields = new Hashtable();
	private Hashtable booleanFields = new Hashtable();
	private Hashtable fileFields = new Hashtable();
	private Hashtable dirFields = new Hashtable();
	private Hashtable colorFields = new Hashtable();
	
	/**
	 * The name arrays are fetched once in the constructor and iterated again by saveConfig, so the
	 * set of attributes that can be saved is fixed at construction.
	 */
	private String[] stringAttributes;
	private String[] integerAttributes;
	private String[] doubleAttributes;
	private String[] booleanAttributes;
	private String[] fileAttributes;
	private String[] dirAttributes;
	private String[] colorAttributes;
	
	/**
	 * cf must be non-null because its getters are called at once. owner may be null, in which case
	 * the dialog is not centered.
	 */
	public ConfigView(Frame owner, String title, ConfigFile cf)
	{
		// Passing true makes the dialog modal, so show() blocks the caller until the dialog is
		// closed.
		super(owner, title, true);
		this.config = cf;
		this.stringAttributes = config.getStringAttributes();
		this.integerAttributes = config.getIntegerAttributes();
		this.doubleAttributes = config.getDoubleAttributes();
		this.booleanAttributes = config.getBooleanAttributes();
		this.fileAttributes = config.getFileAttributes();
		this.dirAttributes = config.getDirAttributes();
		this.colorAttributes = config.getColorAttributes();
		
		// count the number of attributes
		int totalSize = 0;
		
		// This first pass only counts described attributes to size the grid. The building pass
		// below uses the same filter, so the computed rows match the components added.
		for(int i=0; i<stringAttributes.length; i++)
		{
			String description = config.getStringDescription(stringAttributes[i]);
			
			// An empty description is what hides an attribute from the dialog. The description
			// must be non-null, since equals is called on it.
			if(!description.equals(""))
				totalSize++;
		}
		
		for(int i=0; i<integerAttributes.length; i++)
		{
			String description = config.getIntDescription(integerAttributes[i]);
			
			if(!description.equals(""))
				totalSize++;
		}
		
		for(int i=0; i<doubleAttributes.length; i++)
		{
			String description = config.getDoubleDescription(doubleAttributes[i]);
			
			if(!description.equals(""))
				totalSize++;
		}
		
		for(int i=0; i<booleanAttributes.length; i++)
		{
			String description = config.getBooleanDescription(booleanAttributes[i]);
			
			if(!description.equals(""))
				totalSize++;
		}
		
		for(int i=0; i<fileAttributes.length; i++)
		{
			String description = config.getFileDescription(fileAttributes[i]);
			
			if(!description.equals(""))
				totalSize++;
		}
		
		for(int i=0; i<dirAttributes.length; i++)
		{
			String description = config.getDirDescription(dirAttributes[i]);
			
			if(!description.equals(""))
				totalSize++;
		}
		
		for(int i=0; i<colorAttributes.length; i++)
		{
			String description = config.getColorDescription(colorAttributes[i]);
			
			if(!description.equals(""))
				totalSize++;
		}
		
		/*
		* calculate grid size
		*/
		// two columns, one for description, one for edit field
		totalSize *= 2;
		int cols = 2;
		// Rows equal the described count plus two. For example, 3 described attributes give
		// totalSize 6, ceil(6/2) = 3, plus 2 = 5 rows. The last two rows hold the blank spacer
		// pair and the Save/Cancel pair.
		int rows = ((int)Math.ceil(((double)totalSize) / cols)) + 2;
		
		// Gaps are 4 pixels horizontal and 2 vertical. GridLayout fills cells left to right, so
		// each label must be added directly before its editor to stay on the same row.
		getContentPane().setLayout(new GridLayout(rows, cols, 4, 2));
		
		// String attributes
		for(int i=0; i<stringAttributes.length; i++)
		{
			String description = config.getStringDescription(stringAttributes[i]);
			
			if(!description.equals(""))
			{
				JLabel jl = new JLabel(description);
				
				// The right-aligned FlowLayout wrapper keeps the label at its preferred size, with
				// its text against the editor column, instead of stretching it across the cell.
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel.add(jl);
				
				getContentPane().add(panel);
				
				// The current value is the initial text. The field is stored under the attribute
				// name so saveConfig can read it back.
				JTextField jtf = new JTextField(config.getStringValue(stringAttributes[i]));
				
				getContentPane().add(jtf);
				
				stringFields.put(stringAttributes[i], jtf);
			}
		}
		
		// integer attributes
		for(int i=0; i<integerAttributes.length; i++)
		{
			String description = config.getIntDescription(integerAttributes[i]);
			
			if(!description.equals(""))
			{
				JLabel jl = new JLabel(description);
				
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel.add(jl);
				
				getContentPane().add(panel);
				
				// The int becomes text by string concatenation, and saveConfig parses it back with
				// Integer.parseInt.
				IntegerTextField jtf = new IntegerTextField("" + config.getIntValue(integerAttributes[i]));
				
				getContentPane().add(jtf);
				
				integerFields.put(integerAttributes[i], jtf);
			}
		}
		
		// double attributes
		for(int i=0; i<doubleAttributes.length; i++)
		{
			String description = config.getDoubleDescription(doubleAttributes[i]);
			
			if(!description.equals(""))
			{
				JLabel jl = new JLabel(description);
				
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel.add(jl);
				
				getContentPane().add(panel);
				
				// Concatenation uses Double's string form, which can look like 1.0E10.
				// Double.parseDouble in saveConfig accepts that form.
				FloatingPointTextField jtf = new FloatingPointTextField("" + config.getDoubleValue(doubleAttributes[i]));
				
				getContentPane().add(jtf);
				
				doubleFields.put(doubleAttributes[i], jtf);
			}
		}
		
		// boolean attributes
		for(int i=0; i<booleanAttributes.length; i++)
		{
			String description = config.getBooleanDescription(booleanAttributes[i]);
			
			if(!description.equals(""))
			{
				JLabel jl = new JLabel(description);
				
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel.add(jl);
				
				getContentPane().add(panel);
				
				// The check box has no text of its own; the label cell to its left describes it,
				// and its selection state is the boolean value.
				JCheckBox jcb = new JCheckBox("", config.getBooleanValue(booleanAttributes[i]));
				
				getContentPane().add(jcb);
				
				booleanFields.put(booleanAttributes[i], jcb);
			}
		}
		
		// file attributes
		for(int i=0; i<fileAttributes.length; i++)
		{
			String description = config.getFileDescription(fileAttributes[i]);
			
			if(!description.equals(""))
			{
				JLabel jl = new JLabel(description);
				
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel.add(jl);
				
				getContentPane().add(panel);
				
				// The field shows the absolute path, so a relative path in the config is saved
				// back as absolute. getFileValue must return a non-null File here.
				JTextField jtf = new JTextField(config.getFileValue(fileAttributes[i]).getAbsolutePath());
				
				JPanel panel2 = new JPanel();
				JButton b = new JButton("Browse...");
				// The listener keeps this particular field, so the chosen path goes into the
				// matching row.
				b.addActionListener(new FileChooserListener(jtf));
				GridBagLayout gridBagL = new GridBagLayout();
				panel2.setLayout(gridBagL);
				GridBagConstraints gbc = new GridBagConstraints();
				
				// The editor cell is a GridBag panel. The text field in column 0 has weightx 1.0
				// and takes all the extra width. The button in column 1 has weightx 0 and keeps
				// its preferred width.
				buildConstraints(gbc, 0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH);
				gridBagL.setConstraints(jtf, gbc);
				panel2.add(jtf);
				
				// Reusing one gbc for both components works because GridBagLayout.setConstraints
				// stores a copy of the constraints.
				buildConstraints(gbc, 1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH);
				gridBagL.setConstraints(b, gbc);
				panel2.add(b);
				
				getContentPane().add(panel2);
				
				fileFields.put(fileAttributes[i], jtf);
			}
		}
		
		// dir attributes
		for(int i=0; i<dirAttributes.length; i++)
		{
			String description = config.getDirDescription(dirAttributes[i]);
			
			if(!description.equals(""))
			{
				JLabel jl = new JLabel(description);
				
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel.add(jl);
				
				getContentPane().add(panel);
				
				// This uses the same layout as the file row; only the chooser differs, through
				// DirChooserListener.
				JTextField jtf = new JTextField(config.getDirValue(dirAttributes[i]).getAbsolutePath());
				
				JPanel panel2 = new JPanel();
				JButton b = new JButton("Browse...");
				b.addActionListener(new DirChooserListener(jtf));
				GridBagLayout gridBagL = new GridBagLayout();
				panel2.setLayout(gridBagL);
				GridBagConstraints gbc = new GridBagConstraints();
				
				buildConstraints(gbc, 0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH);
				gridBagL.setConstraints(jtf, gbc);
				panel2.add(jtf);
				
				buildConstraints(gbc, 1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH);
				gridBagL.setConstraints(b, gbc);
				panel2.add(b);
				
				getContentPane().add(panel2);
				
				dirFields.put(dirAttributes[i], jtf);
			}
		}
		
		// color attributes
		for(int i=0; i<colorAttributes.length; i++)
		{
			String description = config.getColorDescription(colorAttributes[i]);
			
			if(!description.equals(""))
			{
				JLabel jl = new JLabel(description);
				
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel.add(jl);
				
				getContentPane().add(panel);
				
				// The panel itself holds the color value as its background, so the color has no
				// text form in the dialog.
				JPanel jp = new JPanel();
				jp.setBackground(config.getColorValue(colorAttributes[i]));
				
				JPanel panel2 = new JPanel();
				JButton b = new JButton("Change");
				b.addActionListener(new ColorChooserListener(jp));
				GridBagLayout gridBagL = new GridBagLayout();
				panel2.setLayout(gridBagL);
				GridBagConstraints gbc = new GridBagConstraints();
				
				buildConstraints(gbc, 0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH);
				gridBagL.setConstraints(jp, gbc);
				panel2.add(jp);
				
				buildConstraints(gbc, 1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH);
				gridBagL.setConstraints(b, gbc);
				panel2.add(b);
				
				getContentPane().add(panel2);
				
				// The swatch panel is stored rather than the button, so saveConfig reads the
				// chosen color through getBackground.
				colorFields.put(colorAttributes[i], jp);
			}
		}
		
		// save and cancel buttons
		JPanel empty1 = new JPanel();
		// Two blank panels fill the row after the last attribute. This puts Save and Cancel
		// together in the final row, with Save in the left column.
		JPanel empty2 = new JPanel();
		JButton saveButton = new JButton("Save");
		JButton cancelButton = new JButton("Cancel");
		
		getContentPane().add(empty1);
		getContentPane().add(empty2);
		getContentPane().add(saveButton);
		getContentPane().add(cancelButton);
		
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// saveConfig runs before dispose. If saveConfig throws, dispose is not reached and
				// the dialog stays open.
				ConfigView.this.saveConfig();
				ConfigView.this.dispose();
			}
		});
		
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel discards all edits; nothing is copied back to the ConfigFile.
				ConfigView.this.dispose();
			}
		});
		
		// pack sizes the dialog from the grid before it is centered, because centering uses the
		// dialog's size.
		pack();
		
		// center window on owner
		if(owner != null)
		{
			// Example: an owner at x 100 that is 800 wide and a dialog 300 wide give x 100 + 400 -
			// 150 = 350. Without an owner, no location is set here.
			WindowToolkit.centerOnWindow(this, owner);
		}
	}
	
	/**
	 * Save all changes made by the user in the configuration dialog to the given ConfigFile
	 * object. It will also write the object to the hard drive.
	 */
	public void saveConfig()
	{
		// String
		for(int i=0; i<stringAttributes.length; i++)
		{
			// This uses the same description filter as the constructor, so each table lookup below
			// finds a field. An attribute whose description has become empty since construction is
			// skipped.
			String description = config.getStringDescription(stringAttributes[i]);
			
			if(!description.equals(""))
			{
				JTextField jtf = (JTextField)stringFields.get(stringAttributes[i]);
				
				// The description is passed back unchanged along with the new value.
				config.setStringValue(stringAttributes[i], jtf.getText(), description);
			}
		}
		
		// integer
		for(int i=0; i<integerAttributes.length; i++)
		{
			String description = config.getIntDescription(integerAttributes[i]);
			
			if(!description.equals(""))
			{
				JTextField jtf = (JTextField)integerFields.get(integerAttributes[i]);
				
				// Integer.parseInt throws NumberFormatException on text that is not an int, such
				// as empty text. In that case, attributes already set in this call keep their new
				// values, and write is not reached.
				config.setIntValue(integerAttributes[i], Integer.parseInt(jtf.getText()), description);
			}
		}
		
		// double
		for(int i=0; i<doubleAttributes.length; i++)
		{
			String description = config.getDoubleDescription(doubleAttributes[i]);
			
			if(!description.equals(""))
			{
				JTextField jtf = (JTextField)doubleFields.get(doubleAttributes[i]);
				
				// Double.parseDouble likewise throws on unparsable text, which stops the save
				// before write.
				config.setDoubleValue(doubleAttributes[i], Double.parseDouble(jtf.getText()), description);
			}
		}
		
		// boolean
		for(int i=0; i<booleanAttributes.length; i++)
		{
			String description = config.getBooleanDescription(booleanAttributes[i]);
			
			if(!description.equals(""))
			{
				JCheckBox jcb = (JCheckBox)booleanFields.get(booleanAttributes[i]);
				
				config.setBooleanValue(booleanAttributes[i], jcb.isSelected(), description);
			}
		}
		
		// file
		for(int i=0; i<fileAttributes.length; i++)
		{
			String description = config.getFileDescription(fileAttributes[i]);
			
			if(!description.equals(""))
			{
				JTextField jtf = (JTextField)fileFields.get(fileAttributes[i]);
				
				// The text is wrapped in a File exactly as typed; no existence check is made here.
				config.setFileValue(fileAttributes[i], new File(jtf.getText()), description);
			}
		}
		
		// dir
		for(int i=0; i<dirAttributes.length; i++)
		{
			String description = config.getDirDescription(dirAttributes[i]);
			
			if(!description.equals(""))
			{
				JTextField jtf = (JTextField)dirFields.get(dirAttributes[i]);
				
				config.setDirValue(dirAttributes[i], new File(jtf.getText()), description);
			}
		}
		
		// Color
		for(int i=0; i<colorAttributes.length; i++)
		{
			String description = config.getColorDescription(colorAttributes[i]);
			
			if(!description.equals(""))
			{
				JPanel jp = (JPanel)colorFields.get(colorAttributes[i]);
				
				// The color comes from the swatch background, which was last set either by the
				// color chooser or by the constructor.
				config.setColorValue(colorAttributes[i], jp.getBackground(), description);
			}
		}
		
		// write runs only after every described attribute has been set, so one write carries all
		// the values.
		config.write();
	}
	
	// private stuff
	
	private class ColorChooserListener implements ActionListener
	{
		/**
		 * This is the swatch whose background the Change button lets the user replace.
		 */
		private JPanel thePanel;
		
		public ColorChooserListener(JPanel jp)
		{
			this.thePanel = jp;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			ConfigView.this.showColorChooserDialog(thePanel);
		}
	}
	
	/**
	 * Binds a Browse button to one text field, so the chosen file's absolute path replaces that
	 * field's text.
	 */
	private class FileChooserListener implements ActionListener
	{
		private JTextField theField;
		
		public FileChooserListener(JTextField jtf)
		{
			this.theField = jtf;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			ConfigView.this.showFileChooserDialog(theField);
		}
	}
	
	/**
	 * Same as FileChooserListener but for a directory row, which opens a DirChooser instead of a
	 * JFileChooser.
	 */
	private class DirChooserListener implements ActionListener
	{
		private JTextField theField;
		
		public DirChooserListener(JTextField jtf)
		{
			this.theField = jtf;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			ConfigView.this.showDirChooserDialog(theField);
		}
	}
	
	private void showFileChooserDialog(JTextField jtf)
	{
		// The chooser uses this dialog as its parent, so it opens modal over the configuration
		// dialog.
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Open");
		
		int returnVal = chooser.showOpenDialog(this);
		
		// On cancel or error the field text is left unchanged.
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String path = chooser.getSelectedFile().getAbsolutePath();
			
			jtf.setText(path);
		}
	}
	
	private void showDirChooserDialog(JTextField jtf)
	{
		DirChooser chooser = new DirChooser();
		chooser.setDialogTitle("Open");
		
		// DirChooser's result is compared with JFileChooser.APPROVE_OPTION, and the field is
		// overwritten only when they match.
		int returnVal = chooser.showOpenDialog(this);
		
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			String path = chooser.getSelectedFile().getAbsolutePath();
			
			jtf.setText(path);
		}
	}
	
	private void showColorChooserDialog(JPanel jp)
	{
		// Where no display is available, JColorChooser.showDialog throws HeadlessException. It is
		// caught here, and the swatch keeps its color.
		try
		{
			// The swatch's current background is the chooser's initial color.
			Color color = JColorChooser.showDialog(this, "Choose a color", jp.getBackground());
			// null means the user cancelled the chooser
			if(color != null)
				jp.setBackground(color);
		}
		catch(HeadlessException he)
		{
		}
	}
	
	/**
	 * Sets the cell, span, weights, fill and anchor of the shared constraints object; its insets
	 * are left as they are.
	 */
	private void buildConstraints(GridBagConstraints gbc, int x, int y, int width, int height, double weightx, double weighty, int anchor, int fill)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.fill = fill;
		gbc.anchor = anchor;
		// ipady 5 makes each component in the row 5 pixels taller than its minimum height: the
		// text field, the button and the swatch alike.
		gbc.ipady = 5;
	}
}
