/*
 * A text area that can be pinned to a fixed width. While absoluteWidth is not -1, it replaces the
 * width in setBounds and in the overridden size and width getters, and the height still comes from
 * Swing. Painting uses the shared RenderHints rendering hints.
 */
package com.torvira.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextArea;

class GVInnerTextArea extends JTextArea {
  /**
   * -1 means no fixed width; any other value, including 0, is used as the width.
   */
  int absoluteWidth = -1;

  public void paint(Graphics g) {
    //sätter antialias osv till denna panel.
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHints(RenderHints.renderHints);
    super.paint(g);
  }

  public void setAbsoluteWidth(int i) {
    absoluteWidth = i;
  }
  public void setBounds(int x, int y, int width, int height) {
    // For example, after setAbsoluteWidth(300), a call to setBounds(0, 0, 500, 40) gives a 300 x
    // 40 area.
    super.setBounds(x,y,absoluteWidth!=-1?absoluteWidth:width,height);
  }

  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    d.setSize(absoluteWidth!=-1?absoluteWidth:d.getWidth(),d.getHeight());
    return d;
  }
  public Dimension getSize() {
    Dimension d = super.getSize();
    d.setSize(absoluteWidth!=-1?absoluteWidth:d.getWidth(),d.getHeight());
    return d;
  }
  public Dimension getMinimumSize() {
    Dimension d = super.getMinimumSize();
    d.setSize(absoluteWidth!=-1?absoluteWidth:d.getWidth(),d.getHeight());
    return d;
  }
  public Dimension getMaximumSize() {
    Dimension d = super.getMaximumSize();
    d.setSize(absoluteWidth!=-1?absoluteWidth:d.getWidth(),d.getHeight());
    return d;
  }
  public int getWidth() {
    return absoluteWidth!=-1?absoluteWidth:super.getWidth();
  }
}
