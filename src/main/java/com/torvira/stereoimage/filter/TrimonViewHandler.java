/*
 * A CrossViewHandler variant named Trimonview that reports a horizontally interlaced display
 * result and the HORINT icon, inheriting all other behaviour.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import javax.swing.Icon;

public class TrimonViewHandler extends CrossViewHandler
{
  Logger log = new Logger("TrimonView");

  public TrimonViewHandler()
  {
  }


  public String viewName()
  {
    return Lang.get("Trimonview");
  }


  public StereoTypeEnum getResultStereoType()
  {
    return StereoTypeEnum.DISPLAY_HORIZONTAL_INTERLACED;
  }


  public Icon getIcon()
  {
    return Images.get("HORINT");
  }
}
