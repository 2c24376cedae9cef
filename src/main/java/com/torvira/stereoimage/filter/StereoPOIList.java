/*
 * Collects matched point pairs between two images, kept ordered by sort value, and from them
 * estimates the rotation between the images and a trimmed mean of their x and y offsets. add
 * inserts each pair in order. calculate scans runs of pairs that share an x difference to find a
 * usable pair and gather angle differences, then rotates every match about the image centre and
 * accumulates scaled offsets. getXAdjustment and getYAdjustment only read the sums, extremes and
 * count that calculate leaves behind, so calculate must run first.
 */
package com.torvira.stereoimage.filter;

import com.torvira.util.Utility;

import java.util.ArrayList;

class StereoPOIList
{
  /**
   * Holds StereoPOI entries in ascending getSortValue order; it is a raw list, so reads cast.
   */
  ArrayList list = new ArrayList();
  
  /**
   * Running sums, extremes and count of the scaled offsets, filled by calculate; the large
   * starting minimum is replaced by the first sample.
   */
  int sy = 0, yMax = 0, yMin = 10000000, cnt = 0, sx = 0, xMax = 0, xMin = 10000000;
  int px, py, width, height;
  double scaleX, scaleY;
  double angle = 0.0;
  
  
  public StereoPOIList(double scaleX, double scaleY, int width, int height)
  {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.width = width;
    this.height = height;
  }
  
  
  public void add(POI p1, POI p2)
  {
    StereoPOI spoi = new StereoPOI(p1, p2);
    int i = 0;
    // Skips every entry whose sort value is less than or equal to the new one, so equal values
    // keep insertion order: inserting 3 into 1,3,3,5 lands at index 3.
    while (i < list.size() && spoi.getSortValue() >= ((StereoPOI)list.get(i)).getSortValue())
      i++;
    
    list.add(i, spoi);
  }
  
  public int getXAdjustment()
  {
    // Both extremes are dropped, so at least three samples are needed; xMax below xMin means no
    // samples were taken.
    if (xMax < xMin || cnt - 2 < 1) 
      return 0;
    // Negated mean with the largest and smallest dropped: offsets 2,4,6,10 give (22-10-2)/2 = 5,
    // returned as -5; integer division truncates.
    int xAjust = -(sx - xMax - xMin) / (cnt - 2);
    return xAjust;
  }
  
  public int getYAdjustment()
  {
    if (yMax < yMin || cnt - 2 < 1) 
      return 0;
    int yAjust = -(sy - yMax - yMin) / (cnt - 2);
    return yAjust;
  }
  
  public boolean calculate()
  {
    long lastXDiff = -1L;
    long div = 99999999L;
    StereoPOI res = null;
    StereoPOI last = null;
    SortedAngles angles = new SortedAngles();
    for (int i = 0; i < list.size(); i++)
    {
      StereoPOI sp = (StereoPOI)list.get(i);
      // A change in x difference starts a new run; within a run, last stays the run's first entry
      // and every later entry is compared with it.
      if (last == null || lastXDiff != sp.getXDiff())
      {
        last = sp;
        lastXDiff = last.getXDiff();
      }
      else if (lastXDiff == sp.getXDiff())
      {

        if (last != null && sp.point != null && last.point != null)
        {
          int distance = (int)Math.sqrt((sp.point.x - last.point.x) * (sp.point.x - last.point.x) + (sp.point.y - last.point.y) * (sp.point.y - last.point.y));
          double a1 = Utility.getDegrees(sp.point.x - last.point.x, sp.point.y - last.point.y);
          double a2 = Utility.getDegrees(sp.match.x - last.match.x, sp.match.y - last.match.y);
          // Every compared pair's angle difference is recorded, not only the qualifying ones.
          angles.add(sp.match.div + last.match.div, a1 - a2);

          // A pair qualifies when its points are more than a tenth of the width apart and the
          // angles differ by under 10 degrees; the lowest combined div wins.
          if (distance > width / 10 && sp.match.div + last.match.div < div && Math.abs(a1 - a2) < 10.0)
          {
            div = sp.match.div + last.match.div;
            res = last;
          }
        }
      }
    }

    // True signals that no pair qualified; angle and all statistics stay as they were.
    if (res == null) return true;
    
    angle = Math.toRadians(angles.getMeanAngle());
    
    xMax = 0;
    xMin = 10000000;
    sx = 0;
    cnt = 0;
    yMax = 0;
    yMin = 10000000;
    sy = 0;
    for (int i = 0; i < list.size(); i++)
    {
      StereoPOI sp = (StereoPOI)list.get(i);
      POI match = sp.match;
      // Matches with div of 40000 or more are left out of the offsets.
      if (match.div >= 40000) continue;
      POI p = sp.point;
      // rotate the match around the image centre by the mean angle
      double rotXF = match.x - (double)width / 2.0;
      double rotYF = match.y - (double)height / 2.0;
      double rotX = rotXF*Math.cos(angle) + rotYF*Math.sin(angle) + (double)width / 2.0;
      double rotY =  - rotXF*Math.sin(angle) + rotYF*Math.cos(angle) + (double)height / 2.0;

      // px and py are also kept as fields, so they hold the last sample afterwards.
      sx += (px = (int)((p.x - rotX) * scaleX));
      sy += (py = (int)((p.y - rotY) * scaleY));

      if (px > xMax) xMax = px;
      if (px < xMin) xMin = px;
      if (py > yMax) yMax = py;
      if (py < yMin) yMin = py;
      cnt++;
    }
    return false;
  }
  
  
  public double getAngle()
  {
    return angle;
  }
}
