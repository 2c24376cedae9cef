/*
 * Holds three channel totals and builds 512-entry lookup tables that scale one channel by the
 * ratio of this object's total to another's.
 */
package com.torvira.stereoimage.filter;

class HiFiRGB {
	long r=0; long g=0; long b=0;
	public HiFiRGB(long r, long g, long b) {
		this.r=r;
		this.g=g;
		this.b=b;
	}
	public int[] getRedAdj(HiFiRGB other) {
		return getAdj(r, other.r, 16);
	}
	public int[] getGreenAdj(HiFiRGB other) {
		return getAdj(g, other.g, 8);
	}
	public int[] getBlueAdj(HiFiRGB other) {
		return getAdj(b, other.b, 0);
	}
	/**
	 * Entry i is i*from/to, and entry i+256 is the same value plus one, each clamped to 255 and
	 * shifted into the channel. A zero divisor fills both halves with 255. For example, with a
	 * ratio of 1.5, i=100 gives 150 and 151.
	 */
	private int[] getAdj(float fromden, float toden, int shift) {
		int[] adj =new int[512];
		if (toden==0) {
			for (int i=0;i<256;i++) {
				adj[i]=255<<shift;
				adj[i+256]=255<<shift;
			}
		} else {
			float base=fromden/toden;
			float tmp;
			for (int i=0;i<256;i++) {
				tmp=i*base;
				adj[i]=tmp>255?255<<shift:((int)tmp)<<shift;
				tmp=i*base+1;
				adj[i+256]=tmp>255?255<<shift:((int)tmp)<<shift;
				}
		}
		return adj;
	}
}
