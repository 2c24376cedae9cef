/*
 * Each day cell keeps its own day with the time cut off, while one static date marks the selection
 * across all cells. A cell paints itself highlighted whenever its day matches that date by year,
 * month and day, so after a new selection a repaint of the parent clears the earlier highlight.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * One day cell of the DatePicker. The selected day is shared by all cells and held as a date, so
 * it follows the date when the cells get new days on a month change.
 */
class SingleDate extends GVLabel
{
	private static Date selectedDate = null;

	private GregorianCalendar calendar;

	SingleDate(Calendar c)
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setSize("WWW");
		setDate(c);
	}

	void setDate(Calendar c)
	{
		// Rebuilt from year, month and day only, so the time of c is dropped and getDate gives
		// midnight of that day.
		calendar = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
	}

	Date getDate()
	{
		return calendar.getTime();
	}

	Calendar getCalendar()
	{
		return (Calendar) calendar.clone();
	}

	boolean isSame(Date d)
	{
		if (d == null)
			return false;
		Calendar c = new GregorianCalendar();
		c.setTime(d);
		return c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
				&& c.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
	}

	void setSelected(boolean b)
	{
		// Deselecting clears the shared date only when this cell holds it, so deselecting any
		// other cell leaves the selection alone.
		if (b)
			selectedDate = getDate();
		else if (isSame(selectedDate))
			selectedDate = null;
		if (getParent() != null)
			getParent().repaint();
	}

	public void paint(Graphics g)
	{
		// The background is filled before super.paint so the day number is drawn on top of it.
		if (isSame(selectedDate))
		{
			Color c = UIManager.getColor("GVButton.background.selected");
			g.setColor(c == null ? Color.lightGray : c);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.black);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		super.paint(g);
	}

	static void setNoDate()
	{
		selectedDate = null;
	}

	static boolean noDateSelected()
	{
		return selectedDate == null;
	}

	static Date getSelectedDate()
	{
		return selectedDate == null ? null : new Date(selectedDate.getTime());
	}
}
