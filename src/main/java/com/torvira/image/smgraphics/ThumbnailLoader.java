/*
 * Loads an image as a thumbnail of the requested box size and records the source's full width and
 * height and a rotation angle, which is applied only when getImage is called. Remote files are
 * decoded whole by ImageLoader and then scaled. Local files go through ImageIO with source
 * subsampling, so fewer pixels are decoded, and are then scaled to the final size. With
 * keepAspectRatio the image is scaled by one factor to fit inside the box; otherwise it is
 * stretched to exactly width by height. A local read failure leaves a blank image of the box size.
 */
package com.torvira.image.smgraphics;

import com.torvira.gui.ImageScaler;
import com.torvira.image.ImageLoader;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.util.SMMath;

import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ThumbnailLoader 
{
	/**
	 * Size of the source before subsampling and scaling; getWidth and getHeight report these, not
	 * the thumbnail size.
	 */
	int orgWidth = 0;
	int orgHeight = 0;
	GVImage imageBuffer;
	private UniFile file;
	/**
	 * Rotation in degrees, set by update and used only by getImage and the size getters.
	 */
	int deg = 0;
	
	public ThumbnailLoader(UniFile file, int width, int height, int rotation)
	{
		this(file, width, height, rotation, false);
	}

	public ThumbnailLoader(UniFile file, int width, int height, int rotation, boolean keepAspectRatio)
	{
		this.file = file;

		if (!file.isLocal())
		{
			// Remote images are decoded at full size, so no subsampling happens on this path.
			imageBuffer = ImageLoader.loadImage(file);
			orgWidth = imageBuffer.getWidth();
			orgHeight = imageBuffer.getHeight();
			if (keepAspectRatio)
			{
				// The smaller ratio fits the image inside the box: 800x600 into 200x200 gives
				// min(0.25, 0.333) = 0.25, a 200x150 result.
				double scale = Math.min((double)width/imageBuffer.getWidth(), (double)height/imageBuffer.getHeight());
				imageBuffer = ImageScaler.resize(imageBuffer, scale);
			}else
			{
				imageBuffer = ImageScaler.stretch(imageBuffer, width, height);
			}
			update(rotation);

		}else
		{
			ImageInputStream iis = null;
			ImageReader reader = null;
			try 
			{
				iis = ImageIO.createImageInputStream(file.getFile());
				Iterator iterator = ImageIO.getImageReaders(iis);
				if (iterator.hasNext()) 
				{
					reader = (ImageReader)iterator.next();
					reader.setInput(iis);
					orgWidth = reader.getWidth(0);
					orgHeight = reader.getHeight(0);				
					ImageReadParam param = reader.getDefaultReadParam();
					// subsample while reading so large images need less memory
					if (keepAspectRatio)
					{
						// Example: 4000x3000 into 200x200 gives factors 20 and 15; keeping 15
						// decodes about 267x200, never smaller than the box on either side, and
						// the resize below brings it to about 200x150. The max keeps the factor at
						// 1 when the source is smaller than the box.
						int min = SMMath.max(1, SMMath.min(orgWidth/width, orgHeight/height));
						param.setSourceSubsampling(min, min, 0,0);
					}else
					{
						// Each axis gets its own factor because the stretch below distorts the
						// proportions anyway.
						param.setSourceSubsampling(SMMath.max(1,orgWidth/width), SMMath.max(1,orgHeight/height), 0, 0);
					}
					
					BufferedImage image = reader.read(0, param);
					imageBuffer = new GVImage(image);
					if (keepAspectRatio)
					{
						double scale = Math.min((double)width/imageBuffer.getWidth(), (double)height/imageBuffer.getHeight());
						imageBuffer = ImageScaler.resize(imageBuffer, scale);
					}else
					{
						imageBuffer = ImageScaler.stretch(imageBuffer, width, height);
					}
				}else
				{
					// With no ImageIO reader for the format, a blank image of the requested size
					// is used.
					imageBuffer = new GVImage(width, height);
				}
				// Reached only without an exception; on the catch path deg stays at its previous
				// value, 0 for a new loader.
				update(rotation);
			}catch (Exception e)
			{
				e.printStackTrace();
				imageBuffer = new GVImage(width, height);
			}finally
			{
				// Runs after success or failure; errors while closing the stream are ignored.
				if (reader != null) reader.dispose();
				if (iis != null) try { iis.close(); } catch (Exception ex) {}
			}
		}
	}
	
	public void update(int deg)
	{
		this.deg = deg;
	}

	public GVImage getImage()
	{
		// These angles return the stored buffer itself; any other angle builds a new image on
		// every call.
		if (deg==0||deg==360)
		{
			return imageBuffer;
		}
		else
		{
			int h,w;
			w = imageBuffer.getWidth();
			h = imageBuffer.getHeight();
			int[] out;
			int[] in = imageBuffer.getData();
			out = new int[w*h];
			// With a quarter-turn angle getWidth and getHeight report the swapped source size. Any
			// other angle, such as 180, takes the half-turn branch.
			if (isQuarterTurn())
			{
				if (deg==-90||deg==270)
				{
					// The output is h pixels wide and w tall. Source pixel (i,j) lands at column
					// j, row w-1-i.
					for (int i=0;i<w;i++)
						for (int j=0;j<h;j++) out[j+h*(w-i-1)] = in[i+j*w];
				}else
				{
					// Source pixel (i,j) lands at column h-1-j, row i.
					for (int i=0;i<w;i++)
						for (int j=0;j<h;j++) out[h-j-1+i*h] = in[i+j*w];
				}
				// Width and height are passed swapped because the pixel grid was turned a quarter.
				return new GVImage(h,w,out);
			}else
			{
				// any other angle turns the image half way round
				for (int i=0;i<w;i++)
					for (int j=0;j<h;j++) out[w-i-1+(h-j-1)*w] = in[i+j*w];
				// Half turn: pixel (0,0) lands at (w-1, h-1) and the size is unchanged.
				return new GVImage(w,h,out);
			}
		}
	}
	
	public int getWidth()
	{
		return isQuarterTurn() ? orgHeight : orgWidth;
	}
	
	public int getHeight()
	{
		return isQuarterTurn() ? orgWidth : orgHeight;
	}

	private boolean isQuarterTurn()
	{
		// Angles are compared literally, so 450 or -180 does not count as a quarter turn.
		return deg==90||deg==-270||deg==-90||deg==270;
	}

	public UniFile getFile() {
		return file;
	}	
}
