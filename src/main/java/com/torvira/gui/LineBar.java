/*
 * 1 x 1 panel used as the stretching bar of a Line; getHeight always reports 1, whatever bounds
 * layout assigns.
 */
package com.torvira.gui;

import java.awt.Dimension;

import javax.swing.JPanel;

class LineBar extends JPanel
{
    private final Line line;

    LineBar(Line l)
    {
        super();
        line = l;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(1, 1);
    }

    @Override
    public int getHeight()
    {
        return 1;
    }
}
