package com.torvira.stereoimage.filter;

/**
 * Holds up to 20 angles ordered by ascending div. An equal div goes after the existing entries,
 * and inserting into a full array drops the last entry.
 */
class SortedAngles {
	
	Angle angles[] = new Angle[20];
	double max = -360.0;
	double min = 360.0;
	
	//////////////////////////////////////////////////////////////
	// Constructor
	public SortedAngles() {
	}
	
	//////////////////////////////////////////////////////////////
	// Instance methods
	public void add(long div, double angle) {
		for (int i = 0; i < angles.length; i++) {
			if (angles[i] == null || angles[i].getDiv() > div) {
				for (int j = angles.length - 1; j > i; j--) {
					angles[j] = angles[j - 1];
				}
				angles[i] = new Angle(angle, div);
				if (angle > max)
					max = angle;
				if (angle < min)
					min = angle;
				break;
			}
		}
	}
	
	public double getMeanAngle() {
			double totalAngle = 0;
			int count = 0;
			for (int i = 0; i < angles.length; i++) {
				if (angles[i] != null) {
					totalAngle += angles[i].getAngle();
					count++;
				}
			}
			// With three or more angles the largest and smallest are left out of the mean. With no
			// angles the result is NaN.
			if (count > 2) {
				totalAngle -= max;
				totalAngle -= min;	
				count -= 2;
			}
			return totalAngle / count;
		}
}
