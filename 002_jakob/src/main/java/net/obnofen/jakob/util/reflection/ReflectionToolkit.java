/*
 * Lists the names of files that the filter accepts in the directory a package resolves to on the
 * classpath.
 */
package net.obnofen.jakob.util.reflection;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URISyntaxException;
import java.net.URL;

public class ReflectionToolkit {
	public static String[] findFilesInPackage(Package somePackage, FilenameFilter filter) {
		String packageName = somePackage.getName();
		if (!packageName.startsWith("/")) {
		    packageName = "/" + packageName;
		}
		// The leading slash makes getResource resolve from the classpath root, so
		// "net.obnofen.jakob" becomes "/net/obnofen/jakob".
		packageName = packageName.replace('.', '/');
		URL packageUrl = ReflectionToolkit.class.getResource(packageName);
		File directory;
		try {
		    // The URI decodes the path, so "%20" stands for a space again.
		    directory = new File(packageUrl.toURI().getSchemeSpecificPart());
		} catch (URISyntaxException e) {
		    throw new RuntimeException(e);
		}
		if (directory.exists()) {
		    return directory.list(filter);
		
		}
		// A package location that does not exist on disk yields an empty array.
		return new String[0]; 
	}
}
