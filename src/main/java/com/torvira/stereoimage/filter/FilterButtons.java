/*
 * Small panel of up, trash and down buttons tied to one filter. Each click passes that filter to
 * the ScriptHandler as moveUp, removeItem or moveDown. The filter and the handler are fixed at
 * construction, and all three buttons share them.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVPanel;
import com.torvira.stereomerger.gui.Images;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

class FilterButtons extends GVPanel implements ActionListener {
	GVButton up = new GVButton(Images.get("UP"));
	GVButton clear = new GVButton(Images.get("TRASH"));
	GVButton down = new GVButton(Images.get("DOWN"));
	BaseFilter filter;
	ScriptHandler shandler;

	public FilterButtons(BaseFilter filter, ScriptHandler shandler) {
		/*
		 * setup gui
		 */
		setOpaque(false);
		GridBagConstraints gc = new GridBagConstraints();
		up.setAbsoluteWidth(16);
		clear.setAbsoluteWidth(16);
		down.setAbsoluteWidth(16);
		this.filter = filter;
		this.shandler = shandler;
		gc.anchor = GridBagConstraints.NORTH;
		gc.weightx = 1;
		// The buttons get weighty 0 so they keep their natural height, while the glue added last
		// with weighty 1 takes any extra vertical space.
		gc.weighty = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(1, 1, 1, 1);
		add(up, gc);
		add(clear, gc);
		gc.gridheight = GridBagConstraints.REMAINDER;
		add(down, gc);
		gc.fill = GridBagConstraints.VERTICAL;
		gc.gridheight = GridBagConstraints.REMAINDER;
		gc.weighty = 1;
		add(Box.createVerticalGlue(), gc);

		/*
		 * add listeners
		 */
		up.addActionListener(this);
		clear.addActionListener(this);
		down.addActionListener(this);
	}

	/**
	 * ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		// The event source is compared with each button in turn, and a source that matches none of
		// them is ignored.
		if (e.getSource().equals(up)) {
			shandler.moveUp(filter);
		} else if (e.getSource().equals(clear)) {
			shandler.removeItem(filter);
		} else if (e.getSource().equals(down)) {
			shandler.moveDown(filter);
		}
	}
}
