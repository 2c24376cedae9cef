package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

/**
 * Interface for all plugins that allow calls from the stereomerger.script language.
 *
 */
public interface Callable {

	/**
	 * Gets the name that the plugin will be called with in the stereomerger.script
	 * language.
	 *
	 * @return Name as seen in the stereomerger.script
     */
	String getCallName();

	/**
	 * Gets the short description of the function
	 *
	 * @return String that describes usage of the given function.
     */
	String getCallDescription();

	/**
	 * This is the function that gets called from a script.
	 *
	 * @param params a {@link ArrayList} that contains all the parameters of the call
	 * @return Optional result object
     */
	Object call(StereoImage stereoImage, ArrayList params) throws ScriptException;
}
