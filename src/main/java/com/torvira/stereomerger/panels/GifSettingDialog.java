/*
 * Shows a settings dialog for GIF output with a delay field in milliseconds and a quality field,
 * each restored from a stored property or given a default. After showDialog returns, the dialog
 * position and both field values are stored. The two numbers are then bounded and written to the
 * given StereoImage. All of this happens in the constructor.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVNumField;
import com.torvira.gui.GVPanel;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.SMMath;

import java.awt.GridBagConstraints;

public class GifSettingDialog
{
  GVPanel      full            = new GVPanel();
  GVPanel      msg             = new GVPanel();
  GVNumField   gifDelayField   = new GVNumField();
  GVNumField   gifQualityField = new GVNumField();
  GVButton     okButton        = new GVButton(Lang.get("Ok"));
  
  public GifSettingDialog(StereoImage image)
  {
    full.setGradientBackground(true);
    msg.setOpaque(false);
    gifDelayField.setPrecision(false);
    gifQualityField.setPrecision(false);
    gifDelayField.setSize("WWWWWW");
    gifQualityField.setSize("WWWWWW");
    gifDelayField.loadProperty("GifDelay");
    gifQualityField.loadProperty("GifQuality");
    // Defaults apply only when nothing was stored: a delay of 100 ms and a quality of 10.
    if(gifDelayField.isEmpty()) gifDelayField.setText("100");
    if(gifQualityField.isEmpty()) gifQualityField.setText("10");

    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.insets.left = 4;
    c.insets.right = 4;
    c.insets.top = 4;
    c.insets.bottom = 4;
    msg.add(new GVLabel(Lang.get("Delay")),c);
    msg.add(gifDelayField,c);
    // REMAINDER ends the grid row, so each label, field and unit label form one row, and the Ok
    // button added below gets a row of its own.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    msg.add(new GVLabel(Lang.get("milliseconds")),c);
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    msg.add(new GVLabel(Lang.get("Quality")),c);
    c.insets.left = 4;
    msg.add(gifQualityField,c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    msg.add(new GVLabel(Lang.get("1to10")),c);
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

    // The same Ok button also appears in the message panel; the dialog receives it as its only
    // button.
    GVButton[] b = {okButton};
    GVCleanDialog gvcd = new GVCleanDialog(full, "GIF Settings",b);
    gvcd.showDialog("GifSetting",true);
    gvcd.storePosition("GifSetting");
    // The fields are read only after showDialog returns, so whatever they hold at that point is
    // what gets stored and applied.
    gifDelayField.storeProperty();
    gifQualityField.storeProperty();
    // SMMath.mid receives 0 and 9999999 as bounds for the delay, and 0 and 20 for the quality,
    // around the entered value.
    int delay = SMMath.mid(0,gifDelayField.getValue(),9999999);
    int qual  = SMMath.mid(0,gifQualityField.getValue(),20);
    image.setGifDelay(delay);
    image.setGifQuality(qual);
  }
}
