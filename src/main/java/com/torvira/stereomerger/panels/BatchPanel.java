/*
 * Runs a non-modal batch dialog in which the user browses for stereo image files in a left-hand
 * list, gathers them into a right-hand list, and sends them to the editor with a chosen script.
 * Files reach the right-hand list through the add button, the C key, an open action in the
 * browser, or by dropping files onto that list. Each added item is queued for a background thread
 * that loads its thumbnail. One shared instance is kept and rebuilt when the interface language
 * changes, and showDialog rebuilds the whole layout on every call. Starting the process saves the
 * destination and source directories to properties, wraps each chosen file with the destination
 * directory, and opens the editor on the resulting list.
 */
package com.torvira.stereomerger.panels;

import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.event.FileMenuListener;
import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.FileItem;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVTitle;
import com.torvira.gui.IconSizeEnum;
import com.torvira.gui.ImageFileBrowser;
import com.torvira.gui.Line;
import com.torvira.gui.SMDirectoryComboBox;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.filter.ScriptHandler;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.util.Advert;
import com.torvira.stereomerger.util.StereoImageHolder;
import com.torvira.stereomerger.util.StereoPairList;
import com.torvira.util.DateChecker;
import com.torvira.util.DirParser;
import com.torvira.util.GVDropListener;
import com.torvira.util.GVKeyListener;
import com.torvira.util.SMKeyEventPostProsessor;
import com.torvira.util.SMKeyMapContainer;
import com.torvira.util.Utility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class BatchPanel extends GVPanel implements ActionListener, ItemListener, FileMenuListener, GVKeyListener, GVDropListener {
    
    /**
     * Hosts this panel. It is also the listener of the drop target on the chosen-files list, and
     * the constructor registers this panel with it through addDropListener.
     */
    final GVCleanDialog dialog = new GVCleanDialog(this, Lang.get("Batchprocess"));
    
    GVTitle title = new GVTitle(Lang.get("Batchprocess"), 0);

    SMDirectoryComboBox cbDest = new SMDirectoryComboBox();
    GVBrowseButton bDestBrowse = new GVBrowseButton(Lang.get("Choosedestinationdirectory"), cbDest, true, false);
    GVButton processButton = new GVButton(Lang.get("Startprocess"));
    GVButton cancelButton = new GVButton(Lang.get("Exit"));
    GVLabel numberOfFilesLabel = new GVLabel("Number of files:");
    GVLabel numberOfFiles = new GVLabel("0");
    ScriptHandler fsScriptHandler = new ScriptHandler(true);
    GVPreviewPanel preview = new GVPreviewPanel(200, 125);
    ImageFileBrowser filechooser = new ImageFileBrowser(true, "JPS,JPG,MPO", false);
    ImageFileBrowser chosenFiles = new ImageFileBrowser(true, "JPS,JPG,MPO", true);
    /**
     * Drops are accepted only on the list component of the right-hand browser, not on the
     * left-hand one.
     */
    DropTarget dropTarget = new DropTarget(chosenFiles.getList(), dialog);
    
    /**
     * Created at class load. getInstance compares the current language with the language captured
     * just below and replaces this instance when they differ.
     */
    private static BatchPanel theInstance = new BatchPanel();
    private static String language = Lang.getLanguage();
    
    GVPanel buttonPanel = new GVPanel();
    
    GVButton addToListButton = new GVButton(Lang.getToolTip("Add", "c"), Images.get("RIGHT"));
    GVButton removeFromListButton = new GVButton(Lang.getToolTip("Remove", "x"), Images.get("DOWN"));
    
    private static final String DIALOGPROPERTY = "BatchDialogPosition";
    
    /** Thumbnail loader thread */
    Vector<FileItem> items = new Vector<FileItem>();
    /**
     * Polls the queue every 100 ms and loads the thumbnail of the head item before removing it.
     * This is the only place that removes from items, so the item loaded is the one removed. The
     * loop never ends, and interrupts are ignored. addFile marks the thread as a daemon so it does
     * not keep the JVM running.
     */
    Thread thumbnailLoaderThread = new Thread() {
        @Override
        public void run() {
            while (true) {
                if (items.size() > 0) {
                    items.get(0).loadImage();
                    items.remove(0);
                } else {
                    try {
                        sleep(100);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
    };
    
    /**
     * Private so instances come only from getInstance. It configures both browsers once, and all
     * layout is left to showDialog.
     */
    private BatchPanel() {
        // showDialog later restores the left browser's directory from the property with this same
        // key.
        filechooser.setPropertyKey("batchFileChooser");
        dialog.addDropListener(this);
        
        filechooser.showEditMenuItem(false);
        filechooser.showNewFolderMenuItem(false);
        filechooser.showRedoMenuItem(false);
        filechooser.showSplitMenuItem(false);

        
        // File list - From
        filechooser.setFilesOnly(false);
        filechooser.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        filechooser.addItemListener(this);    
        filechooser.addFileMenuListener(this);
        // The source list shows extra-large thumbnails. The target list below uses small ones, and
        // addFile creates queued items at the target list's current size.
        filechooser.setThumbnailSize(IconSizeEnum.XLARGE);
        
        // File list - To
        chosenFiles.setMenuEnabled(false);
        chosenFiles.setFilesOnly(false);
        chosenFiles.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        chosenFiles.addItemListener(this);
        chosenFiles.addFileMenuListener(this);
        chosenFiles.setThumbnailSize(IconSizeEnum.SMALL);
        
        // Buttons
        cancelButton.setSideMargins(16);
        processButton.setSideMargins(16);
    }
    
    /**
     * Field initializers read Lang strings, so a language switch (for example from one language to
     * another between two calls) builds a fresh panel whose labels use the new language. The old
     * instance is simply dropped.
     */
    public static BatchPanel getInstance() {
        if (!Lang.getLanguage().equals(language)) {
            language = Lang.getLanguage();
            theInstance = new BatchPanel();
        }
        return theInstance;
    }
    
    public void showDialog() {
        // Clears the previous layout so repeated calls do not stack duplicate components.
        removeAll();
        // Both arrow buttons start disabled. itemStateChanged enables them only once a real file
        // item is selected in the matching list.
        addToListButton.setEnabled(false);
        removeFromListButton.setEnabled(false);
        
        setBorder(new EmptyBorder(10, 10, 10, 10));
        
        cbDest.initCombo(this, "destinationhistory", true);
        cbDest.setSelectedItem(Property.get("batchDest"));

        fsScriptHandler.setApplyButtonVisible(false);
        filechooser.setDirectory(Property.get("batchFileChooser"), true);
        
        filechooser.setPreviewPanel(preview);
        chosenFiles.setPreviewPanel(preview);
        
        GridBagConstraints g = new GridBagConstraints();
        
        // The advert row is added only without a valid license. g is then replaced so the advert's
        // constraints do not carry over to the preview.
        if (!Security.isLicenseOk()) {
            g.gridwidth = GridBagConstraints.REMAINDER;
            g.weightx = 1;
            g.weighty = 0;
            g.fill = GridBagConstraints.HORIZONTAL;
            g.anchor = GridBagConstraints.CENTER;
            add(Advert.getAdvert(), g);
            g = new GridBagConstraints();
        }
        
        // Stereomerge preview
        g.gridwidth = GridBagConstraints.REMAINDER;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1;
        g.weighty = 1;
        g.insets = new Insets(2, 2, 2, 2);
        g.anchor = GridBagConstraints.CENTER;

        // The preview gets no vertical weight, while the glue above and below the arrow buttons
        // takes weight 1, which centres the buttons vertically under the preview.
        g.weighty = 0;

        buttonPanel.removeAll();
        buttonPanel.add(preview, g);
        
        g.weighty = 1;
        
        buttonPanel.add(Box.createVerticalGlue(), g);// Fill up
        buttonPanel.add(addToListButton, g);
        buttonPanel.add(removeFromListButton, g);
        buttonPanel.add(Box.createVerticalGlue(), g);// Fill up
        buttonPanel.setOpaque(false);
        buttonPanel.setAbsoluteWidth(200);
        
        GVPanel fromPanelTotal = new GVPanel() {
            @Override
            public void setBounds(int x, int y, int width, int height) {
                if (chosenFiles != null) {
                    // Gives the target list 49% of the width left after the button column and 4
                    // pixels. For example, width 1000 with a 200-pixel button panel gives
                    // (1000-200-4)*0.49 = 390.04, truncated to 390.
                    chosenFiles.width = (int)((width - buttonPanel.getWidth() - 4) * 0.49d);
                }
                super.setBounds(x, y, width, height);
            }
        };
        fromPanelTotal.setOpaque(false);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // File combinations
        constraints.gridwidth = 3;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        fromPanelTotal.add(new Line(Lang.get("Fileselector")), constraints);
        
        constraints.weightx = 0.0;
        constraints.gridwidth = 1;
        fromPanelTotal.add(new Line(Lang.get("Preview")), constraints);

        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0.0;
        fromPanelTotal.add(new Line(Lang.get("Imagestoprocess")), constraints);

        constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 3;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        fromPanelTotal.add(filechooser.getPanelWithCombo(), constraints);
        
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        
        fromPanelTotal.add(buttonPanel, constraints);
                
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        fromPanelTotal.add(chosenFiles, constraints);
        
        constraints.gridwidth = 1;
        constraints.weighty = 0.0;
        // A gridheight of 0 equals GridBagConstraints.REMAINDER, so each cell in this bottom row
        // is the last in its column.
        constraints.gridheight = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.WEST;

        fromPanelTotal.add(new GVLabel("Thumbnail size"), constraints);
        fromPanelTotal.add(filechooser.getThumbnailSizeCombo(), constraints);
        
        // The horizontal box with weight 1 pushes the target list's thumbnail controls and file
        // count to the right edge.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        fromPanelTotal.add(Box.createHorizontalBox(), constraints);
        
        constraints.weightx = 0.0;
        fromPanelTotal.add(Box.createHorizontalBox(), constraints);
        
        constraints.fill = GridBagConstraints.NONE;
        fromPanelTotal.add(new GVLabel("Thumbnail size"), constraints);
        fromPanelTotal.add(chosenFiles.getThumbnailSizeCombo(), constraints);
        
        fromPanelTotal.add(numberOfFilesLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        fromPanelTotal.add(numberOfFiles, constraints);
        
        // THE BATCHPANEL_GUI CONTENT
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 0;
         // Add the title of the GVTitlePanel
        add(title, constraints);

        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        constraints.weightx = 1.0;
        add(fromPanelTotal, constraints);
        
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(new Line(Lang.get("Destination")), constraints);
        
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        add(new GVLabel(Lang.get("Destinationdirectory")), constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 4;
        constraints.weightx = 1.0;
        add(cbDest, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0.0;
        add(bDestBrowse, constraints);

        // Options
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        add(new Line(Lang.get("Options")), constraints);
        
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        add(new GVLabel(Lang.get("script")), constraints);
        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        // Supplies the script chooser whose selection is held by fsScriptHandler and later passed
        // to the editor by startBatch.
        add(fsScriptHandler.getFilterSetChooser(null, dialog), constraints);
        constraints.weightx = 0.0;
        add(Box.createHorizontalGlue(), constraints);

        // Buttons...
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 0, 0, 0);
        
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.setOpaque(false);
        
        constraints.weightx = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(Box.createHorizontalGlue(), constraints);
        constraints.weightx = 0.0;

        constraints.insets = new Insets(10, 12, 0, 0);
        buttonsPanel.add(cancelButton, constraints);
        
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        buttonsPanel.add(processButton, constraints);

        add(buttonsPanel, constraints);

        // Each listener is removed before it is added because showDialog can run many times on the
        // same instance. Without this, one click would call actionPerformed once per earlier
        // showDialog call.
        cancelButton.removeActionListener(this);
        cancelButton.addActionListener(this);
        
        processButton.removeActionListener(this);
        processButton.addActionListener(this);
        
        addToListButton.removeActionListener(this);
        addToListButton.addActionListener(this);
        
        removeFromListButton.removeActionListener(this);
        removeFromListButton.addActionListener(this);
        
        setGradientBackground(true);
        
        // Non-modal, so the rest of the application stays usable while the batch list is built.
        // The window position is restored from the DIALOGPROPERTY key.
        dialog.setModal(false);
        dialog.showDialog(DIALOGPROPERTY, false);
        
        // Routes C and X to this panel's keyTyped, which adds or removes the selection.
        SMKeyMapContainer map = SMKeyEventPostProsessor.getInstance().getKeyMapContainer(this);
        map.mapKeyTo(this, KeyEvent.VK_C);
        map.mapKeyTo(this, KeyEvent.VK_X);
    }
    
    /**
     * Appends the destination to the history list used by the combo and remembers it and the
     * source directory for the next session.
     */
    public void storeProperties() {
        Property.appendToArray("destinationhistory", (String)cbDest.getSelectedItem());
        Property.set("batchDest", (String)cbDest.getSelectedItem());
        Property.set("batchSource", filechooser.getDirectory());
    }
    
    public void actionPerformed(ActionEvent e) {
        // The window position is saved on every button action, including add and remove, not only
        // when the dialog closes.
        dialog.storePosition(DIALOGPROPERTY);
        if (e.getSource().equals(processButton)) {
            // Properties are saved before the batch starts, and the dialog is disposed only after
            // the editor has been handed the list.
            storeProperties();
            startBatch();
            dialog.dispose();
        } else if (e.getSource().equals(cancelButton)) {
            dialog.dispose();
        } else if (e.getSource().equals(removeFromListButton)) {
            removeSelected();
        } else if (e.getSource().equals(addToListButton)) {
            addSelected();
        }
    }
    
    /**
     * The button is shown pressed while a separate thread adds the selection, so scanning large
     * directories does not block the event thread.
     */
    private void addSelected() {
        addToListButton.setAsPressed(true);
        new Thread() {
            @Override
            public void run() {
                addFiles(filechooser.getSelectedItems());
                addToListButton.setAsPressed(false);
            }
        }.start();
    }
    
    /**
     * Back entries are skipped. Directories are expanded recursively into their JPG, JPS and MPO
     * files, and plain files are added directly, without any check for files already in the list.
     */
    final void addFiles(FileItem[] fromArray) {
        for (int fileItemIterator=0; fileItemIterator < fromArray.length; fileItemIterator++) {
            if (!fromArray[fileItemIterator].isBack()) {
                if (fromArray[fileItemIterator].getFile().isDirectory()) {
                    try {
                        // If the scan is cancelled, none of that directory's files are added and
                        // the loop continues with the next selected item.
                        ArrayList<UniFile> files = (ArrayList<UniFile>) (new DirParser()).getAllFiles(fromArray[fileItemIterator].getFile(), "JPG,JPS,MPO", true, DateChecker.standard);
                        for (UniFile uni : files) {
                            addFile(uni);
                        }
                    } catch (SMCanceledException smce) {
                    }
                } else {
                    addFile(fromArray[fileItemIterator].getFile());
                }
            }
        }
        // Hiding and showing the list again forces it to lay out and display the newly added items
        // before the count is refreshed.
        chosenFiles.setVisible(false);
        chosenFiles.setVisible(true);
        numberOfFiles.setText(String.valueOf(chosenFiles.getFileCount()));
    }

    /**
     * Each new item is queued for thumbnail loading and shown in the target list right away,
     * before its thumbnail has been loaded.
     */
    private void addFile(UniFile file) {
        FileItem fileItem = new FileItem(file, false, chosenFiles.getThumbnailSize());
        items.add(fileItem);
        // A Thread can be started only once. Because the loader loop never exits, isAlive stays
        // true after the first start, so later calls skip this block.
        if (!thumbnailLoaderThread.isAlive()) {
            thumbnailLoaderThread.setDaemon(true);
            thumbnailLoaderThread.setPriority(Thread.MIN_PRIORITY);
            thumbnailLoaderThread.start();
        }
        chosenFiles.addToList(fileItem);
        chosenFiles.getList().repaint();
    }
    
    private void startBatch() {
        // Shows the apply button for the editor session that follows. showDialog hides it again on
        // the next opening.
        fsScriptHandler.setApplyButtonVisible(true);
        String dirStr = (String)cbDest.getSelectedItem();
        // This local shadows the thumbnail queue field of the same name. It holds the items of the
        // target list.
        FileItem[] items = chosenFiles.getItems();
        StereoPairList list = new StereoPairList();
        for (int i=0; i<items.length; i++) {
            // Every chosen file is paired with the same destination directory string. The list is
            // initialised once all files are in it, before the editor receives it.
            list.addItem(new StereoImageHolder(items[i].getFile(), dirStr));
        }
        list.init();

        EditorPanel.getInstance().edit(list, fsScriptHandler, null);
    }
    
    
    /**
     * Each arrow button follows the last selection event of its own list. For example, selecting a
     * folder on the left enables the add button, while selecting the back entry or any deselection
     * disables it.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource().equals(filechooser)) {
            if (e.getItem() instanceof FileItem && e.getStateChange() == ItemEvent.SELECTED && !((FileItem)e.getItem()).isBack()) {
                addToListButton.setEnabled(true);
            } else {
                addToListButton.setEnabled(false);
            }
            
        } else if (e.getSource().equals(chosenFiles)) {
            if (e.getItem() instanceof FileItem && e.getStateChange() == ItemEvent.SELECTED && !((FileItem)e.getItem()).isBack()) {
                removeFromListButton.setEnabled(true);
            } else {
                removeFromListButton.setEnabled(false);
            }
        }
    }
    
    /**
     * An open action adds the selection when it comes from the source browser and removes it when
     * it comes from the target list. Other event types are ignored.
     */
    public void fileMenuClicked(BrowserActionEvent event) {
        if (event.getEventType().equals(BrowserActionEventType.OPEN)) {
            if (event.getSource().equals(filechooser)) {
                addSelected();
            } else if (event.getSource().equals(chosenFiles)) {
                removeSelected();
            }
        }
    }
    
    /**
     * The count label is refreshed after each removal so it matches the target list.
     */
    private void removeSelected() {
        chosenFiles.removeSelectedItems();
        numberOfFiles.setText(String.valueOf(chosenFiles.getFileCount()));
    }

    /**
     * Receives the key codes mapped in showDialog. C adds the source selection and X removes the
     * target selection.
     */
    public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_C) {
            addSelected();
        } else if (e.getKeyCode() == KeyEvent.VK_X) {
            removeSelected();
        }
    }

    /**
     * Dropped objects are added only when Utility.isImageFile accepts them. Unlike addFiles,
     * dropped directories are not expanded.
     */
    public void dropped(List evt) {
        for (int row=0; row<evt.size(); row++) {
            Object obj = evt.get(row);
            if (Utility.isImageFile(obj)) {
                addFile(new UniFile((File)obj));
            }
        }
        chosenFiles.setVisible(false);
        chosenFiles.setVisible(true);
        numberOfFiles.setText(String.valueOf(chosenFiles.getFileCount()));
    }
}
