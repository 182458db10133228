/*
 * Opens a ConfigView for pag.ini with no owner frame, so the dialog is not centered.
 */
package net.obnofen.jakob.util;

import java.io.File;

public class ConfigViewTest
{
	public static void main(String[] args)
	{
		new ConfigView(null, "TEST", new ConfigFile(new File("pag.ini"))).show();
	}
}
