/*
 * A registry of icons stored as class-path resources next to this class, each under a short
 * upper-case key. load reads every resource once into a map, recolours some of them for
 * transparency, and then sets the volatile loaded flag. get waits for that flag unless its key is
 * already present, and falls back to the "LOGO" icon for keys it cannot find. getExampleImage
 * picks a random example photo from the application directory.
 */
package com.torvira.stereomerger.gui;

import com.torvira.gui.GVLabel;
import com.torvira.stereomerger.main.Security;
import com.torvira.util.SMMath;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class Images {

	/**
	 * Written only at the end of load. It is volatile so that threads polling in get see the
	 * change.
	 */
	static volatile boolean loaded = false;

	/**
	 * Every access in this class synchronises on the map itself.
	 */
	static HashMap<String, ImageIcon> images = new HashMap<String, ImageIcon>();

	private static Images theInstance = null;

	/**
	 * Runs after theInstance is set to null, so getInstance creates the single instance here.
	 * klasse is Images.class, which resolves relative resource names against this package.
	 */
	static final Class klasse = getInstance().getClass();

	/**
	 * These stream slots are static and are reassigned by every loadImageIcon call.
	 */
	static java.io.InputStream resource;
	static java.io.BufferedInputStream in;
	static java.io.ByteArrayOutputStream out;

	private static synchronized Images getInstance() {
		if (theInstance == null) {
			theInstance = new Images();
		}
		return theInstance;
	}

	private static boolean isRegistered(final String key) {
		synchronized (images) {
			return images.containsKey(key);
		}
	}

	private static ImageIcon lookup(final String key) {
		synchronized (images) {
			return images.get(key);
		}
	}

	public static void load() {

		// Both load methods return the cached icon when a key is already present, so calling load
		// again reads nothing new. A missing file is reported and skipped, and loading carries on.
		loadTransparentImageIcon("RADIO_UNSELECTED", "radio-unselected.gif");
		loadTransparentImageIcon("RADIO_SELECTED", "radio-selected.gif");
		loadImageIcon("CHECKBOX_UNSELECTED", "checkbox-unselected.gif");
		loadTransparentImageIcon("CHECKBOX_SELECTED", "checkbox-selected.gif");
		loadImageIcon("COMBO", "combo.gif");
		loadImageIcon("PLUSS", "pluss.gif");
		loadImageIcon("MINUS", "minus.gif");
		loadImageIcon("UP", "up.gif");
		loadImageIcon("CROSS", "x.gif");
		loadImageIcon("DOWN", "down.gif");
		loadImageIcon("RIGHT", "right.gif");
		loadImageIcon("LEFT", "left.gif");
		loadImageIcon("SWAP", "swap.gif");
		loadImageIcon("SWAP_SELECTED", "swap-selected.gif");
		loadImageIcon("TRASH", "trash.gif");
		loadImageIcon("MAGNIFIER", "magnifier.gif");
		loadImageIcon("HELP", "help.gif");
		loadImageIcon("EXLAMATION", "exlamation.gif");
		loadImageIcon("INFO", "info.gif");
		loadImageIcon("QUESTIONMARK", "questionmark.gif");
		loadImageIcon("BIGHELP", "bighelp.gif");
		loadImageIcon("MAINMENU", "mainmenu.gif");
		loadImageIcon("MENUCOPY", "copybutton.gif");
		loadImageIcon("MENUCOPY_HOVER", "copybutton-hover.gif");
		loadImageIcon("MENUMERGE", "mergebutton.gif");
		loadImageIcon("MENUMERGE_HOVER", "mergebutton-hover.gif");
		loadImageIcon("MENUBATCH", "batch.gif");
		loadImageIcon("MENUBATCH_HOVER", "batch-hover.gif");
		loadImageIcon("MENUVIEW", "viewbutton.gif");
		loadImageIcon("MENUVIEW_HOVER", "viewbutton-hover.gif");
		loadImageIcon("MENUSUPER3DSTATION", "s3ds.gif");
		loadImageIcon("MENUSUPER3DSTATION_HOVER", "s3ds-hover.gif");
		loadImageIcon("COPYRIGHT", "copyright.gif");
		loadImageIcon("COPYPANELTITLE", "copypanel.gif");
		loadImageIcon("MERGEPANELTITLE", "mergepanel.gif");
		loadImageIcon("MERGEPANELICON", "mergepanel2.gif");
		loadImageIcon("BROWSE", "browse.gif");
		loadTransparentImageIcon("AIM", "aim.gif");
		loadTransparentImageIcon("CURSOR", "cursor.gif");
		loadTransparentImageIcon("MAGNIFIER_UP", "magnifier-up.gif");
		loadTransparentImageIcon("MAGNIFIER_DOWN", "magnifier-down.gif");
		loadTransparentImageIcon("FITTOSCREEN", "fittoscreen.gif");
		loadTransparentImageIcon("FULLSIZE", "100percent.gif");
		loadImageIcon("CAM1", "cam0_0.gif");
		loadImageIcon("CAM2", "cam0_180.gif");
		loadImageIcon("CAM3", "cam180_0.gif");
		loadImageIcon("CAM4", "cam90_90.gif");
		loadImageIcon("CAM5", "cam-90_-90.gif");
		loadImageIcon("CAM6", "cam-90_90.gif");
		loadImageIcon("CAM7", "cam0.gif");
		loadImageIcon("CAM8", "cam90.gif");
		loadImageIcon("CAM9", "cam-90.gif");
		loadImageIcon("BIGFOLDER", "bigmap.gif");
		loadImageIcon("PARENTFOLDER", "parentfolder.gif");
		loadImageIcon("LICENSE", "license.gif");
		loadImageIcon("CHECKERED", "checkered.gif");
		loadImageIcon("S3DSARROW", "s3darrow.gif");
		loadImageIcon("EXECUTE", "execute.gif");
		loadImageIcon("BATCHPANELTITLE", "batchpanel.gif");
		loadImageIcon("PLUSSBUTTON", "plussbutton.gif");
		loadImageIcon("FLOPPY", "floppy.gif");
		loadImageIcon("HISTOGRAM", "histogram.gif");
		loadImageIcon("LOGO", "icon.gif");
		loadImageIcon("REDDOT", "red-dot.gif");
		loadTransparentImageIcon("TOCLIPBOARD", "toclipboard.gif");
		loadTransparentImageIcon("FROMCLIPBOARD", "fromclipboard.gif");
		loadTransparentImageIcon("FROMCLIPBOARDCLEAN", "fromclipboardclean.gif");
		loadImageIcon("BROWSERBUTTON", "browserbutton.gif");
		loadImageIcon("SAVE", "save.gif");
		loadImageIcon("SAVEAS", "saveas.gif");
		loadTransparentImageIcon("DIVIDER", "divider.gif");
		loadTransparentImageIcon("REDO", "redo.gif");
		loadImageIcon("BOW", "bow.jpg");
		loadImageIcon("EDIT", "edit.gif");
		loadTransparentImageIcon("STEREO_TAG", "stereotag.gif");
		loadTransparentImageIcon("SPLITPANE", "splitpane.gif");
		loadTransparentImageIcon("SMALLER_FONT", "smaller-font.gif");
		loadTransparentImageIcon("LARGER_FONT", "larger-font.gif");
		loadTransparentImageIcon("SOLID_ICON", "solid.gif");
		loadTransparentImageIcon("SOLID_WHITE_ICON", "solid-white.gif");
		loadTransparentImageIcon("TRANSPARENT_ICON", "transparent.gif");
		loadTransparentImageIcon("SMALLER", "smaller.gif");
		loadTransparentImageIcon("CONTRAST_HI", "contrast-high.gif");
		loadTransparentImageIcon("CONTRAST_LO", "contrast-low.gif");
		loadTransparentImageIcon("BRIGHTNESS_HI", "brightness-high.gif");
		loadTransparentImageIcon("BRIGHTNESS_LO", "brightness-low.gif");
		loadImageIcon("SEPIA_WEAK", "sepia-weak.gif");
		loadImageIcon("SEPIA_STRONG", "sepia-strong.gif");
		loadImageIcon("SATURATION_STRONG", "Saturation-strong.gif");
		loadImageIcon("LINE", "line.gif");
		loadImageIcon("RECTANGLE", "rectangle.gif");
		loadImageIcon("FILLED_RECTANGLE", "filled_rectangle.gif");
		loadImageIcon("CIRCLE", "circle.gif");
		loadImageIcon("FILLED_CIRCLE", "filled_circle.gif");
		loadImageIcon("ELLIPSE", "ellipse.gif");
		loadImageIcon("FILLED_ELLIPSE", "filled_ellipse.gif");
		loadImageIcon("SHIFT", "shift.gif");
		loadImageIcon("ALT", "alt.gif");
		loadImageIcon("CLOSE", "close.gif");
		loadImageIcon("DUPLICATE", "duplicate.gif");
		loadImageIcon("CALENDAR", "calendar.gif");
		loadImageIcon("AUTOCOL", "autocol.gif");
		loadImageIcon("AUTOADJ", "autoadj.gif");
		loadImageIcon("HIQUALITY", "quality-high.gif");
		loadImageIcon("LOQUALITY", "quality-low.gif");
		loadImageIcon("PRINT", "print.gif");

		loadTransparentImageIcon("FULLSCREEN", "fullscreen.gif");

		loadImageIcon("AMBERBLUE", "amber-blue.png");
		loadImageIcon("PARALLELL", "parallell.png");
		loadImageIcon("CHECKERBOARD", "checkerboard.png");
		loadImageIcon("ABOVEBELOW", "above-below.png");
		loadImageIcon("ANALUX", "red-cyan-analux.png");
		loadImageIcon("FULLCOLOR", "red-cyan-col.png");
		loadImageIcon("FULLYELLOWBLUE", "yellow-blue-col.png");
		loadImageIcon("CROSSVIEW", "crossview.png");
		loadImageIcon("GRAYREDCYAN", "red-cyan-grey.png");
		loadImageIcon("GRAYYELLOWBLUE", "yellow-blue-grey.png");
		loadImageIcon("HCREDCYAN", "red-cyan-half.png");
		loadImageIcon("HCYELLOWBLUE", "yellow-blue-half.png");
		loadImageIcon("LEFTRIGHTLEFT", "left-right-left.png");
		loadImageIcon("OPTREDCYAN", "red-cyan-opt.png");
		loadImageIcon("OPTYELLOWBLUE", "yellow-blue-opt.png");
		loadImageIcon("HORINT", "hor-int.png");
		loadImageIcon("TRUEREDCYAN", "red-cyan-true.png");
		loadImageIcon("TRUEREDGREEN", "red-green.png");
		loadImageIcon("ORIGINAL", "original.png");
		loadImageIcon("SPLIT", "split.gif");
		loadImageIcon("VERINT", "ver-int.png");

		// Set after every entry has been tried, including failures, so callers waiting in get are
		// released even when some files are missing.
		loaded = true;

	}

	public static GVLabel getLabel(final String key) {
		return new GVLabel(get(key));
	}

	public static ImageIcon get(final String key) {

		ImageIcon image;

		// Wait for load() to finish unless the image is already there
		if (!loaded && !isRegistered(key)) {
			while (!loaded) {
				try {
					// An interrupt is ignored and the polling goes on.
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		image = lookup(key);

		// Unknown or failed keys are logged and replaced by the LOGO icon, which is null too if
		// LOGO itself failed to load.
		if (image == null) {
			System.out
					.println("ERROR: Can't fint image with key " + key);
			image = lookup("LOGO");
		}

		return image;

	}

	/**
	 * Draws the icon into an ARGB buffer, derives each pixel's alpha from its colour, and then
	 * swaps the buffer into the same ImageIcon object.
	 */
	private static void makeTransparent(ImageIcon image) {
		BufferedImage bufferedImage = new BufferedImage(image.getIconWidth(),
				image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

		image.paintIcon(new GVLabel(), bufferedImage.getGraphics(), 0, 0);

		WritableRaster raster = bufferedImage.getRaster();

		int[] pixel = new int[4];

		for (int y = 0; y < bufferedImage.getHeight(); y++) {
			for (int x = 0; x < bufferedImage.getWidth(); x++) {

				raster.getPixel(x, y, pixel);
				// Brightness uses the 0.299/0.587/0.114 luma weights scaled by 1000, so white
				// (255,255,255) gives 255.
				int brightness = (pixel[0] * 299 + pixel[1] * 587 + pixel[2] * 114) / 1000;
				// Above 150, the green channel is first lowered by the excess brightness. For
				// white, green becomes 255-105 = 150 and alpha becomes 105. Below 150, alpha is
				// 255 minus green, so black stays fully opaque and a pixel with green 100 gets
				// alpha 155.
				if (brightness > 150)
					pixel[3] = 255 - SMMath.max(0, pixel[1]
							- (brightness - 150));
				else
					pixel[3] = 255 - pixel[1];

				// Green is overwritten with red and blue stays as it was, so each pixel's colour
				// becomes (r, r, b).
				pixel[1] = pixel[0];
				pixel[2] = pixel[2];

				raster.setPixel(x, y, pixel);
			}
		}

		// Changes the icon object that loadImageIcon already stored, so later lookups of the key
		// return the recoloured image.
		image.setImage(bufferedImage);

	}

	private static ImageIcon loadTransparentImageIcon(final String key,
			final String fileName) {

		// Returning early means a key already registered through loadImageIcon is never made
		// transparent.
		if (isRegistered(key)) {
			return lookup(key);
		} else {

			final ImageIcon image = loadImageIcon(key, fileName);
			if (image != null) {
				makeTransparent(image);
			}

			return image;
		}
	}

	public static ImageIcon loadImageIcon(final String key,
			final String fileName) {

		ImageIcon imageIcon;

		if (isRegistered(key)) {
			return lookup(key);
		}

		// The resource is copied in 1 KB chunks into a growing byte array.
		final byte[] buffer = new byte[1024];
		int read;

		byte[] data;

		try {
			// A name without a leading slash is looked up relative to this class's package.
			resource = klasse.getResourceAsStream(fileName);
			if (resource == null) {
				throw new Exception("/" + fileName + " not found.");
			}

			in = new java.io.BufferedInputStream(resource);
			out = new java.io.ByteArrayOutputStream(1024);

			// read returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			data = out.toByteArray();

			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (resource != null) {
				resource.close();
			}

			// An empty resource counts as a failure, just like a missing one.
			if (data.length == 0) {
				throw new Exception("warning: " + fileName
						+ " is zero-length");
			}
		} catch (Exception e) {
			// On any failure the class and file name and the exception go to stderr, and the key
			// is not registered. A later get for it therefore falls back to LOGO, and a later load
			// tries the file again.
			System.err.println(getInstance().getClass().getName() + "/" + fileName);
			System.err.println(e.toString());
			return null;
		}

		// The icon is built and stored only after the whole resource has been read.
		imageIcon = new ImageIcon(data);
		synchronized (images) {
			images.put(key, imageIcon);
		}

		return imageIcon;

	}

	public static com.torvira.io.UniFile getExampleImage() {

		// Looks in an "examples" folder inside "StereoMerger.app" under the application directory.
		File[] files = new File(Security.getAppDirectory() + File.separator
				+ "StereoMerger.app" + File.separator + "examples")
				.listFiles();

		ArrayList<File> images = new ArrayList<File>();

		File file;

		for (int i = 0; i < files.length; i++) {
			file = files[i];

			// Only names ending in .jpg or .jps are kept, compared in lower case; .jpeg and .mpo
			// are not included.
			if (file.getAbsolutePath().toLowerCase().endsWith(".jpg")
					|| file.getAbsolutePath().toLowerCase().endsWith(".jps"))
				images.add(file);

		}

		int size = images.size();

		// Math.random returns a value in [0,1), so the index always falls in 0..size-1. With three
		// matches, a draw of 0.7 picks index 2.
		return new com.torvira.io.UniFile(images.get((int) (Math.random() * size)));

	}

}
