package com.torvira.stereomerger.panels;

import com.torvira.io.UniFile;

import java.util.ArrayList;

class TestedFiles {
  
  ArrayList list = new ArrayList();
  
  /**
   * @param a - first file of the pair
   * @param b - second file of the pair
   * @return true if pair of files have been tested earlier, otherwise the pair is recorded
   */
  public boolean hasBeenTested(UniFile a, UniFile b) {
    TwoFiles twofiles = new TwoFiles(a,b);
    for(int i=0;i<list.size(); i++)   
      if(twofiles.equals(list.get(i)))
        return true;
    list.add(twofiles);
    return false; 
  }
}
