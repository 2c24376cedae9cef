/*
 * Drives ScriptHandler's script editor through Swing the way a user would. The tests build a
 * script from the add-filter menu, reorder, remove and switch rows, then apply, save, duplicate,
 * export, delete and import it. They also close the import dialog, run a Program filter added from
 * the menu, and use a Crop row's visual aid and a popup filter. Component actions run on the event
 * thread with invokeAndWait. Calls that open modal dialogs go through invokeLater or a separate
 * thread, so the test thread can answer them with TestApp helpers.
 */
package com.torvira.stereoimage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.main.Property;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptEditorTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Builds the add-filter popup and clicks every item, in every submenu, whose text equals name.
	 * Each top-level component is cast to JMenu, so any other kind of component would throw.
	 */
	private static void addFromMenu(ScriptHandler handler, String name) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JPopupMenu menu = handler.createMenu();
			for (int i = 0; i < menu.getComponentCount(); i++)
			{
				JMenu sub = (JMenu) menu.getComponent(i);
				for (int j = 0; j < sub.getItemCount(); j++)
				{
					JMenuItem item = sub.getItem(j);
					if (item.getText().equals(name))
						item.doClick();
				}
			}
		});
	}

	/**
	 * Selects the combo entry whose text matches. If several match, the last one stays selected.
	 */
	private static void select(ScriptHandler handler, String name) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < handler.scriptSetCombo.getItemCount(); i++)
				if (handler.scriptSetCombo.getItemAt(i).toString().equals(name))
					handler.scriptSetCombo.setSelectedIndex(i);
		});
	}

	/**
	 * Collects, depth first, every component of the given type anywhere under c, nested containers
	 * included.
	 */
	private static <T> java.util.List<T> components(java.awt.Container c, Class<T> type)
	{
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (java.awt.Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof java.awt.Container)
				found.addAll(components((java.awt.Container) child, type));
		}
		return found;
	}

	private static java.util.List<FilterButtons> rows(java.awt.Container c)
	{
		return components(c, FilterButtons.class);
	}

	@Test
	public void aNewScriptIsBuiltFromTheMenuAppliedSavedDuplicatedExportedImportedAndDeleted() throws Exception
	{
		// The chooser goes into a frame, then the combo is polled for up to 100 tries of 100 ms
		// until it holds at least three entries.
		final ScriptHandler handler = new ScriptHandler(false);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> frame.add(handler.getFilterSetChooser(null, frame)));
		int[] rgb = new int[64 * 32];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = (i % 64) < 8 ? 0xc04020 : 0x204080;
		StereoImage image = TestApp.stereoImage(64, 32, rgb);
		handler.setImage(image);
		for (int i = 0; i < 100 && handler.scriptSetCombo.getItemCount() < 3; i++)
			Thread.sleep(100);

		// Choosing the add entry opens the "Edit script" window, which TestApp.window waits for.
		select(handler, "-Add new script-");
		TestApp.window("Edit script");
		assertEquals("New script", handler.scriptName.getText());
		addFromMenu(handler, "Grayscale/sepia");
		addFromMenu(handler, "Horizontal flip");
		assertEquals(2, handler.getSelectedFilterDef().count());

		// order, remove and sides of the rows
		SwingUtilities.invokeAndWait(() -> rows(handler.dialog).get(1).up.doClick());
		assertTrue("moved up", handler.getSelectedFilterDef().get(0) instanceof HorizontalFlipFilter);
		SwingUtilities.invokeAndWait(() -> rows(handler.dialog).get(0).down.doClick());
		assertTrue("moved down", handler.getSelectedFilterDef().get(0) instanceof GrayScaleFilter);
		addFromMenu(handler, "Sharpen");
		assertEquals(3, handler.getSelectedFilterDef().count());
		// Clearing row 2 removes the Sharpen row just added.
		SwingUtilities.invokeAndWait(() -> rows(handler.dialog).get(2).clear.doClick());
		assertEquals("removed", 2, handler.getSelectedFilterDef().count());
		final BaseFilter greyRow = handler.getSelectedFilterDef().get(0);
		// Clicking the grey row's "R" box switches that filter off for the right side.
		SwingUtilities.invokeAndWait(() -> components(greyRow, com.torvira.gui.SMCheckBox.class).stream()
				.filter(c -> "R".equals(c.getText())).findFirst().get().doClick());
		assertTrue(greyRow.getDefinitionString(), greyRow.getDefinitionString().contains("rightActive=false"));

		// Columns 0 to 7 of each half are reddish. Flipping moves the left half's reddish columns
		// to 24 to 31, and grey makes red equal blue there. (31,5) must therefore be grey and
		// differ from (2,5), which is now grey from a bluish column.
		SwingUtilities.invokeAndWait(handler.applyButton2::doClick);
		int p = TestApp.pixel(image, 31, 5);
		assertTrue("flipped: the reddish columns are now at the right of the left half, and grey: " + Integer.toHexString(p),
				(p >> 16) == (p & 0xff) && TestApp.pixel(image, 31, 5) != TestApp.pixel(image, 2, 5));

		// The saved entry must name GrayScaleFilter before HorizontalFlipFilter, keeping the row
		// order.
		SwingUtilities.invokeAndWait(handler.saveButton::doClick);
		String saved = (String) Property.getHash(Script.PROPERTYKEY).get("New script");
		assertTrue(saved, saved.contains("GrayScaleFilter") && saved.indexOf("GrayScaleFilter") < saved.indexOf("HorizontalFlipFilter"));

		SwingUtilities.invokeAndWait(handler.editButton::doClick);
		SwingUtilities.invokeAndWait(handler.duplicateButton::doClick);
		assertEquals("New script #2", handler.scriptName.getText());
		assertTrue(Property.hashContains(Script.PROPERTYKEY, "New script #2"));

		File exported = new File(TestApp.home().toFile(), "exported.script");
		// The file dialog's answer is set before the export button opens it.
		TestApp.answerFileDialog(exported);
		SwingUtilities.invokeAndWait(handler.exportButton::doClick);
		assertTrue(exported.length() > 0);

		// Deletion asks for confirmation in a modal dialog, so it is started with invokeLater and
		// confirmed from here. The property is then polled for up to 5 seconds.
		SwingUtilities.invokeLater(handler.deleteButton::doClick);
		TestApp.click("OK");
		for (int i = 0; i < 50 && Property.hashContains(Script.PROPERTYKEY, "New script #2"); i++)
			Thread.sleep(100);
		assertFalse(Property.hashContains(Script.PROPERTYKEY, "New script #2"));

		TestApp.answerFileDialog(exported);
		// importFilterSet blocks this thread on a modal chooser, so another thread clicks its
		// button. That thread swallows errors, because the assertions below fail anyway.
		new Thread(() -> {
			try
			{
				TestApp.click("Choose a script or open a file");
			}
			catch (Exception e)
			{
				// the test fails below
			}
		}).start();
		String imported = Script.importFilterSet(frame);
		// The "#2" name was freed by the delete above, so the imported copy takes it.
		assertEquals("the imported copy gets a free name", "New script #2", imported);
		String back = (String) Property.getHash(Script.PROPERTYKEY).get("New script #2");
		// Filters in a saved script are separated by Script.PILCROW.
		assertTrue(back, back.startsWith("com.torvira.stereoimage.filter.GrayScaleFilter") && back.contains(Script.PILCROW + "com.torvira.stereoimage.filter.HorizontalFlipFilter"));
	}

	@Test
	public void closingTheImportDialogGoesBackToNoScriptWithoutAnEditor() throws Exception
	{
		final ScriptHandler handler = new ScriptHandler(false);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> frame.add(handler.getFilterSetChooser(null, frame)));
		handler.setImage(TestApp.stereoImage(8, 4, new int[32]));
		for (int i = 0; i < 100 && handler.scriptSetCombo.getItemCount() < 3; i++)
			Thread.sleep(100);
		// Choosing the import entry opens a modal dialog, so the selection runs on its own thread
		// while this one finds and closes the dialog.
		new Thread(() -> {
			try
			{
				select(handler, "-Import-");
			}
			catch (Exception e)
			{
				// the test fails below
			}
		}).start();
		java.awt.Window importDialog = TestApp.window("script import");
		SwingUtilities.invokeAndWait(() -> importDialog.dispatchEvent(new java.awt.event.WindowEvent(importDialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(1000);
		// The empty task waits until the events queued by the close have been handled.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("-No script-", handler.scriptSetCombo.getSelectedItem().toString());
		assertTrue("no editor opened", handler.dialog == null || !handler.dialog.isShowing());
	}

	@Test
	public void aProgramFilterAddedFromTheMenuChangesTheImage() throws Exception
	{
		final ScriptHandler handler = new ScriptHandler(false);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> frame.add(handler.getFilterSetChooser(null, frame)));
		StereoImage image = TestApp.stereoImage(8, 4, new int[32]);
		handler.setImage(image);
		for (int i = 0; i < 100 && handler.scriptSetCombo.getItemCount() < 3; i++)
			Thread.sleep(100);
		select(handler, "-Add new script-");
		TestApp.window("Edit script");
		addFromMenu(handler, "Program Beta");
		ProgramFilter program = (ProgramFilter) handler.getSelectedFilterDef().get(0);
		// The program fills the whole 8x4 image with rgb(0,200,0), so the corner pixel is expected
		// to be 0x00c800.
		SwingUtilities.invokeAndWait(() -> program.textArea.setText("image img = getImage()\nfillRect(img, 0, 0, 8, 4, rgb(0, 200, 0))"));
		SwingUtilities.invokeAndWait(handler.applyButton2::doClick);
		assertEquals(0x00c800, TestApp.pixel(image, 6, 3));
	}

	@Test
	public void theVisualAidOpensOnTheImageAndAPopupFilterAsksAtRender() throws Exception
	{
		final ScriptHandler handler = new ScriptHandler(false);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> frame.add(handler.getFilterSetChooser(null, frame)));
		StereoImage image = TestApp.stereoImage(FilterFixture.W, FilterFixture.H, FilterFixture.PICTURE);
		handler.setImage(image);
		for (int i = 0; i < 100 && handler.scriptSetCombo.getItemCount() < 3; i++)
			Thread.sleep(100);
		select(handler, "-Add new script-");
		TestApp.window("Edit script");
		addFromMenu(handler, "Crop");
		// The Crop row's "Open" button opens an ImageView on the image, which is found and then
		// closed with OK.
		final javax.swing.AbstractButton open = components(handler.dialog, javax.swing.AbstractButton.class).stream()
				.filter(b -> "Open".equals(b.getText())).findFirst().get();
		SwingUtilities.invokeLater(open::doClick);
		TestApp.find(com.torvira.stereomerger.panels.ImageView.class, null);
		TestApp.click("OK");

		GammaCorrectionFilter gamma = new GammaCorrectionFilter();
		gamma.setDefinitionString(String.join(Script.SCURRENCY, "red=2.0", "green=1.0", "blue=1.0", "leftActive=true", "rightActive=true", "Popup=true"));
		gamma.setActive();
		// as in the script editor, the filter's row sits in a panel
		new javax.swing.JPanel().add(gamma);
		StereoImage rendered = TestApp.stereoImage(FilterFixture.W, FilterFixture.H, FilterFixture.PICTURE);
		// With Popup=true and the last argument true, applying the filter waits on a dialog, so
		// rendering runs on its own thread while OK is clicked here. join is bounded at 20
		// seconds.
		Thread render = new Thread(() -> {
			try
			{
				gamma.applyFilterAndSettingsTo(rendered, null, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		render.start();
		TestApp.click("OK");
		render.join(20000);
		assertTrue("the popup's OK applies the filter", TestApp.pixel(rendered, 5, 5) != FilterFixture.original(5, 5));
	}
}
