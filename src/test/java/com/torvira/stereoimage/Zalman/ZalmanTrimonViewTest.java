package com.torvira.stereoimage.Zalman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvira.TestApp;
import com.torvira.stereoimage.filter.GVImage;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ZalmanTrimonViewTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void showsTheImageRowInterlacedAndCloses() throws Exception
	{
		final ZalmanTrimonView view = ZalmanTrimonView.getInstance();
		SwingUtilities.invokeAndWait(view::showViewer);

		GVImage pair = new GVImage(40, 20);
		int[] data = pair.getData();
		for (int i = 0; i < data.length; i++)
			data[i] = (i % 40) < 20 ? 0xff0000 : 0x0000ff;
		SwingUtilities.invokeAndWait(() -> view.setStereoImage(pair));

		BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		view.paintStereoImage(g, 20, 20, 1.0f);
		g.dispose();
		assertEquals("left on odd rows", 0xff0000, screen.getRGB(5, 1) & 0xffffff);
		assertEquals("right on even rows", 0x0000ff, screen.getRGB(5, 2) & 0xffffff);

		SwingUtilities.invokeAndWait(view.close::doClick);
		assertFalse(view.frame.isShowing());
	}
}
