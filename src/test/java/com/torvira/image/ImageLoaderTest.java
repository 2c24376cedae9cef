/*
 * Builds a two-image MPO file by hand and checks that ImageLoader returns one side-by-side
 * picture. The file is two solid-colour 16x16 JPEGs, with an APP2 MPF segment inserted after the
 * first one's start marker and the second JPEG appended. The result must be 32x16, with the first
 * colour on the left half and the second on the right.
 */
package com.torvira.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageLoaderTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Encodes a uniform 16x16 JPEG to a temporary file under the test home and returns its bytes;
	 * JPEG is lossy, so colours are later compared with a tolerance.
	 */
	private static byte[] jpeg(int rgb) throws Exception
	{
		int[] pixels = new int[16 * 16];
		java.util.Arrays.fill(pixels, rgb);
		File file = File.createTempFile("part", ".jpg", TestApp.home().toFile());
		return Files.readAllBytes(TestApp.write(16, 16, pixels, "jpeg", file).toPath());
	}

	/**
	 * Writes v little-endian, low byte first, so le(out, 0xB000, 2) writes 0x00 and then 0xB0.
	 */
	private static void le(ByteArrayOutputStream out, long v, int bytes)
	{
		for (int i = 0; i < bytes; i++)
			out.write((int) (v >> (8 * i)));
	}

	/** Two JPEGs in one file, the first with an APP2 MPF index whose second entry points at the second. */
	private static byte[] mpo(byte[] first, byte[] second)
	{
		// 88 bytes: the 2-byte length field, "MPF\0", an 8-byte header, a 2-byte entry count,
		// three 12-byte entries, a 4-byte next-directory offset and two 16-byte image entries.
		int appLength = 2 + 4 + 8 + 2 + 3 * 12 + 4 + 32;
		// 10 is the file offset of the "II" header: start marker 2, segment marker 2, length 2 and
		// "MPF\0" 4; the second image's offset is stored relative to it.
		int mpHeader = 2 + 4 + 4;
		// The first part grows by the inserted marker (2) and segment (appLength), so the second
		// JPEG starts at first.length + 2 + appLength.
		long secondAt = first.length + 2 + appLength;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(first, 0, 2);
		out.write(0xFF);
		out.write(0xE2);
		// The segment length is written high byte first, while everything after "II" is
		// little-endian.
		out.write(appLength >> 8);
		out.write(appLength);
		out.writeBytes("MPF\0".getBytes());
		out.writeBytes("II".getBytes());
		// The value 42, then 8 as the offset of the entry directory, placed straight after the
		// 8-byte header.
		le(out, 42, 2);
		le(out, 8, 4);
		le(out, 3, 2);
		le(out, 0xB000, 2); le(out, 7, 2); le(out, 4, 4); out.writeBytes("0100".getBytes());
		le(out, 0xB001, 2); le(out, 4, 2); le(out, 1, 4); le(out, 2, 4);
		// The 32-byte image table sits at offset 50 = 8 + 2 + 3 * 12 + 4, right after the
		// next-directory field.
		le(out, 0xB002, 2); le(out, 7, 2); le(out, 32, 4); le(out, 8 + 2 + 3 * 12 + 4, 4);
		// An offset of 0 means no further directory follows.
		le(out, 0, 4);
		// First image entry: its size is the whole first part including the segment, and its
		// offset is 0.
		le(out, 0x20030000L, 4); le(out, first.length + 2 + appLength, 4); le(out, 0, 4); le(out, 0, 4);
		// Second image entry: its size is second.length, and its offset is counted from mpHeader.
		le(out, 0x20020000L, 4); le(out, second.length, 4); le(out, secondAt - mpHeader, 4); le(out, 0, 4);
		out.write(first, 2, first.length - 2);
		out.writeBytes(second);
		return out.toByteArray();
	}

	/**
	 * Compares red, green and blue separately, each within 11 of the expected value; the alpha
	 * byte is ignored.
	 */
	private static void near(int expected, int actual)
	{
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) < 12);
	}

	@Test
	public void twoImageMpoLoadsAsOneSideBySideImage() throws Exception
	{
		File file = new File(TestApp.home().toFile(), "pair.mpo");
		Files.write(file.toPath(), mpo(jpeg(0xc83232), jpeg(0x3232c8)));

		GVImage image = ImageLoader.loadImage(new UniFile(file));

		assertEquals(32, image.getWidth());
		assertEquals(16, image.getHeight());
		// The data is row-major with width 32, so index 8 + 8 * 32 is (8, 8) in the left half and
		// 24 + 8 * 32 is (24, 8) in the right half.
		near(0xc83232, image.getData()[8 + 8 * 32]);
		near(0x3232c8, image.getData()[24 + 8 * 32]);
	}
}
