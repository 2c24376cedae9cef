/*
 * Swing combo box look with a custom arrow button, a themed popup list and key actions that move
 * the highlight one step without wrapping. The arrow button is a public final field so the owning
 * combo can read its size. The basic UI calls createArrowButton and createPopup while installing,
 * and both hand back objects built from this class's fields.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

class SMComboBoxUI extends BasicComboBoxUI {

    /** The button. */
    public final GVButton button = new GVButton(Images.get("DOWN"));
    
    /**
     * Instantiates a new sM combo box ui.
     */
    public SMComboBoxUI() {
        super();
    }
    
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createArrowButton()
     */
    protected JButton createArrowButton() {
        // Keeps the arrow from taking keyboard focus away from the combo when clicked.
        button.setFocusable(false);
        return button;
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createPopup()
     */
    protected ComboPopup createPopup() {
        BasicComboPopup popup = new BasicComboPopup(this.comboBox);
        // The border field declared below is already set here, because field initializers run at
        // construction, before the basic UI calls createPopup.
        popup.setBorder(border);
        popup.getAccessibleContext().setAccessibleParent(this.comboBox);
        popup.getList().setBackground((Color)UIManager.get("ComboBox.list.background"));
        popup.getList().setForeground((Color)UIManager.get("ComboBox.foreground"));
        // Selection colours swap the list colours: the background, brightened, becomes the text
        // colour, and the foreground, darkened, becomes the fill.
        popup.getList().setSelectionForeground(((Color)UIManager.get("ComboBox.list.background")).brighter());
        popup.getList().setSelectionBackground(((Color)UIManager.get("ComboBox.foreground")).darker());
        return popup;
    }

    GVRoundedBorder border = new GVRoundedBorder();
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicComboBoxUI#installKeyboardActions()
     */
    protected void installKeyboardActions() {
        super.installKeyboardActions();
        // Puts Aqua action instances under the basic selectNext key and under the aqua-named keys.
        comboBox.getActionMap().put("selectNext", new AquaDownAction());
        comboBox.getActionMap().put("aquaSelectNext", new AquaDownAction());
        comboBox.getActionMap().put("aquaSelectPrevious", new AquaUpAction());
        comboBox.getActionMap().put("aquaEnterPressed", new AquaEnterAction());
    }
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicComboBoxUI#hiliteNextPossibleValue()
     */
    protected void hiliteNextPossibleValue() {
        int selectedIndex = listBox.getSelectedIndex();
        // Stops at the last item with no wraparound: with 5 items and index 4 nothing moves and
        // only a repaint happens.
        if (selectedIndex < comboBox.getModel().getSize() - 1) {
            listBox.setSelectedIndex(selectedIndex + 1);
            listBox.ensureIndexIsVisible(selectedIndex + 1);
        }
        comboBox.repaint();
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicComboBoxUI#hilitePreviousPossibleValue()
     */
    protected void hilitePreviousPossibleValue() {
        int selectedIndex = listBox.getSelectedIndex();
        if (selectedIndex > 0 ) {
            listBox.setSelectedIndex(selectedIndex-1);
            listBox.ensureIndexIsVisible(selectedIndex-1);
        }
        comboBox.repaint();
    }

    /**
     * Gets the popup.
     *
     * @return the popup
     */
    public ComboPopup getPopup() {
        return popup;
    }
}
