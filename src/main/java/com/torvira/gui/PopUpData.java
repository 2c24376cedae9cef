/*
 * Holder for a parent name and an x, y position, all set once by the constructor.
 */
package com.torvira.gui;

class PopUpData
{
    public String parent;
    public int x;
    public int y;

    public PopUpData(String str, int x1, int y1)
    {
        parent = str;
        x      = x1;
        y      = y1;
    }
}
