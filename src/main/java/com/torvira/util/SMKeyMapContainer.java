/*
 * Maps Integer keys to targets that SMKeyEventPostProsessor triggers. A key is stored either as
 * its character value or as keyCode << 16 plus the extended modifiers. get(KeyEvent) tries the
 * keyCode form first and falls back to the character.
 */
package com.torvira.util;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractButton;

public class  SMKeyMapContainer extends HashMap {

    private Component component;
    private SMKeyEventPostProsessor prosessor;

    protected SMKeyMapContainer(SMKeyEventPostProsessor mP, Component associatedComponent) {
        prosessor = mP;
        component = associatedComponent;
    }

    /**
     * Maps whose component is missing or not on screen are skipped by the processor.
     */
    public boolean isValid() {
        return (component != null && component.isShowing());
    }

    public void mapKeyTo(Object theTarget, char theKey) {
        put(new Integer(theKey), theTarget); 
    }
    
    public void mapKeyTo(AbstractButton theTarget, char theKey, char theKey2) {
       this.mapKeyTo(theTarget, theKey);
       this.mapKeyTo(theTarget, theKey2); 
    }

    public Object get(KeyEvent e) {
       // For example, keyCode 65 with Ctrl (modifier mask 128) looks up 4259840 + 128 = 4259968.
       // Failing that, it looks up the character, such as 97 for 'a'. With a nonzero keyCode this
       // key is at least 65536, above any char value.
       Object returnValue = this.get(new Integer((e.getKeyCode()<<16)+e.getModifiersEx()));      
       if (returnValue == null) {
          returnValue = this.get(new Integer(e.getKeyChar()));       
       }
       return returnValue;       
    }
    
    public void clear() {
       // Removes the map from the processor's list before emptying it, so the map is no longer
       // consulted.
       prosessor.removeKeyMaps(this);
       super.clear();
    }
    
    public void mapKeyTo(GVKeyListener theTarget, char theKey, char theKey2) {
       put(new Integer(theKey), theTarget); 
       put(new Integer(theKey2), theTarget); 
    }
    
    public void mapKeyTo(GVKeyListener theTarget, int theKey, int modifier) 
    {
         put(new Integer((theKey<<16) + modifier),theTarget);
    }

    public void mapKeyTo(AbstractButton theTarget, int theKey, int modifier) 
    {
         put(new Integer((theKey<<16) + modifier),theTarget);
    }
        
    public void mapKeyTo(GVKeyListener theTarget, int theKey) 
    {
         // Stores the key with zero modifiers, so it matches only when no modifier key is held.
         put(new Integer((theKey<<16)),theTarget);
    }
}
