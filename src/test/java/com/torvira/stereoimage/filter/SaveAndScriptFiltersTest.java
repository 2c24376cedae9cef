/*
 * Checks filters that run saved scripts, write EXIF comments, use the clipboard, reset, reload
 * original sources and save files. Setup first registers a saved grayscale script named Grey. The
 * test then builds the pictures and files each filter needs, applies the filter and checks pixels,
 * sizes or files on disk.
 */
package com.torvira.stereoimage.filter;

import static com.torvira.stereoimage.filter.FilterFixture.original;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.main.Property;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveAndScriptFiltersTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
		// The saved-script entry is the filter's class name, then Script.SCURRENCY, then its
		// settings. ExecuteScriptFilter can look it up under "Grey".
		GrayScaleFilter grey = new GrayScaleFilter();
		Property.addToHash(Script.PROPERTYKEY, "Grey", grey.getClass().getName() + Script.SCURRENCY + grey.getDefinitionString());
	}

	@Test
	public void saveScriptClipboardAndResetFiltersDoTheirJobs() throws Exception
	{
		int grey = TestApp.pixel(FilterFixture.apply(ExecuteScriptFilter.class, "selectedScript=Grey,Active=true"), 5, 5);
		// A grey pixel is expected to have equal red and blue bytes.
		assertTrue("the saved script ran: " + Integer.toHexString(grey), (grey >> 16) == (grey & 0xff));

		StereoImage commented = FilterFixture.apply(ExifCommentFilter.class, "comment=Lake shore,Active=true");
		assertTrue(commented.getExifComment(), commented.getExifComment().contains("Lake shore"));

		StereoImage first = FilterFixture.apply(HorizontalFlipFilter.class, null);
		ClipboardFilter store = new ClipboardFilter();
		// Settings given to a filter directly must already use Script.SCURRENCY, because only
		// FilterFixture.apply turns commas into it.
		store.setDefinitionString("box=1" + Script.SCURRENCY + "direction=2" + Script.SCURRENCY + "Active=true");
		store.applyFilterAndSettingsTo(first, null, false);
		// A second, unflipped fixture run with direction 0 on the same box is expected to receive
		// the flipped picture at full width.
		StereoImage second = FilterFixture.apply(ClipboardFilter.class, "box=1,direction=0,Active=true");
		assertEquals("clipboard slot 2 gives back the flipped picture", original(26, 5), TestApp.pixel(second, 5, 5));
		assertEquals(FilterFixture.W, second.getCurrentWidth());

		// Reset runs on the flipped picture and must bring back the unflipped pixel.
		ResetFilter reset = new ResetFilter();
		reset.setActive();
		reset.applyFilterAndSettingsTo(first, null, false);
		assertEquals("reset brings back the original", original(5, 5), TestApp.pixel(first, 5, 5));

		// Two 32x32 JPEG sources, one reddish and one bluish, are named inside the merged JPS
		// comment as SM{left|right|}. LoadOriginalsFilter reloads them, so the left half's red
		// must exceed 0xa0 even after JPEG loss from 0xc0.
		File sources = TestApp.home().resolve("sources").toFile();
		sources.mkdirs();
		int[] half = new int[32 * 32];
		java.util.Arrays.fill(half, 0xc03020);
		File l = TestApp.write(32, 32, half, "jpeg", new File(sources, "l.jpg"));
		java.util.Arrays.fill(half, 0x2030c0);
		File r = TestApp.write(32, 32, half, "jpeg", new File(sources, "r.jpg"));
		File merged = new File(sources, "merged.jps");
		com.torvira.jpeg.JpegWriter.getJpegData(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), 0.9f,
				new com.torvira.io.UniFile(merged), new com.torvira.io.UniFile(merged), new com.torvira.io.UniFile(l), 300, "Tester",
				"SM{" + l.getAbsolutePath() + "|" + r.getAbsolutePath() + "|}", "", false).save();
		StereoImage redone = new StereoImage(new com.torvira.io.UniFile(merged));
		LoadOriginalsFilter redo = new LoadOriginalsFilter();
		redo.setActive();
		redo.applyFilterAndSettingsTo(redone, null, false);
		assertTrue("redo loads the left source", (TestApp.pixel(redone, 10, 10) >> 16) > 0xa0);

		// The wobbly GIF is expected beside the picture's file, and the JPS in the "saved"
		// subfolder, both under the picture's base name.
		StereoImage saving = TestApp.stereoImage(FilterFixture.W, FilterFixture.H, FilterFixture.PICTURE);
		File dir = new File(saving.getFileName()).getParentFile();
		File wanted = new File(dir, "saved");
		WobblyGifFilter wobbly = new WobblyGifFilter();
		wobbly.setDefinitionString(String.join(Script.SCURRENCY, "subdir=", "delay=20.0", "addendum=", "quality=10.0", "Active=true"));
		wobbly.applyFilterAndSettingsTo(saving, null, true);
		SaveFilter save = new SaveFilter();
		save.setDefinitionString(String.join(Script.SCURRENCY, "ext=jps", "subdir=saved", "autotype=true", "autoext=true", "addendum=", "Active=true"));
		save.applyFilterAndSettingsTo(saving, null, true);
		String name = new File(saving.getFileName()).getName().replaceAll("\\.[a-z]+$", "");
		assertTrue("the wobbly GIF beside the picture", new File(dir, name + ".gif").length() > 0);
		assertTrue("the JPS in the sub folder", new File(wanted, name + ".jps").length() > 0);
	}
}
