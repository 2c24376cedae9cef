/*
 * Holds an angle paired with a div value, with plain getters and setters and no checks on either.
 */
package com.torvira.stereoimage.filter;

class Angle {
	double angle;
	double div;
	public Angle(double angle, double div) {
		this.angle = angle;
		this.div = div;
	}
	public double getAngle() {
		return angle;
	}
	public void setAngle(double angle) {
		this.angle = angle;
	}
	public double getDiv() {
		return div;
	}
	public void setDiv(double div) {
		this.div = div;
	}
	
}
