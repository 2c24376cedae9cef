package com.torvira.stereoimage.filter;

import java.util.ArrayList;

/** Container for different points of interest in an image (kind of sort of) */
class POIContainer {
  int windowSize;
  ArrayList list = new ArrayList();
  int maxPoints = 200;
  int maxSize = 50; int counter = 0;
  public POIContainer(int windowSize, int maxPoints) {
    this.windowSize = windowSize; this.maxPoints = maxPoints;
    // counter starts at maxSize, so hasNext allows at most 50 calls to getNextPoint however many
    // points are stored.
    counter = maxSize;
  }
  /** Add a new point of interest */
  public void add(long div, int x, int y) {
    int pos = 0; 
    while (pos < maxPoints) {
      // Keeps the list sorted by div, largest first; a point with an equal div goes after the ones
      // already there.
      if (pos >= list.size() || div > ((POI) list.get(pos)).div) {
        list.add(pos, new POI(div, x, y));
        // Drops the weakest point so that no more than maxPoints remain.
        if (list.size() > maxPoints) list.remove(maxPoints);
        return;
      }
      pos++;
    }
  }
  /** The point of interest with the most divergens */
  public POI getNextPoint() {
    // The list must not be empty here; check hasNext first.
    POI toReturn = (POI) list.get(0);
    list.remove(0);
    for (int pos = 0; pos < list.size(); pos++) {
      if (((POI) list.get(pos)).inside(toReturn, windowSize)) {
        // Steps back so the element that shifted into this slot is checked too.
        list.remove(pos); pos--;
      }
    }
    counter--;
    return toReturn; 
  }
  public boolean hasNext() {
    return (counter > 0 && list.isEmpty() == false);
  }
}
