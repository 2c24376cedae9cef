/*
 * A point with a long weight div; inside tests whether it lies in the square of half-side r around
 * another point, edges included.
 */
package com.torvira.stereoimage.filter;

class POI {
	long div;
	int x;
	int y;
	
	public POI(long div, int x, int y) {
		this.div = div;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * With r=2 and the other point at (10,10), any x and y in 8..12 count as inside.
	 */
	public boolean inside(POI otherPOI, int r) {
		return ((this.x >= otherPOI.x-r) && (this.x <= otherPOI.x+r) &&
						(this.y >= otherPOI.y-r) && (this.y <= otherPOI.y+r) );
	}
	
	public void setLocation(int x, int y, int div) {
		this.div = div;
		this.x = x;
		this.y = y;
	}
	
}
