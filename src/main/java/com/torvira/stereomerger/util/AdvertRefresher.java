/*
 * Keeps a shared list of Advert components and refreshes the visible ones in turn on one
 * low-priority daemon thread. That thread is created by the first add call.
 */
package com.torvira.stereomerger.util;

import java.util.Vector;

class AdvertRefresher {
  Vector list = new Vector();
  int pos = 0;

  /**
   * After each visible advert is refreshed, the thread sleeps two minutes divided by the list
   * size, so one round takes about two minutes; with four adverts it waits 30 seconds each. Hidden
   * adverts are skipped without sleeping, and an empty list makes the thread yield and loop again.
   */
  Thread refresher = new Thread() {
    public void run() {
      while (true) {
        if (pos >= list.size()) {
          pos = 0; // Starta om
        }
        if (list.isEmpty()) {
          Thread.yield();
          continue;
        }
        Advert web = (Advert) list.get(pos);
        if (web.isVisible()) {
          web.refresh();
          try {
            sleep(2 * 60 * 1000 /* 2 min */ / (list.size() == 0 ? 1 : list.size()));
          }
          catch (InterruptedException ex) {
          }
        }
        pos++;
      }
    }
  };

  private AdvertRefresher() {
    refresher.setDaemon(true);
    refresher.setPriority(Thread.MIN_PRIORITY);
    refresher.start();
  }

  static AdvertRefresher instance;


  public static void add(Advert advert) {
    if (instance == null) {
      instance = new AdvertRefresher();
    }
    instance.list.add(advert);
  }

}
