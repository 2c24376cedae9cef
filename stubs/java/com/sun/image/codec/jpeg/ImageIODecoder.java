/*
 * Stand-in for the com.sun.image.codec.jpeg codec that was removed from the JDK, backed by
 * javax.imageio. Only the members the program calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

class ImageIODecoder implements JPEGImageDecoder
{
	private final InputStream in;

	ImageIODecoder(InputStream in)
	{
		this.in = in;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException
	{
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
		if (!readers.hasNext())
			throw new ImageFormatException("No JPEG reader");
		ImageReader reader = readers.next();
		MemoryCacheImageInputStream stream = new MemoryCacheImageInputStream(in);
		try
		{
			reader.setInput(stream, true, true);
			// Data that ImageIO cannot decode fails here with ImageIO's own IOException, not the
			// ImageFormatException that the JDK codec threw.
			BufferedImage image = reader.read(0);
			if (image.getType() == BufferedImage.TYPE_INT_RGB)
				return image;
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
			return rgb;
		}
		finally
		{
			reader.dispose();
		}
	}
}
