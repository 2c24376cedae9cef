/*
 * Keeps one crop rectangle for the left half of a side-by-side image as west, east, north and
 * south edges in percent, and derives the right half's rectangle by adding the offset diffX,
 * diffY, the percent gap between the two centers of focus. Horizontal percent is taken of half the
 * current width, vertical of the full height. Mouse code asks getNearestLeft or getNearestRight
 * for a bitmask of grabbed edges and passes it to changeLeftClip or changeRightClip; getLeftClip
 * and getRightClip clamp the edges through checkBoundary before turning them into pixel
 * rectangles.
 */
package com.torvira.stereoimage;

import com.torvira.util.SMMath;

import java.awt.Point;
import java.awt.Rectangle;

public class CropRectangle
{
   /**
    * Edges of the left crop in percent; the right crop uses the same edges plus diffX and diffY.
    */
   float north;
   float south;
   float west;
   float east;
   
   /**
    * Percent offset from the left crop to the right crop, set by setDiff and shifted directly by
    * moveRightClip.
    */
   float diffX;
   float diffY;
   
   StereoImage si;
   VPoint cofPL;
   VPoint cofPR;
   
   public CropRectangle(
      StereoImage source, 
      float wc, 
      float nc, 
      float ec, 
      float sc, 
      float xlc, 
      float ylc,
      float xrc,
      float yrc)
   {
      this.si = source;
      this.north = nc;
      this.south = sc;
      this.west = wc;
      this.east = ec;
      // centers of focus are given in percent and stored as relative values
      cofPL = new VPoint(source, xlc /100.0, ylc /100.0, true);
      cofPR = new VPoint(source, xrc /100.0, yrc /100.0, true);
      
      setDiff();
   }
   
   public float getLeftWest()
   {
      return this.west;
   }     
   public float getLeftEast()
   {
      return this.east;
   }
   public float getLeftNorth()
   {
      return this.north;
   }
   public float getLeftSouth()
   {
      return this.south;
   }
 
   public float getRightWest()
   {
      return this.west + this.diffX;
   }     
   public float getRightEast()
   {
      return this.east + this.diffX;
   }
   public float getRightNorth()
   {
      return this.north + this.diffY;
   }

   public float getRightSouth()
   {
      return this.south + this.diffY;
   }

   /**
    * Returns the magnitude truncated toward zero, so a distance of 9.7 pixels counts as 9.
    */
   private static final int abs(float a)
   {
      if (a < 0)
      {
         return (int) -a;
      }
      return (int) a;
   }

   private static final int min(int a, int b)
   {
      if (a > b)
      {
         return b;
      }
      else
      {
         return a;   
      }
   }

   
   /**
    * Width of one half of the side-by-side image: current width 2000 gives 1000. Returns 0 without
    * a source image.
    */
   private float getWidth()
   {
      if (si != null)
      {
         return (float) (si.getCurrentWidth() >> 1);
      }
      else
      {
         return 0;
      }
   }

   private float getHeight()
   {
      if (si != null)
      {
         return si.getCurrentHeight();
      }
      else
      {
         return 0;
      }
   }
   
   
   /**
    * Returns a bitmask of left-crop edges within grab pixels of p: 1 west, 2 east, 4 north, 8
    * south; west wins over east and north over south, so at most one bit per axis is set. Example:
    * width 1000 and west 10 put the edge at 100, so p.x 105 with grab 10 sets bit 1.
    */
   public int getNearestLeft(Point p, ZoomWindow zoomWindow)
   {
      int ret = 0;
      // The grab distance shrinks as zoom grows: zoom 12 gives 5 pixels.
      int grab = 17 - (int) zoomWindow.getZoomFactor();
      grab = SMMath.min(10, grab);
      if (abs(p.x - this.west * getWidth() / 100) < grab)
      {
         ret++;
      }
      else if (abs(p.x - this.east * getWidth() / 100) < grab)
      {
         ret += 2;
      }
      if (abs(p.y - this.north * getHeight() / 100) < grab)
      {
         ret += 4;
      }
      else if (abs(p.y - this.south * getHeight() / 100) < grab)
      {
         ret += 8;
      }
      return ret;
   }
   
   
   /**
    * Same bitmask as getNearestLeft, measured against the edges shifted by diffX and diffY.
    */
   public int getNearestRight(Point p, ZoomWindow zoomWindow)
   {
      int ret = 0;
      int grab = 17 - (int) zoomWindow.getZoomFactor();
      grab = SMMath.min(10, grab);
      if (abs(p.x - (this.west + this.diffX) * getWidth() / 100) < grab)
      {
         ret++;
      }
      else if (abs(p.x - (this.east + this.diffX) * getWidth() / 100) < grab)
      {
         ret += 2;
      }
      if (abs(p.y - (this.north + this.diffY) * getHeight() / 100) < grab)
      {
         ret += 4;
      }
      else if (abs(p.y - (this.south + this.diffY) * getHeight() / 100) < grab)
      {
         ret += 8;
      }
      return ret;
   }


   /**
    * Moves the edges named in the clipSides bitmask to the pointer, converted to percent;
    * coordinates beyond the half width or the height are cut to it first. Nothing is clamped here;
    * that happens on the next getLeftClip or getRightClip.
    */
   public void changeLeftClip(int clipSides, Point p)
   {
      int px = min((int) getWidth(), p.x);
      int py = min((int) getHeight(), p.y);
   
   	
      if ((clipSides & 1) == 1)
      {
         this.west = 100 * px / getWidth(); 
      }
      else if ((clipSides & 2) == 2)
      {
         this.east = 100 * px / getWidth(); 
      }
      if ((clipSides & 4) == 4)
      {
         this.north = 100 * py / getHeight(); 
      }
      else if ((clipSides & 8) == 8)
      {
         this.south = 100 * py / getHeight(); 
      }
   }

   public void changeRightClip(int clipSides, Point p)
   {
      int px = min((int) getWidth(), p.x);
      int py = min((int) getHeight(), p.y);
   
   	
      // Subtracting the offset stores a left edge whose shifted right-crop edge lands on the
      // pointer.
      if ((clipSides & 1) == 1)
      {
         this.west = 100 * px / getWidth() - this.diffX; 
      }
      else if ((clipSides & 2) == 2)
      {
         this.east = 100 * px / getWidth() - this.diffX; 
      }
      if ((clipSides & 4) == 4)
      {
         this.north = 100 * py / getHeight() - this.diffY; 
      }
      else if ((clipSides & 8) == 8)
      {
         this.south = 100 * py / getHeight() -  this.diffY; 
      }
   }
   
   /**
    * Clamps the edges so both the left crop and the shifted right crop stay within 0 to 100
    * percent; for each edge only the first failing check applies. If an edge pair crosses, the
    * near edge is put one pixel before the far one: with width 1000, 100 / 1000 is 0.1 percent.
    */
   private void checkBoundary()
   {
      if (this.west < 0)
      {
         this.west = 0;
      }
      else if (this.west + this.diffX < 0)
      {
         this.west = -this.diffX;
      }
      if (this.east > 100)
      {
         this.east = 100;
      }
      else if (this.east + this.diffX > 100)
      {
         this.east = 100 - this.diffX;
      }
      
      if (this.north < 0)
      {
         this.north = 0;
      }
      else if (this.north + this.diffY < 0)
      {
         this.north = -this.diffY;
      }

      if (this.south > 100)
      {
         this.south = 100;
      }
      else if (this.south + this.diffY > 100)
      {
         this.south = 100 - this.diffY;
      }
      
      
      if (this.west > this.east)
      {
         this.west = this.east - 100 / getWidth();
      }
      
      if (this.north > this.south)
      {
         this.north = this.south - 100 / getHeight();
      }
   }
   
   public Rectangle getLeftClip()
   {
      checkBoundary();
      // Example: width 1000, west 10 and east 90 give x 100 and width 800.
      int leftX = (int)(getWidth() * this.west / 100);
      int topY = (int)(getHeight() * this.north / 100);
      return new Rectangle(
         leftX,
         topY,
         (int)(getWidth() * this.east / 100) - leftX ,
         (int)(getHeight()* this.south / 100) - topY);
   }

   public Rectangle getRightClip()
   {
      checkBoundary();
      int leftX = (int)(getWidth() * (this.west + this.diffX) / 100);
      int topY = (int)(getHeight() * (this.north + this.diffY) / 100);
      return new Rectangle(
         leftX, 
         topY, 
         (int)(getWidth() * (this.east + this.diffX)/ 100) - leftX, 
         (int)(getHeight()* (this.south + this.diffY)/ 100) - topY);
   }

   /**
    * Clamps a pixel x into the crop's horizontal span shifted by xDiff percent.
    */
   private int checkCOFX(int x, float xDiff)
   {
      int ret = (int) ((this.west + xDiff) * getWidth() / 100);
      if (x < ret)
      {
         x = ret;
      }
      else
      {
         ret = (int) ((this.east + xDiff)* getWidth() / 100);
         if (x > ret)
         {
            x = ret;
         }
      }
      return x;
   }

   private int checkCOFY(int y, float yDiff)
   {
      int ret = (int) ((this.north + yDiff) * getHeight() / 100);
      if (y < ret)
      {
         y = ret;
      }
      else
      {
         ret = (int) ((this.south + yDiff) * getHeight() / 100);
         if (y > ret)
         {
            y = ret;
         }
      }
      return y;
   }

   
   public void setLeftCenterOfFocus(Point p)
   {
      int x = checkCOFX(p.x, 0);
      int y = checkCOFY(p.y, 0);
   	
      // The right center keeps the same pixel offset from the left one, so diffX and diffY do not
      // change.
      this.cofPL.setXY(x, y);
      this.cofPR.setXY(x + this.getDiffX(), y + this.getDiffY());
   }
   
   public void setRightCenterOfFocus(Point p)
   {
      int x = checkCOFX(p.x, this.diffX);
      int y = checkCOFY(p.y, this.diffY);
   	
      this.cofPL.setXY(x - this.getDiffX(), y - this.getDiffY());
      this.cofPR.setXY(x, y);
   }
   
   /**
    * The centers hold fractions, so x values 0.40 and 0.45 give diffX 5 percent.
    */
   private void setDiff()
   {
      this.diffX = (float)((this.cofPR.x * 100.0) - (this.cofPL.x * 100.0)); 
      this.diffY = (float)((this.cofPR.y * 100.0) - (this.cofPL.y * 100.0));
   }

   /**
    * Converts the percent offset to pixels: 5 percent of width 1000 is 50.
    */
   private int getDiffX()
   {
      return (int)((this.diffX) * getWidth() / 100);
   }

   private int getDiffY()
   {
      return (int)((this.diffY) * getHeight() / 100);
   }

   public boolean insideLeft(Point point)
   {
      return getLeftClip().contains(point);
   }
   
   public boolean insideRight(Point point)
   {
      return getRightClip().contains(point.x, point.y);
   }

   public void moveLeftClip(int xDiff, int yDiff)
   {
      // A move of 20 pixels on width 1000 adds 2 percent to both west and east.
      this.west += xDiff * 100.0f / getWidth();
      this.east += xDiff * 100.0f / getWidth();
      this.north += yDiff * 100.0f / getHeight();
      this.south += yDiff * 100.0f / getHeight();
      this.cofPL.move(xDiff / getWidth(), yDiff / getHeight());

      // Only the left center moved, so the offset must be recomputed before checkBoundary clamps
      // with it.
      setDiff();
      checkBoundary();
   }

   /**
    * Moves only the right crop by changing the offset and the right center; the left edges stay
    * put and setDiff is not called.
    */
   public void moveRightClip(int xDiff, int yDiff)
   {
      this.diffX += xDiff * 100.0f / getWidth();
      this.diffY += yDiff * 100.0f / getHeight();
      
      this.cofPR.move(xDiff / getWidth(), yDiff / getHeight());

      checkBoundary();               	
   }

   public VPoint getLeftCof()
   {
      return this.cofPL;
   }
   
   public VPoint getRightCof()
   {
      return this.cofPR;
   }

	/**
	 * Sets the edges directly and takes the offset from the right crop's west and north; the
	 * centers are built from xlc, ylc, xrc and yrc as passed, without the division by 100 the
	 * constructor applies, and the offset is not recomputed from them.
	 */
	public void setValues(
		float w,
		float n,
		float e,
		float s,
		float xlc,
		float ylc,
		float wR,
		float nR, 
      float xrc,
      float yrc)
	{
      this.west = w;
      this.east = e;
      this.north = n;
      this.south = s;
      
      this.diffX = wR - w;
      this.diffY = nR - n;
      
      this.cofPL = new VPoint(si, xlc, ylc, true);
      this.cofPR = new VPoint(si, xrc, yrc, true);
	}
}
