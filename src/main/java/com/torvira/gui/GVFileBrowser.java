/*
 * Combines two image directory browsers into one panel that shows either one browser or both. When
 * both are shown they are stacked vertically or placed side by side, with copy and move buttons
 * between them. Selections in either browser arrive in itemStateChanged, which records that
 * browser as current, can have the other browser pick its best matching file when a Quickmatch box
 * is ticked, and otherwise re-sends the selection to this panel's own item listeners. Menu events
 * from both browsers go to this panel's menu listeners, except the split request, which rebuilds
 * the layout here. Mapped keys and button presses act on the current browser.
 */
package com.torvira.gui;

import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.event.FileMenuListener;
import com.torvira.io.UniFile;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.panels.StereoCameraTypeSelector;
import com.torvira.util.FileCopy;
import com.torvira.util.GVKeyListener;
import com.torvira.util.SMKeyEventPostProsessor;
import com.torvira.util.SMKeyMapContainer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.SwingUtilities;

public class GVFileBrowser extends GVPanel implements ItemListener, FileMenuListener, ItemSelectable, ActionListener, GVKeyListener{

    public static final int HORIZONTAL 	= 0;
    public static final int VERTICAL   	= 1;

    /**
     * Whether the second browser and the copy and move controls are laid out; flipped by
     * toggleSplitMode, which then rebuilds the layout.
     */
    boolean 			 split  		= true;
    /**
     * Any value other than VERTICAL makes generatePanel build the horizontal layout.
     */
    int 				 direction		= VERTICAL;
    GVPanel 			 buttonPanel 	= new GVPanel();
    ImageFileBrowser 	 one 		 	= new ImageFileBrowser(false, "JPG,JPS,MPO");
    ImageFileBrowser 	 two 		 	= new ImageFileBrowser(false, "JPG,JPS,MPO");
    /**
     * Browser that keys and buttons act on; starts as the first browser and becomes whichever
     * browser last reported a selection in itemStateChanged.
     */
    ImageFileBrowser	 current    	= one;
    /**
     * Listeners are notified in registration order by walking the Vector's elements.
     */
    Vector               itemListeners  = new Vector();
    Vector               menuListeners  = new Vector();
    /**
     * The bracketed letter in each label is the key that the constructor maps to that button.
     */
    GVButton 			 moveUp 	    = new GVButton("<html>"+Lang.get("Move")+" <font size=1>[k]</font></html>", Images.get("UP"));
    GVButton 			 copyUp  	    = new GVButton("<html>"+Lang.get("Copy")+" <font size=1>[f]</font></html>", Images.get("UP"));
    GVButton 			 moveDown	    = new GVButton("<html>"+Lang.get("Move")+" <font size=1>[m]</font></html>", Images.get("DOWN"));
    GVButton 			 copyDown 	    = new GVButton("<html>"+Lang.get("Copy")+" <font size=1>[c]</font></html>", Images.get("DOWN"));
    GVButton 			 splitButton	= new GVButton(Images.get("SPLIT"), Lang.getToolTip("ToggleSplitMode", "Ctrl+T"));
    SMCheckBox           findBestMatchLeft  = new SMCheckBox(Lang.get("Quickmatch"));
    SMCheckBox           findBestMatchRight = new SMCheckBox(Lang.get("Quickmatch"));
    public StereoCameraTypeSelector camSetup = new StereoCameraTypeSelector(true);
    GVLabel				 right			= new GVLabel(Images.get("RIGHT"));
    GVLabel				 left 			= new GVLabel(Images.get("LEFT"));

    SMKeyMapContainer keyMap  = null;

    public GVFileBrowser(int direction, boolean split){
        this.direction = direction;
        this.split	   = split;
        generatePanel(direction, split);
        setGradientBackground(true);
        buttonPanel.setOpaque(false);
        one.addItemListener(this);
        two.addItemListener(this);
        one.addFileMenuListener(this);
        two.addFileMenuListener(this);
        camSetup.addItemListener(this);
        // The first browser's key, leftFileBrowser, is also the property that openDirectory
        // writes.
        one.setPropertyKey("leftFileBrowser");
        two.setPropertyKey("rightFileBrowser");
        // Restores the camera setup and both Quickmatch boxes from stored properties; the two
        // boxes use separate keys.
        camSetup.setSelectedIndex(Property.getInt("cameraSetup"));
        // These buttons are not focusable, so clicking one does not take keyboard focus away from
        // the browsers.
        copyDown.setFocusable(false);
        moveDown.setFocusable(false);
        copyUp.setFocusable(false);
        moveUp.setFocusable(false);
        copyDown.addActionListener(this);
        moveDown.addActionListener(this);
        copyUp.addActionListener(this);
        moveUp.addActionListener(this);
        splitButton.addActionListener(this);
        findBestMatchLeft.addItemListener(this);
        findBestMatchLeft.setSelected(Property.getBoolean("FileBrowserBestMatch"));
        findBestMatchRight.addItemListener(this);
        findBestMatchRight.setSelected(Property.getBoolean("FileBrowserBestMatch2"));

        // Key events
        keyMap = SMKeyEventPostProsessor.getInstance().getKeyMapContainer(this);

        keyMap.mapKeyTo(copyDown, 'c','C');
        keyMap.mapKeyTo(moveDown, 'm','M');
        keyMap.mapKeyTo(copyUp,   'f','F');
        keyMap.mapKeyTo(moveUp,   'k','K');

        // The split toggle is mapped both by the character 't' and by the VK_T key code, each with
        // Ctrl held.
        keyMap.mapKeyTo(splitButton, 't', KeyEvent.CTRL_DOWN_MASK);
        keyMap.mapKeyTo(splitButton, KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK);
        // These keys are mapped to the panel itself rather than to a button; keyTyped handles e/E,
        // key code 114, space and backspace.
        keyMap.mapKeyTo(this, 'e','E');
        keyMap.mapKeyTo(this, 114);
        keyMap.mapKeyTo(this, KeyEvent.VK_SPACE);
        keyMap.mapKeyTo(this, KeyEvent.VK_BACK_SPACE);

    }

    /**
     * Each key action first checks that there is a current browser and that its keys are not
     * disabled.
     */
    public void editSelectedImage(){
        if(current!=null && !current.keysDisabled())
            current.sendFileMenuEvent(BrowserActionEventType.EDIT);
    }

    /**
     * With nothing selected (index -1), opens the first image; otherwise opens the next image
     * after the selection.
     */
    public void selectNextFile(){
        if(current!=null && !current.keysDisabled()){
            if(current.getSelectedIndex()==-1)
                current.openItem(current.getFirstImageIndex(), BrowserActionEventType.OPEN_IMEDIATELY);
            else
                current.openItem(current.getNextImageIndex(), BrowserActionEventType.OPEN_IMEDIATELY);
        }
    }
    public void selectPreviousFile(){
        // Passes the selected index minus one unchanged, so a selection at index 5 asks openItem
        // for index 4.
        if(current!=null && !current.keysDisabled())
            current.openItem(current.getSelectedIndex()-1, BrowserActionEventType.OPEN_IMEDIATELY);
    }

    public void swapJPGJPS(){
        if(current!=null && !current.keysDisabled())
            current.swapJPGJPS(current.getSelectedItem());
    }

    public void renameSelectedFile(){
        // Also requires a nonzero width and height, so nothing happens while the panel is laid out
        // at zero size.
        if(current!=null && !current.keysDisabled() && getHeight()!=0 && getWidth()!=0)
            current.rename(current.getSelectedValue());
    }

    /**
     * A selected directory is entered and a selected file is opened at once; with no selection
     * nothing happens.
     */
    public void openSelectedFile(){
        if(current!=null && !current.keysDisabled()){
            if(current.getSelectedValue()!=null && current.getSelectedFile2().isDirectory()){
                current.setDirectory(current.getSelectedValue().file.getAbsolutePath(), true);
            }else if(current.getSelectedValue()!=null && current.getSelectedFile2().isFile()){
                // Open image
                current.openItem(current.getSelectedIndex(), BrowserActionEventType.OPEN_IMEDIATELY);
            }
        }
    }

    private void generatePanel(int direction, boolean split){
        if(direction==VERTICAL)
            generateVertical(split);
        else
            generateHorizontal(split);
    }

    /**
     * Rebuilds from scratch. The first row holds the directory combo or combos and the split
     * button, and the second row holds the browsers, with buttonPanel between them when split. A
     * gridwidth of REMAINDER ends each row.
     */
    private void generateHorizontal(boolean split){
        removeAll();
        buttonPanel.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.insets.bottom=2;
        c.insets.top = 2;
        c.anchor=c.CENTER;
        c.fill = c.HORIZONTAL;

        c.anchor = c.NORTHEAST;
        c.weighty = 0;

        c.fill = c.HORIZONTAL;
        c.weightx=1;
        c.gridwidth=1;

        // Replaces the insets object, so the earlier top and bottom settings are overwritten by
        // 2,5,2,5.
        c.insets = new Insets(2,5,2,5);

        if(!split){
            c.gridwidth=1;
            c.weightx=1;
            add(one.getPanelWithCombo(), c);
            c.gridwidth=GridBagConstraints.REMAINDER;
            c.weightx=0;
            add(splitButton, c);
            c.weightx=1;
            c.fill = c.BOTH;
            c.gridheight = 1;
            c.weighty=1;
            add(one, c);
        }else{
            c.gridwidth=1;
            c.weightx=1;
            add(one.getPanelWithCombo(), c);
            c.weightx=0;
            add(splitButton, c);
            c.weightx=0;
            c.gridwidth=GridBagConstraints.REMAINDER;
            c.weightx=1;
            add(two.getPanelWithCombo(), c);
            c.fill = c.BOTH;
            c.weighty=1;
            c.gridwidth=1;
            add(one, c);
            c.weightx=0;

            add(buttonPanel, c);

            c.weightx=1;
            c.gridwidth=GridBagConstraints.REMAINDER;
            add(two, c);
        }
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill        = GridBagConstraints.HORIZONTAL;
        c.weightx     = 1;
        c.weighty     = 0;
        c.insets.bottom=0;

        // Each button-column component takes its own row. Glue separates the copy and move pairs,
        // and the glue with weighty 1 pushes the rest to the bottom. Each Quickmatch box shares a
        // row with an icon label, using gridwidth 1 and then REMAINDER.
        GridBagConstraints b = new GridBagConstraints();
        b.gridwidth   = GridBagConstraints.REMAINDER;
        b.fill        = GridBagConstraints.HORIZONTAL;
        b.weightx     = 1;
        b.weighty     = 0;
        b.insets=new Insets(2,2,2,2);
        buttonPanel.add(Box.createVerticalGlue(), b);
        buttonPanel.add(copyDown, b);
        buttonPanel.add(moveDown, b);
        buttonPanel.add(Box.createVerticalGlue(), b);
        buttonPanel.add(copyUp, b);
        buttonPanel.add(moveUp, b);
        b.weighty=1;
        buttonPanel.add(Box.createVerticalGlue(), b);
        b.weighty=0;
        buttonPanel.add(new Line(), b);
        b.gridwidth=1;
        buttonPanel.add(findBestMatchLeft, b);
        b.gridwidth=GridBagConstraints.REMAINDER;
        buttonPanel.add(right, b);
        b.gridwidth=1;
        buttonPanel.add(findBestMatchRight, b);
        b.gridwidth=GridBagConstraints.REMAINDER;
        buttonPanel.add(left, b);

        buttonPanel.add(camSetup, b);
        // Side by side, the targets lie left and right, so the arrows use the RIGHT and LEFT icons
        // instead of DOWN and UP.
        copyDown.setIcon(Images.get("RIGHT"));
        moveDown.setIcon(Images.get("RIGHT"));
        copyUp.setIcon(Images.get("LEFT"));
        moveUp.setIcon(Images.get("LEFT"));
        // Hiding and showing the panel again, then calling doLayout, refreshes the container after
        // removeAll and the new adds.
        setVisible(false);
        setVisible(true);
        doLayout();
    }

    /**
     * Builds a stacked layout: the first combo, then the first browser. When split, it adds a row
     * of glue and copy/move buttons, then the second combo and browser. Without split, the first
     * browser gets gridheight REMAINDER so it takes the remaining height.
     */
    private void generateVertical(boolean split){
        removeAll();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets.bottom=2;
        c.insets.top = 2;
        c.anchor=c.CENTER;
        c.fill = c.HORIZONTAL;

        c.anchor = c.NORTHEAST;
        c.weighty = 0;

        c.gridwidth=1;
        c.fill = c.HORIZONTAL;
        c.weightx=1;
        c.gridwidth = c.REMAINDER;
        add(one.directoryCombo, c);
        c.fill = c.BOTH;
        c.weightx=1;
        c.weighty=1;

        if(!split)
            c.gridheight = c.REMAINDER;

        add(one, c);


        if(split){

            // This is the same Insets object as c.insets, not a copy, so setting left and right
            // here changes the constraints for the following adds. GridBagLayout copies
            // constraints when a component is added, so components added earlier keep their
            // insets.
            Insets relativeInsets = c.insets;
            relativeInsets.right=4;
            relativeInsets.left=4;

            c.weightx=1;
            c.weighty=0;
            c.gridwidth=1;
            add(Box.createHorizontalGlue(), c);
            c.weightx=0;
            add(copyDown, c);
            add(moveDown, c);
            c.weightx=1;
            add(Box.createHorizontalGlue(), c);
            c.weightx=0;
            add(copyUp, c);
            add(moveUp, c);
            c.gridwidth=GridBagConstraints.REMAINDER;
            c.weightx=1;
            add(Box.createHorizontalGlue(), c);
            // Reset to 0 so the second combo and browser get no side insets.
            relativeInsets.right=0;
            relativeInsets.left=0;
            add(two.directoryCombo, c);
            c.weighty=1;
            c.gridheight = c.REMAINDER;
            add(two, c);
        }
        setVisible(false);
        setVisible(true);
        doLayout();
    }

    public void addItemListener(ItemListener l) {
        itemListeners.add(l);
    }

    public void removeItemListener(ItemListener l){
        itemListeners.remove(l);
    }

    /**
     * With no current browser, returns an empty FileItem array rather than null.
     */
    public Object[] getSelectedObjects(){
        if(current!=null)
            return current.getSelectedObjects();
        else
            return new FileItem[0];
    }

    public void addFileMenuListener(FileMenuListener l) {
        menuListeners.add(l);
    }

    public void removeFileMenuListener(FileMenuListener l){
        menuListeners.remove(l);
    }

    public void openDirectory(File folder){
        // Stored first, so the browser's own first opening (openBrowser) goes to this folder too.
        Property.set("leftFileBrowser", folder.getAbsolutePath());
        // Only the first browser is opened with the open flag set; both browsers show the same
        // folder.
        one.setDirectory(folder.getAbsolutePath(), true);
        two.setDirectory(folder.getAbsolutePath(), false);
    }

    /**
     * Deferred to the Swing event thread. Both browsers return to their stored paths, and only the
     * first one receives the caller's open flag.
     */
    public void openBrowser(final boolean open){
        Runnable r = new Runnable(){
            public void run(){
                one.setDirectory(one.getMainStoredPath(), open);
                two.setDirectory(two.getMainStoredPath(), false);
            }
        };
        SwingUtilities.invokeLater(r);
    }

    /**
     * Dispatches by event source. The Quickmatch boxes save their state to disk at once. The
     * camera choice is stored with setInt but not saved here. For the browsers, only SELECTED
     * events are handled.
     */
    public void itemStateChanged(ItemEvent e){
        if(e.getSource().equals(findBestMatchLeft)){
            Property.setBoolean("FileBrowserBestMatch", findBestMatchLeft.isSelected());
            Property.saveProperties();
        }else if(e.getSource().equals(findBestMatchRight)){
            Property.setBoolean("FileBrowserBestMatch2", findBestMatchRight.isSelected());
            Property.saveProperties();
        }else if(e.getSource().equals(camSetup)){
            Property.setInt("cameraSetup", camSetup.getSelectedIndex());
        }else if(e.getSource() instanceof ImageFileBrowser){
            if(e.getStateChange()==ItemEvent.SELECTED){
                if(skipStateChange)
                    return;
                // Check so that both files match
                current = (ImageFileBrowser)e.getSource();
                // The matching rules apply only when split. With the left box ticked, a selection
                // in the first browser matches the second. With only the left box ticked, a
                // selection in the second browser clicks its loadRightImage. The right box mirrors
                // this. For example, with both boxes ticked, a selection in the second browser
                // skips the loadRightImage case because the right box is ticked, and matches the
                // first browser instead.
                if(split){
                    if(findBestMatchLeft.isSelected() && current.equals(one)){
                        // While findBestMatch runs, any selection event that reaches this method
                        // returns early at the check above instead of starting another match.
                        skipStateChange = true;
                        two.findBestMatch(((FileItem)e.getItem()).getFile());
                        // Both matching branches send the double event from the first browser,
                        // with the first browser's file first.
                        one.sendDoubleEvent(one.getSelectedFile(), two.getSelectedFile());
                        skipStateChange=false;
                        return;
                    }else if(findBestMatchLeft.isSelected() && current.equals(two) && !findBestMatchRight.isSelected()){
                        two.loadRightImage.doClick();
                        return;
                    }else if(findBestMatchRight.isSelected() && current.equals(two)){
                        skipStateChange = true;
                        one.findBestMatch(((FileItem)e.getItem()).getFile());
                        one.sendDoubleEvent(one.getSelectedFile(), two.getSelectedFile());
                        skipStateChange=false;
                        return;
                    }else if(findBestMatchRight.isSelected() && current.equals(one) && !findBestMatchLeft.isSelected()){
                        one.loadLeftImage.doClick();
                        return;
                    }
                }
                try{
                    // The re-sent event has this panel as source and the file, not the FileItem,
                    // as item. Any exception from the cast or a listener ends handling silently
                    // and also skips updateButtons.
                    ItemEvent ee        = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, ((FileItem)e.getItem()).getFile(), e.getStateChange());
                    Enumeration items   = itemListeners.elements();
                    while(items.hasMoreElements())
                        ((ItemListener)items.nextElement()).itemStateChanged(ee);

                    updateButtons();
                }catch(Exception ex){
                }
            }
        }
    }

    /**
     * The down buttons are enabled only while the first browser has a selection, and the up
     * buttons only while the second does; the text turns gray when disabled. The local booleans
     * shadow the field names.
     */
    private void updateButtons(){
        boolean one = this.one.getSelectedItem()!=null;
        boolean two = this.two.getSelectedItem()!=null;
        final Color c1 = one ? Color.black : Color.gray;
        final Color c2   = two ? Color.black   : Color.gray;
        copyDown.setEnabled(one);
        moveDown.setEnabled(one);
        copyUp.setEnabled(two);
        moveUp.setEnabled(two);
        moveUp.setForeground(c2);
        copyUp.setForeground(c2);
        moveDown.setForeground(c1);
        copyDown.setForeground(c1);
    }

    /**
     * A SPLIT request is handled here and not forwarded. Every other event is given this panel as
     * its source and passed to each menu listener.
     */
    public void fileMenuClicked(BrowserActionEvent e){
        boolean intercepted=false;
        if(e.getEventType().equals(BrowserActionEventType.SPLIT)){
            toggleSplitMode();
            intercepted=true;
        }

        if(!intercepted){
            e.setSource(this);
            Enumeration items = menuListeners.elements();
            while(items.hasMoreElements())
                ((FileMenuListener)items.nextElement()).fileMenuClicked(e);
        }
    }

    /**
     * Static, so one flag is shared by every GVFileBrowser instance.
     */
    static boolean skipStateChange = false;

    public void toggleSplitMode(){
        split=!split;
        generatePanel(direction, split);
        repaint();
        // Now, update the other directory as well
        if(split){
            // The second browser is reloaded when it becomes visible again; updateButtons then
            // refreshes which buttons are enabled.
            two.updateDirectory(true);
        }
        updateButtons();
    }

    public UniFile getSelectedFile(){
        // Delegates to the current browser, which starts as the first one.
        return current.getSelectedFile();
    }

    public UniFile getNextFile(){
        return current.getNextFile();
    }

    /**
     * The destination is the target directory plus the source file name, for example a.jpg copied
     * into /x gives /x/a.jpg. The modification time is copied over. On a move, the source is
     * deleted only after the copy returns, and both lists are refreshed. Any exception shows an
     * error dialog and refreshes neither list.
     */
    private void copyFile(ImageFileBrowser source, ImageFileBrowser target, boolean move){
        if(source.getSelectedItem()!=null){
            UniFile src = source.getSelectedItem().file;
            UniFile ds = new UniFile(target.getDirectory()+File.separator+src.getName());
            try{
                FileCopy.copyFile(src.getAbsolutePath(), ds.getAbsolutePath(), false);
                ds.setLastModified(src.lastModified());
                if(move){
                    src.delete();
                    source.updateDirectory(true);
                }
                target.updateDirectory(true);
            }catch(Exception ex){
                new GVInfoDialog("Error while copying", "Something went wrong while copying "+src.getName()+" to "+ds.getName(), "Please make sure that the disk is not full and that you have write access to the destination folder");
            }
        }
    }

    public void actionPerformed(ActionEvent e){
        // The split button toggles regardless of the current browser. Copy and move only work in
        // split mode, and only when the current browser accepts keys.
        if(e.getSource().equals(splitButton))
            toggleSplitMode();
        if(current!=null && !current.keysDisabled()){
            if(split){
                if(e.getSource().equals(copyDown)){
                    copyFile(one,two,false);
                }else if(e.getSource().equals(moveDown)){
                    copyFile(one,two,true);
                }else if(e.getSource().equals(copyUp)){
                    copyFile(two,one,false);
                }else if(e.getSource().equals(moveUp)){
                    copyFile(two,one,true);
                }
            }
        }
    }

    public void keyTyped(KeyEvent e){
        // Acts only when no modifier is held; each key is checked separately.
        if(e.getModifiersEx()==0){
            if(e.getKeyChar()=='e' || e.getKeyChar()=='E'){
                editSelectedImage();
            }
            if(e.getKeyCode() == KeyEvent.VK_SPACE){
                selectNextFile();
            }
            if(e.getKeyCode() == 114){
                swapJPGJPS();
            }
            if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE){
                selectPreviousFile();
            }
            if(e.getKeyCode()== KeyEvent.VK_ENTER){
                openSelectedFile();
            }
        }
    }

    public void showEditMenuItem(boolean show){
        one.showEditMenuItem(show);
        two.showEditMenuItem(show);
    }

    public void showRedoMenuItem(boolean show){
        one.showRedoMenuItem(show);
        two.showRedoMenuItem(show);
    }

    public void showSplitMenuItem(boolean show){
        one.showSplitMenuItem(show);
        two.showSplitMenuItem(show);
    }

    public void showAdvancedMenu(boolean show){
        // The advanced items are the left and right image loaders and the JPG/JPS rename, shown or
        // hidden in both browsers.
        one.showMenuItem(one.loadLeftImage, show);
        one.showMenuItem(one.loadRightImage, show);
        one.showMenuItem(one.renameJPGJPS, show);
        two.showMenuItem(two.loadLeftImage, show);
        two.showMenuItem(two.loadRightImage, show);
        two.showMenuItem(two.renameJPGJPS, show);
    }

    public void showNewFolderMenuItem(boolean show){
        one.showNewFolderMenuItem(show);
        two.showNewFolderMenuItem(show);
    }

    public void setSelectedFile(UniFile file){
        // Selects the file only in the first browser.
        one.setSelectedFile(file);
    }
}
