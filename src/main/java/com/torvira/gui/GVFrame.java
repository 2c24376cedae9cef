/*
 * Extends a Swing frame with drag-and-drop of file lists, saving of positions in screen-relative
 * units, platform-specific behaviour and a shared full-screen helper. Dropped file lists go to
 * registered GVDropListeners on a background thread. On macOS an update can be deferred through a
 * DelayedInvokation whose listener callback, delayedEvent, repaints the whole frame. Positions are
 * written to and read from Property under keys built from a caller's id. The static full-screen
 * methods share one device and remember the window that was full screen before.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;
import com.torvira.util.GVDropListener;
import com.torvira.util.Utility;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class GVFrame extends JFrame implements DropTargetListener,DragSourceListener,DragGestureListener, DelayedEventListener {
  /**
   * Set only by getFullscreen and isFullScreenSupported. setFullScreenWindow and
   * resetFullScreenWindow use it without fetching it, so one of those two must run first.
   */
  private static GraphicsDevice device;
  /**
   * The window that was full screen before getFullscreen took over; resetFullScreenWindow hands
   * full screen back to it.
   */
  private static Window orgFullScreenFrame;

  Image image = Images.get("LOGO").getImage();
  
  /**
   * Registers this frame as the listener for drops onto itself.
   */
  DropTarget dropTarget = new DropTarget(this, this);
  DragSource dragSource = DragSource.getDefaultDragSource();

  DelayedInvokation update;
  private boolean delayedDraw = true;

  ArrayList<GVDropListener> dropListeners = new ArrayList<GVDropListener>();

  public GVFrame() throws HeadlessException {
    super();
    init();
  }

  public GVFrame(GraphicsConfiguration gc) {
    super(gc);
    init();
  }

  public GVFrame(String title) throws HeadlessException {
    super(title);
    init();
  }

  public GVFrame(String title, GraphicsConfiguration gc) {
    super(title, gc);
    init();
  }

  private void init() {
    // The frame is passed in as the DelayedEventListener, so the deferred work arrives in
    // delayedEvent.
    update = new DelayedInvokation(this, 20L);

  }

  /**
   * Defers only when delayedDraw is on and the platform is macOS; otherwise the normal Swing
   * update runs at once.
   */
  public void up2date(Graphics g) {
    if(delayedDraw && Security.isOsX()) 
      update.invokeLater(g);
    else
      super.update(g);
  }

  public void enabledDragAndDrop() {
    dragSource.createDefaultDragGestureRecognizer(this,DnDConstants.ACTION_COPY_OR_MOVE, this);
  }

  public Image getIconImage() {
    return image;
  }

  /**
   * On Linux the requested state is ignored and the frame is resized to the size from
   * Utility.getMaxwindowSize, keeping its current location.
   */
  public void setExtendedState(int t) {
    if(Security.isLinux()) {
      Rectangle r = Utility.getMaxwindowSize();
      setSize(r.width,r.height);
    }
    else
      super.setExtendedState(t);
  }

  /**
   * Stores each bound as a fraction of the maximum window area, in units of 1/10000, so it adapts
   * to another screen size. For example, x = 480 on a width of 1920 is stored as 2500.
   */
  public void storePosition(String id) {
    Rectangle r = getBounds();
    Rectangle m = Utility.getMaxwindowSize();
    Property.setInt(id+".X",r.x *10000/m.width);
    Property.setInt(id+".Y",r.y *10000 /m.height);
    Property.setInt(id+".W",r.width *10000 /m.width);
    Property.setInt(id+".H",r.height *10000/m.height);
  }

  /**
   * Reverses storePosition, so 2500 on a width of 1920 gives 480 again. Coordinates below the
   * area's origin are moved onto it. A width or height under 100 becomes half the area's, so tiny
   * saved sizes still give a usable window.
   */
  public void restorePosition(String id, boolean onlySetLocation) {
    Rectangle m = Utility.getMaxwindowSize();
    int i,k,w,h;
    i = Property.getInt(id + ".X") * m.width /10000;
    k = Property.getInt(id + ".Y") * m.height /10000;
    w = Property.getInt(id + ".W") * m.width /10000;
    h = Property.getInt(id + ".H") * m.height /10000;
    if(i < m.x)
      i = m.x;
    if(k < m.y)
      k = m.y;
    if(w < 100) 
      w = (int)(m.getWidth() * 0.5);
    if(h < 100) 
      h = (int)(m.getHeight() * 0.5);
    if(onlySetLocation)
      setLocation(i,k);
    else
      setBounds(i,k,w,h);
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
   * Only Java file lists are accepted. The drop is marked complete before any listener runs, and
   * the listeners are called on a daemon thread of minimum priority, so a slow listener does not
   * hold up the drag-and-drop handling. Every listener receives the same List. Any other data, or
   * a failure reading it, is rejected.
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

  public void delayedEvent(DelayedEvent evt) {
    // Paints with a fresh Graphics from the frame and disposes it in finally, even if painting
    // throws. The event itself is not read.
    Graphics g = getGraphics();
    try {
      paint(g);
    } finally {
      g.dispose();
    }
  }

  public void delayedDraw(boolean b) {
    delayedDraw = b;
  }

  public static GVFrame getFullscreen() {
    device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    GVFrame frame = new GVFrame(device.getDefaultConfiguration());
    frame.setUndecorated( true );
    frame.setResizable( false );
    // Recorded before the switch so that resetFullScreenWindow can restore it.
    orgFullScreenFrame = device.getFullScreenWindow();
    setFullScreenWindow(frame);
    return frame;
  }
  public static void setFullScreenWindow(GVFrame frame) {
    device.setFullScreenWindow(frame);
  }
  public static void resetFullScreenWindow() {
    device.setFullScreenWindow(orgFullScreenFrame);
  }
  public static boolean isFullScreenSupported() {
    device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    return device.isFullScreenSupported();
  }
}
