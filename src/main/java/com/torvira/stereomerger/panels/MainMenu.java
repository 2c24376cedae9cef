/*
 * Builds the application's main window, a single frame whose image buttons dispatch to the copy,
 * merge and batch dialogs, the viewer and the stereo display views. The constructor lays out the
 * buttons, a hover text label, the licence holder line, an advert when the licence check fails,
 * and a footer with language selector, credits, build number and version checker. It then restores
 * the saved window position and starts the checker. Button clicks go through actionPerformed.
 * Dropped image files reach the viewer through a simulated click on the view button, and closing
 * the window saves the properties.
 */
package com.torvira.stereomerger.panels;

import com.torvira.gui.FloatButton;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVMultiLabel;
import com.torvira.gui.GVPanel;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.Zalman.ZalmanTrimonView;
import com.torvira.stereoimage.super3Dstation.Super3DStationView;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.main.StereoMerger;
import com.torvira.stereomerger.main.VersionChecker;
import com.torvira.stereomerger.util.Advert;
import com.torvira.util.GVDropListener;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MainMenu
extends GVFrame
implements ActionListener,GVDropListener,WindowListener{
	JPanel mainPanel = new JPanel(new GridBagLayout());			
	/**
	 * Each button takes a normal image, a hover image and a text; the constructor registers
	 * actionDisplay as mouse listener and this frame as action listener on all six.
	 */
	FloatButton
	copy = new FloatButton(Images.get("MENUCOPY"),Images.get("MENUCOPY_HOVER"),"Copyfiles"),
	merge = new FloatButton(Images.get("MENUMERGE"),Images.get("MENUMERGE_HOVER"),"Mergepairs"),
	batch = new FloatButton(Images.get("MENUBATCH"),Images.get("MENUBATCH_HOVER"),"Batchprocess"),
	view= new FloatButton(Images.get("MENUVIEW"),Images.get("MENUVIEW_HOVER"),"Viewereditor"),
	S3DS = new FloatButton(Images.get("MENUSUPER3DSTATION"),Images.get("MENUSUPER3DSTATION_HOVER"),"Super3DStation"),
	TriMon = new FloatButton(Images.get("MENUSUPER3DSTATION"),Images.get("MENUSUPER3DSTATION_HOVER"),"3d monitor");
	/**
	 * Kept so the view button can bring back the same viewer while it is still open instead of
	 * creating another.
	 */
	ViewPanel viewPanel = null;
	/**
	 * Eager singleton built at class initialization, so StereoMerger.security must already be set
	 * when MainMenu is first used, because the constructor reads the user name from it.
	 */
	static final MainMenu theInstance = new MainMenu();
	/**
	 * Property key under which storePosition and restorePosition keep the frame position.
	 */
	final static String MAINMENUPROPERTY = "MainMenuPosition";

	FadeLabel actionDisplay = new FadeLabel();
	
	VersionChecker versionChecker = new VersionChecker();
	
	public static MainMenu getInstance(){
		return theInstance;
	}
	
	private MainMenu() throws HeadlessException {

		addDropListener(this);
		addWindowListener(this);
		
		String userName = StereoMerger.security.getUserName();
		setContentPane(mainPanel);
		mainPanel.setBackground(Color.white);
		actionDisplay.setHorizontalAlignment(JLabel.CENTER);
		copy.addMouseListener(actionDisplay);
		merge.addMouseListener(actionDisplay);
		batch.addMouseListener(actionDisplay);
		view.addMouseListener(actionDisplay);
		S3DS.addMouseListener(actionDisplay);
		TriMon.addMouseListener(actionDisplay);
		
		
		copy.setBorder(new EmptyBorder(10,10,10,10));
		merge.setBorder(new EmptyBorder(10,10,10,10));
		batch.setBorder(new EmptyBorder(10,10,10,10));
		view.setBorder(new EmptyBorder(10,10,10,10));
		S3DS.setBorder(new EmptyBorder(10,10,10,10));
		TriMon.setBorder(new EmptyBorder(10,10,10,10));
		
		copy.setOpaque(false);
		merge.setOpaque(false);
		batch.setOpaque(false);
		view.setOpaque(false);
		S3DS.setOpaque(false);
		TriMon.setOpaque(false);
		
		copy.addActionListener(this);
		merge.addActionListener(this);
		batch.addActionListener(this);
		view.addActionListener(this);
		S3DS.addActionListener(this);
		TriMon.addActionListener(this);
		
		// One constraints object is reused for every add; GridBagLayout copies the constraints on
		// each add, so later changes to c do not affect components already added.
		GridBagConstraints c = new GridBagConstraints();
		
		// REMAINDER ends the row, so the header image spans the full width; copy and merge then
		// share the next row, which batch closes.
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(new GVLabel(Images.get("MAINMENU")),c);
		c.gridwidth = 1;
		c.weightx =1.0;
		c.insets.top = 10;
		c.insets.bottom = 4;
		mainPanel.add(copy,c);
		mainPanel.add(merge,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(batch,c);
		c.insets.top=0;
		c.insets.bottom = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		// The hover text label gets its own full-width row between the two button rows.
		mainPanel.add(actionDisplay,c);
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.insets.top=4;
		c.insets.bottom = 4;
		mainPanel.add(view,c);
		mainPanel.add(S3DS,c);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		// Glue closes the second row after view and S3DS.
		mainPanel.add(Box.createHorizontalGlue(),c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		
		GVLabel lan = new GVLabel("<html><b>"+Lang.get("Licensedto")+":</b> "+userName+"</html>");
		lan.setHorizontalAlignment(JLabel.CENTER);
		mainPanel.add(lan,c);
		
		c.insets = new Insets(0,0,0,0);
		
		
		mainPanel.add(new GVLabel(Images.get("BOW")),c);
		
		
		// Footer panel; it is added to mainPanel here and filled further down, all before pack.
		GVPanel temp = new GVPanel();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx =1.0;
		c.insets.bottom = 0;
		mainPanel.add(temp,c);
		c.weightx =0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets.bottom = 10;
		
		// Without a valid licence an orange advert panel is added as the last row; gridheight
		// REMAINDER makes it take the remaining rows.
		if(!Security.isLicenseOk()){
			
			GVPanel temp2 = new GVPanel();
			temp2.setBackground(Color.orange);
			temp2.setOpaque(true);
			temp2.add(Advert.getAdvert(),c);
			c.insets.bottom = 0;
			c.weightx =1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
		
			c.gridheight = GridBagConstraints.REMAINDER;
		
			mainPanel.add(temp2,c);
		}
		
		GVMultiLabel copyRight = new GVMultiLabel(new String[]{
			(char) 169+
			"Copyright 2006-2009 - Jane Doe",
			"John Doe - Tester",
			"http://www.product.example"
			},
			4000
		);
		GVLabel v =new GVLabel(Lang.get("Version")+" "+Property.getBuildNumber());
		v.setHorizontalAlignment(GVLabel.RIGHT);
		copyRight.setHorizontalAlignment(GVLabel.RIGHT);
		temp.setBackground(Color.orange);
		temp.setOpaque(true);
		// Footer order: language selector, credits stretched by weightx 1.0 to take spare width,
		// build label and version checker anchored east, then a strut that ends the row.
		c.anchor = GridBagConstraints.WEST;
		
		c.fill = GridBagConstraints.NONE;
		c.insets.top = 10;
		c.insets.bottom = 10;
		c.insets.right = 10;
		c.insets.left = 10;
		c.gridwidth = 1;
		temp.add(Lang.getLanguageSelector(),c);
		c.weightx =1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		temp.add(copyRight,c);
		c.fill = GridBagConstraints.NONE;
		c.weightx =0.0;
		c.anchor = GridBagConstraints.EAST;
		c.insets.right = 0;
		c.insets.left = 10;
		temp.add(v,c);
		c.insets.left = 2;
		
		temp.add(versionChecker,c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		temp.add(Box.createHorizontalStrut(10),c);
		
				
		// pack must run before restorePosition so the frame size is known, and setResizable(false)
		// keeps the packed size.
		pack();
		restorePosition(MAINMENUPROPERTY,true);
		setResizable(false);
		setTitle("Stereomerger");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		versionChecker.start();
	}

	/**
	 * The frame position is saved on every button action, before dispatching on the event source.
	 */
	public void actionPerformed(ActionEvent e) {
		storePosition(MAINMENUPROPERTY);
		
		if(e.getSource().equals(copy)){
			CopyPanel.getInstance().showDialog(null);
		}
		else if(e.getSource().equals(merge)){
			MergePanel.getInstance().showDialog();
		}
		else if(e.getSource().equals(batch)){
			BatchPanel.getInstance().showDialog();
		}
		else if(e.getSource().equals(S3DS)){
			Super3DStationView.getInstance().showViewer();
		}
		else if(e.getSource().equals(TriMon)){
			ZalmanTrimonView.getInstance().showViewer();
		}
		
		else if(e.getSource().equals(view)){
			// Reuses the viewer unless it is missing or closed, in which case a new one replaces
			// the reference.
			if(viewPanel != null && !viewPanel.isClosed()){
				viewPanel.showViewPanel();
			}
			else{
				viewPanel = new ViewPanel();
			}
		}
	}

	/**
	 * Only the first element decides. If it is an image file, doClick runs actionPerformed
	 * synchronously, so viewPanel is set before the whole list is forwarded. For example, [a.jpg,
	 * b.txt] forwards both entries, while [b.txt, a.jpg] does nothing.
	 */
	public void dropped(List list) {
		if(list != null && list.size() > 0){
			Object obj = list.get(0);
			if(obj != null && obj instanceof File && Utility.isImage((new UniFile((File) obj)))){
				// if we drop images, show viewpane
				view.doClick();
				if(viewPanel != null)
					viewPanel.dropped(list);
			}
		}
	}

	public void windowActivated(WindowEvent e) {		
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Listeners receive the closing event before EXIT_ON_CLOSE ends the process, so properties are
	 * written first.
	 */
	public void windowClosing(WindowEvent e) {
		Property.saveProperties();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

}
