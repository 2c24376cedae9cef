/*
 * Undecorated white window with a rounded border, centred on the largest usable window area. It
 * shows an image, six status lines that scroll upward as messages arrive, and a user label at the
 * bottom. setInfo pushes each new message in at the last line and drops the oldest.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

public class GVSplashScreen extends JFrame {
	GVPanel mainPanel = new GVPanel();
	GVLabel[] infoText = new GVLabel[6];

	public GVSplashScreen(String imageName, String user) throws HeadlessException {
		super();
		this.setUndecorated(true);
		ImageIcon i = Images.loadImageIcon("SPLASH", imageName);
		Rectangle maxBounds = Utility.getMaxwindowSize();
		setContentPane(mainPanel);
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setBorder(new GVRoundedBorder());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.insets.bottom=32;
		mainPanel.add(new GVLabel(i),gbc);
		// The default top inset is 0, so copying it into bottom stacks the status lines with no
		// vertical gap.
		gbc.insets.left=32;gbc.insets.right=32;gbc.insets.bottom = gbc.insets.top;
		for (int j = 0; j < infoText.length; j++) {
			mainPanel.add(infoText[j] = new GVLabel("..."), gbc);
			infoText[j].setHorizontalAlignment(SwingConstants.CENTER);
		}
		gbc.insets.left=gbc.insets.right=4;
		gbc.insets.bottom = gbc.insets.top = 32;
		gbc.fill = GridBagConstraints.NONE;
		mainPanel.add(new GVLabel(user), gbc);
		pack();
		// The window is centred inside the usable bounds, which need not start at the screen's
		// origin.
		setLocation(maxBounds.x+maxBounds.width/2-getWidth()/2, maxBounds.y + maxBounds.height/2-getHeight()/2);
	}

	/**
	 * Shifts each line's text up one slot and puts the new text last. It then paints at once
	 * rather than waiting for a queued repaint.
	 */
	public void setInfo(String text) {
		int j = 0;
		for (; j < infoText.length - 1; j++) {
			infoText[j].setText(infoText[j + 1].getText());
		}
		infoText[j].setText(text);
		mainPanel.paintImmediately(0, 0, mainPanel.getWidth(), mainPanel
				.getHeight());
		mainPanel.doLayout();

	}
	private void sleep(){
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
}
