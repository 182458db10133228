/*
 * Keeps typed settings in seven tables keyed by name, one per kind of value (string, integer,
 * double, boolean, file, directory, color), each entry holding a value and a description. The
 * constructor loads a text file in which every line is "[Type]name-=-value-=-description" and puts
 * each line into the table its type tag names. Setters replace entries and getters read them back,
 * with a fixed or caller-given fallback when the name is absent. write() rewrites the whole file
 * from all seven tables, so setter changes reach disk only through it. The name lists come back
 * sorted ascending.
 */
package net.obnofen.jakob.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigFile {
/**
 * Parsing cuts each line at the first two occurrences of this marker, so a name or value must
 * never contain it; only the description may.
 */
private final String SEPARATOR = "-=-";
private File cfile;
/**
 * Each table maps a name to an Entry. The tables are independent, so one name can hold, say, both
 * a String and an Integer entry.
 */
private Hashtable attributesString  = new Hashtable();
private Hashtable attributesInteger = new Hashtable();
private Hashtable attributesDouble  = new Hashtable();
private Hashtable attributesBoolean = new Hashtable();
private Hashtable attributesFile    = new Hashtable();
private Hashtable attributesDir     = new Hashtable();
private Hashtable attributesColor   = new Hashtable();

/**
 * A missing file leaves every table empty.
 */
public ConfigFile (File f){
	cfile = f;

	if (cfile.exists()){
		// The reader is closed however the loop ends.
		try (FileReader      file = new FileReader      (cfile);
			BufferedReader r    = new BufferedReader   (file)){
			String line    = r.readLine();
			String type    = null;
			String attribute = null;
			String value     = null;
			String description = null;
			int firstStop  = -1;
			int secondStop = -1;
			
			// Each line has the form: [Type]attribute-=-value-=-description
			while (line != null){
				// firstStop points just past the first separator. For
				// "[Integer]width-=-640-=-Window width", "]" is at 8 and the first "-=-" at 14, so
				// firstStop is 17 and secondStop is 20. That gives type "Integer", name "width",
				// value "640" and description "Window width".
				firstStop  = line.indexOf (SEPARATOR) + SEPARATOR.length();
				secondStop = line.indexOf (SEPARATOR, firstStop);
				// Every line must start with "[" and contain "]" and two separators. A blank or
				// malformed line makes substring throw an unchecked exception, which the
				// IOException catch does not handle, so it escapes the constructor.
				type       = line.substring (1, line.indexOf ("]"));
				attribute  = line.substring (line.indexOf ("]") + 1, line.indexOf (SEPARATOR));
				value      = line.substring (firstStop, secondStop);
				description= line.substring (secondStop + SEPARATOR.length());
				Entry e = new Entry();
				e.description = description;
				// An unknown type tag is skipped. A repeated name within one type keeps its last
				// line.
				if (type.equals ("String")){
					e.value = value;
					attributesString.put (attribute, e);
				} else if (type.equals ("Integer")){
					// A non-numeric value throws NumberFormatException out of the constructor.
					e.value = new Integer (Integer.parseInt (value));
					attributesInteger.put (attribute, e);
				} else if (type.equals ("Double")){
					e.value = new Double (Double.parseDouble (value));
					attributesDouble.put  (attribute, e);
				} else if (type.equals ("Boolean")){
					// Only the exact text "true" gives true. "TRUE" or "yes" read as false.
					e.value = new Boolean (value.equals ("true"));
					attributesBoolean.put (attribute, e);
				} else if (type.equals ("File")){
					e.value = new File (value);
					attributesFile.put    (attribute, e);
				} else if (type.equals ("Dir")){
					e.value = new File (value);
					attributesDir.put    (attribute, e);
				} else if (type.equals ("Color")){
					// Color(int) builds an opaque color from the low 24 bits, so any alpha saved
					// by write() is lost on reload.
					e.value = new Color (Integer.parseInt(value));
					attributesColor.put   (attribute, e);
				}
				
				line = r.readLine();
			}
		}
		catch (IOException ioe){
			// Load errors are only printed. Tables keep whatever lines were read before the
			// failure.
			System.out.println("Error during Config File access: " + ioe);
		}
	}
}

/**
 * Every setter replaces any earlier entry of that name in its own table and turns a null
 * description into "". As a result, write() never prints "null" for a description.
 */
public void setStringValue  (String attribute, String value, String descr){
	Entry e = new Entry();
	e.value = value;
	e.description = descr;
	if (e.description == null) e.description = "";
	attributesString.put (attribute, e);
}

public void setIntValue     (String attribute, int value, String descr){
	Entry e = new Entry();
	e.value = new Integer (value);
	e.description = descr;
	if (e.description == null) e.description = "";	
	attributesInteger.put (attribute, e);
}

public void setDoubleValue  (String attribute, double value, String descr){
	Entry e = new Entry();
	e.value = new Double (value);
	e.description = descr;
	if (e.description == null) e.description = "";
	attributesDouble.put  (attribute, e);
}

public void setBooleanValue (String attribute, boolean value, String descr){
	Entry e = new Entry();
	e.value = new Boolean (value);
	e.description = descr;
	if (e.description == null) e.description = "";
	attributesBoolean.put (attribute, e);
}

/**
 * Files and colors stored here must be non-null, because write() calls getAbsolutePath or getRGB
 * on them.
 */
public void setFileValue    (String attribute, File value, String descr){
	Entry e = new Entry();
	e.value = value;
	e.description = descr;
	if (e.description == null) e.description = "";
	attributesFile.put    (attribute, e);
}

public void setDirValue    (String attribute, File value, String descr){
	Entry e = new Entry();
	e.value = value;
	e.description = descr;
	if (e.description == null) e.description = "";
	attributesDir.put    (attribute, e);
}

public void setColorValue   (String attribute, Color value, String descr){
	Entry e = new Entry();
	e.value = value;
	e.description = descr;
	if (e.description == null) e.description = "";
	attributesColor.put   (attribute, e);
}

/**
 * Absent names give fixed fallbacks: "" here, 0, 0.0 and false for numbers and booleans, null for
 * files and colors, and the current directory "." for directories.
 */
public String getStringValue  (String attribute){
	Entry e = (Entry) attributesString.get (attribute);
	if (e == null){
		return "";
	}
	return (String) e.value;
}

public int getIntValue     (String attribute){
	Entry e = (Entry) attributesInteger.get (attribute);
	if (e == null){
		return 0;
	}
	return ((Integer) e.value).intValue();
}

public double getDoubleValue  (String attribute){
	Entry e = (Entry) attributesDouble.get (attribute);
	if (e == null){
		return 0.0;
	}
	return ((Double) e.value).doubleValue();
}

public boolean getBooleanValue (String attribute){
	Entry e = (Entry) attributesBoolean.get (attribute);
	if (e == null){
		return false;
	}
	return ((Boolean) e.value).booleanValue();
}

public File getFileValue    (String attribute){
	Entry e = (Entry) attributesFile.get (attribute);
	if (e == null){
		return null;
	}
	return (File) e.value;
}

public File getDirValue    (String attribute){
	Entry e = (Entry) attributesDir.get (attribute);
	if (e == null){
		return new File (".");
	}
	return (File) e.value;
}

public Color getColorValue   (String attribute){
 	Entry e = (Entry) attributesColor.get (attribute);
	if (e == null){
		return null;
	}
	return (Color) e.value;
}

/**
 * The fallback is used only when the name is missing from the String table. An entry of the same
 * name under another type does not count.
 */
public String getStringValue  (String attribute, String defaultValue){
	Entry e = (Entry) attributesString.get (attribute);
	if (e == null){
		return defaultValue;
	}
	return (String) e.value;
}

public int getIntValue     (String attribute, int defaultValue){
	Entry e = (Entry) attributesInteger.get (attribute);
	if (e == null){
		return defaultValue;
	}
	return ((Integer) e.value).intValue();
}

public double getDoubleValue  (String attribute, double defaultValue){
	Entry e = (Entry) attributesDouble.get (attribute);
	if (e == null){
		return defaultValue;
	}
	return ((Double) e.value).doubleValue();
}

public boolean getBooleanValue (String attribute, boolean defaultValue){
	Entry e = (Entry) attributesBoolean.get (attribute);
	if (e == null){
		return defaultValue;
	}
	return ((Boolean) e.value).booleanValue();
}

public File getFileValue    (String attribute, File defaultValue){
	Entry e = (Entry) attributesFile.get (attribute);
	if (e == null){
		return defaultValue;
	}
	return (File) e.value;
}

public File getDirValue    (String attribute, File defaultValue){
	Entry e = (Entry) attributesDir.get (attribute);
	if (e == null){
		return defaultValue;
	}
	return (File) e.value;
}

public Color getColorValue   (String attribute, Color defaultValue){
 	Entry e = (Entry) attributesColor.get (attribute);
	if (e == null){
		return defaultValue;
	}
	return (Color) e.value;
}

/**
 * A missing name yields "", never null, the same as an entry set with no description.
 */
public String getStringDescription(String attribute){
	Entry e = (Entry) attributesString.get (attribute);
	if (e == null){
		return "";
	}
	return e.description;
}

public String getIntDescription    (String attribute){
	Entry e = (Entry) attributesInteger.get (attribute);
	if (e == null){
		return "";
	}
	return e.description;
}

public String getDoubleDescription (String attribute){
	Entry e = (Entry) attributesDouble.get (attribute);
	if (e == null){
		return "";
	}
	return e.description;
}

public String getBooleanDescription(String attribute){
	Entry e = (Entry) attributesBoolean.get (attribute);
	if (e == null){
		return "";
	}
	return e.description;
}

public String getFileDescription(String attribute){
	Entry e = (Entry) attributesFile.get (attribute);
	if (e == null){
		return "";
	}
	return e.description;
}

public String getDirDescription(String attribute){
	Entry e = (Entry) attributesDir.get (attribute);
	if (e == null){
		return "";
	}
	return e.description;
}

public String getColorDescription(String attribute){
	Entry e = (Entry) attributesColor.get (attribute);
	if (e == null){
		return "";
	}
	return e.description;
}

/**
 * Returns the names as ordered by sortStrings, i.e. ascending.
 */
public String[] getStringAttributes(){
	// The array is sized from the table and then filled from its keys. Hashtable gives keys in no
	// set order, so the sort provides a stable, ascending result.
	String attrs[] = new String[attributesString.size()];
	Enumeration en = attributesString.keys();
	int i = 0;
	while (en.hasMoreElements()){
		attrs[i] = (String) en.nextElement();
		i++;
	}
	//-------------------------------------------------------------
	// Sort : Note: bubble sort is very slow, but in the case of 
	// config file attributes it is just fine!
	//-------------------------------------------------------------
	sortStrings (attrs);
	return attrs;
}
	
public String[] getIntegerAttributes(){
	String attrs[] = new String[attributesInteger.size()];
	Enumeration en = attributesInteger.keys();
	int i = 0;
	while (en.hasMoreElements()){
		attrs[i] = (String) en.nextElement();
		i++;
	}
	sortStrings (attrs);
	return attrs;
}

public String[] getDoubleAttributes(){
	String attrs[] = new String[attributesDouble.size()];
	Enumeration en = attributesDouble.keys();
	int i = 0;
	while (en.hasMoreElements()){
		attrs[i] = (String) en.nextElement();
		i++;
	}
	sortStrings (attrs);
	return attrs;
}

public String[] getBooleanAttributes(){
	String attrs[] = new String[attributesBoolean.size()];
	Enumeration en = attributesBoolean.keys();
	int i = 0;
	while (en.hasMoreElements()){
		attrs[i] = (String) en.nextElement();
		i++;
	}
	sortStrings (attrs);
	return attrs;
}

public String[] getFileAttributes(){
	String attrs[] = new String[attributesFile.size()];
	Enumeration en = attributesFile.keys();
	int i = 0;
	while (en.hasMoreElements()){
		attrs[i] = (String) en.nextElement();
		i++;
	}
	sortStrings (attrs);
	return attrs;
}

public String[] getDirAttributes(){
	String attrs[] = new String[attributesDir.size()];
	Enumeration en = attributesDir.keys();
	int i = 0;
	while (en.hasMoreElements()){
		attrs[i] = (String) en.nextElement();
		i++;
	}
	sortStrings (attrs);
	return attrs;
}

public String[] getColorAttributes(){
	String attrs[] = new String[attributesColor.size()];
	Enumeration en = attributesColor.keys();
	int i = 0;
	while (en.hasMoreElements()){
		attrs[i] = (String) en.nextElement();
		i++;
	}
	sortStrings (attrs);
	return attrs;
}

/**
 * The lock is on this object and only this method takes it, so concurrent write() calls run one at
 * a time while setters are not held back.
 */
public synchronized void write(){
	// false truncates the file, replacing all earlier content. The writer is closed, and what it
	// holds written out, however the method ends.
	try (FileWriter    file = new FileWriter (cfile, false);
		BufferedWriter w    = new BufferedWriter   (file)){
		//-- Save all String values
		Enumeration e = attributesString.keys();
		String attribute   = null;
		String value       = null;
		String description = null;
		while (e.hasMoreElements()){
			attribute   = (String) e.nextElement();
			// The name comes from the table itself, so the getter's fallback never applies here.
			value       = getStringValue (attribute);
			description = ((Entry) attributesString.get (attribute)).description;
			// Sections are written in the fixed order String, Integer, Double, Boolean, File, Dir,
			// Color. Within a section the order follows Hashtable enumeration, not the sorted
			// order. A value or description containing a line break would split the entry across
			// lines and break the next load.
			w.write ("[String]" + attribute + SEPARATOR + value + SEPARATOR + description + "\n");
		}
		//-- Save all integer values
		Enumeration e1 = attributesInteger.keys();
		int         inumber;
		while (e1.hasMoreElements()){
			attribute   = (String) e1.nextElement();
			inumber     = getIntValue (attribute);
			description = ((Entry) attributesInteger.get (attribute)).description;
			// The number is written in decimal. For example, 640 becomes "640", which
			// Integer.parseInt reads back.
			w.write ("[Integer]" + attribute + SEPARATOR + inumber + SEPARATOR + description + "\n");
		}
		//-- Save all double values
		Enumeration e2 = attributesDouble.keys();
		double      fnumber;
		while (e2.hasMoreElements()){
			attribute   = (String) e2.nextElement();
			fnumber     = getDoubleValue (attribute);
			description = ((Entry) attributesDouble.get (attribute)).description;
			// Double.toString output such as "0.5" or "1.0E-4" is accepted by Double.parseDouble
			// on reload.
			w.write ("[Double]" + attribute + SEPARATOR + fnumber + SEPARATOR + description + "\n");
		}
		//-- Save all boolean values
		Enumeration e3 = attributesBoolean.keys();
		boolean     bool;
		while (e3.hasMoreElements()){
			attribute   = (String) e3.nextElement();
			bool        = getBooleanValue (attribute);
			description = ((Entry) attributesBoolean.get (attribute)).description;
			w.write ("[Boolean]" + attribute + SEPARATOR + bool + SEPARATOR + description + "\n");
		}		
		//-- Save all file values
		Enumeration e4 = attributesFile.keys();
		while (e4.hasMoreElements()){
			attribute   = (String) e4.nextElement();
			// Paths are written as absolute paths, so a relative file set earlier comes back
			// absolute after the next load.
			value       = getFileValue (attribute).getAbsolutePath();
			description = ((Entry) attributesFile.get (attribute)).description;
			w.write ("[File]" + attribute + SEPARATOR + value + SEPARATOR + description + "\n");
		}
		//-- Save all Dir values
		Enumeration e5 = attributesDir.keys();
		while (e5.hasMoreElements()){
			attribute   = (String) e5.nextElement();
			// A directory set to "." is saved as the absolute path of the working directory at the
			// time of writing.
			value       = getDirValue (attribute).getAbsolutePath();
			description = ((Entry) attributesDir.get (attribute)).description;
			w.write ("[Dir]" + attribute + SEPARATOR + value + SEPARATOR + description + "\n");
		}
		//-- Save all color values
		Enumeration e6 = attributesColor.keys();
		int         color;
		while (e6.hasMoreElements()){
			attribute   = (String) e6.nextElement();
			// getRGB packs alpha into the top byte, so values are often negative. Opaque red,
			// 0xFFFF0000, is written as -65536, which parseInt reads back.
			color       = getColorValue (attribute).getRGB();
			description = ((Entry) attributesColor.get (attribute)).description;
			w.write ("[Color]" + attribute + SEPARATOR + color + SEPARATOR + description + "\n");
		}
	}
	catch (IOException ioe){
		// Rethrown unchecked, so a failed save does not pass for a saved one.
		throw new RuntimeException("Error during Config File access: " + ioe, ioe);
	}
}

/**
 * Bubble sort in place, ordering by String.compareTo. That comparison is by character code, so
 * uppercase names sort before lowercase ones, for example "Zoom" before "alpha".
 */
private void sortStrings (String[] arr){
	//-- very slow, but fine on small arrays
	for (int j = arr.length-1; j > 0; j--){
		// After each outer pass, positions from j onward already hold the greatest names, so the
		// inner loop stops at j.
		for (int i = 0; i < j; i++){
			// Swaps when the left item is greater, so each pass sinks the greatest name to the end
			// and the result is in ascending order, e.g. {"a","c","b"} becomes {"a","b","c"}.
			if (arr[i].compareTo (arr[i+1]) > 0){
				String temp = arr[i];
				arr[i]      = arr[i+1];
				arr[i+1]    = temp;
			}
		}
	}
}

/**
 * The runtime type of value depends on the table holding the entry: String, Integer, Double,
 * Boolean, File or Color. Getters cast it accordingly.
 */
private class Entry{
	public Object value        = null;
	public String description  = ""; 
}

/**
 * Only the String table supports removal. The name stays in the file until the next write().
 */
public void removeStringEntry(String id) {
	attributesString.remove(id);
}
}
