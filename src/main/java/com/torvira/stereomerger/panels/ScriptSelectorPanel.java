/*
 * A transparent panel that binds a ScriptHandler to the given stereo image and shows that
 * handler's filter-set chooser, labelled with the localized "script" text, as its single row.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVPanel;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereomerger.lang.Lang;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

public class ScriptSelectorPanel extends GVPanel{
	StereoImage image = null;
	ScriptHandler script = new ScriptHandler(false);
	public ScriptSelectorPanel(StereoImage image,Window parent){
		this.image = image;
		script.setImage(image);
		setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth=1;
		c.weightx = 1; c.weighty = 1; c.insets = new Insets(2,2,2,2) ;
		c.fill = GridBagConstraints.HORIZONTAL;
		// REMAINDER overrides the gridwidth of 1 set above, so the chooser spans the whole row.
		c.gridwidth=GridBagConstraints.REMAINDER;
		add(script.getFilterSetChooser(Lang.get("script"),parent),c);
	}
}
