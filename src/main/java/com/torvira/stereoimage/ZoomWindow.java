/*
 * Shows an image held by a StereoImage in a zoomable, scrollable panel, and lets the mouse edit
 * rotation markers, a crop rectangle and manual adjustment points drawn over it. zoomFactor and
 * zoomLocation are the shared view state. Zooming, scroll-bar events and drag-panning all end in
 * setZoomLocation, which clamps the location and keeps the scroll bars in step, and paint reads
 * both to draw one of six layouts. Mouse handlers turn component coordinates into image
 * coordinates through getPositionInImage: mousePressed picks a handle, mouseDragged moves it, and
 * mouseReleased drops it. The histogram panels and their dialog are static, so every instance
 * shares them.
 */
package com.torvira.stereoimage;

import com.torvira.gui.GVButton;
import com.torvira.gui.GVCleanDialog;
import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.RenderHints;
import com.torvira.stereoimage.filter.GVImage;
import com.torvira.stereomerger.gui.Cursors;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.main.Property;
import com.torvira.stereomerger.util.AdjustmentModeEnum;
import com.torvira.stereomerger.util.HistogramTypeEnum;
import com.torvira.util.SMMath;
import com.torvira.util.Utility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.JScrollBar;
import javax.swing.border.EmptyBorder;

/**
 * The panel is its own listener for its scroll bars, its mouse events and the histogram dialog's
 * window events.
 */
public class ZoomWindow extends GVPanel implements AdjustmentListener, MouseListener, MouseMotionListener, WindowListener {
	
	/**
	 * Values for zoomMode. Location math treats SINGLE and ABOVE_BELOW as one view across the
	 * width and divides the width by two for the others.
	 */
	public static final int SINGLE_ZOOM_MODE = 1;
	
	public static final int STEREO_ZOOM_MODE = 2;
	
	public static final int HORIZONTAL_INTERLACED_ZOOM_MODE = 3;
	
	public static final int VERTICAL_INTERLACED_ZOOM_MODE = 4;
	
	public static final int CHECKERBOARD_ZOOM_MODE = 5;
	
	public static final int ABOVE_BELOW_ZOOM_MODE = 6;
	
	private int zoomMode = STEREO_ZOOM_MODE;
	
	/**
	 * Screen pixels per image pixel. setZoomFactor keeps it between 0.05 and 16, rounded to two
	 * decimals.
	 */
	private float zoomFactor = 1.0f;
	
	/**
	 * Image pixel shown at the top-left of the visible area. setZoomLocation clamps it so the
	 * visible area stays inside one view of the image.
	 */
	private SMPoint zoomLocation = new SMPoint(0, 0);
	
	/**
	 * True only while setZoomLocation writes the scroll bars, so adjustmentValueChanged ignores
	 * the events those writes fire instead of feeding them back as a new location.
	 */
	private boolean settingLocation = false;
	
	private StereoImage image = null;

	private final JScrollBar vScroll = new JScrollBar();
	
	private final JScrollBar hScroll = new JScrollBar();
	
	/**
	 * Its colour fills the panel behind the image and is persisted under WindowBackgroundColor
	 * when the user picks a new one.
	 */
	public GVColorChooserButton background = new GVColorChooserButton(getPropertyColor("WindowBackgroundColor"));

	/**
	 * Translucent fills for the area outside the left and right crop rectangles.
	 */
	private static final Color leftClipColor = new Color(255, 0, 0, 128);
	
	private static final Color rightClipColor = new Color(0, 255, 255, 128);
	
	public AdjustmentModeEnum selectionMode = AdjustmentModeEnum.NORMAL; 
	
	/**
	 * rotPL1/rotPL2 and rotPR1/rotPR2 are the left and right marker pairs whose angles
	 * getAdjustmentValues reports; adjPL and adjPR are the single adjustment points.
	 */
	VPoint rotPL1;
	
	VPoint rotPL2;

	VPoint rotPR1;
	
	VPoint rotPR2;
	
	VPoint adjPL;
	
	VPoint adjPR;

	/**
	 * Handles being dragged. mousePressed sets them, mouseReleased clears them, and mouseDragged
	 * moves whichever is non-null.
	 */
	VPoint selectedPoint = null;
	
	MPoint selectedMPoint = null;
	
	CropRectangle cropRect;

	/**
	 * Edge code of the crop rectangle grabbed by the press, or 0 for none. mouseMoved maps 1 and 2
	 * to horizontal edges and 4 and 8 to vertical ones, and treats the sums 5, 6, 9 and 10 as
	 * corners.
	 */
	int selectedClipSide;

	/**
	 * Pointer position after corrInv, so it is in zoom-corrected coordinates. lastMouse is the
	 * reference point for drag deltas.
	 */
	Point mouse = new Point();
	
	Point lastMouse = new Point();

	/**
	 * Result of the last isLeftSide call. mouseDragged reuses it without recomputing, so a drag
	 * stays on the side where the press happened.
	 */
	boolean leftMode = false;
	
	private boolean showHistograms = false;
	
	private boolean qualityView = false;
	
	private GVManualAdjustment manualAdjustment;
	
	private boolean showScrollBars = true;

	// full range of the scroll bars
	private static final float VISAMOUNT = 10000.0f;
	
	/**
	 * getScreenPosition attaches windowsListener to the top-level ancestor once, so moving or
	 * resizing the window repaints. The interlaced layouts depend on the window's row parity.
	 */
	boolean windowsListenerAdded = false;
	ComponentListener windowsListener = new ComponentListener() {
		public void componentResized(ComponentEvent event) {
			repaint();
		}
		public void componentMoved(ComponentEvent event) {
			repaint();
		}
		public void componentShown(ComponentEvent event) {
			repaint();
		}
		public void componentHidden(ComponentEvent event) {
			repaint();
		}
	};
	
	/**
	 * 1x1 placeholder until setImage runs. theImageWidth and theImageHeight always describe this
	 * image.
	 */
	BufferedImage theImage = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
	GVImage gvimage = null;
	
	int theImageWidth = 1; // placeholder size until an image is set
	int theImageHeight = 1;

	/**
	 * Static, so every ZoomWindow fills the same histogram panels and the same dialog.
	 */
	private static HistogramPanel2 histogramLeft = new HistogramPanel2(Lang.get("Luminance"));

	private static HistogramPanel2 histogramRight = new HistogramPanel2(Lang.get("Luminance"));
	
	private static HistogramPanel histogramRedLeft = new HistogramPanel("");
	
	private static HistogramPanel histogramRedRight = new HistogramPanel("");
	
	private static final GVPanel histogramPanel = new GVPanel();
	
	private static final GVCleanDialog histogramDialog = new GVCleanDialog(histogramPanel, Lang.get("Histogram"), new GVButton[]{});
	
	/**
	 * setImage must run before any zoom math, because the width and height it sets feed
	 * getVisibleSize and setZoomLocation.
	 */
	public ZoomWindow(StereoImage image) {
		this.image = image;
		setImage(image.getCurrentImage());
		image.setZoomWindow(this);
		hScroll.addAdjustmentListener(this);
		vScroll.addAdjustmentListener(this);
		// JScrollBar defaults to vertical, so only the horizontal bar needs its orientation set.
		hScroll.setOrientation(JScrollBar.HORIZONTAL);
		
		// create adjustment points
		rotPL1 = new VPoint(this.image, 0.50, 0.25, true);
		rotPL2 = new VPoint(this.image, 0.75, 0.25, true);
		rotPR1 = new VPoint(this.image, 0.50, 0.25, true);
		rotPR2 = new VPoint(this.image, 0.75, 0.25, true);
		adjPL  = new VPoint(this.image, 0.50, 0.50, true);
		adjPR  = new VPoint(this.image, 0.50, 0.50, true);

		selectedPoint = null;

		cropRect = new CropRectangle(this.image, 10f,10f, 90f,90f, 50f,50f, 50f,50f);
		
		final ZoomWindow parent = this;
		background.setFocusable(false);
		// Stores the colour as the decimal string of getRGB, which getPropertyColor parses back.
		// For example, pure red is stored as "-65536".
		background.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Property.set("WindowBackgroundColor", Integer.toString(background.getColor().getRGB()));
				parent.repaint();
			}
		});
		
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	/**
	 * A missing or blank property gives white. Any other value goes through Integer.parseInt,
	 * which throws on non-numeric text, and the alpha bits are dropped because new Color(int)
	 * builds an opaque colour.
	 */
	protected Color getPropertyColor(String key) {
		String value = Property.get(key);
		if(value == null || value.trim().equals("")) {
			return Color.white;
		} else {
			return new Color(Integer.parseInt(value));
		}
	}
	
	/**
	 * Component size expressed in image pixels. For example, a component 800 wide at zoom 2.0
	 * gives 400.
	 */
	public final int getCurrentWidth() {
		return (int)((float)getWidth()/getZoomFactor());
	}
	
	public final int getCurrentHeight() {
		return (int)((float)getHeight()/getZoomFactor());
	}
	
	/**
	 * Keeps the view centred while zooming. ow and oh are the location plus half the hidden extent
	 * before the change, nw and nh the same after, and the location shifts by the difference.
	 * Example: single mode, image 1000 wide, component 500 wide. At zoom 1 the visible width is
	 * 500, so ow = loc+250. At zoom 2 it is 250, so nw = loc+375, and the location moves right by
	 * 125, keeping image column loc+250 centred. When the image fits, both offsets stay 0.
	 */
	public final void setZoomFactor(float factor) {
		float mod = zoomMode == SINGLE_ZOOM_MODE || zoomMode == ABOVE_BELOW_ZOOM_MODE ?
				    1 : 2;
		int ow=0, nw=0, oh=0, nh=0;
		// shift the location so the zoom remains centered
		Dimension visSize = getVisibleSize();
		if(visSize.width < getTheImageWidth()/mod) {
			ow = zoomLocation.getX()+
				(int)(getTheImageWidth()/mod-visSize.width)/2;
		}
		if(visSize.height < theImageHeight) {
			oh = zoomLocation.getY()+
				(int)(theImageHeight-visSize.height)/2;
		}
		// Rounds to two decimals, then clamps to 0.05..16. For example, 1.1 × 1.1 = 1.21 stays
		// 1.21, and 0.05 × 0.9 rounds back to 0.05.
		this.zoomFactor = SMMath.mid(0.05f, ((float)Math.round(100f * factor))/100f, 16f);
		visSize = getVisibleSize();
		if(visSize.width < getTheImageWidth()/mod) {
			nw = zoomLocation.getX()+
				(int)(getTheImageWidth()/mod-visSize.width)/2;
		}
		if(visSize.height < theImageHeight) {
			nh = zoomLocation.getY()+
				(int)(theImageHeight-visSize.height)/2;
		}
		setZoomLocation(zoomLocation.getX()+(nw-ow), zoomLocation.getY()+(nh-oh),true);
	}
	
	/**
	 * The steps are not inverses: 1.0 zoomed in gives 1.1, and zooming out then gives 0.99.
	 */
	public final void zoomIn() {
		setZoomFactor(zoomFactor * 1.1f);
	}
	
	public final void zoomOut() {
		setZoomFactor(zoomFactor * 0.9f);
	}
	
	public boolean isQualityView() {
		return qualityView;
	}

	public void setQualityView(boolean qualityView) {
		this.qualityView = qualityView;
	}

	/**
	 * Size, in image pixels, of the part of one view that is shown, capped by the view's size.
	 * Example: stereo mode, image 2000×1000, component 800×600, zoom 1. The view width 1000 is cut
	 * to 800/2 = 400 and the height 1000 to 600, giving 400×600. Above/below splits the
	 * component's height between two views instead of its width.
	 */
	private Dimension getVisibleSize() {
		int w = theImageWidth;
		int h = theImageHeight;
		int vaw;
		int vah;
		
		if(zoomMode == ABOVE_BELOW_ZOOM_MODE) {
			w = w/2;
			vaw = w;
			if(vaw*getZoomFactor() > getWidth()) {
				w = (int)(getWidth()/getZoomFactor());
			}
			vah = h;
			if(vah*getZoomFactor() > getHeight()/2) {
				h = (int)(getHeight()/2/getZoomFactor());
			}
		} else {
			float mod = zoomMode == SINGLE_ZOOM_MODE ? 1 : 2;
			if(theImage == null) {
				return new Dimension(10, 10);
			}
			w = (int)(w/mod);
			vaw = w;
			if(vaw*getZoomFactor() > getWidth()/mod)
				w = (int)(getWidth()/mod/getZoomFactor());
			vah = h;
			if(vah*getZoomFactor() > getHeight())
				h = (int)(getHeight()/getZoomFactor());
		}
		return new Dimension(w,h);
	}
	
	/**
	 * Clamps x to the view width minus the visible width, and y likewise. When asked, it writes
	 * the scroll bars in a 0..10000 range. Example: view width 1000, visible 400, x 300 gives
	 * value 3000 and extent 4000. The bars are shown only when enabled and when at least one
	 * extent is below the full range, meaning part of the image is hidden.
	 */
	public final void setZoomLocation(int x, int y, boolean setScroLocation) {
		if(theImage == null) return;
		Dimension visible = getVisibleSize();
		float tim = zoomMode == SINGLE_ZOOM_MODE || zoomMode == ABOVE_BELOW_ZOOM_MODE ?
					1 : 2;
		zoomLocation.setX(SMMath.mid(0, x, 
				(int)(getTheImageWidth()/tim - visible.width)));
		zoomLocation.setY(SMMath.mid(0, y, 
				theImageHeight - visible.height));
		
		if(setScroLocation) {
			settingLocation = true;
			hScroll.setValues((int)(zoomLocation.getX()*VISAMOUNT/((float)getTheImageWidth()/tim)), 
					(int)(visible.width*VISAMOUNT/((float)getTheImageWidth()/tim)), 0,(int)VISAMOUNT);
			vScroll.setValues((int)(zoomLocation.getY()*VISAMOUNT/((float)theImageHeight)), 
					(int)(visible.height*VISAMOUNT/((float)theImageHeight)), 0, (int)VISAMOUNT);
			settingLocation = false;
		}
		boolean en = showScrollBars && (hScroll.getVisibleAmount() < VISAMOUNT || 
				vScroll.getVisibleAmount() < VISAMOUNT);
		hScroll.setVisible(en);
		vScroll.setVisible(en);
	}
	
	/**
	 * Relative move, clamped and synced through setZoomLocation.
	 */
	public final void moveZoomLocation(int delta_x, int delta_y) {
		setZoomLocation(zoomLocation.getX()+delta_x, zoomLocation.getY()+delta_y, true);
	}
	
	public final JScrollBar getVerticalScrollbar() {
		return vScroll;
	}
	
	public final JScrollBar getHorizontalScrollbar() {
		return hScroll;
	}
	
	/**
	 * Turning the bars back on does not show them at once; the next setZoomLocation decides their
	 * visibility.
	 */
	public void setShowScrollBars(boolean showScrollBars) {
		this.showScrollBars = showScrollBars;
		if(!showScrollBars) {
			hScroll.setVisible(false);
			vScroll.setVisible(false);
		}
	}
	
	/**
	 * Reverses the scale used in setZoomLocation. For example, value 3000 with a view width of
	 * 1000 gives x 300. It passes false so the bars are not rewritten while the user drags them,
	 * then asks the image to redraw.
	 */
	public final synchronized void adjustmentValueChanged(AdjustmentEvent event) {
		if(!settingLocation) {
			int mod = zoomMode == SINGLE_ZOOM_MODE || zoomMode == ABOVE_BELOW_ZOOM_MODE ? 1 : 2;		
			setZoomLocation(
					hScroll.getValue()*getTheImageWidth()/((int)VISAMOUNT*mod),
					vScroll.getValue()*theImageHeight/(int)VISAMOUNT,
					false);
			image.startRedrawThread(false);
		}
	}
	
	public final float getZoomFactor() {
		return zoomFactor;
	}
	
	public int getZoomMode() {
		return zoomMode;
	}

	/**
	 * Does not re-clamp zoomLocation; the next setZoomLocation or setZoomFactor call does.
	 */
	public void setZoomMode(int zoomMode) {
		this.zoomMode = zoomMode;
	}

	/**
	 * Both overrides handle a null field because the superclass constructor can call them before
	 * the field initialisers have run.
	 */
	public Color getBackground() {
		return background == null ? Color.black : background.getColor();
	}
	
	public void setBackground(Color color)
	{
		if(background != null)
		{
			background.setColor(color);
		}
	}
	
	/**
	 * Single mode tests whether the image x lies in the left half. Stereo mode also requires the
	 * pointer to be in the left half of the component. In any other mode leftMode keeps its
	 * previous value.
	 */
	public boolean isLeftSide(Point mouseLoc) {
		Point mp = getPositionInImage(mouseLoc, true);
		if(zoomMode == SINGLE_ZOOM_MODE) {
			leftMode = mp.x < (getTheImageWidth() >> 1);
		} else if(zoomMode == STEREO_ZOOM_MODE) {
			leftMode = (mouseLoc.x < getWidth()/2) & (mp.x < (getTheImageWidth() >> 1));
		}
		return leftMode;
	}
	
	/**
	 * x and y are the centring margins, in image pixels, that paintRegular also uses. Example:
	 * single mode, component 1000 wide, visible 600 at zoom 1, location 0. The margin x is (500 -
	 * 300) = 200, so a pointer at 250 maps to image x 50. For the right view, stereo mode
	 * subtracts half the component width and single mode subtracts half the image width. Results
	 * are clamped at 0 but have no upper bound.
	 */
	private Point getPositionInImage(Point mouseLocation, boolean left) {
		int x;
		int y;
		Point np = new Point(mouseLocation);
		float mod = (zoomMode == SINGLE_ZOOM_MODE) ? 1 : 2;
		Dimension visible = getVisibleSize();
		x = (int)((getWidth()/(2.0*mod) -
				 visible.width*getZoomFactor()/2.0)/getZoomFactor());
		y = (int)((getHeight()/2.0 -
				 visible.height*getZoomFactor()/2.0)/getZoomFactor());
		if(zoomMode == STEREO_ZOOM_MODE) {
			np.x = (int)((np.x - (left ? 0 : getWidth()/2))/zoomFactor + zoomLocation.getX() - x);
		} else {
			np.x = (int)(np.x/zoomFactor + zoomLocation.getX() - x - (left ? 0 : getTheImageWidth()/2));
		}
		np.y = (int)(np.y/zoomFactor + zoomLocation.getY() - y);

		// make min 0
		np.x = SMMath.max(0,np.x);
		np.y = SMMath.max(0,np.y);
		return np;
	}

	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
		setCursor(Cursors.CROSSHAIR_CURSOR);
	}

	public void mouseExited(MouseEvent e) {
		repaint();
	}

	/**
	 * Chooses the cursor with the same tests mousePressed uses to select, so the cursor shows what
	 * a press would grab.
	 */
	public void mouseMoved(MouseEvent e) {
		mouse.setLocation(corrInv(e.getPoint()));
		boolean left = isLeftSide(e.getPoint());
		Point mp = getPositionInImage(e.getPoint(), left);
		if(selectionMode.isClipping()) {
			// Edge codes come from the crop rectangle on the side found by isLeftSide.
			int side;
			if(leftMode) {
				side = cropRect.getNearestLeft(mp,this);
			} else {
				side = cropRect.getNearestRight(mp,this);
			}
			if(side != 0) {
				switch(side) {
				case 1: case 2:
					setCursor(Cursors.EW_CURSOR);
					break;
				case 4: case 8:
					setCursor(Cursors.NS_CURSOR);
					break;
				case 5:case 10:
					setCursor(Cursors.NW_CURSOR);
					break;
				case 6:case 9:
					setCursor(Cursors.NE_CURSOR);
					break;
				}
			} else {
				if(leftMode && cropRect.cofPL.near(mp.x, mp.y, this)) 				{
					setCursor(Cursors.HAND_CURSOR);							
				} else if(!leftMode && cropRect.cofPR.near(mp.x, mp.y, this)) 		{
					setCursor(Cursors.HAND_CURSOR);							
				} else if(cropRect.insideLeft(mp) || 
						cropRect.insideRight(mp)) {
					setCursor(Cursors.MOVE_CURSOR);
				} else {
					setCursor(Cursors.CROSSHAIR_CURSOR);					
				}
			}
		} else if(selectionMode.isPrimitive() && manualAdjustment != null) {
			int id;
			int w = image.getCurrentWidth();
			int h = image.getCurrentHeight();
			MPoint[] pts;
			if(zoomMode == SINGLE_ZOOM_MODE) {
				mp = getPositionInImage(e.getPoint(), true);
				pts = manualAdjustment.getPoints(w, h, true);
			} else {
				pts = manualAdjustment.getPoints(w/2, h, left);
			}
			Cursor cursor = Cursors.CROSSHAIR_CURSOR;
			for(id = 0; id < pts.length; id++) {
				if(pts[id].isNear(mp, zoomFactor)) {
					cursor = pts[id].getCursor();
					break;
				}
			}			
			setCursor(cursor);
		} else if(selectionMode.isRotation()) {
			if(leftMode) {
				if(rotPL1.near(mp.x, mp.y, this)) {
					setCursor(Cursors.HAND_CURSOR);
				} else if(rotPL2.near(mp.x, mp.y, this)) {
					setCursor(Cursors.HAND_CURSOR);
				} else if(adjPL.near(mp.x, mp.y, this)) {
					setCursor(Cursors.HAND_CURSOR);
				} else {
					setCursor(Cursors.CROSSHAIR_CURSOR);
				}
			} else {
				if(rotPR1.near(mp.x, mp.y, this)) {
					setCursor(Cursors.HAND_CURSOR);
				} else if(rotPR2.near(mp.x, mp.y, this)) {
					setCursor(Cursors.HAND_CURSOR);
				} else if(adjPR.near(mp.x, mp.y, this)) {
					setCursor(Cursors.HAND_CURSOR);
				} else {
					setCursor(Cursors.CROSSHAIR_CURSOR);
				}
			}						
		} else if(selectionMode.isNormal()) {
			setCursor(Cursors.CROSSHAIR_CURSOR);
		}
	}

	/**
	 * Selection is cleared before any tests, so a press on empty space selects nothing. Only the
	 * primary button selects; isLeftSide also refreshes leftMode for the drag that follows.
	 */
	public void mousePressed(MouseEvent e)
	{
		mouse.setLocation(corrInv(e.getPoint()));
		lastMouse.setLocation(mouse);
		Point mp = getPositionInImage(e.getPoint(), isLeftSide(e.getPoint()));
		
		selectedClipSide = 0;
		selectedPoint = null;
		selectedMPoint = null;
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			if(selectionMode.isClipping())
			{
				if(leftMode)
				{
					selectedClipSide = cropRect.getNearestLeft(mp,this);
				}
				else
				{
					selectedClipSide = cropRect.getNearestRight(mp,this);
				}
				
				// The centre-of-focus handle is tested after the edges, so both can be selected by
				// one press, and mouseDragged then gives the edge priority.
				if(leftMode && cropRect.cofPL.near(mp.x, mp.y, this))
				{
					selectedPoint = cropRect.cofPL;
				}
				else if(!leftMode && cropRect.cofPR.near(mp.x, mp.y, this))
				{
					selectedPoint = cropRect.cofPR;
				}
			}
			else if(selectionMode.isPrimitive() && manualAdjustment != null)
			{
				MPoint[] pts;
				if(zoomMode == SINGLE_ZOOM_MODE)
				{
					mp = getPositionInImage(e.getPoint(), true);
					pts = manualAdjustment.getPoints(
							image.getCurrentWidth(), image.getCurrentHeight(),
							true);
				}
				else
				{
					pts = manualAdjustment.getPoints(
							image.getCurrentWidth()/2, image.getCurrentHeight(),
							isLeftSide(e.getPoint()));
				}
				// The loop stops at the first point within reach, so overlapping points resolve to
				// the lowest index.
				for(int id = 0; id < pts.length && selectedMPoint == null; id++)
				{
					if(pts[id].isNear(mp, zoomFactor))
					{
						selectedMPoint = pts[id];
					}
				}
			}
			else if(selectionMode.isRotation())
			{
				if(leftMode)
				{
					if(rotPL1.near(mp.x, mp.y, this))
					{
						selectedPoint = rotPL1;
					}
					else if(rotPL2.near(mp.x, mp.y, this))
					{
						selectedPoint = rotPL2;
					}
					else if(adjPL.near(mp.x, mp.y, this))
					{
						selectedPoint = adjPL;
					}
				}
				else
				{
					if(rotPR1.near(mp.x, mp.y, this))
					{
						selectedPoint = rotPR1;
					}
					else if(rotPR2.near(mp.x, mp.y, this))
					{
						selectedPoint = rotPR2;
					}
					else if(adjPR.near(mp.x, mp.y, this))
					{
						selectedPoint = adjPR;
					}
				}
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		selectedPoint = null;
		selectedMPoint = null;
		selectedClipSide = 0;
		repaint();
	}

	/**
	 * Priority order is: crop edge, then centre or rotation handle, then manual point, then moving
	 * the crop or panning. Rotation points are clamped to one view, maxx being half the image
	 * width, while single-mode manual points use the full width.
	 */
	public void mouseDragged(MouseEvent e) {
		mouse.setLocation(
				SMMath.max(corrXInv(e.getX()),0),
				SMMath.max(corrYInv(e.getY()),0));
		int maxx = getTheImageWidth() >> 1;
		int maxy = theImageHeight;
		Point mp = getPositionInImage(e.getPoint(), leftMode);

		if(selectedClipSide != 0) {
			if(leftMode) {
				cropRect.changeLeftClip(selectedClipSide, mp);
			} else {
				cropRect.changeRightClip(selectedClipSide, mp);
			}
		} else if(selectedPoint != null) {
			if(selectionMode.isClipping()) {
				if(leftMode) {
					cropRect.setLeftCenterOfFocus(mp);
				} else {
					cropRect.setRightCenterOfFocus(mp);
				}
			} else if(selectionMode.isRotation()) {
				selectedPoint.setXY(
					SMMath.mid(0, mp.x, maxx),
					SMMath.mid(0, mp.y, maxy));
			}
		} else if(selectedMPoint != null) {
			if(zoomMode == SINGLE_ZOOM_MODE) {
				mp = getPositionInImage(e.getPoint(), true);
				maxx = getTheImageWidth();
			}
			selectedMPoint.setLocation(
					SMMath.mid(0, mp.x, maxx),
					SMMath.mid(0, mp.y, maxy));
		} else {
			// Crop moves update lastMouse after each event, so the deltas are incremental.
			if(selectionMode.isClipping()) {
				if(leftMode && cropRect.insideLeft(mp)) {
					cropRect.moveLeftClip(mouse.x-lastMouse.x, mouse.y-lastMouse.y);
				} else if(!leftMode && cropRect.insideRight(mp)) {
					cropRect.moveRightClip(mouse.x-lastMouse.x, mouse.y-lastMouse.y);					
				}
				lastMouse.setLocation(mouse);
			} else {
				setCursor(Cursors.MOVE_CURSOR);
				moveZoomLocation(lastMouse.x-mouse.x, lastMouse.y-mouse.y);
			}
		}
		repaint();
	}
	
	/**
	 * Sums the bounds origins of the parent and every ancestor above it; the panel's own offset
	 * within its parent is not added. Only the result's y parity is used, to align interlaced rows
	 * with screen rows.
	 */
	private Point getScreenPosition() {
		Component com = this.getParent();
		Point a = new Point(com.getBounds().x, com.getBounds().y);
		while(com.getParent() != null) {
			com = com.getParent();
			a.x+=com.getBounds().x;
			a.y+=com.getBounds().y;
		}
		if(!windowsListenerAdded) {
			windowsListenerAdded = true;
			com.addComponentListener(windowsListener);
		}
		return a;
	}

	/**
	 * Draws on a copy of g, so scaling and rendering hints do not leak into the caller's Graphics.
	 * Only the copy is disposed. paintRegular also gets the unscaled g so it can draw overlays in
	 * screen pixels.
	 */
	public final void paint(final Graphics g) {
		g.setColor(background.getColor());
		g.fillRect(0,0,getWidth(),getHeight());
		Graphics2D g2 = (Graphics2D)g.create();
		if(qualityView) {
			g2.setRenderingHints(RenderHints.renderHints);
		} else {
			g2.setRenderingHints(RenderHints.loFiRenderHints);
		}

		if(zoomMode == CHECKERBOARD_ZOOM_MODE) {
			paintCheckerBoard(g2);
		} else if(zoomMode == HORIZONTAL_INTERLACED_ZOOM_MODE) {
			paintHorizontalInterlaced(g2);
		} else if(zoomMode == VERTICAL_INTERLACED_ZOOM_MODE) {
			paintVerticalInterlaced(g2);
		} else if(zoomMode == ABOVE_BELOW_ZOOM_MODE) {
			paintAboveBelow(g2);
		} else {
			paintRegular(g2, g);
		}
		g2.dispose();
	}

	/**
	 * g2 is scaled, so drawing happens in image pixels. x and y centre the view with the same
	 * margins getPositionInImage uses.
	 */
	private void paintRegular(Graphics2D g2, Graphics g) {
		float mod;

		g2.scale(getZoomFactor(), getZoomFactor());
		Dimension visible = getVisibleSize();
		int x, y;
		
		mod = zoomMode == SINGLE_ZOOM_MODE ?  1 : 2;
		x = (int)((getWidth()/(2.0*mod) -
				 visible.width*getZoomFactor()/2.0)/getZoomFactor());  
		y = (int)((getHeight()/2.0 -
				 visible.height*getZoomFactor()/2.0)/getZoomFactor());
		// Single mode draws the whole stored image moved by the location. Crop overlays go through
		// the unscaled g using corrX/corrY, and the right crop is offset by half the image width.
		if(zoomMode == SINGLE_ZOOM_MODE) {
			// move a distance = zoomLocation			
			g2.translate(-zoomLocation.getX(), -zoomLocation.getY());
			g2.drawImage(theImage,x,y, null);
			int maxx = theImageWidth >> 1;
			int maxy = theImageHeight;
			if(selectionMode.isClipping()) {
				drawClipping(g, cropRect.getLeftClip(), cropRect.cofPL, 0, maxx, maxy, leftClipColor, x, y);
				drawClipping(g, cropRect.getRightClip(), cropRect.cofPR, maxx, maxx, maxy, rightClipColor, x, y);				
			} else if(selectionMode.isPrimitive() && manualAdjustment != null) {
				g2.translate(x, y);
				manualAdjustment.draw(g2, theImageWidth, theImageHeight, true);
				MPoint[] pts = manualAdjustment.getPoints(theImageWidth, theImageHeight, true);
				for(int id = 0; id < pts.length; id++) {
					pts[id].paintMarker(g, x-zoomLocation.getX(), y-zoomLocation.getY(), zoomFactor);
				}				
			}
		} else if(zoomMode == STEREO_ZOOM_MODE) {
			// Stereo mode clips each pane to its visible size and draws the stored image twice.
			// The right pane shifts it left by half the image width, so that pane shows the
			// image's right half. mx is half the component width in image pixels.
			if(theImage == null) return;
			int mx = (int)(getWidth()/getZoomFactor()/2.0);

			g2.setClip(x,y, visible.width-1, visible.height);
			g2.drawImage(theImage,x-zoomLocation.getX(),y-zoomLocation.getY(), null);
			g2.setClip(mx+x, y, visible.width-1, visible.height);
			g2.drawImage(theImage,mx+x-zoomLocation.getX()-(theImageWidth >> 1),y-zoomLocation.getY(),null);
			if(selectionMode.isRotation()) {
				// transformation from component coords to image pos
				Point q0 = new Point((int)(x*getZoomFactor()-zoomLocation.getX()*getZoomFactor()),
						(int)(   y*getZoomFactor()-zoomLocation.getY()*getZoomFactor()));
				Rectangle pq = new Rectangle((int)(x*getZoomFactor()), 
								 (int)(y*getZoomFactor()), 
								  (int)(visible.width*getZoomFactor()), 
								 (int)(visible.height*getZoomFactor()));
				paintOneSide(g, q0, pq, rotPL1, rotPL2, adjPL, 0);
				paintOneSide(g, q0, pq, rotPR1, rotPR2, adjPR, (int)(mx*getZoomFactor()));
			} else if(selectionMode.isPrimitive() && manualAdjustment != null) {
				// The image-space clip limits shape drawing to the view. Markers are painted
				// through g with an equivalent clip in screen pixels, first for the left pane and
				// then, after translating by mx, for the right.
				g2.translate(x, y);
				g2.translate(-zoomLocation.getX(), -zoomLocation.getY());
				g2.setClip(zoomLocation.getX(), zoomLocation.getY(), visible.width, visible.height);
				manualAdjustment.draw(g2, theImageWidth/2, theImageHeight, true);
				MPoint[] pts = manualAdjustment.getPoints(theImageWidth/2, theImageHeight, true);
				g.setClip((int)(x*zoomFactor), (int)(y*zoomFactor), (int)(visible.width*zoomFactor), (int)(visible.height*zoomFactor));
				for(int id = 0; id < pts.length; id++) {
					pts[id].paintMarker(g, x-zoomLocation.getX(), y-zoomLocation.getY(), zoomFactor);
				}

				g2.translate(mx, 0);
				g2.setClip(zoomLocation.getX(), zoomLocation.getY(), visible.width, visible.height);
				manualAdjustment.draw(g2, theImageWidth/2, theImageHeight, false);
				g.setClip((int)((x+mx)*zoomFactor), (int)(y*zoomFactor), (int)(visible.width*zoomFactor), (int)(visible.height*zoomFactor));
				pts = manualAdjustment.getPoints(theImageWidth/2, theImageHeight, false);
				for(int id = 0; id < pts.length; id++) {
					pts[id].paintMarker(g, x+mx-zoomLocation.getX(), y-zoomLocation.getY(), zoomFactor);
				}
			}
		}
	}
	
	// paints the two halves above each other
	private void paintAboveBelow(Graphics2D g2) {
		Dimension visible = getVisibleSize();
		g2.scale(getZoomFactor(), getZoomFactor());
		
		int x = (int)(getWidth()/getZoomFactor())/2 - visible.width/2;
		int y = (int)(getHeight()/2/getZoomFactor())/2 - visible.height/2;
		int my = (int)(getHeight()/getZoomFactor()/2);

		g2.setClip(x, y, visible.width, visible.height);
		g2.drawImage(theImage, x - zoomLocation.getX(), y - zoomLocation.getY(), null);
		g2.setClip(x, my+y, visible.width, visible.height);
		g2.drawImage(theImage, x - zoomLocation.getX() - theImageWidth/2, my+y - zoomLocation.getY(), null);
	}

	// pixel lines
	private void paintHorizontalInterlaced(Graphics g) {
		Point p = getScreenPosition();
		int pw = Math.min(getWidth(), (int)(getTheImageWidth()*getZoomFactor()));
		int ph = Math.min(getHeight(), (int)(theImageHeight*getZoomFactor()));
		int w = (int)(pw/getZoomFactor());
		int h = (int)(ph/getZoomFactor());

		GVImage gci = new GVImage(pw*2, 1+ph/2);
		Graphics2D gg = (Graphics2D)gci.getGraphics();
		gg.scale(getZoomFactor(), getZoomFactor()/2);
		gg.setRenderingHints(qualityView ? RenderHints.renderHints : RenderHints.loFiRenderHints);

		gg.drawImage(theImage.getSubimage(zoomLocation.getX()*2, zoomLocation.getY(), 
				Math.min(getTheImageWidth()-zoomLocation.getX()*2, w+1), Math.min(theImageHeight-zoomLocation.getY(), h+2)), 0, 0, this);
		gg.drawImage(theImage.getSubimage(zoomLocation.getX()*2+getTheImageWidth(), zoomLocation.getY(), 
				Math.min(getTheImageWidth()-zoomLocation.getX()*2, w+1), Math.min(theImageHeight-zoomLocation.getY(), h+2)), w, 0, this);

		gci.forceNewSize(pw,ph);

		g.drawImage(gci.getFinalImage(), ((getWidth()-pw)/4)*2, ((getHeight()-ph)/4)*2+(p.y & 1), null);
	}

	// left and right pixels alternating per row
	private void paintCheckerBoard(Graphics g) {
		Point p = getScreenPosition();
		int w = Math.min(getWidth(), (int)(getTheImageWidth()*getZoomFactor())) & 0xfffffe;
		int h = Math.min(getHeight(), (int)(theImageHeight*getZoomFactor())) & 0xfffffe;
		int pw = (int)(w/getZoomFactor());
		int ph = (int)(h/getZoomFactor());

		GVImage gci = new GVImage(w, h);
		Graphics2D gg = (Graphics2D)gci.getGraphics();
		gg.scale(getZoomFactor()/2, getZoomFactor());
		gg.setRenderingHints(qualityView ? RenderHints.renderHints : RenderHints.loFiRenderHints);

		System.out.println("zoomLocation.x = "+zoomLocation.getX());
		System.out.println("getTheImageWidth() = "+getTheImageWidth());
		System.out.println("scaledWidth = "+pw);

		gg.drawImage(theImage.getSubimage(zoomLocation.getX(), zoomLocation.getY(), 
				Math.min(getTheImageWidth()-zoomLocation.getX(), pw+1), Math.min(theImageHeight-zoomLocation.getY(), ph+1)), 0, 0, this);
		gg.drawImage(theImage.getSubimage(zoomLocation.getX()+getTheImageWidth(), zoomLocation.getY(), 
				Math.min(getTheImageWidth()-zoomLocation.getX(), pw+1), Math.min(theImageHeight-zoomLocation.getY(), ph+2)), pw, 0, this);
		{
			// Interleaves each row in place. t keeps the original pixels of each pair before they
			// are overwritten, so left pixel x/2 is read from t, and the right pixel comes from
			// offset ww + x/2. yy swaps the order on odd rows, so row 0 holds (L0,R0), row 1 holds
			// (R0,L0), and so on.
			int []
			d = gci.getData();
			int[] t = new int[w+1];
			int ww = w>>1;
			for(int y=0, yd = 0; y < h; y++, yd+=w) {
				int yy = y & 1;
				for(int x = 0; x < w; x+=2) {
					int xd = yd+x;
					t[x] = d[xd];
					t[x+1] = d[xd+1];
					d[xd+yy] = t[x>>1];
					d[xd+1-yy] = d[(x>>1)+yd+ww];
				}
			}
		}

		g.drawImage(gci.getFinalImage().getSubimage(0, 0, w, h), ((getWidth()-w)/4)*2, ((getHeight()-h)/4)*2+(p.y & 1), null);
	}

	// pixel columns
	private void paintVerticalInterlaced(Graphics g) {
		Point p = getScreenPosition();
		int w = Math.min(getWidth(), (int)(getTheImageWidth()*getZoomFactor())) & 0xfffffe;
		int h = Math.min(getHeight(), (int)(theImageHeight*getZoomFactor())) & 0xfffffe;
		int pw = (int)(w/getZoomFactor());
		int ph = (int)(h/getZoomFactor());

		GVImage gci = new GVImage(w, h);
		Graphics2D gg = (Graphics2D)gci.getGraphics();
		gg.scale(getZoomFactor()/2, getZoomFactor());
		gg.setRenderingHints(qualityView ? RenderHints.renderHints : RenderHints.loFiRenderHints);

		gg.drawImage(theImage.getSubimage(zoomLocation.getX(), zoomLocation.getY(), 
				Math.min(getTheImageWidth()-zoomLocation.getX(), pw+1), Math.min(theImageHeight-zoomLocation.getY(), ph+1)), 0, 0, this);
		gg.drawImage(theImage.getSubimage(zoomLocation.getX()+getTheImageWidth(), zoomLocation.getY(), 
				Math.min(getTheImageWidth()-zoomLocation.getX(), pw+1), Math.min(theImageHeight-zoomLocation.getY(), ph+2)), pw, 0, this);

		{
			int []
			    d = gci.getData();
			int[] t = new int[w*2];
			int ww = w/2;
			for(int y=0, yd = 0; y < h; y++, yd+=w) {
				for(int x = 0; x < w; x+=2) {
					int xd = yd+x;
					t[x] = d[xd];
					t[x+1] = d[xd+1];
					d[xd] = t[x>>1];
					d[xd+1] = d[(x>>1)+yd+ww];
				}
			}
		}

		g.drawImage(gci.getFinalImage().getSubimage(0,0, w,h), 
				((getWidth()-w)/4)*2, ((getHeight()-h)/4)*2+(p.y & 1), null);
	}

	/**
	 * Moves q0 and pq for the right pane, clips to the pane, and draws the line between the pair,
	 * the angle at its midpoint, and the numbered crosses. The clip is reset at the end so later
	 * drawing on g is not confined to the pane.
	 */
	private void paintOneSide(Graphics g, Point q0, Rectangle pq, VPoint pl1, VPoint pl2, VPoint cof, int mx) {
		if(mx != 0) {
			q0.x+=mx;
			pq.x+=mx;
		}
		if(qualityView) {
			((Graphics2D)g).setRenderingHints(RenderHints.renderHints);
		} else {
			((Graphics2D)g).setRenderingHints(RenderHints.loFiRenderHints);			
		}
		g.setClip(pq);

		int maxx = getCurrentWidth() >> 1;
		g.setColor(Color.white);
		if(this.mouse.x < maxx && pl1 != null && pl2 == null) {
			g.drawLine(
					screen(q0.x, pl1.x()), screen(q0.y, pl1.y()),
					screen(q0.x, mouse.x), screen(q0.y, mouse.y));
		}
		// line between points
		if(pl1 != null && pl2 != null) {
			g.drawLine(
					screen(q0.x, pl1.x()), screen(q0.y, pl1.y()),
					screen(q0.x, pl2.x()), screen(q0.y, pl2.y()));
		}

		// show degree
		if(pl1 != null && pl2 != null &&
				rotPR1 != null && rotPR2 != null) {
			double dx = pl1.getX()-pl2.getX();
			double dy = pl1.getY()-pl2.getY();
			g.drawString(
					Utility.getDegreesString(dy,dx),
					screen(q0.x, (pl1.x()+pl2.x())/2),
					screen(q0.y, (pl1.y()+pl2.y())/2));
		}
		// rotation points
		if(pl1 != null) {
			drawCross(g, screen(q0.x, pl1.x()), screen(q0.y, pl1.y()), "1", Color.red);
		}

		if(pl2 != null) {
			drawCross(g, screen(q0.x, pl2.x()), screen(q0.y, pl2.y()), "2", Color.green);
		}
		// adjustment point
		if(cof != null) {
			drawCross(g, screen(q0.x, cof.x()), screen(q0.y, cof.y()), "Adj", Color.ORANGE);
		}
		g.setClip(0,0,10000, 10000);
	}

	/**
	 * Image coordinate p to screen, from origin c. For example, c 10, p 50 and zoom 2 give 110.
	 */
	private int screen(int c, int p) {
		return (int)(c+p*zoomFactor);
	}

	/**
	 * The corr* methods convert image to screen coordinates relative to zoomLocation; the Inv
	 * versions reverse them. Example: zoom 2, location 30. corrXInv(101) gives 50+30 = 80, and
	 * corrX(80) gives 100, so truncation can lose a pixel.
	 */
	public final int corrX(int p) {
		return (int)((p-zoomLocation.getX())*zoomFactor);
	}

	public final int corrY(int p) {
		return (int)((p-zoomLocation.getY())*zoomFactor);
	}

	public final int corrW(int p) {
		return (int)(p*zoomFactor);
	}

	public final int corrH(int p) {
		return (int)(p*zoomFactor);
	}

	public final int corrXInv(int p) {
		return (int)(p/zoomFactor)+zoomLocation.getX();
	}

	public final int corrYInv(int p) {
		return (int)(p/zoomFactor)+zoomLocation.getY();
	}

	/**
	 * Overwrites the argument and returns that same object.
	 */
	public final Point corrInv(Point p) {
		p.setLocation(corrXInv(p.x),corrYInv(p.y));
		return p;
	}

	/**
	 * Shades four bands around the crop rectangle (top, left, right, bottom, with +1 absorbing
	 * rounding), then draws the outline, the centre-of-focus cross and lines from each corner to
	 * that centre. d shifts everything to the right view.
	 */
	private void drawClipping(Graphics g, Rectangle r, VPoint pc, int d, int maxx, int maxy, Color cc, int x, int y) {
		int nx1 = r.x;
		int nx2 = r.x + r.width;
		int ny1 = r.y;
		int ny2 = r.y + r.height;
		int yy1 = corrY(y);
		int yy2 = corrY(y+ny1);
		int yy3 = yy2 + corrH(r.height);

		g.setColor(cc);
		g.fillRect(corrX(x+d), yy1, corrW(maxx), yy2-yy1);
		g.fillRect(corrX(x+d), yy2, corrW(nx1), corrH(ny2-ny1));
		g.fillRect(corrX(x+d+nx2), yy2, corrW(maxx-nx2), corrH((ny2-ny1)));
		g.fillRect(corrX(x+d), yy3, corrW(maxx), corrH(maxy-ny2)+1);

		g.setColor(Color.white);
		// rectangle
		g.drawRect(corrX(x+r.x+d), yy2, corrW(r.width), corrH(r.height));
		// cof
		drawCross(g, corrX(x+pc.x()+d), corrY(y+pc.y()), "COF", Color.ORANGE);

		// edges
		g.drawLine(corrX(x+nx1+d), corrY(y+ny1), corrX(x+pc.x()+d), corrY(y+pc.y()));
		g.drawLine(corrX(x+nx2+d), corrY(y+ny1), corrX(x+pc.x()+d), corrY(y+pc.y()));
		g.drawLine(corrX(x+nx1+d), corrY(y+ny2), corrX(x+pc.x()+d), corrY(y+pc.y()));
		g.drawLine(corrX(x+nx2+d), corrY(y+ny2), corrX(x+pc.x()+d), corrY(y+pc.y()));
	}

	/**
	 * Angles come from the coordinate differences inside each pair. The adjustment points are
	 * handed over as getClone results rather than the live fields.
	 */
	public AdjustmentValues getAdjustmentValues() {
		double dx1 = rotPL1.getX() - rotPL2.getX();
		double dy1 = rotPL1.getY() - rotPL2.getY();
		double dx2 = rotPR1.getX() - rotPR2.getX();
		double dy2 = rotPR1.getY() - rotPR2.getY();
		return new AdjustmentValues(
				Utility.getDegrees(dy1, dx1), 
				Utility.getDegrees(dy2, dx2),
				adjPL.getClone(), adjPR.getClone());
	}
	
	/**
	 * Clamps each value to 0..1; for example, LX 1.3 becomes 1.0. It does not repaint.
	 */
	public void setAdjustmentPoints(double LX, double LY, double RX, double RY) {
		adjPL.x = SMMath.mid(0.0, LX, 1.0);
		adjPL.y = SMMath.mid(0.0, LY, 1.0);
		adjPR.x = SMMath.mid(0.0, RX, 1.0);
		adjPR.y = SMMath.mid(0.0, RY, 1.0);
	}

	public CropRectangle getCropValues() {
		return cropRect;
	}

	/**
	 * The text is drawn in black one pixel down and right, then in colour on top, so it stays
	 * readable over any image.
	 */
	private void drawCross(Graphics g, int x, int y, String txt, Color color) {
		Cursors.AIM.paintIcon(this, g, x+Cursors.aimX, y+Cursors.aimY);
		g.setColor(Color.black);
		g.drawString(txt, x+16, y+16);
		g.setColor(color);
		g.drawString(txt, x+15, y+15);
	}

	/**
	 * Rotation forces the stereo layout and clipping forces single; other modes keep the current
	 * layout.
	 */
	public void setSelectionMode(AdjustmentModeEnum selectionMode) {
		this.selectionMode = selectionMode;
		if(selectionMode == AdjustmentModeEnum.ROTATION) {
			setZoomMode(ZoomWindow.STEREO_ZOOM_MODE);
		} else if(selectionMode == AdjustmentModeEnum.CLIPPING) {
			setZoomMode(ZoomWindow.SINGLE_ZOOM_MODE);
		}
	}
	
	/**
	 * The available area excludes the scroll bars, and the smaller ratio wins so the whole stored
	 * image fits. Example: 1000×700 panel, 16-pixel bars, image 2000×1000. That gives min(0.492,
	 * 0.684), which rounds to 0.49.
	 */
	public void fitToScreen() {
		Dimension dim = getSize();
		if(theImage != null && dim.getWidth() > 0 && dim.getHeight() > 0) {
			float tzf1 = (float)(dim.width-vScroll.getWidth())/theImageWidth; 
			float tzf2 = (float)(dim.height-hScroll.getHeight())/theImageHeight;
			setZoomFactor(Math.min(tzf1, tzf2));
		}
	}
	
	/**
	 * In these four layouts each view is half the stored width, because both views sit side by
	 * side in one image.
	 */
	private int getTheImageWidth() {
		return zoomMode == HORIZONTAL_INTERLACED_ZOOM_MODE ||
			   zoomMode == VERTICAL_INTERLACED_ZOOM_MODE ||
			   zoomMode == CHECKERBOARD_ZOOM_MODE ||
			   zoomMode == ABOVE_BELOW_ZOOM_MODE ?
			theImageWidth/2 : theImageWidth;
	}

	/**
	 * A null argument installs the 1x1 placeholder but keeps the previous gvimage. The zoom
	 * location is not re-clamped here.
	 */
	public void setImage(GVImage gvimage) {
		if(gvimage != null) {
			this.gvimage = gvimage;
			theImage = gvimage.getFinalImage();
			theImageWidth = gvimage.getWidth();
			theImageHeight = gvimage.getHeight();
		} else {
			theImage = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
			theImageHeight = 1;
			theImageWidth = 1;
		}
		if(showHistograms) {
			calcHistograms(gvimage);
		}
	}
			
	/**
	 * The right-side histograms are refilled and shown only when the stereo type is side by side;
	 * otherwise they are hidden.
	 */
	private void calcHistograms(GVImage gvimage) {
		histogramLeft.setNewImage(gvimage, true, false, HistogramTypeEnum.NORMAL);
		histogramRedLeft.setNewImage(gvimage, true, false, HistogramTypeEnum.RED);
		boolean sbs = image.getStereoType().isSideBySide();
		if(sbs) {
			histogramRight.setNewImage(gvimage, true, true, HistogramTypeEnum.NORMAL);
			histogramRedRight.setNewImage(gvimage, true, true, HistogramTypeEnum.RED);							
		}
		histogramRight.setVisible(sbs);
		histogramRedRight.setVisible(sbs);
	}

	/**
	 * Rebuilds the panel each time as a two-column grid: labels, then luminance, then red, with
	 * REMAINDER ending each row. The listener is removed before being added so repeated toggles
	 * never register it twice. Hiding stores the dialog position before disposing it.
	 */
	public void toggleHistogram() {
		showHistograms = !showHistograms;
		if(showHistograms) {
			if(gvimage != null) {
				calcHistograms(gvimage);
			}
			histogramPanel.setBorder(new EmptyBorder(3,5,5,5));
			histogramPanel.setGradientBackground(true);
			histogramPanel.removeAll();
			GridBagConstraints gbc = new GridBagConstraints();
 
			histogramPanel.add(new GVLabel("Left"), gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			histogramPanel.add(new GVLabel("Right"), gbc);
			gbc.gridwidth = 1;
			gbc.insets.right = 8;
			gbc.insets.bottom = 8;
			histogramPanel.add(histogramLeft, gbc);
			gbc.insets.right = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			histogramPanel.add(histogramRight, gbc);

			gbc.gridwidth = 1;
			gbc.insets.right = 8;
			histogramPanel.add(histogramRedLeft, gbc);
			gbc.insets.right = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			histogramPanel.add(histogramRedRight, gbc);

			
			histogramDialog.removeWindowListener(this);
			histogramDialog.addWindowListener(this);
			histogramDialog.pack();
			histogramDialog.setModal(false);
			histogramDialog.showDialog("histogramDialog", true);
		} else {
			histogramDialog.storePosition("histogramDialog");			
			histogramDialog.dispose();
		}				
	}		

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Null turns off manual-point picking and drawing in the mouse handlers and paintRegular.
	 */
	public void setPrimitive(GVManualAdjustment manualAdjustment) {
		this.manualAdjustment = manualAdjustment;
	}
	
	/**
	 * Screen position of image pixel (0,0), using the paintRegular margins in screen pixels.
	 * Example: single mode, component 1000 wide, visible 600 at zoom 1, location 100. The margin
	 * is 200, so the origin is at x 100.
	 */
	public Point getImageOrigo() {
		Dimension visible = getVisibleSize();
		float mod = zoomMode == SINGLE_ZOOM_MODE ? 1f : 2f;
		int x = (int)(getWidth()/(2.0*mod) -
				 visible.width*getZoomFactor()/2.0);
		int y = (int)(getHeight()/2.0 -
				 visible.height*getZoomFactor()/2.0);
		return new Point(
				(int)(x - zoomLocation.getX()*zoomFactor), 
				(int)(y - zoomLocation.getY()*zoomFactor));		
	}
}
