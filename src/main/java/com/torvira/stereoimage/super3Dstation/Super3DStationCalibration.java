/*
 * Shows a full-window calibration screen where the user drags a box to a fixed physical size and
 * moves an arrow icon, then stores both per screen resolution. Mouse presses pick a box edge,
 * corner or the arrow into a bitmask, drags move whatever that bitmask selects, and paint redraws
 * the box with its 148mm and 172mm dimension marks. The box corners and arrow position are static,
 * so they outlive any one instance and feed the static getters. calibrate must run first, because
 * it saves the frame's previous content pane that actionPerformed restores.
 */
package com.torvira.stereoimage.super3Dstation;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.stereomerger.gui.Cursors;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class Super3DStationCalibration extends GVPanel implements MouseListener, MouseMotionListener, ActionListener {
  GVButton done = new GVButton("Done");
  GVButton cancel = new GVButton("Cancel");
  GVFrame frame = null;
  /**
   * Created when the class loads; getInstance replaces it when the language changes, while the
   * static box and arrow positions carry over.
   */
  static Super3DStationCalibration theInstance = new Super3DStationCalibration();
  static Container contentFrame;
  static String language = Lang.getLanguage();
  static final ImageIcon ARROW = Images.get("S3DSARROW");
  /**
   * Keys are the screen size as text, e.g. "1920.0x1080.0" for the box and "1920.0x1080.0top" for
   * the arrow, since Dimension.getWidth returns a double.
   */
  static HashMap settings = new HashMap();
  static Point corner = new Point(50, 50);
  static Point rectNW = new Point(28, 235);
  static Point rectSE = new Point(707, 1026);
  
  /**
   * Offset of the press point inside the arrow icon, so a drag moves the icon without snapping its
   * top-left corner to the mouse.
   */
  int sx = 0;
  int sy = 0;
  /**
   * Bitmask of what a drag moves: 1 top edge, 2 right edge, 4 bottom edge, 8 left edge, 16 arrow;
   * corners combine two edges, e.g. 9 is top plus left, and 0 moves nothing.
   */
  int selectedPoint = 0;
  
  // Prevent instanciation
  private Super3DStationCalibration() {
    setOpaque(true);
      
    addMouseListener(this);
    addMouseMotionListener(this);
    
    done.addActionListener(this);
    cancel.addActionListener(this);
  }
  
  public static Super3DStationCalibration getInstance() {
    // Rebuilding the panel picks up the current language for its new components.
    if(!Lang.getLanguage().equals(language)) {
      language = Lang.getLanguage();
      theInstance = new Super3DStationCalibration();
    }
    return theInstance;
  }
  
  public void calibrate(GVFrame frameW) {
    // Keeps the frame and its old content pane so actionPerformed can put the pane back.
    frame = frameW;
    loadProperty();
    contentFrame = frameW.getContentPane();
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    frameW.setContentPane(this);
    frameW.setVisible(true);
    frameW.show();
    
    removeAll();
    
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.insets = new Insets(4, 4, 4, 4);

    GVPanel buttonPanel = new GVPanel();
    buttonPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
    buttonPanel.add(new GVLabel("<html><h3>1) If you have the Super 3D Station calibration card, position it in the left-bottom corner<br>   of your monitor.<br><br>2) Use the mouse to align the black box with the lines on the calibration card, or<br>   use a ruler to make sure the size of the box is 148 x 172 mm<br><br>3) Then mount the Super 3D Station on the left side of your monitor and use the mouse to<br>   move the big blue arrow so that it points at the upper left corner of the visible area inside the<br>   Super 3D Station.<br><br>4) Press \"Done\" when ready.<br></h3></html>"), gbc);
    gbc.gridwidth = 1;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    buttonPanel.add(cancel, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    buttonPanel.add(done, gbc);
    gbc.anchor = GridBagConstraints.NORTHEAST;

    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(Box.createHorizontalGlue(), gbc);
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    add(buttonPanel, gbc);

    setVisible(false);
    setVisible(true);
  }

  /**
   * The box string is parsed in the Rectangle text form, where width and height hold the
   * south-east corner coordinates, not sizes.
   */
  public static void loadProperty() {
    settings = Property.getHash("Super3DStation-calibration");
    if(settings == null) {
      settings = new HashMap();
    }
    Dimension s = new JLabel().getToolkit().getScreenSize();
    Rectangle rect = null;
    // A missing or non-Rectangle entry leaves rect null, which selects the defaults below.
    String str = (String)settings.get("" + s.getWidth() + "x" + s.getHeight());
    if(str != null && str.indexOf("Rectangle") != -1) {
      int pos = str.indexOf("x=");
      int x = Integer.parseInt(str.substring(pos+2, str.indexOf(",", pos)));
      pos = str.indexOf("y=");
      int y = Integer.parseInt(str.substring(pos+2, str.indexOf(",", pos)));
      pos = str.indexOf("width=");
      int w = Integer.parseInt(str.substring(pos+6, str.indexOf(",", pos)));
      pos = str.indexOf("height=");
      int h = Integer.parseInt(str.substring(pos+7, str.indexOf("]", pos)));
      // Subtracting turns the stored corner back into a size, so getMaxX and getMaxY return it;
      // e.g. x=28, y=235, width=707, height=1026 gives a 679 by 791 rectangle ending at 707, 1026.
      rect = new Rectangle(x, y, w-x, h-y);
    }
    if(rect != null) {
      rectNW.x = (int)rect.getMinX();
      rectNW.y = (int)rect.getMinY();
      rectSE.x = (int)rect.getMaxX();
      rectSE.y = (int)rect.getMaxY();
    } else {
      // Default box for an uncalibrated resolution: on a 1920x1080 screen it runs from 50,50 to
      // 960,1048.
      rectNW.x = 50;
      rectNW.y = 50;
      rectSE.x = (int)(s.getWidth()/2);
      rectSE.y = (int)(s.getHeight()-32);
    }

    String pp= (String)settings.get("" + s.getWidth() + "x" + s.getHeight() + "top");
    // Without a stored Point the arrow keeps its current position.
    if(pp != null && pp.indexOf("Point") != -1) {
      int pos = pp.indexOf("x=");
      int x = Integer.parseInt(pp.substring(pos+2, pp.indexOf(",", pos)));
      pos = pp.indexOf("y=");
      int y = Integer.parseInt(pp.substring(pos+2, pp.indexOf("]", pos)));
      corner.setLocation(x, y);
    }
  }

  private void saveProperty() {
    Dimension s = getToolkit().getScreenSize();
    // width and height hold the SE corner coordinates, as expected by loadProperty
    Rectangle rect = new Rectangle(rectNW.x, rectNW.y, rectSE.x, rectSE.y);
    // Saving under the current screen size keeps one calibration per resolution.
    settings.put("" + s.getWidth() + "x" + s.getHeight(), rect);
    settings.put("" + s.getWidth() + "x" + s.getHeight() + "top", corner);
    Property.setHash("Super3DStation-calibration", settings);
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    Dimension s = getToolkit().getScreenSize();
    
    ARROW.paintIcon(this, g, corner.x, corner.y);
    
    // Box corners beyond the screen size are pulled back onto it before drawing; the stored fields
    // change too.
    if(rectNW.x > s.getWidth()) rectNW.x = (int)s.getWidth();
    if(rectNW.y > s.getHeight()) rectNW.y = (int)s.getHeight();
    if(rectSE.x > s.getWidth()) rectSE.x = (int)s.getWidth();
    if(rectSE.y > s.getHeight()) rectSE.y = (int)s.getHeight();

    g.setColor(Color.black);
    g.drawRect(rectNW.x, rectNW.y, rectSE.x - rectNW.x, rectSE.y - rectNW.y);
    
    g.setColor(Color.red);
    g.setFont(new Font("Arial", Font.BOLD, 12));
    Rectangle2D r = g.getFontMetrics().getStringBounds("148mm", g);
    int width = (int)(r.getWidth()/2);
    int height = (int)(r.getHeight()/2);
    // The red 148mm label and line sit 38 pixels above the bottom edge; the line is split around
    // the label, stopping 4 pixels short of its half-width on each side.
    g.drawString("148mm", rectNW.x + ((rectSE.x - rectNW.x)/2) - width, rectSE.y - 38 + height);
    g.drawLine(rectNW.x + 1, rectSE.y - 38, rectNW.x - 4 + ((rectSE.x - rectNW.x)/2) - width, rectSE.y - 38);
    g.drawLine(rectNW.x + 4 + ((rectSE.x - rectNW.x)/2) + width, rectSE.y - 38, rectSE.x - 1, rectSE.y - 38);
    
    // Two short diagonals at each end form arrowheads pointing at the left and right box edges.
    g.drawLine(rectNW.x + 1, rectSE.y - 38, rectNW.x + 16 + 1, rectSE.y - 54);
    g.drawLine(rectNW.x + 1, rectSE.y - 38, rectNW.x + 16 + 1, rectSE.y - 22);
    g.drawLine(rectSE.x - 1, rectSE.y - 38, rectSE.x - 16 - 1, rectSE.y - 54);
    g.drawLine(rectSE.x - 1, rectSE.y - 38, rectSE.x - 16 - 1, rectSE.y - 22);

    g.setColor(Color.blue);
    // The blue 172mm label and line sit 38 pixels left of the right edge, split around the label
    // the same way, with arrowheads at top and bottom.
    g.drawString("172mm", rectSE.x - 38 - width, rectNW.y + ((rectSE.y - rectNW.y)/2) + height);
    g.drawLine(rectSE.x - 38, rectNW.y + 1, rectSE.x - 38, rectNW.y + ((rectSE.y - rectNW.y)/2) - height - 4);
    g.drawLine(rectSE.x - 38, rectNW.y + ((rectSE.y - rectNW.y)/2) + height + 4, rectSE.x - 38, rectSE.y - 1);
    
    g.drawLine(rectSE.x - 38, rectNW.y + 1, rectSE.x - 22, rectNW.y + 16 + 1);
    g.drawLine(rectSE.x - 38, rectNW.y + 1, rectSE.x - 54, rectNW.y + 16 + 1);
    g.drawLine(rectSE.x - 38, rectSE.y - 1, rectSE.x - 22, rectSE.y - 16 - 1);
    g.drawLine(rectSE.x - 38, rectSE.y - 1, rectSE.x - 54, rectSE.y - 16 - 1);
  }
  
  public void mouseClicked(MouseEvent event) {
  }
  
  public void mouseEntered(MouseEvent event) {
  }
  
  public void mouseExited(MouseEvent event) {
  }
  
  public void mousePressed(MouseEvent event) {
    int mx = event.getX();
    int my = event.getY();
    
    // Each zone is strict within 2 pixels, so only offsets -1 to 1 count. Corners are tested
    // before edges, so a press on a corner grabs both of its edges.
    if(mx > rectNW.x - 2 && mx < rectNW.x + 2 && my > rectNW.y - 2 && my < rectNW.y + 2) {
      selectedPoint = 9;
    } else if(mx > rectSE.x - 2 && mx < rectSE.x + 2 && my > rectNW.y - 2 && my < rectNW.y + 2) {
      selectedPoint = 3;
    } else if(mx > rectSE.x - 2 && mx < rectSE.x + 2 && my > rectSE.y - 2 && my < rectSE.y + 2) {
      selectedPoint = 6;
    } else if(mx > rectNW.x - 2 && mx < rectNW.x + 2 && my > rectSE.y - 2 && my < rectSE.y + 2) {
      selectedPoint = 12;
    } else if(mx > rectNW.x - 2 && mx < rectNW.x + 2 && my > rectNW.y && my < rectSE.y) {
      selectedPoint = 8;
    } else if(mx > rectSE.x - 2 && mx < rectSE.x + 2 && my > rectNW.y && my < rectSE.y) {
      selectedPoint = 2;
    } else if(mx > rectNW.x && mx < rectSE.x && my > rectNW.y - 2 && my < rectNW.y + 2) {
      selectedPoint = 1;
    } else if(mx > rectNW.x && mx < rectSE.x && my > rectSE.y - 2 && my < rectSE.y + 2) {
      selectedPoint = 4;
    } else if(mx > corner.x && mx < corner.x + ARROW.getIconWidth() && my > corner.y && my < corner.y + ARROW.getIconHeight()) {
      // The arrow is only hit after every box zone misses, so box edges win where they overlap the
      // icon.
      selectedPoint = 16;
      sx = mx - corner.x;
      sy = my - corner.y;
    } else {
      selectedPoint = 0;
    }
  }
  
  public void mouseReleased(MouseEvent event) {
  }
  
  public void mouseDragged(MouseEvent event) {
    int mx = event.getX();
    int my = event.getY();
    
    // Each set bit moves one edge, so a corner value such as 6 moves the right and bottom edges
    // together.
    if((selectedPoint & 0x1) == 1) rectNW.y = my;
    if((selectedPoint & 0x2) == 2) rectSE.x = mx;
    if((selectedPoint & 0x4) == 4) rectSE.y = my;
    if((selectedPoint & 0x8) == 8) rectNW.x = mx;
    if((selectedPoint & 0x10) == 16) corner.setLocation(SMMath.max(0, mx - sx), SMMath.max(0, my - sy));
    
    // When the top edge is dragged past the bottom, the values swap and bits 1 and 4 swap, so the
    // same physical edge keeps following the mouse; e.g. 9 becomes 12, top-left turning into
    // bottom-left.
    if(rectNW.y > rectSE.y) {
      int tmp = rectSE.y;
      rectSE.y = rectNW.y;
      rectNW.y = tmp;
      selectedPoint = (selectedPoint & ~0x5) | ((selectedPoint & 0x1) << 2) | ((selectedPoint & 0x4) >> 2);
    }
    // The same swap for the left and right edges exchanges bits 2 and 8, e.g. 3 becomes 9.
    if(rectNW.x > rectSE.x) {
      int tmp = rectSE.x;
      rectSE.x = rectNW.x;
      rectNW.x = tmp;
      selectedPoint = (selectedPoint & ~0xA) | ((selectedPoint & 0x2) << 2) | ((selectedPoint & 0x8) >> 2);
    }
    
    repaint();
  }
  
  public void mouseMoved(MouseEvent event) {
    int mx = event.getX();
    int my = event.getY();
    
    // Uses the same zones and order as mousePressed, so the cursor shows what a press there would
    // grab. The arrow icon has no zone here, so it keeps the default cursor.
    if(mx > rectNW.x - 2 && mx < rectNW.x + 2 && my > rectNW.y - 2 && my < rectNW.y + 2) {
      setCursor(Cursors.NW_CURSOR);
    } else if(mx > rectSE.x - 2 && mx < rectSE.x + 2 && my > rectNW.y - 2 && my < rectNW.y + 2) {
      setCursor(Cursors.NE_CURSOR);
    } else if(mx > rectSE.x - 2 && mx < rectSE.x + 2 && my > rectSE.y - 2 && my < rectSE.y + 2) {
      setCursor(Cursors.NW_CURSOR);
    } else if(mx > rectNW.x - 2 && mx < rectNW.x + 2 && my > rectSE.y - 2 && my < rectSE.y + 2) {
    	setCursor(Cursors.NE_CURSOR);
    } else if(mx > rectNW.x - 2 && mx < rectNW.x + 2 && my > rectNW.y && my < rectSE.y) {
    	setCursor(Cursors.EW_CURSOR);
    } else if(mx > rectSE.x - 2 && mx < rectSE.x + 2 && my > rectNW.y && my < rectSE.y) {
    	setCursor(Cursors.EW_CURSOR);
    } else if(mx > rectNW.x && mx < rectSE.x && my > rectNW.y - 2 && my < rectNW.y + 2) {
    	setCursor(Cursors.NS_CURSOR);
    } else if(mx > rectNW.x && mx < rectSE.x && my > rectSE.y - 2 && my < rectSE.y + 2) {
    	setCursor(Cursors.NS_CURSOR);
    } else {
    	setCursor(null);
    }
  }

  public void actionPerformed(ActionEvent event) {
    // Done saves before the old pane is restored; Cancel only skips the save, so positions dragged
    // in this session stay in the static fields.
    if(event.getSource().equals(done)) {
      saveProperty();
    }
    frame.setContentPane(contentFrame);
    frame.show();
  }
  
  public static int getWidthInPixels() {
    // Per the on-screen instructions the box is set to 148 mm wide, so this pixel width
    // corresponds to 148 mm.
    return  rectSE.x - rectNW.x;
  }

  public static int getHeightInPixels() {
    // The box height the user set to 172 mm, in pixels.
    return  rectSE.y - rectNW.y;
  }

  public static Point getUpperLeftCorner() {
    // Returns the shared Point itself, so later drags or loads change what the caller holds.
    return corner;
  }
  
}
