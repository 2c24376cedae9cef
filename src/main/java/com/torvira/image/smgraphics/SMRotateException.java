/*
 * Checked exception for rotation failures, with constructors taking nothing, a message, a cause,
 * or both.
 */
package com.torvira.image.smgraphics;

public class SMRotateException extends Exception {
    
    public SMRotateException() {
    }
    
    public SMRotateException(String s) {
        super(s);
    }
    
    public SMRotateException(Throwable cause) {
        super(cause);
    }
    
    public SMRotateException(String s, Throwable t) {
        super(s, t);
    }

}
