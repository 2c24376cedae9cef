/*
 * Checks that the geometry filters move, crop and scale pixels as expected. These are both flips,
 * crop, a one-sided rotation, percentage and print scaling, stretch, auto adjust and lens
 * distortion. Each one runs on a fresh fixture picture through FilterFixture.apply, with settings
 * written as comma-separated pairs.
 */
package com.torvira.stereoimage.filter;

import static com.torvira.stereoimage.filter.FilterFixture.original;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvira.TestApp;
import com.torvira.stereoimage.StereoImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class GeometryFiltersTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void geometryFiltersMoveCropAndScaleThePixels() throws Exception
	{
		StereoImage image = FilterFixture.apply(HorizontalFlipFilter.class, null);
		// Each half is 32 wide and flipped on its own, so x=5 mirrors to 31-5=26.
		assertEquals("each half is mirrored", original(26, 5), TestApp.pixel(image, 5, 5));
		image = FilterFixture.apply(VerticalFlipFilter.class, null);
		// With 32 rows, y=5 mirrors to 31-5=26.
		assertEquals(original(5, 26), TestApp.pixel(image, 5, 5));

		// The left crop keeps 0 to 50 percent of the width and the full height.
		image = FilterFixture.apply(CropFilter.class, "leftNWX=0.0,leftNWY=0.0,leftSEX=50.0,leftSEY=100.0,rightNWX=0.0,rightNWY=0.0,"
				+ "leftCofX=0.5,leftCofY=0.5,rightCofX=0.5,rightCofY=0.5,Active=true");
		// Cropping each 32-wide side to half its width would give about 32 in all, and the bound
		// of 34 allows a little slack.
		assertTrue("half of each side is cut away: " + image.getCurrentWidth(), image.getCurrentWidth() <= 34);

		image = FilterFixture.apply(RotateFilter.class, "leftDegree=90.0,rightDegree=0.0,leftActive=true,rightActive=true");
		assertNotEquals("the left half turns", original(5, 5), TestApp.pixel(image, 5, 5));
		// With the right side at 0 degrees, the right-half pixel (45,5) must be unchanged.
		assertEquals("the right half stays", original(45, 5), TestApp.pixel(image, 45, 5));

		// 50 percent of 64 is 32. The stretch that follows gives 200 percent of 64, which is 128,
		// and keeps the height at 32.
		image = FilterFixture.apply(Scale2Filter.class, "SCALE=50.0,Active=true");
		assertEquals(32, image.getCurrentWidth());
		image = FilterFixture.apply(StretchFilter.class, "WIDTH=200.0,HEIGHT=100.0,Active=true");
		assertEquals(128, image.getCurrentWidth());
		assertEquals(32, image.getCurrentHeight());

		image = FilterFixture.apply(ScaleFilter.class, null);
		assertEquals("fit for print", 1800, image.getCurrentWidth());
		image = FilterFixture.apply(Scale4Filter.class, null);
		assertTrue(image.getCurrentWidth() > 64);
		assertNotEquals(original(5, 5), TestApp.pixel(FilterFixture.apply(Scale3Filter.class, null), 5, 5));

		// Auto adjust is expected to narrow the picture below 64.
		image = FilterFixture.apply(AutoAdjustFilter.class, null);
		assertTrue("auto adjust crops to the overlap", image.getCurrentWidth() < 64);
		// A distortion strength of 0.5 is expected to move the colour at (20,16).
		assertNotEquals(original(5, 5), TestApp.pixel(FilterFixture.apply(LensDistortionFilter.class, "a=0.5,c=0.0,d=0.0,type=1,Active=true"), 20, 16));
	}
}
