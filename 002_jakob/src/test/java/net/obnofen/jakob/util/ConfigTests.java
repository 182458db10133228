/*
 * Checks a config store that keeps described attributes of seven types, writes them to a file and
 * reads them back when built on that file. It also checks the dialog that edits the described
 * attributes. The tests round-trip through write and a second ConfigFile on the same path. They
 * check the getters' defaults when the file is missing, and reach the dialog's rows and buttons by
 * component index.
 */
package net.obnofen.jakob.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Container;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTests
{
	/**
	 * Gives each test a fresh folder, deleted afterwards, so no file carries over from one test to
	 * the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesEveryTypeAndANewConfigFileReadsItBack()
	{
		File file = new File(tmp.getRoot(), "c.ini");
		ConfigFile config = new ConfigFile(file);
		config.setStringValue("s", "some text", "String value");
		config.setIntValue("i", -3, "Int value");
		config.setDoubleValue("d", 1.0E10, "Double value");
		config.setBooleanValue("b", true, "Boolean value");
		// The file value is the config file itself, which exists after write.
		config.setFileValue("f", file, "File value");
		config.setDirValue("dir", tmp.getRoot(), "Dir value");
		// A null description is expected to read back as an empty string.
		config.setColorValue("c", Color.RED, null);
		config.setStringValue("a", "", "");
		config.write();

		ConfigFile read = new ConfigFile(file);

		// Names come back sorted, so "a" comes before "s" even though it was set later.
		assertArrayEquals(new String[] {"a", "s"}, read.getStringAttributes());
		assertEquals("some text", read.getStringValue("s"));
		assertEquals("String value", read.getStringDescription("s"));
		assertEquals(-3, read.getIntValue("i"));
		assertEquals("Int value", read.getIntDescription("i"));
		assertEquals(1.0E10, read.getDoubleValue("d"), 0);
		assertEquals("Double value", read.getDoubleDescription("d"));
		assertEquals(true, read.getBooleanValue("b"));
		assertEquals("Boolean value", read.getBooleanDescription("b"));
		// File and directory values are compared with the absolute form of what was set.
		assertEquals(file.getAbsoluteFile(), read.getFileValue("f"));
		assertEquals("File value", read.getFileDescription("f"));
		assertEquals(tmp.getRoot().getAbsoluteFile(), read.getDirValue("dir"));
		assertEquals("Dir value", read.getDirDescription("dir"));
		assertEquals(Color.RED, read.getColorValue("c"));
		assertEquals("", read.getColorDescription("c"));
	}

	@Test
	public void missingFileGivesEmptyTablesAndTheGettersDefaults()
	{
		ConfigFile config = new ConfigFile(new File(tmp.getRoot(), "missing.ini"));

		// All seven tables must be empty, so their lengths add up to 0.
		assertEquals(0, config.getStringAttributes().length + config.getIntegerAttributes().length
				+ config.getDoubleAttributes().length + config.getBooleanAttributes().length
				+ config.getFileAttributes().length + config.getDirAttributes().length
				+ config.getColorAttributes().length);
		// With no attribute, the one-argument getters give "", 0, 0.0, false, null, the current
		// directory and null.
		assertEquals("", config.getStringValue("x"));
		assertEquals(0, config.getIntValue("x"));
		assertEquals(0.0, config.getDoubleValue("x"), 0);
		assertFalse(config.getBooleanValue("x"));
		assertNull(config.getFileValue("x"));
		assertEquals(new File("."), config.getDirValue("x"));
		assertNull(config.getColorValue("x"));
		assertEquals("", config.getStringDescription("x"));
		// The two-argument getters return the given default for a missing name.
		assertEquals("d", config.getStringValue("x", "d"));
		assertEquals(5, config.getIntValue("x", 5));
		assertEquals(2.5, config.getDoubleValue("x", 2.5), 0);
		assertEquals(true, config.getBooleanValue("x", true));
		assertEquals(tmp.getRoot(), config.getFileValue("x", tmp.getRoot()));
		assertEquals(tmp.getRoot(), config.getDirValue("x", tmp.getRoot()));
		assertEquals(Color.BLUE, config.getColorValue("x", Color.BLUE));
	}

	@Test
	public void viewEditsDescribedAttributesSaveWritesThemAndCancelWritesNothing()
	{
		File file = new File(tmp.getRoot(), "v.ini");
		ConfigFile config = new ConfigFile(file);
		config.setStringValue("title", "old", "Title");
		// With a null description, hidden is expected to get no row in the view, yet to keep its
		// value when the view saves.
		config.setStringValue("hidden", "kept", null);
		config.setIntValue("width", 1, "Width");

		ConfigView cancelled = new ConfigView(null, "TEST", config);
		// a label panel and a field for each described attribute, then two spacers, Save and Cancel
		Container pane = cancelled.getContentPane();
		// Two described attributes give 2 times 2 plus 4, that is 8 components. Index 1 is the
		// title field, 3 the width field, 6 Save and 7 Cancel.
		assertEquals(2 * 2 + 4, pane.getComponentCount());
		((JTextField) pane.getComponent(1)).setText("cancelled");
		((JButton) pane.getComponent(7)).doClick();
		// Cancel must not create the file.
		assertFalse(file.exists());

		ConfigView saved = new ConfigView(null, "TEST", config);
		pane = saved.getContentPane();
		((JTextField) pane.getComponent(1)).setText("new");
		((JTextField) pane.getComponent(3)).setText("640");
		((JButton) pane.getComponent(6)).doClick();

		// A new ConfigFile reads the saved file, so the checks see what save wrote and not the
		// in-memory object.
		ConfigFile read = new ConfigFile(file);
		assertEquals("new", read.getStringValue("title"));
		assertEquals("Title", read.getStringDescription("title"));
		assertEquals(640, read.getIntValue("width"));
		assertEquals("kept", read.getStringValue("hidden"));
		// Save also disposes the dialog.
		assertFalse(saved.isDisplayable());
	}

	@Test
	public void viewListsTheRowsOfEachTypeInAscendingOrder()
	{
		ConfigFile config = new ConfigFile(new File(tmp.getRoot(), "o.ini"));
		config.setIntValue("width", 1, "Width");
		config.setIntValue("offset", 2, "Offset");

		// offset sorts before width even though width was set first. The view follows that order:
		// field 1 shows 2 and field 3 shows 1.
		assertArrayEquals(new String[] {"offset", "width"}, config.getIntegerAttributes());
		Container pane = new ConfigView(null, "TEST", config).getContentPane();
		assertEquals("2", ((JTextField) pane.getComponent(1)).getText());
		assertEquals("1", ((JTextField) pane.getComponent(3)).getText());
	}
}
