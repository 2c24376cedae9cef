/*
 * Closing the main menu window must end the program with exit status 0 and leave the properties
 * file on disk with the language and build number in it. The test starts the app, traps exits
 * through TestApp, sends WINDOW_CLOSING on the event thread and then polls the saved file. The
 * @After method releases the exit trap even when an assertion fails, so later tests in the same
 * JVM can exit normally.
 */
package com.torvira.stereomerger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereomerger.panels.MainMenu;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class CloseMainMenuTest
{
	@After
	public void releaseExit()
	{
		TestApp.releaseExit();
	}

	@Test
	public void closingTheMainMenuStoresThePropertiesAndEndsTheProgram() throws Exception
	{
		TestApp.start();
		// The trap is set before the close event is sent, so the exit that closing triggers is
		// recorded in TestApp.exitStatus instead of ending the test JVM.
		TestApp.trapExit();
		final MainMenu menu = MainMenu.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				menu.dispatchEvent(new WindowEvent(menu, WindowEvent.WINDOW_CLOSING));
			}
			catch (SecurityException e)
			{
				// the trapped exit
			}
		});
		// exitStatus is an Integer, so a close that never reached an exit leaves it null and fails
		// this check.
		assertEquals(Integer.valueOf(0), TestApp.exitStatus);
		Path saved = TestApp.home().resolve("StereoMerger.app/stereomerger.properties");
		String text = "";
		// The file is re-read every 100 ms, up to 50 times (5 s), until it mentions the language
		// key.
		for (int i = 0; i < 50 && !text.contains("language"); i++)
		{
			Thread.sleep(100);
			// A missing file reads as empty, so the loop keeps waiting; ISO-8859-1 maps every byte
			// to one character, so any content decodes.
			text = saved.toFile().exists() ? new String(Files.readAllBytes(saved), "ISO-8859-1") : "";
		}
		assertTrue(text, text.contains("language = English"));
		assertTrue(text, text.contains("build.number = 1000"));
	}
}
