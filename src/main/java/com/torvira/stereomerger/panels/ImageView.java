/*
 * Displays a StereoImage's zoom window with both scrollbars, and on request builds a separate
 * control strip for zooming. Three exclusive radio buttons hold the zoom mode: fit to screen, full
 * size or free. The strip never shows these radio buttons; its fit and full-size buttons just
 * select them. Each selection runs redrawAndCalcZoomFactor, which applies the mode, starts a
 * redraw and refreshes the zoom and size labels. Zooming in or out switches to free mode, so the
 * new factor survives later redraws, and every setBounds call recalculates.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVNumField;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVRadioButton;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.ZoomWindow;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.util.SMKeyEventPostProsessor;
import com.torvira.util.SMKeyMapContainer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ImageView extends GVPanel implements FocusListener,ItemListener,ActionListener
{
  /**
   * Stays null until setStereoImage receives an image; redrawAndCalcZoomFactor does nothing while
   * it is null.
   */
  StereoImage image = null;
  /**
   * Taken from the image. zoomIn, zoomOut, focusLost, setScrollbarsVisible and most action
   * branches use it without a null check, so an image must be set before they run.
   */
  ZoomWindow zoom;
  Dimension screenSize = getToolkit().getScreenSize();
  /**
   * Null until initKeyMapping first runs; the null test keeps the keys from being mapped more than
   * once.
   */
  SMKeyMapContainer keyMap=null;

  GVRadioButton fitToScreen = new GVRadioButton(Images.get("FITTOSCREEN"));
  GVRadioButton oneX        = new GVRadioButton(Images.get("FULLSIZE"));
  /**
   * Free mode keeps whatever factor the zoom window currently has; zoomIn, zoomOut and focusLost
   * select it.
   */
  GVRadioButton freeX       = new GVRadioButton(new ImageIcon(new byte[] { -1,-1,-1 }));

  /**
   * Filled with the zoom window size only while blank, and limited to four characters in
   * getZoomControls.
   */
  GVNumField customWidth    = new GVNumField();
  GVNumField customHeight   = new GVNumField();
  GVLabel    orgWidth       = new GVLabel();
  GVLabel    orgHeight      = new GVLabel();
  GVLabel    newWidth       = new GVLabel();
  GVLabel    newHeight      = new GVLabel();
  /**
   * Shows the zoom percentage, padded to the seven-character width set in getZoomControls.
   */
  GVLabel    zoomFactor     = new GVLabel();

  GVButton pluss          = new GVButton(Images.get("MAGNIFIER_UP"  ),Lang.getToolTip("Zoomin","+"));
  GVButton minus          = new GVButton(Images.get("MAGNIFIER_DOWN"),Lang.getToolTip("Zoomout","-"));
	GVButton histogram      = new GVButton(Images.get("HISTOGRAM"),Lang.get("Showhidehistogram"));
	GVButton fitToScreenButton = new GVButton( Images.get("FITTOSCREEN"),Lang.getToolTip("Fittoscreen","0"));
	GVButton oneXButton        = new GVButton( Images.get("FULLSIZE"),Lang.getToolTip("Fullsize","9"));
	GVButton quality           = new GVButton( Images.get("LOQUALITY"),Lang.get("Qualityview"));

  
  public ImageView()
  {
    initKeyMapping();
  }
  
  public ImageView(StereoImage si)
  {
    setStereoImage(si);
    initKeyMapping();
  }
  
  /**
   * Called from both constructors and from getZoomControls. It ties the '+', '-', '0' and '9' keys
   * to the buttons whose tooltips name them.
   */
  public void initKeyMapping()
  {
  	if(keyMap == null)
	    {
	      keyMap = SMKeyEventPostProsessor.getInstance().getKeyMapContainer(this);
	      keyMap.mapKeyTo(pluss,'+');
	      keyMap.mapKeyTo(minus,'-');
	      keyMap.mapKeyTo(fitToScreenButton,'0');
	      keyMap.mapKeyTo(oneXButton,'9');
	    }
  }

  public void setStereoImage(StereoImage si)
  {
    // Clearing first removes the previous image's zoom window and scrollbars. A null image leaves
    // the panel empty.
    removeAll();
    image = si;
    if(image == null) return;
    zoom = image.getZoom();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.weightx=1.0;
    c.weighty=1.0;
    // The zoom window takes all spare space. The vertical scrollbar ends the first row with no
    // horizontal weight, and the second row holds the horizontal scrollbar plus glue in the
    // corner.
    add(zoom,c);
    c.gridwidth=GridBagConstraints.REMAINDER;
    c.weighty=1.0;
    c.weightx=0.00;
    add(zoom.getVerticalScrollbar(),c);
    c.weightx=1.0;
    c.weighty=0.00;
    c.gridwidth=1;
    add(zoom.getHorizontalScrollbar(),c);
    c.weightx=0.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(Box.createGlue(),c);
   }

  public void redrawAndCalcZoomFactor()
  {
    if(image != null)
    {
      // Laying out first makes zoom.getSize and fitToScreen see the current bounds rather than
      // stale ones.
      doLayout();
      Dimension d = zoom.getSize();
  
      // Fit mode refits, full-size mode forces factor 1.0, and free mode leaves the factor
      // untouched.
      if (fitToScreen.isSelected())
      {
        zoom.fitToScreen();
      } else
        if (!freeX.isSelected())
          zoom.setZoomFactor(1.0f);
      image.startRedrawThread(true);
      // Padding keeps at least four characters before the point and two after. For a factor of
      // 1.0, s is "    100.000" with the point at index 7, so substring(3, 10) gives " 100.00".
      String s = "    " + String.valueOf(zoom.getZoomFactor() * 100.0f) + "00";
      int i = s.indexOf(".");
      zoomFactor.setText(s.substring(i - 4, i + 3));
      newWidth.setText(String.valueOf(image.getCurrentWidth()));
      newHeight.setText(String.valueOf(image.getCurrentHeight()));
      orgWidth.setText(String.valueOf(image.getOrgWidth()));
      orgHeight.setText(String.valueOf(image.getOrgHeight()));
      // Typed sizes are kept; only an empty field gets the zoom window's size. That size is
      // measured before any refit.
      if((customWidth.getText() == null) || (customWidth.getText().trim().equals("")))
        customWidth.setText(String.valueOf(d.getWidth()));
      if((customHeight.getText() == null) || (customHeight.getText().trim().equals("")))
        customHeight.setText(String.valueOf(d.getHeight()));
    }
  }

  /**
   * Every resize and layout pass runs the recalculation, so fit-to-screen follows the panel size.
   */
  @Override
  public void setBounds(int x,int y,int w,int h)
  {
    super.setBounds(x,y,w,h);
    redrawAndCalcZoomFactor();
  }

  public StereoImage getImage()
  {
    return image;
  }

  /**
   * Builds a new panel on each call. Listeners for the plus, minus and histogram buttons are
   * removed before they are re-added, so repeated calls leave only one registration for those
   * three.
   */
  public JPanel getZoomControls()
  {

    JPanel jp = new JPanel(new GridBagLayout());
    jp.setOpaque(false);
    // The current size and zoom values use a bold version of the label font to stand out from the
    // original size.
    Font f = new Font(orgWidth.getFont().getName(), Font.BOLD, orgWidth.getFont().getSize());
    newWidth.setFont(f);
    newHeight.setFont(f);
    zoomFactor.setFont(f);
    zoomFactor.setSize("0000.00");
    zoomFactor.setHorizontalAlignment(SwingConstants.RIGHT);
    quality.setSelectedIcon(Images.get( "HIQUALITY"));
    // Without an image there is no zoom window yet; otherwise the stored quality preference is
    // applied and mirrored on the toggle button.
    if(zoom != null)
      {
    	zoom.setQualityView(Property.getBoolean("ZoomViewQuality"));
    	quality.setSelected(zoom.isQualityView());
      }
    fitToScreen.setFocusable(false);
    oneX.setFocusable(false);
    freeX.setFocusable(false);
    quality.setFocusable(false);
    customWidth.setFocusable(false);
    customHeight.setFocusable(false);
    orgWidth.setFocusable(false);
    orgHeight.setFocusable(false);
    newWidth.setFocusable(false);
    newHeight.setFocusable(false);
    zoomFactor.setFocusable(false);
    pluss.setFocusable(false);
    minus.setFocusable(false);
    histogram.setFocusable(false);
    Color fg = (Color) UIManager.get("StereoMerger.viewPanel.foreground");
    ButtonGroup bg = new ButtonGroup();
    fixRadioButton(fitToScreen, bg);
    fixRadioButton(oneX, bg);
    fixRadioButton(freeX, bg);
    customWidth.setForeground(fg);
    customHeight.setForeground(fg);
    customWidth.addFocusListener(this);
    customHeight.addFocusListener(this);
    fitToScreenButton.addActionListener(this);
    oneXButton.addActionListener(this);
		quality.addActionListener(this);
    // Fit to screen is the starting mode. The item listener is already attached, so this selection
    // also triggers a recalculation.
    fitToScreen.setSelected(true);
    customHeight.setSize("0000");
    customWidth.setSize("0000");
    customHeight.setMaxNumberOfCharacter(4);
    customWidth.setMaxNumberOfCharacter(4);

    // Every control keeps gridwidth 1, so the whole strip forms a single row.
    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(2,2,2,2);
    jp.add(fitToScreenButton,c);
    jp.add(oneXButton,c);
    c.gridwidth = 1;
    c.weightx = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    jp.add(pluss,c);
    jp.add(minus,c);
    jp.add(quality,c);
    GVPanel gv = new GVPanel();
    gv.setOpaque(false);
    GridBagConstraints cc = new GridBagConstraints();
    cc.gridwidth = GridBagConstraints.REMAINDER;
    // The "Zoom" caption sits on its own row above the percentage and the "%" sign.
    gv.add(new GVLabel("Zoom"), cc);
    cc.gridwidth = 1;
    gv.add(zoomFactor, cc);
    gv.add(new GVLabel("% "), cc);
    jp.add(gv,c);
    
    GVPanel gvn = new GVPanel();
    gvn.setOpaque(false);
    GridBagConstraints ccn = new GridBagConstraints();
    // The original size forms the first row and the current size the second.
    gvn.add(new GVLabel(Lang.get("Org.")), ccn);
    gvn.add(orgWidth, ccn);
    gvn.add(new GVLabel(" x "), ccn);
    ccn.gridwidth = GridBagConstraints.REMAINDER;
    gvn.add(orgHeight, ccn);
    ccn.gridwidth = 1;
    gvn.add(new GVLabel(Lang.get("Size_short")), ccn);
    gvn.add(newWidth, ccn);
    gvn.add(new GVLabel(" x "), ccn);
    gvn.add(newHeight, ccn);
    jp.add(gvn,c);
   
    jp.add(histogram,c);

    pluss.removeActionListener(this);
    pluss.addActionListener(this);
    minus.removeActionListener(this);
    minus.addActionListener(this);
    histogram.removeActionListener(this);
    histogram.addActionListener(this);
   
    initKeyMapping();

    return jp;
  }

  /**
   * Gives a radio button the view panel colors from UIManager, makes it transparent, listens to
   * its state and adds it to the shared group.
   */
  private void fixRadioButton(JRadioButton b, ButtonGroup bg)
  {
    b.setForeground((Color) UIManager.get("StereoMerger.viewPanel.foreground"));
    b.setBackground((Color) UIManager.get("StereoMerger.viewPanel.background"));
    b.setOpaque(false);
    b.addItemListener(this);
    bg.add(b);
  }

  /**
   * Because super is not called, no background is painted here; Swing still paints the children
   * through paint.
   */
  public void paintComponent(Graphics g)
  {
    // paints no background of its own
  }

  public void focusGained(FocusEvent fe)
  {
  }

  /**
   * Leaving a custom size field switches to free mode. If free mode was already selected, the zoom
   * window is only repainted. The final call recalculates in either case.
   */
  public void focusLost(FocusEvent fe)
  {
    if (freeX.isSelected())
    {
      zoom.repaint();
    } else
    {
      freeX.setSelected(true);
    }
    redrawAndCalcZoomFactor();
  }

  public void itemStateChanged(ItemEvent ie)
  {
    Object obj = ie.getSource();
    if (obj instanceof JRadioButton)
    {
      JRadioButton jrb = (JRadioButton) obj;
      // A group switch also fires a deselection event; reacting only to the selected button gives
      // one recalculation per switch.
      if (jrb.isSelected())
      {
        if(zoom != null) zoom.repaint();
        redrawAndCalcZoomFactor();
      }
    }
  }

  /**
   * Setting the same size goes through setBounds and so recalculates. A zero width or height means
   * the panel has not been laid out yet, so nothing happens then.
   */
  public void reDraw()
  {
    if((getSize().getWidth() == 0.0) || (getSize().getHeight() == 0.0)) return;
    setSize(getSize());
  }

  /**
   * The fit and full-size buttons only select a radio button; the recalculation follows from
   * itemStateChanged.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource().equals(minus))
    {
      zoomOut();
    }
    else
    {
      if (e.getSource().equals(pluss))
      {
      	zoomIn();
      }
      else
      {
      	if (e.getSource().equals(histogram))
      	{
      		zoom.toggleHistogram();
        } 
        else
        {
          if (e.getSource().equals(fitToScreenButton))
          {
      		  fitToScreen.setSelected(true);
          }
          else
          {
            if (e.getSource().equals(oneXButton))
            {
              oneX.setSelected(true);
            }
            else
            {
							if(e.getSource().equals(quality))
							{
								// Toggles quality view, updates the button state, repaints and
								// stores the choice so getZoomControls restores it next time.
								zoom.setQualityView(!zoom.isQualityView());
								quality.setSelected(zoom.isQualityView());
								zoom.repaint();
							  Property.setBoolean("ZoomViewQuality",zoom.isQualityView());
							}
            }
          }
        }
      }
    }
  }

  public void zoomOut()
  {
    zoom.zoomOut();
    // Switching to free mode keeps the new factor; with fit or full size still selected, the next
    // recalculation would override it.
    freeX.setSelected(true);
	  zoom.repaint();
  }
  
  public void zoomIn()
  {
  	zoom.zoomIn();
    freeX.setSelected(true);
	  zoom.repaint();
  }
  
  public void setScrollbarsVisible(boolean b)
  {
    zoom.setShowScrollBars(b);
  }
}
