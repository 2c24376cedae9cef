/*
 * Stores an image point as fractions of the current image size so that it keeps its place when the
 * image is resized. x is measured against half the current width and y against the full height,
 * and x() and y() convert back to pixels.
 */
package com.torvira.stereoimage;

import com.torvira.util.SMMath;

/**
 * The <code>VPoint</code> class represents a point in the image, stored
 * relative to the current image size.
 *
 */

public class VPoint
{
  StereoImage si = null;
  double x = 0d, y = 0d;

  public VPoint(StereoImage _si, double sidebyside_x, double sidebyside_y)
  {
    si = _si;
    // For example, width 2000 and x 500 give 2*500/2000 = 0.5, and x() maps that back to 500.
    x = 2d*sidebyside_x/si.getCurrentWidth();
    y = sidebyside_y/si.getCurrentHeight();
  }

  /**
   * Takes already relative coordinates, which lets getClone copy a point without converting
   * through pixels.
   */
  public VPoint(StereoImage _si, double _x, double _y, boolean abs)
  {
    si = _si;
    x = _x;
    y = _y;
  }

  public int x()
  {
    return (int)(x*si.getCurrentWidth()/2);
  }

  public int y()
  {
    return (int)(y*si.getCurrentHeight());
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  public VPoint getClone()
  {
    return new VPoint(si, x, y, true);
  }

  public void setXY(int sidebyside_x, int sidebyside_y)
  {
    x = 2d*sidebyside_x/si.getCurrentWidth();
    y = ((double)sidebyside_y)/si.getCurrentHeight();
  }

  public void move(double delta_x, double delta_y)
  {
    x += delta_x;
    y += delta_y;
  }

  public final boolean near(int sidebyside_x, int sidebyside_y, ZoomWindow zw)
  {
    // The hit radius shrinks as zoom grows: zoom 8 gives min(10, 8) = 8 pixels, while zoom 4 or
    // less gives 10.
    int border = SMMath.min(10, 16-(int)zw.getZoomFactor());
    return (SMMath.abs(sidebyside_x-x()) < border && SMMath.abs(sidebyside_y-y()) < border);
  }
}
