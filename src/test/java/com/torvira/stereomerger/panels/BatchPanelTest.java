/*
 * A batch run must save every dropped file into the destination folder with the chosen script
 * applied. A grey-scale script is stored in the properties as "Grey" before the panel is shown.
 * Two reddish stereo files are dropped, the script is picked once its list is filled, and the run
 * goes through the editor's "save all". The outputs must be named .jpg and must come out grey.
 */
package com.torvira.stereomerger.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.image.ImageLoader;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.filter.GrayScaleFilter;
import com.torvira.stereomerger.main.Property;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class BatchPanelTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void droppedFilesAreSavedToTheDestinationWithTheScriptApplied() throws Exception
	{
		GrayScaleFilter grey = new GrayScaleFilter();
		// A script entry is the filter class name and its definition string joined by
		// Script.SCURRENCY, stored under the name "Grey" in the hash at Script.PROPERTYKEY.
		Property.addToHash(Script.PROPERTYKEY, "Grey", grey.getClass().getName() + Script.SCURRENCY + grey.getDefinitionString());
		File src = new File(TestApp.home().toFile(), "stereo");
		File dest = new File(TestApp.home().toFile(), "done");
		src.mkdirs();
		int[] rgb = new int[64 * 24];
		// 0xc04020 has red 192, green 64 and blue 32, far from grey, so the channel check below
		// can only pass if the filter ran.
		Arrays.fill(rgb, 0xc04020);
		File a = TestApp.write(64, 24, rgb, "jpeg", new File(src, "a.jps"));
		File b = TestApp.write(64, 24, rgb, "jpeg", new File(src, "b.jpg"));

		final BatchPanel batch = BatchPanel.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			batch.showDialog();
			batch.dropped(Arrays.asList(a, b));
			// The destination folder is not created by the test, so the batch run must make it.
			batch.cbDest.setSelectedItem(dest.getAbsolutePath());
		});
		// the script list is filled on the event thread after the dialog is built
		final JComboBox[] found = new JComboBox[1];
		// The combo is searched on the event thread each time, up to 50 tries of 100 ms, as the
		// list is filled later.
		for (int i = 0; i < 50 && found[0] == null; i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> found[0] = TestApp.comboWith(batch, "Grey"));
		}
		// The item is picked by its text, since its index depends on what else the list holds.
		SwingUtilities.invokeAndWait(() -> {
			JComboBox scripts = found[0];
			for (int i = 0; i < scripts.getItemCount(); i++)
				if (String.valueOf(scripts.getItemAt(i)).equals("Grey"))
					scripts.setSelectedIndex(i);
		});
		TestApp.click("Start");
		// Saving is offered only once the editor shows an image, so the test waits up to 10 s for
		// one.
		for (int i = 0; i < 100 && EditorPanel.getInstance().imageView.getImage() == null; i++)
			Thread.sleep(100);
		TestApp.click("OK, save all");

		File outA = new File(dest, "a.jpg");
		File outB = new File(dest, "b.jpg");
		for (int i = 0; i < 150 && !(outA.exists() && outB.exists()); i++)
			Thread.sleep(100);
		// a.jps comes out as a.jpg, so both outputs take the .jpg extension.
		assertArrayEquals(new String[] {"a.jpg", "b.jpg"}, sorted(dest.list()));
		// Pixel (40, 20) of the 64-wide output is index 40 + 20 × 64 = 1320.
		int p = ImageLoader.loadImage(new UniFile(outB)).getData()[40 + 20 * 64];
		int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, bl = p & 0xff;
		// A spread under 12 between channels allows for JPEG rounding; the source's red and green
		// differ by 128.
		assertTrue(Integer.toHexString(p) + " is grey", Math.abs(r - g) < 12 && Math.abs(g - bl) < 12);
	}

	/**
	 * File.list gives no fixed order, so the names are sorted in place before they are compared.
	 */
	private static String[] sorted(String[] names)
	{
		Arrays.sort(names);
		return names;
	}
}
