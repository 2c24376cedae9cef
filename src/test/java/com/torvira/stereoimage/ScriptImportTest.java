/*
 * Imports a filter script from a web list served by a local TestApp process and checks that it
 * joins the saved scripts with its filters in order, the first one active.
 */
package com.torvira.stereoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereoimage.filter.BaseFilter;
import com.torvira.stereoimage.filter.ContrastAndBrightnessFilter;
import com.torvira.stereoimage.filter.GrayScaleFilter;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptImportTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void importingFromTheWebListAddsTheScriptToTheSavedOnes() throws Exception
	{
		Process web = TestApp.startWebStandIn();
		try
		{
			// The import waits on a dialog, so it runs on another thread while the test thread
			// clicks Download; get() then waits for the returned name.
			CompletableFuture<String> imported = CompletableFuture.supplyAsync(() -> Script.importFilterSet(new JPanel()));
			TestApp.click("Download");
			assertEquals("Warm sepia", imported.get());

			Script found = null;
			// If no saved script has that name, found stays null and the next line fails.
			for (Script s : Script.getAvailableSets(false))
				if (s.toString().equals("Warm sepia"))
					found = s;
			// A raw list; its order must be the grey-scale filter first, then contrast and
			// brightness.
			ArrayList filters = found.getFilters();
			assertEquals(2, filters.size());
			assertTrue(filters.get(0) instanceof GrayScaleFilter);
			assertTrue(filters.get(1) instanceof ContrastAndBrightnessFilter);
			assertTrue(((BaseFilter) filters.get(0)).isActive());
		}
		finally
		{
			web.destroy();
		}
	}
}
