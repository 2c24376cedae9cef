/*
 * Paints a split-pane divider with a two-part vertical gradient and a grip image centred on it,
 * and keeps its size at 10 pixels. GVSplitPaneUI creates one divider per split pane. paint fills
 * the clipped area in two gradient halves on a copy of the graphics context. It then draws the
 * grip image and finally lets the base divider paint on top.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class GVSplitPaneDivider extends BasicSplitPaneDivider
{
    private Color controlColor = Color.red;
    private int inset = 2;
    /**
     * Loaded once per divider, at construction, from the shared image registry under the key
     * "SPLITPANE".
     */
    private Image trippleDots = Images.get("SPLITPANE").getImage();
    private Color primaryControlColor = Color.green;

    public GVSplitPaneDivider(BasicSplitPaneUI ui)
    {
        super(ui);
    }

    // The divider always has a fixed size of 10, whatever is requested.
    @Override
    public void setDividerSize(int size)
    {
        super.setDividerSize(10);
    }

    @Override
    public void paint(Graphics g)
    {
        if (splitPane.hasFocus())
        {
            g.setColor(primaryControlColor);
        }
        else
        {
            g.setColor(controlColor);
        }

        Rectangle bounds = g.getClipBounds();
        Insets    insets = getInsets();

        // The gradients go on a copy so that the changed paint does not carry over to the later
        // drawImage and super.paint calls on g.
        Graphics2D g2d   = (Graphics2D) g.create();

        // The gradient endpoints are tied to the component height while the filled rectangles
        // follow the clip, so a partial repaint still lines up with the pixels around it.
        g2d.setPaint(new GradientPaint(0, 0, new Color(0x67707f), 0, getHeight() / 2, new Color(0xffffff)));
        g2d.fillRect(bounds.x, bounds.y, bounds.width, bounds.height / 2);
        g2d.setPaint(new GradientPaint(0, getHeight() / 2, new Color(0xcfe1ff), 0, getHeight(), new Color(0x7f7f7f)));
        g2d.fillRect(bounds.x, bounds.y + bounds.height / 2, bounds.width, bounds.height / 2);
        g2d.dispose();

        Dimension size = getSize();

        // Get the dimensions of the control minus the border.
        size.width -= inset * 2;
        size.height -= inset * 2;

        // Centred on the divider, whatever part of it the clip covers
        int x = getWidth() / 2 - trippleDots.getWidth(null) / 2;
        int y = getHeight() / 2 - trippleDots.getHeight(null) / 2;

        if (insets != null)
        {
            size.width -= insets.left + insets.right;
            size.height -= insets.top + insets.bottom;
            // Example: a 10-pixel-high divider and a 6-pixel-high image give y = 5 - 3 = 2, and
            // the top inset is added to that.
            y += insets.top;
        }

        g.setColor(Color.black);
        g.drawImage(trippleDots, x, y, null);

        // Called last so that the base divider's own drawing lands over the gradient and the grip.
        super.paint(g);
    }
}
