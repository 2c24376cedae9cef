/*
 * Builds output file names from the template selected in the combo box by replacing placeholders
 * in a fixed order. $N is the counter, $L and $R are the left and right base names, $DL and $DR
 * are capture dates, and $TL and $TR are capture times. Dates and times come from the Exif
 * date-time tag of local files, with the modification time used when that tag is missing. Only the
 * first occurrence of each placeholder is replaced. storeProperty saves the selected template
 * under the key given to initCombo.
 */
package com.torvira.stereomerger.util;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.torvira.gui.SMComboBox;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.gui.GVHelpButton;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.util.Utility;

import java.util.Date;
import java.util.EventListener;

/**
 * Genererar ett helt nytt filnamn af en mall
 */
public class FileNameGenerator extends SMComboBox {

  /**
   * Key used by storeProperty; initCombo replaces this default.
   */
  String propertyKey = "mergeFileName";

  private static final GVHelpButton helpButton =
         new GVHelpButton(Lang.get("Filenamegenhelp"),
                  Lang.get("Filenamegentags") +
                  Lang.get("Filenamegentagfn") +
                  Lang.get("Filenamegentagdt") +
                  Lang.get("Filenamegentagtm") +
                  Lang.get("Filenamegentagno"));

  public GVHelpButton getHelpButton() {
    return helpButton;
  }

  public void initCombo(EventListener object, String key) {
    propertyKey = key;
    super.initCombo(object, key, false);
  }

  public final String generateFileName(UniFile left, UniFile right, int counter) {

    String temp = getSelectedItem().toString();

    int pos = temp.indexOf("$N");

    if (pos != -1) {
      int zeros;
      try {
        // The single digit after $N gives the minimum width. A missing or non-digit character
        // gives -1.
        zeros = Integer.parseInt(temp.substring(pos + 2, pos + 3));
      }
      catch (Exception ex) {
        zeros = -1;
      }
      // skip counts the width digit so it is cut out together with $N. When parsing fails, the
      // character after $N stays in the name.
      int skip = (zeros < 0) ? 0 : 1;

      // A width of 0 or 1 means no padding, the same as having no digit.
      if (zeros < 2) {
        zeros = 0;
      }

      // The counter is shown one-based. Example: template "img$N3" with counter 4 gives num "5";
      // cutting the zero-padded string at 10 + 1 - 3 = 8 leaves "005", so the name becomes
      // "img005". A number longer than the width is kept whole.
      String num = String.valueOf(counter + 1);
      String tmp = "0000000000" + num;
      // Fyll ut med nollor till minst 'zeros' siffror, men aldrig färre än talets egna
      tmp = tmp.substring(10 + num.length() - Math.max(zeros, num.length()));
      temp = temp.substring(0, pos) + tmp +
             temp.substring(pos + 2 + skip);
    }

    pos = temp.indexOf("$L");
    if (pos != -1) {
      String tmp = left.getName();
      int p = tmp.lastIndexOf(".");
      temp = temp.substring(0, pos) + (p == -1 ? tmp : tmp.substring(0, p)) +
             temp.substring(pos + 2);
    }

    pos = temp.indexOf("$R");
    // $R is replaced only when a right file is given; otherwise the placeholder stays in the name.
    if (pos != -1 && right != null) {
      String tmp = right.getName();
      int p = tmp.lastIndexOf(".");
      temp = temp.substring(0, pos) + (p == -1 ? tmp : tmp.substring(0, p)) +
             temp.substring(pos + 2);
    }

    pos = temp.indexOf("$DL");
    if (pos != -1) {
      temp = temp.substring(0, pos) + getExifDate(left) + temp.substring(pos + 3);
    }

    pos = temp.indexOf("$DR");
    if (pos != -1) {
      temp = temp.substring(0, pos) + getExifDate(right) + temp.substring(pos + 3);
    }

    pos = temp.indexOf("$TL");
    if (pos != -1) {
      temp = temp.substring(0, pos) + getExifTime(left) + temp.substring(pos + 3);
    }

    pos = temp.indexOf("$TR");
    if (pos != -1) {
      temp = temp.substring(0, pos) + getExifTime(right) + temp.substring(pos + 3);
    }
    return temp;
  }

  static Class cExifDirectory = null;

  /**
   * Strips every colon from a value shaped like the standard Exif "YYYY:MM:DD hh:mm:ss" and keeps
   * the first eight characters, the date digits. A null or non-local file gives an empty string.
   * So does any exception, for example a missing Exif directory or a result shorter than eight
   * characters.
   */
  private static final String getExifDate(UniFile file) {
    if (file != null && file.isLocal()) {
      try {
        // Exif-tagg 306: datum och tid
        String time = JpegMetadataReader.readMetadata(
               file).getDirectory(cExifDirectory == null ? cExifDirectory =
                loadClass("com.drew.metadata.exif.ExifDirectory") : cExifDirectory).
                getString(306);
        // Without the Exif tag, the file's modification time is formatted by Utility.getYYYYMMDD
        // instead.
        if (time == null)
          time = Utility.getYYYYMMDD(new Date(file.lastModified()));

        int idx = 0;
        while (idx != -1) {
          idx = time.indexOf(":");
          if (idx != -1) {
            time = time.substring(0, idx) + time.substring(idx + 1);
          }
        }
        return (time.substring(0, 8));

      }
      catch (Exception ex) {
        return "";
      }
    }
    return "";
  }

  /**
   * Reads the same source as getExifDate but keeps everything after the first space, so the time
   * part "hh:mm:ss" becomes "hhmmss". If there is no space, indexOf gives -1 and the whole string
   * is kept.
   */
  private static final String getExifTime(UniFile file) {
    if (file != null && file.isLocal()) {
      try {
        // Exif-tagg 306: datum och tid
        String time = JpegMetadataReader.readMetadata(
               file).getDirectory(cExifDirectory == null ? cExifDirectory =
                loadClass("com.drew.metadata.exif.ExifDirectory") : cExifDirectory).
                getString(306);
        if (time == null)
          time = Utility.getHHmm(new Date(file.lastModified()));

        int idx = 0;
        while (idx != -1) {
          idx = time.indexOf(":");
          if (idx != -1) {
            time = time.substring(0, idx) + time.substring(idx + 1);
          }
        }
        return (time.substring(time.indexOf(" ") + 1));

      }
      catch (Exception ex) {
        return "";
      }
    }
    return "";
  }

  public void storeProperty() {
    Property.insertIntoArray(propertyKey, (String) getSelectedItem());
  }

  /**
   * Turns a missing class into NoClassDefFoundError, which is an Error, so it is not caught by the
   * catch of Exception in the Exif readers.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
