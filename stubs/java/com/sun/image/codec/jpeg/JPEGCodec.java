/*
 * Stand-in for the com.sun.image.codec.jpeg codec that was removed from the JDK, backed by
 * javax.imageio. Only the members the program calls.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

public class JPEGCodec
{
	private JPEGCodec()
	{
	}

	/** Decodes the next JPEG from the stream's current position. */
	public static JPEGImageDecoder createJPEGDecoder(InputStream in)
	{
		return new ImageIODecoder(in);
	}

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new ImageIOEncoder(out);
	}
}
