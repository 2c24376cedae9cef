/*
 * Checks that the convolution and effect filters really alter the fixture picture. Emboss must
 * give mid-grey at one point, the matrix filter must change one pixel, and seven more filters must
 * each change at least one pixel. Those seven are loaded by name with their saved settings.
 */
package com.torvira.stereoimage.filter;

import static com.torvira.stereoimage.filter.FilterFixture.original;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.torvira.TestApp;

import org.junit.BeforeClass;
import org.junit.Test;

public class EffectFiltersTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * Counts the fixture pixels that differ after the filter. Only the low 24 bits of the result
	 * are compared, so an alpha byte alone never counts as a change: 0xff800000 against 0x800000
	 * counts as equal.
	 */
	private static int changed(Class<? extends BaseFilter> type, String settings) throws Exception
	{
		int[] data = FilterFixture.apply(type, settings).getCurrentData();
		int count = 0;
		for (int i = 0; i < FilterFixture.PICTURE.length; i++)
			if ((data[i] & 0xffffff) != FilterFixture.PICTURE[i])
				count++;
		return count;
	}

	@Test
	public void convolutionAndEffectFiltersChangeThePicture() throws Exception
	{
		assertEquals("emboss gives grey in flat areas", 0x7f7f7f, TestApp.pixel(FilterFixture.apply(EmbossFilter.class, null), 5, 5));
		assertNotEquals(original(5, 5), TestApp.pixel(FilterFixture.apply(MatrixFilter.class, null), 5, 5));
		String[][] cases = {
				{"SharpenFilter", "sharpen=80.0,channel=0,leftActive=true,rightActive=true"},
				{"SoftenFilter", "channel=0,matrix=2,leftActive=true,rightActive=true"},
				{"MeanRemovalFilter", "channel=0,Strength=80.0,leftActive=true,rightActive=true"},
				{"EdgePreservingSmoothFilter", "gauss=false,threshold=80.0,leftActive=true,rightActive=true"},
				{"GaussianBlurFilter", null}, {"MedianFilter", null}, {"CartoonFilter", null}};
		for (String[] c : cases)
		{
			// The name is joined to the filter package, so a missing class throws
			// ClassNotFoundException and fails the test. A null settings string keeps the filter's
			// defaults.
			@SuppressWarnings("unchecked")
			Class<? extends BaseFilter> type = (Class<? extends BaseFilter>) Class.forName("com.torvira.stereoimage.filter." + c[0]);
			assertNotEquals(c[0] + " leaves the picture as it was", 0, changed(type, c[1]));
		}
	}
}
