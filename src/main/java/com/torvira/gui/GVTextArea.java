/*
 * Scroll pane with a white viewport and a black line border around an inner text component. Text,
 * caret, editability, tab size and key-listener calls are forwarded to that inner component. A
 * width set with setAbsoluteWidth overrides whatever width setBounds receives from layout. Either
 * width pinning or setNoHorizontalScrollBar turns on word wrapping. With no horizontal bar, each
 * setBounds also gives the inner area a width reduced by 32 pixels.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.LineBorder;

public class GVTextArea extends JScrollPane
{
    /**
     * -1 means no pinned width, so the width from layout is used.
     */
    int absoluteWidth = -1;

    int rows = 8;
    GVInnerTextArea textArea = new GVInnerTextArea();
    boolean noHorizontalScrollBar = false;

    public GVTextArea()
    {
        super();
        init();
    }

    private void init()
    {
        JViewport vp = getViewport();

        vp.setBackground(Color.white);
        vp.setOpaque(true);
        setViewportView(textArea);
        setBorder(new LineBorder(Color.black));

        // Example: a 12-point font scrolls 12 pixels per unit and 88 pixels per block.
        getVerticalScrollBar().setUnitIncrement(getFont().getSize());
        getVerticalScrollBar().setBlockIncrement(100-getFont().getSize());
    }

    public void setAbsoluteWidth(int wd)
    {
        absoluteWidth = wd;
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
    }

    public void setAbsoluteWidth(String str)
    {
        // Pixel width of the sample string plus 4 pixels of padding on each side.
        setAbsoluteWidth(getFontMetrics(getFont()).stringWidth(str) + 2 * 4);
    }

    public void setNoHorizontalScrollBar(boolean b)
    {
        noHorizontalScrollBar = b;
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, absoluteWidth != -1 ? absoluteWidth : width, height);
        if (noHorizontalScrollBar)
        {
            // Example: a pane 300 pixels wide gives the inner area an absolute width of 268.
            textArea.setAbsoluteWidth(((absoluteWidth != -1 ? absoluteWidth : width) - 16 * 2));
        }
    }

    @Override
    public void paint(Graphics g)
    {
        ((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
        super.paint(g);
    }

    public String getText()
    {
        return textArea.getText();
    }

    public void setText(String txt)
    {
        textArea.setText(txt);
    }

    public void setCaretPosition(int p)
    {
        textArea.setCaretPosition(p);
    }

    public void setEditable(boolean b)
    {
        textArea.setEditable(b);
    }

    public void setTabsize(int i)
    {
        textArea.setTabSize(i);
    }

    public void setOpaque(boolean b)
    {
        super.setOpaque(b);
        // The null check covers calls made before the field initializers have run, which is the
        // case for any call from the superclass constructor.
        if (textArea != null)
        {
            textArea.setOpaque(b);
        }
    }

    public void addKeyListener(KeyListener l)
    {
        // Listeners are attached to the inner text component, because that component, not the
        // scroll pane, receives the typing.
        textArea.addKeyListener(l);
    }
}
