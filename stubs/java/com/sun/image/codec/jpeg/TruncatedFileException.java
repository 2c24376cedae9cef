/*
 * Stand-in for the com.sun.image.codec.jpeg codec that was removed from the JDK, backed by
 * javax.imageio. Only the members the program calls.
 */
package com.sun.image.codec.jpeg;

/** A JPEG stream that ends before its image does. */
public class TruncatedFileException extends RuntimeException
{
	public TruncatedFileException(String message)
	{
		super(message);
	}
}
