/*
 * A GridLayout list that counts its children and the row height they need, so setBounds can size
 * its height to the rows in use. Its width comes from the width field, which setLimitedWidth or
 * setAbsoluteWidth sets. setLimitedWidth fits as many columns as the first child's width allows.
 */
package com.torvira.gui;

import com.torvira.stereomerger.util.StereoPair;
import com.torvira.util.SMMath;

import java.awt.Component;
import java.awt.GridLayout;

public class GVListPanel extends GVPanel
{
  GridLayout layout = new GridLayout(0, 1, 5, 5);

  int width = 4096;

  boolean childrenDecidesSize = true;

  int count = 0;

  boolean absolute = false;

  int theComponentHeight = 0;

  public GVListPanel()
  {
    super();
    setLayout(layout);
  }

  public void removeAll()
  {
    super.removeAll();
    count = 0;
    theComponentHeight = 0;

  }

  public void setLimitedWidth(final int maxWidth)
  {
    if (childrenDecidesSize || absolute)
    {
      if (childrenDecidesSize && getComponentCount() > 0)
      {
        Component compo = getComponent(0);
        if (compo != null && compo.getWidth() != 0)
        {
          // The column count is how many first-child widths fit, at least one: 500 px with 120 px
          // children gives 4 columns and a width of 480.
          int width = Math.max(1, maxWidth / compo.getWidth());
          this.width = compo.getWidth() * width;
          if (width > 0)
          {
            layout.setColumns(width);
          }
        }
      }
    }
    else
    {
      width = maxWidth;
    }
  }

  public void setBounds(int x, int y, int width, int height)
  {
    int cols = layout.getColumns();
    // Rows are the count divided by the columns, rounded up: 5 children in 2 columns gives 2.5, so
    // 3 rows. The width passed in is ignored in favour of getWidth().
    int rows = (int) (((float) count) / cols);
    if (((float) count) / cols > rows)
    {
      rows++;
    }
    if (theComponentHeight * rows == 0)
    {
      super.setBounds(x, y, getWidth(), height);
    }
    else
    {
      super.setBounds(x, y, getWidth(), (theComponentHeight + 4) * rows);
    }
  }

  public int getWidth()
  {
    return width;
  }

  /**
   * If not set, the width would be autimatically decided by the children. Don't change it anyway!
   */
  public void setChildrenDecidesSize(boolean force)
  {
    childrenDecidesSize = force;
  }

  public Component add(Component component)
  {
    if (component instanceof StereoPair)
    {
      theComponentHeight = StereoPair.theHeight;
    }
    else if (component instanceof FileItem)
    {
      theComponentHeight = SMMath.max(component.getHeight(), theComponentHeight);
    }
    count++;
    return super.add(component);
  }

  public void setAbsoluteWidth(int i)
  {
    width = i;
    absolute = true;
  }
}
