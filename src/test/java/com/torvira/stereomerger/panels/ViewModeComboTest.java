/*
 * The view-mode combo must list the modes found in the filter package, at least 20 of them,
 * including the named ones. Its popup is filled after construction, so the item texts are re-read
 * until there are 20 or 10 s have passed.
 */
package com.torvira.stereomerger.panels;

import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewModeComboTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void listsTheViewModesFoundInTheFilterPackage() throws Exception
	{
		ViewModeCombo combo = new ViewModeCombo();
		List<String> names = new ArrayList<String>();
		// Each try clears and rebuilds the list from the popup, so items added between tries are
		// not counted twice.
		for (int i = 0; i < 100 && names.size() < 20; i++)
		{
			Thread.sleep(100);
			names.clear();
			// Each popup component is cast to JMenuItem, so the popup may hold no other kind of
			// component.
			for (Component c : combo.popup.getComponents())
				names.add(((JMenuItem) c).getText());
		}
		String all = names.toString();
		// Names are matched as substrings of the joined list, so a name only has to appear within
		// some item's text.
		for (String mode : new String[] {"-Original- (1)", "Crossview", "Parallel view", "Above/below", "Checkerboard",
				"Trimon view", "Vertical interlace view", "Left-right-left", "Red/cyan - True anaglyph",
				"Yellow/blue anaglyph - Optimized anaglyph", "Analux anaglyph", "Red/cyan - Gray anaglyph"})
			assertTrue(mode + " in " + all, all.contains(mode));
		assertTrue(all, names.size() >= 20);
	}
}
