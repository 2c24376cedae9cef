/*
 * Panel with two large buttons for the left and right images and a swap button between them. A
 * side's file is set through a file dialog or by dropping a file onto its button. Each change
 * calls updateThumbNails, which shows a thumbnail on each button, rotated by leftDeg or rightDeg,
 * or puts back the prompt text. cameraModeChanged updates those rotation values, and hasFiles
 * tells callers whether both sides hold existing images.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVPanel;
import com.torvira.image.smgraphics.ThumbnailLoader;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.util.Utility;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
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
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.EventListener;
import java.util.List;

import javax.swing.ImageIcon;

class ManualMergePanel
extends GVPanel
implements EventListener,ActionListener,DropTargetListener,DragSourceListener,DragGestureListener {
	GVButton bLeftFile = new GVButton(Lang.get("Chooseleftimage"));
	GVButton bRightFile = new GVButton(Lang.get("Chooserightimage"));
	GVButton bSwapSides = new GVButton(Images.get("SWAP"));
	/**
	 * Start as UniFiles with empty paths rather than null; updateThumbNails and hasFiles check
	 * exists() before using them.
	 */
	UniFile 
		leftFile = new UniFile(""),
		rightFile = new UniFile("");
	
	/**
	 * Passed to ThumbnailLoader and its update call; set only by cameraModeChanged.
	 */
	int
		leftDeg = 0,
		rightDeg = 0;
	
	/**
	 * Each button is its own drop target, and drop compares the event source with these two to
	 * pick the side.
	 */
	DropTarget
		dropTargetLeft = new DropTarget(bLeftFile, this),
		dropTargetRight = new DropTarget(bRightFile, this);
	DragSource dragSource = DragSource.getDefaultDragSource();
	/**
	 * Cached per side; reused through update while the file stays the same, replaced when it
	 * changes.
	 */
	ThumbnailLoader
		leftThumbNail = null,
		rightThumbNail = null;
	
	/**
	 * Accepts names ending in .jpg or .jpeg in any case, e.g. "IMG.JPG".
	 */
	FilenameFilter fileNameFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(".jpg") || 
			name.toLowerCase().endsWith(".jpeg");
		}};
	
	public ManualMergePanel(){
		// Set up the drag gesture recognizers
		dragSource.createDefaultDragGestureRecognizer(bLeftFile, 3, this);
		dragSource.createDefaultDragGestureRecognizer(bRightFile, 3, this);
		bSwapSides.setToolTipText(Lang.get("Swapside"));
		
		setGradientBackground(true);
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		// The image buttons stretch with weight 1.0, the swap button keeps its natural size
		// between them, and REMAINDER on the right button closes the row.
		c.gridwidth = 1;
		add(bLeftFile,c);
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		add(bSwapSides,c);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(bRightFile,c);
		
		bLeftFile.addActionListener(this);
		bRightFile.addActionListener(this);
		bSwapSides.addActionListener(this);
	}	
	
	public void initPanel(){
	}
	
	public void storeProperties(){
	}
	
	public UniFile getLeftFile(){
		return leftFile;
	}
	
	public UniFile getRightFile(){
		return rightFile;
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(bLeftFile)){
			// A null result means the dialog was cancelled and leaves both files unchanged; a
			// second element, when present, goes to the other side.
			UniFile[] u = openFileSelector(leftFile,true);
			if(u != null && u.length > 0){
				if(u[0] != null){
					leftFile = u[0];
				}
				if(u.length > 1 && u[1] != null){
					rightFile = u[1];
				}
				updateThumbNails();
			}
		}
		else if(e.getSource().equals(bRightFile)){
			UniFile[] u = openFileSelector(rightFile,false);
			if(u != null && u.length > 0){
				if(u[0] != null){
					rightFile = u[0];
				}
				if(u.length > 1 && u[1] != null){
					leftFile = u[1];
				}
				updateThumbNails();
			}
		}
		else if(e.getSource().equals(bSwapSides)){
			// Swapping goes through absolute paths, so each side gets a new UniFile object before
			// the thumbnails are redrawn.
			String temp = leftFile.getAbsolutePath();
			leftFile = new UniFile(rightFile.getAbsolutePath());
			rightFile = new UniFile(temp);
			updateThumbNails();
		}
		
	}
	
	private void updateThumbNails(){
		 
		// Both buttons are set to their average width, e.g. 300 and 200 become 250 each. The width
		// is skipped while it is 0, which is the case before the panel is laid out. The height
		// comes from the left button only.
		int width = (bLeftFile.getWidth() +bRightFile.getWidth()) / 2;
		int height = bLeftFile.getHeight();
		if(width>0){
			bRightFile.setAbsoluteWidth(width);
			bLeftFile.setAbsoluteWidth(width);
		}
		// The text is cleared and the margin set to zero so the thumbnail fills the button;
		// otherwise the icon is removed and the prompt text comes back.
		if(leftFile != null && leftFile.exists() && Utility.isImage(leftFile)){
			if(leftThumbNail != null && leftThumbNail.getFile().equals(leftFile)){
				leftThumbNail.update(leftDeg);
			}
			else{
				leftThumbNail = new ThumbnailLoader(leftFile,width,height,leftDeg,true);
			}
			bLeftFile.setText("");
			bLeftFile.setMargin(new Insets(0,0,0,0));
			bLeftFile.setIcon(new ImageIcon(leftThumbNail.getImage().getImage()));
		}
		else{
			bLeftFile.setIcon(null);
			bLeftFile.setText(Lang.get("Chooseleftimage"));
		}
		if(rightFile != null && rightFile.exists() && Utility.isImage(rightFile)){
			if(rightThumbNail != null && rightThumbNail.getFile().equals(rightFile)){
				rightThumbNail.update(rightDeg);
			}
			else{
				rightThumbNail = new ThumbnailLoader(rightFile,width,height,rightDeg,true);
			}
			bRightFile.setText("");
			bRightFile.setMargin(new Insets(0,0,0,0));
			bRightFile.setIcon(new ImageIcon(rightThumbNail.getImage().getImage()));
		}
		else{
			bRightFile.setIcon(null);
			bRightFile.setText(Lang.get("Chooserightimage"));
		}
	}
	
	private UniFile[] openFileSelector(UniFile file,boolean isLeft){
		
		// Start location order: the current file if it exists, else this side's last directory,
		// then the other side's, then the default directory.
		String path = null; 
		if(file != null && file.exists()){
			path=file.getAbsolutePath();
		}
		else{
			// Try the last directory of this side, then of the other side
			path = Property.get("manualMergeDirectory"+(isLeft ? "Left" : "Right"));
			if(!(new File(path)).exists()){
				path = Property.get("manualMergeDirectory"+(isLeft ? "Right" : "Left"));
				if(!(new File(path)).exists())
					path = Security.getDefaultDirectory();
			}
		}
		
			FileDialog fd = new FileDialog(Utility.getFrame(this),"Stereomerger - "+Lang.get("Choose")+" "+(isLeft ? Lang.get("left") : Lang.get("right"))+" "+Lang.get("image"),FileDialog.LOAD);
			
			fd.setFilenameFilter(fileNameFilter);
			fd.setFile(path);
			fd.setDirectory(path);
			
			// Blocks until the modal dialog closes.
			fd.show();
			
			// Dialog was cancelled
			if(fd.getFile() == null)
				return null;
			
			// Returns one file, and the chosen directory is stored for this side so the next
			// dialog opens there.
			UniFile[] files = new UniFile[1];
			files[0] = new UniFile(fd.getDirectory()+File.separator+fd.getFile());
			Property.set("manualMergeDirectory"+(isLeft ? "Left" : "Right"),fd.getDirectory());
		
			return files;
	}

	
	/**
	 * Stores the new rotation values for both sides and redraws the thumbnails at once.
	 */
	public void cameraModeChanged(int l, int r) {
		leftDeg = l;
		rightDeg = r;
		updateThumbNails();
	}


	public void dragEnter(DropTargetDragEvent dtde) {
		// Accepts copy or move (3) on entry; the other drag callbacks do nothing.
		dtde.acceptDrag(3);
	}
	public void dragOver(DropTargetDragEvent dtde) {
	}
	public void dropActionChanged(DropTargetDragEvent dtde) {}
	public void dragExit(DropTargetEvent dte) {}
	public void dragEnter(DragSourceDragEvent dsde) {}
	public void dragOver(DragSourceDragEvent dsde) {}
	public void dropActionChanged(DragSourceDragEvent dsde) {}
	public void dragDropEnd(DragSourceDropEvent dsde) {}
	public void dragExit(DragSourceEvent dsde) {}
	
	
	/**
	 * Only file lists are accepted. The drop is reported complete as soon as the list is read, so
	 * a non-image file still finishes the drag but changes nothing. Only the first file is used,
	 * and it goes to the side whose drop target raised the event. IO and flavor errors print a
	 * trace and reject the drop.
	 */
	public synchronized void drop(DropTargetDropEvent dtde){
		
		try {
			// Ok, get the dropped object and try to figure out what it is
			Transferable tr = dtde.getTransferable();
			
			
			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				java.util.List fileList = (java.util.List)
				tr.getTransferData(DataFlavor.javaFileListFlavor);
				dtde.getDropTargetContext().dropComplete(true);
				
				if(fileList.size()>0){
					Object d = fileList.get(0);
					if(d instanceof File && ((File)d).exists() && Utility.isImage(new UniFile((File)d))){
						if(dtde.getSource().equals(dropTargetLeft)){
							leftFile = new UniFile((File)d);
							updateThumbNails();
						}
						if(dtde.getSource().equals(dropTargetRight)){
							rightFile = new UniFile((File)d);
							updateThumbNails();
						}
					}
				}
				
			}
			else {
				System.err.println("Rejected");
				dtde.rejectDrop();
			}
		} catch (IOException io) { io.printStackTrace(); dtde.rejectDrop(); } 
		catch (UnsupportedFlavorException ufe) 
		{ ufe.printStackTrace(); dtde.rejectDrop();}
		
	}


	public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
	}
	
	/**
	 * True only when both files exist and both are images.
	 */
	public boolean hasFiles(){
		return leftFile != null && rightFile != null && 
		leftFile.exists() && rightFile.exists() && 
		Utility.isImage(leftFile) && Utility.isImage(rightFile);
		
	}
	
}
