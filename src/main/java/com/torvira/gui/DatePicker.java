/*
 * Modal-style date chooser panel. It shows year and month controls above a 6x7 grid of SingleDate
 * cells, and below them Today, Cancel and Ok buttons. The date field is the month on display.
 * Every control changes it and then calls generateDates, which refills the grid. The chosen date
 * lives in SingleDate's static selection. showDialog returns it after the dialog closes, or
 * returns orgDate if nothing is selected.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

class DatePicker extends GVPanel implements ActionListener, ItemListener, FocusListener, MouseListener {

	GVPanel dates = new GVPanel();
	GVLabel title = new GVLabel(Lang.get("Chooseadate"));
	SMComboBox months = new SMComboBox();
	GVNumField year = new GVNumField();

	GVButton addYear = new GVButton(Images.get("RIGHT"));
	GVButton subYear = new GVButton(Images.get("LEFT"));

	GVButton addMonth = new GVButton(Images.get("RIGHT"));
	GVButton subMonth = new GVButton(Images.get("LEFT"));

	/**
	 * Calendar of the month on display; orgDate is what showDialog returns if no date is selected.
	 */
	Calendar date = null;
	Date orgDate = null;

	GVButton toDay = new GVButton(Lang.get("Today"));
	GVButton cancel = new GVButton(Lang.get("Cancel"));
	GVButton ok = new GVButton(Lang.get("Ok"));
	/**
	 * Computed once when the class loads, from a default-locale calendar.
	 */
	final static int FIRST_DAY_OF_WEEK = new GregorianCalendar().getFirstDayOfWeek();

	/**
	 * No extra dialog buttons are passed, so the panel's own Ok and Cancel close the dialog.
	 */
	GVCleanDialog dialog = new GVCleanDialog(this, Lang.get("Chooseadate"), new GVButton[0]);

	public DatePicker(Date date1, String title1) {
		if (title1 != null) {
			title.setText(title1);
		}
		setGradientBackground(true);
		dates.setBorder(new GVRoundedBorder());
		orgDate = date1;

		toDay.addActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		ok.setSideMargins(16);

		title.increseFontSize();
		title.setBold();

		// Fill the combos
		for (int i = 0; i < Utility.months.length; i++) {
			months.addItem(Lang.get(Utility.months[i]));
		}

		months.addItemListener(this);
		year.addFocusListener(this);
		year.setHorizontalAlignment(SwingConstants.CENTER);
		// Uses the Date getters, so the year needs the 1900 offset and the month is 0-based. date1
		// must not be null.
		date = new GregorianCalendar(date1.getYear() + 1900, date1.getMonth(), date1.getDate());

		addYear.addActionListener(this);
		subYear.addActionListener(this);
		addMonth.addActionListener(this);
		subMonth.addActionListener(this);

		setBorder(new EmptyBorder(10, 10, 10, 10));
		GridBagConstraints gc = new GridBagConstraints();

		gc.insets.bottom = 4;
		gc.insets.right = gc.insets.left = 2;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		add(title, gc);

		gc.gridwidth = 1;

		gc.weightx = 1;
		add(Box.createHorizontalGlue(), gc);
		gc.weightx = 0;

		add(subYear, gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(year, gc);
		add(addYear, gc);

		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1;
		add(Box.createHorizontalGlue(), gc);

		gc.gridwidth = 1;
		add(Box.createHorizontalGlue(), gc);

		gc.weightx = 0;
		add(subMonth, gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(months, gc);
		gc.weightx = 0;
		add(addMonth, gc);

		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1;
		add(Box.createHorizontalGlue(), gc);

		gc.insets.bottom = 0;

		GVPanel buttons = new GVPanel();
		buttons.setOpaque(false);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.BOTH;
		add(dates, gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(buttons, gc);

		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = new Insets(2,2,2,2);
		buttons.add(toDay, gc);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		buttons.add(Box.createHorizontalGlue(), gc);
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		buttons.add(cancel, gc);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		buttons.add(ok, gc);

		GridBagConstraints gc1 = new GridBagConstraints();
		gc1.gridwidth = 1;
		gc1.fill = GridBagConstraints.HORIZONTAL;
		gc1.weightx = 1;

		Font smf = new GVLabel().getFont();
		Font smb = new Font(smf.getName(), Font.BOLD, smf.getSize() + 1);
		for (int i = 0; i < Utility.shortWeekDay.length; i++) {
			if (i == Utility.shortWeekDay.length - 1) {
				gc1.gridwidth = GridBagConstraints.REMAINDER;
			}
			// Rotates the header to start at the locale's first weekday. Example: with
			// FIRST_DAY_OF_WEEK 2 and seven names, indexes run 2,3,4,5,6,0,1.
			GVLabel cl = new GVLabel(Lang.get(Utility.shortWeekDay[(i + FIRST_DAY_OF_WEEK) % 7]));
			cl.setFont(smb);
			cl.setSize("WWW");
			cl.setBorder(new LineBorder(Color.black));
			cl.setHorizontalAlignment(SwingConstants.CENTER);
			cl.setBackground(UIManager.getColor("GVButton.background"));
			cl.setOpaque(true);
			dates.add(cl, gc1);
		}
		// i counts cells within a row. Example: at the seventh cell i is 7, so the cell ends the
		// row, and i resets to 0 and then increments to 1. 42 cells give six rows.
		int i = 1;
		GregorianCalendar dat = new GregorianCalendar();
		for (int j = 0; j < 42; j++) {
			if (i % 8 == 7) {
				gc1.gridwidth = GridBagConstraints.REMAINDER;
				i = 0;
			} else {
				gc1.gridwidth = 1;
			}
			gc1.insets.top = 4;
			gc1.insets.bottom = 4;
			// Every cell starts with today's date; generateDates overwrites each one.
			SingleDate sd = new SingleDate(dat);
			sd.addMouseListener(this);
			sd.setFont(smf);
			dates.add(sd, gc1);
			i++;
		}

		// Passing date1 marks the original date's cell as selected.
		generateDates(date1);
	}

	private void generateDates(Date date) {

		// The listener is detached while setting the index, so this programmatic change does not
		// fire itemStateChanged and re-enter generateDates.
		months.removeItemListener(this);
		months.setSelectedIndex(this.date.get(Calendar.MONTH));
		months.addItemListener(this);

		year.setText(this.date.get(Calendar.YEAR) + "");
		// Day 0 is normalised to the last day of the previous month, and the step below starts the
		// grid on the week's first day.
		GregorianCalendar dat = new GregorianCalendar(this.date.get(Calendar.YEAR), this.date
				.get(Calendar.MONTH), 0);

		// Example: with FIRST_DAY_OF_WEEK 1 and day 0 on a Tuesday (3), this steps back (3 - 2) %
		// 7 = 1 day. Adding 7 before the second % keeps the step back non-negative.
		dat.add(Calendar.DAY_OF_MONTH, -(((dat.get(Calendar.DAY_OF_WEEK) - (FIRST_DAY_OF_WEEK + 1)) % 7 + 7) % 7));
		for (int j = 0; j < 42; j++) {
			// Components 0 to 6 of dates are the header labels, so grid cell j is component 7 + j.
			SingleDate sd = (SingleDate) dates.getComponent(7 + j);
			sd.setDate(dat);
			if (dat.get(Calendar.MONTH) != this.date.get(Calendar.MONTH)) {
				sd.setForeground(Color.lightGray);
			} else {
				sd.setForeground(Color.black);
			}
			// Navigation passes null, so no cell is newly marked; only the constructor, Today and
			// a click from another month pass a date.
			if (date != null && sd.isSame(date)) {
				sd.setSelected(true);
			}
			dat.add(Calendar.DAY_OF_MONTH, 1);
		}
		dates.repaint();
	}

	public void actionPerformed(final ActionEvent e) {
		if (e.getSource().equals(addYear)) {
			// Calendar.add carries over, so one month after December shows January of the next
			// year.
			date.add(Calendar.YEAR, 1);
			generateDates(null);
		} else if (e.getSource().equals(subYear)) {
			date.add(Calendar.YEAR, -1);
			generateDates(null);
		} else if (e.getSource().equals(addMonth)) {
			date.add(Calendar.MONTH, 1);
			generateDates(null);
		} else if (e.getSource().equals(subMonth)) {
			date.add(Calendar.MONTH, -1);
			generateDates(null);
		}
		// Ok leaves SingleDate's selection in place. Cancel clears it so that showDialog falls
		// back to orgDate.
		if (e.getSource().equals(ok)) {
			dialog.storePosition("datePicker");
			dialog.dispose();
		} else if (e.getSource().equals(cancel)) {
			SingleDate.setNoDate();
			dialog.storePosition("datePicker");
			dialog.dispose();
		} else if (e.getSource().equals(toDay)) {
			// The old selection is cleared first, and then today's cell is marked through
			// generateDates.
			SingleDate.setNoDate();
			date = new GregorianCalendar();

			generateDates(new Date());
		}

	}

	public Date showDialog() {
		dialog.setResizable(false);
		dialog.pack();
		dialog.showDialog("datePicker", true);
		// Read after dialog.showDialog returns.
		if (SingleDate.noDateSelected()) {
			return orgDate;
		}
		return SingleDate.getSelectedDate();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource().equals(months)) {
			// The combo index is used directly as the 0-based Calendar.MONTH.
			date.set(Calendar.MONTH, months.getSelectedIndex());
			generateDates(null);
		}

	}

	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {
		if (e.getSource().equals(year)) {
			// The typed year is applied only when the field loses focus, not on each keystroke.
			date.set(Calendar.YEAR, year.getValue());
			generateDates(null);
		}
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {
		if (e.getSource() instanceof SingleDate) {
			SingleDate sd = (SingleDate) e.getSource();
			sd.setSelected(true);
			// A click on a grey cell from a neighbouring month switches the view to that month.
			// The check compares the 0-based Date month with the combo index.
			if (sd.getDate().getMonth() != months.getSelectedIndex()) {
				date = sd.getCalendar();
				generateDates(sd.getDate());
			}
			if (e.getClickCount() > 1) {
				// A double click confirms the date through the Ok button, which closes the dialog.
				ok.doClick();
			}
		}
	}

}
