/*
 * Key action for a combo box: when the box is enabled and showing, it highlights the next entry if
 * the popup is open, or else opens the popup.
 */
package com.torvira.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

class AquaDownAction extends AbstractAction {
  public void actionPerformed(ActionEvent e) {
    JComboBox       comboBox = (JComboBox)e.getSource();
    if ( !comboBox.isEnabled() || !comboBox.isShowing() ) {
      return;
    }
    if ( comboBox.isPopupVisible() ){
      // Requires the combo box UI to be an SMComboBoxUI; any other UI makes this cast throw.
      SMComboBoxUI smComboUI = (SMComboBoxUI)comboBox.getUI();
      smComboUI.hiliteNextPossibleValue();
    } else {
      comboBox.setPopupVisible( true );
    }
  }

}
