package com.torvira.gui;

import com.torvira.io.UniFile;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.BoundedRangeModel;
import javax.swing.JTextField;

/**
 * Class SMDirectoryComboBox.
 */
public class SMDirectoryComboBox extends SMComboBox implements MouseListener,
        MouseMotionListener, FocusListener, DelayedEventListener {

    /** The editor. */
    Component editor;
    
    /** The sub popup. */
    DirectoryPopUp subPopup = new DirectoryPopUp();

    /** The delayed popup. */
    DelayedInvokation delayedPopup = new DelayedInvokation(this, 500);

    /** The inside. */
    private boolean inside = false;

    /**
     * Instantiates a new sM directory combo box.
     */
    public SMDirectoryComboBox() {
        // The editor stays unfocusable until clicked, so hovering over the path never takes focus.
        super();
        editor = getEditor().getEditorComponent();
        editor.setFocusable(false);
        editor.addMouseListener(this);
        editor.addMouseMotionListener(this);
        editor.addFocusListener(this);
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e)  {
        if (e.getSource().equals(editor)) {
            // A click makes the editor focusable and focuses it; focusLost makes it unfocusable
            // again.
            editor.setFocusable(true);
            editor.requestFocus();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent event) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent event) {
        // The delayed popup checks this flag, so leaving the field before the delay ends cancels
        // the popup.
        inside = false;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent event) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent event) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    public void focusGained(FocusEvent e) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource().equals(editor)) {
            editor.setFocusable(false);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        // nothing to do
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
        inside = true;
        JTextField f = (JTextField) editor;
        BoundedRangeModel m = f.getHorizontalVisibility();
        // Converts the mouse x to text coordinates by adding the scroll offset; scrolled 40
        // pixels, a mouse at 10 gives 50.
        int x = e.getX() + m.getValue();
        int posXb = 0;
        String comp = null;
        String path = null;
        String s = f.getText();

        int y = -1;
        int p1 = 0;
        FontMetrics fm = editor
                .getFontMetrics(editor.getFont());
        // Splits the text at File.separator, and each segment keeps its leading separator. For
        // "/home/user", hovering "user" matches "/user", with path "/home".
        do {
            // does the current segment match
            y = s.indexOf(File.separator, y+1);
            if (y == -1) {
                // no separator found, right is maximum
                y = s.length();
            }
            int width = fm.stringWidth(s.substring(0, p1));
            int width2 = fm.stringWidth(s.substring(p1, y));
            // Strict bounds, so x exactly on a segment edge matches none.
            if (x > width && x < width + width2) {
                posXb = width - m.getValue();
                path = s.substring(0, p1);
                comp = s.substring(p1, y);
                break;
            }
            // end reached
            if( y==s.length()) break;
            
            // get to next position
            p1 = y;
        } while (true);

        // The first popup waits for the delay given at construction. While a popup is showing,
        // moving to another segment updates it at once.
        if( comp!=null) {
            // open up a popup for the path
            if (!subPopup.isShowing()) {
                delayedPopup.invokeLater(new PopUpData(path, posXb, getHeight()));
            } else {
                subPopup.show(path, this, posXb, getHeight(), menuListener);
            }
        }
        
    }

    /**
     * Hides the popup first; only child and parent items change the directory.
     */
    ActionListener menuListener = new ActionListener() {
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent aev) {
            // this menu item was selected
            subPopup.hide();
            // take the file of the chosen item
            Object src = aev.getSource();
            File file= null;
            if( src instanceof ChildItem) {
                file = ((ChildItem)src).getFile();
            } else if( src instanceof ParentItem) {
                file = ((ParentItem)src).getFile();
            }
            // change the directory
            if( file!=null) {
                setPath(file);
            }
        }
    };

    /**
     * Sets the path.
     *
     * @param f the new path
     */
    public void setPath(File f) {
        // Writes to the model directly, bypassing SMComboBox.setSelectedItem and its empty-string
        // rule.
        getModel().setSelectedItem(f.getAbsolutePath());
    }

    /* (non-Javadoc)
     * @see com.torvira.util.DelayedEventListener#delayedEvent(com.torvira.util.DelayedEvent)
     */
    public void delayedEvent(final DelayedEvent event) {
        // Queued onto the AWT event thread, so Swing is touched only there, whatever thread
        // delivers the delayed event.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                String path = ( String )getModel().getSelectedItem();
                // Checks the pointer again when the delay ends. The selected item must be a
                // String, or the cast throws.
                if (inside && path != null && new UniFile(path).isLocal()) {
                    // a local file and still inside the popup region
                    PopUpData data = (PopUpData) event.getData();
                    if (data != null) {
                        // open the popup
                        subPopup.show(data.parent, SMDirectoryComboBox.this, data.x, data.y,
                                menuListener);
                    }
                }
            }
        });
    }
}
