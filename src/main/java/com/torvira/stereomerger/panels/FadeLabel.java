/*
 * Shows a hint text that cross-fades. setText records the new text and starts a fade-out. A daemon
 * animator thread then moves the alpha by one step per elapsed millisecond, swaps in the text at
 * alpha 0, fades it in, and waits once fully shown or hidden. As a mouse listener, hovering over a
 * FloatButton shows its translated name, and leaving fades the text out.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.FloatButton;
import com.torvira.gui.GVLabel;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.SwingUtilities;

class FadeLabel extends GVLabel implements MouseListener {

	/**
	 * Loops forever; each animate call holds the label's lock and blocks in wait when a fade is
	 * done, so the thread idles between changes.
	 */
	final Thread animator = new Thread() {
		public void run() {
			while (true) {
				animate();
			}
		}
	};

	/**
	 * Time of the previous step; alpha moves one unit per millisecond, so a full fade between 0
	 * and 255 takes about 255 ms.
	 */
	private long last = new Date().getTime();

	String newText = null;
	int fade = 0;

	/** 
	   * This label handles automatic fadings for editor panel text 
	   */

	public FadeLabel() {
		this.setFont(new Font("Arial", Font.BOLD, 20));
		// super.setText bypasses the fade; this placeholder starts invisible because the alpha is
		// set to 0 next.
		super.setText("W");
		Color c = getForeground();
		setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), 0));
		animator.setDaemon(true);
		animator.start();
	}

	/** 
	   * Change the color  
	   */

	public synchronized void animate() {
		long now = new Date().getTime();
		Color c = getForeground();
		int alpha = c.getAlpha();
		// For example, 40 ms since the last step while fading in raises alpha by 40.
		if (fade == 1)
			alpha += (now - last);
		else if (fade == -1)
			alpha -= (now - last);
		last = now;
		// SMMath.mid is applied with the bounds 0 and 255 before the alpha is used to build the
		// Color.
		alpha = SMMath.mid(0, alpha, 255);
		setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				repaint();
			}
		});
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
		}
		// At alpha 0 with pending text, the text is swapped in directly and a fade-in starts; at
		// either end with nothing pending, the thread waits, which releases the lock so setText
		// can run.
		if (alpha == 0 && newText != null) {
			super.setText(newText);
			fade = 1;
		} else if (alpha == 255 || alpha == 0) {
			newText = null;
			try {
				wait();
			} catch (InterruptedException e) {
			}
			// After waking, the step time is set back 40 ms so the first step acts like one frame
			// rather than the whole idle time.
			last = new Date().getTime() - 40;
		}
	}

	synchronized void notifyAnimator() {
		notify();
	}

	/** 
	   * Set text for the label  
	   */

	public synchronized void setText(String txt) {
		// Passing null only fades out; the old text then stays in place but is invisible.
		newText = txt;
		fade = -1;
		notifyAnimator();
	}

	/** 
	   * Mouse listeners  
	   */

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
		// Show the hovered button's translated name as a hint
		if (event.getSource() instanceof FloatButton)
			setText(Lang.get(((FloatButton) event.getSource()).getDisplayableName()));
	}

	public void mouseExited(MouseEvent event) {
		setText(null);
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}
}
