/*
 * Stand-in for the com.sun.image.codec.jpeg codec that was removed from the JDK, backed by
 * javax.imageio. Only the members the program calls.
 */
package com.sun.image.codec.jpeg;

/** Quality (0..1) and the JFIF density written by the encoder. */
public class JPEGEncodeParam
{
	public static final int DENSITY_UNIT_ASPECT_RATIO = 0;
	public static final int DENSITY_UNIT_DOTS_INCH = 1;
	public static final int DENSITY_UNIT_DOTS_CM = 2;

	float quality = 0.75f;
	int densityUnit = DENSITY_UNIT_ASPECT_RATIO;
	int xDensity = 1;
	int yDensity = 1;

	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = quality;
	}

	public void setDensityUnit(int unit)
	{
		densityUnit = unit;
	}

	public void setXDensity(int density)
	{
		xDensity = density;
	}

	public void setYDensity(int density)
	{
		yDensity = density;
	}
}
