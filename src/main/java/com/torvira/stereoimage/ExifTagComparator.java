/*
 * Compares camera metadata of a left and a right image for a stereo pair. The Exif sub-directory
 * of each main directory is looked up once in the constructor; most checks count both
 * sub-directories missing as a match and one missing as a mismatch. Most methods also store the
 * two compared values in the public left and right fields for the caller to show, so those fields
 * hold whatever the latest such call put there.
 */
package com.torvira.stereoimage;

import com.drew.lang.Rational;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifDirectory;
import com.drew.metadata.exif.TimeContainer;

public final class ExifTagComparator
{
   public String left  = "";
   public String right = "";
   
   final ExifDirectory leftMainDir;
   final ExifDirectory rightMainDir;
   final ExifDirectory leftExifDir;
   final ExifDirectory rightExifDir;
   
   public ExifTagComparator(ExifDirectory lmainDir, ExifDirectory rmainDir)
   {
      this.leftMainDir = lmainDir;
      this.rightMainDir = rmainDir;
      // 34665: Exif sub-IFD offset tag
      this.leftExifDir = (ExifDirectory)Metadata.getDirectory(lmainDir, 34665);
      this.rightExifDir = (ExifDirectory)Metadata.getDirectory(rmainDir, 34665);
   }
   
   public final boolean isMatching(int tag)
   {
      if (this.leftExifDir != null && this.rightExifDir != null)
      {
         this.left = this.leftExifDir.getString(tag);
         this.right = this.rightExifDir.getString(tag);
         
         // Matches when both values are absent, or both are present and equal after trimming
         // spaces.
         return (
            ( 
               (this.left == null) && (this.right == null))
               || 
               (this.left != null)  && (this.right != null) && 
               this.left.trim().equals(this.right.trim()));
      }
      
      if (this.leftExifDir == null && this.rightExifDir == null)
      {
         return true;
      }
      
      return false;
   }

   
   /**
    * Returns the absolute difference in whole seconds between the two main-directory timestamps,
    * e.g. 5500 ms apart gives 5; both dates missing gives 0 and one missing gives 1000000.
    */
   public final int getDateTimeDiff()
   {
      TimeContainer ltc = leftMainDir.getDateTime();
      TimeContainer rtc = rightMainDir.getDateTime();
   
      this.left = ltc.getDateString();
      this.right = rtc.getDateString();
      
      if ( (this.left == null) && (this.right == null))
      {
         return 0;
      }
      if ( (this.left == null) || (this.right == null))
      {
         return 1000000;
      }
      
      return (int) ((ltc.getTime() > rtc.getTime() ? ltc.getTime() - rtc.getTime() : rtc.getTime() - ltc.getTime()) / 1000); 
   }
   

   public final int getPercentDiff(int tag)
   {
      if (this.leftExifDir != null && this.rightExifDir != null)
      {
         Rational lv = null;
         Rational rv = null;
   		
         // Cleared first so a missing value leaves the fields null rather than holding an earlier
         // call's text.
         this.left = null;
         this.right = null;
   		
         try
         {
            lv = this.leftExifDir.getRational(tag);
            rv = this.rightExifDir.getRational(tag);
         }
         catch (MetadataException me)
         {
            me.printStackTrace();
         }
      
         if ( (lv == null) && (rv == null))
         {
            return 0;
         }
         if ( (lv == null) || (rv == null))
         {
            return 1000;
         }

         float lf = lv.floatValue();
         float rf = rv.floatValue();
         
         this.left = lv.toString();
         this.right = rv.toString();
      
        
         if (lf == rf)
         {
            return 0;
         }
         else if (lf < rf)
         {
            // Difference in percent of the larger value: 4 and 5 give (5 - 4) * 100 / 5 = 20.
            return (int)((rf - lf) * 100 / rf);
         }
         else
         {
            return (int)((lf - rf) * 100 / lf);
         }
      }
      
      if (this.leftExifDir == null && this.rightExifDir == null)
      {
         return 0;
      }
      
      // One side lacking an Exif directory reports 1000, the same code as one value missing.
      return 1000;
   }

   /**
    * Leaves left and right untouched.
    */
   public boolean isSizeMatching()
   {
		if (this.leftExifDir != null && this.rightExifDir != null)
		{
		    return this.leftExifDir.getSize().equals(this.rightExifDir.getSize());
		}
		
		if (this.leftExifDir == null && this.rightExifDir == null)
		{
		   return true;
		}
		return false;
	}

   public boolean isISOMatching()
   {
      if (this.leftExifDir != null && this.rightExifDir != null)
      {
         this.left = this.leftExifDir.getISO();
         this.right = this.rightExifDir.getISO();
         
         // Compared without trimming, unlike isMatching.
         return this.left.equals(this.right);
      }
      
      if (this.leftExifDir == null && this.rightExifDir == null)
      {
         return true;
      }
      return false;
   }
   
   public boolean isMakerMatching()
   {
      this.left = leftMainDir.getMaker();
      this.right = rightMainDir.getMaker();
      
      return this.left.equals(this.right);
   }
   
   public boolean isModelMatching()
   {
      this.left = this.leftMainDir.getModel();
      this.right = this.rightMainDir.getModel();
      
      return this.left.equals(this.right);
   }
}
