/*
 * Plain text document that caps its length at a set number of characters. It can mirror a
 * character count into a text component or label. Each insert and each removal refreshes that
 * counter. An insert is cut to the room left, and dropped entirely once the document is full.
 */
package com.torvira.gui;

import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument
{
    private int numberOfChar;
    private Object counter = null;
    private boolean available = false;

    public LimitedDocument(int nChar)
    {
        super();
        numberOfChar = nChar;
    }

    /**
     * Existing text is not trimmed, and the counter is not refreshed, until the next edit.
     */
    public void changeNumberOfChar(int nChar)
    {
        numberOfChar = nChar;
    }

    // The counter shows the remaining characters if available is true, otherwise the used ones.
    public void setCounter(Object counter, boolean available)
    {
        this.counter = counter;
        this.available = available;
        updateCounter();
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
    {
        if (getLength() < numberOfChar)
        {
            // Example: a limit of 10 with 7 characters present leaves 3, so pasting "hello"
            // inserts "hel".
            int left = numberOfChar - getLength();

            if ((left < str.length()) && (left > 0))
            {
                str = str.substring(0, left);
            }
            super.insertString(offset, str, a);
            updateCounter();
        }
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException
    {
        super.remove(offset, length);
        updateCounter();
    }

    private void updateCounter()
    {
        if (counter != null)
        {
            // With available set, 7 of 10 characters shows 3; otherwise it shows 7.
            String counterTxt =
                new Integer(available
                            ? (numberOfChar - getLength())
                            : getLength()).toString();

            // Counters of any other type are ignored silently.
            if (counter instanceof JTextComponent)
            {
                ((JTextComponent) counter).setText(counterTxt);
            }
            else if (counter instanceof JLabel)
            {
                ((JLabel) counter).setText(counterTxt);
            }
        }
    }
}
