package com.torvira.gui;

import com.torvira.exceptions.SMCanceledException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Represents a small window showing the current memory usage of the
 * application in a progress bar, together with an info line.
 */
public class SMMemoryControl extends JPanel implements WindowListener {

	/**
	 * Default contructor: Builds the panel, places its frame at the top right
	 * corner of the screen and shows it.
	 */
	public SMMemoryControl() {
		// The panel doubles as the frame's content pane, so these settings decide how the whole
		// window looks.
		this.setLayout(new GridBagLayout());
		this
				.setBackground((Color) UIManager
						.get("StereoMerger.panel.background"));
		maximum = Runtime.getRuntime().maxMemory();
		bar.setStringPainted(true);
		bar.setMaximum(100);
		bar.setMinimum(0);
		bar.setPreferredSize(new Dimension(320, 20));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// This panel becomes the frame's content, and this object listens for window events so
		// that closing the window sets the cancel flag.
		progress.setContentPane(this);
		progress.addWindowListener(this);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		this.add(new GVLabel("Memory"), gridBagConstraints);
		this.add(bar, gridBagConstraints);
		this.add(infoLine, gridBagConstraints);
		this.add(timeLine, gridBagConstraints);
		Dimension screenSize = getToolkit().getScreenSize();
		progress.pack();
		// The frame is placed at the top right of the screen. This must come after pack(), since
		// this.getWidth() is 0 until the panel has been laid out.
		progress.setLocation((int) screenSize.getWidth() - this.getWidth(), 0);
		progress.setResizable(false);
		progress.setTitle("Stereomerger");
		progress.setFocusable(false);
		// Showing the frame also starts the thread that polls memory usage.
		this.show();
	}

	/**
	 * Increases the value of the progressbar by one.
	 */
	public void increase() throws SMCanceledException {
		setValue(this.bar.getValue() + 1);
	}

	/**
	 * Sets the value fo the progressbar to the specified value. If the process
	 * should be canceled, a SMCANceledException is thrown.
	 */
	public void setValue(final int value) throws SMCanceledException {
		// The cancel flag is checked only after the bar is updated, so once the window has been
		// closed, the next setValue or increase call updates the bar and then throws.
		bar.setValue(value);
		bar.setString(String.valueOf((value * 100) / bar.getMaximum()) + "%");
		if (canceled)
			throw new SMCanceledException();
	}

	/**
	 * Shows the dialog.
	 */
	public void show() {
		// This shows the owning frame rather than the panel itself, and starts a new polling
		// thread on each call.
		progress.show();
		updateTimeLine();
	}

	/**
	 * Disposes the dialog.
	 */
	public void dispose() {
		progress.dispose();
	}

	/**
	 * Sets the text on the info linie. A good way to show what actually is
	 * going on at the moment.
	 */
	public void setInfoText(final String text) {
		infoLine.setText(text);
	}

	private void updateTimeLine() {
		// This polls every two seconds and stops once the frame is no longer showing, for example
		// after dispose().
		new Thread() {
			public void run() {
				while (progress.isShowing()) {
					try {
						// An interrupt is ignored and the loop carries on.
						sleep(2000);
					} catch (InterruptedException e) {
					}
					// Usage is measured against totalMemory, the heap currently allocated. With
					// 256 MB total and 64 MB free, the bar shows 75 and the text reads "256Mb" and
					// "192Mb of 256Mb" (1048576 bytes per Mb).
					long max = Runtime.getRuntime().totalMemory();
					long free = Runtime.getRuntime().freeMemory();
					bar.setValue((int) (((max - free) * 100) / max));
					bar.setString(String.valueOf(max / 1048576) + "Mb");
					timeLine.setText(String.valueOf(((max - free) / 1048576))
							+ "Mb of " + String.valueOf((max / 1048576))
							+ "Mb");
				}
			}
		}.start();
	}

	// /////////////////////////////////////////////////////////////////////
	// Implementation of the WindowListener
	// /////////////////////////////////////////////////////////////////////

	public void windowActivated(WindowEvent e) {
	}

	/**
	 * Closing only raises the flag; the work is stopped by the exception from the next setValue.
	 */
	public void windowClosing(WindowEvent e) {
		canceled = true;
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowGainedFocus(WindowEvent e) {
	}

	// /////////////////////////////////////////////////////////////////////
	// The class variables
	// /////////////////////////////////////////////////////////////////////

	final GVFrame progress = new GVFrame();

	final GVLabel infoLine = new GVLabel("                               ");

	/**
	 * This text is replaced by the memory figures after the first two-second poll.
	 */
	final GVLabel timeLine = new GVLabel("Time remaining: Calculating....");

	final JProgressBar bar = new JProgressBar();

	long maximum = 0;

	long start = 0;

	volatile boolean canceled = false;

}
