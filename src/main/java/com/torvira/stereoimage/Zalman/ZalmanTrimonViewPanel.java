/*
 * Gives the stereo view a fixed size, three quarters of the screen width by the full screen
 * height, by overriding the size queries that layout uses. Painting is delegated to
 * ZalmanTrimonView.paintStereoImage, with a message overlay drawn on top when the license check
 * fails.
 */
package com.torvira.stereoimage.Zalman;

import com.torvira.encryption.SimpleEncrypt;
import com.torvira.gui.GVPanel;
import com.torvira.stereomerger.main.Security;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

class ZalmanTrimonViewPanel extends GVPanel
{
   private final ZalmanTrimonView view;

   ZalmanTrimonViewPanel(ZalmanTrimonView view)
   {
      super();
      this.view = view;
   }

    public Dimension getPreferredSize()
    {
      return getSize();
    }

    public Dimension getMinimumSize()
    {
       return getSize();
    }


    public Dimension getSize()
    {
       return new Dimension(getWidth(), getHeight());
    }


    public int getWidth()
    {
       // For example, a screen 1920 wide gives a panel 1440 wide, and the control panel gets the
       // remaining width.
       return (int)(view.screen.getWidth() * 0.75);
    }

    public int getHeight()
    {
       return (int)view.screen.getHeight();
    }

   public void paint(Graphics g1)
   {
      super.paint(g1);
      Graphics2D g2 = (Graphics2D)g1.create();

      int width = getWidth();
      int height = getHeight();
      // Passes the view's current zoom. paintStereoImage also clamps the scroll bars as it draws.
      view.paintStereoImage(g2, width, height , view.getScale());

      // When Security reports no valid license, the message is drawn in translucent red, centered
      // at the top, with its font height a tenth of the panel height.
      if (! Security.isLicenseOk())
      {
         String msg = SimpleEncrypt.deObfuscate("Toqffjrudsde");
         g1.setFont(new Font("Arial", Font.BOLD, height/10));
         Rectangle2D rect = g1.getFontMetrics().getStringBounds(msg, g2);
         g1.setColor(new Color(255, 0, 0, 164));
         g1.drawString(msg, (int)(width/2-rect.getWidth()/2.0), (int)rect.getHeight());
      }

      g2.dispose();
   }

}
