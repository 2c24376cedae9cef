/*
 * A SharedValue read live as the mean of two other shared values; the superclass receives the mean
 * only at construction, and setValue has no effect.
 */
package com.torvira.stereoimage;

public class DualSharedValue extends SharedValue
{
   SharedValue value;
   SharedValue value2;
   
   public DualSharedValue (SharedValue v1, SharedValue v2)
   {
      super((v1.getValue() + v2.getValue()) / 2);
      this.value = v1;
      this.value2 = v2;
   }

   public float getValue() 
   { 
      return (this.value.getValue() + this.value2.getValue()) / 2;
   }
   
   public void setValue(float val)
   {
      // derived from the two wrapped values; setting is ignored
   }
}
