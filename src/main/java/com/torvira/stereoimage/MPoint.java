/*
 * Abstract draggable marker on an image. Subclasses supply the coordinates and the move behaviour,
 * while this class provides hit testing, a cursor chosen by direction, and a square marker drawn
 * in screen space by adding the view offset and multiplying by the zoom factor.
 */
package com.torvira.stereoimage;

import com.torvira.stereomerger.util.DirectionEnum;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;

public abstract class MPoint {

  DirectionEnum direction = DirectionEnum.NORMAL;
  SharedValue shx, shy;
  static final Color transparentWhite = new Color(255, 255, 255, 128);

  protected MPoint() {
  }

  /**
   * The tolerance is 5 screen pixels converted to image units: factor 2 gives r = 2 and factor 0.5
   * gives r = 10; above factor 5, r is 0 and no point counts as near.
   */
  public final boolean isNear(Point p, float factor) {
    int r = (int) (5 / factor);
    return SMMath.abs(p.getX() - getX()) < r && SMMath.abs(p.getY() - getY()) < r;
  }

  public abstract float getX();

  public abstract float getY();

  /**
   * Any direction not listed here gets the default cursor.
   */
  public Cursor getCursor() {
    if (DirectionEnum.EAST_WEST.equals(direction)) {
      return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    } else if (DirectionEnum.NORTH_SOUTH.equals(direction)) {
      return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    } else if (DirectionEnum.NORMAL.equals(direction)) {
      return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    } else if (DirectionEnum.NORTHWEST_SOUTHEAST.equals(direction)) {
      return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
    } else if (DirectionEnum.NORTHEAST_SOUTHWEST.equals(direction)) {
      return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
    }
    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  }

  public abstract void setLocation(float x, float y);

  public void paintMarker(final Graphics g, final float offsetX, final float offsetY, final float factor) {
    final int r = 5;
    int x = (int) ((offsetX + getX()) * factor);
    int y = (int) ((offsetY + getY()) * factor);

    // Draws a 10x10 black square framed by half-transparent white squares one pixel inside and one
    // pixel outside it.
    g.setColor(Color.black);
    g.drawRect(x - r, y - r, r * 2, r * 2);
    g.setColor(transparentWhite);

    g.drawRect(x - r + 1, y - r + 1, r * 2 - 2, r * 2 - 2);
    g.drawRect(x - r - 1, y - r - 1, r * 2 + 2, r * 2 + 2);
  }
}
