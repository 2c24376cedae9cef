/*
 * Shows a non-modal dialog with a title, a bar, an info line, time estimates and a cancel button
 * for a long task run on another thread. The worker calls increase or setValue. These store the
 * count and throw SMCanceledException once the cancel button or the window's close box has set the
 * canceled flag. show() arms a half-second delayed event, and delayedEvent then opens the dialog
 * and starts a ProgressUpdater thread. That thread polls value and redraws the bar and labels
 * until dispose sets state to 2. suspend and resume hide and re-show the dialog without stopping
 * that thread.
 */
package com.torvira.gui;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JProgressBar;

public class GVProgressBar extends GVPanel implements ActionListener,
		WindowListener, DelayedEventListener {

	final GVCleanDialog dialog = new GVCleanDialog(this, "Stereomerger", new GVButton[0]);
	final GVLabel infoLine = new GVLabel("                               ");
	final GVLabel timeLine = new GVLabel(Lang.get("Timeremaining") + ": "
			+ Lang.get("Calculating") + "....");
	final GVLabel consumedLine = new GVLabel(Lang.get("Timeused") + ": "
			+ Lang.get("Calculating") + "....");
	final JProgressBar bar = new JProgressBar();
	final GVButton cancel = new GVButton("        " + Lang.get("Cancel")
			+ "        ");

	int maximum = 0;
	/**
	 * Written on the event thread by the cancel button or window close, and read by the worker
	 * inside setValue, hence volatile.
	 */
	volatile boolean canceled = false;

	private boolean hidden = false;
	/**
	 * Only the ProgressUpdater copies this into the bar, so the bar lags the real count by up to
	 * 500 ms.
	 */
	int value = 0;

	DelayedInvokation displayProgressBar = new DelayedInvokation(this, 500L);
	// 0 = waiting to be shown, 1 = shown, 2 = disposed
	final SyncroState state = new SyncroState(1);

	public GVProgressBar(String title, final int maximum) {
		setLayout(new GridBagLayout());
		setGradientBackground(true);
		this.maximum = maximum;
		bar.setStringPainted(true);
		bar.setMaximum(this.maximum);
		bar.setMinimum(0);
		bar.setPreferredSize(new Dimension(320, 20));
		Dimension dim = getToolkit().getScreenSize();
		GridBagConstraints gbc = new GridBagConstraints();
		dialog.addWindowListener(this);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(10, 10, 10, 10);

		GVTitle titleLabel = new GVTitle(title, 26);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.CENTER;

		add(titleLabel, gbc);
		add(bar, gbc);
		gbc.fill = GridBagConstraints.NONE;
		add(infoLine, gbc);
		gbc.insets.bottom = 2;

		add(timeLine, gbc);
		gbc.insets.top = 2;

		add(consumedLine, gbc);
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.fill = GridBagConstraints.NONE;

		add(cancel, gbc);

		Font f = infoLine.getFont();
		infoLine.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		cancel.addActionListener(this);
		dialog.pack();
		// The dialog is centred using the panel's size after pack. For example, a 1920x1080 screen
		// and a 400x200 panel give the location (760, 440).
		dialog.setLocation(((int) dim.getWidth()) / 2 - getWidth() / 2,
				((int) dim.getHeight()) / 2 - getHeight() / 2);
		dialog.setResizable(false);
		dialog.setModal(false);
	}

	/**
	 * Any progress reopens a suspended dialog. paintImmediately repaints this panel at once
	 * instead of queueing the repaint.
	 */
	public void increase() throws SMCanceledException {
		if (hidden) {
			resume();
		}
		setValue(value + 1);
		paintImmediately(getBounds());
	}

	/**
	 * The value is stored before the check, so a canceled task still records its last count.
	 * Cancellation only surfaces on the next setValue or increase call.
	 */
	public void setValue(int value) throws SMCanceledException {
		this.value = value;
		if (canceled) {
			throw new SMCanceledException();
		}
	}

	public void show() {
		synchronized (state) {
			state.setValue(0);
		}
		// The dialog only appears after a delay of half a second.
		displayProgressBar.invokeLater(this);
	}

	/**
	 * Acts only while state is still 0. If dispose ran within the 500 ms delay, state is 2, so
	 * neither the dialog nor the updater thread appears.
	 */
	public void delayedEvent(DelayedEvent e) {
		if (e.getSource().equals(displayProgressBar)) {
			synchronized (state) {
				if (state.getValue() == 0) {
					state.setValue(1);

					if (!hidden) {
						dialog.showDialog();
					}
					// The updater starts even while suspended, so the times keep advancing for a
					// later resume.
					updateTimeLine();
				}
			}
		}
	}

	/**
	 * State 2 is the value that ends the ProgressUpdater loop.
	 */
	public void dispose() {
		synchronized (state) {
			state.setValue(2);
		}
		dialog.dispose();
	}

	public void setInfoText(String s) {
		infoLine.setText(s);
	}

	private void updateTimeLine() {
		Thread t = new ProgressUpdater(this);
		t.setDaemon(true);
		t.start();
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource().equals(cancel)) {
			canceled = true;
		}
	}

	public void windowActivated(WindowEvent e) {
		/* do nothing */
	}

	/**
	 * Closing the window counts as pressing cancel.
	 */
	public void windowClosing(WindowEvent e) {
		canceled = true;
	}

	public void windowClosed(WindowEvent e) {
		/* do nothing */
	}

	public void windowDeactivated(WindowEvent e) {
		/* do nothing */
	}

	public void windowDeiconified(WindowEvent e) {
		/* do nothing */
	}

	public void windowIconified(WindowEvent e) {
		/* do nothing */
	}

	public void windowOpened(WindowEvent e) {
		/* do nothing */
	}

	public void suspend() {
		dialog.hide();
		hidden = true;
	}

	public void resume() {
		hidden = false;
		dialog.show();
	}

}
