/*
 * Builds a question dialog on a gradient panel, with the icon spanning two rows on the left and a
 * bold main message and an info message to its right. On the last row, a glue cell pushes the OK
 * and Cancel buttons to the right. The panel and both buttons go to a GVCleanDialog, and
 * showDialog returns whatever that dialog returns.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Utility;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

public class GVOkCancelDialog
{
  /**
   * Each dialog has its own buttons, so a custom text set here applies to this dialog only.
   */
  final GVButton okButton = new GVButton(Lang.get("Ok"));

  final GVButton cancelButton = new GVButton(Lang.get("Cancel"));

  final GVLabel icon = new GVLabel(Images.get("QUESTIONMARK"));

  final GVLabel mainMsg = new GVLabel();

  final GVLabel infoMsg = new GVLabel();

  GVCleanDialog dialog;

  /**
   * OK and CANCEL are 0 and 1, the positions of okButton and cancelButton in the array given to
   * GVCleanDialog.
   */
  public final static int OK = 0;

  public final static int CANCEL = 1;

  public GVOkCancelDialog(final String title, final String mainText, final String infoText)
  {
    this(title, mainText, infoText, null, null);
  }

  public GVOkCancelDialog(final String title, final String mainText, final String infoText, final String okText, final String cancelText)
  {
    mainMsg.setText("<HTML><font size=3><b>" + Utility.format(mainText, 60) + "</b></font></html>");
    infoMsg.setText("<html><font size=3>" + Utility.format(infoText, 60) + "</font></html>");
    if (okText != null)
      okButton.setText(okText);
    if (cancelText != null)
      cancelButton.setText(cancelText);
    okButton.setSideMargins(20);
    cancelButton.setSideMargins(20);
    okButton.setFocusable(true);
    cancelButton.setFocusable(true);
    okButton.setDefaultCapable(true);

    final GVPanel panel = new GVPanel();
    panel.setGradientBackground(true);
    panel.setBorder(new EmptyBorder(0, 0, 0, 0));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(15, 24, 12, 16);
    c.weightx = 0.0;
    c.weighty = 1.0;
    c.gridheight = 2;
    c.anchor = GridBagConstraints.NORTH;
    panel.add(icon, c);
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(15, 0, 8, 24);
    c.gridheight = 1;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    panel.add(mainMsg, c);
    // GridBagLayout keeps a copy of the constraints from each add, so editing c.insets in place
    // affects only components added afterwards.
    c.insets.bottom = 10;
    panel.add(infoMsg, c);
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.NONE;
    c.weighty = 0.0;
    c.insets.bottom = 20;

    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    // The glue takes two columns and all the horizontal weight, so the buttons, with weight 0, sit
    // at the right edge.
    panel.add(Box.createHorizontalGlue(), c);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;

    c.insets.right = 12;
    panel.add(okButton, c);
    c.insets.left = 0;
    c.insets.right = 24;
    c.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(cancelButton, c);

    dialog = new GVCleanDialog(panel, title, new GVButton[] { okButton, cancelButton });
  }

  public void setIcon(final Icon inIcon)
  {
    icon.setIcon(inIcon);
  }

  public int showDialog()
  {
    return dialog.showDialog();
  }
}
