/*
 * Builds the add-filter popup of a ScriptHandler without a window and checks its layout. It must
 * hold exactly five non-empty submenus with at least 60 entries in all. Known filters must appear
 * in their category menus, read from FilterTypeEnum, and the anti red-eye entry must be hidden.
 */
package com.torvira.stereoimage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptHandlerMenuTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Returns the text of each item of menu, in menu order.
	 */
	private static List<String> items(JMenu menu)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getItemCount(); i++)
			names.add(menu.getItem(i).getText());
		return names;
	}

	@Test
	public void addFilterMenuHoldsTheFiltersInFiveSubmenus()
	{
		JPopupMenu menu = new ScriptHandler(false).createMenu();
		// Each top-level component is cast to JMenu, so any other kind would fail the test.
		assertEquals(5, menu.getComponentCount());
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
		{
			JMenu sub = (JMenu) menu.getComponent(i);
			assertTrue(sub.getText() + " is not empty", sub.getItemCount() > 0);
			all.addAll(items(sub));
		}
		assertTrue(items(FilterTypeEnum.SPECIAL).toString(), items(FilterTypeEnum.SPECIAL).contains("Program Beta"));
		assertTrue(items(FilterTypeEnum.IMAGE).toString(), items(FilterTypeEnum.IMAGE).contains("Crop"));
		assertTrue(items(FilterTypeEnum.ANAGLYPH).toString(), items(FilterTypeEnum.ANAGLYPH).contains("True anaglyph - Red/cyan"));
		assertTrue("the beta anti red-eye filter is hidden", !all.contains("Anti red-eye"));
		assertTrue(all.toString(), all.size() >= 60);
	}
}
