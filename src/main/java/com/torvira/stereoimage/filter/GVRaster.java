package com.torvira.stereoimage.filter;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

import sun.awt.image.IntegerInterleavedRaster;

/**
 * Int raster over a caller's array, with bands in red, green, blue and optional alpha order to
 * match cm and cmAlpha.
 */
public class GVRaster extends IntegerInterleavedRaster
{
	final static int[] bitMask = { 0xFF0000, 0xFF00, 0xFF };

	final static int[] alphaBitMask = { 0xFF0000, 0xFF00, 0xFF, 0xFF << 24 };

	public GVRaster(int w, int h, int[] data)
	{
		// DataBufferInt uses data without copying, so the raster and GVImage share pixels.
		super(
				new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, w, h, bitMask),
				new DataBufferInt(data, data.length),
				new Point(0, 0));
	}

	public GVRaster(int w, int h, int[] data, boolean alphaChannel)
	{
		super(
				new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, w, h, alphaChannel ? alphaBitMask : bitMask),
				new DataBufferInt(data, data.length),
				new Point(0, 0));
	}

	/**
	 * The same int raster over the caller's array, made by the JDK itself. Since Java 9 an image
	 * over a raster class of the program's own is TYPE_CUSTOM, which GVImage.getData and the
	 * drawing code do not read as packed ints; over this one it is TYPE_INT_RGB.
	 */
	public static WritableRaster create(int w, int h, int[] data, boolean alphaChannel)
	{
		return Raster.createWritableRaster(
				new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, w, h, alphaChannel ? alphaBitMask : bitMask),
				new DataBufferInt(data, data.length),
				new Point(0, 0));
	}
}
