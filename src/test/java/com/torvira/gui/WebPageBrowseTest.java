/*
 * Points an ImageFileBrowser at a web address answered by a local process from TestApp. It checks
 * that the list shows exactly the two stereo images the page links, by URL, and that one of them
 * loads at the expected size. The process is destroyed in the finally block even when an assert
 * fails.
 */
package com.torvira.gui;

import static org.junit.Assert.assertEquals;

import com.torvira.TestApp;
import com.torvira.image.ImageLoader;
import com.torvira.stereoimage.filter.GVImage;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebPageBrowseTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Searches the container tree depth-first and returns the first JList found, or null. On a
	 * match it searches that child's subtree a second time to return the result.
	 */
	private static JList list(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JList)
				return (JList) child;
			if (child instanceof Container && list((Container) child) != null)
				return list((Container) child);
		}
		return null;
	}

	@Test
	public void aWebAddressListsAndLoadsTheStereoImagesThePageLinks() throws Exception
	{
		Process web = TestApp.startWebStandIn();
		try
		{
			ImageFileBrowser browser = new ImageFileBrowser(false, "JPS,JPG,MPO");
			browser.setDirectory("http://www.stereophotos.example/", true);
			List<String> names = new ArrayList<String>();
			// Polls up to 10 s until two entries are listed, skipping passes where the JList does
			// not exist yet and rebuilding the names on every pass.
			for (int i = 0; i < 100 && names.size() < 2; i++)
			{
				Thread.sleep(100);
				names.clear();
				if (list(browser) == null)
					continue;
				ListModel model = list(browser).getModel();
				for (int j = 0; j < model.getSize(); j++)
					names.add(((FileItem) model.getElementAt(j)).getFile().getURL().toString());
			}
			assertEquals(2, names.size());
			assertEquals(true, names.contains("http://www.stereophotos.example/lake.jps"));
			assertEquals(true, names.contains("http://www.stereophotos.example/garden.jpg"));

			// Looks up the garden entry by the index it had in names, then loads it through
			// ImageLoader from the FileItem's file.
			GVImage garden = ImageLoader.loadImage(((FileItem) list(browser).getModel().getElementAt(names.indexOf("http://www.stereophotos.example/garden.jpg"))).getFile());
			assertEquals(640, garden.getWidth());
			assertEquals(240, garden.getHeight());
		}
		finally
		{
			web.destroy();
		}
	}
}
