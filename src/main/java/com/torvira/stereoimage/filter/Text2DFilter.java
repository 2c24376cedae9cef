/*
 * Draws a text string onto the current image with font, size, transparency, rotation and alignment
 * from panel controls, at a position given as percentages of the image size. applyFilterTo and the
 * interactive draw both go through printText; draw adds an XOR outline and arrow marks in the zoom
 * window. getPoints builds the origin and rotation handles from the sliders once and caches them.
 * setupForManualAdjustement clears that cache so the next draw rebuilds it. When adjustment ends
 * without cancel, the handle position and angle are written back to the sliders.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVFontChooser;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTextField;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMButtonGroup;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.GVManualAdjustment;
import com.torvira.stereoimage.MPoint;
import com.torvira.stereoimage.RotationPoint;
import com.torvira.stereoimage.SharedValue;
import com.torvira.stereoimage.SingleMPoint;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereoimage.ZoomWindow;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.AdjustmentModeEnum;
import com.torvira.stereomerger.util.DirectionEnum;
import com.torvira.util.Logger;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Text handler
 */
public class Text2DFilter extends BaseFilter implements GVManualAdjustment
{
  GVTextField text;
  GVSlider xPos, yPos, size, alpha, rot;
  GVFontChooser font = new GVFontChooser();
  SMButtonGroup align;
  /**
   * Boxed values for the alignment radio buttons; selections are compared with equals.
   */
  static final Integer LEFTALIGN = new Integer(0), CENTERALIGN = new Integer(1), RIGHTALIGN = new Integer(2);

  /**
   * Handle coordinates: shx and shy feed the text origin, shrx and shry the rotation handle that
   * is tied to that origin.
   */
  SharedValue shx = new SharedValue(0.0f), shy = new SharedValue(0.0f), shrx = new SharedValue(0.0f), shry = new SharedValue(0.0f);
  SingleMPoint textOrigo = new SingleMPoint(shx, shy, DirectionEnum.NORMAL);
  RotationPoint textRot = new RotationPoint(textOrigo, shrx, shry);
  /**
   * Cached handles; null makes getPoints rebuild them from the sliders.
   */
  MPoint[] points = null;


  public Text2DFilter()
  {
    text = getTextField(Lang.get("Text"), "", font);
    align = getRadioButtons(Lang.get("Alignment2"),
                            new String[]{Lang.get("Left") + "  ", Lang.get("Center") + "  ", Lang.get("Right") + "  "},
                            new Integer[]{LEFTALIGN, CENTERALIGN, RIGHTALIGN},
                            0);
    addDivider(Lang.get("Font"));
    size = getSliderWithIcons(Lang.get("Fontsize"), 0, 100, 0, 0,
                              Images.get("SMALLER_FONT"), Images.get("LARGER_FONT"), null);
    alpha = getSliderWithIcons(Lang.get("Transparency"), 0, 255, 0, 0,
                               Images.get("SOLID_ICON"), Images.get("TRANSPARENT_ICON"), null);

    addDivider(Lang.get("Position"));
    yPos = getSlider(Lang.get("Vertical"), 0, 100, 0, 0, Lang.get("Top"), Lang.get("Bottom"), null);
    xPos = getSlider(Lang.get("Horizontal"), 0, 100, 0, 0, Lang.get("Left"), Lang.get("Right"), null);
    rot = getSlider(Lang.get("Angle"), -180, 180, 15, 90);

    addDivider(Lang.get("Visualaid"));
    addVisualAidButton();
    generatePanel();
    // Defaults are applied after generatePanel: centred text, mid image, no rotation, font size
    // 20.
    align.setSelectedItem(CENTERALIGN);
    yPos.setValue(50);
    xPos.setValue(50);
    rot.setValue(0);
    size.setValue(20);
  }


  public String shortName()
  {
    return Lang.get("2dtext");
  }


  public String longName()
  {
    String extra = "";
    if (text != null)
    {
      String ts = text.getText();
      if (ts != null)
      {
        // Texts over 30 characters show only their first 30 followed by an ellipsis.
        if (ts.length() > 30)
          extra = " - " + ts.substring(0, SMMath.min(30, ts.length())) + "...";
        else
          extra = " - " + ts;
      }
    }
    return Lang.get("2dtext") + extra;
  }


  public void applyFilterTo(StereoImage image)
  {
    Logger log = new Logger("Text2DTextFilter");
    String sttext = text.getText();
    UniFile file = new UniFile(image.getFileName());
    sttext = Utility.fillInValues(sttext, file);
    int w = image.getCurrentWidth();
    int h = image.getCurrentHeight();
    GVImage bgVersion = image.getCurrentImage();
    Graphics gr = bgVersion.getGraphics();
    ((Graphics2D)gr).setRenderingHints(RenderHints.renderHints);
    // Percent to pixels: 50 on an 800 pixel wide image gives x 400.
    int x = (int)((xPos.getDoubleValue() * w) / 100.0);
    int y = (int)((yPos.getDoubleValue() * h) / 100.0);
    int r = (int)rot.getDoubleValue();
    // Drawn straight into the current image, without the adjustment outline.
    printText(gr, x, y, r, w, h, sttext, false);
    gr.dispose();
    log.endLog();
  }

  private void printText(Graphics gr, int x, int y, float r, int width, int height, String text, boolean userFeedback)
  {
    // The alpha slider measures transparency, so 0 draws fully opaque and 255 fully transparent.
    gr.setColor(new Color(font.getColor().getRed(), font.getColor().getGreen(), font.getColor().getBlue(), (int)(255.0 - alpha.getDoubleValue())));
    // Font size scales with the shorter side: size 20 on a 1000 by 800 image gives 20*800/250 =
    // 64, in integer arithmetic.
    gr.setFont(font.getFont(size.getValue() * SMMath.min(height, width) / 250));
    Rectangle2D rect = gr.getFontMetrics().getStringBounds(text, gr);
    int alignX = 0;
    // Left alignment keeps x as the text's start.
    if (align.getSelectedItem().equals(LEFTALIGN))
    {
    }
    else if (align.getSelectedItem().equals(CENTERALIGN))
    {
      alignX = (int)( - rect.getWidth() / 2.0);
    }
    else if (align.getSelectedItem().equals(RIGHTALIGN))
    {
      alignX = (int)( - rect.getWidth());
    }
    Graphics2D gr2 = (Graphics2D)gr;
    // Rotates about the anchor point so it stays fixed; setTransform replaces any transform
    // already on the graphics.
    gr2.setTransform(AffineTransform.getRotateInstance(r * Math.PI / 180.0, x, y));
    // The baseline is placed one bounds height below y, so the text hangs below the anchor.
    gr.drawString(text, x + alignX, (int)(y + rect.getHeight()));
    if (userFeedback)
    {
      // XOR mode keeps the outline visible on any background.
      gr.setXORMode(Color.BLACK);
      gr.drawRect(x + alignX, y, (int)rect.getWidth(), (int)rect.getHeight());
      int xCenter = (int)(x + alignX + rect.getWidth() / 2.0);
      int yBottom = (int)(y + rect.getHeight());
      // Arrowheads are one percent of the height.
      int pilen = height / 100;
      // Arrowheads at the bottom centre point the ways the text grows: right for left or centre
      // alignment, left for right or centre.
      if (align.getSelectedItem().equals(LEFTALIGN) || align.getSelectedItem().equals(CENTERALIGN))
      {
        gr.drawLine(xCenter + pilen * 2, yBottom, xCenter + pilen, yBottom - pilen);
        gr.drawLine(xCenter + pilen * 2, yBottom, xCenter + pilen, yBottom + pilen);
      }
      if (align.getSelectedItem().equals(RIGHTALIGN) || align.getSelectedItem().equals(CENTERALIGN))
      {
        gr.drawLine(xCenter - pilen * 2, yBottom, xCenter - pilen, yBottom - pilen);
        gr.drawLine(xCenter - pilen * 2, yBottom, xCenter - pilen, yBottom + pilen);
      }
    }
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
    setProperty("text", text.getText());
    setProperty("xPos", xPos.getDoubleValue());
    setProperty("yPos", yPos.getDoubleValue());
    setProperty("size", size.getDoubleValue());
    setProperty("rot", rot.getDoubleValue());
    setProperty("font", font.getFont().getName());
    setProperty("fontStyle", font.getFont().getStyle());
    setProperty("fontColor", font.getColor());
    setProperty("alpha", alpha.getDoubleValue());
    // Stored as a plain int; loadProperties reads it back with getPropertyInteger to select the
    // radio button.
    setProperty("alignment", ((Integer)align.getSelectedItem()).intValue());
  }

  void loadProperties()
  {
    text.setText(getPropertyString("text"));
    xPos.setValue(getPropertyDouble("xPos"));
    yPos.setValue(getPropertyDouble("yPos"));
    size.setValue(getPropertyDouble("size"));
    rot.setValue(getPropertyDouble("rot"));
    font.setFontAndStyle(getPropertyString("font"), getPropertyInt("fontStyle"), getPropertyColor("fontColor"));
    alpha.setValue(getPropertyDouble("alpha"));
    align.setSelectedItem(getPropertyInteger("alignment"));
  }


  public FilterTypeEnum getFilterType()
  {
    return FilterTypeEnum.SPECIAL;
  }


  public PositionEnum getPosition()
  {
    return PositionEnum.MIDDLE;
  }


  protected void manualAdjustmentEnded(boolean canceled, ZoomWindow zw)
  {
    if (!canceled)
    {
      StereoImage sim = scriptHandler.getImage();
      int w = sim.getCurrentWidth();
      int h = sim.getCurrentHeight();
      // Handle pixels back to percent: 400 on an 800 wide image gives 50.
      xPos.setValue((shx.getValue() * 100.0f) / (float)w);
      yPos.setValue((shy.getValue() * 100.0f) / (float)h);
      // The handle's angle runs from -90 to 270; the slider from -180 to 180.
      rot.setValue((textRot.getAngle() + 540) % 360 - 180);
    }
  }


  protected void setupForManualAdjustement(ZoomWindow zoomWindow)
  {
    zoomWindow.setSelectionMode(AdjustmentModeEnum.PRIMITIVE);
    zoomWindow.setZoomMode(1);
    zoomWindow.setPrimitive(this);
    // Clearing the cache makes the next getPoints start from the current slider values.
    points = null;
  }


  public void draw(Graphics gr, int width, int height, boolean partOfSelectedPrimitive)
  {
    MPoint[] mp = getPoints(width, height, partOfSelectedPrimitive);
    float r = textRot.getAngle();
    ZoomWindow zw = scriptHandler.getImage().getZoomWindow();
    float f = zw.getZoomFactor();
    Point origo = scriptHandler.getImage().getZoomWindow().getImageOrigo();
    // Image coordinates to zoom window pixels; width and height are scaled too, so the font size
    // matches the view.
    int x = (int)(mp[0].getX() * f) + origo.x;
    int y = (int)(mp[0].getY() * f) + origo.y;
    width = (int)(width * f);
    height = (int)(height * f);
    // A copy keeps the rotation and XOR mode from leaking into the caller's graphics.
    Graphics copy = gr.create();
    printText(copy, x, y, r, width, height, text.getText(), true);
    copy.dispose();
  }

  public MPoint[] getPoints(int width, int height, boolean zoomAdjust)
  {
    if (points == null)
    {
      // Handle position from the percent sliders: 50 on a width of 800 gives 400.
      shx.setValue((float)((double)(width * xPos.getDoubleValue()) / 100.0));
      shy.setValue((float)((double)(height * yPos.getDoubleValue()) / 100.0));
      // The handle angle has the opposite sign from the slider.
      textRot.setAngle( - (float)rot.getDoubleValue());
      points = new MPoint[]{textOrigo, textRot};
    }
    return points;
  }

}
