/*
 * Copying from a camera card must put every file into one dated, named folder for the chosen side,
 * keeping modification times and never overwriting an existing file. The photo helper gives each
 * file a different May 2008 day. The test ticks the panel's options on the event thread, refreshes
 * its labels, checks the planned path, then copies and reads back the files. A pre-existing a.jpg
 * in the target must survive, and the new copy takes the name a_2.jpg.
 */
package com.torvira.stereomerger.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class CopyPanelTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Writes a small text file and sets its modification time to noon on the given day;
	 * GregorianCalendar months count from 0, so month 4 is May.
	 */
	private static File photo(File dir, String name, int day) throws Exception
	{
		File f = new File(dir, name);
		Files.write(f.toPath(), ("photo " + name).getBytes());
		f.setLastModified(new GregorianCalendar(2008, 4, day, 12, 0).getTimeInMillis());
		return f;
	}

	@Test
	public void copiesIntoTheDayAndSideFolderWithoutOverwriting() throws Exception
	{
		File card = new File(TestApp.home().toFile(), "card");
		File dest = new File(TestApp.home().toFile(), "photos");
		card.mkdirs();
		photo(card, "a.jpg", 17);
		photo(card, "b.jpg", 18);
		File c = photo(card, "c.jpg", 20);
		// The folder name joins the first day's date, 20080517, with the extra name "trip", and
		// "left" is the side folder.
		File target = new File(dest, "20080517_trip/left");
		target.mkdirs();
		// An older a.jpg is placed here so the copy must choose another name for the card's a.jpg.
		Files.write(new File(target, "a.jpg").toPath(), "older".getBytes());

		final CopyPanel panel = CopyPanel.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			panel.showDialog(card.getAbsolutePath());
			panel.dest.setSelectedItem(dest.getAbsolutePath());
			// doClick toggles a check box, so each is clicked only when its state is not already
			// the wanted one.
			if (!panel.bcDateFolder.isSelected())
				panel.bcDateFolder.doClick();
			panel.firstDay.doClick();
			panel.extraName.setText("trip");
			if (!panel.bcStereoSepFolder.isSelected())
				panel.bcStereoSepFolder.doClick();
			panel.left.doClick();
			if (panel.overWrite.isSelected())
				panel.overWrite.doClick();
			// keyReleased recomputes the question, day labels and destination path; the null event
			// is accepted here.
			panel.keyReleased(null);
		});
		// The copy button is enabled once the card has been scanned, which takes up to 10 s; the
		// labels are then refreshed again.
		for (int i = 0; i < 100 && !panel.copy.isEnabled(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> panel.keyReleased(null));
		assertEquals("Would you like to copy 3 files from", panel.questionLabel.getText());
		// The first and last days come from the file times, 17 and 20 May.
		assertEquals(File.separator + "20080517", panel.firstDayLabel.getText());
		assertEquals(File.separator + "20080520", panel.lastDayLabel.getText());
		// Files from the 18th and 20th also go to the first day's folder, as the single
		// destination path shows.
		assertEquals(target.getAbsolutePath() + File.separator, panel.destPath.getPath());

		TestApp.click("Copy");
		TestApp.findContaining(java.awt.Component.class, "3 of 3 files copied to");

		assertEquals("older", new String(Files.readAllBytes(new File(target, "a.jpg").toPath())));
		// With overwrite off, the card's a.jpg is stored as a_2.jpg next to the older file.
		assertEquals("photo a.jpg", new String(Files.readAllBytes(new File(target, "a_2.jpg").toPath())));
		assertTrue(new File(target, "b.jpg").exists());
		// The copy carries the source's modification time rather than the time of copying.
		assertEquals("the copy keeps the time", c.lastModified(), new File(target, "c.jpg").lastModified());
		assertArrayEquals(new String[] {"a.jpg", "a_2.jpg", "b.jpg", "c.jpg"}, sorted(target.list()));
	}

	private static String[] sorted(String[] names)
	{
		java.util.Arrays.sort(names);
		return names;
	}
}
