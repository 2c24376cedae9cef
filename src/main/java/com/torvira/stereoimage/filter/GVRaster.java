package com.torvira.stereoimage.filter;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.SinglePixelPackedSampleModel;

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
}
