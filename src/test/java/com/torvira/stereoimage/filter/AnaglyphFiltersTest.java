/*
 * Applies each anaglyph filter to the FilterFixture pair and checks pixel (5, 5) of the 32-wide
 * result against the same point in the left and right halves. The first eight filters are checked
 * channel by channel from a short code string, and the others only for width and a changed pixel.
 */
package com.torvira.stereoimage.filter;

import static com.torvira.stereoimage.filter.FilterFixture.channel;
import static com.torvira.stereoimage.filter.FilterFixture.luminance;
import static com.torvira.stereoimage.filter.FilterFixture.original;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torvira.TestApp;
import com.torvira.stereoimage.StereoImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnaglyphFiltersTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/** Expected red, green and blue from the left (L) and right (R) pixel: 'r', 'g', 'b' take that channel, 'y' the luminance, '0' nothing. */
	private static void check(Class<? extends BaseFilter> type, String left, String right) throws Exception
	{
		// null settings means the filter runs with its defaults.
		StereoImage image = FilterFixture.apply(type, null);
		assertEquals(type.getSimpleName() + " is one picture", 32, image.getCurrentWidth());
		// (5, 5) in the left half and (37, 5), 32 columns further, the same point in the right
		// half.
		int l = original(5, 5), r = original(37, 5);
		int p = TestApp.pixel(image, 5, 5);
		for (int c = 0; c < 3; c++)
		{
			// Channel 0 is red (shift 16), 1 is green (8) and 2 is blue (0).
			int shift = 16 - 8 * c;
			// A '-' in the left code means this channel comes from the right pixel.
			char from = left.charAt(c) != '-' ? left.charAt(c) : right.charAt(c);
			int source = left.charAt(c) != '-' ? l : r;
			// For TrueAnaglyphFilter, "y--" and "-0y" give red = luminance of the left pixel,
			// green = 0 and blue = luminance of the right pixel; for 'g', indexOf gives 1, so the
			// shift is 8.
			int expected = from == 'y' ? luminance(source) : from == '0' ? 0 : channel(source, 16 - 8 * "rgb".indexOf(from));
			// A tolerance of 2 allows for rounding in the filters.
			assertEquals(type.getSimpleName() + " channel " + c + " of " + Integer.toHexString(p), expected, channel(p, shift), 2);
		}
	}

	@Test
	public void eachAnaglyphMixesTheHalvesInItsOwnWay() throws Exception
	{
		check(TrueAnaglyphFilter.class, "y--", "-0y");
		check(TrueRedGreenAnaglyphFilter.class, "y--", "-y0");
		check(GrayAnaglyphFilter.class, "y--", "-yy");
		check(GreyYellowBlueAnaglyphFilter.class, "yy-", "--y");
		check(FullColorAnaglyphFilter.class, "r--", "-gb");
		check(FullYellowBlueAnaglyphFilter.class, "rg-", "--b");
		check(HalfColorAnaglyphFilter.class, "y--", "-gb");
		check(HalfColorYellowBlueAnaglyphFilter.class, "rg-", "--y");
		// These filters have no single-channel code here, so only the width and a changed pixel
		// are checked.
		for (Class<? extends BaseFilter> type : java.util.Arrays.asList(OptimizedAnaglyphFilter.class,
				OptimizedYellowBlueAnaglyphFilter.class, AmberBlueAnaglyphFilter.class, AnaluxFilter.class, LogicalFilter.class))
		{
			StereoImage image = FilterFixture.apply(type, null);
			assertEquals(type.getSimpleName(), 32, image.getCurrentWidth());
			assertNotEquals(type.getSimpleName(), original(5, 5), TestApp.pixel(image, 5, 5));
		}
	}
}
