/*
 * Script function createImage: with exactly two Double arguments it truncates them with intValue
 * (3.9 becomes 3) and returns a new GVImage of that width and height. Any other count or type of
 * argument raises ScriptException with "Parameter mismatch".
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class CreateImageFunction implements Callable {

  @Override
  public String getCallName() {
    return "createImage";
  }

  @Override
  public String getCallDescription() {
    return "img createImage(num width, num height)";
  }
  
  @Override
  public Object call(StereoImage base, ArrayList params) throws ScriptException {
    if (params.size() == 2 && params.get(0) instanceof Double && params.get(1) instanceof Double) {
      int width = ((Double) params.get(0)).intValue();
      int height = ((Double) params.get(1)).intValue();
      int[] data = new GVImage(width, height).getData();
      for (int i = 0; i < data.length; i++) {
        data[i] = 0;
      }
      return new GVImage(width,height);
    } else {
      throw new ScriptException("Parameter mismatch");
    }
  }
}
