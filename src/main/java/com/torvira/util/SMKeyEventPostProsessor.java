/*
 * Handles shortcut keys for the whole application from one shared instance. That instance
 * registers itself with the keyboard focus manager when getInstance() first creates it. Each
 * screen obtains an SMKeyMapContainer through getKeyMapContainer(), which also adds it to the list
 * checked here. For every key press that does not come from a text, combo-box or button component,
 * the first showing container that maps the key triggers its target, and the event is marked
 * consumed. A container leaves the list when its clear() calls removeKeyMaps().
 */
package com.torvira.util;

import java.awt.Component;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

public class SMKeyEventPostProsessor implements KeyEventPostProcessor {

  Vector keyMap= new Vector();

  static SMKeyEventPostProsessor theInstance=null;

  /**
   * The instance is created on the first call, and its constructor registers it with the focus
   * manager, so it is registered once.
   */
  public static SMKeyEventPostProsessor getInstance() {
     if (theInstance == null) {
         theInstance = new SMKeyEventPostProsessor();
     }
     return theInstance;
  }

  private SMKeyEventPostProsessor() {
     KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(this);
  }

  @Override
  public boolean postProcessKeyEvent(KeyEvent e) {
     boolean consumed = false;
     Component sourceComponent = e.getComponent();
     // Key presses on these components are left to the components themselves, and this method
     // returns false for them.
     boolean isTextBoxEvent =(sourceComponent instanceof JTextComponent || sourceComponent instanceof JComboBox || sourceComponent instanceof AbstractButton);
     if ( e.getID() == KeyEvent.KEY_PRESSED && !isTextBoxEvent) {
        Object theTarget=null;
        Iterator it= keyMap.iterator();
        // Containers are tried in the order they were handed out, and the first match wins.
        // Containers whose component is not showing are passed over.
        while(it.hasNext()) {
            SMKeyMapContainer theMapContainer = (SMKeyMapContainer )it.next();
            if ( theMapContainer.isValid() ) { // Make sure the attached component is still valid
                theTarget = theMapContainer.get(e);
                if (theTarget != null) {
                   handleObject(theTarget,e);
                   consumed = true;
                   break;
                }
            }
        }
      }
      return consumed;
  }

  private void handleObject(Object theTarget,KeyEvent e) {
    // JRadioButton is itself an AbstractButton, so it must be tested first to be selected rather
    // than clicked.
    if (theTarget instanceof GVKeyListener) {
          ((GVKeyListener)theTarget).keyTyped(e);
    } else if (theTarget instanceof JRadioButton) {
          handleRadioButton((JRadioButton)theTarget,e);
    } else if (theTarget instanceof AbstractButton) {
          handleButton((AbstractButton)theTarget,e);
    }
  }

  private void handleRadioButton(JRadioButton rb,KeyEvent e) {
    // A disabled radio button ignores the key; an enabled one is selected without firing a click.
    if (rb.isEnabled()) rb.setSelected(true);
  }

  private void handleButton(AbstractButton ab, KeyEvent e) {
    if (ab.isEnabled()) ab.doClick();
  }

  public SMKeyMapContainer getKeyMapContainer(Component applicableComponent) {
     SMKeyMapContainer mapContainer = new SMKeyMapContainer(this,applicableComponent);
     keyMap.add(mapContainer);
     return mapContainer;
  }

  public void removeKeyMaps(SMKeyMapContainer keyMapCont) {
      keyMap.remove(keyMapCont);
  }

}
