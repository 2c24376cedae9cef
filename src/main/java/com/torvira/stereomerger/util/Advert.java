/*
 * Fixed-size 468 by 60 browser component that stays on its own ad page and sends any other address
 * to the system web browser. Every size getter returns the same dimension, and setBounds ignores
 * the requested width and height, so layout cannot resize it. The static getAdvert returns an
 * empty GVPanel, not an instance of this class.
 */
package com.torvira.stereomerger.util;

import com.torvira.gui.GVPanel;
import com.torvira.stereomerger.main.Browser;
import com.torvira.util.Utility;

import java.awt.Dimension;
import java.io.IOException;

import org.jdesktop.jdic.browser.WebBrowserEvent;

public class Advert extends Browser {
  static final String url = "http://www.adhost.example/ads.html";
  Dimension dim = new Dimension(468, 60);

  private Advert() {
    super(url, 468, 60);
  }

    /**
     * Only the position is honored; the size is forced to 468 by 60 to match dim.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, 468, 60);
    }

  public Dimension getPreferredSize() {
    return dim;
  }
  public Dimension getSize() {
    return dim;
  }
  public Dimension getMinimumSize() {
    return dim;
  }
  public Dimension getMaximumSize() {
    return dim;
  }
  public int getWidth(){
    return (int)dim.getWidth();
  }
  public int getHeight(){
    return (int)dim.getHeight();
  }

    /**
     * When a load starts for an address outside the ad host, the component is sent back to the ad
     * page and the requested address is opened in the system browser. An IOException from that is
     * only printed.
     */
    public void downloadStarted(WebBrowserEvent event) {

        String addr = getURLAsString();

        if (addr.indexOf("adhost.example") == -1) { // Inte min egen sajt
            setURL(url); // Lagar bakåt
            try {
                Utility.openUrlInWebBrowser(addr);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void initializationCompleted(WebBrowserEvent event) {
        if (getURLAsString().indexOf("adhost.example") == -1) { // Inte min egen sajt
            back();
        }
    }

  /***************************************************************************
   * Annonser är avstängda; returnerar en tom panel.
   * @return GVPanel
   **************************************************************************/
  public static GVPanel getAdvert() {
    return new GVPanel();
  }
}
