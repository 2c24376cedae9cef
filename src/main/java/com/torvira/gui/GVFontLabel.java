/*
 * Shows a font's name beside a fixed sample text, "AbCdE", on one row: the name label takes the
 * spare width and the sample sits at the row's end. A foreground colour goes to both labels, but a
 * font goes only to the sample. getFontName reads the name back from the label text.
 */
package com.torvira.gui;

import com.torvira.stereomerger.main.Security;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;

public class GVFontLabel extends GVPanel {
  GVLabel name = new GVLabel("");
  GVLabel ex = new GVLabel("AbCdE");
  
  public GVFontLabel(String name) {
    this.name.setText(name);
    setOpaque(true);
    
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets.right = 2;
    gridBagConstraints.insets.left = 2;
    add(this.name,gridBagConstraints); 
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    add(ex,gridBagConstraints);
  }
  
  public void setForeground(Color c) {
    if(name == null || ex == null) //in superclassen sätter vi color förrän vi har skapat objekten!
      return;
    name.setForeground(c);
    ex.setForeground(c);
  }
  
  /**
   * On Linux the call is ignored, so the sample keeps its current font. The name label never
   * receives f.
   */
  public void setAbsoluteFont(Font f) {
    if(Security.isLinux())
      return;
    ex.setFont(f);
  }
  
  public String getFontName() {
    return name.getText();
  }
  
}
