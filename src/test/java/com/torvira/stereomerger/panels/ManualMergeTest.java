/*
 * Manual merging must put the chosen left and right photos side by side in the editor and save the
 * result under the name template. A second test checks that the "turned 180" camera setup turns
 * the left thumbnail. The photo helper, also used by AutoMergeTest, writes small EXIF-tagged JPEGs
 * whose date drives pairing. MergePanel is shared through getInstance, so state set in one test
 * stays for the next; the second test puts its camera setup back.
 */
package com.torvira.stereomerger.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.TestExif;
import com.torvira.image.ImageLoader;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.util.Utility;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ManualMergeTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Fills a 32×24 picture with one colour, draws a white diagonal at (i, i) for i from 0 to 23,
	 * and writes it with a camera EXIF block carrying the given date.
	 */
	static File photo(File dir, String name, String date, int rgb) throws Exception
	{
		int[] pixels = new int[32 * 24];
		java.util.Arrays.fill(pixels, rgb);
		for (int i = 0; i < 24; i++)
			pixels[i * 32 + i] = 0xffffff;
		return TestExif.camera(false, "Canon", "A95", date, 100, 125).write(32, 24, pixels, new File(dir, name));
	}

	@Test
	public void aChosenPairIsMergedIntoTheEditorAndSavedUnderTheTemplateName() throws Exception
	{
		File src = new File(TestApp.home().toFile(), "src");
		File dest = new File(TestApp.home().toFile(), "merged");
		src.mkdirs();
		dest.mkdirs();
		File left = photo(src, "L1.JPG", "2008:05:17 12:00:00", 0x804020);
		File right = photo(src, "R1.JPG", "2008:05:17 12:00:01", 0x204080);
		byte[] leftBytes = Files.readAllBytes(left.toPath());

		final MergePanel merge = MergePanel.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			merge.showDialog();
			merge.tabPane.setSelectedComponent(merge.manualPanel);
			// The files are put on the wrong sides on purpose; the swap button must then bring L1
			// back to the left.
			merge.manualPanel.leftFile = new UniFile(right);
			merge.manualPanel.rightFile = new UniFile(left);
			merge.manualPanel.bSwapSides.doClick();
			merge.cbDest.setSelectedItem(dest.getAbsolutePath());
			merge.cbStandardName.setSelectedItem("$L_$R.jpg");
		});
		// invokeLater, because the click leads into the editor, which would hold up invokeAndWait.
		SwingUtilities.invokeLater(merge.mergeButton::doClick);
		final EditorPanel editor = EditorPanel.getInstance();
		// The editor's Save button being found shows the merged image has reached the editor.
		TestApp.find(javax.swing.AbstractButton.class, "Save");
		SwingUtilities.invokeLater(editor.okAndSaveButton::doClick);

		File result = new File(dest, "L1_R1.jpg");
		// The result is polled every 100 ms for up to 10 s.
		for (int i = 0; i < 100 && !result.exists(); i++)
			Thread.sleep(100);
		assertArrayEquals("the left photo is untouched", leftBytes, Files.readAllBytes(left.toPath()));
		GVImage saved = ImageLoader.loadImage(new UniFile(result));
		// Two 32-pixel halves side by side give a width of 64.
		assertEquals(64, saved.getWidth());
		// (5, 12) in the 64-wide image is index 5 + 12 × 64; L1's colour 0x804020 has red 0x80,
		// above 0x600000 after masking.
		assertTrue("left half from L1", (saved.getData()[5 + 12 * 64] & 0xff0000) > 0x600000);
		// (37, 12) lies in the right half, where R1's 0x204080 has blue 0x80.
		assertTrue("right half from R1", (saved.getData()[37 + 12 * 64] & 0xff) > 0x60);
		// Redo depends on the stereo comment naming both sources.
		assertTrue("the stereo comment names the sources for Redo", Utility.canRedo(new UniFile(result)));
	}

	@Test
	public void aLeftCameraTurned180ShowsItsThumbnailTurnedRound() throws Exception
	{
		int[] pixels = new int[32 * 24];
		// Columns 0 to 15 are red and 16 to 31 blue, so a half turn puts blue on the west edge.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = i % 32 < 16 ? 0xc00000 : 0x0000c0;
		File left = TestApp.write(32, 24, pixels, "jpeg", new File(TestApp.home().toFile(), "turned.jpg"));
		final MergePanel merge = MergePanel.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			merge.showDialog();
			merge.tabPane.setSelectedComponent(merge.manualPanel);
			merge.manualPanel.leftFile = new UniFile(left);
			// Index 1 of camSetup is the turned setting; the thumbnail is rebuilt with it.
			merge.camSetup.setSelectedIndex(1);
		});
		GVImage thumbnail = merge.manualPanel.leftThumbNail.getImage();
		// The pixel sits in the middle row at column 1, next to the west edge.
		int west = thumbnail.getData()[thumbnail.getHeight() / 2 * thumbnail.getWidth() + 1];
		// The setup is set back to index 0 before the assertion, so a failure cannot leave the
		// shared panel turned.
		SwingUtilities.invokeAndWait(() -> merge.camSetup.setSelectedIndex(0));
		assertTrue("the blue right half is now on the left", (west & 0xff) > (west >> 16 & 0xff));
	}
}
