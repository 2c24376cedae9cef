package com.torvira.stereomerger.main;

import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereomerger.panels.MainMenu;

import java.io.File;

import javax.swing.JLabel;

import org.junit.Test;

public class StartupTest
{
	@Test
	public void startShowsEulaThenLicenceDialogThenTheUnlicensedMainMenu() throws Exception
	{
		File app = TestApp.home().resolve("StereoMerger.app").toFile();
		StereoMerger.main(new String[0]);

		TestApp.click("I accept");
		TestApp.click("Cancel");

		TestApp.find(JLabel.class, "<html><b>Licensed to:</b> Unlicensed</html>");
		assertTrue(MainMenu.getInstance().isShowing());
		assertTrue("accepting writes the marker", new File(app, System.getProperty("user.name") + ".eula").exists());
		assertTrue("the version label shows the build", TestApp.find(JLabel.class, "Version 1.0").isShowing());
	}
}
