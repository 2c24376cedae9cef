/*
 * Flips a stereo image upside down in place by swapping rows in the current image's packed pixel
 * array. applyFilterTo uses the stereo layout and the chosen side to find each view's pixel
 * region, then passes it to flip, which swaps whole rows. For anaglyphs it calls flipAnaglyph
 * instead, which swaps only one view's colour bits between mirrored rows.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

public class VerticalFlipFilter extends BaseFilter {

   public VerticalFlipFilter() {
      generatePanel();
   }
   
   public String shortName() {
      return Lang.get("Verticalflip");
   }
   
   public String longName() {
      return Lang.get("Verticalflip");
   }
   
   public void applyFilterTo(StereoImage si) {
      // Get the required objects
      Logger log = new Logger("VerticalFlipFilter");
      int width = si.getCurrentWidth();
      int height = si.getCurrentHeight();
      int[] imageData = si.getCurrentData();
      
      // Side by side: the left view is the first width/2 columns and the right view starts at
      // column width/2, while the row stride stays the full width.
      if (si.getStereoType().isSideBySide()) {
         if (isLeftSide() || isBothSides()) {
            flip(imageData, 0, width >> 1, height, width);
         }
         if (isRightSide() || isBothSides()) {
            flip(imageData, width >> 1, width >> 1, height, width);
         }
      }
      else if (si.getStereoType().isAboveBelow()) {
         if (isLeftSide() || isBothSides()) {
            flip(imageData, 0, width, height >> 1, width);
         }
         if (isRightSide() || isBothSides()) {
            // The lower view starts half the pixel count into the array: with height 6 and width 4
            // that is index 12, the start of row 3.
            flip(imageData, height*width/2, width, height >> 1, width);
         }
      }
      else if (si.getStereoType().isDualView()) {
         // Dual view is three equal column strips: the two outer strips belong to the left side
         // and are flipped together, and the middle strip is the right side.
         if (isLeftSide() || isBothSides()) {
            flip(imageData, 0, width/3, height, width);
            flip(imageData, 2*width/3, width/3, height, width);
         }
         if (isRightSide() || isBothSides()) {
            flip(imageData, width/3, width/3, height, width);
         }
      }
      else if (si.getStereoType().isMono()) {
         if (isActive()) {
            flip(imageData, 0, width, height, width);
         }
      }
      else if (si.getStereoType().isAnaglyph()) {
         // Both anaglyph views share every pixel, so both calls cover the whole image and differ
         // only in which colour bits they move.
         if (isLeftSide() || isBothSides()) {
            flipAnaglyph(imageData, 0, width, height, width, true);
         }
         if (isRightSide() || isBothSides()) {
            flipAnaglyph(imageData, 0, width, height, width, false);
         }
      }
      log.endLog();
   }

   public StereoTypeEnum getResultStereoType() {
      return null;
   }
    
   // Swaps rows top-to-bottom within the region starting at 'start', 'ppl' pixels wide and 'l' rows high
   private static final void flip(int[] data, int start, int ppl, int l, int lstart) {
      int l1 = l-1;
      // The loop runs ceil((l-1)/2) times: l=5 gives rows 0↔4 and 1↔3 and leaves row 2 in place,
      // l=4 gives 0↔3 and 1↔2, and l of 0 or 1 swaps nothing.
      for (int i = 0; i < (l1>>1)+(l1-(l1>>1)*2); i++) {
         for (int j = 0; j < ppl; j++) {
            // lstart is the row stride in pixels, so row r of the region begins at start+r*lstart.
            int tmp = data[start+j+(l1-i)*lstart];
            data[start+j+(l1-i)*lstart] = data[start+j+i*lstart];
            data[start+j+i*lstart] = tmp;
         }
      }
   }
    
   private static final void flipAnaglyph(int[] data, int start, int ppl, int l,
      int lstart, boolean left) {
      int l1 = l-1;
      int s = (l1>>1)+(l1-(l1>>1)*2);
    
      // Left mode mirrors only bits 16–23 (red in packed RGB) and keeps bits 0–15 in place, and
      // right mode does the reverse.
      if (left) {
         for (int i = 0; i < s; i++) {
            for (int j = 0; j < ppl; j++) {
               int tmp1 = data[start+j+(l1-i)*lstart];
               int tmp2 = data[start+j+i*lstart];
               data[start+j+(l1-i)*lstart] = (tmp2 & 0xff0000) | (tmp1 & 0xffff);
               data[start+j+i*lstart] = (tmp1 & 0xff0000) | (tmp2 & 0xffff);
            }
         }
      }
      else {
         for (int i = 0; i < s; i++) {
            for (int j = 0; j < ppl; j++) {
               int tmp1 = data[start+j+(l1-i)*lstart];
               int tmp2 = data[start+j+i*lstart];
               data[start+j+(l1-i)*lstart] = (tmp1 & 0xff0000) | (tmp2 & 0xffff);
               data[start+j+i*lstart] = (tmp2 & 0xff0000) | (tmp1 & 0xffff);
            }
         }
      }
   }

   boolean dualSided() {
      return true;
   }
   
   /**
    * Accepts exactly the five layouts that applyFilterTo has a branch for.
    */
   public boolean canHandle(StereoTypeEnum ste) {
      return ste.isSideBySide() || ste.isAboveBelow() || ste.isDualView() ||
         ste.isAnaglyph() || ste.isMono();
   }

   public void controllerChanged(Object source) {}
   void storeProperties() {}
   void loadProperties() {}
   
   public FilterTypeEnum getFilterType() {return FilterTypeEnum.IMAGE;}
   public PositionEnum getPosition() {return PositionEnum.MIDDLE;}
   
}
