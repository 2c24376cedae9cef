package com.torvira.stereoimage.filter;

import com.torvira.TestApp;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.StereoImage;

/**
 * Applies a filter as a script does: a new instance, its saved settings, then
 * applyFilterAndSettingsTo, on a 64x32 side-by-side picture whose left half is reddish and right
 * half bluish, with gradients so that geometry shows and a white square in each half.
 */
final class FilterFixture
{
	static final int W = 64;
	static final int H = 32;
	static final int[] PICTURE = new int[W * H];

	static
	{
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				PICTURE[x + y * W] = x < W / 2 ? 0x800000 | (x * 4) << 8 | y * 4 : 0x000080 | (x * 2) << 8 | (y * 4) << 16;
		// a white square in each half, an edge for the convolutions
		for (int y = 10; y < 14; y++)
			for (int x = 10; x < 14; x++)
				PICTURE[x + y * W] = PICTURE[x + 32 + y * W] = 0xffffff;
	}

	private FilterFixture()
	{
	}

	static int original(int x, int y)
	{
		return PICTURE[x + y * W];
	}

	/** The picture after the filter, set up by settings ("key=value" pairs separated by commas). */
	static StereoImage apply(Class<? extends BaseFilter> type, String settings) throws Exception
	{
		BaseFilter filter = type.getDeclaredConstructor().newInstance();
		if (settings != null)
			filter.setDefinitionString(settings.replace(',', Script.CURRENCY));
		filter.setActive();
		StereoImage image = TestApp.stereoImage(W, H, PICTURE);
		filter.applyFilterAndSettingsTo(image, null, false);
		return image;
	}

	static int channel(int rgb, int shift)
	{
		return (rgb >> shift) & 0xff;
	}

	static int luminance(int rgb)
	{
		return (int) (0.299 * channel(rgb, 16) + 0.587 * channel(rgb, 8) + 0.114 * channel(rgb, 0));
	}
}
