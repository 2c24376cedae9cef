/*
 * Builds a GVFileBrowser, switches it to split mode and points its two panes at a left and a right
 * camera folder. With best-match on for the left pane, selecting a photo must raise a MERGEPAIR
 * event pairing it with the right-pane file nearest in time. With best-match off, copy and move
 * must put the selected file into the other pane's folder. The steps run in that order, and each
 * waits by polling because the listing and the file work finish later.
 */
package com.torvira.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SplitBrowserTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Polls the pane's model up to 100 times at 100 ms and returns the first index whose file name
	 * matches; on timeout it throws an AssertionError naming the file.
	 */
	private static int indexOf(ImageFileBrowser pane, String name) throws Exception
	{
		for (int t = 0; t < 100; t++)
		{
			ListModel model = pane.getList().getModel();
			for (int i = 0; i < model.getSize(); i++)
				if (((FileItem) model.getElementAt(i)).getFile().getName().equals(name))
					return i;
			Thread.sleep(100);
		}
		throw new AssertionError(name + " is not listed");
	}

	/**
	 * Writes a black 32x16 JPEG and sets its modification time, the time the matching compares.
	 */
	private static File photo(File dir, String name, long time) throws Exception
	{
		File f = TestApp.write(32, 16, new int[32 * 16], "jpeg", new File(dir, name));
		f.setLastModified(time);
		return f;
	}

	@Test
	public void quickMatchPairsTheNearestInTimeAndCopyAndMoveGoToTheOtherPane() throws Exception
	{
		File left = new File(TestApp.home().toFile(), "leftcam");
		File right = new File(TestApp.home().toFile(), "rightcam");
		left.mkdirs();
		right.mkdirs();
		// R1 is 2 000 ms after L.jpg and R2 is 3 600 000 ms after it, so R1 is the nearest;
		// other.jpg is a day earlier.
		long t = 1210000000000L;
		photo(left, "L.jpg", t);
		photo(left, "other.jpg", t - 86400000L);
		photo(right, "R1.jpg", t + 2000);
		photo(right, "R2.jpg", t + 3600000);

		GVFileBrowser browser = new GVFileBrowser(0, false);
		// A copy-on-write list, so the test can iterate it while the listener adds events without
		// a ConcurrentModificationException.
		List<BrowserActionEvent> events = new CopyOnWriteArrayList<BrowserActionEvent>();
		browser.addFileMenuListener(events::add);
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			frame.add(browser);
			frame.setSize(800, 400);
			frame.setVisible(true);
			browser.splitButton.doClick();
			browser.one.setDirectory(left.getAbsolutePath(), true);
			browser.two.setDirectory(right.getAbsolutePath(), true);
		});
		// Waits until both panes have listed their files before selecting anything.
		int l = indexOf(browser.one, "L.jpg");
		indexOf(browser.two, "R2.jpg");

		SwingUtilities.invokeAndWait(() -> {
			// Best-match is switched on before the selection, so selecting L.jpg triggers the
			// pairing.
			browser.findBestMatchLeft.setSelected(true);
			browser.one.getList().setSelectedIndex(l);
		});
		BrowserActionEvent pair = null;
		// Waits up to 5 s for a MERGEPAIR event and keeps the last one seen; if none comes, pair
		// stays null and the next line fails.
		for (int i = 0; i < 50 && pair == null; i++)
		{
			for (BrowserActionEvent e : events)
				if (e.getEventType().equals(BrowserActionEventType.MERGEPAIR))
					pair = e;
			Thread.sleep(100);
		}
		assertEquals("L.jpg", pair.getFile().getName());
		assertEquals("the nearest in time", "R1.jpg", pair.getSecondFile().getName());

		SwingUtilities.invokeAndWait(() -> {
			browser.findBestMatchLeft.setSelected(false);
			// Moves the selection to some row other than l and back, so a selection change fires
			// for L.jpg again now that best-match is off.
			browser.one.getList().setSelectedIndex(l == 1 ? 2 : 1);
			browser.one.getList().setSelectedIndex(l);
			browser.copyDown.doClick();
		});
		for (int i = 0; i < 50 && !new File(right, "L.jpg").exists(); i++)
			Thread.sleep(100);
		assertTrue("copied to the other pane's folder: " + java.util.Arrays.toString(right.list()), new File(right, "L.jpg").exists());
		assertTrue(new File(left, "L.jpg").exists());

		int other = indexOf(browser.one, "other.jpg");
		SwingUtilities.invokeAndWait(() -> {
			browser.one.getList().setSelectedIndex(other);
			// Unlike the copy, the move must also remove other.jpg from the left folder.
			browser.moveDown.doClick();
		});
		for (int i = 0; i < 50 && new File(left, "other.jpg").exists(); i++)
			Thread.sleep(100);
		assertTrue("moved", new File(right, "other.jpg").exists() && !new File(left, "other.jpg").exists());
	}
}
