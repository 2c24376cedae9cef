/*
 * Button showing a date as year, localized month name and day with a calendar icon; clicking opens
 * a DatePicker and shows the date it returns.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

/**
 * GVDateField: shows a date. If clicked, opens the datepicker<br>
 * 
 * @see DatePicker
 */

public class GVDateField extends GVButton implements ActionListener
{	Date date = null;
	String title = null;

	public GVDateField(Date d) { this(d, null); }
	public GVDateField(Date d, String title)
	{ this.date = d; this.title = title;
	  super.setRealOpaque(true);
	  
	  // Swing opacity stays on but the gradient is off, so the plain white background fills the
	  // button.
	  isOpaque=false;

	  setBackground(Color.white);

	  addActionListener(this);
	  
	  setText();
	  
	  setIcon(Images.get("CALENDAR")); 
	  
	  Font f = getFont();
	  setFont(new Font(f.getName(),Font.PLAIN,f.getSize()));
	}
	
	public void actionPerformed(ActionEvent arg0)
	{ if (arg0.getSource().equals(this))
	  { date = new DatePicker(this.date, title).showDialog();
		setText();
	  }
	}

	private void setText() {
		// getYear counts from 1900 and getMonth from 0, so March indexes Utility.months[2]; date
		// must be non-null here, including in the constructor.
		super.setText((this.date.getYear()+1900)+" "+ 
				Lang.get(Utility.months[this.date.getMonth()])+" "+ this.date.getDate()	);
	}

	public void setDate(Date date) { this.date = date; setText(); }
	public Date getDate() { return date; }
}
