/*
 * Single-line text field with a rounded border and a document capped at 255 characters. setText
 * accepts null and always moves the caret back to the start. loadProperty reads a Property value
 * and remembers its key; storeProperty writes the current text back under that key, and does
 * nothing before a key has been loaded. Enabling is mapped onto editability. Width can be pinned
 * for setBounds or derived from the pixel width of a sample string plus 8.
 */
package com.torvira.gui;

import com.torvira.stereomerger.main.Property;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class GVTextField extends JTextField implements KeyListener
{
    /**
     * Stays null until loadProperty is called.
     */
    private String propertyKey = null;
    public final static int TEXTFIELDWIDTH = 150;
    public final static int BORDEROFFSET = 8;
    /**
     * -1 means setBounds keeps the width it is given.
     */
    private int absoluteWidth = -1;

    public GVTextField(String txt)
    {
        super(txt);
        setEditable(true);
        setSize();
        setEnabled(true);
        setOpaque( true );
        addKeyListener(this);
        setMaxNumberOfCharacter(255);
        // Needed because installing the LimitedDocument replaces the document that held the
        // constructor text. The text is inserted again here and cut to the limit.
        setText(txt);

        GVRoundedBorder savedborder = new GVRoundedBorder();
        EmptyBorder     innerborder = new EmptyBorder(2, 2, 2, 2);

        setBorder(new CompoundBorder(savedborder, innerborder));
    }

    // Enabling is mapped onto the editable state of the field.
    @Override
    public void setEnabled(boolean b)
    {
        boolean flag = isVisible();

        setVisible(false);
        // Only editability changes; the base enabled flag is left alone, which is why isEnabled
        // reports isEditable instead.
        super.setEditable(b);
        if (b)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            setForeground(UIManager.getColor("TextField.foreground"));
        }
        else
        {
            setCursor(Cursor.getDefaultCursor());
            setForeground(UIManager.getColor("TextField.disabled.foreground"));
        }
        setVisible(flag);
    }

    public boolean isEnabled()
    {
        return isEditable();
    }

    public void setSize()
    {
        // Height is the font size plus 8, so a 12-point font gives 150 x 20.
        super.setSize(TEXTFIELDWIDTH, getFont().getSize() + BORDEROFFSET);
    }

    public void setSize(int wd)
    {
        super.setSize(wd, getFont().getSize() + BORDEROFFSET);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, absoluteWidth != -1 ? absoluteWidth : width, height);
    }

    public void setAbsoluteWidth(String str)
    {
        // Example: a string 60 pixels wide pins the width at 68.
        absoluteWidth = getFontMetrics(getFont()).stringWidth(str) + BORDEROFFSET;
    }

    public void setAbsoluteWidth(int wd)
    {
        absoluteWidth = wd;
    }

    public void setSize(String str)
    {
        // Size, preferred, minimum and maximum are all set to the same dimension, so layouts that
        // honour these cannot stretch or shrink the field.
        Dimension d = new Dimension(getFontMetrics(getFont()).stringWidth(str) + BORDEROFFSET,
                                    getFont().getSize() + BORDEROFFSET);

        super.setSize(d);
        super.setPreferredSize(d);
        super.setMinimumSize(d);
        super.setMaximumSize(d);
    }

    public void setPreferredSize(String str)
    {
        super.setPreferredSize(new Dimension(getFontMetrics(getFont()).stringWidth(str) + BORDEROFFSET, getFont().getSize()
                + BORDEROFFSET));
    }

    public void keyPressed(KeyEvent keyevent) {}

    public void keyReleased(KeyEvent keyevent) {}

    public void keyTyped(KeyEvent keyevent) {}

    @Override
    public void setText(String string)
    {
        if (string != null)
        {
            super.setText(string);
        }
        else
        {
            super.setText("");
        }

        setCaretPosition(0);
    }

    /**
     * Any object is shown through its toString, and null gives an empty field.
     */
    public void setText(Object string)
    {
        if (string != null)
        {
            super.setText(string.toString());
        }
        else
        {
            super.setText("");
        }

        setCaretPosition(0);
    }

    public void setMaxNumberOfCharacter(int maxNumberOfCharacter)
    {
        // Limits above 255 are capped. Smaller values pass unchanged, so a limit of 0 makes the
        // field accept no text.
        if (maxNumberOfCharacter > 255)
        {
            maxNumberOfCharacter = 255;
        }

        // Only the first call installs a new document. Later calls change the limit of the
        // existing document, so its current text is kept.
        if (!(getDocument() instanceof LimitedDocument))
        {
            setDocument(new LimitedDocument(maxNumberOfCharacter));
        }
        else
        {
            ((LimitedDocument) getDocument()).changeNumberOfChar(maxNumberOfCharacter);
        }
    }

    @Override
    public void paint(Graphics g)
    {
        ((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
        super.paint(g);
    }

    public void loadProperty(String pKey)
    {
        propertyKey = pKey;
        // Goes through the null-tolerant setText, so a null value leaves the field empty.
        setText(Property.get(pKey));
    }

    public void storeProperty()
    {
        if (propertyKey != null)
        {
            Property.set(propertyKey, getText());
        }
    }

    public boolean isEmpty()
    {
        // Text made only of whitespace counts as empty.
        return (getText() == null) || getText().trim().equals("");
    }
}
