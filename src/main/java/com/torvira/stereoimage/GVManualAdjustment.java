/*
 * Draws an adjustment overlay at x, y and returns its MPoint handles.
 */
package com.torvira.stereoimage;

import java.awt.Graphics;

public interface GVManualAdjustment
{
   void draw(Graphics g, int x, int y, boolean retina);
   MPoint[] getPoints(int x, int y, boolean retina);
}
