package com.torvira.gui;

import com.torvira.stereomerger.lang.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * use this function if you want a color selection button.<br>
 * you can attach an actionlistener which will be called when the color is changed.<br>
 */

public class GVColorChooserButton extends JButton implements ActionListener {	
	Color col=Color.white;
	ArrayList list=new ArrayList();

	public GVColorChooserButton(Color c)		
	{	col=c;
		setBorder(new GVRoundedBorder());
		setBackground(col);
		setOpaque(false);
		
		// Registers through super, because the overridden addActionListener only stores listeners
		// in the list.
		super.addActionListener(this);
		
		Dimension d = new Dimension(20,20);
		setPreferredSize(d);
		setSize(d);
		setMinimumSize(d);
	}
	
	/**
	 * we catch all actionListeners; they are called after a color was picked.
	 */
	public void addActionListener(ActionListener al) {
		// Listeners are called only after the colour chooser closes.
		list.add(al);
	}
	
	public void removeActionListener(ActionListener al) {
		list.remove(al);
	}
	
	public void actionPerformed(ActionEvent arg0) {
		// Cancelling returns null and keeps the old colour, but the listeners are still called.
		Color c = JColorChooser.showDialog(this, Lang.get("Colorpicker"), col);
		if (c!=null) col=c;
		setBackground(col);
		for (int i=0;i<list.size();i++)
			((ActionListener)list.get(i)).actionPerformed(arg0);
	}
	
	/**
	 * The background is kept equal to col by setColor and actionPerformed.
	 */
	public Color getColor() {
		return getBackground();
	}
	
	public void setColor(Color c) {
		col = c;
		setBackground(c);
	}
	
	/**
	 * Paints only the colour fill and the border, with no text or icon.
	 */
	public void paint(Graphics g) {
		g.setColor(col);
		g.fillRect(1,1,getWidth()-2,getHeight()-2);
		super.paintBorder(g);
	}
}
