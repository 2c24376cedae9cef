/*
 * Panel that draws a heading in the look-and-feel title font, with a drop shadow, optionally after
 * an icon. Each constructor measures the text once and stores the result in width and height.
 * setBounds, getSize, getMinimumSize, getPreferredSize and getHeight then always report that
 * height and never a width below the measured one. paint measures the text again with its real
 * graphics context the first time and caches that in bounds.
 */
package com.torvira.gui;

import com.torvira.util.SMMath;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class GVTitle extends GVPanel
{
    Image image = null;
    String title = "";
    Font font;
    /**
     * Cached string bounds from the first paint, used for centring on every later paint.
     */
    Rectangle2D bounds = null;
    int height = 0;
    int width = 0;

    public GVTitle(ImageIcon icon, String txt)
    {
        image = icon.getImage();
        title = txt;
        font = UIManager.getFont("Title.font");

        Rectangle2D bnds  = getFontMetrics(font).getStringBounds(txt, getGraphics());
        // Example: text 100 x 16 with a 24-pixel icon gives 100 + 72 = 172 wide and max(24, 16) +
        // 4 = 28 high.
        Dimension   ps    = new Dimension((int) bnds.getWidth() + icon.getIconWidth() * 3, SMMath.max(icon.getIconHeight(),
                                (int) bnds.getHeight()) + 2 * 2);

        setPreferredSize(ps);
        height = (int) ps.getHeight();
        width  = (int) ps.getWidth();
    }

    public GVTitle(String txt, int fontSize)
    {
        image = null;
        title = txt;
        font  = UIManager.getFont("Title.font");
        if (fontSize != 0)
        {
            // A fontSize of 0 keeps the look-and-feel font size; any other value replaces it.
            font = new Font(font.getFontName(), font.getStyle(), fontSize);
        }

        Rectangle2D bnds = getFontMetrics(font).getStringBounds(txt, getGraphics());
        Dimension   ps   = new Dimension((int) bnds.getWidth(), (int) bnds.getHeight());

        setPreferredSize(ps);
        height = (int) ps.getHeight();
        width  = (int) ps.getWidth();
    }

    @Override
    public void setBounds(int x, int y, int wd, int hd)
    {
        // Height is fixed at the measured value, and width never drops below the measured width.
        super.setBounds(x, y, SMMath.max(wd, width), height);
    }

    @Override
    public Dimension getPreferredSize()
    {
        Dimension ps = super.getPreferredSize();

        ps.setSize(width, height);
        return ps;
    }

    @Override
    public Dimension getSize()
    {
        Dimension size = super.getSize();

        size.setSize(SMMath.max(super.getWidth(), width), height);
        return size;
    }

    @Override
    public Dimension getMinimumSize()
    {
        Dimension ps = super.getMinimumSize();

        ps.setSize(SMMath.max(super.getWidth(), width), height);
        return ps;
    }

    /**
     * paint relies on this measured height for vertical centring, whatever bounds layout has set.
     */
    @Override
    public int getHeight()
    {
        return height;
    }

    // Draws the optional icon and the centred title with a drop shadow.
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2d    = (Graphics2D) g.create();

        g2d.setRenderingHints(RenderHints.renderHints);
        if (image != null)
        {
            // The icon sits at the left edge, vertically centred.
            g2d.drawImage(image, 0, getHeight() / 2 - image.getHeight(null) / 2, null);
        }
        g2d.setFont(font);
        if (bounds == null)
        {
            bounds = g2d.getFontMetrics().getStringBounds(title, g2d);
        }
        int x = (int) (getWidth() / 2 - bounds.getWidth() / 2);
        // The baseline is the middle plus a third of the text height. Example: height 28 and text
        // 16 high give y = 14 + 5 = 19.
        int y = (int) (getHeight() / 2 + bounds.getHeight() / 3);

        // The shadow is drawn first at the offset from "Title.shadow.pos", and the foreground text
        // is drawn over it.
        Point p = (Point) UIManager.get("Title.shadow.pos");

        g2d.setColor(UIManager.getColor("Title.shadow"));
        g2d.drawString(title, x + p.x, y + p.y);
        g2d.setColor(UIManager.getColor("Title.foreground"));
        g2d.drawString(title, x, y);
        g2d.dispose();
    }
}
