/*
 * Provides the abstract base for image filters: it builds each filter's settings panel, stores the
 * filter's settings and runs the filter on a StereoImage. Subclasses call the getXXX and addXXX
 * methods to append rows to three parallel column lists, and generatePanel then lays those rows
 * out under a title bar with an open/close button, side check boxes and a popup check box.
 * Settings live in a string map that subclasses fill in storeProperties and read in
 * loadProperties; getDefinitionString and setDefinitionString turn that map and the check-box
 * states into one delimited string and back. applyFilterAndSettingsTo either calls applyFilterTo
 * once, or shows the panel in a dialog and re-applies the filter to a saved copy of the pixels
 * whenever the settings change. Every widget event is routed to controllerChanged and then
 * refreshes the title label.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVInfoDialog;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVMatrixField;
import com.torvira.gui.GVNumField;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVProgressBar;
import com.torvira.gui.GVRadioButton;
import com.torvira.gui.GVSlider;
import com.torvira.gui.GVTextField;
import com.torvira.gui.Line;
import com.torvira.gui.RGBCheckBox;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMCheckBox;
import com.torvira.gui.SMComboBox;
import com.torvira.gui.SMPointField;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereoimage.ZoomWindow;
import com.torvira.stereomerger.gui.GVBrowseButton;
import com.torvira.stereomerger.gui.GVHelpButton;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.panels.ImageView;
import com.torvira.stereomerger.util.SMSizeException;
import com.torvira.util.ChildPosition;
import com.torvira.util.FilterPauseException;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The abstract superclass for filters. Builds the settings panel of a filter
 * from the components that subclasses add through the getXXX-methods.
 */
public abstract class BaseFilter extends GVPanel implements ChangeListener, KeyListener, ActionListener, FocusListener, ItemListener {
    /**
     * Maps setting names to values; the typed setters store strings (only
     * setProperty(String,Object) stores the object as given), the typed getters parse them back,
     * and getDefinitionString writes out every entry.
     */
    private HashMap settings = new HashMap();
    /**
     * Three parallel lists with one entry per row, so index j in each list belongs to the same
     * row; every adder appends to all three to keep them aligned. A null in column2 makes the
     * column1 component span the whole row, and a null in column3 lets column2 take the rest of
     * the row.
     */
    private ArrayList column1 = new ArrayList();
    private ArrayList column2 = new ArrayList();
    private ArrayList column3 = new ArrayList();
    /**
     * Per-row Positioners used only when autoPos is false; setStyle appends them and getStyle
     * reads them by row and column index.
     */
    private ArrayList position1 = new ArrayList();
    private ArrayList position2 = new ArrayList();
    private ArrayList position3 = new ArrayList();
    /**
     * left and right are used by dual-sided filters and active by single-sided ones;
     * getTitleOpenClose adds and shows only the set that matches dualSided().
     */
    private SMCheckBox left = new SMCheckBox(Lang.get("Leftshort"));
    private SMCheckBox right = new SMCheckBox(Lang.get("Rightshort"));
    private SMCheckBox active = new SMCheckBox(Lang.get("Active"));
    /**
     * When selected and the run is a real render, applyFilterAndSettingsTo shows the settings in a
     * dialog instead of applying silently.
     */
    private SMCheckBox popup = new SMCheckBox(Lang.get("Popup"));
    /**
     * Red-dot marker beside the title, hidden until setProblemMark is called with problemExists
     * true.
     */
    private GVHelpButton help = new GVHelpButton("", "");
    
    /**
     * Holds the setting rows; its visibility is the open/closed state of the filter and is saved
     * as OpenClosed in the definition string.
     */
    protected final GVPanel innerPanel = new GVPanel();
    protected Component glue = Box.createVerticalGlue();
    /**
     * Plussminus button to close and open panel
     */
    private final GVButton plussMinus = new GVButton(Images.get("MINUS")); //$NON-NLS-1$
    
    /**
     * Set by registerFilterSet; startManualAdjustment does nothing unless this and its image are
     * non-null.
     */
    protected ScriptHandler scriptHandler = null;

    /**
     * Created only by addVisualAidButton; actionPerformed compares the event source with it to
     * start manual adjustment.
     */
    GVButton visualButton;
    
    /**
     * Notified from itemStateChanged whenever one of the side or active check boxes changes.
     */
    private FilterActivationListener activationListener = null;
    GVLabel nameLabel = new GVLabel();
    /**
     * Key under which the popup dialog stores its position, so that it reopens where it was last
     * closed.
     */
    private final static String FILTER_POPUP_POSITION = "FILTER_POPUP_POSITION";
    /**
     * Holds the realRender flag of the latest applyFilterAndSettingsTo call.
     */
    protected boolean showPopups = false;
    /**
     * Chooses the layout in generatePanel: true sizes rows by their content, false uses fixed
     * widths from setStyle.
     */
    protected boolean autoPos = true;
    

    /**
     * Static, so one ok button, preview button and info icon are shared by the popup dialogs of
     * every filter.
     */
    static final GVButton okButton = new GVButton("      " + Lang.get("Ok") + "      ");
    static final GVButton previewButton = new GVButton("    " + Lang.get("Preview") + "    ");
    static final GVLabel icon = new GVLabel(Images.get("INFO"));
    
    /**
     * Used for combo boxes: sends selection changes down the same path as other widget events,
     * unlike this class's own itemStateChanged, which only informs the activation listener.
     */
    ItemListener itemListener = new ItemListener(){
        public void itemStateChanged(ItemEvent e) {
            controllerChanged(e.getSource()); 
            updateLongName(); 
        }
    };
    /**
     * True while the startManualAdjustment dialog is open; during that time a non-popup apply
     * throws FilterPauseException instead of running.
     */
    boolean visualMode= false;
    
    /**
     * Builds the panel from the rows that have been added so far, so subclasses must add all their
     * rows before calling this; rows added later are not shown.
     */
    protected void generatePanel() 
    {
        GridBagConstraints constraints;
        
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(0,0,0,0));
        setOpaque(false);
        innerPanel.setLayout(new GridBagLayout());
        innerPanel.setOpaque(false);
        plussMinus.setBorder(new EmptyBorder(0,0,0,0));
        plussMinus.setOpaque(false);
        help.setBorder(new EmptyBorder(0,0,0,0));
        help.setOpaque(false);
        help.setVisible(false);
        help.setIcon(Images.get("REDDOT"));
        help.setToolTipText(Lang.get("Filterproblem"));
        left.init();
        right.init();
        active.init();
        left.addItemListener(this);
        right.addItemListener(this);
        active.addItemListener(this);
        
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(0,0,0,0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.weighty = 0;
        // The title bar is the first row and spans the full width; the 1px insets set below apply
        // to the setting rows only.
        add(getTitleOpenClose(), constraints);
        constraints.insets = new Insets(1,1,1,1);

        // Auto layout: a label column of fixed width (weightx 0), a stretching control column, and
        // an optional third column at its natural width.
        if (autoPos)
        {
            // Calculate the placements by the content
            for (int j = 0; j < column1.size() ; j++) 
            {
                if (column2.get(j) != null)
                {
                    // If column 2 is present
                    constraints.gridwidth = 1;
                    constraints.weightx = 0;
                    constraints.anchor = GridBagConstraints.NORTHWEST;
                    // Only the label is shifted 4px down; the inset is reset to 0 afterwards
                    // because the same constraints object is reused, and GridBagLayout copies the
                    // constraints at each add, so later changes affect only later components.
                    constraints.insets.top = 4;
                    innerPanel.add((Component)column1.get(j), constraints);
                    constraints.insets.top = 0;
                    constraints.weightx = 1;
                    constraints.anchor = GridBagConstraints.WEST;
                    // Without a third component the control ends the row; otherwise the third
                    // component ends it.
                    if (column3.get(j) == null)
                        constraints.gridwidth = GridBagConstraints.REMAINDER;
                    innerPanel.add((Component)column2.get(j), constraints);
                    if (column3.get(j) != null)
                    {
                        constraints.anchor = GridBagConstraints.NORTHWEST;
                        constraints.weightx = 0;
                        constraints.gridwidth = GridBagConstraints.REMAINDER;
                        innerPanel.add((Component)column3.get(j), constraints);
                    }
                }
                else
                {
                    // A row without a second column, such as a divider or text line, spans the
                    // full width and takes the anchor left over from the previous row.
                    constraints.weightx = 1;
                    constraints.gridwidth = GridBagConstraints.REMAINDER;
                    innerPanel.add((Component)column1.get(j), constraints);
                }
            }
        }
        else
        {
            // Fixed layout: each cell is wrapped in a panel of the width given by getStyle, and
            // the cells of a row sit side by side in one container panel.
            for (int j = 0; j < column1.size() ; j++)
            {
                GVPanel containerPanel = new GVPanel(); 
                containerPanel.add(createPanel(getStyle(j,1),(Component)column1.get(j)));
                if (column2.get(j) != null)
                {
                    containerPanel.add(createPanel(getStyle(j,2),(Component)column2.get(j)));

                    if (column3.get(j) != null)
                        containerPanel.add(createPanel(getStyle(j,3),(Component)column3.get(j)));
                        
                }
                
                // A fresh constraints object per row, so each container is left-anchored and ends
                // its own row.
                GridBagConstraints c1 = new GridBagConstraints();
                c1.weightx = 1;
                c1.gridwidth = GridBagConstraints.REMAINDER;
                c1.anchor = GridBagConstraints.WEST;
                
                innerPanel.add(containerPanel, c1);
            }
        }
        
        left.setVerticalTextPosition(SwingUtilities.TOP);
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        add(innerPanel, constraints);
        // A gridheight of 0 (REMAINDER) with weighty 1 lets the glue take all leftover height,
        // which keeps the title and the rows packed at the top.
        constraints.gridheight = 0;
        constraints.weighty = 1;
        add(glue, constraints);
        
    }


    /**
     * Returns the Positioner stored for this row and column. A column other than 1 to 3, or any
     * failure such as a row past the end of the list, gives the default Positioner(100); for
     * example, after two setStyle calls, row 2 gets the default.
     */
    private Positioner getStyle(int row, int column)
    {
        try {
            if (column == 1)
                return (Positioner)this.position1.get(row);
            else if (column == 2)
                return (Positioner)this.position2.get(row);
            else if (column == 3)
                return (Positioner)this.position3.get(row);
            
        }
        catch(Exception e){}
        
        return new Positioner(100);
    }
    
    
    /**
     * Appends the widths for the next row; rows are matched by index, so call this once per row in
     * the order the rows were added.
     */
    protected void setStyle(int pos1, int pos2, int pos3 )
    {
        this.position1.add(new Positioner(pos1));
        this.position2.add(new Positioner(pos2));
        this.position3.add(new Positioner(pos3));
    }
    
    /**
     * Wraps one component in a panel whose absolute width and anchor come from the positioner; a
     * null positioner leaves the panel's default width and the centre anchor.
     */
    private GVPanel createPanel(Positioner positioner, Component component)
    {
        GVPanel panel = new GVPanel();

        if (positioner != null)
            panel.setAbsoluteWidth(positioner.getWidth());
        panel.setOpaque(false);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        if (positioner != null)
            constraints.anchor = positioner.getAnchor();
        panel.add(component, constraints);
        return panel;
    }


    /**
     * Short description of the filter
     */
    public abstract String shortName();
    
    /**
     * Longer description of the filter
     */
    public abstract String longName();
    
    /**
     * Applies the filter to the specified StereoImage.
     */
    public abstract void applyFilterTo(StereoImage si) throws FilterPauseException, SMSizeException;
    
    /**
     * Returns the stereotype of this filter's output. Return null if nothing happens or the stereotype doesn't matter to your filter.
     */
    public abstract StereoTypeEnum getResultStereoType();    
    
    /**
     * Applies the filter to the specified StereoImage.
     * @return True if stuff changed
     */
    public final boolean applyFilterAndSettingsTo(StereoImage si, GVProgressBar progress, boolean realRender) throws FilterPauseException
    {

        // Stays false on the non-popup path; only the popup path compares definition strings to
        // report a change.
        boolean retValue = false;
        
        this.showPopups = realRender;
        
            // The dialog appears only when popup is selected and this is a real render; otherwise
            // the filter is applied once without asking.
            if (popup.isSelected() && realRender)
            {
                // Adding this panel to the dialog panel takes it out of its current parent, so its
                // position is saved here and restored in the finally block.
                ChildPosition oldPos = ChildPosition.getComponentPosition(this);
                
                boolean opened = this.innerPanel.isVisible(); 
                // Opens the settings and hides the plus/minus button while the panel is shown in
                // the dialog.
                this.setOpen(true, true);
                
                GVPanel panel = new GVPanel(); 
                panel.setBorder(new EmptyBorder(10,10,10,10));
                GridBagConstraints c2 = new GridBagConstraints();
                c2.insets  = new Insets(20,20,20,20);
                c2.weightx = 0;
                c2.weighty = 1;
                
                panel.add(icon,c2);
                c2.insets  = new Insets(5,5,5,5);
                c2.weightx = 1;
                c2.gridwidth = GridBagConstraints.REMAINDER;
                panel.add(this,c2);
                c2.weighty = 0;
                c2.gridwidth = 1;
                panel.add(Box.createHorizontalGlue(), c2);
                panel.add(previewButton, c2);
                c2.gridwidth = GridBagConstraints.REMAINDER;
                panel.add(okButton, c2);
                
                int width = si.getCurrentWidth();
                int height = si.getCurrentHeight();
                StereoTypeEnum type = si.getCurrentImage().getType();
                
                // Snapshot of the pixels before filtering; each re-apply starts from this copy, so
                // effects do not stack. For example, changing a setting from +10 to +20 gives +20
                // rather than +30.
                int[] before = new int[si.getCurrentData().length];
                System.arraycopy(si.getCurrentData(), 0, before, 0, before.length);
                    
                GVCleanDialog dialog = new GVCleanDialog(panel,"Filter",new GVButton[] {okButton,previewButton});
                try
                {
                
                // Process the image the first time to show initial setting  
                try 
                {
                    // The first apply shows the current settings in the preview; an out-of-memory
                    // or size error shows an info dialog and the loop still runs.
                    this.applyFilterTo(si);
                }catch(OutOfMemoryError e) {
                    new GVInfoDialog(Lang.get("Outofmemory"),
                            Lang.get("Cantbeapplied", longName()),
                            Lang.get("Tweaksettings")
                            );
                } catch (SMSizeException e) {
                    new GVInfoDialog(Lang.get("Outofmemory"),
                            Lang.get("Cantbeapplied", longName()),
                            Lang.get("Tweaksettings")
                            );
                }
                
                
                si.getZoomWindow().setImage(si.getCurrentImage());
                si.forceRedraw();
                
                si.getZoomWindow().repaint();
                // Definition string at dialog start, used to compute the return value.
                String org = getDefinitionString();
                
                int close;
                // The dialog is shown again until showDialog returns 0; the progress bar is
                // suspended while the dialog waits.
                do
                {
                    String oldDef = this.getDefinitionString();
                    if (progress != null) progress.suspend();
                    
                    dialog.pack();
                    close = dialog.showDialog(FILTER_POPUP_POSITION, true);
                    dialog.storePosition(FILTER_POPUP_POSITION);
                    
                    
                    // Re-applies only if the settings changed during this round; otherwise the
                    // pixels on display are left as they are.
                    if ( !this.getDefinitionString().equals(oldDef) )
                    {
                        if (progress != null) progress.resume();

                        // Restores the original pixels before applying again.
                        System.arraycopy(before, 0, si.getCurrentData(), 0, before.length);
                        try 
                        {
                            this.applyFilterTo(si);
                        }catch(OutOfMemoryError e) {
                            new GVInfoDialog(Lang.get("Outofmemory"),
                                    Lang.get("Cantbeapplied", longName()),
                                    Lang.get("Tweaksettings")
                                    );
                        } catch (SMSizeException e) {
                            new GVInfoDialog(Lang.get("Outofmemory"),
                                    Lang.get("Cantbeapplied", longName()),
                                    Lang.get("Tweaksettings")
                                    );
                        }

                        
                        si.getZoomWindow().setImage(si.getCurrentImage());
                        si.forceRedraw();
                        
                        si.getZoomWindow().repaint();
                    }
                } while (close != 0);
                
                // True when the final settings differ from those in place when the dialog first
                // opened.
                retValue = !this.getDefinitionString().equals(org);
                }
                finally
                {
                // Runs even if applyFilterTo throws FilterPauseException: resumes progress, lays
                // the panel out again, restores its open state and button, and puts it back at its
                // old position.
                if (progress != null) progress.resume();

                
                // Restore the previous open state and position of the filter panel
                this.doLayout();
                this.setOpen(opened,false);
                oldPos.reset();
                }
            }
            else
            {
                // If running in visual mode, this filter can't be applied
                if (visualMode)
                    throw new FilterPauseException();
                
                // The non-popup path applies the filter once to the current pixels with no
                // snapshot; memory and size errors show an info dialog instead of propagating.
                try 
                {
                    this.applyFilterTo(si);
                }catch(OutOfMemoryError e) {
                    new GVInfoDialog(Lang.get("Outofmemory"),
                            Lang.get("Cantbeapplied", longName()),
                            Lang.get("Tweaksettings")
                            );
                } catch (SMSizeException e) {
                    new GVInfoDialog(Lang.get("Outofmemory"),
                            Lang.get("Cantbeapplied", longName()),
                            Lang.get("Tweaksettings")
                            );
                }
            }

            // After either path, the image takes the filter's output stereo type, unless the
            // filter returns null.
            if (this.getResultStereoType() != null)
                si.setStereoType(getResultStereoType());
        
        return retValue;
    }
    
    /**
     * Builds the title row: the plus/minus button, the hidden problem marker, a stretching name
     * label, the side or active check boxes, and the popup check box.
     */
    private GVPanel getTitleOpenClose()
    {
        GridBagConstraints constraints;
        GVPanel p = new GVPanel();
        p.setBorder(new EmptyBorder(0,0,0,0));
        p.setOpaque(false);
        
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 0;
        constraints.insets = new Insets(0,0,0,10);
        p.add(plussMinus, constraints);
        p.add(help, constraints);
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        updateLongName();
        
        p.add(nameLabel, constraints);
        
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.weightx = 0;
        constraints.insets = new Insets(0,0,0,2);
        if (dualSided())
        {
            p.add(left, constraints);
            p.add(right, constraints);
        }
        else
            p.add(active, constraints);
        
        constraints.insets = new Insets(0,0,0,10);
        p.add(popup, constraints);
        
        // A new filter starts enabled, on both sides if dual-sided, with only the check boxes that
        // fit dualSided() visible.
        active.setVisible(!dualSided());
        left.setVisible(dualSided());
        right.setVisible(dualSided());
        active.setSelected(!dualSided());
        left.setSelected(dualSided());
        right.setSelected(dualSided());
        plussMinus.addActionListener(this);
        
        return p;
    }
    
    public void registerFilterSet(ScriptHandler scriptHandler) 
    {
        this.scriptHandler = scriptHandler;
    }
    
    /**
     * Called whenever a change occurs in one or several of the components 
     * genereted by the getXXX-methods
     */
    public abstract void controllerChanged(Object controller);
    
    abstract void storeProperties(); 
    abstract void loadProperties(); 
    
    /**
     * Returns whether this filter can work with images of the given stereo type.
     */
    public abstract boolean canHandle( StereoTypeEnum imageType );
    
    /**
     * Called whenever a change occurs in one or several of the components 
     * genereted by the getXXX-methods
     */
    public void stateChanged(ChangeEvent e) 
    {
        // Shared reaction for sliders, check boxes, buttons and colour choosers: tell the
        // subclass, then refresh the title in case longName depends on the settings.
        controllerChanged(e.getSource());
        updateLongName();
    }

    private void updateLongName() {
        // The name is wrapped in HTML so the label shows it in bold.
        nameLabel.setText("<html><b>" + longName() + "<b></html>");
        nameLabel.repaint();
    }

    /**
     * For a dual-sided filter both boxes must be selected; for example, left only gives false here
     * while isLeftSide gives true. The active box alone counts as both sides.
     */
    protected boolean isBothSides()
    {
        return ( left.isSelected() && right.isSelected() ) || active.isSelected();
    }

    protected boolean isLeftSide()
    {
        return  left.isSelected()  || active.isSelected();
    }

    protected boolean isRightSide()
    {
        return  right.isSelected() || active.isSelected();
    }
    
    public void focusGained(FocusEvent e) {}

    public void focusLost(FocusEvent e) 
    {
        controllerChanged(e.getSource());
        updateLongName();
    }

    /**
     * True if any side or the active box is selected.
     */
    public boolean isActive()
    {
        return left.isSelected() || right.isSelected() || active.isSelected();
    }
    
    /**
     * Selects only the active box, even for a dual-sided filter where it is hidden; because every
     * side query ORs it in, such a filter then counts as running on both sides.
     */
    public void setActive()
    {
        this.active.setSelected(true);
    }

    public void keyPressed(KeyEvent event) {}

    /**
     * Fires on every key release, so typed values reach controllerChanged one keystroke at a time.
     */
    public void keyReleased(KeyEvent event) 
    { 
        controllerChanged(event.getSource()); 
        updateLongName(); 
    } 

    public void keyTyped(KeyEvent event) {}

    public void actionPerformed(ActionEvent event) 
    {
        if (event.getSource().equals(plussMinus))
        {
            setOpen( !innerPanel.isVisible(), false );
        }
        else if (event.getSource().equals(this.visualButton))
        {
            startManualAdjustment();
        }
        
    }

    /**
     * Opens or closes the settings and sets the matching icon; removebutton hides the plus/minus
     * button while the panel is in the popup. Scrolling is deferred with invokeLater so it happens
     * after the new layout.
     */
    private void setOpen(boolean isOpen, boolean removebutton)
    {
        innerPanel.setVisible(isOpen);
        plussMinus.setIcon(innerPanel.isVisible()?
                Images.get("MINUS"):Images.get("PLUSS"));
        plussMinus.setVisible(!removebutton);
        
        this.innerPanel.repaint();
        
        SwingUtilities.invokeLater(new Runnable(){
            public void run() 
            {
                ChildPosition.scrollToVisible(BaseFilter.this);
            }});
    }

    
    
    
/********************************************************
 * 
 * MAKERS FOR COMPONENTS FOR SUBCLASSES
 * 
 ***********************************************/

    
    // 
    // Setters and getters for the filter settings
    //
    protected void setProperty(String key, Object val){
        // The typed getters cast the stored value to String, so a value stored here is read back
        // only through getProperty unless it is a String.
        settings.put(key, val);
    }  
    
    protected void setProperty(String key, String val)
    {
        String s;
        // Replaces the section sign, pipe, the Script.SPILCROW and Script.SCURRENCY separators,
        // newline and tab with placeholder tokens, so that the value cannot break the delimited
        // definition string. For example, "a\tb" is stored as "a<TAB>b".
        s = Utility.replace("\u00a7", "<Shift4>", val);
        s = Utility.replace("|", "<pipe>", s);
        s = Utility.replace(Script.SPILCROW, "<pilcrow>", s);
        s = Utility.replace(Script.SCURRENCY, "<currency>", s);
        s = Utility.replace("\n", "<CR>", s);
        s = Utility.replace("\t", "<TAB>", s);
        settings.put(key, s);
    }  

    /**
     * Reverses the escaping done by setProperty(String,String); it also turns <NL> into a newline,
     * which the setter never writes.
     */
    protected String getPropertyString(String key){
        String s = (String)settings.get(key);

        s = Utility.replace("<Shift4>", "\u00a7", s);
        s = Utility.replace("<pipe>", "|", s);
        s = Utility.replace("<pilcrow>", Script.SPILCROW, s);
        s = Utility.replace("<currency>", Script.SCURRENCY, s);
        s = Utility.replace("<CR>", "\n", s);
        s = Utility.replace("<NL>", "\n", s);
        s = Utility.replace("<TAB>", "\t", s);
        return s;
    }  

    protected void setProperty(String key, int val){
        settings.put(key, Integer.toString(val));
    }  
    
    protected void setProperty(String key, double val){
        settings.put(key, Double.toString(val));
    }  
    
    protected void setProperty(String key, Color val){
        // The colour is stored as its packed getRGB int; getPropertyColor rebuilds it with new
        // Color(int), which reads the colour back as opaque.
        settings.put(key, Integer.toString(val.getRGB()));
    }  

    protected void setProperty(String key, boolean val){
        settings.put(key, val?"true":"false");
    }  

    protected Object getProperty(String key){
        return settings.get(key);
    }  

    protected int getPropertyInt(String key){
        return getPropertyInt(key,0);
    }  

    /**
     * A missing key gives defValue; a stored value that is not an integer throws
     * NumberFormatException.
     */
    protected int getPropertyInt(String key, int defValue){
        String s = (String)settings.get(key);
        
        return (s!=null)?Integer.parseInt(s):defValue;
    }  

    protected double getPropertyDouble(String key){
        String s = (String)settings.get(key);
        
        // A missing key gives 0.
        return (s!=null)?Double.parseDouble(s):0;
    }  

    protected Integer getPropertyInteger(String key){
        String s = (String)settings.get(key);

        // A missing key gives Integer 0.
        return new Integer((s!=null)?s:"0");
    }  
    
    protected Color getPropertyColor(String key){
        String s = (String)settings.get(key);
        Color c;
        
        // A missing key gives white.
        c = (s!=null)?new Color(Integer.parseInt(s)):Color.white;
        return c;
    }  
    
    protected boolean getPropertyBoolean(String key){
        String s = (String)settings.get(key);
        
        // Case-insensitive; a missing key or any text other than "true" gives false.
        return (s!=null)&&s.equalsIgnoreCase("true");
    }  

    protected GVSlider getSlider(String title, int initValue, int max, int min, int ticks ){
        return getSlider(title, initValue, max, min, ticks, null);
    }

    protected GVSlider getSlider(String title, int initValue, int max, int min, int ticks, JComponent extra ){
        return getSlider(title, initValue, max, min, ticks, null, null, extra);
    }

    /**
     * The slider always spans 0 to max; min only sets the minor tick spacing, and ticks are
     * painted only when both ticks and min are non-zero. The row is title label, slider, then
     * extra.
     */
    protected GVSlider getSlider(String title, int initValue, int max, int min, int ticks, String left, String right, JComponent extra ){
        GVSlider s = new GVSlider(0,initValue,max,0);
        
        s.addChangeListener(this);
        if (ticks != 0 && min != 0)
        {
            s.setMajorTickSpacing(ticks);
            s.setMinorTickSpacing(min);
            s.setPaintTicks(true);
        }
        s.setPaintLabels(true);
        s.setOpaque(false);
        s.setLowLabel(left == null?null:left);
        s.setHighLabel(right == null?null:right);
        column1.add(new GVLabel(title));
        column2.add(s);
        column3.add(extra);
        return s;
    }

    /**
     * Same as getSlider, but with images instead of text at the low and high ends.
     */
    protected GVSlider getSliderWithIcons(String title, int initValue, int max, int min, int ticks, ImageIcon left, ImageIcon right, JComponent extra ){
        GVSlider s = new GVSlider(0,initValue,max,0);
        
        s.addChangeListener(this);
        if (ticks != 0 && min != 0)
        {
            s.setMajorTickSpacing(ticks);
            s.setMinorTickSpacing(min);
            s.setPaintTicks(true);
        }
        s.setPaintLabels(true);
        s.setOpaque(false);
        s.setLowImage(left == null?null:left);
        s.setHighImage(right == null?null:right);
        column1.add(new GVLabel(title));
        column2.add(s);
        column3.add(extra);
        return s;
    }

    protected  SMCheckBox getCheckBox(String title, boolean initValue){
        return getCheckBox(title,initValue,null);
    }

    /**
     * The check box has no text of its own; the title goes in column1, and extra, if given, sits
     * to the right of the box in the same cell and takes the free width.
     */
    protected  SMCheckBox getCheckBox(String title, boolean initValue, JComponent extra ){
        SMCheckBox cb = new SMCheckBox("");
        GVPanel p = new GVPanel();
        
        cb.addChangeListener(this);
        cb.setOpaque(false);
        cb.setBackground((Color)UIManager.get("StereoMerger.panel.background"));
        cb.setSelected(initValue);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        if (extra != null)
        {
            constraints.fill = GridBagConstraints.NONE;
            constraints.gridwidth = 1;
            constraints.weightx = 0;
        }
        else
        {
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 1;

        }
        p.add(cb, constraints);
        if (extra != null)
        {
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 1;
            p.add(extra, constraints);
        }
        
        
        p.setOpaque(false);
        
        column1.add(new GVLabel(title));
        column2.add(p);
        column3.add(null);
        return cb;
    }
    
    /**
     * One component spanning the whole row.
     */
    protected void addJComponent( JComponent component )
    {
        column1.add(component);
        column2.add(null);
        column3.add(null);
    }
    
    /**
     * Any of the components may be null, with the layout rules described for the column lists.
     */
    protected void addJComponents( JComponent component1, JComponent component2, JComponent component3 )
    {
        column1.add(component1);
        column2.add(component2);
        column3.add(component3);
    }
    
    /**
     * Red, green and blue boxes in column2, with an optional component after them taking the
     * remaining width.
     */
    protected RGBCheckBox getRGBCheckBoxes(String title, boolean red, boolean green, boolean blue, JComponent component){
        RGBCheckBox cb = new RGBCheckBox();
        cb.addChangeListener(this);
        cb.setOpaque(false);
        cb.setBackground((Color)UIManager.get("StereoMerger.panel.background"));
        cb.setSelected(red, green, blue);
        
        GVPanel p = new GVPanel();
        p.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        p.add(cb, c);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        if (component != null) p.add(component, c);
        
        column1.add(new GVLabel(title));
        column2.add(p);
        column3.add(null);
        
        return cb;
    }

    /**
     * The trailing glue takes the spare width, keeping the colour button at its natural size on
     * the left.
     */
    protected  GVColorChooserButton getColorChooser(String title, Color initValue){
        GVColorChooserButton c = new GVColorChooserButton(initValue);
        c.addChangeListener(this);
        
        GVPanel p = new GVPanel();
        p.setOpaque(false);
        GridBagConstraints ch = new GridBagConstraints();
        ch.anchor = GridBagConstraints.WEST;
        ch.weightx = 0;
        p.add(c, ch);
        
        ch.gridwidth = GridBagConstraints.REMAINDER;
        ch.fill = GridBagConstraints.HORIZONTAL;
        ch.weightx = 1;
        p.add(Box.createHorizontalGlue(),ch);

        column1.add(new GVLabel(title));
        column2.add(p);
        column3.add(null);
        return c;
    }
    
    /**
     * Adds a button row whose click, handled in actionPerformed, opens the manual adjustment
     * dialog.
     */
    protected void addVisualAidButton()
    {
        this.visualButton = getButton(Lang.get("Visualaid"), Lang.get("Open") );
        this.visualButton.addActionListener(this);
    }
    
    /**
     * A change listener, not an action listener, is attached, so every model change of the button
     * (pressed, armed, rollover) reaches controllerChanged.
     */
    protected GVButton getButton(String title, String label)
    {
        GVButton c = new GVButton(label);
        GVPanel p = new GVPanel();
        
        p.setOpaque(false);

        GridBagConstraints ch = new GridBagConstraints();
        ch.anchor = GridBagConstraints.WEST;
        ch.fill = GridBagConstraints.NONE;
        ch.weightx = 0;
        p.add(c, ch);

        ch.fill = GridBagConstraints.HORIZONTAL;
        ch.gridwidth = GridBagConstraints.REMAINDER;
        ch.weightx = 1;
        p.add(Box.createHorizontalBox(), ch);
        
        c.addChangeListener(this);

        column1.add(new GVLabel(title));
        column2.add(p);
        column3.add(null);
        
        return c;
    }
    /**
     * Gives the ability to select and store a filename
     */
    protected GVTextField getFileChooser(String title, boolean imageOnly)
    {
        // Text field in column2 and browse button in column3; only typing in the field is
        // reported, through the key listener.
        GVTextField tf = new GVTextField("");
        GVBrowseButton browse = new GVBrowseButton(title, tf, false, false);
        if (imageOnly) browse.setImageFileMode();
        tf.addKeyListener(this);
        column1.add(new GVLabel(title));
        column2.add(tf);
        column3.add(browse);
        return tf;
    }

    protected GVTextField getTextField(String title, String initValue, JComponent extra){
        GVTextField tf = new GVTextField(initValue);
        tf.addKeyListener(this);
        tf.setEditable(true);
        column1.add(new GVLabel(title));
        column2.add(tf);
        column3.add(extra);
        return tf;
    }

    protected GVNumField getNumField(String title, int initValue){
        GVNumField tf = new GVNumField(initValue);
        tf.setEditable(true);
        tf.addKeyListener(this);
        column1.add(new GVLabel(title));
        column2.add(tf);
        column3.add(null);
        return tf;
    }
    
    /**
     * Editable combo box: typed text is reported by the key listener and selection changes by
     * itemListener.
     */
    protected SMComboBox getComboBox(String title, Object[] items, JComponent extra){
        SMComboBox cb = new SMComboBox(items);
        cb.setEditable(true);
        cb.addKeyListener(this);
        cb.addItemListener(itemListener);
        column1.add(new GVLabel(title));
        column2.add(cb);
        column3.add(extra);
        return cb;
    }

    /**
     * Same as the other overload, but the combo box fills a panel of fixed width.
     */
    protected SMComboBox getComboBox(String title, Object[] items, JComponent extra, int width){
        GVPanel p = new GVPanel();
        p.setAbsoluteWidth(width);
        SMComboBox cb = new SMComboBox(items);
        cb.setEditable(true);
        cb.addKeyListener(this);
        cb.addItemListener(itemListener);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        p.add(cb, constraints);
        column1.add(new GVLabel(title));
        column2.add(p);
        column3.add(extra);
        return cb;
    }
    
    protected GVNumField getNumField( String title, double initValue){
        return getNumField(title, initValue, null);
    }

    protected GVNumField getNumField( String title, double initValue, JComponent extra){
        GVNumField tf = new GVNumField(initValue);
        tf.setEditable(true);
        tf.addKeyListener(this);
        column1.add(new GVLabel(title));
        column2.add(tf);
        column3.add(extra);
        return tf;
    } 

    protected SMPointField getPointField(String title, double x, double y, String formula){
        return getPointField(title, x, y, formula, null);
    }

    /**
     * Reports changes through the focus listener, so an edit reaches controllerChanged only when
     * the field loses focus.
     */
    protected SMPointField getPointField(String title, double x, double y, String formula, JComponent extra){
        SMPointField tf = new SMPointField(x, y, formula);
        tf.setEditable(true);
        tf.addFocusListener(this);

        GVPanel p = new GVPanel();
        p.setOpaque(false);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.gridwidth = 1;
        if (extra != null)
        {
            p.add(tf,constraints);
            p.add(extra);            
        }
        else
        {
            p.add(tf,constraints);
        }
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        p.add(new JLabel(),constraints);
        
        column1.add(new GVLabel(title));
        column2.add(p);
        column3.add(null);
        return tf;
    } 

    /**
     * No listener is registered here, so changes in the matrix are not reported to
     * controllerChanged by this method.
     */
    protected GVMatrixField getMatrix(String title, double[] initValue, JComponent extra){
        GVMatrixField tf = new GVMatrixField(initValue);
        tf.setOpaque(false);
        tf.setEditable(true);
        column1.add(new GVLabel(title));
        column2.add(tf);
        column3.add(extra);
        return tf;
    } 

    
    

    /**
     * Generates a row with two or more radiobuttons
     * @param title
     * @param names
     * @param id
     * @param selected
     * @return the buttongroup where the buttons are included
     */
    protected SMButtonGroup getRadioButtons( String title, Object[] names, Object[] id, int selected )
    {
        GVPanel p = new GVPanel();
        SMButtonGroup buttons = new SMButtonGroup();
        GVRadioButton[] rb = new GVRadioButton[names.length];
        // One grid row with one cell per id, so names and id are expected to have the same length.
        p.setLayout(new GridLayout(1,id.length));
        GridBagConstraints ch = new GridBagConstraints();
        ch.weightx = 0;
        ch.fill = GridBagConstraints.NONE;
        ch.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < rb.length; i++) 
        {
            if (names[i] instanceof String)
                rb[i] = new GVRadioButton( (String)names[i], id[i]);
            else if (names[i] instanceof javax.swing.Icon)    
                rb[i] = new GVRadioButton( (Icon)names[i], id[i]);
            // Only the button at index selected starts selected; an index out of range leaves all
            // buttons unselected.
            rb[i].setSelected(selected == i);
            buttons.add(rb[i]);
            p.add(rb[i]);
        }
        
        column1.add(new GVLabel(title));
        column2.add(p);
        column3.add(null);
        p.setOpaque(false);
        buttons.addChangeListener(this);
        return buttons;
    }
    
    
    /**
     * Adds a divider line with the given text.
     * @param text The text of the divider.
     */
    protected void addDivider(String text)
    {
        column1.add(new Line(text));
        column2.add(null);
        column3.add(null);
    }
    
    /**
     * Adds a text informational line. The text may contain html code.
     * @param text The text line to be added to the panel.
     */
    protected void addText(String text)
    {
        column1.add(new GVLabel(text));
        column2.add(null);
        column3.add(null);
    }
    
    /**
     * True for filters that can be enabled for the left and right images separately.
     */
    abstract boolean dualSided();
    
    /**
     * Calls storeProperties first so the map holds the current widget values. The result is the
     * class name followed by SCURRENCY-separated key=value pairs in map order, then the side
     * flags, OpenClosed and Popup; for example, class name, "radius=3", "Active=true",
     * "OpenClosed=true", "Popup=false". The popup loop compares these strings to detect changes.
     */
    public String getDefinitionString(){
        storeProperties();
        
        Object[] keys = settings.keySet().toArray();
        Object[] vals = settings.values().toArray();
        int i = 0;
        String ret = this.getClass().getName(); 
        
        while (i < vals.length && i < keys.length)
        {
            ret += Script.SCURRENCY + keys[i].toString() + "=" + vals[i].toString(); 
            ++i;
        }
        
        if (dualSided())
        {
            ret += Script.SCURRENCY +"leftActive=" + left.isSelected();
            ret += Script.SCURRENCY +"rightActive=" + right.isSelected();
        }
        else
            ret += Script.SCURRENCY +"Active=" + active.isSelected();
        
        ret += Script.SCURRENCY +"OpenClosed=" + this.innerPanel.isVisible();
        ret += Script.SCURRENCY +"Popup=" + this.popup.isSelected(); 
        
        return ret; 
    }
    
    /**
     * Replaces all settings: every SCURRENCY-separated token must contain "=", the text before the
     * first "=" becomes the key and the rest the value. Keys missing from the string then read as
     * their getter defaults.
     */
    public void setDefinitionString(String s)
    {
        settings.clear();
        StringTokenizer strtok = new StringTokenizer(s, Script.SCURRENCY);
        while (strtok.hasMoreTokens())
        {
            String s1 = strtok.nextToken();
            int pos = s1.indexOf("=");
            
            String key = s1.substring(0,pos);
            
            s1 = s1.substring(pos+1);
            
            settings.put(key, s1);
        }

        
        // Restore the active sides, the open state and the popup flag
        if (dualSided())
        {
            left.setSelected(getPropertyBoolean("leftActive"));
            right.setSelected(getPropertyBoolean("rightActive"));
        }
        else
            active.setSelected(getPropertyBoolean("Active"));
            
        // A missing OpenClosed or Popup entry leaves the filter closed and not in popup mode.
        setOpen(getPropertyBoolean("OpenClosed"), false);
        popup.setSelected(getPropertyBoolean("Popup")); 
        
        // Called last, so the subclass sees the complete map.
        loadProperties();
    }
    
    public abstract FilterTypeEnum getFilterType();    

    public abstract PositionEnum getPosition();

    /**
     * Both compare with the subclass's getPosition, which may return neither.
     */
    public boolean isDoLast() { return PositionEnum.LAST.equals(this.getPosition()); }
    public boolean isDoFirst() { return PositionEnum.FIRST.equals(this.getPosition()); }

    public boolean isPopup() { return this.popup.isSelected(); }

    public boolean isBeta() { return false; }

    public void setProblemMark(boolean problemExists, StereoTypeEnum type) 
    {
        // The help texts are fixed strings built from longName and the given type's name.
        this.help.setHelpText(longName() + " vil kanskje ikke bli kj\u00afrt " +
                    "eller s\u00c2 kan det hende at resulatet ikke blir som forventet. Grunnen er at ett foreg\u00c2ende filter " +
                    "vil endre formatet til " + type.getName() + " som " + longName() + " ikke st\u00aftter." );
        
        this.help.setInfoText(
                "Du kan enten flytte " + longName() + " opp i rekken, fjerne filteret som endrer " +
                "formatet eller fors\u00afke \u00c2 kj\u00afre likevel.\n" +
                "\n" +
                "Om du mener dette burde virket, s\u00c2 kan du sende en mail til post@mail.example og tipse om det.");
        // The marker is shown only while problemExists is true.
        this.help.setVisible(problemExists);
        this.repaint();
    }

    public void setActivationListener(FilterActivationListener activationListener) 
    {
        this.activationListener = activationListener;
    }

    /**
     * Registered in generatePanel on the left, right and active boxes, so toggling a side informs
     * the activation listener.
     */
    public void itemStateChanged(ItemEvent e) 
    { 
        if (this.activationListener != null)
            this.activationListener.filterActivated(this);
    }

    /**
     * Flashes the filter name label 
     */
    public void flash()
    {
        // A daemon thread fades the name label's background from white to yellow over 500 ms in
        // steps of about 20 ms, then makes it transparent again. For example, at 250 ms k = 127,
        // giving colour (255, 255, 128).
        Thread t = new Thread(){
            public void run() {
                
                long start = new Date().getTime();
                long now = start;
                // Half a second
                long duration = 500;
                
                nameLabel.setOpaque(true);
                while (now - start < duration)
                {
                    now = new Date().getTime();
                    int k = SMMath.min((int)((double)(now - start)*255/duration), 0xff);
                    nameLabel.setBackground(new Color(0xff,0xff,0xff-k));
                    nameLabel.repaint();
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {}
                }
                nameLabel.setOpaque(false);
                nameLabel.repaint();
            }
        };
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
    
    /**
     * Empty hook; subclasses may override it.
     */
    public void tasteImage(StereoImage image)
    {
        
    }

    /**
     * Does nothing unless a script handler with an image is registered. Sets visualMode, shows the
     * image in a new, fitted zoom window inside a dialog at 75% of the screen size (1440x810 on a
     * 1920x1080 screen), and calls setupForManualAdjustement before showing it. Afterwards it puts
     * the old zoom window back and calls manualAdjustmentEnded.
     */
    public void startManualAdjustment()
    {
        if (this.scriptHandler != null && scriptHandler.getImage() != null)
        {
            visualMode = true;
            StereoImage image = scriptHandler.getImage(); 
            image.setApplyFilters(true);
            ZoomWindow oldZoomWindow = image.getZoomWindow(); 
            ZoomWindow newZoomWindow = new ZoomWindow(image);
            
            newZoomWindow.fitToScreen();
            setupForManualAdjustement(newZoomWindow);
              
            GVPanel panel = new GVPanel();
            GVButton ok = new GVButton("OK");
            GVButton cancel = new GVButton("Cancel");
            
            ImageView imageView = new ImageView(image);
            
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill  = GridBagConstraints.BOTH;
            c.weightx = 1;
            c.weighty = 1;
            panel.add(imageView, c);
            
            c.fill  = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.weighty = 0;
            c.insets = new Insets(2,2,2,2);
            panel.add(imageView.getZoomControls(), c);
            c.gridwidth = 1;
            panel.add(cancel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(ok, c);
            
            Dimension scr = getToolkit().getScreenSize();
            panel.setSize((int)(scr.getWidth() * .75), (int)(scr.getHeight() * .75));
            panel.setPreferredSize(panel.getSize());
            
            GVCleanDialog dialog = new GVCleanDialog(null, panel, "StereoMerger", new GVButton[] {ok, cancel}, false);
            int res = dialog.showDialog("Manualadjustmentpos", false);
            dialog.storePosition("Manualadjustmentpos");
            
            image.setZoomWindow(oldZoomWindow);
            // The old zoom window is hidden and shown again after being reattached to the image.
            oldZoomWindow.setVisible(false);
            oldZoomWindow.setVisible(true);
            
            // Any result other than 0 from showDialog counts as canceled; visualMode is cleared
            // only after the hook returns.
            manualAdjustmentEnded(res != 0, newZoomWindow);
            visualMode = false;
        }
    }

    /**
     * Called before the manual adjustment dialog is shown.
     * Override to prepare the given zoom window.
     */
    protected void setupForManualAdjustement(ZoomWindow window)
    {
        
    }
    
    /**
     * Called after the manual adjustment dialog has closed.
     */
    protected void manualAdjustmentEnded(boolean canceled, ZoomWindow window)
    {
        
    }
    
}
