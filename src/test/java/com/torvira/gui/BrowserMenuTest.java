/*
 * Exercises the right-click actions of an ImageFileBrowser on real files in a "menu" folder under
 * the test home. The actions covered are swapping a .jpg/.jps extension, deleting after a
 * confirmation dialog, renaming through the inline field, making a folder, refreshing, and sorting
 * by name or by date. It also checks that delete targets the selected row and not the hovered one.
 * The listing fills in while the test thread runs on, so helpers poll the list model for names.
 * Each step relies on the file names the earlier steps left, so the steps cannot be reordered.
 */
package com.torvira.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserMenuTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Returns the file names in the list model's current display order, casting every element to
	 * FileItem.
	 */
	private static List<String> names(ImageFileBrowser browser)
	{
		List<String> names = new ArrayList<String>();
		ListModel model = browser.getList().getModel();
		for (int i = 0; i < model.getSize(); i++)
			names.add(((FileItem) model.getElementAt(i)).getFile().getName());
		return names;
	}

	/**
	 * Sets both the selection and the hover index to the same row on the event thread, so an
	 * action that reads either one acts on this file.
	 */
	private static void pointAt(ImageFileBrowser browser, String name) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			int i = names(browser).indexOf(name);
			browser.getList().setSelectedIndex(i);
			browser.getList().setHoverIndex(i);
		});
	}

	private static void waitFor(ImageFileBrowser browser, String name, boolean listed) throws Exception
	{
		// Polls up to 100 times at 100 ms, about 10 s, until the name's presence equals listed. A
		// timeout does not fail here; the later asserts do. The empty invokeAndWait then drains
		// events already queued on the event thread.
		for (int i = 0; i < 100 && names(browser).contains(name) != listed; i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	public void rightClickMenuRenamesDeletesCreatesAndRefreshes() throws Exception
	{
		File dir = new File(TestApp.home().toFile(), "menu");
		dir.mkdirs();
		// An all-zero pixel array, so both files are black 32x16 JPEGs; b.jps holds JPEG data
		// under a .jps name.
		int[] rgb = new int[32 * 16];
		for (String name : new String[] {"a.jpg", "b.jps"})
			TestApp.write(32, 16, rgb, "jpeg", new File(dir, name));
		ImageFileBrowser browser = new ImageFileBrowser(false, "JPG,JPS,MPO");
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			frame.add(browser);
			frame.setSize(400, 300);
			frame.setVisible(true);
			browser.setDirectory(dir.getAbsolutePath(), true);
		});
		// The browser fills its list later, so the test waits for b.jps before pointing at it.
		waitFor(browser, "b.jps", true);

		pointAt(browser, "b.jps");
		// Runs synchronously on the event thread, so the file check that follows sees b.jps
		// already renamed to b.jpg.
		SwingUtilities.invokeAndWait(browser.renameJPGJPS::doClick);
		assertTrue("Rename JPG<->JPS", new File(dir, "b.jpg").exists() && !new File(dir, "b.jps").exists());

		pointAt(browser, "a.jpg");
		// invokeLater rather than invokeAndWait, because the modal confirmation dialog would block
		// the call until answered; the test thread finds the dialog text and clicks Yes.
		SwingUtilities.invokeLater(browser.delete::doClick);
		TestApp.findContaining(java.awt.Component.class, "Do you want to delete a.jpg?");
		TestApp.click("Yes");
		// The file can still exist just after the dialog closes, so this waits up to 5 s.
		for (int i = 0; i < 50 && new File(dir, "a.jpg").exists(); i++)
			Thread.sleep(100);
		assertFalse("Delete", new File(dir, "a.jpg").exists());

		pointAt(browser, "b.jpg");
		SwingUtilities.invokeAndWait(browser.rename::doClick);
		// Simulates pressing Enter by calling each key listener's keyReleased directly with a
		// VK_ENTER release event on the rename field.
		SwingUtilities.invokeAndWait(() -> {
			browser.renameField.setText("renamed.jpg");
			for (java.awt.event.KeyListener l : browser.renameField.getKeyListeners())
				l.keyReleased(new java.awt.event.KeyEvent(browser.renameField, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0,
						java.awt.event.KeyEvent.VK_ENTER, '\n'));
		});
		assertTrue("Rename (F2) with the typed name", new File(dir, "renamed.jpg").exists() && !new File(dir, "b.jpg").exists());

		SwingUtilities.invokeAndWait(browser.newFolder::doClick);
		assertTrue("New folder", new File(dir, "newfolder").isDirectory());

		// c.jpg is written after the folder was listed, so only the refresh can make it appear.
		TestApp.write(32, 16, rgb, "jpeg", new File(dir, "c.jpg"));
		SwingUtilities.invokeAndWait(browser.refreshMenuItem::doClick);
		waitFor(browser, "c.jpg", true);
		assertTrue("Refresh lists a new file: " + names(browser), names(browser).contains("c.jpg"));

		// names run A to Z and dates oldest first, as at the start; c.jpg is the older one
		new File(dir, "c.jpg").setLastModified(new File(dir, "renamed.jpg").lastModified() - 86400000L);
		// Refreshes after the time change so the listing is rebuilt from the folder.
		SwingUtilities.invokeAndWait(browser.refreshMenuItem::doClick);
		SwingUtilities.invokeAndWait(() -> browser.sortByName.setSelected(true));
		List<String> byName = names(browser);
		// "c.jpg" sorts before "renamed.jpg" by name, and c.jpg is now a day older, so both orders
		// must put it first; each loop waits up to 5 s for that.
		for (int i = 0; i < 50 && !(byName.indexOf("c.jpg") < byName.indexOf("renamed.jpg")); i++)
		{
			Thread.sleep(100);
			byName = names(browser);
		}
		assertTrue("sorted by name: " + byName, byName.indexOf("c.jpg") < byName.indexOf("renamed.jpg"));
		SwingUtilities.invokeAndWait(() -> browser.sortByDate.setSelected(true));
		List<String> byDate = names(browser);
		for (int i = 0; i < 50 && !(byDate.indexOf("c.jpg") < byDate.indexOf("renamed.jpg")); i++)
		{
			Thread.sleep(100);
			byDate = names(browser);
		}
		assertTrue("sorted by date: " + byDate, byDate.indexOf("c.jpg") < byDate.indexOf("renamed.jpg"));

		// the selected file goes, not the one the mouse rests on
		SwingUtilities.invokeAndWait(() -> {
			// Selection goes to renamed.jpg and hover to c.jpg, so the delete that follows shows
			// which index it uses.
			List<String> names = names(browser);
			browser.getList().setSelectedIndex(names.indexOf("renamed.jpg"));
			browser.getList().setHoverIndex(names.indexOf("c.jpg"));
		});
		SwingUtilities.invokeLater(browser.delete::doClick);
		TestApp.findContaining(java.awt.Component.class, "Do you want to delete renamed.jpg?");
		TestApp.click("Yes");
		for (int i = 0; i < 50 && new File(dir, "renamed.jpg").exists(); i++)
			Thread.sleep(100);
		assertFalse("Delete the selected file", new File(dir, "renamed.jpg").exists());
		assertTrue("the hovered file stays", new File(dir, "c.jpg").exists());
	}
}
