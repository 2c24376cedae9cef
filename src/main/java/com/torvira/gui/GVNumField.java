/*
 * A monospaced text field whose document accepts only digits, minus signs, commas turned into
 * dots, and dots when the precision flag is set, up to a character limit. The getters parse the
 * text back into an int or a double.
 */
package com.torvira.gui;

import java.awt.Font;
import java.math.BigDecimal;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class GVNumField extends GVTextField
{
  boolean precision = false;

  public GVNumField()
  {
    this("");
  }

  public GVNumField(double text, int precision)
  {
    // toPlainString keeps the text free of exponent notation, whose 'E' the document would drop.
    super(BigDecimal.valueOf(round(text, precision)).toPlainString());
    this.precision = true;
    init();
    // init swaps in a new, empty NumDocument that discards the text given to super, so the text is
    // set again here. precision is set before this so that dots survive the filter.
    setText(BigDecimal.valueOf(round(text, precision)).toPlainString());
  }

  public GVNumField(double text)
  {
    super(Double.toString(text));
    precision = true;
    init();
    setText(Double.toString(text));
  }

  public GVNumField(int text)
  {
    super(Integer.toString(text));
    init();
    setText(Integer.toString(text));
  }

  public GVNumField(String text)
  {
    super(text);
    init();
    setText(text);
  }

  private void init()
  {
    setFont(new Font("monospaced", getFont().getStyle(), getFont().getSize()));
    setDocument(new NumDocument(this, 255));
    addKeyListener(this);
    setEditable(true);
  }

  /**
   * override
   */
  public void setText(String text)
  {
    if (text == null)
      text = "";
    super.setText(text);
  }

  public int getValue()
  {
    // Integer.parseInt throws NumberFormatException on empty text or on text with a decimal point.
    return Integer.parseInt(getText());
  }

  public double getDoubleValue()
  {
    double res = 0;
    try
    {
      res = Double.parseDouble(getText());
    }
    catch (Exception e)
    {
      new GVInfoDialog("Wrong format!", getText() + " is not a legal numberformat!", "Please enter a correct number");
    }
    return res;
  }

  public void setMaxNumberOfCharacter(int chars)
  {
    if (chars > 255)
      chars = 255;
    if (!(getDocument() instanceof NumDocument))
      setDocument(new NumDocument(this, chars));
    else
      ((NumDocument) getDocument()).changeNumberOfChar(chars);
  }

  public void setValue(double val)
  {
    setText(Double.toString(val));
  }

  public void setValue(double val, int precision)
  {
    setText(Double.toString(round(val, precision)));
  }

  public void setPrecision(boolean val)
  {
    precision = val;
  }

  public static double round(double value, int precision)
  {
    // Rounds half up at the given number of decimals: round(1.23456, 4) floors 12345.6 + 0.5 to
    // 12346, giving 1.2346.
    return (Math.floor((Math.pow(10, precision)) * value + 0.5) / Math.pow(10, precision));
  }

  protected static class NumDocument extends PlainDocument
  {
    private int numberOfChar;

    private final GVNumField field;

    public NumDocument(GVNumField field, int noc)
    {
      this.field = field;
      numberOfChar = noc;
    }

    public void changeNumberOfChar(int noc)
    {
      numberOfChar = noc;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
      // The length limit is checked before each character is inserted.
      if (getLength() < numberOfChar)
      {
        int pos = offs;
        // Worked example: with a limit of 5, text "123" and "4,56" pasted at the end, the result
        // is "1234." and the remaining characters are dropped.
        for (int i = 0; i < str.length() && getLength() < numberOfChar; i++)
        {
          // Other characters are skipped without notice, and a minus sign is accepted at any
          // position.
          if (Character.isDigit(str.charAt(i)) || ((str.charAt(i) == '-') || ((str.charAt(i) == '.') && field.precision)))
          {
            super.insertString(pos++, str.substring(i, i + 1), a);
          }
          if (str.charAt(i) == ',')
          {
            super.insertString(pos++, ".", a);
          }
        }
      }
    }

    public void remove(int offs, int len) throws BadLocationException
    {
      super.remove(offs, len);
    }
  }
}
