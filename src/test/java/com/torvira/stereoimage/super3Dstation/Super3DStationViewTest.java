/*
 * Exercises the Super3DStation viewer end to end. It opens on an example image, loads a chosen JPS
 * from a directory, fits and zooms, stores a calibration, round-trips through the editor and
 * closes. Steps that open modal dialogs or work in the background are started without waiting, and
 * the test then clicks their buttons or polls state.
 */
package com.torvira.stereoimage.super3Dstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.main.Property;

import java.io.File;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class Super3DStationViewTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void showsTheChosenImageFitsZoomsCalibratesAndCloses() throws Exception
	{
		File dir = new File(TestApp.home().toFile(), "s3d");
		dir.mkdirs();
		int[] rgb = new int[200 * 50];
		Arrays.fill(rgb, 0x404040);
		// A flat grey 200x50 JPEG is written under a .jps name, so the viewer can treat it as a
		// side-by-side pair.
		File chosen = TestApp.write(200, 50, rgb, "jpeg", new File(dir, "pair.jps"));

		final Super3DStationView view = Super3DStationView.getInstance();
		SwingUtilities.invokeAndWait(view::showViewer);
		assertEquals("the example is shown first", 640, view.stereoImage.getWidth());

		SwingUtilities.invokeAndWait(() -> {
			view.selector.setSelectedFile(new UniFile(chosen));
			view.selector.setDirectory(dir.getAbsolutePath(), true);
		});
		// Loading runs in the background, so currentFile is polled for up to 10 seconds.
		for (int i = 0; i < 100 && !new UniFile(chosen).equals(view.currentFile); i++)
			Thread.sleep(100);
		assertEquals(200, view.stereoImage.getWidth());
		// The blue bytes are sampled mid-row at x=50 in the left half and x=150 in the right. Both
		// started at 0x40, and the left is expected to end up brighter.
		int left = view.stereoImage.getData()[50 + 25 * 200] & 0xff;
		int right = view.stereoImage.getData()[150 + 25 * 200] & 0xff;
		assertTrue("the left half is brightened: " + left + " against " + right, left > right);

		SwingUtilities.invokeAndWait(view.fitWidth::doClick);
		float width = view.getScale();
		SwingUtilities.invokeAndWait(view.fitHeight::doClick);
		assertNotEquals(width, view.getScale(), 0.0001f);
		float fitted = view.getScale();
		// One zoom step multiplies the fitted scale by 1.1.
		SwingUtilities.invokeAndWait(view.pluss::doClick);
		assertEquals(fitted * 1.1f, view.getScale(), 0.0001f);

		// Calibration shows a dialog, so it is started with invokeLater and finished by clicking
		// "Done". The stored calibration is then polled for up to 5 seconds.
		SwingUtilities.invokeLater(view.calibrate::doClick);
		TestApp.click("Done");
		for (int i = 0; i < 50 && Property.getHash("Super3DStation-calibration").isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(Property.getHash("Super3DStation-calibration").toString().contains("Rectangle"));

		// the browser's Edit opens the editor; leaving it brings the viewer back
		SwingUtilities.invokeLater(() -> view.fileMenuClicked(new BrowserActionEvent(view.selector, BrowserActionEventType.EDIT, new UniFile(chosen))));
		TestApp.find(javax.swing.AbstractButton.class, "Save");
		TestApp.click("Cancel");
		for (int i = 0; i < 50 && !view.frame.isShowing(); i++)
			Thread.sleep(100);
		assertTrue(view.frame.isShowing());

		// Closing hides the frame and stores the browsed directory as S3DSPath.
		SwingUtilities.invokeAndWait(view.close::doClick);
		assertFalse(view.frame.isShowing());
		assertEquals(dir.getAbsolutePath(), Property.get("S3DSPath"));
	}
}
