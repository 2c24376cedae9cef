package com.torvira.stereoimage;

import com.torvira.gui.GVTextField;

import javax.swing.text.PlainDocument;

/**
 * The editor's file name field. It holds the full save path, so unlike a GVTextField its text has
 * no length cap.
 */
class SMFileNameField extends GVTextField
{
  SMFileNameField(String text)
  {
    super(text);
    setDocument(new PlainDocument());
    setText(text);
  }

  public void setText(String text)
  {
    super.setText(text);
    setToolTipText(getText().length() == 0 ? null : getText());
  }
}
