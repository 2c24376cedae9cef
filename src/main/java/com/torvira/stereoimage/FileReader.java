/*
 * Reads text from a UniFile line by line through a buffered reader. If opening fails an error
 * dialog is shown and the streams stay null. I/O errors while reading are caught: readLine returns
 * an empty string and read prints the stack trace.
 */
package com.torvira.stereoimage;

import com.torvira.gui.GVInfoDialog;
import com.torvira.io.GVFileInputStream;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.lang.Lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class FileReader extends Reader
{
   GVFileInputStream fis = null;
   BufferedReader bis = null;
   
   public FileReader(UniFile uf)
   {
      super();
      try
      {
         this.fis = new GVFileInputStream(uf);
         this.bis = new BufferedReader(new InputStreamReader(this.fis));
      }
      catch (IOException ioe) 
      {
         new GVInfoDialog(Lang.get("Error") + "!", Lang.get("Errorloading"), Lang.get("Filenotloaded"));   
      }
   }

   /**
    * Returns null at end of input, as BufferedReader does, but an empty string on an I/O error.
    */
   public String readLine()
   {
      try
      {
         return this.bis.readLine();
      }
      catch (IOException ioe)
      {
         return "";
      }
   }
   
   public void close()
   {
      try
      {
         // The buffered reader is closed before the underlying stream; errors while closing are
         // ignored.
         if (this.bis != null)
         {
            this.bis.close();
         }
         if (this.fis != null)
         {
            this.fis.close();
         }
      }
      catch (IOException ioe)
      {
      }
   }

   public void read(char[] cbuf, int off, int len)
   {
      try
      {
         this.bis.read(cbuf, off, len);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }
}
