/*
 * Saves the current stereo image as a two-frame looping GIF, with the left half followed by the
 * right half so the views alternate. The constructor builds the panel fields. controllerChanged
 * builds the output path from the source path, the optional subfolder and the name addition, and
 * shows it in the fileName label. tasteImage, applyFilterTo and loadProperties each refresh that
 * path before it is used. applyFilterTo encodes with AnimatedGifEncoder and shows any failure in
 * an error dialog instead of throwing.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPathLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTextField;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.torvira.util.Logger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.swing.JOptionPane;

public class WobblyGifFilter extends BaseFilter {

   /**
    * Static, so the flag is shared by every instance; when it is false, applyFilterTo writes
    * nothing even if the filter is active.
    */
   public static boolean doSave = true;

   GVPathLabel fileName = new GVPathLabel("afilename.gif");
   GVTextField addendum = null;
   GVTextField subDir = null;
   GVTextField delay = null;
   StereoTypeEnum lastCheckedType = StereoTypeEnum.SIDEBYSIDE;
   /**
    * Source file name that controllerChanged derives the output path from; it keeps this default
    * until an image is seen.
    */
   String path = "afile.gif";
   GVSlider quality;
   
   public WobblyGifFilter() {
      addJComponents(
         new GVLabel(Lang.get("Filename")),
         fileName, null);
      
      subDir = getTextField(
         Lang.get("Subfolder"), "",
         new GVLabel(new StringBuffer().append("(")
         .append(Lang.get("Optional"))
         .append(")").toString()));
        
      addendum = this.getTextField(
         Lang.get("Filenameaddition"), "",
         new GVLabel(new StringBuffer().append("(")
         .append(Lang.get("Optional"))
         .append(")").toString()));
      
      delay = getNumField(Lang.get("Delay"), 0d, new GVLabel("ms"));
      
      quality = getSlider(Lang.get("Quality"), 0, 10, 2, 5,
                          Lang.get("High"), Lang.get("Low"), null);
      
      fileName.setSize("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      subDir.setAbsoluteWidth("WWWWWWWWWWWWWWWWWWWW");
      addendum.setAbsoluteWidth("WWWWWWWWWWWWWWWWWWWW");
      delay.setAbsoluteWidth("WWWWWWWWWWWWWWWWWWWW");
      generatePanel();
      
      // Sets the label from the default path: with empty fields, "afile.gif" loses its extension
      // and becomes "afile.gif" again.
      controllerChanged(addendum);
   }
   
   public String shortName() {
      return Lang.get("SaveWobbly");
   }
   public String longName() {
      return Lang.get("SaveWobbly");
   }
    
   public void applyFilterTo(StereoImage si) {
      Logger log = new Logger("Save gif image");
      path = si.getFileName();
      // The path is recomputed first because the image's file name may have changed since the last
      // refresh.
      controllerChanged(addendum);
      if (isActive() && doSave) {
         try {
            // Left and right halves become the two frames of the animation
            final BufferedImage finimg = si.getCurrentImage().getFinalImage();
            // The text is parsed as a double and truncated; non-numeric text throws, and the catch
            // below turns that into a dialog.
            int delayMs = (int)Double.parseDouble(delay.getText());
            AnimatedGifEncoder ge = new AnimatedGifEncoder();
            File out = fileName.getFile().getFile().getAbsoluteFile();
            // Creates the folders on the way to the file, including any subfolder that
            // controllerChanged inserted.
            if (out.getParentFile() != null)
               out.getParentFile().mkdirs();
            // start returns false when the file cannot be opened for writing.
            if (!ge.start(out.getAbsolutePath()))
               throw new IOException(out.getAbsolutePath());
            ge.setDelay(delayMs);
            // A repeat count of 0 makes the GIF loop forever.
            ge.setRepeat(0);
            // In AnimatedGifEncoder lower values mean better quality, and values below 1 are
            // treated as 1.
            ge.setQuality(quality.getValue());
            // Each frame is width/2 wide: with width 801 the frames cover columns 0–399 and
            // 400–799, and column 800 is not used.
            ge.addFrame(finimg.getSubimage(0, 0, finimg.getWidth()/2, finimg.getHeight()));
            ge.addFrame(finimg.getSubimage(finimg.getWidth()/2, 0,
                                           finimg.getWidth()/2, finimg.getHeight()));
            ge.finish();
         } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString(), shortName(),
                                          JOptionPane.ERROR_MESSAGE);
         }
      }
      log.endLog();
   }
   
   public void tasteImage(StereoImage si) {
      if (si != null && si.getFileName() != null) {
         path = si.getFileName();
         controllerChanged(addendum);
      }
   }
   
   public StereoTypeEnum getResultStereoType() {
      return null;
   }
   
   boolean dualSided() {
      return false;
   }
   
   /**
    * Accepts every type and records the last non-null one it was asked about.
    */
   public boolean canHandle(StereoTypeEnum ste) {
      if (ste != null)
         lastCheckedType = ste;
      return true;
   }
   
   /**
    * These keys must match those read in loadProperties.
    */
   void storeProperties() {
      this.setProperty("subdir", subDir.getText());
      this.setProperty("addendum", addendum.getText());
      this.setProperty("quality", quality.getDoubleValue());
      this.setProperty("delay", delay.getText());
   }
   
   void loadProperties() {
      subDir.setText(getPropertyString("subdir"));
      addendum.setText(getPropertyString("addendum"));
      quality.setValue(getPropertyDouble("quality"));
      delay.setText(getProperty("delay"));
      // Refreshes the output path so that it reflects the restored subfolder and addition.
      controllerChanged(addendum);
   }
   
   public FilterTypeEnum getFilterType() {return FilterTypeEnum.IMAGE;}
   public PositionEnum getPosition() {return PositionEnum.MIDDLE;}
    
   public void controllerChanged(Object source) {
      // This local shadows the fileName label field, which is reached through this.fileName
      // further down.
      String fileName = path;
      // subDir and addendum stay null until the constructor assigns them, so both uses are
      // guarded. The subfolder goes between the directory and the bare name: "/img/a.jpg" with
      // "gif" becomes "/img/gif/a.jpg".
      if (subDir != null && !subDir.getText().trim().equals("")) {
         int i = fileName.lastIndexOf(File.separator);
         if (i != -1)
            fileName = new StringBuffer()
               .append(fileName.substring(0, i))
               .append(File.separator)
               .append(subDir.getText())
               .append(File.separator)
               .append(fileName.substring(i+1)).toString();
         else
            fileName = new StringBuffer()
               .append(subDir.getText())
               .append(File.separator)
               .append(fileName).toString();
      }
      // Only the text after the last dot is removed, so "a.b.jpg" becomes "a.b".
      int i = fileName.lastIndexOf(".");
      if (i != -1)
         fileName = fileName.substring(0, i);
      // Spaces in the addition become underscores: "a" with "my v" becomes "a_my_v", and the final
      // path ends in ".gif".
      if (addendum != null && !addendum.isEmpty())  // Addendum type
         fileName = new StringBuffer()
            .append(fileName)
            .append("_").append(addendum.getText().trim().replace(' ', '_'))
            .toString();
      this.fileName.setPath(new StringBuffer().append(fileName).append(".gif").toString());
      this.fileName.setVisible(false);
      this.fileName.setVisible(true);
   }
  
}
