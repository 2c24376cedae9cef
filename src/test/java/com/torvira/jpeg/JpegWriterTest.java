/*
 * Saves JPEGs through JpegWriter and reads them back with the program's own readers. The first
 * test checks the stereo type tag, the SM{...} sources that allow Redo, the camera maker copied
 * from the source file's EXIF, the user comment with its tags removed, and an EXIF date taken from
 * the current day. The second test checks that a comment with accented letters comes back
 * unchanged.
 */
package com.torvira.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.TestExif;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.util.FileNameGenerator;
import com.torvira.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

public class JpegWriterTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void savedStereoCommentAndDateReadBackThroughTheProgramsReaders() throws Exception
	{
		File dir = TestApp.home().toFile();
		int[] grey = new int[16 * 8];
		java.util.Arrays.fill(grey, 0x808080);
		// a Motorola-order camera file as the source: its maker is copied, its date becomes the file time
		File left = TestExif.camera(true, "Fujifilm", "FinePix", "2008:05:17 14:03:22", 100, 125)
				.write(16, 8, grey, new File(dir, "left.jpg"));
		// The source file's time is set to 17 May 2008 (month 4 counts from zero), so a date taken
		// from the file time would not match today.
		left.setLastModified(new GregorianCalendar(2008, 4, 17).getTimeInMillis());
		File right = TestApp.write(16, 8, grey, "jpeg", new File(dir, "right.jpg"));
		File out = new File(dir, "pair.jpg");

		BufferedImage bi = new BufferedImage(32, 8, BufferedImage.TYPE_INT_RGB);
		// The comment carries STEREOTYPE{...} and SM{left|right|def} tags after the plain text;
		// the readers parse those tags out.
		String comment = "Lake shore STEREOTYPE{abovebelowstereo}SM{" + left.getAbsolutePath() + "|" + right.getAbsolutePath() + "|def}";
		// The left camera file is passed as the fifth argument, and its maker is expected in the
		// saved EXIF.
		JpegWriter.getJpegData(bi, 0.9f, new UniFile(out), new UniFile(out), new UniFile(left), 300, "Tester", comment, "", false).save();

		UniFile saved = new UniFile(out);
		assertEquals(StereoTypeEnum.ABOVEBELOW, Utility.retrieveStereoType(saved));
		assertTrue("the SM{...} sources are found for Redo", Utility.canRedo(saved));
		assertEquals("Fujifilm", Utility.fillInValues("<camera-maker>", saved));
		// The trailing space before the tags stays in the returned comment.
		assertEquals("the user comment without the tags", "Lake shore ", new StereoImage(saved).getExifComment());

		// A generator whose only pattern is $DL must turn the saved file into today's date as
		// yyyyMMdd.
		FileNameGenerator generator = new FileNameGenerator();
		generator.addItem("$DL");
		generator.setSelectedItem("$DL");
		assertEquals("the EXIF date written now, not the 2008 file time",
				new SimpleDateFormat("yyyyMMdd").format(new Date()), generator.generateFileName(saved, saved, 0));
	}

	@Test
	public void aCommentWithAccentsIsReadBackWhole() throws Exception
	{
		File dir = TestApp.home().toFile();
		File out = new File(dir, "accents.jpg");
		BufferedImage bi = new BufferedImage(32, 8, BufferedImage.TYPE_INT_RGB);
		JpegWriter.getJpegData(bi, 0.9f, new UniFile(out), new UniFile(out), new UniFile(out), 300, "Tester",
				"Côte d'Azur, Zürich STEREOTYPE{abovebelowstereo}", "", false).save();
		assertEquals("Côte d'Azur, Zürich ", new StereoImage(new UniFile(out)).getExifComment());
	}
}
