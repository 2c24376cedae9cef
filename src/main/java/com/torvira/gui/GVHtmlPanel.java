package com.torvira.gui;

import com.torvira.util.Utility;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class GVHtmlPanel extends JEditorPane implements HyperlinkListener {

  public GVHtmlPanel() {
    this(null);
  }

  public GVHtmlPanel(String preSet) {
    super();
    setContentType("text/html");
    setEditable(false);
    setOpaque(false);
    addHyperlinkListener(this);
    if(preSet!=null)
      setText(preSet);
  }

  public void setText(String s) {
    // wraps the first http:// address in a link
    int url = s.toLowerCase().indexOf("http://");
    if(url!=-1) {
      int slut = s.indexOf(" ",url);
      if(slut==-1)
        slut = s.length();
      s = s.substring(0,url) + "<a href=\"" + s.substring(url,slut) +"\">" +s.substring(url,slut) + "</a>" + s.substring(slut);
    }
    super.setText(s);
  }

  public void paint(Graphics g) {
    //sätter antialias osv till denna panel.
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHints(RenderHints.renderHints);
    super.paint(g);
  }

  /**
   * Every event is logged to standard output, but only ACTIVATED ones open the URL. An IOException
   * from the browser call is printed and otherwise ignored.
   */
  public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
    System.out.println("hyperlinkEvent = " + hyperlinkEvent);
    if(hyperlinkEvent.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
      return;
    try {
      Utility.openUrlInWebBrowser(hyperlinkEvent.getURL().toString());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
