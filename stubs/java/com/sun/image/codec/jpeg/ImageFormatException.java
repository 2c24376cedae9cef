/*
 * Stand-in for the com.sun.image.codec.jpeg codec that was removed from the JDK, backed by
 * javax.imageio. Only the members the program calls.
 */
package com.sun.image.codec.jpeg;

/** Data that is no JPEG the decoder can read. */
public class ImageFormatException extends RuntimeException
{
	public ImageFormatException(String message)
	{
		super(message);
	}
}
