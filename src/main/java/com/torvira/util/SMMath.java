/*
 * Supplies small static helpers for floor, absolute value, minimum, maximum and clamping on ints,
 * floats and doubles, written with plain comparisons.
 */
package com.torvira.util;

public class SMMath
{
  public static final int iFloor(double var)
  {
    int ret = (int)var;
    
    // The cast truncates toward zero, so only non-integers go through Math.floor: -2.5 casts to
    // -2, which differs, and floors to -3.
    return (ret == var) ? ret : (int)Math.floor(var);
  }
  
  public static double abs(double a)  {return (a>0)?a:-a;}
  /**
   * For Integer.MIN_VALUE, negation overflows and the result stays negative.
   */
  public static int abs(int a)        {return (a>0)?a:-a;}
  /**
   * Truncates the larger value toward zero, so (2.7, 1.0) gives 2.
   */
  public static int iMax(double a, double b)  {return (int)((a>b)?a:b);}  
  public static final int min(int a, int b) {return (a>b)?b:a;}
  public static final float min(float a, float b) {return (a>b)?b:a;}
  public static final double min(double a, double b) {return (a>b)?b:a;}
  public static final int max(int a, int b) {return (a>b)?a:b;}
  /**
   * Returns a when a > b, otherwise min(b, c). When a <= c, this clamps b into [a, c], so mid(0,
   * 15, 10) gives 10 and mid(0, -3, 10) gives 0.
   */
  public static final int mid(int a,int b, int c) {return (a>b)?a:((b<c)?b:c);}
  public static final float mid(float a,float b, float c) {return (a>b)?a:((b<c)?b:c);}
  public static final double mid(double a,double b, double c) {return (a>b)?a:((b<c)?b:c);}
  public static float max(float a, float b) {return (a>b)?a:b;}
  public static int max(int a, int b, int c) {return (a>b)?(a>c?a:c):((b>c)?b:c);}  
  public static int min(int a, int b, int c) {return (a<b)?(a<c?a:c):((b<c)?b:c);}
  public static double min(double a, double b, double c) {return (a<b)?(a<c?a:c):((b<c)?b:c);}
}
