/*
 * A square button that, on each click, opens an info dialog titled with the localised word "Help"
 * and showing the current help and info texts. Either text can be replaced at any time with its
 * setter.
 */
package com.torvira.stereomerger.gui;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVLabel;
import com.torvira.stereomerger.lang.Lang;

@SuppressWarnings("serial")
public class GVHelpButton extends GVButton implements java.awt.event.ActionListener {
	String helpText = "", infoText = "";

	GVButton closeButton = new GVButton("Close");

	GVCleanDialog dialog;

	GVLabel icon = new GVLabel(Images.get("BIGHELP"));

	public GVHelpButton(final String helpText, final String infoText) {

		setIcon(Images.get("HELP"));

		this.helpText = helpText;
		this.infoText = infoText;

		addActionListener(this);

		closeButton.addActionListener(this);

	}

	public void setHelpText(final String helpText) {
		this.helpText = helpText;
	}

	public void setInfoText(final String infoText) {
		this.infoText = infoText;
	}

	@Override
	public int getWidth() {
		// Reports the height as the width, so the button measures as square.
		return getHeight();
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent a) {
		if (a.getSource().equals(closeButton)) {

			dialog.dispose();

		} else if (a.getSource().equals(this)) {
			// The texts are read at click time, so a setHelpText call takes effect on the next
			// click, and every click builds a new dialog.
			new com.torvira.gui.GVInfoDialog(Lang.get("Help"), helpText,
					infoText);
		}
	}

}
