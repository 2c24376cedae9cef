/*
 * Paint draws the optional gradient first and then lets Swing paint the children over it. When a
 * fixed width is set, it replaces the width in setBounds and in every size getter, so layouts
 * can't stretch or shrink the panel horizontally.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel with a GridBagLayout, an optional gradient background and an optional fixed width.
 */
public class GVPanel extends JPanel
{
  private boolean grad = false;

  private boolean supressPaint = false;

  /**
   * -1 means no fixed width; any other value overrides the width that layouts use.
   */
  private int absoluteWidth = -1;

  public GVPanel()
  {
    super();
    setLayout(new GridBagLayout());
    setBackground((Color) UIManager.get("StereoMerger.panel.background"));
  }

  public void setGradientBackground(boolean doIt)
  {
    grad = doIt;
    // Turning opacity off keeps Swing from filling the background over the gradient painted first.
    setOpaque(!doIt);
  }

  public void paint(Graphics g)
  {
    // Returning here paints neither the background nor the children.
    if (supressPaint)
      return;
    if (grad)
    {
      // A copy of the Graphics is used and disposed so the gradient paint doesn't carry over into
      // super.paint.
      Graphics2D g2 = (Graphics2D) g.create();
      Color col1 = UIManager.getColor("Gradient.color.1");
      Color col2 = UIManager.getColor("Gradient.color.2");
      // Expects Gradient.direction to be set in UIManager and matches it without regard to case.
      // Any value not listed below, such as "down", runs top to bottom from color 1 to color 2.
      String dir = UIManager.getString("Gradient.direction").toLowerCase();
      GradientPaint paint;
      if (dir.equals("downleft"))
        paint = new GradientPaint(getWidth(), 0, col1, 0, getHeight(), col2);
      else if (dir.equals("downright"))
        paint = new GradientPaint(0, 0, col1, getWidth(), getHeight(), col2);
      else if (dir.equals("right"))
        paint = new GradientPaint(0, 0, col1, getWidth(), 0, col2);
      else if (dir.equals("left"))
        paint = new GradientPaint(0, 0, col2, getWidth(), 0, col1);
      else if (dir.equals("upright"))
        paint = new GradientPaint(0, 0, col2, getWidth(), getHeight(), col1);
      else if (dir.equals("upleft"))
        paint = new GradientPaint(getWidth(), 0, col2, 0, getHeight(), col1);
      else if (dir.equals("up"))
        paint = new GradientPaint(0, 0, col2, 0, getHeight(), col1);
      else
        paint = new GradientPaint(0, 0, col1, 0, getHeight(), col2);

      g2.setPaint(paint);
      g2.fillRect(0, 0, getWidth(), getHeight());
      g2.dispose();
    }
    super.paint(g);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, absoluteWidth != -1 ? absoluteWidth : width, height);
  }

  public Dimension getPreferredSize()
  {
    Dimension size = super.getPreferredSize();
    // The width override applies only to the width; the height always comes from the superclass.
    size.setSize(absoluteWidth != -1 ? absoluteWidth : size.getWidth(), size.getHeight());
    return size;
  }

  public Dimension getSize()
  {
    Dimension size = super.getSize();
    size.setSize(absoluteWidth != -1 ? absoluteWidth : size.getWidth(), size.getHeight());
    return size;
  }

  public Dimension getMinimumSize()
  {
    Dimension size = super.getMinimumSize();
    size.setSize(absoluteWidth != -1 ? absoluteWidth : size.getWidth(), size.getHeight());
    return size;
  }

  public Dimension getMaximumSize()
  {
    Dimension size = super.getMaximumSize();
    size.setSize(absoluteWidth != -1 ? absoluteWidth : size.getWidth(), size.getHeight());
    return size;
  }

  public int getWidth()
  {
    return absoluteWidth != -1 ? absoluteWidth : super.getWidth();
  }

  public void setAbsoluteWidth(int i)
  {
    absoluteWidth = i;
  }

  public void setSupressPaint(boolean val)
  {
    supressPaint = val;
  }
}
