package com.torvira.stereoimage.filter;

class StereoPOI {
	
	POI point;
	POI match;
	long diff = 0;
	long sortValue = 0;
	
	//////////////////////////////////////////////////////
	// Constructor
	public StereoPOI(POI point, POI match) {
		this.point = point;
		this.match = match;
		// Positive when the point lies to the right of its match. The x difference dominates the
		// sort value. diff -2 at (300, 400) gives -200000 + 500 = -199500. The distance from the
		// origin only orders points with equal diff while it stays below 100000.
		this.diff = point.x - match.x;
		// The sortValue is calculated in order to result always <0 for points
		// on the far side and also take the height and horizontal position into account
		this.sortValue = (long)(diff * 100000 + Math.sqrt(point.x * point.x + point.y * point.y));
	}
	
	//////////////////////////////////////////////////////
	// Instance methods
	public long getSortValue() {
		return sortValue;
	}
	
	public long getXDiff() {
		return diff;
	}
	
}
