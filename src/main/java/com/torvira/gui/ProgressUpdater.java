/*
 * Daemon thread started by GVProgressBar once its dialog is due. Every 500 ms it copies the shared
 * count into the bar with a percentage, estimates the remaining time by linear extrapolation, and
 * shows the elapsed time. It stops when dispose sets the bar's state to 2.
 */
package com.torvira.gui;

import com.torvira.stereomerger.lang.Lang;

import java.util.Date;

class ProgressUpdater extends Thread {
	private final GVProgressBar progressBar;

	ProgressUpdater(GVProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void run() {
		setPriority(Thread.MIN_PRIORITY);

		Date d = new Date();
		long t = d.getTime();
		while (progressBar.state.getValue() != 2) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
			}
			progressBar.bar.setValue(progressBar.value);
			progressBar.bar.setString(String.valueOf(progressBar.value * 100
					/ progressBar.maximum)
					+ "%");

			int completed = progressBar.bar.getValue();
			int remaining = progressBar.maximum - completed;
			long delta = (new Date()).getTime() - t;
			// For example, 20 of 100 done after 10000 ms gives 500 ms per step and 40000 ms for
			// the 80 left. With the 5-second pad that is 45 s. With nothing completed the double
			// division is not finite, which is why the text is only set when completed > 0.
			double msRemaining = ((double) delta / completed) * remaining;
			long sRemaining = 5 + (((long) msRemaining) / 1000);
			int sRound = 5;
			int h = 3600;
			int m = 60;
			long hours = sRemaining / h;
			long minutes = (sRemaining - (hours * h)) / m;
			// Seconds are rounded down to a multiple of 5, so 47 shows as 45.
			long seconds = (sRemaining % m) / sRound * sRound;
			String s = "";

			if (hours > 0) {
				s += hours + " " + (hours != 1 ? Lang.get("hours") : Lang.get("hour")) + " ";
			}
			if (minutes > 0) {
				s += minutes + " " + (minutes != 1 ? Lang.get("minutes") : Lang.get("minute")) + " ";
			}
			if (seconds > 0) {
				s += seconds + " " + Lang.get("seconds") + " ";
			}
			if (completed > 0) {
				progressBar.timeLine.setText(Lang.get("Approxremaining", s.trim()));
			}

			// mSpent holds whole seconds elapsed, split into hours, minutes and seconds without
			// rounding.
			long mSpent = delta / 1000;
			long hours2 = mSpent / h;
			long minutes2 = (mSpent - (hours2 * h)) / m;
			long seconds2 = mSpent % m;
			String s2 = "";
			if (hours2 > 0) {
				s2 += hours2 + " " + (hours2 != 1 ? Lang.get("hours") : Lang.get("hour")) + " ";
			}
			if (minutes2 > 0) {
				s2 += minutes2 + " " + (minutes2 != 1 ? Lang.get("minutes") : Lang.get("minute")) + " ";
			}
			if (seconds2 > 0) {
				s2 += seconds2 + " " + Lang.get("seconds") + " ";
			}

			progressBar.consumedLine.setText(Lang.get("Timeused") + ": " + s2.trim());
		}
	}

}
