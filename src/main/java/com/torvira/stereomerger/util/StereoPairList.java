package com.torvira.stereomerger.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * list of stereo image holders, offering one iteration over all items
 * (hasNext(), next()) and a separate one over the pairs (hasNextPair(), nextPair())
 */
public class StereoPairList implements ISMList {

  /** list to capture the stereo image holders */
  private ArrayList list = new ArrayList();
  /** counts the invocations of next() */
  private int counter = 0;
  /** index of the current pair, advanced by nextPair() */
  private int currentPair = 0;

  /**
   * empties the list
   */
  public void clear() {
    list.clear();
  }

  /**
   * add a stereo image holder to the list
   */
  public void addItem(Object item) {
    list.add(item);
  }

  /**
   * prepare to iterate the list (with methods hasNext(), next())
   */
  public void initIteration() {
    counter = 0;
  }

  /**
   * returns how many stereo image holders in the list are not marked for deletion
   *
   * @return the count of stereo images
   */
  public int countStereoImages() {
    int count = 0;
    for(Iterator i = list.iterator(); i.hasNext(); ) {
      IStereoImageHolder element = (IStereoImageHolder)i.next();
      if(element != null && !element.isMarkedForDeletion()) count++;
    }
    return count;
  }

  /**
   * prepares retrieval of stereoPairs (with methods hasNextPair(), nextPair(), getCurrentIndex())
   */
  public void init() {
    // Runs cleanStage1 on every holder and keeps only those not marked for deletion.
    Iterator iterator = list.iterator();
    ArrayList newList = new ArrayList();
    while(iterator.hasNext()) {
      IStereoImageHolder holder = (IStereoImageHolder)iterator.next();
      holder.cleanStage1();
      if(!holder.isMarkedForDeletion()) newList.add(holder);
    }
    list = newList;
    // Starts at -1 so that the first nextPair() returns index 0.
    currentPair = -1;
  }

  /**
   * @return true iff there is a next item in the list that is accessed by the
   *      methods hasNext() and next()
   */
  public boolean hasNext() {
    return counter < list.size();
  }

  /**
   * returns the next item in the current iteration
   */
  public Object next() {
    return list.get(counter++);
  }

  /**
   * @return true iff the current stereo pair has a succeeding pair
   */
  public boolean hasNextPair() {
    IStereoImageHolder holder = null;
    int iX = currentPair;
    // Skips forward over null slots. A following holder that is marked for deletion also ends the
    // pair iteration.
    while(holder == null && iX + 1 < list.size()) {
      iX++;
      holder = (IStereoImageHolder)list.get(iX);
    }
    return holder != null && !holder.isMarkedForDeletion();
  }

  /**
   * returns the next stereo image holder on the list
   *
   * @return the next stereo image holder on the list
   */
  public IStereoImageHolder nextPair() {
    // Advances by exactly one index, without skipping null slots.
    return (IStereoImageHolder)list.get(++currentPair);
  }

  /**
   * returns the index in the list of the current stereo pair
   * (0 based)
   *
   * @return the index of the current stereo pair
   */
  public int getCurrentIndex() {
    return currentPair;
  }

  /**
   * @return the number of entries in the list
   */
  public int getSize() {
    return list.size();
  }

  /**
   * runs {@code cleanStage2} on the current holder and nulls its slot in the list
   */
  public void cleanUpCurrentPair() {
    // An index past the end is ignored.
    if(currentPair >= list.size()) return;
    IStereoImageHolder pair = (IStereoImageHolder)list.get(currentPair);
    pair.cleanStage2();
    // The slot is nulled rather than removed, so the indices of later pairs stay unchanged while
    // the holder's memory can be reclaimed.
    list.set(currentPair, null);
    System.gc();
  }

  public boolean hasIdentical(Object object) {
    for(Iterator i = list.iterator(); i.hasNext(); ) {
      IStereoImageHolder holder = (IStereoImageHolder)i.next();
      // Compares with equals, not isEqual. Null slots never match.
      if(object.equals(holder)) return true;
    }
    return false;
  }

  /**
   * removes the stereo image holder from the iteration list
   *
   * @param holder the stereo image holder
   */
  public void remove(Object holder) {
    list.remove(holder);
  }
}
