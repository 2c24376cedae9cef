/*
 * Swing file-chooser filter that accepts directories and files ending in either of two extensions,
 * with ready-made filters for JPEG, stereo JPEG and GIF. The extensions are lowercased once in the
 * constructor and file names at each check, so matching ignores case; "photo.JPEG" passes through
 * the second extension.
 */
package com.torvira.stereomerger.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileFilterEnum extends FileFilter {

  String fileType1;
  String fileType2;
  String description;

  public static final FileFilterEnum JPEG = new FileFilterEnum("jpg", "jpeg", "Jpeg");
  public static final FileFilterEnum JPS = new FileFilterEnum("jps", "jps", "Stereojpeg");
  public static final FileFilterEnum GIF = new FileFilterEnum("gif", "gif", "Wobbly gif");

  public FileFilterEnum(String fileType1, String fileType2, String description) {
    this.fileType1 = fileType1.toLowerCase();
    this.fileType2 = fileType2.toLowerCase();
    this.description = description;
  }

  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith("." +
         fileType1) || f.getName().toLowerCase().endsWith("." + fileType2);

  }

  public String getDescription() {
    return description;
  }

}
