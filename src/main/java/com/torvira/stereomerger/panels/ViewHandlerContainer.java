/*
 * A list entry for a view handler. It shows a Shift or Alt icon for a modified shortcut and the
 * text "key-viewName", or just the view name when there is no shortcut.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVContainerObject;
import com.torvira.stereoimage.filter.ViewHandler;
import com.torvira.stereomerger.gui.Images;

class ViewHandlerContainer extends GVContainerObject{

	public ViewHandlerContainer(ViewHandler handler,String shortcut) {
		// The prefix test ignores case. Any other shortcut, or a null one, gets no icon.
		super(shortcut != null ? (shortcut.toLowerCase().startsWith("shift") ? Images.get("SHIFT") : (shortcut.toLowerCase().startsWith("alt") ? Images.get("ALT") : null)) : null, "",handler);
		if(shortcut != null){
			// Keeps only the part after "+", so "Shift+3" with view "Anaglyph" becomes
			// "3-Anaglyph".
			int startIndex = shortcut.indexOf("+");
			if(startIndex != -1)
				shortcut = shortcut.substring(startIndex+1);
			setText(shortcut+"-"+handler.viewName());
		}
		else setText(handler.viewName());
	}
}
