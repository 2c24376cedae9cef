/*
 * Defines an emboss effect by filling the inherited matrix with a 3x3 kernel, divisor 1 and
 * constant 127. The filter is also callable from scripts as "emboss". The chosen channel is stored
 * as the selector's index.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

/**
 * EmbossFilter will emboss the image so it look like a relief painting
 */
public class EmbossFilter extends ConvulsionBaseFilter implements Callable
{
 
    public EmbossFilter()  
    {  
    	createChannelSelector();
        generatePanel();
    }  
   
    public String shortName()
    {
    	return ("Emboss laplascian");
    }
    
    public String longName()
    {
    	return ("Emboss laplascian");
    }

    void fillMatrix() {
    	// The weights sum to 0: four corners at -1 and a centre of 4.
    	matrix = new int[]{-1, 0, -1,   
                0, 4, 0,   
                -1, 0, -1};
		div = 1;
		constant = 127;
    }
	
	/**
	 * Store properties
	 */
	void storeProperties() {
		setProperty("channel", channelSelector.getSelectedIndex());
	}
	/**
	 * load properties
	 */
	void loadProperties() {
		// The index read back must fit the selector's items.
		channelSelector.setSelectedIndex(getPropertyInt("channel"));
	}

	public String getCallName() {
		return "emboss";
	}

	public String getCallDescription(){
		return "emboss(img image)";
	}

	public Object call(StereoImage si, ArrayList arguments) throws ScriptException{
		// Exactly one GVImage argument is accepted and filtered through applyFilterTo with a null
		// second argument. Any other argument list throws.
		if (arguments.size() == 1) {
			Object o = arguments.get(0);
			if (o instanceof GVImage) {
				applyFilterTo((GVImage)o, null);
				return null;
			}
		}
		throw new ScriptException("Parameter mismatch");
	}
	
	
}
