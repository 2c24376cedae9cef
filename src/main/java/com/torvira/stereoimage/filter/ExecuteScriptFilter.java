/*
 * Runs the active filters of a script picked from a combo box, in list order, on the same image.
 * The combo box is filled once, at construction, from Script.getAvailableSets(false). The
 * selection is persisted by script name and restored by matching trimmed names.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.SMComboBox;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.FilterPauseException;
import com.torvira.util.Logger;

/**
 * Runs the active filters of the selected script on the image
 */
public class ExecuteScriptFilter extends BaseFilter {
	
	SMComboBox scriptCombo;
	
	/**
	 * Constructor
	 */
	public ExecuteScriptFilter() {
		Script[] scriptSets = Script.getAvailableSets(false);
		scriptCombo = this.getComboBox(Lang.get("script"), scriptSets, null);
		generatePanel();
	}
	
	public String shortName() {
		return Lang.get("Executescript");
	}

	public String longName() {
		return Lang.get("Executescript");
	}


	public void applyFilterTo(StereoImage si) {
		Logger log = new Logger("Execute script filter");
		Script scriptSet = (Script) scriptCombo.getSelectedItem();
		// With nothing selected, the filter only closes its log and returns.
		if (scriptSet == null) {
			log.endLog();
			return;
		}
		// getFilters is called before count and get are used on the script.
		scriptSet.getFilters();
		for (int i=0; i<scriptSet.count(); i++) {
			BaseFilter bf = scriptSet.get(i);
            if (bf != null && bf.isActive()) {
                try {
                    // The inherited showPopups flag is passed on to each filter. A
                    // FilterPauseException skips only that filter, and the rest of the script
                    // still runs.
                    bf.applyFilterAndSettingsTo(si, null, showPopups);
                } catch (FilterPauseException e) {
                    continue;
                }
            }
		}
		log.endLog();
	}

	public StereoTypeEnum getResultStereoType() {
		return null;
	}

			
	boolean dualSided() {
		return false;
	}

	public boolean canHandle(StereoTypeEnum ste) {
		return true;
	}
	
	public void controllerChanged(Object obj) {
		
	}
	
	/**
	  * Store properties
	  */
	 void storeProperties() {
	 	Script scriptSet = (Script) scriptCombo.getSelectedItem();
	 	// With no selection, nothing is stored, so any earlier value stays.
	 	if (scriptSet != null) {
	 		setProperty("selectedScript", scriptSet.getName());
	 	}
	 }
	 /**
	  * load properties
	  */
	 void loadProperties() {
	 	// The stored name is trimmed before comparison. The first combo entry whose trimmed name
	 	// matches is selected, and with no match the selection stays as it was.
	 	String pSet = getPropertyString("selectedScript").trim();
	 	Script scriptSet; 
	 	for (int i=0; i<scriptCombo.getItemCount(); i++) {
	 		scriptSet = (Script) scriptCombo.getItemAt(i);
	 		if (scriptSet != null && scriptSet.getName().trim().equals(pSet)) {
	 			scriptCombo.setSelectedItem(scriptSet);
	 			break;
	 		}
		}
	 	
	 }


	public FilterTypeEnum getFilterType() {
		return FilterTypeEnum.SPECIAL;
	}

	
	public PositionEnum getPosition() {
		return PositionEnum.LAST;
	}

}
