package com.torvira.gui;

/**
 * Maps a GVSlider's knob position to the value of its number field and back.
 */
public interface SlideConverter
{
	/** The smallest field value. */
	double min();

	/** The largest field value. */
	double max();

	/** The knob position for a field value. */
	int toSlider(double fieldValue);

	/** The field value at a knob position. */
	double toField(int sliderValue);
}
