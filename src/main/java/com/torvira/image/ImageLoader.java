/*
 * Decodes an image file into a GVImage, chosen by extension. Files ending in png go through
 * ImageIO. Files ending in mpo become one side-by-side image built from two embedded JPEG streams.
 * Anything else is decoded as JPEG with the com.sun codec, falling back to an ImageIO reader for
 * truncated files, or read through ImageIO by URL when not local. Only that last JPEG/URL path is
 * then checked for a 500x580 framed layout, which is rearranged into a side-by-side image.
 */
package com.torvira.image;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.mpextension.MPDirectory;
import com.drew.metadata.mpextension.MPEntry;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.TruncatedFileException;
import com.torvira.io.GVFileInputStream;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Utility class for loading jpg and png images.
 */
public class ImageLoader {
    /**
     * Returns null if a JPEG fails to decode for any reason other than truncation; the png and mpo
     * branches return early and skip the framed-layout check.
     */
    public static GVImage loadImage(UniFile file) {
	Logger logger = new Logger("Loading image");
	GVImage result;
	if (file.getExtention().equals("png")) {
	    result = loadPNG(file);
	    logger.endLog();
	    return result;
	}
	if (file.getExtention().equals("mpo")) {
	    result = loadMPO(file);
	    logger.endLog();
	    return result;
	}
	GVImage srcImage = null;
	if (file.isLocal()) {
	    GVFileInputStream fis = null;
	    try {
		fis = new GVFileInputStream(file);
		fis.showProgress();
		JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(fis);
		srcImage = new GVImage(decoder.decodeAsBufferedImage());
	    } catch (Exception e) {
		if (e instanceof TruncatedFileException) {
		    // A truncated JPEG is retried with the first ImageIO reader able to read the file.
		    srcImage = loaderType2(file);
		} else {
		    e.printStackTrace();
		}
	    }
	    if (fis != null) {
		try {
		    fis.close();
		} catch (IOException e1) {
		}
	    }
	    logger.endLog();
	} else {
	    try {
		srcImage = new GVImage(ImageIO.read(file.getURL()));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return handleSuper3DStationImages(srcImage);
    }

    /**
     * Starts from a 1x1 image, so a failure or an unknown format returns that image rather than
     * null.
     */
    private static GVImage loaderType2(UniFile file) {
	GVImage srcImage = new GVImage(1, 1);
	ImageInputStream input = null;
	ImageReader reader = null;
	try {
	    input = ImageIO.createImageInputStream(file.getFile());
	    Iterator iter = ImageIO.getImageReaders(input);
	    if (iter.hasNext()) {
		reader = (ImageReader) iter.next();
		reader.setInput(input);
		srcImage = new GVImage(reader.read(0, reader.getDefaultReadParam()));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (reader != null) {
		reader.dispose();
	    }
	    if (input != null) {
		try {
		    input.close();
		} catch (IOException e1) {
		}
	    }
	}
	return srcImage;
    }

    private static int jalla(int l, int m, int n, int o, boolean bigendian) {
	if (bigendian) {
	    return (l + (m << 8) + (n << 16) + (o << 24));
	} else {
	    return ((l << 24) + (m << 16) + (n << 8) + o);
	}
    }

    private static int jalla(int l, int m, boolean bigendian) {
	if (bigendian) {
	    return (l + (m >> 8));
	} else {
	    return ((l >> 8) + m);
	}
    }

    static Class mpDirectoryClass;

    /**
     * Builds an image twice the first frame's width. The first frame fills the left half; the
     * stream is reopened and skipped ahead by the first MP entry's offset, and the next frame
     * decoded there fills the right half. Non-local files yield 1x1; an exception returns what was
     * filled so far, or null if the first decode failed.
     */
    private static GVImage loadMPO(UniFile file) {
	if (!file.isLocal()) {
	    return new GVImage(1, 1);
	}
	GVImage result = null;
	GVFileInputStream fis = null;
	try {
	    fis = new GVFileInputStream(file);
	    fis.showProgress();
	    BufferedImage part1decoder = JPEGCodec.createJPEGDecoder(fis).decodeAsBufferedImage();
	    fis.close();
	    fis = new GVFileInputStream(file);
	    fis.showProgress();
	    int width = part1decoder.getWidth();
	    result = new GVImage(width * 2, part1decoder.getHeight());
	    int[] rgb = result.getData();
	    int[] rgbsource = ((DataBufferInt) part1decoder.getRaster().getDataBuffer()).getData();
	    // Destination rows are 2*width long; e.g. with width 4, pixel (0,1) goes to index 8 on the
	    // left and 12 on the right.
	    for (int i = 0; i < width; i++) {
		for (int j = 0; j < part1decoder.getHeight(); j++) {
		    rgb[i + (j * width * 2)] = rgbsource[i + (j * width)];
		}
	    }
	    try {
		// The directory class is looked up once and kept in mpDirectoryClass; if the tag is absent
		// or lookup fails, nothing is skipped and the next decode starts at the beginning of the
		// file.
		MPDirectory mpDirectory = (MPDirectory) JpegMetadataReader.readExifMetadata(file).getDirectory((mpDirectoryClass == null ? mpDirectoryClass = classForName("com.drew.metadata.mpextension.MPDirectory") : mpDirectoryClass));
		if (mpDirectory.containsTag(0xb002)) {
		    MPEntry[] entries = (MPEntry[]) mpDirectory.getTag(0xb002).getValue();
		    fis.skip(entries[0].getOffset());
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    part1decoder = JPEGCodec.createJPEGDecoder(fis).decodeAsBufferedImage();
	    rgbsource = ((DataBufferInt) part1decoder.getRaster().getDataBuffer()).getData();
	    // The second frame is read as if it had the first frame's width; its own height bounds the
	    // rows.
	    for (int i = 0; i < width; i++) {
		for (int j = 0; j < part1decoder.getHeight(); j++) {
		    rgb[i + (j * width * 2) + width] = rgbsource[i + (j * width)];
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (fis != null) {
	    try {
		fis.close();
	    } catch (IOException e1) {
	    }
	}
	return result;
    }

    private static GVImage loadPNG(UniFile file) {
	GVImage srcImage = null;
	try {
	    if (file.isLocal()) {
		srcImage = new GVImage(ImageIO.read(file.getFile()));
	    } else {
		srcImage = new GVImage(ImageIO.read(file.getURL()));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return srcImage;
    }

    /**
     * Some images come with a big black frame around the content. Such images are
     * detected and rearranged into a side-by-side image.
     *
     * @param srcImage
     */
    public static GVImage handleSuper3DStationImages(final GVImage srcImage) {
	final int width = 500;
	final int height = 580;
	/* Start detection */
	if (srcImage != null && srcImage.getWidth() == width && srcImage.getHeight() == height) {
	    // Counts pixels with any channel above 8 in the side bands (columns 0-32 and 465-499 of
	    // rows 0-256) and in every column of rows 258-278.
	    final int[] rgb = srcImage.getData();
	    int dataCount = 0;
	    for (int y = 0; y < 257; y++) {
		for (int x = 0; x < 33; x++) {
		    int curr = rgb[x + (y * width)];
		    if (curr != 0 && SMMath.max((curr >> 16) & 0xff, (curr >> 8) & 0xff, curr & 0xff) > 8) {
			dataCount++;
		    }
		}
		for (int x = 465; x < width; x++) {
		    int curr = rgb[x + (y * width)];
		    if (curr != 0 && SMMath.max((curr >> 16) & 0xff, (curr >> 8) & 0xff, curr & 0xff) > 8) {
			dataCount++;
		    }
		}
	    }
	    for (int y = 258; y < 279; y++) {
		for (int x = 0; x < width; x++) {
		    int curr = rgb[x + (y * width)];
		    if (curr != 0 && SMMath.max((curr >> 16) & 0xff, (curr >> 8) & 0xff, curr & 0xff) > 8) {
			dataCount++;
		    }
		}
	    }
	    /* End of detection; little data in the frame areas means a framed image */
	    if (dataCount < 2000) {
		GVImage result = new GVImage(width * 2, 290);
		result.drawImage(srcImage, 0, 290, width, 290, 0, 0);
		result.drawImage(srcImage, new Rectangle(35, 0, width - 70, 256), new Rectangle(500, 0, width, 290));
		return result;
	    }
	}
	return srcImage;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
