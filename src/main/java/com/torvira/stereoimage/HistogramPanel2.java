package com.torvira.stereoimage;

import com.torvira.gui.GVPanel;
import com.torvira.gui.RenderHints;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.util.HistogramTypeEnum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Draws a 256-bin histogram into a 256x256 offscreen image, then scales that into a 260x132 panel
 * with a 2-pixel border on each side.
 */
public class HistogramPanel2 extends GVPanel {

  public BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
  private int[] hist = new int[256]; // intensity frequencies 0-255
  Dimension size = new Dimension(256 + 4, 128 + 4);
  private int max = 1; // the highest frequency, used for scaling in the y-direction
  int colour[] = new int[256];
  private String label;
  HistogramTypeEnum type;

  public HistogramPanel2(String label) {
    this.label = label;
    setBackground(Color.black);
    setOpaque(true);
    for (int i = 0; i < colour.length; i++) {
      colour[i] = new Color(0, i, 180).getRGB();
    }
  }

  public int getWidth() {
    return (int) size.getWidth();
  }

  public int getHeight() {
    return (int) size.getHeight();
  }

  public Dimension getPreferredSize() {
    return size;
  }

  public Dimension getSize() {
    return size;
  }

  public void paint(Graphics g) {
    if (!isVisible()) {
      return;
    }
    g.setColor(Color.black);
    g.fillRect(0, 0, (int) (size.getWidth() - 1), (int) (size.getHeight() - 1));
    g.setColor(Color.orange.darker());
    g.drawRect(0, 0, (int) (size.getWidth() - 1), (int) (size.getHeight() - 1));
    Graphics g2 = image.getGraphics();
    g2.setColor(Color.black);
    g2.fillRect(0, 0, 256, 256);
    g2.dispose();
    // The bar colour is mask * x. For example, at x = 100 the grey mask gives 0x646464, and the
    // red-only mask gives 0x640000.
    int mask = 0x00010101;
    if (type != null) {
      if (type.isNormal()) {
        mask = 0x00010101;
      } else if (type.isRed()) {
        mask = 0x00010000;
      } else if (type.isGreen()) {
        mask = 0x00000100;
      } else if (type.isBlue()) {
        mask = 0x00000001;
      }
    }
    if (hist != null) {
      // The histogram ranges from 0 (left edge) to 255 (right edge)
      int[] data = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

      // Stops at 254 because plot also writes column x + 1. At x = 255 that write would land in
      // column 0 of the next row.
      for (int x = 0; x < 255; x++) {
        plot(data, hist, x, mask);
      }
    }
    // Scale it from 256 pixels to the size of the panel
    ((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
    g.drawImage(image, 2, 2, (int) (size.getWidth() - 4), (int) (size.getHeight() - 4), this);
    g.setColor(Color.orange);
    g.drawString(label, 4, (int) (size.getHeight() - 4));
  }

  /*
   * Draws (and connects) the pixels in the data buffer:
   * X is an integer from 0..255
   */
  private void plot(int[] data, int[] hist, int x, int mask) {
    // The bar height represents the number of occurences of the x-value:
    int heightTo = 255 - (int) ((long) hist[x] * 256 / max);
    // Calculate the height of the previous bar, if any:
    int heightFrom = (x == 0 ? heightTo : 255 - (int) ((long) hist[x - 1] * 256 / max));
    // The bar top is hist[x] * 256 / max. Since max is one above the highest count, this stays at
    // or above 0; for example, 99 * 256 / 100 = 253 gives a top row of 2. The product is computed
    // as a long, so large counts do not overflow.
    int bottom = 255;
    // If the bar ends below the bottom row, swap the two:
    if (heightTo > bottom) {
      int tmp = bottom;
      bottom = heightTo;
      heightTo = tmp;
    }
    // An out-of-range index is caught and printed, and the rest of this column is then left
    // undrawn.
    try {
      int height = Math.min(heightTo, heightFrom);
      int maxHeight = Math.max(heightTo, heightFrom);
      // Spreads a 0..255 shade over the connector span. A span of 51 rows gives step 5, and a flat
      // span (one row) gives step 255.
      int step = 255 / (1 + maxHeight - height);
      int n = 0;
      // Plot a shaded "line" of pixels connecting to the previous bar
      if (heightTo < heightFrom) {
        for (; height <= maxHeight; height++) {
          // Writes are ORed, so overlapping connector and bar pixels only gain bits and never lose
          // them.
          data[x + height * 256] = data[x + height * 256] | (0x00010101 * n);
          data[x + 1 + height * 256] = data[x + 1 + height * 256] | (mask * x) | (0x00010101 * (0xFF - n));
          n += step;
        }
      } else {
        for (; height <= maxHeight; height++) {
          data[x + height * 256] = data[x + height * 256] | (mask * x) | (0x00010101 * (0xFF - n));
          data[x + 1 + height * 256] = data[x + 1 + height * 256] | (0x00010101 * n);
          n += step;
        }
      }
      // After the connector loop, height is maxHeight + 1. The solid bar runs from there down to
      // row 255.
      for (int y = height; y <= bottom; y++) {
        data[x + y * 256] = data[x + y * 256] | (mask * x);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keeps the caller's array, not a copy, so hist must not be null. Because max ends at the
   * highest count + 1, an all-zero histogram gives max 1 and bars of height 0.
   */
  public void setHistogram(int[] hist) {
    this.hist = hist;
    // Calculate up the histogram max value
    max = 0;
    for (int i = 0; i < hist.length; i++) {
      if (hist[i] > max) {
        max = hist[i];
      }
    }
    // Avoid division by zero (when painting the histogram)
    max++;
    repaint();
  }

  /**
   * type must not be null. When leftAndRight is set, the image holds a side-by-side pair: each
   * half is width / 2 wide, n starts at the right half if requested, and the other half is skipped
   * after every row.
   */
  public void setNewImage(GVImage image, boolean leftAndRight, boolean right, HistogramTypeEnum type) {
    if (image == null) {
      return;
    }
    this.type = type;
    int data[] = image.getData();
    for (int i = 0; i < 256; i++) {
      // The same array is reused for every image, so it is cleared first.
      hist[i] = 0;
    }
    int width = image.getWidth();
    if (leftAndRight) {
      width /= 2;
    }
    int n = (right ? width : 0);
    if (type.isNormal()) {
      for (int col = 0; col < image.getHeight(); col++) {
        for (int row = 0; row < width; row++) {
          int clr = data[n++];
          int red = (clr >> 16) & 0xFF;
          int green = (clr >> 8) & 0xFF;
          int blue = (clr) & 0xFF;
          // Integer luma with weights 0.299/0.587/0.114. For white, 255 * 1000 / 1000 = 255, so
          // the result always fits a bin.
          clr = (red * 299 + green * 587 + blue * 114) / 1000;
          clr = clr & 0xFF;
          hist[clr]++;
        }
        if (leftAndRight) {
          n += width;
        }
      }
    } else if (type.isRed()) {
      for (int col = 0; col < image.getHeight(); col++) {
        for (int row = 0; row < width; row++) {
          int clr = data[n++];
          int red = (clr >> 16) & 0xFF;
          hist[red]++;
        }
        if (leftAndRight) {
          n += width;
        }
      }
    } else if (type.isGreen()) {
      for (int col = 0; col < image.getHeight(); col++) {
        for (int row = 0; row < width; row++) {
          int clr = data[n++];
          int green = (clr >> 8) & 0xFF;
          hist[green]++;
        }
        if (leftAndRight) {
          n += width;
        }
      }
    } else if (type.isBlue()) {
      for (int col = 0; col < image.getHeight(); col++) {
        for (int row = 0; row < width; row++) {
          int clr = data[n++];
          int blue = (clr) & 0xFF;
          hist[blue]++;
        }
        if (leftAndRight) {
          n += width;
        }
      }
    }
    setHistogram(hist);
  }
}
