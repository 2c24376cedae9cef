package com.torvira.gui;

import com.torvira.stereomerger.main.Property;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.EventListener;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Class SMComboBox.
 */
public class SMComboBox extends JComboBox implements PopupMenuListener {

    /** The dim. */
    Dimension dim = new Dimension(10, 10);
    
    /** The popup size. */
    protected int popupSize = -1;

    
    /**
     * Instantiates a new sM combo box.
     */
    public SMComboBox() {
        prepareCombo();
    }

    /**
     * Instantiates a new sM combo box.
     *
     * @param items the items
     */
    public SMComboBox(Object[] items) {
        super(items);
        prepareCombo();
    }

    /**
     * Instantiates a new sM combo box.
     *
     * @param items the items
     */
    public SMComboBox(Vector items) {
        super(items);
        prepareCombo();
    }

    /**
     * Instantiates a new sM combo box.
     *
     * @param aModel the model
     */
    public SMComboBox(ComboBoxModel aModel) {
        super(aModel);
        prepareCombo();
    }

    /**
     * Prepare combo.
     */
    protected void prepareCombo() {
        // Each combo gets its own UI object, because SMComboBoxUI holds its own arrow button.
        setUI(new SMComboBoxUI());
        this.setBorder(new GVRoundedBorder());
        this.setRenderer(new SMComboBoxRenderer());
        addPopupMenuListener(this);
    }
    
    /**
     * Sets the renderer.
     *
     * @param r the renderer
     */
    public void setRenderer(ListCellRenderer r) {
        // The argument is ignored, so every renderer set on this combo is a new
        // SMComboBoxRenderer.
        super.setRenderer(new SMComboBoxRenderer());
    }
    
    /**
     * Inits the combo.
     *
     * @param listener the listener
     * @param key the key
     * @param pathCapable the path capable
     */
    public void initCombo(EventListener listener, String key, boolean pathCapable) {
        // Makes the combo editable and fills it from the stored property, as a path list or a
        // plain list.
        setEditable(true);
        setRenderer(new SMComboBoxRenderer());
        setArray(pathCapable?Property.getPathArray(key) : Property.getArray(key));
        // Removing the focus listener before adding it keeps repeated initCombo calls from
        // registering it twice.
        if (listener instanceof FocusListener) {
            removeFocusListener((FocusListener) listener);
            addFocusListener((FocusListener) listener);
        }
        if (listener instanceof KeyListener) {
            getEditor().getEditorComponent().removeKeyListener((KeyListener) listener);
            addKeyListener((KeyListener) listener);
        }
        // Calls the superclass directly, because this class's setOpaque does nothing.
        super.setOpaque(true);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#setOpaque(boolean)
     */
    public void setOpaque(boolean opaque) {
        // we need to always paint it
    }
    
    /**
      * Sets the array.
      *
      * @param v the new array
      */
     public void setArray(Object[] v) {
         setModel(new DefaultComboBoxModel(v));
     }
    
    /* (non-Javadoc)
     * @see java.awt.Component#addKeyListener(java.awt.event.KeyListener)
     */
    public void addKeyListener(KeyListener l) {
        // Key listeners go to the editor component, so they receive typing in the editable field
        // and the combo itself gets none.
        getEditor().getEditorComponent().addKeyListener(l);
    }
    
    /**
     * Sets the size.
     *
     * @param str the str
     */
    public void setSize( String str) {
        // Width is the text width plus 10 pixels, and height is the font size plus 11; a 12 point
        // font gives 23 pixels.
        dim = new Dimension(
            getFontMetrics(getFont()).stringWidth(str)+10,
            getFont().getSize()+11);
        // Setting minimum, preferred and maximum to the same size pins it in any layout.
        super.setSize(dim);
        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);
    }
    

    /* (non-Javadoc)
     * @see java.awt.Component#setBackground(java.awt.Color)
     */
    public void setBackground(Color b) {
        // The argument is ignored; the background always comes from the UIManager key.
        super.setBackground((Color)UIManager.get("StereoMerger.panel.background"));        
    }

    /**
     * Sets the selected item.
     *
     * @param ob the new selected item
     */
    public void setSelectedItem(Object ob) {
        // A String that Utility.isNullOrEmpty accepts selects the first item when there is one. A
        // plain null is not a String and goes to the superclass.
        if( ob instanceof String && Utility.isNullOrEmpty((String)ob) && getItemCount()>0) {
            super.setSelectedIndex(0);
        } else {
            super.setSelectedItem(ob);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        ((Graphics2D) g).setRenderingHints(RenderHints.renderHints);
        super.paint(g);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing
     * .event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        // -1 keeps the default popup width and position.
        if( popupSize==-1) return;

        JComboBox cb = (SMComboBox) event.getSource();
        Accessible child = cb.getUI().getAccessibleChild(cb, 0);
        if (!(child instanceof JPopupMenu)) {
            return;
        }

        // Widens the popup's first component to popupSize and keeps its preferred height.
        final JComponent comp = (JComponent) ((JPopupMenu) child)
                .getComponent(0);
        final Dimension size = comp.getPreferredSize();
        size.width = popupSize;
        comp.setPreferredSize(size);

        //adjust location
        Point pt = getLocation();
        // Places the popup to the right of the combo and its arrow button, with a 2 pixel gap, and
        // lifts it by both heights plus 8 pixels.
        GVButton button = ((SMComboBoxUI) getUI()).button;
        ((JPopupMenu) child).setLocation(
                pt.x+getWidth()+button.getWidth()+2,
                pt.y-button.getHeight()-getHeight()-8);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent event) {
        // nothing to do
    }
}
