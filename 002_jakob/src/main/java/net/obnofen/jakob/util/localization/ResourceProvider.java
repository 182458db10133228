/*
 * Looks up localized text through one shared instance, searching registered resource bundles in
 * the order they were added; synchronized methods guard the bundle list.
 */
package net.obnofen.jakob.util.localization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceProvider {
	private static ResourceProvider instance = new ResourceProvider();
	
	private List bundles = new ArrayList();
	
	private ResourceProvider() {}
	
	public static ResourceProvider instance()
	{
		return instance;
	}
	
	public synchronized void addBundle(ResourceBundle bundle)
	{
		bundles.add(bundle);
	}
	
	public synchronized String getText(String key)
	{
		Iterator iterator = bundles.iterator();
		while (iterator.hasNext())
		{
			ResourceBundle bundle = (ResourceBundle)iterator.next();
			try
			{
				// The first bundle holding the key wins; a miss moves on to the next bundle.
				return bundle.getString(key);
			}
			catch (MissingResourceException missingResource)
			{
				// nothing to do here
			}
		}
		// With no matching bundle, or none registered, the key itself comes back.
		return key;
	}
}
