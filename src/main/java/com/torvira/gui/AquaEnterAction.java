/*
 * Enter-key action for a combo box. Table-cell editors commit the list's current row. Otherwise an
 * open popup commits and closes. With the popup closed, Enter is passed on to the root pane's
 * window-wide Enter binding.
 */
package com.torvira.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class AquaEnterAction extends AbstractAction {


  public void actionPerformed(ActionEvent e) {
    JComboBox  comboBox = (JComboBox)e.getSource();
    if ( !comboBox.isEnabled() ){
      return;
    }

    Boolean isTableCellEditor = (Boolean)comboBox.getClientProperty("JComboBox.isTableCellEditor");
    // Requires an SMComboBoxUI; other UIs make this cast fail.
    SMComboBoxUI smComboUI = (SMComboBoxUI)comboBox.getUI();
    // As a table-cell editor, the list row is committed whether or not the popup is open, and the
    // popup is left as it is.
    if ( isTableCellEditor != null && isTableCellEditor.equals(Boolean.TRUE) ){
      comboBox.setSelectedIndex( smComboUI.getPopup().getList().getSelectedIndex() );
    } else {
      if ( comboBox.isPopupVisible() ){
        comboBox.setSelectedIndex( smComboUI.getPopup().getList().getSelectedIndex() );
        comboBox.setPopupVisible( false );
      } else {
        // As a special case, Enter can trigger a default button to be pressed.
        JRootPane rootPane = SwingUtilities.getRootPane(comboBox);
        if ( rootPane != null ) {
          InputMap  im = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
          ActionMap am = rootPane.getActionMap();
          if (im != null && am != null) {
            // Looks up whatever action the window binds to plain Enter and runs it with this same
            // event. Each lookup step stops quietly on null.
            Object obj = im.get( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            if ( obj != null ){
              Action action = am.get(obj);
              if ( action != null) {
                action.actionPerformed(e);
              }
            }
          }
        }
      }
    }
  }

}
