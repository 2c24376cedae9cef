/*
 * Stretches the current image by separate width and height percentages taken from two sliders.
 * Both sliders share one curve: positions 0 to 100 map straight to 0 to 100 percent, and above 100
 * the percentage grows with the fourth power of the position, so position 200 reaches 1600
 * percent, matching each converter's max. The two values are saved and restored under the WIDTH
 * and HEIGHT keys.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.ImageScaler;
import com.torvira.gui.SlideConverter;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

public class StretchFilter extends BaseFilter
{
  private GVSlider pfX = getSliderWithIcons(Lang.get("Width"), 0, 200, 0, 0, Images.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));
  private GVSlider pfY;

  {
    // Instance initializer; it runs before the constructor body, so both sliders and their
    // converters exist before generatePanel builds the panel.
    pfX.setConverter(new SlideConverter()
    {
      public double min()
      {
        return 0.0;
      }

      public double max()
      {
        return (4.0) * 400.0;
      }

      public int toSlider(double value)
      {
        if (value <= 100)
          return (int)value;
        // Fourth root above 100 percent: 1600 gives 16, then 2, so slider 200; 400 gives about
        // 1.414, so slider 141.
        double h = value / 100.0;
        h = Math.sqrt(Math.sqrt(h));
        return (int)(h * 100.0);
      }

      public double toField(int sliderValue)
      {
        if (sliderValue <= 100)
          return sliderValue;
        double h = ((double)sliderValue) / 100.0;
        // Inverse of toSlider: position 150 gives 1.5 to the fourth, about 5.06, so about 506
        // percent.
        h = h * h * h * h;
        return h * 100.0;
      }
    });
    // Same converter curve as the width slider.
    pfY = getSliderWithIcons(Lang.get("Height"), 0, 200, 0, 0, Images.get("SMALLER"), Images.get("SOLID_ICON"), new GVLabel("%"));
    pfY.setConverter(new SlideConverter()
    {
      public double min()
      {
        return 0.0;
      }

      public double max()
      {
        return (4.0) * 400.0;
      }

      public int toSlider(double value)
      {
        if (value <= 100)
          return (int)value;
        double h = value / 100.0;
        h = Math.sqrt(Math.sqrt(h));
        return (int)(h * 100.0);
      }

      public double toField(int sliderValue)
      {
        if (sliderValue <= 100)
          return sliderValue;
        double h = ((double)sliderValue) / 100.0;
        h = h * h * h * h;
        return h * 100.0;
      }
    });
    generatePanel();
  }


  public String shortName()
  {
    return Lang.get("Stretch");
  }


  public String longName()
  {
    return Lang.get("Stretch");
  }


  public void applyFilterTo(StereoImage image)
  {
    // Percent to scale factor, so 100 keeps the size and 50 halves it.
    double wd = pfX.getDoubleValue() / 100.0;
    double hd = pfY.getDoubleValue() / 100.0;
    GVImage gvi = ImageScaler.stretch(image.getCurrentImage(), wd, hd);
    GVImage res = GVImage.getWorkingImage(gvi.width, gvi.height);
    res.drawImage(gvi, 0, 0);
    image.setCurrentImage(gvi);
  }

  public StereoTypeEnum getResultStereoType()
  {
    return null;
  }

  boolean dualSided()
  {
    return false;
  }

  public boolean canHandle(StereoTypeEnum st)
  {
    return true;
  }

  public void controllerChanged(Object controller)
  {

  }

  void storeProperties()
  {
    // These keys must match the ones read in loadProperties.
    setProperty("WIDTH", pfX.getDoubleValue());
    setProperty("HEIGHT", pfY.getDoubleValue());
  }

  void loadProperties()
  {
    pfX.setValue(getPropertyDouble("WIDTH"));
    pfY.setValue(getPropertyDouble("HEIGHT"));
  }


  public FilterTypeEnum getFilterType()
  {
    return FilterTypeEnum.IMAGE;
  }

  public PositionEnum getPosition()
  {
    return PositionEnum.FIRST;
  }
}
