/*
 * Lets the user pick a script to import. The constructor downloads a web directory listing and
 * keeps the names of linked entries that end in ".script", then shows them in a combo box. It lays
 * out an info icon beside a prompt, the combo and two buttons. show() opens the dialog and returns
 * its result, and getSelectedFileName() reads the combo afterwards.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.SMComboBox;
import com.torvira.io.Wget;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import java.awt.GridBagConstraints;
import java.net.URL;
import java.util.Vector;

public class ScriptImportDialog {
	GVPanel full = new GVPanel();
	GVPanel msg = new GVPanel();
	SMComboBox scriptselector = new SMComboBox();
	GVButton okButton = new GVButton(Lang.get("ScriptDownload"));
	GVButton localButton = new GVButton(Lang.get("Scriptoropenfile"));
	public static final int OPEN_FILE_BUTTON = 0;
	public static final int DOWNLOAD_BUTTON = 1;
	
	public ScriptImportDialog(){
		Vector names = new Vector();
		try{
			// Any failure in the download or the parsing is swallowed here, which leaves names
			// empty, the combo empty and the download button disabled.
			String tmp = Wget.read(new URL("http://www.scripthost.example/Scripts/"));
            String[] tmp2 = tmp.split("\n");
            for(int i = 0 ; i < tmp2.length ; i++){
            	int endindex = tmp2[i].indexOf(".script");
            	if(endindex != -1){
            		// The name starts 8 characters after "a href", so for the line <a
            		// href="foo.script"> that is 1 + 8 = 9, and the substring up to ".script" at
            		// index 12 gives "foo".
            		int startindex = tmp2[i].indexOf("a href");
            		if(startindex != -1)
            			names.add(tmp2[i].substring(startindex+8,endindex));            		
            	}
            }			
		}catch(Exception e){}		
		// Replaces the empty combo created with the field, so the one laid out below holds the
		// parsed names.
		scriptselector = new SMComboBox(names);
		
		full.setGradientBackground(true);
		msg.setOpaque(false);
		
		scriptselector.setSize("WWWWWWWWWWWWWWWWWWWWWW");
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		msg.add(new GVLabel(Lang.get("Scriptimporttext")+":"),c);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets.left = 4; c.insets.right = 4;
		c.insets.top = 4; c.insets.bottom = 4;
		c.anchor = GridBagConstraints.EAST;
		msg.add(new GVLabel(Lang.get("script")),c); c.gridwidth = GridBagConstraints.REMAINDER; c.fill = GridBagConstraints.HORIZONTAL;
		msg.add(scriptselector,c);
		
		msg.add(okButton,c);
		msg.add(localButton,c);
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridwidth = 1; c2.fill=GridBagConstraints.NONE;c2.insets.left = 15; c2.insets.right = 15; c2.insets.top = 15; c2.insets.bottom = 15;
		full.add(Images.getLabel("INFO"),c2);
		c2.gridwidth = GridBagConstraints.REMAINDER; c2.fill = GridBagConstraints.HORIZONTAL;
		full.add(msg,c2);
		
		okButton.setEnabled(names.size() != 0);
	}

	public int show() {
		// The open-file button is passed first and the download button second, in the same order
		// as OPEN_FILE_BUTTON = 0 and DOWNLOAD_BUTTON = 1.
		GVButton[] buttons = {localButton,okButton};
		GVCleanDialog d = new GVCleanDialog(full, "script import",buttons);
		int ret = d.showDialog("ScriptImport",true);
		// Saves the dialog position under the same key that was used to show it.
		d.storePosition("ScriptImport");
		return ret;
	}
	
	public String getSelectedFileName(){
		// Needs a selected entry; an empty list has none, and in that case the download button
		// stays disabled.
		return scriptselector.getSelectedItem().toString();
	}
}
