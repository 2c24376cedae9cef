/*
 * Writes three small JPEGs with crafted EXIF and reads them back with the metadata library: two
 * from the same camera model three seconds apart, and one from another maker a day later. It
 * checks ExifTagComparator's match flags, the time difference in seconds, and the percent
 * difference in exposure time.
 */
package com.torvira.stereoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.exif.ExifDirectory;
import com.torvira.TestApp;
import com.torvira.TestExif;
import com.torvira.io.UniFile;

import java.io.File;

import org.junit.Test;

public class ExifTagComparatorTest
{
	/**
	 * Writes an 8x8 black JPEG with the given EXIF under the test home and returns its EXIF
	 * directory.
	 */
	private static ExifDirectory read(TestExif exif, String name) throws Exception
	{
		File file = exif.write(8, 8, new int[64], new File(TestApp.home().toFile(), name));
		return (ExifDirectory) JpegMetadataReader.readExifMetadata(new UniFile(file)).getDirectory(ExifDirectory.class);
	}

	@Test
	public void tellsTwoFilesOfOneCameraFromTwoOfDifferentCameras() throws Exception
	{
		// The two Canon files differ in the first flag, so the comparison must match across it.
		ExifDirectory left = read(TestExif.camera(false, "Canon", "PowerShot A95", "2008:05:17 14:03:22", 100, 125), "l.jpg");
		ExifDirectory right = read(TestExif.camera(true, "Canon", "PowerShot A95", "2008:05:17 14:03:25", 100, 100), "r.jpg");
		ExifDirectory other = read(TestExif.camera(false, "Nikon", "D70", "2008:05:18 09:00:00", 200, 125), "o.jpg");

		ExifTagComparator same = new ExifTagComparator(left, right);
		assertTrue(same.isMakerMatching());
		assertTrue(same.isModelMatching());
		assertTrue(same.isISOMatching());
		assertTrue(same.isSizeMatching());
		// 14:03:25 minus 14:03:22 is 3 seconds.
		assertEquals(3, same.getDateTimeDiff());
		int exposureDiff = same.getPercentDiff(ExifDirectory.TAG_EXPOSURE_TIME);
		// 1/125 s is 0.008 and 1/100 s is 0.01; 0.002 / 0.01 is 20 %, and rounding in floating
		// point can truncate it to 19.
		assertTrue("1/125 s against 1/100 s is 20 % less float rounding", exposureDiff == 19 || exposureDiff == 20);

		ExifTagComparator different = new ExifTagComparator(left, other);
		assertFalse(different.isMakerMatching());
		assertFalse(different.isModelMatching());
		assertFalse(different.isISOMatching());
		// From 14:03:22 to 09:00:00 the next day is 18 h 56 min 38 s = 64 800 + 3 360 + 38 = 68
		// 198 seconds.
		assertEquals(68198, different.getDateTimeDiff());
	}
}
