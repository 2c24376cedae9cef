/*
 * Checks that a GVSlider using the gamma filter's converter maps between double values and integer
 * knob positions 0..200 in both directions, and clamps values above the converter's maximum.
 */
package com.torvira.gui;

import static org.junit.Assert.assertEquals;

import com.torvira.TestApp;
import com.torvira.stereoimage.filter.GammaCorrectionFilter;

import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.Test;

public class GVSliderTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	@Test
	public void converterMapsFieldAndKnobBothWaysAndClampsToItsRange()
	{
		GVSlider slider = new GVSlider(JSlider.HORIZONTAL, 0, 200, 0);
		slider.setConverter(GammaCorrectionFilter.converter);

		// 2.0 maps to knob 120 and back exactly, while knob 50 maps to about 0.55.
		slider.setValue(2.0d);
		assertEquals(120, slider.getValue());
		assertEquals(2.0d, slider.getDoubleValue(), 1e-9);

		slider.setValue(50);
		assertEquals(0.55d, slider.getDoubleValue(), 0.001);

		// 9.0 is above the converter's top of 6.0, so it is clamped and the knob lands on 200, the
		// slider's maximum.
		slider.setValue(9.0d);
		assertEquals("clamped to the converter's maximum", 6.0d, slider.getDoubleValue(), 1e-9);
		assertEquals(200, slider.getValue());
	}
}
