/*
 * Script function rgb that packs three Double arguments into one 24-bit RGB value returned as a
 * Double. Each value is truncated to an int and masked to 8 bits, so 300 becomes 44; e.g. rgb(255,
 * 128, 0) gives 16744448. A wrong count or non-Double argument throws ScriptException.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.util.ArrayList;

public class RgbFunction implements Callable
{

   public String getCallName()
   {
      return "rgb";
   }

   public String getCallDescription()
   {
      return "num rgb(num red, num green, num blue)";
   }

   public Object call(StereoImage stereoimage, ArrayList arraylist)
      throws ScriptException
   {
      if(arraylist.size() != 3 || !(arraylist.get(0) instanceof Double) || !(arraylist.get(1) instanceof Double) || !(arraylist.get(2) instanceof Double))
         throw new ScriptException("Parameter mismatch");
      else
         return new Double(((((Double)arraylist.get(0)).intValue() & 0xff) << 16) + ((((Double)arraylist.get(1)).intValue() & 0xff) << 8) + (((Double)arraylist.get(2)).intValue() & 0xff));
   }
}
