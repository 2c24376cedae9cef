/*
 * Positions a measurement handle from shared coordinate values plus optional per-handle offsets,
 * and moves it while keeping it on its allowed direction. Reads add the offset to the shared
 * value, and writes either shift the offsets or solve the shared value back from the target.
 */
package com.torvira.stereoimage;

import com.torvira.stereomerger.util.DirectionEnum;

/**
 * The <code>SingleMPoint</code> class represents a measurement in the image that have
 * handles on both eyes.
 *
 */

public class SingleMPoint extends MPoint
{
  SharedValue shx, shy;
  SharedValue dx = null, dy = null;
  private boolean useDelta = false;

  public SingleMPoint(SharedValue _shx, SharedValue _shy, DirectionEnum direction)
  {
    this(_shx, _shy, null, null, direction);
  }

  public SingleMPoint(SharedValue _shx, SharedValue _shy, SharedValue dx, DirectionEnum direction)
  {
    this(_shx, _shy, dx, null, direction);
  }

  public SingleMPoint(SharedValue _shx, SharedValue _shy, SharedValue dx, SharedValue dy, DirectionEnum direction)
  {
    shx = _shx;
    shy = _shy;
    this.dx = dx;
    this.dy = dy;
    this.direction = direction;
  }

  public float getX()
  {
    // A null offset counts as zero, e.g. shared 100 with offset 5 gives 105.
    return shx.getValue()+(dx!=null?dx.getValue():0);
  }

  public float getY()
  {
    return shy.getValue()+(dy!=null?dy.getValue():0);
  }

  public void setUseDelta(boolean b)
  {
    useDelta = b;
  }

  public void setLocation(float x, float y)
  {
    // East-west handles keep their current y and north-south handles their current x, while the
    // diagonal directions leave both coordinates free.
    if(DirectionEnum.EAST_WEST.equals(direction))
      y = getY();
    else if(DirectionEnum.NORTH_SOUTH.equals(direction))
      x = getX();
    else if(DirectionEnum.NORTHWEST_SOUTHEAST.equals(direction) || DirectionEnum.NORTHEAST_SOUTHWEST.equals(direction));  // Do nothing
    if(useDelta)
    {
      // In delta mode the shared values stay unchanged and only the offsets absorb the move.
      float deltaX = x - getX();
      float deltaY = y - getY();
      dx.addValue(deltaX);
      dy.addValue(deltaY);
    }
    else
    {
      // Subtracting the offset makes getX return the target afterwards, e.g. target 105 with
      // offset 5 stores 100.
      shx.setValue(x-(dx!=null?dx.getValue():0));
      shy.setValue(y-(dy!=null?dy.getValue():0));
    }
  }
}
