/*
 * Builds a script chooser panel (a combo box with edit and apply buttons) and a non-modal editor
 * dialog that shows the filters of the selected Script. The editor lets the user add, reorder,
 * remove, duplicate, export, delete and save filters, and it runs those filters over a
 * StereoImage. Selecting an item in the combo replaces scriptDef, the shared Script that all
 * editing, previewing and saving act on. The button listeners are wired only in
 * getFilterSetChooser, which also starts the first combo fill, so it must be called before any
 * button does anything. applyScript runs scriptDef's filters in order under a progress bar and
 * then notifies the registered ApplyListeners.
 */
package com.torvira.stereoimage.filter;

import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVOkCancelDialog;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVProgressBar;
import com.torvira.gui.GVTextField;
import com.torvira.gui.Line;
import com.torvira.gui.SMComboBox;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.util.ApplyListener;
import com.torvira.util.FilterPauseException;
import com.torvira.util.ObjectLocator;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
* This class handles the filterset. It creates and edits
* the filterset. It is also responible for the actuall
* processing of the filters.
*
* All the GUI is setup here.
*/
public class ScriptHandler implements ActionListener,ItemListener{  
  JScrollPane scrollPane=new JScrollPane();
  GVPanel editPanel=new GVPanel();
  /**
   * The editor dialog is given no buttons of its own; it is closed through closeButton, saveButton
   * or the host window's listener.
   */
  final GVCleanDialog dialog=new GVCleanDialog(editPanel,Lang.get("Editscript"),new GVButton[0]);
  GVPanel addedFilters=new GVPanel();
  GVButton deleteButton=new GVButton(Images.get("TRASH"),Lang.get("Deletescript"));
  GVButton editButton=new GVButton(Images.get("EDIT"),Lang.get("Editscript"));
  GVButton addButton=new GVButton(Images.get("PLUSSBUTTON"),Lang.get("Addfilter"));
  GVButton exportButton=new GVButton(Images.get("SAVEAS"),Lang.get("Export"));  
  /**
   * applyButton2 sits in the editor row and applyButton in the chooser panel; both lead to
   * previewScript.
   */
  GVButton applyButton2=new GVButton(Images.get("EXECUTE"),Lang.get("Applyscript"));
  GVButton applyButton=new GVButton(Images.get("EXECUTE"),Lang.get("Applyscript"));
  GVButton closeButton=new GVButton(Images.get("CLOSE"),Lang.get("Close"));
  GVButton saveButton=new GVButton(Images.get("SAVE"),Lang.get("SaveAndExit"));
  GVButton duplicateButton=new GVButton(Images.get("DUPLICATE"),Lang.get("Duplicate"));  
  ArrayList applyListeners=new ArrayList();
  /**
   * Placeholder until a combo selection in itemStateChanged replaces it with a real Script.
   */
  Script scriptDef=new Script("","",false);
  GVTextField scriptName=new GVTextField("");
  SMComboBox scriptSetCombo=new SMComboBox();  
  private StereoImage image;
  JPopupMenu menu=null;
  /**
   * Holds the definition recorded at the last preview; hasChangedSinceLastApply compares scriptDef
   * against it.
   */
  String lastAppliedDefinition="";

  /**
   * Static cache of every filter found through COMP, sorted; createMenu fills it on first use if
   * loadFilters has not run yet.
   */
  static Object filters[]=null;

  /**
   * Builds the editor once for the handler's lifetime; the dialog is non-modal so the main window
   * stays usable while a script is edited.
   */
  public ScriptHandler(boolean hasCloseButton){
    scriptSetCombo.setFocusable(false);
    deleteButton.setFocusable(false);
    editButton.setFocusable(false);
    applyButton.setFocusable(false);
    applyButton.setSideMargins(16);
    applyButton2.setSideMargins(16);
    addButton.setSideMargins(16);
    saveButton.setSideMargins(16);    
    editPanel.setGradientBackground(true);    
    generateFilterEditFrame();
    dialog.setModal(false);
  }
  
  private void generateFilterEditFrame(){
    scrollPane.setViewportView(addedFilters);    
    Dimension screenSize=dialog.getToolkit().getScreenSize(); 
    // The filter list area takes half the screen in each dimension, for example 960x540 on a
    // 1920x1080 screen.
    screenSize.setSize(screenSize.getWidth()*0.5,screenSize.getHeight()*0.5);
    scrollPane.setMinimumSize(screenSize);
    scrollPane.setSize(screenSize);
    scrollPane.setPreferredSize(screenSize);

    scrollPane.setBorder(new LineBorder(Color.black));
    addedFilters.setGradientBackground(true);        
    
    scriptName.setEditable(true);
    
    // Lays out one row: the name field takes all spare width, the buttons follow, and closeButton
    // ends the row, so the scroll pane below fills the remaining space.
    GridBagConstraints CUredigera=new GridBagConstraints();
    CUredigera.insets=new Insets(2,2,2,2);
    editPanel.add(new GVLabel(Lang.get("Scriptname")),CUredigera);
    CUredigera.weightx=1;
    CUredigera.fill=GridBagConstraints.HORIZONTAL;
    editPanel.add(scriptName,CUredigera);
    CUredigera.weightx=0;
        
    editPanel.add(deleteButton,CUredigera);
    editPanel.add(duplicateButton,CUredigera);
    editPanel.add(exportButton,CUredigera);
    editPanel.add(addButton,CUredigera);
    editPanel.add(applyButton2,CUredigera);
    editPanel.add(saveButton,CUredigera);
    
    CUredigera.gridwidth=GridBagConstraints.REMAINDER;
    editPanel.add(closeButton,CUredigera);
    
    CUredigera.weightx=1;
    CUredigera.weighty=1;
    CUredigera.gridheight=GridBagConstraints.REMAINDER;
    CUredigera.fill=GridBagConstraints.BOTH;
    editPanel.add(scrollPane,CUredigera);    
    
    dialog.pack();
    
    // The combo is disabled while the editor is open, so a new selection cannot swap scriptDef out
    // from under the editor; it is enabled again on close.
    dialog.addWindowListener(new WindowListener(){
      @Override
      public void windowActivated(WindowEvent arg0){
        scriptSetCombo.setEnabled(false);
      }
      @Override
      public void windowClosed(WindowEvent arg0){
        scriptSetCombo.setEnabled(true);
      }
      @Override
      public void windowClosing(WindowEvent arg0){
        scriptSetCombo.setEnabled(true);
      }
      @Override
      public void windowDeactivated(WindowEvent arg0){          
      }
      @Override
      public void windowDeiconified(WindowEvent arg0) {          
      }
      @Override
      public void windowIconified(WindowEvent arg0) {
      }
      @Override
      public void windowOpened(WindowEvent arg0){
        scriptSetCombo.setEnabled(false);
      }      
    });
  }
  
 
  
  /**
   * Closing the host window goes through checkForChangesAndClose, which does nothing unless the
   * editor is showing.
   */
  public JPanel getFilterSetChooser(String text,Window frame){
    frame.addWindowListener(new WindowListener(){
      public void windowClosing(WindowEvent e) {
        checkForChangesAndClose();
      }
      public void windowActivated(WindowEvent arg0){
      }
      public void windowClosed(WindowEvent arg0){
        checkForChangesAndClose();
      }
      public void windowDeactivated(WindowEvent arg0){          
      }
      public void windowDeiconified(WindowEvent arg0) {          
      }
      public void windowIconified(WindowEvent arg0) {
      }
      public void windowOpened(WindowEvent arg0){
      }      
    });
    
    GVPanel ret=new GVPanel();
    ret.setOpaque(false);
    scriptSetCombo.setSize("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
    GridBagConstraints constraints=new GridBagConstraints();
    constraints.insets=new Insets(0,0,0,0); 
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.anchor=GridBagConstraints.WEST;
    constraints.weightx=0;
    constraints.insets.right=2;
    if(text!=null){
      ret.add(new GVLabel(text),constraints);
    }
    // The combo is the only stretching column; the label and buttons keep their natural widths.
    constraints.weightx=1;
    ret.add(scriptSetCombo,constraints);
    constraints.insets.left=2;
    constraints.weightx=0;
    ret.add(editButton,constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    ret.add(applyButton,constraints);
    // A fresh combo has no items and reports -1, so the first call always loads the list, on the
    // event thread once this panel is built.
    if(scriptSetCombo.getSelectedIndex()<2){
      enableEditDeleteApplyButtons(false,false,false);
      SwingUtilities.invokeLater(new Runnable(){
        public void run(){
          fillScriptCombo();
        }
      });
    }
    
    // The same handler listens to the buttons of both the chooser and the editor, and
    // actionPerformed tells them apart by event source.
    Utility.addActionListener(applyButton,this);
    Utility.addActionListener(applyButton2,this);
    Utility.addActionListener(addButton,this);
    Utility.addActionListener(exportButton,this);
    Utility.addActionListener(editButton,this);    
    Utility.addActionListener(saveButton,this);
    Utility.addActionListener(closeButton,this);    
    Utility.addActionListener(deleteButton,this);
    Utility.addActionListener(duplicateButton,this);    
    return ret;
  }
  
  /**
   * Removing the listener before adding it keeps this handler registered only once when the method
   * is called again, because removing an unregistered Swing listener does nothing.
   */
  final void fillScriptCombo(){
    scriptSetCombo.setModel(new DefaultComboBoxModel(Script.getAvailableSets(true)));
    scriptSetCombo.removeItemListener(this);
    scriptSetCombo.addItemListener(this);
    scriptSetCombo.setSelectedIndex(0);    
  }
  
  /**
   * Prompts only when the name or the content differs from the stored script; answer 0 (Yes) saves
   * before closing, and any other answer discards.
   */
  private void checkForChangesAndClose(){
    if(dialog!=null&&dialog.isShowing()){
      if(scriptDef.hasChanged(scriptName.getText())){
        GVOkCancelDialog d=new GVOkCancelDialog(Lang.get("Savechanges")+"?",Lang.get("Savescriptbeforeclosing"),Lang.get("Changeswillbelost"),Lang.get("Yes"),Lang.get("No"));
        if(d.showDialog()==0){
          saveAndClose();
        }else{
          closeWithoutSaving();        
        }      
      }else{
        closeWithoutSaving();
      }      
    }
  }

  /**
   * Adds a filter to the filterset
   */
  public void add(BaseFilter filter,boolean addLast){
    // Every branch appends to scriptDef, and the branches differ only in repainting. Do-first
    // filters, or any filter added while a do-last filter exists, trigger a full refresh so the
    // rows follow scriptDef's order. Otherwise appending one row is enough.
    try{
      if(addLast||filter.isDoLast()){
        scriptDef.addLast(filter);
        addFilterToPanel(filter);
      }else if(filter.isDoFirst()){
        scriptDef.addLast(filter);
        refresh(filter);
      }else{
        if(scriptDef.hasDoLastFilter()){
          scriptDef.addLast(filter);
          refresh(filter);
        }else{
          scriptDef.addLast(filter);
          addFilterToPanel(filter);
        }
      }      
    }catch(Exception e){
      e.printStackTrace();
    }
    // Runs after the catch, so the filter is bound to this handler even if adding it failed.
    filter.registerFilterSet(this);
    
  }
    
  private void clearFilterList(){
    addedFilters.removeAll();    
  }
  
  /**
   * A Swing component has only one parent, so re-adding this single glue moves it below the newest
   * row and keeps the rows packed at the top. Because the field is static, adding it in another
   * handler takes it away from this one.
   */
  static final Component bottomGlue=Box.createVerticalGlue();
  /**
   * Each filter takes three components: a full-width separator line, the filter panel itself, and
   * its FilterButtons, which end the grid row.
   */
  private void addFilterToPanel(BaseFilter filter){
    GridBagConstraints filterConstraint=new GridBagConstraints();
    filterConstraint.gridwidth=1;
    filterConstraint.weightx=1;
    filterConstraint.weighty=1;
    filterConstraint.insets=new Insets(0,0,0,0);
    filterConstraint.fill=GridBagConstraints.HORIZONTAL;
    filterConstraint.anchor=GridBagConstraints.WEST;        
    filterConstraint.weighty=0;
    filterConstraint.gridwidth=GridBagConstraints.REMAINDER;
    addedFilters.add(new Line(Color.black),filterConstraint);    
    
    filterConstraint.insets=new Insets(1,1,1,1);
    filterConstraint.gridwidth=1;
    filterConstraint.weighty=0;
    filterConstraint.fill=GridBagConstraints.HORIZONTAL;
    filterConstraint.anchor=GridBagConstraints.NORTHWEST;
    addedFilters.add(filter,filterConstraint);
    
    filterConstraint.weightx=0;
    filterConstraint.gridwidth=GridBagConstraints.REMAINDER;
    addedFilters.add(new FilterButtons(filter,this),filterConstraint);
    
    filterConstraint.weighty=1;
    filterConstraint.fill=GridBagConstraints.VERTICAL;
    filterConstraint.gridheight=GridBagConstraints.REMAINDER;
    addedFilters.add(bottomGlue,filterConstraint);  
    
    // Toggling visibility later on the event thread forces the list to lay itself out and repaint
    // with the new row.
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        addedFilters.setVisible(false);  
        addedFilters.setVisible(true);          
      }      
    });      
  }
  
  /**
   * Rebuilds every row from scriptDef's current order. The scroll pane is validated first so
   * toFocus has its new bounds before it is scrolled into view.
   */
  private void refresh(BaseFilter toFocus){
    addedFilters.removeAll();
    for (Iterator iter=scriptDef.iterator();iter.hasNext();){
      BaseFilter item=(BaseFilter)iter.next();
      addFilterToPanel(item);
    }
    if(toFocus!=null){
      scrollPane.validate();
      addedFilters.scrollRectToVisible(toFocus.getBounds());  
    }        
    addedFilters.setVisible(false);  
    addedFilters.setVisible(true);    
  }
  
  /**
  * Applies the filterSet to the image 
  */
  public synchronized void applyScript(StereoImage image,boolean isScript)throws SMCanceledException{
    boolean imageChanged=false;
    GVProgressBar progress=new GVProgressBar(Lang.get("Applyingfilters"),scriptDef.count());
    try{
      progress.show();
      image.setStereoType(StereoTypeEnum.SIDEBYSIDE);
      for (int i=0;i<scriptDef.count();i++){
        BaseFilter filter=scriptDef.get(i);
        if(filter!=null&&filter.isActive()){
          progress.setInfoText(Lang.get("Applying")+" "+filter.longName());
          progress.increase();
          try{
            // A failing filter is reported and the loop goes on with the next one, while
            // FilterPauseException is rethrown to end the whole run.
            if(filter.applyFilterAndSettingsTo(image,progress,isScript)){
              imageChanged=true;
            }
          }catch(FilterPauseException fp){
            throw fp;
          }catch(Exception e){
            e.printStackTrace();
            new GVInfoDialog(Lang.get("Errorapplyingfilter"),Lang.get("Errorapplyingfilter2",filter.longName()),e.toString(),true);                       
          }
        }
      }
      sendAppliedEvent();
    }catch(FilterPauseException fp){
    }finally{
      progress.dispose();
      // For script runs the script is saved only if at least one filter reported a change, even
      // when the run ended early.
      if(imageChanged&&isScript){
        saveScript();
      }      
    }        
  }
    
  /**
   * Rebuilds the list with nothing to scroll to, since the removed filter has no row left.
   */
  public void removeItem(BaseFilter filterTMP){
    scriptDef.remove(filterTMP);
    refresh(null);
  }
    
  public void moveUp(BaseFilter filter){
    // Refreshes only when scriptDef reports that the filter actually moved, so a filter already at
    // the top causes no repaint.
    if(scriptDef.moveUp(filter)){
      refresh(filter);
    }
  }
   
  public void moveDown(BaseFilter filter){
    if(scriptDef.moveDown(filter)){
      refresh(filter);    
    }
  }
   
    
  /**
  * Used to show the filterSets effect on the image
  */
  public boolean previewScript(boolean forceApply){
		applyButton.setSelected(true);
		applyButton2.setSelected(true);
    boolean ret=true;        
    if(forceApply||hasChangedSinceLastApply()){      
      lastAppliedDefinition=scriptDef.getDefinition();
      try{
        if(image!=null){
          image.setFilters(this);
          // The flag passed is true when the editor is closed.
          image.doRedrawAndApplyFilters(!isShowing());
        }
      }catch(SMCanceledException e){
        ret=false;
      }      
    }
    applyButton.setSelected(false);
    applyButton2.setSelected(false);
    return ret;
  }
  
  public boolean hasChangedSinceLastApply(){
    return !scriptDef.equals(lastAppliedDefinition);
  }
    
  public boolean isShowing(){
    return dialog.isShowing();
  }
    
  public void actionPerformed(ActionEvent e){
    if(e.getSource().equals(applyButton)||e.getSource().equals(applyButton2)){
      if(image!=null){
        previewScript(false);
      }            
    }else if(e.getSource().equals(closeButton)){
      closeWithoutSaving();
    }else if(e.getSource().equals(saveButton)){
      // An unchanged script just closes. Otherwise it is previewed first and saved only if the
      // preview was not canceled.
      if(!scriptDef.hasChanged(scriptName.getText())){
        closeWithoutSaving();      
      }else if(previewScript(false)){  
        saveAndClose();        
      }
    }else if(e.getSource().equals(duplicateButton)){
      duplicateScript();
    }else if(e.getSource().equals(deleteButton)){
      deleteScript();
    }else if(e.getSource().equals(editButton)){
      openScriptEditor();
    }else if(e.getSource().equals(addButton)){
      // The filter menu drops down directly under the add button.
      createMenu().show(addButton,0,addButton.getHeight());      
    }else if(e.getSource().equals(exportButton)){
      scriptDef.exportFilterSet(scriptName.getText(),exportButton);
    }
  }
  
  /**
   * Removes the entry named by the combo's selection from the "filtersets" property hash, then
   * reloads the list, selects the first entry and closes the editor.
   */
  private void deleteScript(){
    String label=Lang.get("Deletescripttitle");      
    String text1=Lang.get("Deletescriptquestion",String.valueOf(scriptSetCombo.getSelectedItem()));
    if(new GVOkCancelDialog(label,text1,Lang.get("Cantbeundone")).showDialog()==0){
      Property.removeFromHash("filtersets",scriptSetCombo.getSelectedItem().toString());
      scriptSetCombo.setModel(new DefaultComboBoxModel(Script.getAvailableSets(true)));
      scriptSetCombo.setSelectedIndex(0);
      dialog.storePosition("ScriptHandlerDialog");
      dialog.dispose();
    };    
  }
  
  /**
   * Finds a free name by adding " #2", " #3" and so on. If "Blur" and "Blur #2" both exist, the
   * copy is named "Blur #3". A blank name field falls back to the combo entry's name.
   */
  private void duplicateScript(){
    String name=scriptName.getText();
    if(name.trim().equals("")){
      name=scriptSetCombo.getSelectedItem().toString();
    }
    String baseName=name;
    int i=2;
    while(Property.hashContains("filtersets",name)){
      name=baseName+" #"+(i++);
    } 
    scriptName.setText(name);
    try{
      Property.addToHash("filtersets",name,getSelectedFilterDef().getDefinition());
    }catch(Exception ex){
      ex.printStackTrace();
    }      
    updateComboAndSelect(name);    
  }
  
  /**
   * Reloading the combo on the current name re-selects it, which makes itemStateChanged refresh
   * scriptDef before the dialog opens.
   */
  private void openScriptEditor(){
    if(dialog!=null&&dialog.isShowing()){
      dialog.toFront(); 
    }else if(dialog!=null){    
      updateComboAndSelect(((Script)scriptSetCombo.getSelectedItem()).getName());
  
      if(scriptDef.isNew()){
        // A new script gets a unique default name built with the same " #n" suffix search as
        // duplicateScript.
        String baseName=Lang.get("Newscript");
        String name=baseName;
        int i=2;
        while(Property.hashContains("filtersets",name)){
          name=baseName+" #"+(i++);
        } 
        scriptName.setText(name);
      }else{
        scriptName.setText(scriptDef.getName());
      }
  
      // Binds this handler to the image so previews started from the editor use this script.
      if(image!=null){
        image.setFilters(this);
      }
       
      dialog.showDialog("ScriptHandlerDialog",false);      
    }
  }
  
  /**
   * Reloading and re-selecting the current entry rebuilds scriptDef and its rows from the stored
   * version, which drops any unsaved edits.
   */
  private void closeWithoutSaving(){
    updateComboAndSelect(((Script)scriptSetCombo.getSelectedItem()).getName());          
    dialog.storePosition("ScriptHandlerDialog");
    dialog.dispose();
  }
  
  private void saveAndClose(){
    saveScript();
    dialog.dispose();
  }  
  
  /**
   * A blank name falls back to the combo entry's name. Afterwards the combo is reloaded and the
   * saved entry is selected.
   */
  private void saveScript(){
    String name=scriptName.getText();
    if(name.trim().equals("")){
      name=scriptSetCombo.getSelectedItem().toString();
    }
    scriptDef.saveProperty(name);
    updateComboAndSelect(name);
    dialog.storePosition("ScriptHandlerDialog");      
  }
  
  /**
   * Selects the first entry whose text equals toSelect; if none matches, the selection is left as
   * the new model sets it.
   */
  private void updateComboAndSelect(String toSelect){
    scriptSetCombo.setModel(new DefaultComboBoxModel(Script.getAvailableSets(true)));
    for (int i=0;i<scriptSetCombo.getItemCount();i++){
      if(scriptSetCombo.getItemAt(i).toString().equals(toSelect)){
        scriptSetCombo.setSelectedIndex(i);
        break;
      }
    }    
  }
  
  public void setImage(StereoImage image){
    this.image=image;
  }
  
  public StereoImage getImage(){
    return this.image;
  }

  /**
   * The menu is built only once and cached. Each filter type is a submenu that is cleared and then
   * filled with one item per filter. Beta filters are included only if showBetaFilters was set
   * when the menu was first built.
   */
  public JPopupMenu createMenu(){
    if(menu==null){
      menu=new JPopupMenu();
      
      for (Iterator iter=FilterTypeEnum.iterator();iter.hasNext();){
        FilterTypeEnum item=(FilterTypeEnum)iter.next();
        item.removeAll();
        menu.add(item);
      }    

      if(filters==null){
        loadFilters();
      }
      
      for (int x=0;x<filters.length;x++){
        BaseFilter filterTMP=(BaseFilter)filters[x];
        if(!filterTMP.isBeta()||showBetaFilters){
          FilterMenuItem f=new FilterMenuItem(filterTMP,this);
          filterTMP.getFilterType().add(f);
        } 
      }    
    }
    return menu;
  }

  /**
   * Fills the shared filter cache with every BaseFilter found through COMP, sorted by
   * BaseFilterComparator.
   */
  public static void loadFilters(){
    filters=COMP.getAllClasses();
    Arrays.sort(filters,new BaseFilterComparator());
  }
  
  /**
   * Static, so the setting applies to all handlers.
   */
  private static boolean showBetaFilters=false;
  public static void showBeta(boolean show){
    showBetaFilters=show;
  }
  
  private void enableEditDeleteApplyButtons(boolean editB,boolean deleteB,boolean applyB){
    editButton.setEnabled(editB);
    deleteButton.setEnabled(deleteB);
    applyButton.setEnabled(applyB);
  }

  /**
   * Reacts only to SELECTED events from the combo. It clears the list, then acts on the kind of
   * entry chosen: no-filter, new, import, or a stored script.
   */
  public void itemStateChanged(ItemEvent e){
    if(e.getSource().equals(scriptSetCombo)&&e.getStateChange()==ItemEvent.SELECTED){      
      clearFilterList();
      Object value=scriptSetCombo.getSelectedItem();
      if(value instanceof Script){
        scriptDef=(Script)value;
        if(scriptDef.isNoFilter()){
          enableEditDeleteApplyButtons(false,false,false);
          // With no filter chosen, a forced preview redraws the image without filters.
          previewScript(true);
        }else if(scriptDef.isNew()){
          enableEditDeleteApplyButtons(true,false,false);
          
          // Open if no dialog or not showing
          if(dialog==null||!dialog.isShowing()){
            // Clicking edit later on the event thread lets this selection finish before the editor
            // opens.
            SwingUtilities.invokeLater(new Runnable(){
              public void run(){
                editButton.doClick();
              }
            });
          }
        }else if(scriptDef.isImport()){
          // Holds the imported script's name, or null if the import produced none, in which case
          // the combo falls back to entry 0.
          String scriptName=Script.importFilterSet(editButton);
          if(scriptName!=null){
            updateComboAndSelect(scriptName);
            openScriptEditor();
          }else{
            scriptSetCombo.setSelectedIndex(0);                    
          }     
        }else{
          // A stored script enables all three buttons. Each filter is then shown the current
          // image, bound to this handler and given a row.
          enableEditDeleteApplyButtons(true,true,true);
          scriptDef.getFilters();
          for (int i=0;i<scriptDef.count();i++){
            BaseFilter filter=scriptDef.get(i);              
            filter.tasteImage(this.image);
            filter.registerFilterSet(this);
            addFilterToPanel(filter);
          }
          editPanel.setVisible(false);  
          editPanel.setVisible(true);                          
          
        }        
      }      
    }
  }
  
  public void setApplyButtonVisible(boolean show){
    applyButton.setVisible(show);
    applyButton2.setVisible(show);
  }
  
  public Script getSelectedFilterDef(){
    return scriptDef;
  }

  public void addApplyListener(ApplyListener a){
    applyListeners.add(a);
  }
  
  public void removeApplyListener(ApplyListener a){
    applyListeners.remove(a);
  }     
  
  /**
   * Notifies the listeners in the order they were added.
   */
  private void sendAppliedEvent(){
    for (Iterator iter=applyListeners.iterator();iter.hasNext();){
      ((ApplyListener)iter.next()).applied();;
    }            
  }
  
 
    
  /**
   * Resolved by name on the first getType call and cached after that.
   */
  static Class baseFilterClass;
  static final ObjectLocator COMP = new ObjectLocator () {
    public Class getType () {
      return (baseFilterClass == null) ? 
          baseFilterClass = loadClass ("com.torvira.stereoimage.filter.BaseFilter") :
          baseFilterClass;
    }
  };  
  /**
   * Turns a missing class into NoClassDefFoundError, an Error that callers need not declare.
   */
  static Class loadClass(String className) {
    try{
      return Class.forName (className);
    }catch(ClassNotFoundException x){
      throw new NoClassDefFoundError (x.getMessage ());
    }
  }
}
