/*
 * Menu entry that holds a filter as a template: the filter's shortName becomes the label, and its
 * class is what a click instantiates.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.RenderHints;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Knopp för att lägga till ett filter i scriptet.
 */
class FilterMenuItem extends JMenuItem implements ActionListener {
	BaseFilter filter;
	ScriptHandler shandler;

	public FilterMenuItem(BaseFilter filter, ScriptHandler shandler) {
		super();
		this.shandler = shandler;
		this.filter = filter;
		addActionListener(this);
		setText(filter.shortName());
	}

	/**
	 * ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// Reflection builds a fresh instance so each click adds a separate filter, not the
			// template itself. This needs a public no-argument constructor, and if anything fails,
			// the exception is caught and nothing is added.
			BaseFilter newFilter = (BaseFilter) Class.forName(filter.getClass().getName()).newInstance();
			shandler.add(newFilter, false);
		} catch (Exception err) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
		super.paint(g);
	}
}
