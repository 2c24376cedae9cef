/*
 * Groups one APP1 and one APP2 segment object, both package-visible.
 */
package com.torvira.jpeg;

public class MPO
{
  APP1 app1;
  APP2 app2;
}
