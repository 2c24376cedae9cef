/*
 * A JLabel that applies the shared RenderHints settings before every paint, and can fix its own
 * size to a text or grow its font by one point.
 */
package com.torvira.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class GVLabel extends JLabel
{

  public GVLabel()
  {
    super();
  }

  public GVLabel(String s)
  {
    super(s);
  }

  public GVLabel(String s, int i)
  {
    super(s, i);
  }

  public GVLabel(Icon i)
  {
    super(i);
  }

  public GVLabel(Icon i, int j)
  {
    super(i, j);
  }

  public GVLabel(String s, Icon i, int j)
  {
    super(s, i, j);
  }

  /**
   * override to use renderhints
   */
  public void paint(Graphics g)
  {
    ((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
    super.paint(g);
  }

  /**
   * Sizes the label to fit the given text.
   */
  public void setSize(String res)
  {
    // The width is the text measured in the current font, and the height is the font's point size
    // plus 4, so a 12-point font gives 16. Call this after any font change, because later font
    // changes don't resize the label.
    Dimension d = new Dimension(getFontMetrics(getFont()).stringWidth(res), getFont().getSize() + 4);
    super.setSize(d);
    super.setPreferredSize(d);
    super.setMinimumSize(d);
    super.setMaximumSize(d);
  }

  public void increseFontSize()
  {
    Font f = getFont();
    setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 1));
  }

  public void setBold()
  {
    Font f = getFont();
    setFont(new Font(f.getName(), f.getStyle() | Font.BOLD, f.getSize() + 1));
  }

}
