/*
 * Holds one image file and an optional destination directory and turns them into a StereoImage,
 * reusing the image passed in when there is one. With a destination set, the image's file name and
 * original image point into that directory under the source file's name, the original with a jpg
 * extension. isEqual and toString compare holders by the file's absolute path.
 */
package com.torvira.stereomerger.util;

import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;

import java.io.File;

public class StereoImageHolder implements IStereoImageHolder {
  UniFile item;
  String destdir;

  public StereoImageHolder(UniFile item, String destdir) {
    this.item = item;
    this.destdir = destdir;
  }
  public StereoImage getStereoImage(StereoImage s) throws SMSizeException {
    if (s == null) {
      s = new StereoImage(item);
    }
    else {
      s.loadNewStereoImage(item);
    }
    if (destdir != null) {
      s.setFileName(destdir + File.separator + item.getName());
      s.setOriginalImage(getDestinationFile("jpg"));
    }
    return s;
  }
  public UniFile getDestinationFile(String extention) {
    UniFile f = new UniFile(destdir + File.separator + item.getName());
    f.setExtentsion(extention);
    return f;
  }
  public void cleanStage1() {
  }
  public boolean isMarkedForDeletion() {
    return false;
  }
  public void cleanStage2() {
  }
  public boolean isEqual(Object o) {
    return o instanceof StereoImageHolder && toString().equals(o.toString());
  }
  public String toString() {
    return item.getAbsolutePath();
  }
}
