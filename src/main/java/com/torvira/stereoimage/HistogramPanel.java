/*
 * Shows the red, green and blue histograms of an image in a small panel. setNewImage counts 256
 * bins per channel over the whole image or one half of a side-by-side image and keeps one shared
 * maximum, so the three curves share a scale. paint clears a 256 by 256 buffer, ORs each channel's
 * curve into it so overlaps mix colors, scales it into the panel inside a 2 pixel border and
 * writes the label.
 */
package com.torvira.stereoimage;

import com.torvira.gui.GVPanel;
import com.torvira.gui.RenderHints;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.util.HistogramTypeEnum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class HistogramPanel extends GVPanel
{
   public BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
   private int[] histR = new int[256];
   private int[] histG = new int[256];
   private int[] histB = new int[256];
   
   /**
    * 256 by 128 for the scaled graph plus a 2 pixel border on each side.
    */
   Dimension size = new Dimension(256 + 4, 128 + 4);
   
   /**
    * Largest bin count plus one, set by setNewImage; starting at 1 gives a nonzero divisor before
    * any image is set.
    */
   private int max = 1;
   private String label;
   
   HistogramTypeEnum type;
	
   public HistogramPanel(String l)
   {
      super();
      this.label = l;
   
      this.setBackground(Color.black);
      this.setOpaque(true);
   }

   public int getWidth()
   {
      return (int)this.size.getWidth();
   }
   
   public int getHeight()
   {
      return (int)this.size.getHeight();
   }
   
   public Dimension getPreferredSize()
   {
      return this.size;
   }
   
   
   public Dimension getSize()
   {
      return this.size;
   }

   
   public void paint(Graphics g)
   {
      if (!isVisible())
      {
         return;
      }
      g.setColor(Color.black);
      g.fillRect(0, 0, (int)(this.size.getWidth()-1), (int)(this.size.getHeight()-1));
      g.setColor(Color.orange.darker());
      g.drawRect(0, 0, (int)(this.size.getWidth()-1), (int)(this.size.getHeight()-1));
      
      Graphics gi = this.image.getGraphics();
      gi.setColor(Color.black);
      gi.fillRect(0, 0, 256, 256);
      gi.dispose();
   
      int[] img = ((DataBufferInt)this.image.getRaster().getDataBuffer()).getData(); 
      
      if (this.histR != null)
      {
         // Stops before bin 255 because plot also writes column bin + 1, which for 255 would fall
         // into the next row.
         for (int i = 0; i < 255; i++)
         {
            plot(img, this.histR, i, 0xDD0000);
         }
      }
      if (this.histG != null)
      {
         for (int i = 0; i < 255; i++)
         {
            plot(img, this.histG, i, 0x00DD00);
         }
      }

      if (this.histB != null)
      {
         for (int i = 0; i < 255; i++)
         {
            plot(img, this.histB, i, 0xDD);
         }
      }
      
      ((Graphics2D)g).setRenderingHints(RenderHints.renderHints);
      g.drawImage(this.image, 2, 2, (int)(this.size.getWidth()-4), (int)(this.size.getHeight()-4), this);

      g.setColor(Color.orange);
      g.drawString(this.label, 4, (int)(this.size.getHeight()-4));
   }

   /**
    * Draws one bin: the row is 255 minus count * 256 / max, and with max equal to the largest
    * count plus one it stays within 0 to 255; e.g. count 50 and max 101 give row 129. The long
    * cast keeps count * 256 from overflowing on large images.
    */
   private void plot(int[] img, int[] hist, int bin, int color)
   {
      int y = 255 - (int)((long)hist[bin] * 256 / this.max);
      int y2 = (bin == 0) ? y : 255 - (int)((long)hist[bin-1] * 256 / this.max);
      
      int minY = y;
      int maxY = 255;
      
      if (minY > maxY) 
      {
         int h = maxY;
         maxY = minY;
         minY = h;
      }
      
      try
      {
         // Between this bin's row and the previous bin's row, columns bin and bin + 1 get opposite
         // grey ramps plus the channel color, giving a sloped edge; rows 100 to 104 span 5 rows,
         // so the step is 51.
         int startY = Math.min(minY, y2);
         int endY = Math.max(minY, y2);
         int inc = 255 / (1 + (endY - startY));
         int b = 0;
         if (minY < y2)
         {
            for (int y3 = startY; y3 <= endY; y3++, b += inc)
            {
               img[bin + y3 * 256] |= 0x010101 * b;
               img[bin + 1 + y3 * 256] |= color | 0x010101 * (255 - b);
            }
         }
         else
         {
            for (int y3 = startY; y3 <= endY; y3++, b += inc)
            {
               img[bin + y3 * 256] |= color | 0x010101 * (255 - b);
               img[bin + 1 + y3 * 256] |= 0x010101 * b;
            }
         }

         // fill the column below the gradient
         for (int y3 = endY + 1; y3 <= maxY; y3++)
         {
            img[bin + y3 * 256] |= color;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
	
   /**
    * Rebuilds the histograms from the packed RGB pixels of newImage and repaints; null leaves the
    * current histograms as they are. With sideBySide only half the width is counted, the right
    * half when middle is set.
    */
   public void setNewImage(GVImage newImage, boolean sideBySide, boolean middle, HistogramTypeEnum type)
   {
      if (newImage == null)
      {
         return;
      }
      this.type = type;
      int[] data = newImage.getData();
	  
      for (int i = 0; i < 256; i++)
      {
         this.histR[i] = 0;
         this.histG[i] = 0;
         this.histB[i] = 0;
      }
      int width = newImage.getWidth();
         
      if (sideBySide)
      {
         width /= 2;
      }
      // Example: a 2000 pixel side-by-side image with middle set reads pixels 1000 to 1999 of the
      // first row, then skips the next row's left half to start at 3000.
      int ofs = middle ? width : 0;
	  
      for (int y = 0; y < newImage.getHeight(); y++)
      {
         for (int x = 0; x < width; x++)
         {
            histR[(data[ofs] >> 16) & 255]++;
            histG[(data[ofs] >> 8) & 255]++;
            histB[(data[ofs++]) & 255]++;
         }
         if (sideBySide)
         {
            ofs += width;
         }
      }
      this.max = 0;
      for (int i = 0; i < this.histR.length; i++)
      {
         if (this.histR[i] > this.max)
         {
            this.max = this.histR[i];
         }
         if (this.histG[i] > this.max)
         {
            this.max = this.histG[i];
         }
         if (this.histB[i] > this.max)
         {
            this.max = this.histB[i];
         }
      }
      // Plus one keeps count * 256 / max below 256 and the divisor nonzero even for an empty
      // image.
      max++;
      repaint();
   }
}
