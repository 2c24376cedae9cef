/*
 * Shows a side-by-side stereo JPEG full screen, with the left half of the image for one eye and
 * the right half for the other, row-interlaced at a chosen zoom. getInstance hands out one shared
 * view and rebuilds it when the language changes. showViewer takes over the default screen, lays
 * out the view and control panels, and fits the image. Picking a file in the browser schedules a
 * delayed load, which in turn schedules a prefetch of the next file into nextImage under lock, so
 * stepping forward can skip decoding. Buttons, keys and scroll bars change the scale or offsets
 * and repaint, and the view panel's paint calls paintStereoImage.
 */
package com.torvira.stereoimage.Zalman;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.event.FileMenuListener;
import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.ImageFileBrowser;
import com.torvira.gui.RenderHints;
import com.torvira.io.GVFileInputStream;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereoimage.super3Dstation.Super3DStationCalibration;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.panels.EditorPanel;
import com.torvira.stereomerger.panels.IEditorCaller;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;
import com.torvira.util.SMKeyEventPostProsessor;
import com.torvira.util.SMKeyMapContainer;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JScrollBar;

public class ZalmanTrimonView
   extends GVPanel
   implements ActionListener,
              AdjustmentListener,
              ItemListener,
              FileMenuListener,
              IEditorCaller,
              DelayedEventListener
{
   /**
    * Set by getFullscreen and used again by fileMenuClicked and editorEnded, so those two need
    * showViewer to have run first.
    */
   private static GraphicsDevice             device;
   GVButton                                  bestFit       = new GVButton(Lang.get("Bestfit"));
   GVButton                                  fitWidth      = new GVButton(Lang.get("Fitwidth"));
   GVButton                                  fitHeight     = new GVButton(Lang.get("Fitheight"));
   GVButton                                  calibrate     = new GVButton(Lang.get("Calibrate"));
   GVButton                                  close         = new GVButton(Lang.get("Close"));
   GVLabel                                   zoomFactor    = new GVLabel();
   GVLabel                                   screenLabel   = new GVLabel(Lang.get("Screen"));
   GVLabel                                   zoomLabel     = new GVLabel(Lang.get("Zoom"));
   GVLabel                                   percentLabel  = new GVLabel("%");
   GVLabel                                   fitLabel      = new GVLabel(Lang.get("Fit"));
   GVLabel                                   horLabel      = new GVLabel(Lang.get("Horizontal"));
   GVLabel                                   verLabel      = new GVLabel(Lang.get("Vertical"));
   GVButton                                  pluss         = new GVButton(Images.get("MAGNIFIER_UP"));
   GVButton                                  minus         = new GVButton(Images.get("MAGNIFIER_DOWN"));
   /**
    * Scroll position in source pixels within one eye's half. setStereoImage and paintStereoImage
    * keep its range equal to that half's width.
    */
   JScrollBar                                hor           = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 100);
   JScrollBar                                ver           = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 100);
   GVFrame                                   frame         = null;
   /**
    * Read by ZalmanTrimonViewPanel to fix its own size, so it must be set before viewPanel is
    * created a few fields below, which instance-field order guarantees.
    */
   Dimension                                 screen        = getToolkit().getScreenSize();
   /**
    * Static fields initialise in textual order, so this constructor runs before language is set.
    * The frame is made by showViewer, so creating it does not change the screen.
    */
   static ZalmanTrimonView                   theInstance   = new ZalmanTrimonView();
   static String                             language      = Lang.getLanguage();
   GVImage                                   stereoImage;
   float                                     scale         = 1.0f;
   GVPanel                                   viewPanel     = new ZalmanTrimonViewPanel(this);
   GVPanel                                   ctrPanel      = new GVPanel();
   ImageFileBrowser                          selector      = new ImageFileBrowser(false, "JPS, JPG, JPEG");
   UniFile                                   currentFile   = null;
   UniFile                                   editedFile    = null;
   SMKeyMapContainer                         keyMap        = null;
   GVImage                                   nextImage     = null;
   UniFile                                   nextFile      = null;
   /**
    * Guards nextImage and nextFile, which both delayedEvent branches read and write.
    */
   Object                                    lock          = new Object();
   DelayedInvokation                         loadImage     = new DelayedInvokation(this, 200);
   DelayedInvokation                         loadNextImage = new DelayedInvokation(this, 200);

   /**
    * The window that held full-screen mode before this viewer took it. It is given the screen back
    * while the editor is open.
    */
   private static java.awt.Window            orgFullScreenFrame;
   private String                            filePathKey  = "S3DSPath";
   
   /**
    * True while paintStereoImage runs, so the scroll-bar changes it makes itself do not trigger
    * another repaint through adjustmentValueChanged.
    */
   boolean painting = false;

   /**
    * Labels and buttons take their text from Lang when they are built, so a change of language is
    * handled by building a new instance.
    */
   public static ZalmanTrimonView getInstance()
   {
      if (! Lang.getLanguage().equals(language))
      {
         language = Lang.getLanguage();
         theInstance = new ZalmanTrimonView();
      }

      return theInstance;
   }

   private ZalmanTrimonView()
   {      
      setOpaque(true);
      viewPanel.setBackground(Color.BLACK);
      setBackground(Color.white);

      // The example image is set through setStereoImage, which needs a non-null image to size the
      // scroll bars.
      Super3DStationCalibration.loadProperty();

      // load the sample image
      setStereoImage(loadBufferedImage(Images.getExampleImage()));
      
      Font font = new Font(zoomFactor.getFont().getName(), Font.BOLD, zoomFactor.getFont().getSize());
      zoomFactor.setFont(font);
      zoomFactor.setFocusable(false);
      pluss.setFocusable(false);
      minus.setFocusable(false);
      pluss.setBorderPainted(false);
      pluss.setOpaque(false);
      minus.setBorderPainted(false);
      minus.setOpaque(false);

      // set action listeners
      selector.addItemListener(this);
      selector.addFileMenuListener(this);
      minus.addActionListener(this);
      pluss.addActionListener(this);
      bestFit.addActionListener(this);
      fitWidth.addActionListener(this);
      fitHeight.addActionListener(this);
      calibrate.addActionListener(this);
      close.addActionListener(this);
      hor.addAdjustmentListener(this);
      ver.addAdjustmentListener(this);
      close.setFocusable(false);
      calibrate.setFocusable(false);
      bestFit.setFocusable(false);
      fitWidth.setFocusable(false);
      fitHeight.setFocusable(false);
      
      
      // Set up key listeners
      keyMap = SMKeyEventPostProsessor.getInstance().getKeyMapContainer(this);
      // Keys are mapped again in showViewer once the frame exists; mapKeys clears first, so either
      // call leaves the same mappings.
      mapKeys();
   }   
   
   /**
    * The horizontal range is half the image width, because one eye's half is scrolled. Both bars
    * start fully visible at 0, and paintStereoImage narrows them to the zoomed window.
    */
   public void setStereoImage(GVImage stereoImage)
   {
      if (this.stereoImage != null)
      {
         this.stereoImage = null;
      }

      this.stereoImage = stereoImage;
      hor.setMaximum(this.stereoImage.getWidth()/2);
      hor.setValue(0);
      hor.setVisibleAmount(this.stereoImage.getWidth()/2);
      ver.setMaximum(this.stereoImage.getHeight());
      ver.setValue(0);
      ver.setVisibleAmount(this.stereoImage.getHeight());
   }

   public static GVFrame getFullscreen()
   {
      // The frame goes full screen before it is shown. The previous full-screen window is kept so
      // it can be restored during editing.
      device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

      GVFrame frame = new GVFrame(device.getDefaultConfiguration());
      frame.setUndecorated(true);
      frame.setResizable(false);

      orgFullScreenFrame = device.getFullScreenWindow();

      device.setFullScreenWindow(frame);

      return frame;
   }
   
   public void showViewer()
   {
      frame = getFullscreen();
      frame.setContentPane(this);
      // Runs removeAll before the layout is added, so calling showViewer again rebuilds the panels
      // instead of adding the components twice.
      mapKeys();

      removeAll();

      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor  = GridBagConstraints.CENTER;
      constraints.fill    = GridBagConstraints.BOTH;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      constraints.weightx = 1.0d;
      constraints.weighty = 1.0d;
      constraints.gridwidth = 1;
      constraints.anchor    = GridBagConstraints.NORTH;
      constraints.fill      = GridBagConstraints.BOTH;
      // The view panel reports a fixed size of three quarters of the screen width, which leaves
      // the rest of the row to the control panel.
      add(viewPanel, constraints);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      add(ctrPanel, constraints);

      // Fill the control panel
      GridBagConstraints ctrConstraints = new GridBagConstraints();
      ctrConstraints.insets = new Insets(2, 2, 2, 2);
      ctrConstraints.fill   = GridBagConstraints.HORIZONTAL;
      ctrConstraints.weightx = 0.0d;
      ctrPanel.add(screenLabel, ctrConstraints);
      ctrConstraints.weightx = 1.0d;
      ctrPanel.add(calibrate, ctrConstraints);
      ctrConstraints.weightx = 1.0d;
      ctrConstraints.gridwidth = GridBagConstraints.REMAINDER;
      ctrPanel.add(close, ctrConstraints);
      ctrConstraints.gridwidth = 1;
      ctrConstraints.fill   = GridBagConstraints.HORIZONTAL;
      ctrConstraints.weightx = 0.0d;
      ctrPanel.add(zoomLabel, ctrConstraints);
      ctrConstraints.gridwidth = GridBagConstraints.REMAINDER;
      ctrConstraints.weightx = 1.0d;
      GVPanel innerPanel = new GVPanel();
      ctrPanel.add(innerPanel, ctrConstraints);
      GridBagConstraints innerConstraints = new GridBagConstraints();
      innerConstraints.weightx = 0.0d;
      innerConstraints.fill = GridBagConstraints.HORIZONTAL;
      innerPanel.add(zoomFactor, innerConstraints);
      innerConstraints.fill = GridBagConstraints.NONE;
      innerConstraints.weightx = 0.0d;
      innerPanel.add(percentLabel, innerConstraints);
      innerPanel.add(pluss, innerConstraints);
      innerPanel.add(minus, innerConstraints);
      innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
      innerConstraints.weightx = 1.0d;
      innerPanel.add(Box.createHorizontalGlue(), innerConstraints);


      ctrConstraints.gridwidth = 1;
      ctrConstraints.fill   = GridBagConstraints.HORIZONTAL;
      ctrPanel.add(fitLabel, ctrConstraints);
      ctrConstraints.gridwidth = GridBagConstraints.REMAINDER;
      ctrPanel.add(getFitButtonPanel(), ctrConstraints);
      ctrConstraints.gridwidth = 1;
      ctrPanel.add(horLabel, ctrConstraints);
      ctrConstraints.gridwidth = GridBagConstraints.REMAINDER;
      ctrPanel.add(hor, ctrConstraints);
      ctrConstraints.gridwidth = 1;
      ctrPanel.add(verLabel, ctrConstraints);
      ctrConstraints.gridwidth = GridBagConstraints.REMAINDER;
      ctrPanel.add(ver, ctrConstraints);
      ctrConstraints.gridwidth = 4;
      ctrConstraints.fill = GridBagConstraints.HORIZONTAL;
      ctrConstraints.gridwidth = GridBagConstraints.REMAINDER;
      ctrConstraints.gridheight = GridBagConstraints.REMAINDER;
      ctrConstraints.weightx = 0.0d;
      ctrConstraints.fill = GridBagConstraints.BOTH;
      ctrConstraints.weightx = 1.0d;
      ctrConstraints.weighty = 1.0d;
      ctrPanel.add(selector, ctrConstraints);

      setVisible(false);
      // Hiding and showing again makes the panel lay out its new children. showWholeImage then
      // reads the view panel's size to pick the zoom.
      setVisible(true);

      showWholeImage();
      

      frame.setVisible(true);
      frame.show();
      
      // Reopens the folder that close last stored under filePathKey.
      selector.setDirectory(Property.get(filePathKey), true);
   }

   private void mapKeys()
   {
      // Clears the mappings first, so the mappings made by the constructor and the ones made by
      // showViewer do not pile up.
      keyMap.clear();
      keyMap.mapKeyTo(pluss, '+');
      keyMap.mapKeyTo(minus, '-');
      keyMap.mapKeyTo(calibrate, '*');
      keyMap.mapKeyTo(bestFit, '0');
      keyMap.mapKeyTo(fitWidth, 'w','W');
      keyMap.mapKeyTo(fitHeight, 'h', 'H');
      keyMap.mapKeyTo(close, 'q', 'Q');
   }

   private GVPanel getFitButtonPanel()
   {
      GVPanel fitPanel = new GVPanel();
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridwidth = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      fitPanel.add(bestFit, constraints);
      fitPanel.add(fitWidth, constraints);
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      fitPanel.add(fitHeight, constraints);
      return fitPanel;
   }

   // Interlaces the left and right halves of the stereo image and draws the result
   final synchronized void paintStereoImage(Graphics2D g2, int width, int height, float scale)
   {
      // The setValue calls below fire adjustment events. This flag makes adjustmentValueChanged
      // ignore them instead of repainting again.
      painting = true;

      Graphics2D graphics = (Graphics2D)g2.create();

      // fixed layout: row interlacing, left image on odd rows, no anti-aliasing
      boolean amd = false;
      boolean antiAliased = false;
      boolean hw = true;
      // Each half is squeezed to half height, so the two halves interleaved row by row fill the
      // full scaled height. For example, at scale 1 with ih 600, v is 0.5 and each half takes 300
      // rows, which together make 600.
      float v = hw ? scale/2 : scale;
      float h = hw ? scale : scale/2;
      int imageWidth = stereoImage.getWidth()/2;
      int imageHeight = stereoImage.getHeight();

      // Transform and draw image to rrImage
      GVImage rrImage = new GVImage(width, height);
      Graphics2D rrGraphics = (Graphics2D)rrImage.getGraphics();

      if (antiAliased)
      {
         rrGraphics.setRenderingHints(RenderHints.renderHints);
      }

      rrGraphics.scale(h, v);

      // Counts the source columns and rows that fit the panel at this scale. For example, width
      // 1440 at scale 0.5 allows 2880 columns, so a 1024-wide half is shown whole and w is 1024.
      int w = SMMath.min((int)(width /scale), imageWidth);
      int  ih = SMMath.min((int)(height/scale), imageHeight);
      
      // Clamps the offset so the subimage stays inside the left half. The right half is read at
      // the same offset plus imageWidth.
      if (hor.getValue() > imageWidth - w)
      {
         hor.setValue(imageWidth - w);
      }

      if (ver.getValue() > imageHeight - ih)
      {
         ver.setValue(imageHeight - ih);
      }
 
      // The size in device pixels of each scaled half: the full width, but only half the height
      // because v is scale/2.
      int panelHeight = (int)(ih * v);
      int panelWidth = (int)(w * h);
      

      // With amd false, row1 is 1, so the left half lands on odd rows and the right half on even
      // rows.
      int row1 = amd ? 0 : 1;
      int row2 = amd ? 1 : 0;

      // draw the image into the rrimage
      rrGraphics.drawImage(stereoImage.getFinalImage().getSubimage(hor.getValue(), ver.getValue(), w, ih), 0, 0, this);
      
      if (hw)
      {
         // Drawn at y = ih in scaled space, which is device row ih*v, equal to panelHeight, so the
         // right half sits directly below the left.
         rrGraphics.drawImage(stereoImage.getFinalImage().getSubimage(hor.getValue()+imageWidth, ver.getValue(), w, ih), 0, ih, this);

         BufferedImage bImage = rrImage.getFinalImage();
         // Both offsets center the result and are rounded down to even numbers, so odd panel rows
         // stay on odd screen rows. For example, height 1080 with panelHeight 500 gives
         // ((1080-1000)/4)*2 = 40.
         int xOffset = ((width - panelWidth) / 4) * 2;
         int yOffset = ((height - (panelHeight * 2)) / 4) * 2;
         int[] pixelInts = rrImage.getData();
         int[] rawRow1 = new int[panelHeight];
         int[] rawRow2 = new int[panelHeight];

         int row2Offset = panelHeight * width;

         // For each column, both halves' pixels are copied out before any are written, because
         // writing rows 2y and 2y+1 in place would overwrite top-block pixels that are still
         // unread.
         for (int x = 0; x < panelWidth; x++)
         {
             for (int y = 0; y < panelHeight; y++)
             {
                rawRow1[y] = pixelInts[x + (y * width)];
                rawRow2[y] = pixelInts[x + row2Offset + (y * width)];
             }

             for (int y = 0; y < panelHeight; y++)
             {
                // Row 2y+1 for the last y is 2*panelHeight-1. It stays inside the image because ih
                // is at most height/scale, so panelHeight is at most height/2.
                pixelInts[x + ((y * 2 + row1) * width)] = rawRow1[y];
                pixelInts[x + ((y * 2 + row2) * width)] = rawRow2[y];
             }
         }

         graphics.drawImage(bImage, xOffset, yOffset, this);
      }
      else
      {
         rrGraphics.drawImage(stereoImage.getFinalImage().getSubimage(hor.getValue()+imageWidth, ver.getValue(), w, ih), w, 0, this);

         BufferedImage bImage = rrImage.getFinalImage();
         int xOffset = ((width - (panelWidth * 2)) / 4) * 2;
         int yOffset = ((height - panelHeight) / 4) * 2;
         int[] pixelInts = rrImage.getData();
         int[] rawRow1 = new int[panelWidth];
         int[] rawRow2 = new int[panelWidth];

         for (int y = 0; y < panelHeight; y++)
         {
             for (int x = 0; x < panelWidth; x++)
             {
                rawRow1[x] = pixelInts[x + (y * width)];
                rawRow2[x] = pixelInts[x + panelWidth + (y * width)];
            }

            for (int x = 0; x < panelWidth; x++)
            {
               pixelInts[x * 2 + row1 + (y * width)] = rawRow1[x];
               pixelInts[x * 2 + row2 + (y * width)] = rawRow2[x];
            }
         }

         graphics.drawImage(bImage, xOffset, yOffset, this);
      }
      
      // Resizes the scroll thumbs to the visible window, so dragging covers exactly the hidden
      // part of one eye's half.
      hor.setVisibleAmount(w);
      hor.setMaximum(imageWidth);
      
      ver.setVisibleAmount(ih);
      ver.setMaximum(imageHeight);
      
      graphics.dispose();
      
      painting = false;
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource().equals(bestFit))
      {
         showWholeImage();
      }
      else if (e.getSource().equals(fitWidth))
      {
         // The view panel width divided by one eye's width. For example, a 1440-wide panel and a
         // 2048-wide image give 1440/1024, about 1.41.
         float s = (float)( viewPanel.getWidth()/(double)(stereoImage.getWidth()/2));
         setScale(s);
      }
      else if (e.getSource().equals(fitHeight))
      {
         float s = (float)(viewPanel.getHeight()/(double)stereoImage.getHeight());
         setScale(s);
      }
      else if (e.getSource().equals(pluss))
      {
         // The steps of 1.1 and 0.9 are not inverses, so one zoom in followed by one zoom out
         // leaves 0.99 of the scale.
         setScale(getScale()*1.1f);
      }
      else if (e.getSource().equals(minus))
      {
         setScale(getScale()*0.9f);
      }
      else if (e.getSource().equals(close))
      {
         // Clears the key mappings so the shortcuts stop acting once the frame is gone, and saves
         // the browser root for the next showViewer.
         keyMap.clear();
         frame.dispose();
         Property.set(filePathKey, selector.getRoot());
      }
      
   }
   private void setScale(float scale)
   {
      // Keeps the scale in the range 0.05 to 16.
      if (scale > 16f)
      {
         scale = 16;
      }
      
      if (scale < 0.05f)
      {
         scale = 0.05f;
      }
      
      this.scale  = scale;
      // The four leading spaces make idx-4 valid, and the trailing zeros give at least two
      // decimals. For example, 1.406 gives "    140.600", '.' at 7, and substring(3,10) is "
      // 140.60". At the minimum, 5.0 gives "   5.00".
      String scaleString = "    " + (scale*100) + "00";
      int idx = scaleString.indexOf(".");
      scaleString = scaleString.substring(idx-4, idx+3);
      zoomFactor.setText(scaleString);
      repaint();
   }

   final float getScale()
   {
      return scale;
   }

   private void showWholeImage()
   {
      // Takes the smaller of the width fit and the height fit, so the whole of one eye's half fits
      // the panel.
      double scaleHor = (float)( viewPanel.getWidth()/(double)(stereoImage.getWidth()/2));
      double scaleVert = (float)(viewPanel.getHeight()/(double)stereoImage.getHeight());
      setScale((float)(scaleHor < scaleVert ? scaleHor : scaleVert));
   }

   public void adjustmentValueChanged(AdjustmentEvent e)
   {
      if (! painting)
      {
         repaint();
      }
   }

   public void itemStateChanged(ItemEvent event)
   {
      if (event.getSource().equals(selector) && event.getStateChange() == ItemEvent.SELECTED)
      {
         // Goes through DelayedInvokation, so the load runs through delayedEvent after its 200 ms
         // delay instead of in the selection handler.
         loadImage.invokeLater(selector.getSelectedFile()); // loaded with a short delay
      }
   }

   public void delayedEvent(DelayedEvent event)
   {
      if (event.getSource().equals(loadImage))
      {
         UniFile file = (UniFile)event.getData();
         // Compares references, so a different UniFile object for the same path still reloads.
         if (file != currentFile)
         {
            synchronized(lock)
            {
               // Reuses the prefetched image when the selection matches the file fetched ahead,
               // which avoids decoding it again.
               if (nextImage != null && nextFile != null && file.equals(nextFile))
               {
                  setStereoImage(nextImage);
               }
               else
               {
                  GVImage image = loadBufferedImage(file);
                  if (image == null)
                  {
                     // On a failed load, the previous image stays, and so do currentFile and the
                     // prefetch.
                     return;
                  }
                  setStereoImage(image);
               }
            }

            // Each new image starts fitted to the panel, and only after it is shown is the next
            // file in the browser queued for prefetch.
            showWholeImage();
            currentFile = file;
            loadNextImage.invokeLater(selector.getNextFile());  // load next image with 200 ms delay
         }
      }
      else if (event.getSource().equals(loadNextImage))
      {
         synchronized(lock)
         {
            // nextFile is replaced even when it is not a file. nextImage is then left as it was,
            // and the equals check in the loadImage branch decides whether it is used.
            nextFile = (UniFile)event.getData();

            if (nextFile != null && nextFile.isFile())
            {
               nextImage = null;
               nextImage  = loadBufferedImage(nextFile);
            }
         }
      }
   }

   /**
    * Decodes with the JPEGCodec decoder. Any exception is printed and gives null, which callers
    * must check. Errors while closing are ignored.
    */
   private GVImage loadBufferedImage(UniFile file)
   {
      GVImage stereoImage = null;
      GVFileInputStream fis = null;
      try
      {
         fis = new GVFileInputStream(file);
         fis.showProgress();
         JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(fis);
         stereoImage = new GVImage(decoder.decodeAsBufferedImage());
      }
      catch (Exception fne)
      {
         fne.printStackTrace();
      }

      if (fis != null)
      {
         try
         {
            fis.close();
         }
         catch (IOException ioe)
         {

         }
      }


      return stereoImage;
   }

   public void fileMenuClicked(BrowserActionEvent event)
   {
      if (event.getEventType().equals(BrowserActionEventType.EDIT))
      {
         // Hands the screen back to the window that was full screen before, so the editor can
         // show. editedFile lets editorEnded decide whether to reload.
         frame.hide();
         device.setFullScreenWindow(orgFullScreenFrame);
         editedFile = event.getFile();

         try
         {
            // A cancelled edit brings the viewer back without reloading.
            EditorPanel.getInstance().edit(new StereoImage(event.getFile()), null, this);
         }
         catch (SMCanceledException see)
         {
            // A cancelled edit counts as not saved, which restores the viewer without a reload.
            editorEnded(false);
         }
      }
   }

   /**
    * Called by the editor when it finishes. When the shown file was edited and saved, it is
    * reloaded so the edit becomes visible.
    */
   public void editorEnded(boolean imageSaved)
   {
      // Takes full-screen mode back before showing the frame, the reverse of the order used in
      // fileMenuClicked.
      device.setFullScreenWindow(frame);
      frame.show();

      // Reloads only when the saved file is the one on display. If the reload fails, the old image
      // stays shown.
      if (imageSaved && currentFile != null && currentFile.equals(editedFile))
      {
         // reload current image
         GVImage image = loadBufferedImage(currentFile);
         if (image != null)
         {
            setStereoImage(image);
         }
         repaint();
      }
   }

}
