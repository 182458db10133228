/*
 * Checks small utilities one by one: a bounded queue that ignores duplicates, URL-safe encoding,
 * line editing in a text file, image loading with a cache and a fallback, a chain of resource
 * bundles, a counter, and listing the files of a package. The image default and the resource
 * provider are static or shared state, so what these tests add stays for later tests in the same
 * JVM.
 */
package net.obnofen.jakob.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListResourceBundle;

import javax.imageio.ImageIO;

import net.obnofen.jakob.util.file.FileAccess;
import net.obnofen.jakob.util.image.ImageHelper;
import net.obnofen.jakob.util.localization.ResourceProvider;
import net.obnofen.jakob.util.numeric.IntValue;
import net.obnofen.jakob.util.reflection.ReflectionToolkit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpersTests
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uniqueFifoQueueDropsTheOldestAndIgnoresDuplicates()
	{
		// Holds at most two items.
		UniqueFifoQueue queue = new UniqueFifoQueue(2);
		queue.addToFront("a");
		queue.addToFront("b");
		// "a" is already present, so this call is ignored and "a" stays at the back. After "c" is
		// added, two items remain with "b" at the back. Iteration then runs from back to front: b,
		// c.
		queue.addToFront("a");
		assertEquals("a", queue.getFromBack());
		queue.addToFront("c");

		assertEquals(2, queue.size());
		assertEquals("b", queue.getFromBack());
		Iterator it = queue.iterator();
		assertEquals("b", it.next());
		assertEquals("c", it.next());
	}

	@Test
	public void makeSafeEncodesSpacesAsPercent20AndTheRestAsUrl()
	{
		// Space becomes %20 rather than "+". & becomes %26, ä becomes its two UTF-8 bytes %C3%A4,
		// and + becomes %2B.
		assertEquals("a%20b%26%C3%A4%2B", WebToolkit.makeSafe("a b&\u00e4+", "UTF-8"));
		assertNull(WebToolkit.makeSafe(null, "UTF-8"));
	}

	@Test
	public void fileAccessEditsAndFindsLines() throws Exception
	{
		FileAccess access = new FileAccess(new File(tmp.getRoot(), "lines.txt").getPath());
		access.addLine("key=1");
		access.addLine("other");
		access.addLine("key=2");
		access.addLine("other");
		access.addLine("last");

		// Both "other" lines change. removeLine then drops both "changed" lines.
		access.changeLine("other", "changed");
		assertEquals(Arrays.asList("key=1", "changed", "key=2", "changed", "last"), access.getAllLines());
		access.removeLine("changed");
		assertEquals(Arrays.asList("key=1", "key=2", "last"), access.getAllLines());
		// "key=1" and "key=2" both qualify, and the later one is expected.
		assertEquals("key=2", access.getMatchedLine("key"));
		// Gives null even though "key=1" contains "=1", so a key found in the middle of a line
		// does not count.
		assertNull(access.getMatchedLine("=1"));
		assertEquals("last", access.getLastLine());
	}

	@Test
	public void imageHelperLoadsCachesAndFallsBackToTheDefaultImage() throws Exception
	{
		File file = new File(tmp.getRoot(), "img.png");
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);

		BufferedImage fromFile = ImageHelper.loadImageFromFile(file);
		assertEquals(3, fromFile.getWidth());
		// A second load of the same file must give the very same object, showing it came from the
		// cache.
		assertSame(fromFile, ImageHelper.loadImageFromFile(file));
		// Loaded from the classpath. The resource is 12 pixels wide.
		assertEquals(12, ImageHelper.loadImageAsResource("net/obnofen/jakob/rib/close_icon.png").getWidth());

		BufferedImage defaultImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		// A resource that cannot be found must give back this exact default instance.
		ImageHelper.setDefaultImage(defaultImage);
		assertSame(defaultImage, ImageHelper.loadImageAsResource("no/such/image.png"));
	}

	@Test
	public void resourceProviderTakesTheFirstBundleHoldingTheKey()
	{
		// A shared instance, so the bundles added here stay in it afterwards.
		ResourceProvider provider = ResourceProvider.instance();
		provider.addBundle(new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] {{"first", "from one"}};
			}
		});
		provider.addBundle(new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] {{"first", "from two"}, {"second", "only in two"}};
			}
		});

		// The bundle added first wins for "first". "second" is found only in the second bundle. An
		// unknown key comes back as the key itself.
		assertEquals("from one", provider.getText("first"));
		assertEquals("only in two", provider.getText("second"));
		assertEquals("unknown", provider.getText("unknown"));
	}

	@Test
	public void intValueIncrements()
	{
		IntValue value = new IntValue(41);
		value.increment();
		assertEquals("42", value.toString());
	}

	@Test
	public void findFilesInPackageListsThePackageDirectoryThroughTheFilter() throws Exception
	{
		List files = Arrays.asList(ReflectionToolkit.findFilesInPackage(HelpersTests.class.getPackage(),
				(dir, name) -> name.endsWith("Tests.class")));

		assertTrue(files.contains("HelpersTests.class"));
		assertTrue(files.contains("ConfigTests.class"));
		// Exactly two names end in Tests.class in this package. Adding another such test class
		// here changes the count.
		assertEquals(2, files.size());

		// the same class loaded from a folder whose name has spaces, so its URL holds "%20"
		File root = tmp.newFolder("classes with spaces");
		File dir = new File(root, "net/obnofen/jakob/util/reflection");
		dir.mkdirs();
		Files.copy(ReflectionToolkit.class.getResourceAsStream("ReflectionToolkit.class"),
				new File(dir, "ReflectionToolkit.class").toPath());
		// The null parent makes the loader take the class from the copied folder. Its methods
		// therefore run with a package whose path holds the spaces.
		Class copy = new URLClassLoader(new URL[] {root.toURI().toURL()}, null).loadClass(ReflectionToolkit.class.getName());
		// The copy is a different Class, so its method is called through reflection, with a filter
		// that takes every name.
		Object found = copy.getMethod("findFilesInPackage", Package.class, FilenameFilter.class)
				.invoke(null, copy.getPackage(), (FilenameFilter) (d, name) -> true);
		assertEquals(Arrays.asList("ReflectionToolkit.class"), Arrays.asList((String[]) found));
	}
}
