/*
 * Five fixed direction constants built through a private constructor. These are the only
 * instances, so they can be compared with ==.
 */
package com.torvira.stereomerger.util;

public class DirectionEnum {

  int value;

  public static final DirectionEnum NORMAL = new DirectionEnum(0);
  public static final DirectionEnum EAST_WEST = new DirectionEnum(1);
  public static final DirectionEnum NORTH_SOUTH = new DirectionEnum(2);
  public static final DirectionEnum NORTHWEST_SOUTHEAST = new DirectionEnum(3);
  public static final DirectionEnum NORTHEAST_SOUTHWEST = new DirectionEnum(4);

  private DirectionEnum(int v) {
    value = v;
  }
}
