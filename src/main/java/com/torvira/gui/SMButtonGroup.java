package com.torvira.gui;

import com.torvira.stereomerger.main.Property;

import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class SMButtonGroup.
 */
public class SMButtonGroup extends ButtonGroup implements ChangeListener {

    /** The listener. */
    ChangeListener listener;
    
    /** The previous item. */
    Object previousItem = null;
    
    /** The current item. */
    Object currentItem = null;
    
    /** The property key. */
    String propertyKey = null;
    
    /**
     * Adds the.
     *
     * @param button the button
     */
    public void add(GVRadioButton button) {
        // A button that is already selected when added becomes the current item; previousItem is
        // left untouched.
        super.add(button);
        if( button.isSelected()) {
            currentItem = button.getValue();
        }
        // Removing first keeps a button added twice from notifying this group twice per change.
        button.removeChangeListener(this);
        button.addChangeListener(this);
    }
    
    /**
     * Adds the change listener.
     *
     * @param listener the listener
     */
    public void addChangeListener(ChangeListener listener) {
        // Only one listener is kept; a second call replaces the first.
        this.listener = listener;
    }
    
    /**
     * Gets the previous item.
     *
     * @return the previous item
     */
    public Object getPreviousItem() {
        return previousItem;
    }
    
    /**
     * Gets the selected item.
     *
     * @return the selected item
     */
    public Object getSelectedItem() {
        return currentItem;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent ev) {
        // Change events fire for any button model change, not only selection, so only a selected
        // source counts. A repeated event from a button that stays selected is ignored.
        if( ((GVRadioButton) ev.getSource()).isSelected()) {
            Object value = ((GVRadioButton) ev.getSource()).getValue();
            if( value == null ? currentItem == null : value.equals(currentItem)) {
                return;
            }
            previousItem = currentItem;
            currentItem = value;
            if( listener != null) {
                // The forwarded event's source is this group, not the button.
                listener.stateChanged(new ChangeEvent(this));
            }
        }
    }
    
    /**
     * Sets the selected item.
     *
     * @param item the new selected item
     */
    public void setSelectedItem(Object item) {
        // When no value matches, the last button is selected; an empty group changes nothing.
        Enumeration it = getElements();
        GVRadioButton button = null;
        while (it.hasMoreElements()) {
            button = (GVRadioButton) it.nextElement();
            if( button.getValue().equals(item)) {
                button.setSelected(true);
                return;
            }
        }
        if( button != null) {
            button.setSelected(true);
        }
    }
    
    /**
     * Gets the selected button.
     *
     * @return the selected button
     */
    public GVRadioButton getSelectedButton() {
        // When no value matches currentItem, this returns the last button, or null for an empty
        // group.
        Enumeration it = getElements();
        GVRadioButton button = null;
        while (it.hasMoreElements()) {
            button = (GVRadioButton) it.nextElement();
            if( button.getValue().equals(currentItem)) {
                return button;
            }
        }
        return button;
    }
    
    /**
     * Load property.
     *
     * @param key the key
     */
    public void loadProperty(String key) {
        propertyKey = key;
        // Remembers the key so storeProperty writes back under the same key.
        setSelectedItem(Property.get(key));
    }

    /**
     * Store property.
     */
    public void storeProperty() {
        if (propertyKey != null) {
            // The selected value must be a String, or the cast throws. Without loadProperty first,
            // nothing is stored.
            Property.set(propertyKey, (String) getSelectedItem());
        }
    }

    /**
     * Gets the selected index.
     *
     * @return the selected index
     */
    public int getSelectedIndex() {
        // Returns 0 both for the first button and when no button holds currentItem.
        Enumeration it = getElements();
        GVRadioButton button = null;
        int index = 0;
        while (it.hasMoreElements()) {
            button = (GVRadioButton) it.nextElement();
            if( button != null && button.getValue() != null && button.getValue().equals(currentItem)) {
                // button found
                return index;
            }
            index++;
        }
        return 0;
    }
    
    /**
     * Sets the selected index.
     *
     * @param n the new selected index
     */
    public void setSelectedIndex(int n) {
        // An index out of range changes nothing.
        Enumeration it = getElements();
        GVRadioButton button = null;
        int index = 0;
        while (it.hasMoreElements()) {
            button = (GVRadioButton) it.nextElement();
            if (index == n) {
                // button found
                button.setSelected(true);
                break;
            }
            index++;
        }
    }
    
    /**
     * Gets the item at.
     *
     * @param n the n
     * @return the item at
     */
    public GVRadioButton getItemAt(int n) {
        // Returns null when n is out of range.
        Enumeration it = getElements();
        GVRadioButton button = null;
        int index = 0;
        while (it.hasMoreElements()) {
            button = (GVRadioButton) it.nextElement();
            if (index == n) {
                // button found
                return button;
            }
            index++;
        }
        return null;
    }
    
    /**
     * Sets the enabled.
     *
     * @param enable the enable
     * @param n the n
     */
    public void setEnabled(boolean enable, int n) {
        // An index out of range changes nothing.
        Enumeration it = getElements();
        GVRadioButton button = null;
        int index = 0;
        while (it.hasMoreElements()) {
            button = (GVRadioButton) it.nextElement();
            if (index == n) {
                // button found
                button.setEnabled(enable);
                break;
            }
            index++;
        }
    }

}
