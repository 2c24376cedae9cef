/*
 * Handle that sets an angle around a center point. Its position is the center plus the shared
 * offsets dx and dy. Every move or repaint rescales that offset to length dist / factor along its
 * current direction, so the handle stays 50 screen pixels from the center and only its direction
 * changes.
 */
package com.torvira.stereoimage;

import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Graphics;

public class RotationPoint extends MPoint {

  MPoint center;
  SharedValue dx = null;
  SharedValue dy = null;
  float dist=50,factor=1;
  public RotationPoint(MPoint center, SharedValue dx, SharedValue dy) {
    this.center=center;
    this.dx = dx;
    this.dy = dy;
  }

  public float getX() {
    return center.getX()+(dx != null ? dx.getValue() : 0);
  }

  public float getY() {
    return center.getY() + ( dy != null ? dy.getValue() : 0);
  }

  /**
   * Unlike getX and getY, this needs dx and dy to be non-null; the drag delta moves the offset,
   * and setAngle then rescales it to the fixed length.
   */
  public void setLocation(float x, float y) {
    dx.addValue(x - getX());
    dy.addValue(y - getY());
    setAngle((float) Utility.getDegrees(dy.getValue(), dx.getValue())-90);
  }

  public void paintMarker(final Graphics g, final float offsetX, final float offsetY, final float factor) {
    // Stores the zoom factor so that setAngle sizes the offset for the current view.
    this.factor=factor;
    setAngle((float) Utility.getDegrees(dy.getValue(), dx.getValue())-90);
    final int r = 4;
    int x = (int) ((offsetX + getX()) * factor);
    int y = (int) ((offsetY + getY()) * factor);
    int x0 = (int) ((offsetX + center.getX()) * factor);
    int y0 = (int) ((offsetY + center.getY()) * factor);

    g.setColor(Color.black);
    g.drawOval(x - r, y - r, r * 2, r * 2);
    g.setColor(transparentWhite);

    g.drawOval(x - r + 1, y - r + 1, r * 2 - 2, r * 2 - 2);
    g.drawOval(x - r - 1, y - r - 1, r * 2 + 2, r * 2 + 2);

    // Draws the line from the handle to the center in XOR mode against yellow.
    g.setXORMode(Color.yellow);
    g.drawLine(x, y, x0, y0);
  }

  public float getAngle(){
    return (float) (90-Utility.getDegrees(dy.getValue(), dx.getValue()));
  }

  /**
   * Angle 0 gives the offset (0, dist / factor) and 90 gives (dist / factor, 0); with factor 2 the
   * length is 25 image units, which is 50 pixels once painted.
   */
  public void setAngle(float angle){
    dx.setValue((float) (( dist/factor)*Math.sin(Math.toRadians(angle))));
    dy.setValue((float) (( dist / factor) * Math.cos(Math.toRadians(angle))));
  }
}
