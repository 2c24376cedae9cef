/*
 * Paints a pure red square on a grey picture, runs AntiRedEyeFilter, and checks that only the red
 * channel inside the square changes.
 */
package com.torvira.stereoimage.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torvira.TestApp;
import com.torvira.stereoimage.StereoImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class AntiRedEyeFilterTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void redPatchIsFilledAndChangedWhileTheRestStays() throws Exception
	{
		int w = 40, h = 30;
		int[] rgb = new int[w * h];
		java.util.Arrays.fill(rgb, 0x808080);
		// A 10x10 patch at x 15..24, y 10..19 of the 40x30 picture.
		for (int y = 10; y < 20; y++)
			for (int x = 15; x < 25; x++)
				rgb[x + y * w] = 0xdc2828;
		StereoImage image = TestApp.stereoImage(w, h, rgb);

		new AntiRedEyeFilter().applyFilterTo(image);

		// (20, 15) lies inside the patch, while (5, 5) is in the grey surround.
		assertNotEquals("the middle of the red patch is corrected", 0xdc2828, TestApp.pixel(image, 20, 15));
		// The low 16 bits, green and blue, must stay 0x28 each, so only red may change.
		assertEquals("green and blue of the patch stay", 0x2828, TestApp.pixel(image, 20, 15) & 0xffff);
		assertEquals("grey pixels stay", 0x808080, TestApp.pixel(image, 5, 5));
	}
}
