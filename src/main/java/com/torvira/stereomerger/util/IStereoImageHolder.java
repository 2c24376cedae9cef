/*
 * Contract for a source of one StereoImage that is given an existing image, with two cleanup
 * stages and an equality check; loading may throw SMSizeException.
 */
package com.torvira.stereomerger.util;

import com.torvira.stereoimage.StereoImage;

/**
 * Interface for att hålla stereobilder
 */
public interface IStereoImageHolder {
  public StereoImage getStereoImage(StereoImage s) throws SMSizeException;
  public void cleanStage1();
  public boolean isMarkedForDeletion();
  public void cleanStage2();
  public boolean isEqual(Object o);
}
