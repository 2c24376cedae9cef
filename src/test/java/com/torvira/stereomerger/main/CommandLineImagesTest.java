/*
 * An image path given as a program argument must open in the viewer, whose window title names the
 * file; a black 64×16 JPEG named .jps is the input.
 */
package com.torvira.stereomerger.main;

import com.torvira.TestApp;

import java.io.File;

import org.junit.Test;

public class CommandLineImagesTest
{
	@Test
	public void anImageGivenOnTheCommandLineOpensInTheViewer() throws Exception
	{
		int[] rgb = new int[64 * 16];
		File image = TestApp.write(64, 16, rgb, "jpeg", new File(TestApp.home().toFile(), "given.jps"));
		TestApp.start(image.getAbsolutePath());
		TestApp.window("Stereomerger - Showing given.jps");
	}
}
