package com.torvira.stereoimage;

/**
 * A changeable point in whole image pixels.
 */
class SMPoint
{
  private int x;
  private int y;

  SMPoint(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  int getX()
  {
    return x;
  }

  int getY()
  {
    return y;
  }

  void setX(int x)
  {
    this.x = x;
  }

  void setY(int y)
  {
    this.y = y;
  }
}
