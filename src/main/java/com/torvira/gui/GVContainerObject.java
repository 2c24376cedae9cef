package com.torvira.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * GVContainerObject: a container object, with a string label and an icon.<br>
 * Holds a value and overrides equals on that value.<br>
 * <br>
 */

public class GVContainerObject extends GVButton
{ 
	private Object value;
	
	/**
	 * GVButton's init calls setBackground before this initializer runs, which then resets it to
	 * null, so the background starts transparent.
	 */
	private Color bckgnd = null;
	
	public GVContainerObject(Icon i, String s, String tt, boolean other)
	{ this(i,s);
	  setToolTipText(tt);
	}
	
	/**
	 * Random value between 0 and 9999999; two objects can still get the same one.
	 */
	public GVContainerObject(Icon i, String s)
	{ this(i,s,new Integer((int)(Math.random()*10000000)));
	}
	
	public GVContainerObject(Icon i, String s, Object value)
	{ super(s, i);
	  setHorizontalAlignment(SwingConstants.LEFT);
	  // Drops the rounded border that GVButton's init installed.
	  setBorder(null);
	  setGradientFill(false);
	  this.setValue(value);
	}
	
	public GVContainerObject(String s, Object value)
	{ super(s);
	  setHorizontalAlignment(SwingConstants.LEFT);
	  setBorder(null);
	  setGradientFill(false);
	  this.setValue(value);
	}
	
	/**
	 * The colour is kept only for paint and is not passed to Swing.
	 */
	public void setBackground(Color c)
	{	bckgnd = c;
		repaint();
	}

	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }
	
	/**
	 * two container objects are equal if their values are the same
	 * only for this purpose we override equals. make sure 
	 * each object that is used has a different value
	 */
	public boolean equals(Object aet) {
		// Equal to another container with an equal value, or to any object equal to this value;
		// the other container's value must be non-null.
		return (aet != null && ((aet instanceof GVContainerObject && ((GVContainerObject)aet).getValue().equals(this.value))
								|| aet.equals(this.value)));
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	/**
	 * paints our own clean background before the button itself.
	 */
	public void paint(Graphics g) {
		if (bckgnd!=null) { // if not transparent, paint background
			g.setColor(bckgnd);
			g.fillRect(0,0,getWidth(),getHeight());
		}
		
		super.paint(g);
	}
}
