/*
 * Automatic merging must pair left and right photos by their EXIF times, let the pairs be
 * reviewed, and save every pair under the file name template. Two photos in each folder are
 * matched by time and colour. The merge dialog is driven on the event thread, and the test then
 * steps through the result dialog, the pair list and the editor. It finally checks both outputs
 * exist and that a source file is byte-for-byte unchanged.
 */
package com.torvira.stereomerger.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class AutoMergeTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void pairsAreFoundReviewedAndSavedAll() throws Exception
	{
		File leftDir = new File(TestApp.home().toFile(), "left");
		File rightDir = new File(TestApp.home().toFile(), "right");
		File dest = new File(TestApp.home().toFile(), "merged");
		leftDir.mkdirs();
		rightDir.mkdirs();
		dest.mkdirs();
		// Partner times differ by 2 s and 1 s and partners share a colour; the two left photos are
		// an hour apart, so exactly two pairs can form.
		File l1 = ManualMergeTest.photo(leftDir, "L1.JPG", "2008:05:17 12:00:00", 0x804020);
		ManualMergeTest.photo(leftDir, "L2.JPG", "2008:05:17 13:00:00", 0x208040);
		ManualMergeTest.photo(rightDir, "R1.JPG", "2008:05:17 12:00:02", 0x804020);
		ManualMergeTest.photo(rightDir, "R2.JPG", "2008:05:17 13:00:01", 0x208040);
		// The bytes are kept to prove afterwards that merging never writes to the source files.
		byte[] l1Bytes = Files.readAllBytes(l1.toPath());

		final MergePanel merge = MergePanel.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			merge.showDialog();
			merge.tabPane.setSelectedComponent(merge.autoPanel);
			merge.autoPanel.cbLeft.setSelectedItem(leftDir.getAbsolutePath());
			merge.autoPanel.cbRight.setSelectedItem(rightDir.getAbsolutePath());
			merge.cbDest.setSelectedItem(dest.getAbsolutePath());
			// $L and $R take the left and right base names, so L1.JPG and R1.JPG give L1_R1.jpg.
			merge.cbStandardName.setSelectedItem("$L_$R.jpg");
		});
		// invokeLater because the click opens dialogs that would block invokeAndWait and so the
		// test thread.
		SwingUtilities.invokeLater(merge.mergeButton::doClick);

		TestApp.findContaining(java.awt.Component.class, "Found 2 pairs");
		TestApp.click("Close");
		SwingUtilities.invokeLater(MergeListPanel.getInstance().continueButton::doClick);
		// The editor gets an image once the first pair is merged; the test waits up to 10 s before
		// saving all.
		for (int i = 0; i < 100 && EditorPanel.getInstance().imageView.getImage() == null; i++)
			Thread.sleep(100);
		TestApp.click("OK, save all");

		File first = new File(dest, "L1_R1.jpg");
		File second = new File(dest, "L2_R2.jpg");
		// Both outputs are polled for up to 15 s, as saving runs after the click returns.
		for (int i = 0; i < 150 && !(first.exists() && second.exists()); i++)
			Thread.sleep(100);
		// The message lists the destination folder, so a wrong file name shows in the failure.
		assertTrue(java.util.Arrays.toString(dest.list()), first.exists());
		assertTrue(second.exists());
		assertArrayEquals("the sources are untouched", l1Bytes, Files.readAllBytes(l1.toPath()));
	}
}
