/*
 * Holds the absolute paths of two files as an unordered pair, so that a pair of files counts as
 * equal in either order.
 */
package com.torvira.stereomerger.panels;

import com.torvira.io.UniFile;

class TwoFiles {
  String a;
  String b;
  
  public TwoFiles(UniFile a,UniFile b) {
    this.a = a.getAbsolutePath();
    this.b = b.getAbsolutePath();  
  }
  
  public boolean equals(Object object) {
    if (object instanceof TwoFiles) {
      TwoFiles other = (TwoFiles) object;
      // Matches (a, b) against both (a, b) and (b, a).
      return (other.a.equals(a) && other.b.equals(b)) || (other.a.equals(b) && other.b.equals(a));
    }
    return false;
  }
}
