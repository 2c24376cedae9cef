/*
 * Drives the shared ZalmanTrimonView singleton through one session. It shows the viewer and paints
 * a 40x20 red/blue pair to check that the halves are interlaced by row. It then picks a file
 * through the selector and waits until that file is current. Next it opens the edit dialog from a
 * menu event and cancels it, and finally it closes the frame. The steps share the singleton's
 * state, so their order matters.
 */
package com.torvira.stereoimage.Zalman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvira.TestApp;
import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;

import java.awt.Graphics2D;
import java.io.File;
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
		// Columns 0..19 of each row are red and 20..39 blue, so the left half is red and the right
		// half is blue, each 20x20.
		for (int i = 0; i < data.length; i++)
			data[i] = (i % 40) < 20 ? 0xff0000 : 0x0000ff;
		SwingUtilities.invokeAndWait(() -> view.setStereoImage(pair));

		BufferedImage screen = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		// Painting at 20x20 with scale 1.0 matches one half's size, so each output row comes from
		// one half.
		view.paintStereoImage(g, 20, 20, 1.0f);
		g.dispose();
		assertEquals("left on odd rows", 0xff0000, screen.getRGB(5, 1) & 0xffffff);
		assertEquals("right on even rows", 0x0000ff, screen.getRGB(5, 2) & 0xffffff);

		File dir = new File(TestApp.home().toFile(), "trimon");
		dir.mkdirs();
		File chosen = TestApp.write(60, 20, new int[60 * 20], "jpeg", new File(dir, "pair.jps"));
		SwingUtilities.invokeAndWait(() -> {
			// The file is set as selected before the folder is listed, so it is picked once the
			// listing contains it.
			view.selector.setSelectedFile(new UniFile(chosen));
			view.selector.setDirectory(dir.getAbsolutePath(), true);
		});
		// Polls up to 10 s until the view's current file equals the chosen one.
		for (int i = 0; i < 100 && !new UniFile(chosen).equals(view.currentFile); i++)
			Thread.sleep(100);
		// The whole 60-pixel-wide pair is shown, not one half.
		assertEquals("the chosen picture is shown", 60, view.stereoImage.getWidth());

		// invokeLater because the EDIT event opens a modal dialog; finding its Save button shows
		// it is up before Cancel is clicked.
		SwingUtilities.invokeLater(() -> view.fileMenuClicked(new BrowserActionEvent(view.selector, BrowserActionEventType.EDIT, new UniFile(chosen))));
		TestApp.find(javax.swing.AbstractButton.class, "Save");
		TestApp.click("Cancel");
		// Waits up to 5 s for the viewer frame to show again after the dialog closes.
		for (int i = 0; i < 50 && !view.frame.isShowing(); i++)
			Thread.sleep(100);

		SwingUtilities.invokeAndWait(view.close::doClick);
		assertFalse(view.frame.isShowing());
	}
}
