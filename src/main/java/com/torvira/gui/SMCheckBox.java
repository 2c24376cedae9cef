package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.main.Property;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * The Class SMCheckBox.
 */
public class SMCheckBox extends JCheckBox {

    /** The property key. */
    private String propertyKey = null;
    
    /**
     * Instantiates a new sM check box.
     */
    public SMCheckBox() {
        super();
        init();
    }

    /**
     * Instantiates a new sM check box.
     *
     * @param text the text
     */
    public SMCheckBox(String text) {
        super(text);
        init();
    }

    /**
     * Instantiates a new sM check box.
     *
     * @param text the text
     * @param selected the selected
     */
    public SMCheckBox(String text, boolean selected) {
        super(text, selected);
        init();
    }

    /**
     * Instantiates a new sM check box.
     *
     * @param action the action
     */
    public SMCheckBox(Action action) {
        super(action);
        init();
    }

    /**
     * Instantiates a new sM check box.
     *
     * @param icon the icon
     */
    public SMCheckBox(Icon icon) {
        super(icon);
        init();
    }

    /**
     * Instantiates a new sM check box.
     *
     * @param icon the icon
     * @param selected the selected
     */
    public SMCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
        init();
    }

    /**
     * Instantiates a new sM check box.
     *
     * @param text the text
     * @param icon the icon
     */
    public SMCheckBox(String text, Icon icon) {
        super(text, icon);
        init();
    }

    /**
     * Instantiates a new sM check box.
     *
     * @param text the text
     * @param icon the icon
     * @param selected the selected
     */
    public SMCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        init();
    }

    /**
     * Inits the.
     */
    public void init() {
        // Every constructor calls this, so the custom icons replace any icon passed to an Icon
        // constructor.
        setOpaque(false);
        setSelectedIcon(Images.get("CHECKBOX_SELECTED"));
        setIcon(Images.get("CHECKBOX_UNSELECTED"));
    }

    /**
     * setRenderingHints replaces every hint on the graphics with the quality set before the normal
     * paint.
     */
    public void paint(Graphics g) {
        ((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
        super.paint(g);
    }
   
    /**
     * Load property.
     *
     * @param key the key
     */
    public void loadProperty(String key) {
        // Remembers the key so storeProperty writes to the same key.
        propertyKey = key;
        setSelected(Property.getBoolean(key));
    }

    /**
     * Store property.
     */
    public void storeProperty() {
        // Without loadProperty first, there is no key and nothing is stored.
        if (propertyKey != null) {
            Property.setBoolean(propertyKey, isSelected());
        }
    }

}
