/*
 * Prints the current image of a StereoImage on one page, sized from its pixel dimensions and DPI.
 * The constructor stores the image, DPI and size in static fields, so every instance prints
 * whatever the most recently constructed one supplied. print() shows the printer dialog, and the
 * PrinterJob then calls print(Graphics, PageFormat, int) to draw the page.
 */
package com.torvira.util;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.GVImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

public class PrinterUtility implements Printable
{
   /**
    * These fields are static and so shared by all instances, not held per object.
    */
   private static GVImage image=null;
   private static int dpi=300;
   private static Dimension dim=new Dimension();

   public PrinterUtility(StereoImage sm)
   {
       image=sm.getCurrentImage();
       dpi=sm.getDPI();
       dim=new Dimension(sm.getCurrentWidth(),sm.getCurrentHeight());
   }

   public void print()
   {
       PrinterJob printerJob = PrinterJob.getPrinterJob();
       printerJob.setPrintable(this);
       // If the dialog is cancelled, nothing is printed.
       if(printerJob.printDialog())
       {
           try
           {
               // Pop it on paper
               printerJob.print();
           }
           catch(PrinterException pe)
           {
               // Ack!  An error while printing
               System.out.println("Error printing: " + pe);
               JOptionPane.showMessageDialog(null, "Error printing: " + pe.getMessage(),
                     "Print", JOptionPane.ERROR_MESSAGE);
           }
       }
   }
   
   public int print(Graphics g, PageFormat pf, int page)
   {
      if (page > 0 ) { /* We have only one page*/
         return NO_SUCH_PAGE;
      }
   
      /* User (0,0) is typically outside the imageable area, so we must
       * translate by the X and Y values in the PageFormat to avoid
       * clipping*/
      Graphics2D g2d = (Graphics2D)g;
      g2d.translate(pf.getImageableX(), pf.getImageableY());
      // Computes the width in points times 1000 (pixels / dpi * 72 * 1000), which the 1e-3 scale
      // below undoes. For example, 3000 px at 300 dpi gives 10 in, 720 pt, and 720000 units. The
      // integer casts then lose only a thousandth of a point.
      double ww = dim.getWidth()/dpi*72000d;
      double hh = dim.getHeight()/dpi*72000d;
      
      g2d.scale(1e-3, 1e-3);

      // A new JPanel is passed only as the ImageObserver argument.
      g2d.drawImage(image.getImage(), 0, 0, (int)ww,(int) hh, new JPanel());
      return PAGE_EXISTS;
   }

   public static void disableDoubleBuffering(Component c) 
   {
     // Changes double buffering on the RepaintManager returned for c, not just on c itself.
     RepaintManager currentManager = RepaintManager.currentManager(c);
     currentManager.setDoubleBufferingEnabled(false);
   }

   public static void enableDoubleBuffering(Component c) 
   {
     RepaintManager currentManager = RepaintManager.currentManager(c);
     currentManager.setDoubleBufferingEnabled(true);
   }      
}
