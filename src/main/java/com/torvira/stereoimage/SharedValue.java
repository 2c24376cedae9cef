package com.torvira.stereoimage;

/**
 * A float shared by reference among marker points and a filter, so moving one marker moves all
 * points that hold the same value.
 */
public class SharedValue
{
   private float value;

   public SharedValue(float value)
   {
      this.value = value;
   }

   public float getValue()
   {
      return value;
   }

   public void setValue(float val)
   {
      value = val;
   }

   public void addValue(float delta)
   {
      setValue(getValue() + delta);
   }
}
