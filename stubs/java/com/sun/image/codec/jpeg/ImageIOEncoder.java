/*
 * Stand-in for the com.sun.image.codec.jpeg codec that was removed from the JDK, backed by
 * javax.imageio. Only the members the program calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ImageIOEncoder implements JPEGImageEncoder
{
	private static final String FORMAT = "javax_imageio_jpeg_image_1.0";

	private final OutputStream out;
	private JPEGEncodeParam param = new JPEGEncodeParam();

	ImageIOEncoder(OutputStream out)
	{
		this.out = out;
	}

	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
	{
		// The image argument is ignored, so the defaults never depend on it, whereas the JDK's
		// codec built its default parameters from the image's colour layout.
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param)
	{
		this.param = param;
	}

	public void encode(BufferedImage image) throws IOException
	{
		int type = image.getType();
		if (type != BufferedImage.TYPE_INT_RGB && type != BufferedImage.TYPE_3BYTE_BGR && type != BufferedImage.TYPE_BYTE_GRAY)
		{
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
			image = rgb;
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(Math.max(0f, Math.min(1f, param.quality)));
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), writeParam);
		Node tree = metadata.getAsTree(FORMAT);
		Element jfif = (Element) ((Element) tree).getElementsByTagName("app0JFIF").item(0);
		if (jfif != null)
		{
			jfif.setAttribute("resUnits", Integer.toString(param.densityUnit));
			jfif.setAttribute("Xdensity", Integer.toString(param.xDensity));
			jfif.setAttribute("Ydensity", Integer.toString(param.yDensity));
			metadata.setFromTree(FORMAT, tree);
		}
		MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
		try
		{
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, metadata), writeParam);
		}
		finally
		{
			stream.flush();
			writer.dispose();
		}
	}
}
