/*
 * Builds a red green true anaglyph: each output pixel puts the left pixel's luma, weighted 0.299,
 * 0.587 and 0.114, in red and the right pixel's luma in green, leaving blue and the top byte zero.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

public class TrueRedGreenAnaglyphFilter extends BaseAnaglyphFilter
{

   public TrueRedGreenAnaglyphFilter()
   {
   }


   public String shortName()
   {
      return Lang.get("Trueana") + " - " + Lang.get("Redgreen");
   }


   public String longName()
   {
      return Lang.get("Trueanaglyph") + " - " + Lang.get("Redgreen");
   }


   public String viewName()
   {
      return Lang.get("RedGreen") + " - " + Lang.get("TrueAnaglyph");
   }


   protected void createAnaglyph(int[] sourcePixels, int[] destiPixels, int xSize, int ySize, int width, int offset)
   {
      for (int y = 0; y < ySize; y++)
         for (int x = 0; x < xSize; x++)
         {
            // The right image sits offset entries further into the same array; source rows step by
            // width, output rows by xSize.
            int rightpixel = sourcePixels[x + y * width + offset];
            int leftpixel = sourcePixels[x + y * width];
            int gray1 = (((leftpixel >> 16) & 0xff) * 299 + ((leftpixel >> 8) & 0xff) * 587 + (leftpixel & 0xff) * 114) / 1000;
            int gray2 = (((rightpixel >> 16) & 0xff) * 299 + ((rightpixel >> 8) & 0xff) * 587 + (rightpixel & 0xff) * 114) / 1000;
            // Left luma 100 and right luma 50 give 0x643200.
            destiPixels[x + y * xSize] = ((gray1  & 0xff)<< 16) + ((gray2  & 0xff)<< 8);
         }
   }

   public Icon getIcon()
   {
      return Images.get("TRUEREDGREEN");
   }

}
