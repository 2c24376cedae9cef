package com.torvira.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Class SMComboBoxRenderer.
 */
public class SMComboBoxRenderer extends BasicComboBoxRenderer {
    
    /** The no focus border. */
    protected static Border noFocusBorder = new EmptyBorder(2, 1, 2, 1);
    
    /**
     * Instantiates a new sM combo box renderer.
     */
    public SMComboBoxRenderer() {
        super();
        setOpaque(true);
        setBorder(noFocusBorder);
    }
    
    
    /**
     * Gets the preferred size.
     *
     * @return the preferred size
     */
    public Dimension getPreferredSize() {
        Dimension size;

        // Empty text measures with zero height, so a space is measured and the empty text
        // restored; empty rows stay as tall as filled ones.
        if ((this.getText() == null) || (this.getText().equals(""))) {
            setText(" ");
            size = super.getPreferredSize();
            setText("");
        } else {
            size = super.getPreferredSize();
        }

        return size;
    }

    
    
    
    /* (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component returnValue = this;

        if (value instanceof Icon) {
            setIcon((Icon) value);
        } else {
            // A component value is returned as the cell itself and gets the colors below.
            if (value != null && value instanceof JComponent) {
                returnValue = (Component) value;
            } else { setText((value == null) ? "" : value.toString());
            }
        }

        if (isSelected) {
            returnValue.setBackground((Color)UIManager.get("ComboBox.selectedBackground"));
            returnValue.setForeground((Color)UIManager.get("ComboBox.selectedForeground"));
        } else {
            returnValue.setBackground(list.getBackground());
            returnValue.setForeground(list.getForeground());
        }

        // The font is set on this renderer even when a component value is returned instead.
        setFont(list.getFont()); return returnValue;
    }

    /**
     * A subclass of BasicComboBoxRenderer that
     * implements UIResource.
     * UIResource is a tagging interface that identifies
     * objects created by the UI from those
     * created by the application.
     *
     * @see javax.swing.plaf.UIResource
     */
    public static class UIResource extends BasicComboBoxRenderer implements javax.swing.plaf.UIResource {

    }

}
