/*
 * Decides whether a candidate file can form a stereo pair with a main image, and records the
 * verdict and notes in a Match that is added to the StereoPair. compare first checks EXIF data
 * through hasSimilarExif and only then scores downscaled 100x100 pixel buffers with compareDBS.
 * Both steps write into the shared match field, so it must be set before either runs. Thumbnail
 * buffers are cached by absolute path in cache and EXIF directories in metaCache, so repeated
 * comparisons against the same files skip re-reading them. setCameraSetup must be called before
 * any buffer is built, and cleanUp ends the instance's use.
 */
package com.torvira.stereoimage;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectory;
import com.torvira.image.SMDataBuffer;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.panels.StereoCameraTypeSelector;
import com.torvira.stereomerger.util.StereoPair;
import com.torvira.util.Match;

import java.util.HashMap;
import java.util.Iterator;

public final class ImageComparator {
  public static final int WIDTH = 100;
  public static final int HEIGHT = 100;
  /**
   * MAX = LINEMAX * HEIGHT = 7,680,000 is the divisor that turns compareDBS's weighted sum of
   * channel differences into a percentage score.
   */
  final static double LINEMAX = 76800;
  final static double MAX = LINEMAX * HEIGHT;
  /**
   * Both thresholds are static, so setMaxAllowedImageDifferenceInPercent on one instance changes
   * them for every comparator; scores between them are uncertain, and scores above possibleMatch
   * are reported as different.
   */
  static long sureMatch = 15;
  static long possibleMatch = 20;
  boolean ISOIsImportant = true;
  boolean timeIsImportant = false;
  boolean exposureIsImportant = false;
  boolean CameraModelIsImportant = true;
  int maxTimeDiff = 200;
  int maxExpDiff = 30;
  /**
   * Maps an absolute path to its SMDataBuffer; the maps are raw, so entries are cast on read.
   */
  HashMap cache = new HashMap();
  HashMap metaCache = new HashMap();
  Match match;
  SMDataBuffer right;
  /**
   * Holds the EXIF directory of the most recent left file only, tracked by metaFile1, so a series
   * of calls with the same main file reads its EXIF once.
   */
  ExifDirectory leftExifDir;  // caching directories

  UniFile metaFile1 = null;
  private StereoCameraTypeSelector camSetup;

  final public void compare(StereoPair md, UniFile left) {
    // A new Match is made for each call, and hasSimilarExif and comparePixels report into this
    // field.
    match = new Match(left);
    // When EXIF rules the pair out, pixels are not compared, but the candidate's thumbnail is
    // still cached so addImageToMatch can give the match an image.
    if (hasSimilarExif(md.getMainFile(), left)) {
      comparePixels(md.getDataBufferWithSize(), left);
    } else if (cache.get(left.getAbsolutePath()) == null) {
      cache.put(left.getAbsolutePath(), new SMDataBuffer(left, ImageComparator.WIDTH, ImageComparator.HEIGHT, camSetup.getRightDeg()));
    }
    addImageToMatch(match);
    md.add(match);
  }

  /*
   * Compares the pixels of two images to see if they are a possible pair for a 3D stereo image.
   */
  private void comparePixels(SMDataBuffer leftBuf, UniFile right) {
    // Reuses the candidate's buffer if an earlier call cached it; otherwise builds it with the
    // right-camera rotation from camSetup.
    this.right = (SMDataBuffer) cache.get(right.getAbsolutePath());
    if (this.right == null) {
      this.right = new SMDataBuffer(right, ImageComparator.WIDTH, ImageComparator.HEIGHT, camSetup.getRightDeg());
      cache.put(right.getAbsolutePath(), this.right);
    }
    // Original dimensions must agree exactly; a size difference is a critical mismatch, and no
    // score is set.
    if (leftBuf.getOrgWidth() != this.right.getOrgWidth() || leftBuf.getOrgHeight() != this.right.getOrgHeight()) {
      match.addInfo("Size is different: " + leftBuf.getOrgWidth() + ',' + leftBuf.getOrgHeight() + " vs. " + this.right.getOrgWidth() + ',' + this.right.getOrgHeight());
      match.setCriticalMismatch(true);
      return;
    }
    int[] left = leftBuf.getData();
    int[] rightBuf = this.right.getData();
    double credibility = compareDBS(left, rightBuf);
    match.setDifferences(credibility);
    // With the defaults 15 and 20, a score of 17 is flagged as only similar, 25 as different, and
    // 10 as a match.
    if (credibility > sureMatch && credibility < possibleMatch) {
      match.addInfo(new StringBuffer().append("The two images are quite similar, but are they a stereo pair? ").append(credibility).append('%').toString());
    } else if (credibility > possibleMatch) {
      match.addInfo(new StringBuffer().append("The two images are substantially different! ").append(credibility).append('%').toString());
    } else {
      match.addInfo(new StringBuffer().append("Match! ").append(credibility).append('%').toString());
    }
  }

  private void addImageToMatch(Match match) {
    if (match == null) {
      return;
    }
    // A match with no file, or whose buffer is not cached, gets a 1x1 placeholder image, so a
    // non-null match always leaves with an image set.
    if (match.getFile() == null) {
      // A match without any file
      match.setImage(new GVImage(1, 1));
      return;
    }
    SMDataBuffer buf = (SMDataBuffer) cache.get(match.getFile().getAbsolutePath());
    if (buf == null) {
      // The images shall be in the cache, here
      match.setImage(new GVImage(1, 1));
      return;
    }
    // The ratio comes from the original dimensions, not from the 100x100 thumbnail.
    match.setRatio(buf.getOrgWidth() / (double) buf.getOrgHeight());
    match.setImage(buf.getImage());

  }

  /**
   * Scores the difference between two packed RGB buffers as a percentage of MAX; lower means more
   * alike. The first pass walks the arrays two entries per step, sums the absolute red, green and
   * blue differences per channel, and adds three times the largest channel sum. Example: 5,000
   * steps that each differ by 10 in every channel give channel sums of 50,000, so (150,000 + 3 *
   * 50,000) * 100 / 7,680,000 = 3.9.
   */
  public static double compareDBS(int left[], int right[]) {
    // Arrays shorter than WIDTH * HEIGHT entries throw inside the loop, and the method then
    // returns 100000, far above any threshold, so the pair counts as different.
    try {
      long diffr = 0, diffg = 0, diffb = 0;
      int c1, c2;
      int x = 0;
      while (x < WIDTH * HEIGHT) {
        c1 = left[x++];
        c2 = right[x++];
        // Subtraction binds tighter than >>, so the signed difference of the masked values is
        // shifted, giving a value from -255 to 255.
        int rd = (c1 & 0xFF0000) - (c2 & 0xFF0000) >> 16;
        diffr += rd < 0 ? -rd : rd;
        int gd = (c1 & 0xFF00) - (c2 & 0xFF00) >> 8;
        diffg += gd < 0 ? -gd : gd;
        int bd = (c1 & 0xFF) - (c2 & 0xFF);
        diffb += bd < 0 ? -bd : bd;
      }
      double ret = (diffr + diffg + diffb + 3 * (diffr > diffg && diffr > diffb ? diffr : diffg > diffb ? diffg : diffb)) * 100.0 / MAX;
      // An uncertain first score starts a second pass from index 1 whose sums add to the first, so
      // scaling by 50 instead of 100 averages the two passes.
      if (ret > sureMatch && ret < possibleMatch) {
        // Uncertain result: also compare the remaining pixels
        x = 1;
        while (x < WIDTH * HEIGHT - 1) {
          c1 = left[x++];
          c2 = right[x++];
          int rd = (c1 & 0xFF0000) - (c2 & 0xFF0000) >> 16;
          diffr += rd < 0 ? -rd : rd;
          int gd = (c1 & 0xFF00) - (c2 & 0xFF00) >> 8;
          diffg += gd < 0 ? -gd : gd;
          int bd = (c1 & 0xFF) - (c2 & 0xFF);
          diffb += bd < 0 ? -bd : bd;
        }
        ret = (diffr + diffg + diffb + 3 * (diffr > diffg && diffr > diffb ? diffr : diffg > diffb ? diffg : diffb)) * 50.0 / MAX;
      }
      return ret;
    } catch (Exception e) {
    }
    // Error - the images are obviously different
    return 100000;
  }

  /**
   * Files that are not local skip the checks and count as similar. Otherwise, a maker or model
   * mismatch (when CameraModelIsImportant is set) or a size mismatch rejects the pair at once. An
   * ISO, time or exposure mismatch rejects it when its flag is set, and otherwise counts as an
   * error, as do focal length and F-number differences. More than three errors also reject the
   * pair. Each rejection adds a note and marks the match as a critical mismatch.
   */
  private final boolean hasSimilarExif(final UniFile left, final UniFile right) {
    if (!left.isLocal() || !right.isLocal()) {
      return true;
    }
    ExifTagComparator l;
    ExifDirectory rightdata;
    int errors = 0;
    try {
      rightdata = (ExifDirectory) metaCache.get(right.getAbsolutePath());
      if (rightdata == null) {
        rightdata = (ExifDirectory) JpegMetadataReader.readExifMetadata(right).getDirectory(ExifDirectory.class);
        metaCache.put(right.getAbsolutePath(), rightdata);
      }
      if (!left.equals(metaFile1)) {
        leftExifDir = (ExifDirectory) JpegMetadataReader.readExifMetadata(left).getDirectory(ExifDirectory.class);
        metaFile1 = left;
      }
      l = new ExifTagComparator(leftExifDir, rightdata);

      if (CameraModelIsImportant && !l.isMakerMatching()) {
        match.addInfo(new StringBuffer().append("Camera maker is different: ").append(l.left).append(" vs. ").append(l.right).toString());
        match.setCriticalMismatch(true);
        return false;
      }

      if (CameraModelIsImportant && !l.isModelMatching()) {
        match.addInfo(new StringBuffer().append("Camera model is different: ").append(l.left).append(" vs. ").append(l.right).toString());
        match.setCriticalMismatch(true);
        return false;
      }

      if (!l.isSizeMatching()) {
        match.addInfo("Size is different!");
        match.setCriticalMismatch(true);
        return false;
      }

      if (!l.isISOMatching()) {
        match.addInfo(new StringBuffer().append("ISO setting is different: ").append(l.left).append(" vs. ").append(l.right).toString());
        if (ISOIsImportant) {
          match.setCriticalMismatch(true);
          return false;
        }
        errors++;
      }

      // The time difference is checked against getMaxTimeDiff (200 by default), and the exposure
      // difference, in percent, against maxExpDiff (30 by default).
      int timeDiff = l.getDateTimeDiff();
      if (timeDiff > getMaxTimeDiff()) {
        match.addInfo(new StringBuffer().append("Date and time is different: ").append(l.left).append(" vs. ").append(l.right).toString());
        match.addInfo(new StringBuffer().append("Diff: ").append(timeDiff).toString());
        if (timeIsImportant) {
          match.setCriticalMismatch(true);
          return false;
        }
        errors++;
      }

      int expDiff = l.getPercentDiff(ExifDirectory.TAG_EXPOSURE_TIME);
      if (expDiff > maxExpDiff) {
        match.addInfo(new StringBuffer().append("Exposure time is different: ").append(l.left).append(" vs. ").append(l.right).toString());
        match.addInfo(new StringBuffer().append("Diff: ").append(expDiff).toString());
        if (exposureIsImportant) {
          match.setCriticalMismatch(true);
          return false;
        }
        errors++;
      }

      if (!l.isMatching(ExifDirectory.TAG_FOCAL_LENGTH)) {
        match.addInfo(new StringBuffer().append("Focal length is different: ").append(l.left).append(" vs. ").append(l.right).toString());
        errors++;
      }

      if (!l.isMatching(ExifDirectory.TAG_FNUMBER)) {
        match.addInfo(new StringBuffer().append("F-number is different: ").append(l.left).append(" vs. ").append(l.right).toString());
        errors++;
      }

    } catch (JpegProcessingException e) {
      // A JPEG read failure is printed, and the pair is then judged only by the errors counted
      // before it, so unreadable metadata alone does not reject the pair.
      e.printStackTrace();
    }

    // Number of disturbances (errors) in order to still assume this is a stereo pair:
    if (errors > 3) {
      match.addInfo("Too many differences in EXIF-information!");
      match.setCriticalMismatch(true);
      return false;
    }
    return true;
  }

  /**
   * Prints every tag of every metadata directory to standard output.
   */
  private static void listExif(Metadata exif) {
    Iterator i = exif.getDirectoryIterator();
    while (i.hasNext()) {
      Iterator j = ((Directory) i.next()).getTagIterator();
      while (j.hasNext()) {
        Tag t = (Tag) j.next();
        System.out.println(t);
      }
    }
  }

  public boolean isTimeIsImportant() {
    return timeIsImportant;
  }

  public void setTimeIsImportant(boolean timeIsImportant) {
    this.timeIsImportant = timeIsImportant;
  }

  public int getMaxTimeDiff() {
    return maxTimeDiff;
  }

  public void setMaxTimeDiff(int maxTimeDiff) {
    this.maxTimeDiff = maxTimeDiff;
  }

  public void setExposureIsImportant(boolean exposureIsImportant) {
    this.exposureIsImportant = exposureIsImportant;
  }

  public void setMaxExposureTimeDifferenceInPercent(byte maxExpDiff) {
    this.maxExpDiff = maxExpDiff;
  }

  public void setMaxAllowedImageDifferenceInPercent(byte maxDiff) {
    // Clamps the value to 0..100, since a byte can reach 127, and sets sureMatch to two thirds
    // using integer division: 30 gives 20, and 10 gives 6.
    possibleMatch = maxDiff > 100 ? 100 : maxDiff < 0 ? 0 : maxDiff;
    sureMatch = (possibleMatch * 2) / 3;
  }

  /**
   * Clears and then drops both caches and all per-comparison state; any later compare call throws
   * a NullPointerException on a null cache.
   */
  public final void cleanUp() {
    cache.clear();
    metaCache.clear();
    cache = null;
    metaCache = null;
    right = null;
    match = null;
    leftExifDir = null;
    metaFile1 = null;
  }

  public void setISOIsImportant(boolean ISOIsImportant) {
    this.ISOIsImportant = ISOIsImportant;
  }

  public void setCameraModelImportant(boolean important) {
    this.CameraModelIsImportant = important;
  }

  public void setCameraSetup(StereoCameraTypeSelector cameraSetup) {
    this.camSetup = cameraSetup;
  }
}
