/*
 * Turns a panel into a frame-based dialog. The panel becomes the content and the frame is packed;
 * each non-null button in the given array then closes the dialog and records its index. showDialog
 * places the window centred, at a saved position or at given coordinates, shows it and returns the
 * recorded index, which is -1 until a button has fired. The class keeps its own list of drop
 * listeners and its own position logic, overriding those of GVFrame, so listeners added here are
 * notified only from this class's drop.
 */
package com.torvira.gui;

import com.torvira.stereomerger.main.Property;
import com.torvira.util.GVDropListener;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class GVFrameDialog extends GVFrame implements ActionListener, DropTargetListener,DragSourceListener,DragGestureListener {
  /**
   * Also registered with this dialog as listener; because drop is overridden, drop events reach
   * this class's drop method.
   */
  DropTarget dropTarget = new DropTarget(this, this);
  DragSource dragSource = DragSource.getDefaultDragSource();

  /**
   * Index into button of the last button pressed, or -1 if none has been pressed.
   */
  private int buttonPressed = -1;
  private GVButton[] button=null;
  
  ArrayList<GVDropListener> dropListeners = new ArrayList<GVDropListener>();

  public GVFrameDialog(JPanel panel, String title, GVButton[] button) {
    this(panel,title,button,false);
  }
  public GVFrameDialog(JPanel panel, String title) {
    this(panel,title,null);
  }
  public GVFrameDialog(JPanel panel, String title, GVButton[] button,boolean undecorated) {
    super(title);
    
    setUndecorated(undecorated);
        
    this.button = button;
    Container contentPane = getContentPane();
    contentPane.add(panel);
    // Packed after the panel is added so the size fits the panel; the centring in showDialog()
    // relies on this size.
    pack();
    if(this.button != null) { 
      for(int i = 0; i < this.button.length; i++) 
        if(this.button[i] != null)
          this.button[i].addActionListener(this);
    }
  }

  public int showDialog() {
    Toolkit tk = getToolkit();
    Dimension dim  = tk.getScreenSize();
    // Centres using the full screen size from the toolkit. For example, a 400 x 300 dialog on a
    // 1920 x 1080 screen goes to 760, 390.
    setLocation((int)dim.getWidth()/2 - getWidth()/2, (int)dim.getHeight()/2 - getHeight()/2);
    show();
    return buttonPressed;
  }
  public int showDialog(String id, boolean onlySetLocation) {
    restorePosition(id,onlySetLocation);
    show();
    return buttonPressed;
  }
  public int showDialog(int x, int y) {
    setLocation(x,y);
    show();
    return buttonPressed;
  }
  /**
   * Matches the source by identity; the matching button's index is stored and the window is
   * disposed. Events from any other source leave the state unchanged.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    if(button == null)
      return;
    for(int i = 0; i < button.length; i++) 
      if(button[i] != null && actionEvent.getSource() == button[i]) {
        buttonPressed = i;
        dispose();
      }
  }

  /**
   * Uses the same stored format as GVFrame: each bound in units of 1/10000 of the maximum window
   * area.
   */
  public void storePosition(String id) {
    Rectangle r = getBounds();
    Rectangle m = Utility.getMaxwindowSize();
    Property.setInt(id+".X",r.x *10000 /m.width);
    Property.setInt(id+".Y",r.y *10000 /m.height);
    Property.setInt(id+".W",r.width *10000 /m.width);
    Property.setInt(id+".H",r.height *10000 /m.height);
  }
  /**
   * Unlike GVFrame, a stored X of 0 counts as no saved position. Y is then also set to 5000 and
   * only the location is applied, placing the top-left corner at half the area's width and height;
   * for example, 5000 on a width of 1920 gives 960. When full bounds are applied, the GVFrame
   * clamps hold and both sides are at least 200.
   */
  public void restorePosition(String id, boolean onlySetLocation) {
    Rectangle m = Utility.getMaxwindowSize();
    int i,k,w,h;
    i = Property.getInt(id + ".X");
    k = Property.getInt(id + ".Y");
    w = Property.getInt(id + ".W");
    h = Property.getInt(id + ".H");
    if(i==0) {
      i=5000;
      k=5000;
      onlySetLocation = true;
    }
    i = i * m.width / 10000;
    k = k * m.height / 10000;
    w = w * m.width / 10000;
    h = h * m.height /10000;
    // Location-only placement skips the origin clamps, so the saved or default coordinates are
    // used exactly as computed.
    if(onlySetLocation) {
        setLocation(i,k);
    }
    else {
      if(i < m.x)
        i = m.x;
      if(k < m.y)
        k = m.y;
      if(w < 100) 
        w = (int)(m.getWidth() * 0.5);
      if(h < 100) 
        h = (int)(m.getHeight() * 0.5);
      setBounds(i,k,SMMath.max(w,200),SMMath.max(h,200));
    }
  }

  public void dragEnter(DropTargetDragEvent dtde) {
    dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
  }
  public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
  }
  public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
  }
  public void dragExit(DropTargetEvent dropTargetEvent) {
  }
  public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
  }
  public void dragOver(DragSourceDragEvent dragSourceDragEvent) {

  }
  public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
  }
  public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
  }
  public void dragExit(DragSourceEvent dragSourceDropEvent) {
  }

  /**
   * Handles drops the same way as GVFrame, but takes its listeners from this class's own list.
   */
  public synchronized void drop(DropTargetDropEvent dtde) {
    try {
      Transferable tr = dtde.getTransferable();
      if ( tr.isDataFlavorSupported( DataFlavor.javaFileListFlavor) ) {
        dtde.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE);
        final List transferData =  (List)tr.getTransferData( DataFlavor.javaFileListFlavor );
        dtde.getDropTargetContext().dropComplete(true);
        Thread t = new Thread() {
          public void run() {
            setPriority(MIN_PRIORITY);
            for(int i = 0; i < dropListeners.size(); i++) 
              ((GVDropListener)dropListeners.get(i)).dropped(transferData);
          }
        };
        t.setDaemon(true);
        t.start();
      }
      else {
        System.err.println( "Rejected" );
        dtde.rejectDrop();
      }
    }
    catch ( IOException io ) {
      io.printStackTrace();
      dtde.rejectDrop();
    } catch ( UnsupportedFlavorException ufe ) {
      ufe.printStackTrace();
      dtde.rejectDrop();
    }
  }
  public void dragGestureRecognized(DragGestureEvent dge) {
    //not used at the moment
  }

  public void addDropListener(GVDropListener listener) {
    dropListeners.add(listener);
  }
  public void removeDropListener(GVDropListener listener) {
    dropListeners.remove(listener);
  }

}
