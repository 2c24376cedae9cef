/*
 * Callback that receives the filter that has just been activated.
 */
package com.torvira.stereoimage.filter;

public interface FilterActivationListener {
	public void filterActivated(BaseFilter baseFilter);
}
