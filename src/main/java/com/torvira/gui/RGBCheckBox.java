/*
 * Panel of three checkboxes for the red, green and blue channels, all selected at first. Each
 * state change of a box is passed on to the registered ChangeListeners as a new event whose source
 * is the panel. Selection can be read or set as three booleans or as a 3-bit mask with red 4,
 * green 2 and blue 1.
 */
package com.torvira.gui;

import com.torvira.stereomerger.lang.Lang;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RGBCheckBox extends GVPanel implements ChangeListener
{
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    ArrayList changeListeners = new ArrayList();
    SMCheckBox red = new SMCheckBox(Lang.get("Red"));
    SMCheckBox green = new SMCheckBox(Lang.get("Green"));
    SMCheckBox blue = new SMCheckBox(Lang.get("Blue"));
    final static int RED = 0x4, GREEN = 0x2, BLUE = 0x1;
    
    public RGBCheckBox()
    {
      super();
      red.setSelected(true);
      green.setSelected(true);
      blue.setSelected(true);
      red.addChangeListener(this);
      green.addChangeListener(this);
      blue.addChangeListener(this);
      
      this.add(red);
      this.add(green);
      this.add(blue);
    }
    
    public void addChangeListener(ChangeListener l)
    {
        changeListeners.add(l);
    }
    
    public void removeChangeListener(ChangeListener l)
    {
        changeListeners.remove(l);
    }
    
    // Forwards a change of any channel box to the listeners, with this component as source.
    public void stateChanged(ChangeEvent e)
    {
        // A fresh event with the panel as source, so listeners never see the individual checkbox.
        ChangeEvent changeEvent = new ChangeEvent(this);

        for (int i = 0; i < changeListeners.size(); i++)
        {
            ((ChangeListener) changeListeners.get(i)).stateChanged(changeEvent);
        }
    }
    
    public void setSelected(boolean r, boolean g, boolean b)
    {
        red.setSelected(r);
        green.setSelected(g);
        blue.setSelected(b);
    }
    
    public boolean isRedSelected()
    {
        return red.isSelected();
    }
    
    public boolean isGreenSelected()
    {
        return green.isSelected();
    }
    
    public boolean isBlueSelected()
    {
        return blue.isSelected();
    }
    
    public void setSelected(int selected)
    {
        // Example: a mask of 5 (binary 101) selects red and blue and clears green; bits above the
        // lowest three are ignored.
        setSelected((selected & RED) == RED, (selected & GREEN) == GREEN, (selected & BLUE) == BLUE);
    }
    
    public int getSelectedInt()
    {
        // Each channel owns a separate bit, so the sum works as a bitwise OR; all three selected
        // gives 7.
        return ((isRedSelected() ? RED : 0)+(isGreenSelected() ? GREEN : 0)+(isBlueSelected() ? BLUE : 0));
    }
}
