/*
 * Shows a dialog with a JPEG quality slider from 0 to 100, set from the stored JpgQuality property
 * or from 100 when none exists. Once showDialog returns, the dialog position and slider value are
 * stored, the properties are saved, and the value is passed to the image as a fraction between 0
 * and 1.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVSlider;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.util.SMMath;

import java.awt.GridBagConstraints;

public class JpegSettingDialog
{
  GVPanel  full         = new GVPanel();
  GVPanel  msg          = new GVPanel();
  /**
   * Horizontal slider from 0 to 100, starting at 100.
   */
  GVSlider jpgQuality   = new GVSlider(GVSlider.HORIZONTAL,0,100,100);
  GVButton okButton     = new GVButton(Lang.get("Ok"));

  public JpegSettingDialog(StereoImage image)
  {
    full.setGradientBackground(true);
    msg.setOpaque(false);
    int qualSetting = Property.getInt("JpgQuality");
    // A missing key overrides whatever getInt returned, so a first use starts at full quality.
    if(!Property.contains("JpgQuality")) qualSetting = 100; 
    jpgQuality.setValue(qualSetting);
    jpgQuality.setOpaque(false);
    // Major ticks fall at 0, 25, 50, 75 and 100, with minor ticks every 5.
    jpgQuality.setMajorTickSpacing(25);
    jpgQuality.setMinorTickSpacing(5);
    jpgQuality.setPaintTicks(true);
    jpgQuality.setLowLabel(Lang.get("Low"));
    jpgQuality.setHighLabel(Lang.get("High"));
    jpgQuality.setPaintLabels(true);
    
    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.insets.left = 4;
    c.insets.right = 4;
    c.insets.top = 4;
    c.insets.bottom = 4;
    // The heading label spans a full row. The quality label and slider share the next row, which
    // the empty label closes.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    msg.add(new GVLabel(Lang.get("jpgqualitysetting")),c);
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    msg.add(new GVLabel(Lang.get("Quality")),c);
    c.insets.left = 4;
    msg.add(jpgQuality,c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    msg.add(new GVLabel(""),c);
    msg.add(new GVLabel(Lang.get("lowsmallhighlarge")),c);
    msg.add(okButton,c);
    GridBagConstraints cf = new GridBagConstraints();
    cf.gridwidth = 1;
    cf.fill = GridBagConstraints.NONE;
    cf.insets.left = 15;
    cf.insets.right = 15;
    cf.insets.top = 15;
    cf.insets.bottom = 15;
    full.add(Images.getLabel("INFO"),cf);
    cf.gridwidth = GridBagConstraints.REMAINDER;
    cf.fill = GridBagConstraints.HORIZONTAL;
    full.add(msg,cf);

    GVButton[] b = {okButton};
    GVCleanDialog gvcd = new GVCleanDialog(full, "JPG Settings",b);
    gvcd.showDialog("JpgSetting",true);
    gvcd.storePosition("JpgSetting");
    // The slider value is written and the properties saved right away, before it is applied to the
    // image.
    Property.setInt("JpgQuality", jpgQuality.getValue());
    Property.saveProperties();
    int q = SMMath.mid(0,jpgQuality.getValue(),100);
    // Bounded to the range 0 to 100 and scaled; a slider value of 80 gives a quality of 0.8f.
    image.setJpegQuality(((float)q)/100.0f);
  }
}
