/*
 * A button that opens a popup of all view modes and switches the image's view handler to the
 * chosen one. A background thread loads and sorts the view handlers. For each handler marked to
 * show, it adds a popup item and, for the first 24, maps a keyboard shortcut. Clicks on items and
 * matching key presses both go through changeViewHandler. The size methods enforce an optional
 * minimum width.
 */
package com.torvira.stereomerger.panels;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.ViewHandler;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.GVKeyListener;
import com.torvira.util.ObjectLocator;
import com.torvira.util.SMKeyEventPostProsessor;
import com.torvira.util.SMKeyMapContainer;
import com.torvira.util.SMMath;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JPopupMenu;

/**
 * ViewModeCombo shows the view modes available.
 */
public class ViewModeCombo extends GVButton implements ActionListener, GVKeyListener{

	StereoImage image;
	/**
	 * Shared by every instance; loaded on first use and sorted by view name.
	 */
	static Object[] handlers = null;
	JPopupMenu popup = new JPopupMenu();

	/**
	 * Locates the ViewHandler classes; the class object is looked up by name once and then cached
	 * in viewHandlerClass.
	 */
	static final ObjectLocator COMP = new ObjectLocator() {
		public Class getType() {
			return viewHandlerClass == null
					? (viewHandlerClass = classForName("com.torvira.stereoimage.filter.ViewHandler"))
					: viewHandlerClass;
		}
	};

	/**
	 * Any pair that is not two ViewHandlers compares as equal.
	 */
	static final Comparator viewComp = new Comparator(){
		/**
		 * sort alphabetically by ".viewName()"
		 */
		public int compare(Object o1,Object o2){
			if(o1 instanceof ViewHandler && o2 instanceof ViewHandler){
				return ((ViewHandler)o1).viewName().compareTo(((ViewHandler)o2).viewName());
			}
			return 0;
		}
	};

	SMKeyMapContainer keyMap;
	/**
	 * FKEYS, ALTKEYS and sFKEYS are parallel arrays of 24 entries: slots 0 to 7 are keys 1 to 8
	 * alone, slots 8 to 15 with Shift, and slots 16 to 23 with Alt. For example, slot 10 is VK_3
	 * with SHIFT_DOWN_MASK, labelled "Shift+3".
	 */
	static final int[] FKEYS = {KeyEvent.VK_1,KeyEvent.VK_2,KeyEvent.VK_3,KeyEvent.VK_4,KeyEvent.VK_5,KeyEvent.VK_6,
		KeyEvent.VK_7,KeyEvent.VK_8,KeyEvent.VK_1,KeyEvent.VK_2,KeyEvent.VK_3,KeyEvent.VK_4,KeyEvent.VK_5,KeyEvent.VK_6,
		KeyEvent.VK_7,KeyEvent.VK_8,KeyEvent.VK_1,KeyEvent.VK_2,KeyEvent.VK_3,KeyEvent.VK_4,KeyEvent.VK_5,KeyEvent.VK_6,
		KeyEvent.VK_7,KeyEvent.VK_8};
	static final int[] ALTKEYS = {0,0,0,0,0,0,
		0,0,KeyEvent.SHIFT_DOWN_MASK,KeyEvent.SHIFT_DOWN_MASK,KeyEvent.SHIFT_DOWN_MASK,KeyEvent.SHIFT_DOWN_MASK,KeyEvent.SHIFT_DOWN_MASK,KeyEvent.SHIFT_DOWN_MASK,
		KeyEvent.SHIFT_DOWN_MASK,KeyEvent.SHIFT_DOWN_MASK,KeyEvent.ALT_DOWN_MASK,KeyEvent.ALT_DOWN_MASK,KeyEvent.ALT_DOWN_MASK,KeyEvent.ALT_DOWN_MASK,KeyEvent.ALT_DOWN_MASK,KeyEvent.ALT_DOWN_MASK,
		KeyEvent.ALT_DOWN_MASK,KeyEvent.ALT_DOWN_MASK};

	static final String[] sFKEYS = {"1","2","3","4","5","6","7","8","Shift+1","Shift+2","Shift+3","Shift+4","Shift+5","Shift+6","Shift+7","Shift+8","Alt+1","Alt+2","Alt+3","Alt+4","Alt+5","Alt+6","Alt+7","Alt+8"};

	/**
	 * -1 means no minimum width is enforced.
	 */
	private int minWidth = -1;

	public ViewModeCombo(){
		this(null);
	}

	public ViewModeCombo(StereoImage image){
		super(Images.get("ORIGINAL"));
		setToolTipText(Lang.get("ClickToChooseViewMode"));
		keyMap = SMKeyEventPostProsessor.getInstance().getKeyMapContainer(this);
		this.image = image;
		setFocusable(false);

		Thread t = new Thread(){
			public void run(){
				// ind counts only the handlers that are shown, so shortcut slot i matches the i-th
				// popup item; keyTyped relies on this.
				if(handlers == null) ViewModeCombo.loadAllViewHandlers();
				int ind = 0;
				for(int i=0;i<handlers.length;i++){
					if(((ViewHandler)handlers[i]).showAsViewHandler()){
						if(ind < FKEYS.length) {
							// A modifier of 0 means a plain key, which uses the mapping call
							// without a modifier.
							if(ALTKEYS[ind] != 0) keyMap.mapKeyTo((GVKeyListener)ViewModeCombo.this,FKEYS[ind],ALTKEYS[ind]);
							else keyMap.mapKeyTo(ViewModeCombo.this,FKEYS[ind]);
							addItem((ViewHandler)handlers[i],sFKEYS[ind]);
						}
						else addItem((ViewHandler)handlers[i],null);
						ind++;
					}
				}
			}
		};
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		addActionListener(this);
	}

	final void addItem(ViewHandler handler,String shortcut){
		ViewMenuItem item;
		if(shortcut != null) item = new ViewMenuItem(
				handler.viewName()+" ("+shortcut+")",handler.getIcon(),handler);
		else item = new ViewMenuItem(handler.viewName(),handler.getIcon(),handler);
		item.addActionListener(this);
		popup.add(item);
	}

	public void setBounds(int x,int y,int width,int height){
		// Widens the button to minWidth when one is set; a narrower requested width is raised to
		// it.
		super.setBounds(x,y,minWidth != -1 ? SMMath.max(width,minWidth) : width,height);
	}

	public Dimension getPreferredSize(){
		Dimension d = super.getPreferredSize();
		d.setSize(minWidth != -1 ? SMMath.max((int)d.getWidth(),minWidth) : d.getWidth(),d.getHeight());
		return d;
	}

	public Dimension getSize(){
		Dimension d = super.getSize();
		d.setSize(minWidth != -1 ? SMMath.max((int)d.getWidth(),minWidth) : d.getWidth(),d.getHeight());
		return d;
	}

	public Dimension getMinimumSize(){
		Dimension d = super.getMinimumSize();
		d.setSize(minWidth != -1 ? SMMath.max((int)d.getWidth(),minWidth) : d.getWidth(),d.getHeight());
		return d;
	}

	public Dimension getMaximumSize(){
		Dimension d = super.getMaximumSize();
		d.setSize(minWidth != -1 ? SMMath.max((int)d.getWidth(),minWidth) : d.getWidth(),d.getHeight());
		return d;
	}

	public int getWidth(){
		return minWidth != -1 ? SMMath.max(minWidth,super.getWidth()) : super.getWidth();
	}

	public void setMinWidth(int minWidth){
		this.minWidth = minWidth;
	}

	/**
	 * Turns off filter application, re-applies the current zoom factor and redraws. A cancelled
	 * redraw is ignored, and the icon and tooltip still update.
	 */
	public void changeViewHandler(ViewHandler view){
		if(image != null){
			image.setViewHandler(view);
			image.setApplyFilters(false);
			try {
				image.getZoomWindow().setZoomFactor(image.getZoomWindow().getZoomFactor());
				image.doRedraw(false);
			} catch (SMCanceledException e) {}
		}
		setIcon(view.getIcon());
		setToolTipText(view.viewName());
	}

	public void updateSelection(){
		if(image != null)
			changeViewHandler(image.getViewHandler());
	}

	public void keyTyped(KeyEvent ke){		
		// Scans only as many slots as there are popup items. A key matches only if its code and
		// its exact extended modifiers are both equal, so Shift+Alt+1 matches nothing.
		for(int i=0;i<SMMath.min(FKEYS.length,popup.getComponents().length);i++){
			if(ke.getKeyCode() == FKEYS[i] && ke.getModifiersEx() == ALTKEYS[i]){
				changeViewHandler(((ViewMenuItem)popup.getComponents()[i]).viewHandler);
				return;
			}

		}
	}

	public static void loadAllViewHandlers() {		
		// Fills the shared array and sorts it by view name. The constructor's thread relies on
		// this order for shortcut numbering.
		handlers = COMP.getAllClasses();  
		Arrays.sort(handlers,viewComp);
	}

	public void actionPerformed(ActionEvent e) {
		// A click on the button itself opens the popup at its top-left corner. A click on an item
		// applies that item's handler.
		if(e.getSource().equals(this)){
			popup.show(this,0,0);
		}
		else if(e.getSource() instanceof ViewMenuItem)
			changeViewHandler(((ViewMenuItem)e.getSource()).viewHandler);
	}

	/**
	 * Ignores the given size string, so the width comes only from the layout and minWidth.
	 */
	public void setSize(String size){		
	}

	// Cached ViewHandler class, looked up by name on first use
	static Class viewHandlerClass;
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so that it
	 * can be thrown from getType().
	 */
	static Class classForName(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
