/*
 * Walks through a first start: the licence agreement is accepted, a licence file that fails the
 * check is chosen, and the program goes on unlicensed. The chosen file is copied into
 * StereoMerger.app before it is rejected, and afterwards the main menu shows "Unlicensed", the
 * version label and the acceptance marker, while Security reports no valid licence.
 */
package com.torvira.stereomerger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.gui.GVTextField;
import com.torvira.stereomerger.panels.MainMenu;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void startShowsEulaThenRefusesABadLicenceAndRunsUnlicensed() throws Exception
	{
		File app = TestApp.home().resolve("StereoMerger.app").toFile();
		File badLicence = new File(TestApp.home().toFile(), "bought.license");
		// Two lines, a name and a key, that the check must reject; the name is read back from the
		// copied file.
		Files.write(badLicence.toPath(), "Jane Doe\n0a1b-2c3d-4e5f\n".getBytes());
		StereoMerger.main(new String[0]);

		TestApp.click("I accept");
		// The licence dialog's path field is found by its text containing stereomerger.license.
		final GVTextField path = TestApp.findContaining(GVTextField.class, "stereomerger.license");
		SwingUtilities.invokeAndWait(() -> path.setText(badLicence.getAbsolutePath()));
		TestApp.click("OK");
		File copied = new File(app, System.getProperty("user.name") + ".license");
		// The copy is polled every 100 ms for up to 5 s.
		for (int i = 0; i < 50 && !copied.exists(); i++)
			Thread.sleep(100);
		// The file is copied in as <user.name>.license even though the check then refuses it.
		assertEquals("the chosen file is copied in", "Jane Doe", Files.readAllLines(copied.toPath()).get(0));
		// Cancel closes the licence dialog, and the program carries on without a licence.
		TestApp.click("Cancel");

		TestApp.find(JLabel.class, "<html><b>Licensed to:</b> Unlicensed</html>");
		assertTrue(MainMenu.getInstance().isShowing());
		assertTrue("accepting writes the marker", new File(app, System.getProperty("user.name") + ".eula").exists());
		assertTrue("the version label shows the build", TestApp.find(JLabel.class, "Version 1.0").isShowing());
		assertTrue("the refused licence leaves the program unlicensed", !Security.isLicenseOk());
	}
}
