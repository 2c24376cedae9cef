package com.torvira.gui;

import com.torvira.stereomerger.main.Property;
import com.torvira.util.GVDropListener;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Dimension;
import java.awt.Rectangle;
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

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * GVCleanDialog: a 'clean' modal dialog.<br>
 * <br>
 * Shows the given panel; each of the given buttons closes the dialog,
 * and its index is returned by showDialog.<br>
 * Files dropped on the dialog are passed to the registered drop listeners.<br>
 */

public class GVCleanDialog extends JDialog implements ActionListener, DropTargetListener, DragSourceListener, DragGestureListener {
	/**
	 * The dialog is its own drop target listener.
	 */
	DropTarget dropTarget = new DropTarget(this,this);
	DragSource dragSource = DragSource.getDefaultDragSource();
	/**
	 * Stays -1 if the dialog is closed by anything other than one of the buttons.
	 */
	private int buttonPressed=-1;	
	private GVButton[] button=null;
	
	ArrayList dropListeners=new ArrayList();		

	public GVCleanDialog(JPanel panel, String title, GVButton[] buttons)
	{	this(null, panel, title, buttons, false);
	}

	public GVCleanDialog(JPanel panel, String title)
	{	this(panel, title, null);
	}

	/**
	 * Modal, so show() blocks until dispose and buttonPressed can be read right after it.
	 */
	public GVCleanDialog(GVFrame parent, JPanel panel, String title, GVButton[] buttons,boolean undecorated) {		
		super(parent, title, true);		
		setUndecorated(undecorated);
		
		button = buttons;
		
		getContentPane().add(panel);

		// Packed before showing, so showDialog can centre the dialog on its final size.
		pack();

		// Null entries get no listener, so their index is never returned.
		if (button!=null)
		{ for (int i=0;i<button.length;i++)
		   if (button[i]!=null)
		     button[i].addActionListener(this);
		}
	}

	public int showDialog()
	{	
		Dimension screensize = getToolkit().getScreenSize();
		// Centred on screen: a 400x300 dialog on 1920x1080 is placed at 760,390.
		setLocation((int) screensize.getWidth() / 2 - getWidth() / 2,
				(int) screensize.getHeight() / 2 - getHeight() / 2);
		this.show(); 
		
		return buttonPressed;
	}

	/**
	 * showDialog for a window with 'similar' properties. If locationOnly
	 * then only set the location of the dialog, otherwise set both location AND
	 * size.
	 * 
	 * @param storedID
	 * @param locationOnly
	 * @return the index of the pressed button, or -1
	 */
	public int showDialog(String storedID, boolean locationOnly) {
		restorePosition(storedID,locationOnly);
		
		this.show();
		
		return buttonPressed;
	}

	/**
	 * Show the dialog, set location to x,y
	 * 
	 * @param x
	 * @param y
	 * @return the index of the pressed button, or -1
	 */
	public int showDialog(int x, int y) {		
		setLocation(x,y);
		this.show();
		return buttonPressed;
	}

	/**
	 * Disposing ends the modal show(), which makes showDialog return this index.
	 */
	public void actionPerformed(ActionEvent arg0)
	{ if (button==null) return;
	  for (int i=0;i<button.length;i++)
		if (button[i]!=null && arg0.getSource()==button[i])
		{ buttonPressed=i; this.dispose(); }
	}
	
	// for storing compressed positions of windows
	public void storePosition(String windowID) {
		// Stored as parts of 10000 of the maximum window size: x 480 on a width of 1920 gives
		// 2500.
		Rectangle bounds = getBounds();
		Rectangle maxwindowSize = Utility.getMaxwindowSize();
		Property.setInt(windowID+".X",bounds.x*10000/maxwindowSize.width);
		Property.setInt(windowID+".Y",bounds.y*10000/maxwindowSize.height);
		Property.setInt(windowID+".W",bounds.width*10000/maxwindowSize.width);
		Property.setInt(windowID+".H",bounds.height*10000/maxwindowSize.height);		
	}
	
	/** 
	 * only set the location if only the location is to be restored,
	 * uses compressed positions
	 * 
	 * @param windowID
	 */
	public void restorePosition(String windowID, boolean locationOnly) {
		Rectangle maxwindowSize = Utility.getMaxwindowSize();
		// With no stored X, the dialog is placed at one third of the maximum window size.
		boolean positioned = Property.contains(windowID+".X");
		
		int x = Property.getInt(windowID+".X") * maxwindowSize.width /10000;
		int y = Property.getInt(windowID+".Y") * maxwindowSize.height /10000;
		int w = Property.getInt(windowID+".W") * maxwindowSize.width /10000;
		int h = Property.getInt(windowID+".H") * maxwindowSize.height /10000;

		if (!positioned)
		{ x = maxwindowSize.width/3;
		  y = maxwindowSize.height/3;
		}

		if (locationOnly) setLocation(x,y);
		else
		{
			// Only in full-bounds mode is the position kept at or past the maximum window origin.
			if (x<maxwindowSize.x) x = maxwindowSize.x;
			if (y<maxwindowSize.y) y = maxwindowSize.y;
			// Stored sizes under 100 become half the maximum window size, and setBounds keeps both
			// sizes at least 200.
			if (w<100) w = (int)(maxwindowSize.width * 0.5);
			if (h<100) h = (int)(maxwindowSize.height * 0.5);
			
			setBounds(x,y,SMMath.max(w,200),SMMath.max(h,200));
		}
	}

	/**
	 * DRAG & DROP FUNCTIONS
	 * 
	 * Drags entering the dialog are always accepted as copy or move.
	 */
	public void dragEnter(DropTargetDragEvent arg0) {
		// Accepted before the flavour is known; drop() rejects anything that is not a file list.
		arg0.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);		
	}
	
	public void dragOver(DropTargetDragEvent arg0) {}
	
	public void dropActionChanged(DropTargetDragEvent arg0) {}
	public void dragExit(DropTargetEvent arg0) {}
	public void dragEnter(DragSourceDragEvent arg0) {}
	public void dragOver(DragSourceDragEvent arg0) {}
	public void dropActionChanged(DragSourceDragEvent arg0) {}
	public void dragDropEnd(DragSourceDropEvent arg0) {}
	public void dragExit(DragSourceEvent arg0) {}
	
		
	/**
	 * On the drop, read the file list dropped. If not supported, reject. If 
	 * supported, pass the files to the drop listeners on a separate thread.
	 */
	public synchronized void drop(DropTargetDropEvent dtde) {		
		try {		
			Transferable transferable = dtde.getTransferable();
			if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);						
				// The file list is read before dropComplete, while the transfer data can still be
				// read.
				final List transferData=(List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
				
				dtde.getDropTargetContext().dropComplete(true);
				
				Thread celebrateDrop = new Thread()
				{	public void run()
					{ setPriority(Thread.MIN_PRIORITY);
						// Listeners run on this low-priority daemon thread, not the event thread,
						// so Swing work in them belongs on the event thread.
						for (int i=0;i<dropListeners.size();i++) ((GVDropListener)(dropListeners.get(i))).dropped(transferData);
					}
				};
				celebrateDrop.setDaemon(true);
				celebrateDrop.start();	
				
			} else {				
				System.err.println("Rejected");
				dtde.rejectDrop();				
			}
		} catch (IOException io) {
			io.printStackTrace();
			dtde.rejectDrop();
		} catch (UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
			dtde.rejectDrop();
		}
	}
	public void dragGestureRecognized(DragGestureEvent arg0) {}
	
	/**
	 * Duplicates are allowed; remove takes out one occurrence.
	 */
	public void addDropListener(GVDropListener gvdl) { dropListeners.add(gvdl); }
	public void removeDropListener(GVDropListener gvdl) { dropListeners.remove(gvdl); }
}
