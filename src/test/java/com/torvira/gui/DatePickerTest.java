/*
 * Checks that DatePicker keeps a chosen day in SingleDate's static selection while the shown month
 * changes, and that cancel leaves no date selected.
 */
package com.torvira.gui;

import static org.junit.Assert.assertEquals;

import com.torvira.TestApp;

import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatePickerTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	private static Date day(int year, int month, int day)
	{
		// GregorianCalendar months count from zero, so day(2008, 4, 17) is 17 May 2008.
		return new GregorianCalendar(year, month, day).getTime();
	}

	@Test
	public void chosenDayStaysChosenAcrossMonthChanges()
	{
		DatePicker picker = new DatePicker(day(2008, 4, 17), null);
		assertEquals("the given date starts selected", day(2008, 4, 17), SingleDate.getSelectedDate());

		SingleDate cell = null;
		// Scans the day cells, starting at child 7 so the first seven children are not read as
		// cells, and keeps the cell for 20 May.
		for (int i = 7; i < picker.dates.getComponentCount(); i++)
		{
			SingleDate sd = (SingleDate) picker.dates.getComponent(i);
			if (sd.isSame(day(2008, 4, 20)))
				cell = sd;
		}
		// Feeds a release event whose source is that cell straight to the picker, which selects
		// the cell's day.
		picker.mouseReleased(new MouseEvent(cell, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
		assertEquals(day(2008, 4, 20), SingleDate.getSelectedDate());

		picker.addMonth.doClick();
		// Index 5 is June under zero-based months; stepping forward and back must not change the
		// chosen day.
		assertEquals("June is shown", 5, picker.months.getSelectedIndex());
		assertEquals(day(2008, 4, 20), SingleDate.getSelectedDate());
		picker.subMonth.doClick();
		assertEquals(day(2008, 4, 20), SingleDate.getSelectedDate());

		picker.cancel.doClick();
		assertEquals("cancel gives no selection", true, SingleDate.noDateSelected());
	}
}
