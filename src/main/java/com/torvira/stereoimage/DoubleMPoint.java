/*
 * A point placed between two pairs of shared coordinates: x and y are averages, with x shifted by
 * an optional separation. setLocation moves it by the delta from its current position, changing
 * the separation if present or else both x values, and always both y values.
 */
package com.torvira.stereoimage;

public class DoubleMPoint extends MPoint
{
   SharedValue shx2;
   SharedValue shy2;
   SharedValue sep;
   
   public DoubleMPoint(SharedValue shx, SharedValue shy, SharedValue shx2, SharedValue shy2, SharedValue sep)
   {
      this.shx = shx;
      this.shy = shy;
      this.shx2 = shx2;
      this.shy2 = shy2;
      this.sep = sep;
   }

   public float getX()
   {
      // Example: x values 10 and 20 with separation 3 give 18.
      return (this.shx.getValue() + this.shx2.getValue()) / 2 + (this.sep != null ? this.sep.getValue() : 0);
   }
   
   public float getY()
   {
      return (this.shy.getValue() + this.shy2.getValue()) / 2; 
   }
   
   public void setLocation(float x, float y)
   {
      float dx = x - this.getX(); 
      float dy = y - this.getY();

      if (this.sep != null)
      {
         this.sep.addValue(dx);
      }
      else
      {
         this.shx.addValue(dx);
         this.shx2.addValue(dx);
      }
     
      this.shy.addValue(dy);
      this.shy2.addValue(dy);
   }
}
