/*
 * Builds and immediately shows an information dialog on a gradient panel. It holds an INFO icon to
 * the left of a bold main message, an info text, an optional scrolling large message and a Close
 * button. Each string passes through Utility.format with 60 before it is put into HTML. The dialog
 * is a GVCleanDialog with the Close button as its only button, and showDialog is called in the
 * constructor, so constructing the object is what displays it. With onTop set, this object listens
 * to the window and brings it back to the front whenever it is deactivated.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Utility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class GVInfoDialog implements WindowListener {

  final GVButton okButton = new GVButton("   " + Lang.get("Close") + "   ");
  final GVLabel icon = new GVLabel(Images.get("INFO"));
  final GVHtmlPanel mainMsg = new GVHtmlPanel();
  final GVHtmlPanel infoMsg = new GVHtmlPanel();

  GVCleanDialog dialog;

  GVLabel largeMessage = new GVLabel();

  JScrollPane scrollPane = new JScrollPane(largeMessage);

  public GVInfoDialog(String title, String message,String info) {
    this(title,message,info,null,true);
  }

  public GVInfoDialog(String title, String message,String info, boolean onTop) {
    this(title,message,info,null,onTop);
  }

  public GVInfoDialog(String title, String message,String info, String largeMessage,boolean onTop) {
    super();

    mainMsg.setText("<HTML><font size=3><b>" + Utility.format(message,60) + " </b></font></html>");
    infoMsg.setText("<html><font size=3>" + Utility.format(info,60) + " </font></html>");
    
    // Only a non-null large message fills the label and, further down, adds the scroll pane to the
    // layout.
    if(largeMessage != null) {
      this.largeMessage.setText("<html>" + Utility.format(largeMessage,60) + "</html>");
    }
    scrollPane.setPreferredSize(new Dimension(360,200));

    okButton.setFocusable(true);
    okButton.setDefaultCapable(true);

    GVPanel contentPanel = new GVPanel();
    contentPanel.setGradientBackground(true);
    contentPanel.setBorder(new EmptyBorder(0,0,0,0));

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(15, 24, 12, 16);
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.weighty = 1.0;
    // The icon spans three rows so that the texts stack to its right.
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    contentPanel.add(icon, gridBagConstraints);

    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(15, 0, 8, 24);
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 0.0;
    // From here on each component ends its row, so the messages, the scroll pane and the button
    // stack vertically in the right-hand column.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    contentPanel.add(mainMsg, gridBagConstraints);

    gridBagConstraints.insets.bottom = 10;
    contentPanel.add(infoMsg, gridBagConstraints);

    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    if(largeMessage!=null)
      contentPanel.add(scrollPane,gridBagConstraints);

    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.insets.bottom = 20;
    contentPanel.add(okButton,gridBagConstraints);

    dialog = new GVCleanDialog(contentPanel, title, new GVButton[]{okButton});
    if(onTop) {
      dialog.addWindowListener(this);
    }
    dialog.showDialog();

  }

  public void windowActivated(WindowEvent windowEvent) {
  }

  public void windowClosed(WindowEvent windowEvent) {
  }

  public void windowClosing(WindowEvent windowEvent) {
  }

  /**
   * Registered only when onTop is true; each time the dialog is deactivated, this pulls it back to
   * the front.
   */
  public void windowDeactivated(WindowEvent windowEvent) {
    dialog.toFront();
  }

  public void windowDeiconified(WindowEvent windowEvent) {
  }

  public void windowIconified(WindowEvent windowEvent) {
  }

  public void windowOpened(WindowEvent windowEvent) {
  }
}
