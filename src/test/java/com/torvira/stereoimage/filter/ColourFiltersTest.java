package com.torvira.stereoimage.filter;

import static com.torvira.stereoimage.filter.FilterFixture.channel;
import static com.torvira.stereoimage.filter.FilterFixture.original;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Applies each colour and tone filter to the FilterFixture picture with settings strings and
 * checks pixel (5, 5) channel by channel against the original.
 */
public class ColourFiltersTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Applies the filter with the given settings, or its defaults when null, and reads the pixel
	 * at (5, 5).
	 */
	private static int after(Class<? extends BaseFilter> type, String settings) throws Exception
	{
		return TestApp.pixel(FilterFixture.apply(type, settings), 5, 5);
	}

	@Test
	public void colourAndToneFiltersChangeTheChannelsAsSet() throws Exception
	{
		int before = original(5, 5);

		int grey = after(GrayScaleFilter.class, null);
		assertTrue(Integer.toHexString(grey), channel(grey, 16) == channel(grey, 8) && channel(grey, 8) == channel(grey, 0));

		// Brightness +40 on all channels must raise green and blue above the original.
		int brighter = after(ContrastAndBrightnessFilter.class, "brightness=40.0,channels=7,contrast=0.0,leftActive=true,rightActive=true");
		assertTrue(Integer.toHexString(brighter), channel(brighter, 8) > channel(before, 8) && channel(brighter, 0) > channel(before, 0));

		// Gamma 2.0 on red only, so red changes and green stays within 1.
		int gamma = after(GammaCorrectionFilter.class, "red=2.0,green=1.0,blue=1.0,leftActive=true,rightActive=true");
		assertNotEquals("gamma on red", channel(before, 16), channel(gamma, 16));
		assertEquals("green untouched", channel(before, 8), channel(gamma, 8), 1);

		// The red row is all zero, so red becomes 0, while green and blue keep their identity
		// weights of 100.
		int mixed = after(ChannelMixerFilter.class, "red-red=0.0,red-green=0.0,red-blue=0.0,red-constant=0.0,green-green=100.0,blue-blue=100.0,"
				+ "green-red=0.0,green-blue=0.0,green-constant=0.0,blue-red=0.0,blue-green=0.0,blue-constant=0.0,leftActive=true,rightActive=true");
		assertEquals("no red left", 0, channel(mixed, 16));

		int unsaturated = after(HueAndSaturationFilter.class, "saturation=-100,hue=0,leftActive=true,rightActive=true");
		// At saturation -100, the red-blue gap must shrink below the original red-blue difference.
		assertTrue(Integer.toHexString(unsaturated), Math.abs(channel(unsaturated, 16) - channel(unsaturated, 0)) < channel(before, 16) - channel(before, 0));

		// These three filters are only checked to change the pixel at their defaults.
		for (Class<? extends BaseFilter> type : java.util.Arrays.asList(ShadowCorrectionFilter.class, ColorAutoAdjustFilter.class, HistogramFilter.class))
			assertNotEquals(type.getSimpleName(), before, after(type, null));
	}
}
