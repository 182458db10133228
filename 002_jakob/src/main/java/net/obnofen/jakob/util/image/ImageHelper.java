package net.obnofen.jakob.util.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageHelper {
	private static Map<URL, BufferedImage> imageCache = new HashMap<URL, BufferedImage>();
	private static BufferedImage defaultImage = null;
	
	public static BufferedImage loadImageAsResource(String name) {
		return loadImageAsResource(ImageHelper.class.getClassLoader(), name);
	}
	
	public static BufferedImage loadImageAsResource(ClassLoader cl, String name) {
		URL url = cl.getResource(name);
		return loadImage(url);
	}
	
	public static BufferedImage loadImageFromFile(File imgFile) {
		URL url;
		try {
			url = imgFile.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		return loadImage(url);
	}
	
	private static BufferedImage loadImage(URL url) {
		// A null URL returns the default image, which is null until one has been set.
		if (url == null) {
			return defaultImage;
		}
		BufferedImage result = imageCache.get(url);
		try {
			if (result == null) {
				result = ImageIO.read(url);
				// A read result is cached by URL, so later calls for a cached image return the
				// same BufferedImage instance.
				imageCache.put(url, result);
			}
			return result;
		} catch (IOException e) {
			// I/O failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Will be displayed if the requested image cannot be found, i.e. the
	 * <code>url</code> is <code>null</code>.
	 */
	public static void setDefaultImage(BufferedImage img) {
		defaultImage = img;
	}
}
