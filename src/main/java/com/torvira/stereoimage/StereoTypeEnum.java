/*
 * Defines a fixed set of stereo image layout constants, each carrying a number, a language key for
 * its display name, an optional file-name addition and a file extension. The predicates test which
 * constant an instance is, getName translates the key for display, and getTypeByName maps an
 * untranslated key back to a constant by searching the legal array.
 */
package com.torvira.stereoimage;

import com.torvira.stereomerger.lang.Lang;

/**
 * Contains enumerators for stereo types
 *
 */

public class StereoTypeEnum
{
  int value;
  String name;
  String ext;
  String fileAddition;

  public static final StereoTypeEnum MONO = new StereoTypeEnum(0, "monoscopic", null, "jpg");
  public static final StereoTypeEnum SIDEBYSIDE = new StereoTypeEnum(1, "sidebyside", null, "jps");
  public static final StereoTypeEnum ABOVEBELOW = new StereoTypeEnum(2, "abovebelowstereo", "ab", "jpg");
  public static final StereoTypeEnum ANAGLYPH = new StereoTypeEnum(3, "anaglyph", "ana", "jpg");
  public static final StereoTypeEnum HORIZONTAL_INTERLACED = new StereoTypeEnum(4, "horinterlaced", "horint", "jpg");
  public static final StereoTypeEnum VERTICAL_INTERLACED = new StereoTypeEnum(5, "verinterlaced", "verint", "jpg");
  public static final StereoTypeEnum DUAL_VIEW = new StereoTypeEnum(6, "leftrightleftstereo", "dual", "jpg");
  /**
   * Display variants reuse the name key, addition and extension of their non-display counterparts,
   * so only the object itself tells them apart.
   */
  public static final StereoTypeEnum DISPLAY_HORIZONTAL_INTERLACED = new StereoTypeEnum(7, "horinterlaced", "horint", "jpg");
  public static final StereoTypeEnum DISPLAY_VERTICAL_INTERLACED = new StereoTypeEnum(8, "verinterlaced", "verint", "jpg");
  public static final StereoTypeEnum DISPLAY_CHECKERBOARD = new StereoTypeEnum(9, "checkerboard", "chkbrd", "jpg");
  /**
   * Shares the number 2 and the name key with ABOVEBELOW but is a separate object, so isAboveBelow
   * returns false for it.
   */
  public static final StereoTypeEnum DISPLAY_ABOVEBELOW = new StereoTypeEnum(2, "abovebelowstereo", "ab", "jpg");
  public static final StereoTypeEnum CHECKERBOARD = new StereoTypeEnum(10, "checkerboard", "chkbrd", "jpg");
  /**
   * The order decides getTypeByName when two entries share a key, because the earlier one wins:
   * "horinterlaced" yields HORIZONTAL_INTERLACED rather than its display variant, and
   * "checkerboard" yields DISPLAY_CHECKERBOARD because it comes before CHECKERBOARD.
   */
  public static final StereoTypeEnum[] legal = {MONO, SIDEBYSIDE, ABOVEBELOW, ANAGLYPH, HORIZONTAL_INTERLACED, VERTICAL_INTERLACED, DUAL_VIEW, DISPLAY_HORIZONTAL_INTERLACED, DISPLAY_VERTICAL_INTERLACED, DISPLAY_CHECKERBOARD, CHECKERBOARD, DISPLAY_ABOVEBELOW};

  /**
   * Private, so the constants declared here are the only instances.
   */
  private StereoTypeEnum(int _value, String _name, String _fileAddition, String _ext)
  {
    value = _value;
    name = _name;
    fileAddition = _fileAddition;
    ext = _ext;
  }

  /**
   * equals is not overridden in this class, so each predicate is an identity check against one
   * constant.
   */
  public boolean isMono()
  {
    return (this.equals(MONO));
  }

  public boolean isSideBySide()
  {
    return (this.equals(SIDEBYSIDE));
  }

  public boolean isAboveBelow()
  {
    return (this.equals(ABOVEBELOW));
  }

  public boolean isAnaglyph()
  {
    return (this.equals(ANAGLYPH));
  }

  public boolean isVerticalInterlaced()
  {
    return (this.equals(VERTICAL_INTERLACED));
  }

  public boolean isHorizontalInterlaced()
  {
    return (this.equals(HORIZONTAL_INTERLACED));
  }

  public boolean isDualView()
  {
    return (this.equals(DUAL_VIEW));
  }

  public boolean isHorizontalInterlacedDisplay()
  {
    return (this.equals(DISPLAY_HORIZONTAL_INTERLACED));
  }

  public boolean isVerticalInterlacedDisplay()
  {
    return (this.equals(DISPLAY_VERTICAL_INTERLACED));
  }

  public boolean isAboveBelowDisplay()
  {
    return (this.equals(DISPLAY_ABOVEBELOW));
  }

  public boolean isCheckerBoardDisplay()
  {
    return (this.equals(DISPLAY_CHECKERBOARD));
  }

  /**
   * Translates the stored key, while getTypeByName matches the untranslated key.
   */
  public String getName()
  {
    return Lang.get(name);
  }

  public String getExt()
  {
    return ext;
  }

  public String getFileAddition()
  {
    return fileAddition;
  }

  public static StereoTypeEnum getTypeByName(String n)
  {
    for(int i=0; i<legal.length; i++)
    {
      StereoTypeEnum s = legal[i];
      if(s.name.equals(n))
        return s;
    }
    // Unknown or null names fall back to side-by-side.
    return SIDEBYSIDE;
  }
}
