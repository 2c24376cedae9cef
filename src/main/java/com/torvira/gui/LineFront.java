/*
 * 10 x 1 panel that forms the short segment before a Line caption, with its reported height fixed
 * at 1.
 */
package com.torvira.gui;

import java.awt.Dimension;

import javax.swing.JPanel;

class LineFront extends JPanel
{
    private final Line line;

    LineFront(Line l)
    {
        super();
        line = l;
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(10, 1);
    }

    @Override
    public int getHeight()
    {
        return 1;
    }
}
