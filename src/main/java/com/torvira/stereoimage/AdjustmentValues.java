/*
 * Holds a left and right rotation in degrees and the coordinates of two points, read out of the
 * VPoints once at construction so later changes to them are not seen; horSkew and verSkew give the
 * right-minus-left offset.
 */
package com.torvira.stereoimage;

public class AdjustmentValues
{
   double leftDegrees;
   double rightDegrees;
   double leftX;
   double leftY;
   double rightX;
   double rightY;
  
   public AdjustmentValues(double dl, double dr, VPoint pl, VPoint pr)
   {
      this.leftDegrees = dl;
      this.rightDegrees = dr;
      
      this.leftX = pl.getX();
      this.leftY = pl.getY();
      this.rightX = pr.getX();
      this.rightY = pr.getY();
   }
   
   public double getDegreesLeft()
   {
      return this.leftDegrees;
   }

   public double getDegreesRight()
   {
      return this.rightDegrees;
   }
   
   public double horSkew()
   {
      // Example: left x 10 and right x 14 give 4.
      return this.rightX - this.leftX;
   }

   public double verSkew()
   {
      return this.rightY - this.leftY;
   }
   
   public double getLeftX()
   {
      return this.leftX;
   }

   public double getLeftY()
   {
      return this.leftY;
   }

   public double getRightX()
   {
      return this.rightX;
   }

   public double getRightY()
   {
      return this.rightY;
   }
}
