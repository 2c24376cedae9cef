/*
 * Holds one picture either as a decoded BufferedImage or as JPEG bytes, together with its size and
 * stereo type. setData stores the decoded image and schedules a delayed call to delayedEvent,
 * which does nothing. copyTo and getBufferedImage read from the decoded image when present and
 * otherwise decode the JPEG bytes; size and isEmpty look only at the bytes.
 */
package com.torvira.stereoimage;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class GVImageBuffer implements DelayedEventListener
{
   byte[] compressed;
   int width;
   int height;
   StereoTypeEnum type = StereoTypeEnum.SIDEBYSIDE;
   BufferedImage image = null;
   /**
    * Delayed by 200 in DelayedInvokation's units; it calls back delayedEvent on this object.
    */
   DelayedInvokation loadImage = new DelayedInvokation(this, 200);
   
   public GVImageBuffer()
   {
   }
   
   public GVImageBuffer(BufferedImage image)
   {
      setData(image);
   }

   public void setData(BufferedImage image)
   {
      this.width = image.getWidth();
      this.height  = image.getHeight();

      this.image = image;
      loadImage.invokeLater();
   }
   
   
   public void delayedEvent(DelayedEvent de)
   {
   }
   
   /**
    * Drops the decoded image after releasing its resources and asks the JVM for a garbage
    * collection.
    */
   private void flushImage()
   {
		this.image.flush();
		this.image = null;
		System.gc();
   }
   
   public int getWidth()
   {
      return this.width;
   }
   
   public int getHeight()
   {
      return this.height;
   }
   
   /**
    * Copies the pixels into bi, which must match width and height and be backed by an int array; a
    * different size throws. The whole source array is copied, so both arrays must hold the same
    * pixel count.
    */
   public void copyTo(BufferedImage bi)
   throws Exception
   {
      if (!(bi.getWidth() == this.width && bi.getHeight() == this.height))
      {
         throw new Exception("Size to not match");
      }
      
      int[] target = ((DataBufferInt)bi.getRaster().getDataBuffer()).getData(); 
      int[] source = null;
      
	   if (this.image != null)
	   {
	      source = ((DataBufferInt)this.image.getRaster().getDataBuffer()).getData(); 
	   }
	   else
	   {
	      ByteArrayInputStream bs = new ByteArrayInputStream(this.compressed);
	      JPEGImageDecoder de =  JPEGCodec.createJPEGDecoder(bs);
	      BufferedImage source2 = de.decodeAsBufferedImage();
	      try
	      {
			bs.close();
		  }
	      catch (IOException ioe) {}
	      
	      source = ((DataBufferInt)source2.getRaster().getDataBuffer()).getData(); 
	   }	   
	   System.arraycopy(source, 0, target, 0, source.length);
   }
   
   /**
    * Returns a fresh TYPE_INT_RGB copy of the decoded image, so callers may change it; a failed
    * copy is swallowed and leaves the copy black. Without a decoded image it decodes the JPEG
    * bytes and returns null on any failure, including having no bytes.
    */
   public BufferedImage getBufferedImage()
   {
      if (this.image != null)
      {
         BufferedImage bi = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
         try
         {
            copyTo(bi);
         }
         catch (Exception e)
         {
            
         }   
          
         return bi;
      }
      
      try
      {
         ByteArrayInputStream bs = new ByteArrayInputStream(this.compressed);
         JPEGImageDecoder de =  JPEGCodec.createJPEGDecoder(bs);
	      BufferedImage bi = de.decodeAsBufferedImage();
	      try
	      {
			bs.close();
		  }
	      catch (IOException ioe) {}
	      return bi;
      }
      catch (Exception e)
      {
         return null;
      }
   }
   
   /**
    * Clears the bytes, the size and the decoded image reference.
    */
   public void flush()
   {
      this.compressed = null;
      this.image = null;
      this.width = 0;
      this.height = 0;
   }
   
   public int size()
   {
      return (this.compressed != null) ? this.compressed.length : 0;
   }
   
   public boolean isEmpty()
   {
      return (this.compressed == null) || (this.compressed.length == 0);
   }

   public StereoTypeEnum getType()
   {
      return this.type;
   }

   public void setType(StereoTypeEnum stereoType)
   {
      this.type = stereoType;
   }
}
