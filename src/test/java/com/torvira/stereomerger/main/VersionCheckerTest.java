/*
 * The new-version button must stay hidden when no server answers, and must show the served version
 * number and news when one does. check() starts a VersionChecker and waits for its background
 * thread, so isVisible is read after the check has finished. The proxy properties set first stay
 * set, so the second check uses the same route once the web process is running.
 */
package com.torvira.stereomerger.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;

import javax.swing.SwingUtilities;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

public class VersionCheckerTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Starts a checker and joins its versionCheckThread for at most 20 s, so a request that hangs
	 * cannot block the test forever.
	 */
	private static VersionChecker check() throws Exception
	{
		VersionChecker checker = new VersionChecker();
		checker.start();
		checker.versionCheckThread.join(20000);
		return checker;
	}

	@Test
	public void newVersionButtonShowsTheServedNumberAndNewsOnlyWhenTheServerAnswers() throws Exception
	{
		// All HTTP is routed through this local proxy address, where no server answers at the
		// start, so the first check fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		assertFalse("no server: the button stays hidden", check().isVisible());

		Process web = TestApp.startWebStandIn();
		try
		{
			VersionChecker checker = check();
			assertTrue(checker.isVisible());
			// invokeLater keeps the test thread free while the click opens its dialog.
			SwingUtilities.invokeLater(checker::doClick);
			// The dialog text must carry the served number, 1.234, and the news line.
			TestApp.findContaining(java.awt.Component.class, "A new version is available: 1.234");
			TestApp.findContaining(JLabel.class, "StereoMerger 1.234 is out");
		}
		finally
		{
			web.destroy();
		}
	}
}
