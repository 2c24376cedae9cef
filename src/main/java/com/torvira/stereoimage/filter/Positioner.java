package com.torvira.stereoimage.filter;

import java.awt.GridBagConstraints;

/** Gives layout hints to a GUI element. Anchored WEST by default */
public class Positioner {
  int width;
  int anchor;
  private int Gridbagconstraint;
  /**
   * The anchor defaults to WEST.
   */
  public Positioner(int width) {
    this.width = width; this.anchor = GridBagConstraints.WEST;
  }
  /**
   * anchor takes a GridBagConstraints anchor constant.
   */
  public Positioner(int width, int anchor) {
    this.width = width; this.anchor = anchor;
  }
  public int getWidth() { return width; }
  public int getAnchor() { return anchor; }
}
