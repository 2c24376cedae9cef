/*
 * On first start, declining the licence agreement must end the program with status 0 and write no
 * acceptance marker. The exit is trapped before main runs, and the test polls for up to 10 s (100
 * × 100 ms) for the status to appear.
 */
package com.torvira.stereomerger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvira.TestApp;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class EulaDeclineTest
{
	@After
	public void releaseExit()
	{
		TestApp.releaseExit();
	}

	@Test
	public void notAcceptingTheEulaEndsTheProgram() throws Exception
	{
		// The acceptance marker is per user: <user.name>.eula in the StereoMerger.app folder under
		// the test home.
		File marker = TestApp.home().resolve("StereoMerger.app").resolve(System.getProperty("user.name") + ".eula").toFile();
		TestApp.trapExit();
		StereoMerger.main(new String[0]);
		TestApp.click("I do not accept");
		for (int i = 0; i < 100 && TestApp.exitStatus == null; i++)
			Thread.sleep(100);
		assertEquals(Integer.valueOf(0), TestApp.exitStatus);
		assertFalse(marker.exists());
	}
}
