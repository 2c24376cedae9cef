package com.torvira.stereoimage.filter;

/**
 * Holds up to 20 angles sorted by ascending div; the mean leaves out one largest and one smallest
 * angle once more than two are stored.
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
		// A new angle goes before the first empty slot or larger div, so equal divs keep arrival
		// order. The last entry falls off, and if all 20 slots hold divs no larger, the angle is
		// dropped.
		for (int i = 0; i < angles.length; i++) {
			if (angles[i] == null || angles[i].getDiv() > div) {
				for (int j = angles.length - 1; j > i; j--) {
					angles[j] = angles[j - 1];
				}
				angles[i] = new Angle(angle, div);
				max = -360.0;
				min = 360.0;
				for (int k = 0; k < angles.length; k++) {
					if (angles[k] == null)
						continue;
					if (angles[k].getAngle() > max)
						max = angles[k].getAngle();
					if (angles[k].getAngle() < min)
						min = angles[k].getAngle();
				}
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
			if (count > 2) {
				totalAngle -= max;
				totalAngle -= min;	
				count -= 2;
			}
			return totalAngle / count;
		}
}
