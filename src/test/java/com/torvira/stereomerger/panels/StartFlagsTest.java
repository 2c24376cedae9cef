/*
 * Starting with each command-line flag must open its window: viewer, copy panel with the given
 * card path, merge, batch, preferences and the memory control. Beta filters must show up in the
 * script menu. The preferences window is also used to check that saved font sizes reach
 * StereoMerger's text and title fonts.
 */
package com.torvira.stereomerger.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.gui.SMMemoryControl;
import com.torvira.stereoimage.filter.FilterTypeEnum;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereomerger.main.StereoMerger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartFlagsTest
{
	@Test
	public void eachFlagOpensItsWindow() throws Exception
	{
		File card = new File(TestApp.home().toFile(), "card");
		card.mkdirs();
		// copy=<path> opens the copy panel with that path as the source.
		TestApp.start("view", "copy=" + card.getAbsolutePath(), "merge", "batch", "pref", "mem", "showBetaFilter");

		TestApp.find(ViewModeCombo.class, null);
		TestApp.window("Copy files");
		assertEquals(card.getAbsolutePath(), CopyPanel.getInstance().source.getSelectedItem());
		TestApp.window("Merge stereo pairs");
		TestApp.window("Batch process");
		TestApp.find(SMMemoryControl.class, null);

		TestApp.window("Preferences");
		final PreferencePanel preferences = PreferencePanel.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			preferences.mainFontSize.setValue(17);
			// The values are set on the event thread, where the spinners' listeners run.
			preferences.titleSize.setValue(21);
		});
		TestApp.click("Save");
		// Save applies the fonts after the click returns, so the text font is polled for up to 5
		// s.
		for (int i = 0; i < 50 && StereoMerger.textFont.getSize() != 17; i++)
			Thread.sleep(100);
		assertEquals(17, StereoMerger.textFont.getSize());
		assertEquals(21, StereoMerger.titleFont.getSize());

		// Every top-level entry of the menu is a JMenu; the text of each item in each submenu is
		// collected.
		JPopupMenu menu = new ScriptHandler(false).createMenu();
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < menu.getComponentCount(); i++)
		{
			JMenu sub = (JMenu) menu.getComponent(i);
			for (int j = 0; j < sub.getItemCount(); j++)
				all.add(sub.getItem(j).getText());
		}
		// Anti red-eye is a beta filter, listed only because showBetaFilter was passed at start.
		assertTrue("showBetaFilter lists the beta filters", all.contains("Anti red-eye"));
	}
}
