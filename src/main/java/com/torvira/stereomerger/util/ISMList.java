/*
 * Contract for a list of images that can be walked one item at a time or as stereo pairs returned
 * as IStereoImageHolder. It also has methods to count, clear, remove and detect identical entries.
 */
package com.torvira.stereomerger.util;

/**
 * Gränssnitt för lista med bilder
 */
public interface ISMList {
  public void clear();
  public void addItem(Object item);
  public void initIteration();
  public int countStereoImages();
  public void init();
  public boolean hasNext();
  public Object next();
  public IStereoImageHolder nextPair();
  public boolean hasNextPair();
  public int getCurrentIndex();
  public int getSize();
  public void cleanUpCurrentPair();
  public boolean hasIdentical(Object o);
  public void remove(Object o);
}
