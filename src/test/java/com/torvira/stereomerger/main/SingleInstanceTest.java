/*
 * A second start with an image argument must refuse to run and pass the image to the copy that is
 * already running. The first copy is started, a black JPEG is written, and canRun is then called
 * as the second start would be.
 */
package com.torvira.stereomerger.main;

import static org.junit.Assert.assertFalse;

import com.torvira.TestApp;

import java.io.File;

import org.junit.Test;

public class SingleInstanceTest
{
	@Test
	public void aSecondStartHandsItsImagesToTheRunningCopy() throws Exception
	{
		TestApp.start();
		File image = TestApp.write(64, 16, new int[64 * 16], "jpeg", new File(TestApp.home().toFile(), "handed.jpg"));
		Thread.sleep(200);

		// canRun returning false means another copy is running; the image must then appear in that
		// copy's viewer.
		assertFalse("the second start stops", LockFileThread.canRun(new String[] {image.getAbsolutePath()}));
		TestApp.window("Stereomerger - Showing handed.jpg");
		// The hand-over goes through an arguments file in StereoMerger.app, which the running copy
		// must delete once read.
		assertFalse("the arguments file is consumed", TestApp.home().resolve("StereoMerger.app/arguments").toFile().exists());
	}
}
