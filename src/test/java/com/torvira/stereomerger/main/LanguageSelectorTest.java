/*
 * Rewrites the shipped language table with an extra column, then checks that the selector lists
 * both columns and that choosing one switches lookups. Each line gains a column, the app is
 * started so it reads the rewritten file, and selecting "Shouting" must set the language property
 * and make Lang return the upper-case text.
 */
package com.torvira.stereomerger.main;

import static org.junit.Assert.assertEquals;

import com.torvira.TestApp;
import com.torvira.gui.SMComboBox;
import com.torvira.stereomerger.lang.Lang;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class LanguageSelectorTest
{
	@Test
	public void theSelectorListsTheFilesLanguagesAndSetsTheLanguageProperty() throws Exception
	{
		// a second column, "Shouting", with each English text in capitals
		Path lang = TestApp.home().resolve("StereoMerger.app/lang.txt");
		// UnicodeLittle is Java's little-endian UTF-16 charset; reading and writing with the same
		// charset keeps the file's encoding.
		Charset utf16 = Charset.forName("UnicodeLittle");
		StringBuilder two = new StringBuilder();
		for (String line : new String(Files.readAllBytes(lang), utf16).split("\n"))
		{
			// Each line needs at least two tab-separated cells, because cells[1] is read for every
			// row except the header.
			String[] cells = line.split("\t");
			// Lines are joined by \n with no trailing newline; for example a row Cancel<tab>Cancel
			// becomes Cancel<tab>Cancel<tab>CANCEL.
			two.append(two.length() == 0 ? "" : "\n").append(line).append('\t')
					.append(cells[0].equals("<Key>") ? "Shouting" : cells[1].toUpperCase());
		}
		Files.write(lang, two.toString().getBytes(utf16));

		TestApp.start();
		final SMComboBox selector = TestApp.find(SMComboBox.class, null);
		assertEquals(2, selector.getItemCount());
		assertEquals("English", selector.getItemAt(0));
		assertEquals("Shouting", selector.getItemAt(1));

		// invokeAndWait lets the selection's listeners run on the event thread before the property
		// and the lookup are checked.
		SwingUtilities.invokeAndWait(() -> selector.setSelectedItem("Shouting"));
		assertEquals("Shouting", Property.get("language"));
		assertEquals("CANCEL", Lang.get("Cancel"));
	}
}
