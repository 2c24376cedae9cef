/*
 * A scroll pane around a GVListPanel with an always-visible vertical bar. It passes its width to
 * the list whenever it is laid out or a child is added, so the list can redo its column count. A
 * fixed outer width from setAbsoluteOuterWidth replaces whatever width the layout passes in.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class GVListScrollPane extends JScrollPane implements ContainerListener
{
  GVListPanel list = new GVListPanel();

  /**
   * -1 means no fixed outer width.
   */
  int width = -1;

  public GVListScrollPane(boolean isHorizontalAsNeeded)
  {
    super();
    setViewportView(list);
    list.addContainerListener(this);
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    if (!isHorizontalAsNeeded)
    {
      setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
    else
    {
      setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    JViewport view = getViewport();
    view.setBackground(Color.white);
    view.setOpaque(true);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    if (this.width != -1)
    {
      width = this.width;
    }
    list.setLimitedWidth(width);
    super.setBounds(x, y, width, height);
  }

  public void recalcWidth()
  {
    list.setLimitedWidth(getWidth());
    // Hiding and then showing the pane makes Swing lay it out and repaint it with the new column
    // count.
    setVisible(false);
    setVisible(true);
  }

  public void addToList(JComponent compo)
  {
    list.add(compo);
  }

  public void componentAdded(ContainerEvent ce)
  {
    // This uses the pane's current bounds, which are 0 wide before the first layout. When children
    // decide the size, the list then holds one column until setBounds passes a real width.
    list.setLimitedWidth((int) getBounds().getWidth());
  }

  public void componentRemoved(ContainerEvent ce)
  {

  }

  public void clear()
  {
    list.removeAll();
  }

  /**
   * If not set, the width would be autimatically decided by the children. Don't change it anyway!
   */
  public void setChildrenDecidesSize(boolean force)
  {
    list.setChildrenDecidesSize(force);
  }

  public void setAbsoluteInnerWidth(int i)
  {
    list.setAbsoluteWidth(i);
  }

  public void setAbsoluteOuterWidth(int i)
  {
    width = i;
  }
}
