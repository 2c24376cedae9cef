/*
 * Key action for a combo box: when the box is enabled and showing, it highlights the previous
 * entry if the popup is open, or else opens the popup.
 */
package com.torvira.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

class AquaUpAction extends AbstractAction {
  public void actionPerformed(ActionEvent e) {
    JComboBox       comboBox = (JComboBox)e.getSource();
    if ( !comboBox.isEnabled() || !comboBox.isShowing() ) {
      return;
    }
    if ( comboBox.isPopupVisible() ){
      SMComboBoxUI smComboUI = (SMComboBoxUI)comboBox.getUI();
      // Requires an SMComboBoxUI; any other UI makes the cast above throw.
      smComboUI.hilitePreviousPossibleValue();
    } else {
      comboBox.setPopupVisible(true);
    }
  }

}
