/*
 * Rearranges a stereo image into a side-by-side layout for parallel viewing, picking the
 * conversion from the source stereo type. Above/below halves are placed next to each other.
 * Anaglyph pixels are split into a red-only left view and a green-blue right view. A dual-view
 * image keeps its first two of three columns, and any other type is returned unchanged.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

/** Convert image to a side by side parallel view */
public class ParallellViewHandler implements ViewHandler {
  public ParallellViewHandler() {}
  public String viewName() { return Lang.get("Parallellview"); }
  public StereoTypeEnum getResultStereoType() { return StereoTypeEnum.SIDEBYSIDE; }
  public GVImage applyViewType(GVImage originalImage, StereoImage stereoImage) {
    int width = originalImage.getWidth(); int height = originalImage.getHeight();
    if (stereoImage.getStereoType().isAboveBelow()) {
      // The output is twice as wide and half as high: an 800x600 above/below image becomes
      // 1600x300, with the top half at x=0 and the bottom half at x=800.
      GVImage toReturn = GVImage.getWorkingImage(width << 1, height >> 1);
      toReturn.drawImage(originalImage, 0, 0, width, height >> 1, 0, 0);
      toReturn.drawImage(originalImage, 0, height >> 1, width, height >> 1, width, 0);
      return toReturn;
    }
    else if (stereoImage.getStereoType().isAnaglyph()) {
      GVImage toReturn = GVImage.getWorkingImage(width << 1, height);
      int [] pixelsFrom = originalImage.getData();
      int [] pixelsTo = toReturn.getData();
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          int color = pixelsFrom[x + y * width];
          // The output row stride is width * 2. The left view keeps only the red bits, and the
          // right view, offset by width, keeps green and blue.
          pixelsTo[x + y * width * 2] = color & 0xFF0000;
          pixelsTo[x + y * width * 2 + width] = (color & 0xFFFF);
        }
      }
      return toReturn;
    }
    else if (stereoImage.getStereoType().isDualView()) {
      // Only the first two thirds of the source are copied. For width 900, w3 is 300 and the
      // output is 600 wide; columns lost to integer division are dropped.
      GVImage toReturn = GVImage.getWorkingImage(2 * (width / 3), height);
      int [] pixelsFrom = originalImage.getData();
      int [] pixelsTo = toReturn.getData();
      int w3 = (width / 3);
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width / 3; x++) {
          pixelsTo[x + y * w3 * 2] = pixelsFrom[x + y * width];
          pixelsTo[x + y * w3 * 2 + w3] = pixelsFrom[x + y * width + w3];
        }
      }
      return toReturn;
    }
    return originalImage;
  }
  public boolean showAsViewHandler() {
    return true;
  }
  public Icon getIcon() {
    return Images.get("PARALLELL");
  }
}
