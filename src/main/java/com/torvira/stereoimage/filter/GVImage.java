/*
 * Holds an image as a row-major array of packed 0xRRGGBB ints plus a width and height, and draws
 * straight into that array: region copies with edge clamping, alpha blending, filled rectangles,
 * lines and points. Two shared static instances, a working and a current buffer, sit over static
 * arrays sized for five megapixels; getWorkingImage and getCurrentImage resize them, and
 * setWorkingAsCurrent exchanges their contents and sizes. For AWT, getFinalImage,
 * getFinalImageAlpha and getImage wrap the same int array rather than a copy, so pixels written
 * into it appear in those images. Sizes are checked loosely: a mismatch usually only prints a
 * message.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.ImageScaler;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Hashtable;

public class GVImage
{
	/**
	 * Masks only the low 24 bits, so getFinalImage and getImage ignore whatever sits in each
	 * pixel's top byte.
	 */
	static DirectColorModel cm = new DirectColorModel(24,
			0x00FF0000, // Red
			0x0000FF00, // Green
			0x000000FF // Blue
	);

	/**
	 * Reads the top byte as alpha; only getFinalImageAlpha uses it.
	 */
	static DirectColorModel cmAlpha = new DirectColorModel(32,
			0x00FF0000, // Red
			0x0000FF00, // Green
			0x000000FF, // Blue
			0xff000000 // Alpha
	);

	static Hashtable table = new Hashtable();

	/**
	 * Set separately only by the five-argument constructor; the other constructors make it equal
	 * to width and height, and no drawing method reads it.
	 */
	int orginalWidth = 0;

	int orginalHeight = 0;

	int width = 0;

	int height = 0;

	/**
	 * Pixel (x, y) is at x + y * width; the array may be longer than width * height, as the shared
	 * working buffer is after getWorkingImage.
	 */
	int[] data = null;

	/**
	 * Gives 5 * 1024 * 1024 = 5,242,880 ints per shared array. Static fields initialise in textual
	 * order, so this and the arrays must stay above workingImage and currentImage or those would
	 * wrap a null array.
	 */
	static int megapixels = 5;

	static int[] working = new int[megapixels * 1024 * 1024];

	static int[] current = new int[megapixels * 1024 * 1024];

	/**
	 * Starts as 1x1 over the whole working array; getWorkingImage later changes only its width and
	 * height, not the array, unless more room is needed.
	 */
	static GVImage workingImage = new GVImage(1, 1, working);

	static GVImage currentImage = new GVImage(1, 1, current);

	/**
	 * A 1x1 placeholder over its own one-int array; getFinalImage replaces it once this image's
	 * size differs.
	 */
	BufferedImage bufferedImage = new BufferedImage(cm, GVRaster.create(1, 1, new int[1], false), true, new Hashtable());

	Graphics graphics = bufferedImage.getGraphics();

	StereoTypeEnum stereoType = StereoTypeEnum.SIDEBYSIDE;

	/**
	 * Consulted only by drawAlphaImage; null means no clipping.
	 */
	private Rectangle clip = null;

	/**
	 * Make sure we have a memory efficient system, for working images
	 */
	public static GVImage getWorkingImage(int width, int height)
	{
		// Grows to whole mebi-ints plus one: 3000x2000 = 6,000,000; 6,000,000 / 1,048,576 = 5, so
		// 5 * 1,048,576 + 1,048,576 = 6,291,456 ints. Old pixels are not carried over, and the
		// static current array is left as it is.
		if (width * height > workingImage.getData().length)
		{
			System.out.println("New size " + width * height + "   old was " + workingImage.getData().length);
			working = new int[(((width * height/ (1024* 1024)) * 1024 * 1024))+(1024*1024)];
			workingImage.data= working;
		}
		// The size is set even without growth, so the buffer stays longer than width * height.
		workingImage.width = width;
		workingImage.height = height;
		return workingImage;
	}

	public static GVImage getCurrentImage(int width, int height)
	{
		// Unlike getWorkingImage there is no check or growth, so callers keep width * height
		// within the current array's length.
		currentImage.width = width;
		currentImage.height = height;
		return currentImage;
	}

	/**
	 * A fresh zero-filled array of exactly width * height ints, so the image starts black.
	 */
	public GVImage(int width, int height)
	{
		this(width, height, new int[width * height]);
	}

	public GVImage(int width, int height, int data[])
	{
		// The size check here repeats the one in the delegated constructor, so a short array
		// prints the warning twice.
		this(width, height, width, height, data);
		if (width * height > data.length)
		{
			System.out.println("GVIMAGE TOO SMALL!!!!");
		}
	}

	public GVImage(int width, int height, int orginalWidth, int orginalHeight, int[] data)
	{
		this.orginalWidth = orginalWidth;
		this.orginalHeight = orginalHeight;
		this.width = width;
		this.height = height;
		this.data = data;
		// A short array is only reported and kept; a later pixel index past its end throws.
		if (width * height > data.length)
		{
			System.out.println("GVIMAGE TOO SMALL!!!!");
		}
	}

	public GVImage(BufferedImage image)
	{
		// For int RGB and ARGB images the new GVImage shares the image's raster array, so drawing
		// into one changes the other; other types get a converted copy.
		this(image.getWidth(), image.getHeight(), getData(image));
	}

	public static int[] getData(BufferedImage image)
	{
		int[] data = null;
		// Returns the raster's own backing array, not a copy; for ARGB the alpha byte stays in the
		// top eight bits.
		if (image.getType() == BufferedImage.TYPE_INT_RGB || image.getType() ==  BufferedImage.TYPE_INT_ARGB)
			data = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		else if (image.getType() == BufferedImage.TYPE_3BYTE_BGR)
		{
			// Bytes come three per pixel as blue, green, red: bytes 0x10, 0x20, 0x30 become
			// 0x302010. The & 0xff masks keep negative Java bytes from sign-extending into the
			// other channels.
			data = new int[image.getWidth() * image.getHeight()];
			byte[] bdata = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
			int i = 0;
			for (int j = 0; j + 2 < bdata.length; j = j + 3)
			{
				data[i++] = ((((int) bdata[j + 2]) & 0xff) << 16) | (((int) (bdata[j + 1]) & 0xff) << 8) | (((int) (bdata[j])) & 0xff);
			}
		}
		else if (image.getType() == BufferedImage.TYPE_BYTE_GRAY)
		{
			data = new int[image.getWidth() * image.getHeight()];
			byte[] bdata = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
			int i = 0;
			// One byte per pixel; gray 0x80 becomes 0x808080.
			for (int j = 0; j < bdata.length ; j++)
			{
				// Spread the gray value over the red, green and blue channels
				data[i++] = (((int) bdata[j]) & 0xff)*0x010101;
			}
		}
		else
		{
			// Read as four bytes per pixel: the first three go to red, green and blue and the
			// fourth to the top byte, so bytes 1, 2, 3, 4 give 0x04010203.
			if (image.getType() == BufferedImage.TYPE_CUSTOM)
			{
				try
				{
					data = new int[image.getWidth() * image.getHeight()];
					byte[] bdata = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
					int i = 0;
					for (int j = 0; j + 3 < bdata.length; j = j + 4)
					{
						data[i++] =
							(((int) bdata[j + 3]) & 0xff) << 24 |
							(((int) bdata[j]) & 0xff) << 16 |
							(((int) bdata[j + 1]) & 0xff) << 8 |
							(((int) bdata[j + 2])) & 0xff;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// If the buffer is not byte-backed the cast throws; the partly filled array is
					// discarded and an all-black one returned.
					data = new int[image.getWidth() * image.getHeight()];
				}

			}
			else
			{
				// Any other type prints its number and yields an all-black array of the right
				// size.
				System.out.println("Unhandled imagetype "+image.getType());
				data = new int[image.getWidth() * image.getHeight()];
			}
		}
		return data;
	}

	public int getOrginalWidth()
	{
		return orginalWidth;
	}

	public void setOrginalWidth(int orginalWidth)
	{
		this.orginalWidth = orginalWidth;
	}

	public int getOrginalHeight()
	{
		return orginalHeight;
	}

	public void setOrginalHeight(int orginalHeight)
	{
		this.orginalHeight = orginalHeight;
	}

	public void setIsStereo(boolean stereo)
	{
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * Rebuilds the buffered image only when the size has changed.
	 */
	public BufferedImage getFinalImage()
	{
		// Only the size is compared: if data was replaced through setData, copy or setSize while
		// the size stayed the same, the image returned still wraps the old array.
		if (bufferedImage.getWidth() != width || bufferedImage.getHeight() != height)
		{
			// The raster wraps data directly, so later writes into data show in this image without
			// rebuilding it.
			bufferedImage = new BufferedImage(
					cm,
					GVRaster.create(width, height, data, false),
					true, new Hashtable());
			graphics = bufferedImage.getGraphics();
		}
		return bufferedImage;
	}

	public BufferedImage getFinalImageAlpha()
	{
		// Rebuilt on every call and stored in the shared field, so a following getFinalImage at
		// the same size returns this alpha image.
		bufferedImage = new BufferedImage(
				cmAlpha,
				GVRaster.create(width, height, data, true),
				true, new Hashtable());
		return bufferedImage;
	}

	public Graphics getGraphics()
	{
		// A new Graphics on each call; what it draws lands in data through the shared raster.
		return getFinalImage().getGraphics();
	}

	public Graphics getAlphaGraphics()
	{
		return getFinalImageAlpha().getGraphics();
	}

	public int[] getData()
	{
		// The live array, not a copy, and possibly longer than width * height.
		return data;
	}

	public void setData(int[] data)
	{
		// A wrong length is only reported; the array is used regardless.
		if (data.length != this.data.length || data.length != width * height)
		{
			System.out.println("Wrong array size....");
		}
		this.data = data;
	}

	public Image getImage()
	{
		// Scan width equals width, so rows are read from data with the same stride the drawing
		// methods use; newPixels pushes the array's present contents to consumers.
		MemoryImageSource mis = new MemoryImageSource(width, height, cm, data, 0, width);
		mis.setAnimated(true);
		mis.setFullBufferUpdates(true);
		Image image = Toolkit.getDefaultToolkit().createImage(mis);
		mis.newPixels();
		return image;
	}

	public StereoTypeEnum getType()
	{
		return stereoType;
	}

	public void setType(StereoTypeEnum stereoType)
	{
		this.stereoType = stereoType;
	}

	public void setSize(int w, int h)
	{
		// Equal sizes do nothing. If only the shape changes, say 4x3 to 6x2, the same 12 ints stay
		// and are read with the new row width, so the old rows appear shifted.
		if (w != width || h != height)
		{
			width = w;
			height = h;
			// A new zeroed array is allocated only when the new area differs from the current
			// array length. Otherwise the existing array and its content stay.
			if (w * h != data.length)
			{
				data = new int[w * h];
			}
		}
	}

	public void drawImage(GVImage realImage, Rectangle legalPosition, Rectangle newPosition)
	{
		// After makeFit, the branch is chosen by the scale ratios. The branches below cover every
		// combination of sX and sY: a ratio of exactly 1 falls into a mixed branch, where 1.0 is
		// passed for that axis.
		legalPosition = ImageScaler.makeFit(legalPosition, realImage);
		if (ImageScaler.isLegal(legalPosition, realImage))
		{
			// If the legal region is the whole source, the whole source is stretched straight to
			// the target size.
			if (ImageScaler.isFullSize(legalPosition, realImage))
				drawImage(
						ImageScaler.stretch(realImage, newPosition.width, newPosition.height),
						newPosition.x, newPosition.y);
			else
			{
				// Example: legal 200x100 to new 100x200 gives sX 0.5 and sY 2, so the region is
				// shrunk to 100 wide, kept 100 high, then enlarged vertically by 2.
				double sX = (double) newPosition.width / legalPosition.width;
				double sY = (double) newPosition.height / legalPosition.height;
				if (sX == 1 && sY == 1)
				{
					drawImage(realImage,
							legalPosition.x, legalPosition.y,
							legalPosition.width, legalPosition.height,
							newPosition.x, newPosition.y);
				}
				else if (sX <= 1 && sY >= 1)
				{
					// Make vertical enlarge and horizontal shrink
					drawImage(
							ImageScaler.enlarge(
									ImageScaler.shrink(realImage,
											legalPosition.x, legalPosition.y,
											legalPosition.width, legalPosition.height,
											newPosition.width, legalPosition.height),
									1.0,
									sY),
							newPosition.x, newPosition.y);
				}
				else if (sX >= 1 && sY <= 1)
				{
					// Make vertical shrink and horizontal enlarge
					drawImage(
							ImageScaler.enlarge(
									ImageScaler.shrink(realImage,
											legalPosition.x, legalPosition.y,
											legalPosition.width, legalPosition.height,
											legalPosition.width, newPosition.height),
									sX,
									1.0),
							newPosition.x, newPosition.y);
				}
				else if (sX > 1 && sY > 1)
				{
					// Both enlarge
					drawImage(
							ImageScaler.enlarge(realImage,
									legalPosition.x, legalPosition.y,
									legalPosition.width, legalPosition.height,
									newPosition.width, newPosition.height),
							newPosition.x, newPosition.y);
				}
				else if (sX < 1 && sY < 1)
				{
					// Both shrink
					drawImage(
							ImageScaler.shrink(realImage,
									legalPosition.x, legalPosition.y,
									legalPosition.width, legalPosition.height,
									newPosition.width, newPosition.height),
							newPosition.x, newPosition.y);
				}
			}
		}
		else
			System.out.println("Not legal size");
	}

	public void drawImage(GVImage realImage, int x, int y)
	{
		// Copies the whole source with its top-left corner placed at (x, y).
		drawImage(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), x, y);
	}

	public void drawImage(GVImage realImage, int startX, int startY, int w, int h, int x, int y)
	{
		// Example of the clamping below: startX 0, w 100, x -30 gives w 70, startX 30, x 0, so the
		// first 30 source columns fall off the left edge. Right and bottom overhangs are then
		// trimmed against both the source and this image.
		int realW = realImage.getWidth();
		int realH = realImage.getHeight();
		int thisW = getWidth();
		int thisH = getHeight();

		// Clamps the source region to realImage and the target to this image's edges.
		if (startX < 0)
		{
			w += startX;
			startX = 0;
		}
		if (x < 0)
		{
			w += x;
			startX -= x;
			x = 0;
		}
		if (y < 0)
		{
			h += y;
			startY -= y;
			y = 0;
		}
		if (startY < 0)
		{
			h += startY;
			startY = 0;
		}
		if (startX + w > realW)
		{
			w = realW - startX;
		}
		if (startY + h > realH)
		{
			h = realH - startY;
		}
		if (x + w > thisW)
		{
			w = thisW - x;
		}
		if (y + h > thisH)
		{
			h = thisH - y;
		}
		// Nothing to copy once the region is clipped away completely.
		if (w <= 0 || h <= 0)
			return;

		int[] copdata = realImage.getData();
		int[] target = getData();
		// One arraycopy per row, using each image's own width as its stride. Any exception ends
		// the copy without a message, leaving the rows already copied in place.
		try {
			for (int i = 0; i < h; i++)
				System.arraycopy(copdata, (startX) + (startY + i) * realW, target, (x) + (y + i) * width, w);
		} catch (Exception e) {
			
		}
	}

	public void drawAlphaImage(GVImage realImage, int x, int y)
	{
		drawAlphaImage(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), x, y);
	}

	public void drawAlphaImage(GVImage realImage, int startX, int startY, int w, int h, int x, int y)
	{
		// The source is clamped here, but the target only through clip; without a clip, callers
		// keep the target region inside this image.
		int realW = realImage.getWidth();
		int realH = realImage.getHeight();

		if (startX < 0)
		{
			w += startX;
			startX = 0;
		}
		if (startY < 0)
		{
			h += startY;
			startY = 0;
		}
		if (startX + w > realW)
		{
			w = realW - startX;
		}
		if (startY + h > realH)
		{
			h = realH - startY;
		}
		// Trims the region to the clip rectangle, shifting startX and startY by the same amount so
		// the source stays aligned.
		if (clip != null)
		{
			if (x < clip.x)
			{
				w -= clip.x - x;
				startX += clip.x - x;
				x = clip.x;
			}
			if (x+w > clip.x+clip.width)
			{
				w = clip.x+clip.width - x;
			}
			if (y < clip.y)
			{
				h -= clip.y - y;
				startY += clip.y - y;
				y = clip.y;
			}
			if (y+h > clip.y+clip.height)
			{
				h = clip.y+clip.height - y;
			}
		}

		int[] copdata = realImage.getData();
		for (int i = 0; i < h; i++)
		{
			for (int j = 0; j < w; j++)
			{
				// Blends with the source pixel's top byte as alpha. For a = 128, source red 200
				// and target red 100: ra = 127, so 100 * 127 >> 8 = 49 and 200 * 128 >> 8 = 100,
				// giving 149. At a = 255, red 200 comes out as 199.
				int ar = copdata[(startX + j) + (startY + i) * realW];
				int a = (ar >> 24) &0xff;
				
				int ra = 255 - a; 
				int mr = this.data[(x+j) + (y + i) * width];
				int r = ( ( mr >> 16 & 0xff) * ra >> 8) + (((ar >> 16 & 0xff) * a >> 8) &0xff );
				int g = ( ( mr >> 8 & 0xff) * ra >> 8) + (((ar >> 8 & 0xff) * a >> 8) &0xff );
				int b = (( (mr) & 0xff)* ra >> 8) + ((((ar ) & 0xff) * a >> 8) &0xff);
				
				// The top byte of the written pixel is always zero.
				this.data[(x+j) + (y + i) * width] = ((r>255?255:r)<<16)
					+ ((g>255?255:g)<<8) + (b > 255 ? 255 : b);
			}
		}
	}

	/**
	 * Fill a rectangle in the image and overwrite any data therein
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param color
	 */
	public void fillRect(int x, int y, int w, int h, Color color)
	{
		// ORing in 0xFF000000 gives the written pixels an opaque top byte, unlike the blending
		// methods. There is no bounds check: a rectangle past the right edge wraps into the next
		// row instead of throwing.
		int colorValue = color.getRGB() | 0xFF000000;
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
				data[j + x + (i + y) * width] = colorValue;
	}

	/**
	 * Not implemented, draws nothing.
	 */
	public void drawLine(int x1, int y1, int x2, int y2, Color color)
	{

	}

	public void drawPoint(int x, int y, Color color)
	{
		int ar = color.getAlpha();
		int ra = 255 - ar; 
		// The same blend as drawAlphaImage, with the colour's own alpha; (x, y) is not
		// bounds-checked.
		int mr = this.data[x + y*width];
		int r = ( ( mr >> 16 & 0xff) * ra >> 8) + (((color.getRed() * ar >> 8) &0xff ));
		int g = ( ( mr >> 8 & 0xff) * ra >> 8) + (((color.getGreen() * ar >> 8) &0xff ));
		int b = (( (mr) & 0xff)* ra >> 8) + ((((color.getBlue() * ar >> 8) &0xff ) ));
		
		this.data[x + y*width] = ((r>255?255:r)<<16)
			+ ((g>255?255:g)<<8) + (b > 255 ? 255 : b);
		
	}
	
	public void drawHorLine(int x1, int y, int x2, Color color)
	{
		int temp;
		// After the swap, pixels x1 up to but not including x2 are drawn: x1 = 2 and x2 = 5 draws
		// 2, 3 and 4, and equal ends draw nothing.
		if (x1 > x2)
		{
			temp = x1;
			x1 = x2;
			x2 = temp;
		}
		int alpha = color.getAlpha();
		if(alpha == 255){
			// The opaque path writes getRGB, with its 0xFF top byte; the blended path below writes
			// a zero top byte.
			int rgb = color.getRGB();
			for (int i = x1; i < x2; i++)
			{
				data[i + y * width] = rgb;
			}
		}else{
			int inv = 255 - alpha;
			// The colour is weighted by alpha once, before the loop. Precedence makes this (red *
			// alpha >> 8) & 0xff: red 255 at alpha 128 gives 127.
			int r = color.getRed() * alpha >> 8 &0xff;
			int g = color.getGreen() * alpha >> 8 &0xff;
			int b = color.getBlue() * alpha >> 8 &0xff;
			for (int i = x1; i < x2; i++)
			{
				int mr = data[i + y * width];
				int nr = ((mr >> 16 & 0xff) * inv >> 8) + r;
				int ng = ((mr >> 8 & 0xff) * inv >> 8) + g;
				int nb = ((mr & 0xff) * inv >> 8) + b;
				
				data[i + y * width] = ((nr>255?255:nr)<<16)
					+ ((ng>255?255:ng)<<8) + (nb > 255 ? 255 : nb);
				
			}
			
		}
	}

	public void drawVerLine(int x, int y1, int y2, Color color)
	{
		int temp;
		// Same rules as drawHorLine down a column: y2 is excluded, and the opaque and blended
		// paths write the same top bytes.
		if (y1 > y2)
		{
			temp = y1;
			y1 = y2;
			y2 = temp;
		}
		int alpha = color.getAlpha();
		if(alpha == 255){
			int rgb = color.getRGB();
			for (int i = y1; i < y2; i++)
			{
				data[x + i * width] = rgb;
			}
		}else{
			int inv = 255 - alpha;
			int r = color.getRed() * alpha >> 8 &0xff;
			int g = color.getGreen() * alpha >> 8 &0xff;
			int b = color.getBlue() * alpha >> 8 &0xff;
			for (int i = y1; i < y2; i++)
			{
				int mr = data[x + i * width];
				int nr = ((mr >> 16 & 0xff) * inv >> 8) + r;
				int ng = ((mr >> 8 & 0xff) * inv >> 8) + g;
				int nb = ((mr & 0xff) * inv >> 8) + b;
				
				data[x + i * width] = ((nr>255?255:nr)<<16)
					+ ((ng>255?255:ng)<<8) + (nb > 255 ? 255 : nb);
			}
			
		}
	}

	public void setWorkingAsCurrent()
	{
		// Acts on the static buffers whatever instance it is called on. The contents are exchanged
		// with three full copies through a temporary array; the array references are not swapped,
		// so current grows to working's length when it is shorter.
		Logger l = new Logger("SetWorkingAsCurrent");
		
		// Switch arrays
		int[] nc = new int[current.length];
		
		// Copy current to new
		System.arraycopy(current, 0, nc, 0, current.length);

		// Expand current if needed
		if (current.length < working.length)
			current = new int[working.length];
			
		// Copy working to current
		System.arraycopy(working, 0, current, 0, working.length);

		// Swap, copy new to working
		System.arraycopy(nc, 0, working, 0, nc.length);
		
		// Set size
		int w = currentImage.width;
		// The sizes are exchanged too, and data is pointed back at the static arrays, since
		// current may now be a new array.
		int h = currentImage.height;
		currentImage.width = workingImage.width;
		currentImage.height = workingImage.height;
		currentImage.data = this.current;
		workingImage.width = w;
		workingImage.height = h;
		workingImage.data = this.working;
		
		l.endLog();
	}

	public void copy(GVImage image)
	{
		Logger l = new Logger("copy");
		try
		{
			// The array grows only when the source array is longer; only the source's width *
			// height ints are copied, and any tail beyond them keeps its old pixels.
			if (image.getData().length > data.length)
			{
				data = new int[image.getData().length];
			}
			System.arraycopy(image.getData(), 0, data, 0, image.width * image.height);
			// Set only after the copy succeeds, so a failed copy leaves the old size in place.
			width = image.getWidth();
			height = image.getHeight();
		}
		catch (Exception e)
		{
			System.out.println("GVImage.copy failed: ");
			e.printStackTrace();
		}
		l.endLog();
		
	}

	public void setClip(int x, int y, int width, int height)
	{
		// Only drawAlphaImage honours the clip.
		clip = new Rectangle(x, y, width, height);
	}

	public void resetClip()
	{
		clip = null;
	}

	public void setAsWorkingImage()
	{
		// Must run before the copy, since it may put a larger array in the static working field;
		// the whole data array, tail included, is then copied into that buffer.
		getWorkingImage(width,height);
		System.arraycopy(data, 0, this.working, 0, data.length);
	}

	public void forceNewSize(int width, int height)
	{
		// Unlike setSize, the array is never replaced, so callers keep width * height within its
		// length.
		this.width = width;
		this.height = height;
	}
}
