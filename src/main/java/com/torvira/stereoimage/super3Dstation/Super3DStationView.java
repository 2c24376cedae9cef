/*
 * Full-screen viewer that shows a side-by-side stereo image inside a screen region taken from
 * Super3DStationCalibration. The right half is drawn in the upper part of the region at the zoom
 * scale, and the left half is brightened and drawn stretched into the lower part. Selecting a file
 * in the browser queues a delayed load in delayedEvent, which then prefetches the browser's next
 * file under a shared lock so a later selection can reuse it. Buttons and keys change the zoom
 * through setScale, and the scroll bars pick the pixel offset cropped from both halves. The single
 * instance comes from getInstance, and showViewer must be called to build the layout and open the
 * frame.
 */
package com.torvira.stereoimage.super3Dstation;

import com.torvira.encryption.SimpleEncrypt;
import com.torvira.event.BrowserActionEvent;
import com.torvira.event.BrowserActionEventType;
import com.torvira.event.FileMenuListener;
import com.torvira.exceptions.SMCanceledException;
import com.torvira.gui.GVButton;
import com.torvira.gui.GVFrame;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.ImageFileBrowser;
import com.torvira.gui.RenderHints;
import com.torvira.image.ImageLoader;
import com.torvira.io.UniFile;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.main.Security;
import com.torvira.stereomerger.panels.EditorPanel;
import com.torvira.stereomerger.panels.IEditorCaller;
import com.torvira.util.DelayedEvent;
import com.torvira.util.DelayedEventListener;
import com.torvira.util.DelayedInvokation;
import com.torvira.util.SMKeyEventPostProsessor;
import com.torvira.util.SMKeyMapContainer;
import com.torvira.util.SMMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.JScrollBar;

/**
 * The listeners route all user input to this one object: button clicks, scroll-bar moves, browser
 * selections, browser menu actions, delayed loads and the editor's return.
 */
public class Super3DStationView extends GVPanel implements ActionListener, AdjustmentListener, ItemListener, FileMenuListener, IEditorCaller, DelayedEventListener{

	GVButton 	bestFit				= new GVButton(Lang.get("Bestfit"));
	GVButton 	fitWidth			= new GVButton(Lang.get("Fitwidth"));
	GVButton 	fitHeight			= new GVButton(Lang.get("Fitheight"));
	GVButton 	calibrate			= new GVButton(Lang.get("Calibrate"));
	GVButton 	close				= new GVButton(Lang.get("Close"));
	GVLabel		zoomFactor			= new GVLabel();
	GVLabel		screenLabel			= new GVLabel(Lang.get("Screen"));
	GVLabel		zoomLabel			= new GVLabel(Lang.get("Zoom"));
	GVLabel		percentLabel		= new GVLabel("%");
	GVLabel		fitLabel			= new GVLabel(Lang.get("Fit"));
	GVLabel		horLabel			= new GVLabel(Lang.get("Horizontal"));
	GVLabel		verLabel			= new GVLabel(Lang.get("Vertical"));
	GVButton	pluss				= new GVButton(Images.get("MAGNIFIER_UP"));
	GVButton	minus				= new GVButton(Images.get("MAGNIFIER_DOWN"));

	/**
	 * Both bars hold pixel offsets into one image half; their maximum and visible amount are reset
	 * by setStereoImage and again on each paint.
	 */
	JScrollBar	hor					= new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 100);
	JScrollBar	ver					= new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 100);

	GVFrame					frame		= GVFrame.getFullscreen();
	/**
	 * Built when the class initialises; getInstance replaces it once the language differs from the
	 * one stored below.
	 */
	static Super3DStationView	theInstance	= new Super3DStationView();
	static String			language	= Lang.getLanguage();

	GVImage 			stereoImage;
	BufferedImage		left;
	BufferedImage		right;
	/**
	 * Zoom factor, kept within 0.05 to 16 by setScale.
	 */
	float				scale		= 1.0F;
	/**
	 * Upper-left corner of the drawing region inside viewPanel, replaced from the calibration
	 * after loading and after each calibration.
	 */
	Point				pos			= new Point(0, 0);
	Point				rectNW		= new Point(28, 235);
	Point				rectSE		= new Point(707, 1026);


	/**
	 * The panel reports a width of pos.x plus 110% of the calibrated width, e.g. pos.x 28 and
	 * width 1000 give 1128, so the layout reserves room for the whole region.
	 */
	GVPanel	viewPanel	= new GVPanel(){
		public Dimension getPreferredSize(){
			return this.getSize();
		}
		public Dimension getMinimumSize(){
			return this.getSize();
		}
		public Dimension getSize(){
			return new Dimension(this.getWidth(), this.getHeight());
		}
		public int getWidth() {
			return (int) (pos.x + Super3DStationCalibration.getWidthInPixels() * 1.1);
		}
		public void paint(Graphics g) {
			super.paint(g);
			Graphics2D g2d = (Graphics2D) g.create();
			int width = Super3DStationCalibration.getWidthInPixels();
			int height = Super3DStationCalibration.getHeightInPixels();
			paintStereoImage(g2d, pos, width, height, getScale());
			g2d.setColor(Color.gray);
			g2d.drawRect(pos.x, pos.y, width, height);
			// When the license check fails, a string is drawn in translucent red across the top of
			// the region, centred horizontally, with a font a tenth of the region height.
			if(!Security.isLicenseOk()){
				String s = SimpleEncrypt.deObfuscate("Toqffjrudsde");
				g.setFont(new Font("Arial", Font.BOLD, height/10));
				Rectangle2D bounds = g.getFontMetrics().getStringBounds(s, g2d);
				g.setColor(new Color(255,0,0,164));
				g.drawString(s, (int) (pos.x + width/2 - bounds.getWidth() / 2 ), (int) (pos.y + bounds.getHeight()));
			}
			g2d.dispose();
		}
	};


	GVPanel		ctrPanel		= new GVPanel();
	ImageFileBrowser selector			= new ImageFileBrowser(false, "JPS, JPG, JPEG");
	UniFile				currentFile		= null;
	SMKeyMapContainer	keyMap			= null;
	GVImage				nextImage		= null;
	UniFile				nextFile		= null;
	Object				lock			= new Object();
	DelayedInvokation 	loadImage		= new DelayedInvokation(this,	200);
	DelayedInvokation 	loadNextImage	= new DelayedInvokation(this,	200);

	int[]				lutR			= new int[256];
	int[]				lutG			= new int[256];
	int[]				lutB			= new int[256];

	private String	filePathKey		= "S3DSPath";


	private Super3DStationView(){
		this.setOpaque(true);
		this.viewPanel.setBackground(Color.BLACK);
		this.setBackground(Color.white);
		// lookup tables that brighten each colour channel by 20%, clamped to 255
		for(int i = 0; i < 256; i++){
			int c = (int) SMMath.mid(0.0F, (float) 1.2f * i  , 255.0F);
			// Each table keeps its channel already shifted into place, so adding the three entries
			// rebuilds a pixel with a zero alpha byte; e.g. input 200 gives 240, and 220 would
			// give 264 and is held at 255.
			lutR[i] = (c << 16) & 0x00FF0000;
			lutG[i] = (c << 8)  & 0x0000FF00;
			lutB[i] =  c        & 0x000000FF;
		}
		// The calibration must be loaded before the corner is read, and the example image is set
		// so paint never runs without an image.
		Super3DStationCalibration.loadProperty();
		this.setStereoImage(this.loadBufferedImage(Images.getExampleImage()));
		pos = Super3DStationCalibration.getUpperLeftCorner();
		Font fontBold = new Font(zoomFactor.getFont().getName(), Font.BOLD, zoomFactor.getFont().getSize());
		zoomFactor.setFont(fontBold);
		
		zoomFactor.setFocusable(false);
		pluss.setFocusable(false);
		minus.setFocusable(false);
		pluss.setBorderPainted(false);
		pluss.setOpaque(false);
		minus.setBorderPainted(false);
		minus.setOpaque(false);

		// Browser selections arrive in itemStateChanged and menu actions in fileMenuClicked.
		selector.addItemListener(this);
		selector.addFileMenuListener(this);
		if(Security.isOsX()){
			selector.setMenuEnabled(false);
		}
		minus.addActionListener(this);
		pluss.addActionListener(this);
		bestFit.addActionListener(this);
		fitWidth.addActionListener(this);
		fitHeight.addActionListener(this);
		calibrate.addActionListener(this);
		close.addActionListener(this);
		hor.addAdjustmentListener(this);
		ver.addAdjustmentListener(this);
		close.setFocusable(false);
		calibrate.setFocusable(false);
		bestFit.setFocusable(false);
		fitWidth.setFocusable(false);
		fitHeight.setFocusable(false);

		// mapKeys clears the map before adding keys, so calling it again from showViewer restores
		// the bindings that the close button removed without doubling them.
		this.keyMap = SMKeyEventPostProsessor.getInstance().getKeyMapContainer(this);
		this.mapKeys();
	}

	private void mapKeys(){
		this.keyMap.clear();
		this.keyMap.mapKeyTo(pluss			, '+');
		this.keyMap.mapKeyTo(minus			, '-');
		this.keyMap.mapKeyTo(calibrate	, '*');
		this.keyMap.mapKeyTo(bestFit		, '0');
		this.keyMap.mapKeyTo(fitWidth		, 'w', 'W');
		this.keyMap.mapKeyTo(fitHeight	, 'h', 'H');
		this.keyMap.mapKeyTo(close			, 'q', 'Q');
	}

	/**
	 * Rebuilding the view on a language change re-creates every label and button with text from
	 * Lang for the new language.
	 */
	public static Super3DStationView getInstance(){
		if(!Lang.getLanguage().equals(language)){
			language = Lang.getLanguage();
			theInstance = new Super3DStationView();
		}
		return theInstance;
	}

	/**
	 * The image is side by side, so each half is width/2 wide; e.g. 2000x750 gives a left half at
	 * columns 0 to 999 and a right half at 1000 to 1999. With an odd width the last column is
	 * dropped. The halves are subimages, so they share pixels with the final image.
	 */
	public void setStereoImage(GVImage img){
		if(this.stereoImage != null){
			this.stereoImage	= null;
		}
		this.stereoImage 	= img;
		this.hor.setMaximum(this.stereoImage.getWidth() / 2);
		this.hor.setValue(0);
		this.hor.setVisibleAmount(this.stereoImage.getWidth() / 2);
		this.ver.setMaximum(this.stereoImage.getHeight());
		this.ver.setValue(0);
		this.ver.setVisibleAmount(this.stereoImage.getHeight());

		this.left  	= this.stereoImage.getFinalImage().getSubimage(0, 0                                   , this.stereoImage.getWidth() / 2, this.stereoImage.getHeight());
		this.right  = this.stereoImage.getFinalImage().getSubimage(this.stereoImage.getWidth() / 2, 0, this.stereoImage.getWidth() / 2, this.stereoImage.getHeight());
	}

	/**
	 * removeAll lets the viewer be opened again without duplicating components. The view panel
	 * goes on the left and the control panel fills the rest of the row, with rows for the screen,
	 * zoom, fit buttons, scroll bars and finally the file browser taking the remaining space.
	 */
	public void showViewer(){
		this.frame = GVFrame.getFullscreen();
		this.frame.setContentPane(this);
		this.removeAll();
		this.mapKeys();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor		= GridBagConstraints.CENTER;
		gbc.fill			= GridBagConstraints.BOTH;
		gbc.weightx		= 1.0;
		gbc.weighty		= 1.0;
		gbc.weightx		= 1.0;
		gbc.weighty		= 1.0;
		gbc.gridwidth	= 1;
		gbc.anchor		= GridBagConstraints.NORTH;
		gbc.fill			= GridBagConstraints.BOTH;
		this.add(this.viewPanel, gbc);
		gbc.gridwidth	= GridBagConstraints.REMAINDER;
		this.add(ctrPanel, gbc);
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.insets		= new Insets(2, 2, 2, 2);
		gbc1.fill		= GridBagConstraints.HORIZONTAL;
		gbc1.weightx	= 0.0;
		this.ctrPanel.add(this.screenLabel, gbc1);
		gbc1.weightx	= 1.0;
		this.ctrPanel.add(this.calibrate, gbc1);
		gbc1.weightx	= 1.0;
		gbc1.gridwidth	= GridBagConstraints.REMAINDER;
		this.ctrPanel.add(this.close, gbc1);
		gbc1.gridwidth	= 1;
		gbc1.fill		= GridBagConstraints.HORIZONTAL;
		gbc1.weightx	= 0.0;
		this.ctrPanel.add(this.zoomLabel, gbc1);
		gbc1.gridwidth	= GridBagConstraints.REMAINDER;
		gbc1.weightx	= 1.0;
		GVPanel fctrl	= new GVPanel();
		this.ctrPanel.add(fctrl, gbc1);
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.weightx		= 0.0;
		gbc2.fill 		= GridBagConstraints.HORIZONTAL;
		fctrl.add(zoomFactor, gbc2);
		gbc2.fill 		= GridBagConstraints.NONE;
		gbc2.weightx		= 0.0;
		fctrl.add(percentLabel, gbc2);
		fctrl.add(pluss, gbc2);
		fctrl.add(minus, gbc2);
		gbc2.gridwidth	= GridBagConstraints.REMAINDER;
		gbc2.weightx	= 1.0;
		fctrl.add(Box.createHorizontalGlue(), gbc2);
		gbc1.gridwidth = 1;
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		this.ctrPanel.add(this.fitLabel, gbc1);
		gbc1.gridwidth	= GridBagConstraints.REMAINDER;
		this.ctrPanel.add(this.getFitButtonPanel(), gbc1);
		gbc1.gridwidth = 1;
		this.ctrPanel.add(this.horLabel, gbc1);
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		this.ctrPanel.add(this.hor, gbc1);
		gbc1.gridwidth = 1;
		this.ctrPanel.add(this.verLabel, gbc1);
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		this.ctrPanel.add(this.ver, gbc1);

		gbc1.gridwidth = 4;
		gbc1.fill      = GridBagConstraints.HORIZONTAL;
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		gbc1.gridheight =  GridBagConstraints.REMAINDER;
		gbc1.weightx = 0.0f;
		gbc1.fill    = GridBagConstraints.BOTH;
		gbc1.weightx = 1.0f;
		gbc1.weighty = 1.0f;
		this.ctrPanel.add(this.selector	, gbc1);

		this.setVisible(false);
		this.setVisible(true);
		// The fit scale is set before the frame is shown, so the first paint uses it.
		this.showWholeImage();
		this.frame.setVisible(true);
		this.frame.show();
		// Reopens the folder that the close action saved under the same key.
		this.selector.setDirectory(Property.get(this.filePathKey), true);
	}

	private GVPanel getFitButtonPanel(){
		GVPanel fctrl	= new GVPanel();
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridwidth = 1;
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		fctrl.add(this.bestFit, gbc1);
		fctrl.add(this.fitWidth, gbc1);
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		fctrl.add(this.fitHeight, gbc1);
		return fctrl;
	}

	/**
	 * True while paintStereoImage runs, so the scroll-bar changes it makes do not make
	 * adjustmentValueChanged request another repaint.
	 */
	boolean painting = false;

	/**
	 * The right half is drawn at scale, centred at the top of the region. A further scale of
	 * 500/430 by 580/516 gives scaleX and scaleY for the left half, which starts halfway down. The
	 * crop sizes wi/he and gridWi/gridHe work out equal. Example: width 1000, height 1160 and
	 * scale 1 crop about 860x516 source pixels, shown as about 860x516 on top and about 1000x580
	 * below. Offsets are pulled back so the crop stays inside the half: with a half width of 1000
	 * and wi 860, offset 300 becomes 140.
	 */
	synchronized final void paintStereoImage(Graphics2D g, Point pos, int width, int height, float scale){
		painting = true;
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHints(RenderHints.renderHints);
		g2d.scale(scale, scale);
		float scaleX = scale * 500F/430F;
		float scaleY = scale * 290f/258f;
		int wi = SMMath.min( (int) (width  / scaleX), this.stereoImage.getWidth() / 2);
		int he = SMMath.min( (int) (height / (2.0F * scaleY)), this.stereoImage.getHeight());
		if(this.hor.getValue() + wi > this.stereoImage.getWidth() / 2){
			this.hor.setValue(this.stereoImage.getWidth() / 2 - wi);
		}
		if(this.ver.getValue() + he > this.stereoImage.getHeight()){
			this.ver.setValue(this.stereoImage.getHeight() - he);
		}
		int gridWi =   SMMath.min( (int) (width * 430F / (500F * scale)), this.stereoImage.getWidth() / 2);
		int gridHe =   SMMath.min( (int) (height * 258F / (580F * scale)), this.stereoImage.getHeight());
		g2d.drawImage(this.right.getSubimage(this.hor.getValue(), this.ver.getValue() , gridWi, gridHe), (int) (pos.x/scale + (width/scale - gridWi) / 2.0F), (int) (pos.y / scale)                , this);
		g2d.scale( ((float) 500.0f/430.0f), ((float) 580.0f/516.0f) );
		g2d.drawImage(this.left.getSubimage (this.hor.getValue(), this.ver.getValue(), wi, he), (int) (pos.x/scaleX + (width/scaleX - wi) / 2.0F  ), (int) ((pos.y + height / 2)/scaleY), this);
		
		// The thumbs track the visible crop, so they shrink as the zoom grows.
		this.hor.setVisibleAmount(wi);
		this.hor.setMaximum(this.stereoImage.getWidth() / 2);
		this.ver.setVisibleAmount(he);
		this.ver.setMaximum(this.stereoImage.getHeight());
		g2d.dispose();
		painting = false;
	}

	public void actionPerformed(ActionEvent ev) {
		if(ev.getSource().equals(this.bestFit)){
			showWholeImage();
		}else if(ev.getSource().equals(this.fitWidth)){
			// width*430/500 is integer arithmetic, e.g. 1001 gives 860; divided by a half width of
			// 1000, that makes scale 0.86.
			setScale((float) ((double) (Super3DStationCalibration.getWidthInPixels() * 430/500) / (this.stereoImage.getWidth() / 2)));
		}else if(ev.getSource().equals(this.fitHeight)){
			setScale((float) ((Super3DStationCalibration.getHeightInPixels() * 258/580.0) / this.stereoImage.getHeight()));
		}else if(ev.getSource().equals(this.pluss)){
			// Zoom steps are not inverse: one step in and one out leaves 1.1*0.9 = 0.99 of the
			// scale.
			setScale(this.getScale() * 1.1F);
		}else if(ev.getSource().equals(this.minus)){
			setScale(this.getScale() * 0.9F);
		}else if(ev.getSource().equals(this.close)){
			// Clearing the key map stops the keys from firing while the frame is gone, and the
			// browser root is saved for the next showViewer.
			this.keyMap.clear();
			this.frame.dispose();
			Property.set(this.filePathKey, this.selector.getRoot());
		}else if(ev.getSource().equals(this.calibrate)){
			// The calibration is reloaded and the corner re-read so the new region is used before
			// refitting.
			Super3DStationCalibration.getInstance().calibrate(this.frame);
			Super3DStationCalibration.loadProperty();
			pos = Super3DStationCalibration.getUpperLeftCorner();
			this.showWholeImage();
		}
	}

	private void setScale(float scale){
		if(scale > 16F)
			scale = 16F;
		if(scale < 0.05F)
			scale = 0.05F;
		this.scale = scale;
		// pad on both sides so a fixed-width window around the decimal point can be cut out
		String z = "    " + String.valueOf(this.scale * 100F) + "00";
		int p = z.indexOf(".");
		this.zoomFactor.setText(z.substring(p - 4, p + 3));
		this.repaint();
	}

	final float getScale(){
		return this.scale;
	}

	/**
	 * Choosing the smaller ratio makes both halves fit. Example: width 1000, height 1160 and a
	 * 2000x750 image give 860/1000 = 0.86 and 516/750 = 0.688, so the scale is 0.688.
	 */
	private void showWholeImage(){
		int width = Super3DStationCalibration.getWidthInPixels();
		int height = Super3DStationCalibration.getHeightInPixels();
		double widthRatio = ((width * 430/500) / (double) (this.stereoImage.getWidth() / 2));
		double heightRatio = ((height * 258/580.0) / this.stereoImage.getHeight());
		this.setScale((float) (widthRatio < heightRatio ? widthRatio : heightRatio));
	}

	public void adjustmentValueChanged(AdjustmentEvent ev) {
		if(!painting)
			this.repaint();
	}

	public void itemStateChanged(ItemEvent ev) {
		// Only selections are handled, not deselections; the file is handed to loadImage and
		// loaded later in delayedEvent.
		if(ev.getSource().equals(this.selector) && ev.getStateChange() == ItemEvent.SELECTED){
			this.loadImage.invokeLater(this.selector.getSelectedFile());
		}
	}

	/**
	 * A load skips the file already shown, compared by reference. It uses the prefetched image
	 * when the file equals nextFile, and otherwise reads from disk. A failed read returns and
	 * keeps the current image. It then fits the image, records the file and queues the browser's
	 * next file. A prefetch records that file and reads it only if it is a regular file. The lock
	 * keeps nextFile and nextImage consistent between the two branches.
	 */
	public void delayedEvent(DelayedEvent ev) {
		if(ev.getSource().equals(this.loadImage)){
			UniFile loadMe = (UniFile) ev.getData();
			if(loadMe != this.currentFile){
				synchronized(this.lock){
					if(this.nextImage != null && this.nextFile != null && loadMe.equals(this.nextFile)){
						this.setStereoImage(this.nextImage);
					}else{
						GVImage img = this.loadBufferedImage(loadMe);
						if(img == null){
							return;
						}
						this.setStereoImage(img);
					}
				}
				this.showWholeImage();
				this.currentFile = loadMe;
				this.loadNextImage.invokeLater(this.selector.getNextFile());		
			}
		}else if(ev.getSource().equals(this.loadNextImage)){
			synchronized(this.lock){
				this.nextFile  = (UniFile) ev.getData();
				if(this.nextFile != null && this.nextFile.isFile()){
					this.nextImage = null;
					this.nextImage = this.loadBufferedImage(this.nextFile);
				}
			}
		}
	}

	/**
	 * The loader's result is changed in place, and null is returned when loading fails. Example:
	 * the left-half pixel (100,90,80) becomes (120,108,96). Rows are width pixels apart, so only
	 * the first width/2 columns of each row change.
	 */
	private GVImage loadBufferedImage(UniFile f){
		GVImage ret = ImageLoader.loadImage(f);
		if(ret != null){
			int width = ret.getWidth();
			int width2 = ret.getWidth() >> 1;
			int height = ret.getHeight();
			int pixel;
			int[] data = ret.getData();
			// brighten only the left half of the side-by-side image
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width2; x++){
					pixel = data[x + y * width];
					data[x + y * width] = (this.lutR[(pixel >> 16) & 0xFF]) + (this.lutG[(pixel >> 8) & 0xFF]) + (this.lutB[pixel & 0xFF]);
				}
			}
		}
		return ret;
	}

	/**
	 * Only EDIT is handled: the viewer frame is hidden and full-screen mode is released while the
	 * editor runs with this object as its caller.
	 */
	public void fileMenuClicked(BrowserActionEvent ev) {
		if(ev.getEventType().equals(BrowserActionEventType.EDIT)){
			this.frame.hide();
			GVFrame.resetFullScreenWindow();
			try{
				EditorPanel.getInstance().edit(new StereoImage(ev.getFile()), null, this);
			}catch(SMCanceledException e){
				// A cancelled edit brings the viewer back without reloading.
				editorEnded(false);
			}
		}
	}

	/**
	 * Restores the full-screen frame. When onOff is true, currentFile is reread so the edits show;
	 * if that read fails, the old image stays.
	 */
	public void editorEnded(boolean onOff) {
		GVFrame.setFullScreenWindow(this.frame);
		this.frame.show();
		if(onOff){
			GVImage img = this.loadBufferedImage(currentFile);
			if(img != null){
				this.setStereoImage(img);
			}
			this.repaint();
		}
	}
}
