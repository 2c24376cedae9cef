/*
 * Checks the format filters that rearrange the two halves of the 64x32 side-by-side fixture. These
 * are stacking, row, column and checkerboard interlacing, left-right-left, half, duplicate, side
 * swap, copy and three card layouts. Each filter runs on a fresh fixture picture, and the result
 * is judged by its size and, for most, one or two pixel positions.
 */
package com.torvira.stereoimage.filter;

import static com.torvira.stereoimage.filter.FilterFixture.original;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereoimage.StereoImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormatFiltersTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Fails unless the picture's current size is exactly width by height after a filter.
	 */
	private static void size(StereoImage image, int width, int height)
	{
		assertEquals(width, image.getCurrentWidth());
		assertEquals(height, image.getCurrentHeight());
	}

	@Test
	public void interlacingAndFormatsRearrangeTheHalves() throws Exception
	{
		StereoImage image = FilterFixture.apply(AboveBelowFilter.class, null);
		size(image, 32, 64);
		// The int pixels widen to double here, and a delta of 0 keeps the match exact.
		assertEquals("left on top", original(5, 5), TestApp.pixel(image, 5, 5), 0);
		// The right half is placed 32 rows under the left, so right-half pixel (37,5) lands at
		// (5,37).
		assertEquals("right below", original(37, 5), TestApp.pixel(image, 5, 37), 0);

		// The working buffer is zeroed before interlacing, so any pixel the filter fails to write
		// stays 0 and the non-zero check on the last row and column means something.
		java.util.Arrays.fill(GVImage.getWorkingImage(1, 1).getData(), 0);
		image = FilterFixture.apply(RowInterlacedFilter.class, null);
		size(image, 32, 32);
		// Left-half pixels always have red byte 0x80 and right-half pixels blue byte 0x80, while
		// the other byte, y*4, stays below 0x80. If row 4 came from the left, row 5 must come from
		// the right and its blue byte must be 0x80. Otherwise row 4 is the right-half row and its
		// own blue byte is checked.
		assertEquals("rows alternate between the halves", 0x80,
				(TestApp.pixel(image, 5, 4) >> 16) == 0x80 ? TestApp.pixel(image, 5, 5) & 0xff : TestApp.pixel(image, 5, 4) & 0xff);
		assertTrue("the last row and column are written", TestApp.pixel(image, 31, 31) != 0);

		java.util.Arrays.fill(GVImage.getWorkingImage(1, 1).getData(), 0);
		image = FilterFixture.apply(ColumnInterlacedFilter.class, null);
		size(image, 32, 32);
		// The same test turned sideways: whichever of columns 4 and 5 does not carry the left
		// half's red 0x80 must carry the right half's blue 0x80.
		assertEquals("columns alternate between the halves", 0x80,
				(TestApp.pixel(image, 4, 5) >> 16) == 0x80 ? TestApp.pixel(image, 5, 5) & 0xff : TestApp.pixel(image, 4, 5) & 0xff);
		assertTrue("the last row is written", TestApp.pixel(image, 5, 31) != 0);

		image = FilterFixture.apply(CheckboardInterlacedFilter.class, null);
		size(image, 32, 32);

		image = FilterFixture.apply(LrlFilter.class, null);
		// The output is three 32-wide copies, so the second left copy starts at x=64 and (69,5)
		// must hold left pixel (5,5).
		size(image, 96, 32);
		assertEquals("left, right, left", original(5, 5), TestApp.pixel(image, 69, 5));

		image = FilterFixture.apply(HalfFilter.class, null);
		size(image, 32, 32);
		image = FilterFixture.apply(DuplicateFilter.class, null);
		size(image, 128, 32);

		image = FilterFixture.apply(SideSwapFilter.class, null);
		assertEquals(original(37, 5), TestApp.pixel(image, 5, 5));
		assertEquals(original(5, 5), TestApp.pixel(image, 37, 5));

		image = FilterFixture.apply(CopyFilter.class, null);
		assertEquals("the left half is copied over the right", original(5, 5), TestApp.pixel(image, 37, 5));

		// The card layouts are expected at fixed sizes, whatever the 64x32 input.
		size(FilterFixture.apply(StereoCardFilter.class, null), 1653, 1181);
		size(FilterFixture.apply(HolmesCardFilter.class, null), 1800, 1200);
		size(FilterFixture.apply(LenticularFilter.class, null), 1181, 1181);
	}
}
