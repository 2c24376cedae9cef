/*
 * Shows a file path, keeping the full path in the field and tooltip, while paint shortens only the
 * displayed text to the label's width.
 */
package com.torvira.gui;

import com.torvira.io.UniFile;
import com.torvira.util.SMMath;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;

/**
 * Label that shortens its path with "..." so that it fits the label's width.
 */
public class GVPathLabel extends GVLabel
{
  String path = "";

  public GVPathLabel(final String value)
  {
    super();
    setPath(value);
  }

  public void setPath(final String value)
  {
    path = value;
    setText(path);
    setToolTipText(path);
  }

  public String getPath()
  {
    return path;
  }

  public UniFile getFile()
  {
    return new UniFile(path);
  }

  public void paint(Graphics g)
  {
    final Rectangle r = getBounds();
    int i = 0;
    String text = path;
    while (text.length() > 3 && getFontMetrics(getFont()).stringWidth(text) > r.width)
    {
      i = text.lastIndexOf(File.separator);
      // Each pass cuts four characters before the last separator or the middle, whichever comes
      // first, and inserts "...": "abcdefghij/k.png" becomes "abcd...ij/k.png". With no separator,
      // the first four characters are replaced.
      i = SMMath.min(text.length() / 2, i);
      if (i - 4 > 0)
        text = text.substring(0, i - 4) + "..." + text.substring(i);
      else
        text = "..." + text.substring(4);
    }

    setText(text);
    super.paint(g);
  }
}
