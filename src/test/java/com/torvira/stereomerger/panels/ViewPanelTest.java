/*
 * Drives the stereo viewer by keys and buttons: browsing, aligning, view modes, zoom, loading one
 * half, saving, redo, scripts, GIF export and printing. pair writes an 80×40 side-by-side picture
 * with a white square on the left half. viewerShowing opens a viewer, drops a file on it and waits
 * for its title. Key presses are delivered on the event thread through any keyTyped method, and
 * pixel reads the image data as shown. Most checks poll, because the viewer redraws, saves and
 * prints after the call that starts the work returns.
 */
package com.torvira.stereomerger.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewPanelTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/** A side-by-side picture: left half one colour, right half another, a marker square on the left. */
	static File pair(File dir, String name, int left, int right) throws Exception
	{
		// Columns 0 to 39 take the left colour and 40 to 79 the right; the square covers x 10 to
		// 19 and y 20 to 29, inside the left half.
		int[] rgb = new int[80 * 40];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = (i % 80) < 40 ? left : right;
		for (int y = 20; y < 30; y++)
			for (int x = 10; x < 20; x++)
				rgb[x + y * 80] = 0xffffff;
		// The format follows the extension: png for .png, otherwise jpeg, so .jps and .jpg files
		// are JPEGs.
		return TestApp.write(80, 40, rgb, name.endsWith(".png") ? "png" : "jpeg", new File(dir, name));
	}

	static File folder(String name) throws Exception
	{
		File dir = new File(TestApp.home().toFile(), name);
		dir.mkdirs();
		return dir;
	}

	static ViewPanel viewerShowing(File file) throws Exception
	{
		final ViewPanel[] viewer = new ViewPanel[1];
		// The viewer is built on the event thread; the array carries it out of the lambda.
		SwingUtilities.invokeAndWait(() -> viewer[0] = new ViewPanel());
		// as a user does, drop once the viewer has come up
		Thread.sleep(1500);
		// dropped is the same entry point a drag-and-drop uses; the title check below confirms the
		// file is shown.
		SwingUtilities.invokeAndWait(() -> viewer[0].dropped(Collections.singletonList(file)));
		TestApp.window("Stereomerger - Showing " + file.getName());
		return viewer[0];
	}

	static void key(GVKeyTarget target, int code, int modifiers) throws Exception
	{
		// A KEY_PRESSED event with the key code and modifiers and no character is built on a
		// throwaway panel and passed to keyTyped on the event thread.
		SwingUtilities.invokeAndWait(() -> target.keyTyped(new KeyEvent(new javax.swing.JPanel(), KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Lets method references to keyTyped on the viewer, its file selector and the view-mode combo
	 * be passed to key alike.
	 */
	interface GVKeyTarget
	{
		void keyTyped(KeyEvent e);
	}

	static int pixel(StereoImage image, int x, int y)
	{
		// Reads (x, y) from the current data, whose row length is the current width, and masks off
		// alpha so colours compare as 0xRRGGBB.
		return image.getCurrentData()[x + y * image.getCurrentWidth()] & 0xffffff;
	}

	@Test
	public void browsesWithSpaceAndBackspaceAndCachesThumbnails() throws Exception
	{
		File dir = folder("browse");
		File a = pair(dir, "first.jps", 0x804020, 0x204080);
		File b = pair(dir, "second.jpg", 0x102030, 0x302010);
		// the browser lists the files oldest first
		b.setLastModified(a.lastModified() + 86400000L);

		ViewPanel viewer = viewerShowing(a);
		// Both halves are 40 wide, so the current image is the full 80.
		assertEquals(80, viewer.stereoImage.getCurrentWidth());
		Thread.sleep(1500);
		key(viewer.selector::keyTyped, KeyEvent.VK_SPACE, 0);
		TestApp.window("Stereomerger - Showing second.jpg");
		// (60, 5) is in the right half; second.jpg's right colour 0x302010 has red 0x30, above
		// first.jps's 0x20, so the check tells the two apart.
		assertTrue(Integer.toHexString(pixel(viewer.stereoImage, 60, 5)), (pixel(viewer.stereoImage, 60, 5) >> 16) > 0x20);
		key(viewer.selector::keyTyped, KeyEvent.VK_BACK_SPACE, 0);
		TestApp.window("Stereomerger - Showing first.jps");
		// the cache is written once thumbnails have rested for 5 s
		for (int i = 0; i < 150 && !new File(dir, ".smcache.tbn").exists(); i++)
			Thread.sleep(100);
		assertTrue("thumbnails are cached in the folder", new File(dir, ".smcache.tbn").length() > 0);
		// 114 is KeyEvent.VK_F3.
		key(viewer.selector::keyTyped, 114, 0);
		assertTrue("F3 renames the JPS to JPG", new File(dir, "first.jpg").exists() && !a.exists());
	}

	@Test
	public void alignsSwapsAndResetsByKeys() throws Exception
	{
		ViewPanel viewer = viewerShowing(pair(folder("align"), "align.jpg", 0x804020, 0x204080));
		StereoImage image = viewer.stereoImage;
		int width = image.getCroppedImage().getWidth();
		// Ctrl+Shift+Right moves the right side by ten pixels; the cropped image then loses ten
		// columns in each half, 20 in all.
		key(viewer::keyTyped, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertEquals("moving the right side by ten crops ten columns per half", width - 20, image.getCroppedImage().getWidth());
		key(viewer::keyTyped, KeyEvent.VK_HOME, 0);
		assertEquals(width, image.getCroppedImage().getWidth());

		SwingUtilities.invokeAndWait(viewer.swapButton::doClick);
		// The swap is polled for up to 5 s, and 500 ms more are allowed for the redraw before the
		// pixel is read.
		for (int i = 0; i < 50 && !image.isSideWapped(); i++)
			Thread.sleep(100);
		Thread.sleep(500);
		assertTrue(image.isSideWapped());
		int left = pixel(image, 30, 5);
		// (30, 5) is in the left half, which after the swap holds the 0x204080 photo, whose blue
		// 0x80 beats its red 0x20.
		assertTrue(Integer.toHexString(left) + " is the blue right photo now", (left & 0xff) > ((left >> 16) & 0xff));

		// Auto colour passes if either half changed, since it may adapt either side.
		int beforeLeft = pixel(image, 30, 5), beforeRight = pixel(image, 70, 5);
		SwingUtilities.invokeAndWait(viewer.autoColorButton::doClick);
		assertTrue("auto colour (H) adapts one side to the other",
				beforeLeft != pixel(image, 30, 5) || beforeRight != pixel(image, 70, 5));
		assertTrue(viewer.saveButton.isEnabled());
		SwingUtilities.invokeAndWait(viewer.autoAdjustButton::doClick);
		// Auto align crops to the part both halves share, so the width drops below the 80 of the
		// uncropped pair.
		assertTrue("auto align (G) crops to the overlap: " + image.getCurrentWidth(), image.getCurrentWidth() < 80);
	}

	@Test
	public void viewModesChosenByKeySetHowTheImageIsDrawn() throws Exception
	{
		ViewPanel viewer = viewerShowing(pair(folder("modes"), "modes.jps", 0xc80000, 0x00c8c8));
		StereoImage image = viewer.stereoImage;
		ViewModeCombo combo = viewer.viewModes;
		// Key handling needs the mode list filled, so the test waits for at least 20 items.
		for (int i = 0; i < 100 && combo.popup.getComponentCount() < 20; i++)
			Thread.sleep(100);
		// Each row is key code, modifiers and the zoom mode expected after it: 5 gives 5, Shift+7
		// gives 3, Shift+8 gives 4, Shift+5 gives 1.
		int[][] keys = {{KeyEvent.VK_5, 0, 5}, {KeyEvent.VK_7, InputEvent.SHIFT_DOWN_MASK, 3},
				{KeyEvent.VK_8, InputEvent.SHIFT_DOWN_MASK, 4}, {KeyEvent.VK_5, InputEvent.SHIFT_DOWN_MASK, 1}};
		for (int[] k : keys)
		{
			key(combo::keyTyped, k[0], k[1]);
			for (int i = 0; i < 50 && image.getZoomWindow().getZoomMode() != k[2]; i++)
				Thread.sleep(100);
			assertEquals(image.getViewHandler().viewName(), k[2], image.getZoomWindow().getZoomMode());
		}
		// Shift+5 again must leave the true anaglyph view selected.
		key(combo::keyTyped, KeyEvent.VK_5, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(image.getViewHandler().viewName(), image.getViewHandler().viewName().contains("True anaglyph"));
		com.torvira.stereoimage.filter.GVImage anaglyph = image.getViewHandler().applyViewType(image.getCroppedImage(), image);
		// The two 40-wide halves are combined into one picture 40 wide.
		assertEquals("an anaglyph is one picture", 40, anaglyph.getWidth());
		int p = anaglyph.getData()[30 + 5 * 40] & 0xffffff;
		// true anaglyph: red is the left luminance (0.299 * 200), blue the right one (0.701 * 200)
		assertTrue(Integer.toHexString(p), Math.abs((p >> 16) - 0x3b) < 8 && ((p >> 8) & 0xff) < 8 && Math.abs((p & 0xff) - 0x8c) < 8);
	}

	@Test
	public void zoomsFitsAndShowsOneToOne() throws Exception
	{
		ViewPanel viewer = viewerShowing(pair(folder("zoom"), "zoom.jpg", 0x804020, 0x204080));
		ImageView view = viewer.imagePane;
		SwingUtilities.invokeAndWait(view.oneXButton::doClick);
		// 1:1 shows one image pixel per screen pixel, a factor of 1.0.
		assertEquals(1.0f, view.zoom.getZoomFactor(), 0.001f);
		SwingUtilities.invokeAndWait(view.pluss::doClick);
		float in = view.zoom.getZoomFactor();
		assertTrue(in > 1.0f);
		SwingUtilities.invokeAndWait(view.minus::doClick);
		assertTrue(view.zoom.getZoomFactor() < in);
		boolean quality = view.zoom.isQualityView();
		SwingUtilities.invokeAndWait(view.quality::doClick);
		// The quality button flips whatever state it found.
		assertEquals(!quality, view.zoom.isQualityView());
		SwingUtilities.invokeAndWait(view.fitToScreenButton::doClick);
		// Fit to screen must set some factor other than the zoomed-in one, within 0.001.
		assertNotEquals(in, view.zoom.getZoomFactor(), 0.001f);
		SwingUtilities.invokeAndWait(view.histogram::doClick);
		// The histogram view is found by its "Right" label.
		TestApp.find(javax.swing.JLabel.class, "Right");

		// invokeLater, because the colour chooser dialog would hold up invokeAndWait.
		SwingUtilities.invokeLater(view.zoom.background::doClick);
		final javax.swing.JColorChooser chooser = TestApp.find(javax.swing.JColorChooser.class, null);
		SwingUtilities.invokeAndWait(() -> chooser.setColor(java.awt.Color.black));
		TestApp.click("OK");
		// The colour is stored as the decimal string of Color.getRGB, -16777216 for opaque black.
		String black = Integer.toString(java.awt.Color.black.getRGB());
		for (int i = 0; i < 50 && !black.equals(com.torvira.stereomerger.main.Property.get("WindowBackgroundColor")); i++)
			Thread.sleep(100);
		assertEquals("the background colour is kept", black, com.torvira.stereomerger.main.Property.get("WindowBackgroundColor"));

		SwingUtilities.invokeAndWait(viewer.fullScreenButton::doClick);
		// Full screen needs both the flag and an undecorated main frame; a second click turns it
		// off.
		assertTrue("full screen (Ctrl+F)", viewer.fullScreen && viewer.mainFrame.isUndecorated());
		SwingUtilities.invokeAndWait(viewer.fullScreenButton::doClick);
		assertFalse(viewer.fullScreen);
	}

	@Test
	public void loadLeftReplacesOneHalf() throws Exception
	{
		File dir = folder("load");
		ViewPanel viewer = viewerShowing(pair(dir, "load.jpg", 0x804020, 0x204080));
		int[] grey = new int[40 * 40];
		Arrays.fill(grey, 0x707070);
		File other = TestApp.write(40, 40, grey, "jpeg", new File(dir, "other.jpg"));
		// Only the left half is replaced by the grey picture; the right half stays as it was.
		SwingUtilities.invokeAndWait(() -> viewer.stereoImage.loadLeftImage(new UniFile(other)));
		int left = pixel(viewer.stereoImage, 30, 5);
		int right = pixel(viewer.stereoImage, 70, 5);
		// Red and blue near 0x70, within 10, mean the left half now shows the grey file.
		assertTrue(Integer.toHexString(left), Math.abs(((left >> 16) & 0xff) - 0x70) < 10 && Math.abs((left & 0xff) - 0x70) < 10);
		// The right half keeps its 0x204080 colour, whose blue is 0x80.
		assertTrue(Integer.toHexString(right), (right & 0xff) > 0x60);
	}

	@Test
	public void saveWritesTheStampedImageWithItsStereoComment() throws Exception
	{
		// Red minus blue is 0 for 0x808080, so any value above 30 in the top 40 rows can only come
		// from the unlicensed stamp.
		int[] grey = new int[400 * 200];
		Arrays.fill(grey, 0x808080);
		File file = TestApp.write(400, 200, grey, "jpeg", new File(folder("save"), "save.jps"));
		ViewPanel viewer = viewerShowing(file);
		// The stamp may be drawn after the file is shown, so it is polled for up to 5 s.
		for (int i = 0; i < 50 && reddest(viewer.stereoImage.getCurrentData(), 400 * 40) < 30; i++)
			Thread.sleep(100);
		assertTrue("the unlicensed stamp is shown", reddest(viewer.stereoImage.getCurrentData(), 400 * 40) > 30);
		// invokeLater, because saving opens dialogs; the first OK answers the first dialog, and
		// the second confirms overwriting the file that already exists.
		SwingUtilities.invokeLater(viewer.saveButton::doClick);
		TestApp.click("OK");
		TestApp.findContaining(java.awt.Component.class, "save.jps already exists");
		TestApp.click("OK");
		String saved = "";
		for (int i = 0; i < 100 && !saved.contains("Stereomerger v."); i++)
		{
			Thread.sleep(100);
			// ISO-8859-1 maps each byte to one character, so the comment text can be found in the
			// raw JPEG bytes.
			saved = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		}
		assertTrue("the stereo comment is written", saved.contains("STEREOTYPE{sidebyside}SM{"));
		// getRGB reads the top 40 rows, 400 pixels each, into an array of 400 × 40 values.
		int reddest = reddest(javax.imageio.ImageIO.read(file).getRGB(0, 0, 400, 40, null, 0, 400), 400 * 40);
		assertTrue("the unlicensed stamp is in the saved picture: " + reddest, reddest > 30);
		// After a save there is nothing unsaved, so the save button is disabled.
		assertFalse(viewer.saveButton.isEnabled());
	}

	@Test
	public void redoRebuildsThePairFromTheSourcesInItsComment() throws Exception
	{
		File dir = folder("redo");
		int[] half = new int[40 * 40];
		Arrays.fill(half, 0xc03020);
		File left = TestApp.write(40, 40, half, "jpeg", new File(dir, "l.jpg"));
		Arrays.fill(half, 0x2030c0);
		File right = TestApp.write(40, 40, half, "jpeg", new File(dir, "r.jpg"));
		File merged = new File(dir, "merged.jps");
		// A new TYPE_INT_RGB image is all black; the JPEG gets a side-by-side stereo comment
		// naming l.jpg and r.jpg as its sources.
		java.awt.image.BufferedImage grey = new java.awt.image.BufferedImage(80, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
		com.torvira.jpeg.JpegWriter.getJpegData(grey, 0.9f, new UniFile(merged), new UniFile(merged), new UniFile(left), 300, "Tester",
				"STEREOTYPE{sidebyside}SM{" + left.getAbsolutePath() + "|" + right.getAbsolutePath() + "|}", "", false).save();

		ViewPanel viewer = viewerShowing(merged);
		// The whole masked pixel is compared, so the pair shown at first must be black or nearly
		// so.
		assertTrue(pixel(viewer.stereoImage, 30, 30) < 0x101010);
		SwingUtilities.invokeAndWait(viewer.redoButton::doClick);
		// the rebuilt pair may still be redrawing
		for (int i = 0; i < 50 && (pixel(viewer.stereoImage, 30, 30) >> 16) <= 0xa0; i++)
			Thread.sleep(100);
		// The left half is rebuilt from l.jpg (red 0xc0) and the right from r.jpg (blue 0xc0),
		// both above 0xa0.
		assertTrue(Integer.toHexString(pixel(viewer.stereoImage, 30, 30)), (pixel(viewer.stereoImage, 30, 30) >> 16) > 0xa0);
		assertTrue(Integer.toHexString(pixel(viewer.stereoImage, 70, 30)), (pixel(viewer.stereoImage, 70, 30) & 0xff) > 0xa0);
	}

	@Test
	public void aSavedScriptChosenInTheViewerIsApplied() throws Exception
	{
		com.torvira.stereoimage.filter.GrayScaleFilter grey = new com.torvira.stereoimage.filter.GrayScaleFilter();
		// Registers a grey-scale script named "Grey" the same way BatchPanelTest does.
		com.torvira.stereomerger.main.Property.addToHash(com.torvira.stereoimage.Script.PROPERTYKEY, "Grey",
				grey.getClass().getName() + com.torvira.stereoimage.Script.SCURRENCY + grey.getDefinitionString());
		ViewPanel viewer = viewerShowing(pair(folder("script"), "script.jpg", 0xc03020, 0x2030c0));
		javax.swing.JComboBox found = null;
		// The script combo inside the selector is filled later, so it is looked for every 100 ms
		// for up to 10 s.
		for (int i = 0; i < 100 && found == null; i++)
		{
			Thread.sleep(100);
			found = TestApp.comboWith(viewer.scriptSelector, "Grey");
		}
		final javax.swing.JComboBox combo = found;
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i).toString().equals("Grey"))
					combo.setSelectedIndex(i);
		});
		// The apply button is found by its tooltip, as it is not reachable as a field here.
		final javax.swing.AbstractButton apply = tooltipped(viewer.scriptSelector, "Apply script");
		SwingUtilities.invokeAndWait(apply::doClick);
		int p = 0;
		for (int i = 0; i < 50; i++)
		{
			p = pixel(viewer.stereoImage, 30, 35);
			// pixel masks to 24 bits, so p >> 16 is the red byte; equal red and blue mean the
			// filter has run.
			if ((p >> 16) == (p & 0xff))
				break;
			Thread.sleep(100);
		}
		assertEquals(Integer.toHexString(p) + " is grey", p >> 16, p & 0xff);
	}

	@Test
	public void saveAsGifWritesTheHalvesAsTwoFrames() throws Exception
	{
		File dir = folder("gif");
		ViewPanel viewer = viewerShowing(pair(dir, "wiggle.jpg", 0xc03020, 0x2030c0));
		File gif = new File(dir, "wiggle.gif");
		// TestApp is set to answer the next file dialog with wiggle.gif before the click opens
		// one.
		TestApp.answerFileDialog(gif);
		SwingUtilities.invokeLater(viewer.saveAsButton::doClick);
		TestApp.click("OK");
		// A non-empty file can still be half written, so 500 ms more pass before it is read.
		for (int i = 0; i < 100 && gif.length() == 0; i++)
			Thread.sleep(100);
		Thread.sleep(500);
		javax.imageio.ImageReader reader = javax.imageio.ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(javax.imageio.ImageIO.createImageInputStream(gif));
		// A GIF of the pair holds each 40-wide half as its own frame.
		assertEquals(2, reader.getNumImages(true));
		assertEquals(40, reader.getWidth(0));
	}

	@Test
	public void printSendsThePictureToThePrintService() throws Exception
	{
		// the CUPS PDF printer that .ci/run sets up writes each job into ~/PDF
		File out = new File(System.getProperty("user.home"), "PDF");
		// Earlier jobs may already be in the folder, so only the increase in its file count is
		// checked.
		int before = out.exists() ? out.list().length : 0;
		ViewPanel viewer = viewerShowing(pair(folder("print"), "print.jpg", 0xc03020, 0x2030c0));
		SwingUtilities.invokeLater(viewer.printButton::doClick);
		TestApp.click("Print");
		// Printing is polled for up to 30 s.
		for (int i = 0; i < 300 && (!out.exists() || out.list().length == before); i++)
			Thread.sleep(100);
		assertEquals("one more printed PDF", before + 1, out.list().length);
	}

	/**
	 * Depth-first search of the container tree for the first AbstractButton whose tooltip equals
	 * tip; returns null if none matches, and buttons without a tooltip never match.
	 */
	private static javax.swing.AbstractButton tooltipped(java.awt.Container c, String tip)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof javax.swing.AbstractButton && tip.equals(((javax.swing.AbstractButton) child).getToolTipText()))
				return (javax.swing.AbstractButton) child;
			javax.swing.AbstractButton found = child instanceof java.awt.Container ? tooltipped((java.awt.Container) child, tip) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Returns the largest red minus blue among the first count pixels; starting at 0 ignores
	 * bluish pixels, so grey 0x808080 gives 0 and pure red 0xff0000 gives 255.
	 */
	private static int reddest(int[] data, int count)
	{
		int reddest = 0;
		for (int i = 0; i < count; i++)
			reddest = Math.max(reddest, ((data[i] >> 16) & 0xff) - (data[i] & 0xff));
		return reddest;
	}
}
