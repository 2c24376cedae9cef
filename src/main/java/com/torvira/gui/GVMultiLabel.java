/*
 * A label that cycles through texts on a background daemon thread. Each step fades the current
 * text out over one second, swaps in the next text, fades it in, then waits the given delay. The
 * static pause flag, shared by all instances, stops a fade midway and makes the thread idle.
 * setSize makes the label as wide as its widest text.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Date;

import javax.swing.JLabel;

public class GVMultiLabel extends JLabel
{
  Thread flipThread = null;

  String[] texts = null;

  int pos = 0;

  public static boolean pause = false;

  public GVMultiLabel(String[] t, final int delay)
  {
    super();
    setSize(t);
    texts = t;
    if (flipThread == null)
    {
      flipThread = new Thread()
      {
        public void run()
        {
          while (true)
            try
            {
              if (!pause)
                showNext();
              else
                sleep(1000);
              // While paused, the loop sleeps one second plus the delay before checking the flag
              // again.
              sleep(delay);
            }
            catch (InterruptedException ignore)
            {
            }

        }
      };
      flipThread.setDaemon(true);
      flipThread.setPriority(Thread.MIN_PRIORITY);
      flipThread.start();
    }
  }

  public void showNext()
  {
    if (texts != null && texts.length > 0)
    {
      long start;
      start = (new Date()).getTime();
      long now;
      final int time = 1000;
      Color col = getForeground();
      while (true)
      {
        if (pause)
          return;
        now = (new Date()).getTime();
        if (now - start > time)
          break;
        // Alpha falls linearly from 255 to 0 over the second: 250 ms in gives 255 - 63750/1000 =
        // 192.
        int alpha = (int) (255 - (now - start) * 255 / time);
        setForeground(new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha));
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException ignore)
        {
        }
      }
      // Reaching this line means the fade-out ran to the end. A pause during the fade-out returns
      // above and keeps the old text and position.
      setText(texts[pos++]);
      start = (new Date()).getTime();
      while (true)
      {
        if (pause)
          break;
        now = (new Date()).getTime();
        if (now - start > time)
          break;
        int alpha = (int) ((now - start) * 255 / time);
        setForeground(new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha));
        try
        {
          Thread.sleep(10);
        }
        catch (InterruptedException ignore)
        {
        }
      }
      // Wrapping after the increment means the last text is shown before the cycle starts over.
      if (pos == texts.length)
        pos = 0;
    }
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
   * Sizes the label to fit the widest of the given texts.
   */
  public void setSize(String[] res)
  {
    int maxWidth = 0;
    for (int i = 0; i < res.length; i++)
    {
      int width = getFontMetrics(getFont()).stringWidth(res[i]);
      if (width > maxWidth)
      {
        maxWidth = width;
      }
    }

    Dimension d = new Dimension(maxWidth, getFont().getSize() + 4);
    super.setSize(d);
    super.setPreferredSize(d);
    super.setMinimumSize(d);
    super.setMaximumSize(d);
  }
}
