/*
 * Stand-in for the com.sun.image.codec.jpeg codec that was removed from the JDK, backed by
 * javax.imageio. Only the members the program calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageDecoder
{
	/** The decoded image, always of TYPE_INT_RGB. */
	BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException;
}
