/*
 * A CrossViewHandler variant named VerIntview that reports a vertically interlaced display result
 * and the VERINT icon, inheriting all other behaviour.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import javax.swing.Icon;

public class VerIntViewHandler extends CrossViewHandler
{
  Logger log = new Logger("VerintView");

  public VerIntViewHandler()
  {
  }


  public String viewName()
  {
    return Lang.get("VerIntview");
  }


  public StereoTypeEnum getResultStereoType()
  {
    return StereoTypeEnum.DISPLAY_VERTICAL_INTERLACED;
  }


  public Icon getIcon()
  {
    return Images.get("VERINT");
  }
}
