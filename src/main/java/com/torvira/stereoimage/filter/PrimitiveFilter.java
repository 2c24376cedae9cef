/*
 * Draws a line, rectangle or ellipse onto a side-by-side stereo image, either across the whole
 * image or on one or both halves, and shifts the right-half copy sideways by a depth setting.
 * Positions are kept as percentages in two point fields. applyFilterTo turns them into pixels
 * against the height and against the half width, or the full width for the whole-image choice. For
 * editing in the zoom window, getPoints turns the same percentages into shared pixel values for
 * the handles, and manualAdjustmentEnded converts the edited values back into percentages.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVColorChooserButton;
import com.torvira.gui.GVContainerObject;
import com.torvira.gui.GVLabel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.RenderHints;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SMComboBox;
import com.torvira.gui.SMPointField;
import com.torvira.stereoimage.DoubleMPoint;
import com.torvira.stereoimage.DualSharedValue;
import com.torvira.stereoimage.GVManualAdjustment;
import com.torvira.stereoimage.MPoint;
import com.torvira.stereoimage.SharedValue;
import com.torvira.stereoimage.SingleMPoint;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereoimage.ZoomWindow;
import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.stereomerger.util.AdjustmentModeEnum;
import com.torvira.stereomerger.util.DirectionEnum;
import com.torvira.util.FilterPauseException;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

public class PrimitiveFilter extends BaseFilter implements GVManualAdjustment 
{
	SMPointField point1;
	SMPointField point2;
	private SMButtonGroup where;
	private SMComboBox what;

	/**
	 * Option values given to the 'where' radio buttons in the same order as their labels;
	 * selections are compared with these using equals, but the saved property is the index, so
	 * reordering the options changes what saved settings mean.
	 */
	private static final Integer WHOLE = new Integer(0);
	private static final Integer BOTH = new Integer(1);
	private static final Integer LEFT = new Integer(2);
	private static final Integer RIGHT = new Integer(3);

	/**
	 * Option values given to the shape combo box entries; drawing picks a shape by comparing the
	 * selected item with these using equals.
	 */
	private static final Integer LINE = new Integer(0);
	private static final Integer RECTANGLE = new Integer(1);
	private static final Integer FILLED_RECTANGLE = new Integer(2);
	private static final Integer ELLIPSE = new Integer(3);
	private static final Integer FILLED_ELLIPSE = new Integer(4);

	private GVColorChooserButton lineColor;
	private GVColorChooserButton fillColor;

	/**
	 * Depth runs from -100 to 100 as a percentage of the drawing width; both alpha sliders run
	 * from 0 to 255 and are inverted when drawing.
	 */
	private GVSlider separation;
	private GVSlider lineAlpha;
	private GVSlider fillAlpha;

	// helpers
	MPoint[] leftPoints = null;
	/**
	 * Built together with leftPoints in getPoints, and only when leftPoints is null; nothing
	 * checks it on its own.
	 */
	MPoint[] rightPoints = null;
	/**
	 * Pixel positions of the two corners; every handle built in getPoints refers to these objects,
	 * and manualAdjustmentEnded reads them back after editing.
	 */
	SharedValue shX1 = new SharedValue(0);
	SharedValue shY1 = new SharedValue(0);
	SharedValue shX2 = new SharedValue(0);
	SharedValue shY2 = new SharedValue(0);	
	/**
	 * Horizontal pixel shift for the right-side handles, negated from the depth slider in the same
	 * way as dx in applyFilterTo.
	 */
	SharedValue sep = new SharedValue(0);
	DualSharedValue shX12 = new DualSharedValue(shX1, shX2);
	DualSharedValue shY12 = new DualSharedValue(shY1, shY2);

	public PrimitiveFilter()
	{
		what = getComboBox(Lang.get("What"), new GVContainerObject[] {new GVContainerObject(Images.get("LINE"), Lang.get("Line"), LINE),
				new GVContainerObject(Images.get("RECTANGLE"), Lang.get("Rectangle"), RECTANGLE),
				new GVContainerObject(Images.get("FILLED_RECTANGLE"), Lang.get("FilledRectangle"), FILLED_RECTANGLE),
				new GVContainerObject(Images.get("ELLIPSE"), Lang.get("Ellipse"), ELLIPSE),
				new GVContainerObject(Images.get("FILLED_ELLIPSE"), Lang.get("FilledEllipse"), FILLED_ELLIPSE)}, null);
		// The radio group built after this divider preselects index 1, which is both sides.
		addDivider(Lang.get("Where"));
		where = getRadioButtons(Lang.get("Where"), new String[]{Lang.get("Wholeimage"), Lang.get("Bothsides"), Lang.get("Left"), Lang.get("Right")},
				new Integer[]{WHOLE, BOTH, LEFT, RIGHT}, 1);
		// The defaults of 0,0 and 100,100 percent make a new shape span the full width and height
		// of each drawing area.
		point1 = getPointField(Lang.get("Point")+" 1", 0, 0, ",", new GVLabel("%"));
		point2 = getPointField(Lang.get("Point")+" 2", 100, 100, ",", new GVLabel("%"));
		addDivider(Lang.get("StereoSeparation"));
		separation = getSlider(Lang.get("Depth"), -100, 100, 0, 0, Lang.get("Far"), Lang.get("Near"), null);

		addDivider(Lang.get("Colour"));
		lineColor = getColorChooser(Lang.get("Line"), Color.black);
		lineAlpha = getSliderWithIcons(Lang.get("Transparency"), 0, 255, 0, 0, Images.get("SOLID_ICON"), Images.get("TRANSPARENT_ICON"), null);
		fillColor = getColorChooser(Lang.get("Fill"), Color.black);
		fillAlpha = getSliderWithIcons(Lang.get("Transparency"), 0, 255, 0, 0, Images.get("SOLID_ICON"), Images.get("TRANSPARENT_ICON"), null);

		addDivider(Lang.get("Visualaid"));
		addVisualAidButton();

		what.setEditable(false);

		generatePanel();
	}

	public final String shortName()
	{
		return Lang.get("Primitives");
	}

	public final String longName()
	{
		String s = "";
		// Falls back to the plain name when the combo box is absent or has nothing selected.
		if(what!=null)
		{
			GVContainerObject selected = (GVContainerObject)what.getSelectedItem();
			if(selected!=null)
			{
				s = " - "+selected.getText();
			}
		}
		return Lang.get("Primitives")+s;
	}

	public final void applyFilterTo(StereoImage img) throws FilterPauseException
	{
		Logger log = new Logger("Primitives");
		GVImage image = img.getCurrentImage();
		Graphics g = img.getCurrentImage().getGraphics();
		((Graphics2D)g).setRenderingHints(RenderHints.renderHints);

		// Drawing width is the full image for the whole-image choice and one half otherwise: a
		// 2000 pixel wide image with both sides gives w = 1000.
		int w = (where.getSelectedItem().equals(WHOLE) ? image.getWidth() : image.getWidth() / 2);
		int h = image.getHeight();
		// Percentages become pixels, truncated toward zero: point 1 at 20% with w = 1000 gives p1x
		// = 200.
		int p1x = (int)(point1.getFirstValue() * w / 100.0);
		int p1y = (int)(point1.getSecondValue() * h / 100.0);
		int p2x = (int)(point2.getFirstValue() * w / 100.0);
		int p2y = (int)(point2.getSecondValue() * h / 100.0);
		// Depth is negated: separation 10 with w = 1000 gives dx = -100, which moves the right
		// copy 100 pixels left; a negative (far) setting moves it right.
		int dx = -(int)(separation.getDoubleValue() * w / 100.0);

		// The left pass serves whole, both and left; for whole the clip covers the full image,
		// because w is then the full width.
		if(where.getSelectedItem().equals(WHOLE) || where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(LEFT))
		{
			g.setClip(0, 0, w, h);
			// Taking one off the second point keeps 100% on the last pixel: 100% of 1000 gives
			// 1000, which is drawn at 999.
			draw(g, p1x, p1y, p2x-1, p2y-1);
		}
		if(where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(RIGHT))
		{
			// Clips to the right half and offsets by w plus dx; continuing the example, x = 200
			// becomes 200 + 1000 - 100 = 1100.
			g.setClip(w, 0, w, h);
			draw(g, p1x + w + dx, p1y, p2x + w + dx - 1, p2y - 1);
		}
		// The Graphics from getGraphics is disposed once both halves are drawn.
		g.dispose();
		log.endLog();
	}
	
	/**
	 * Paints the selected shape between two corner points inside the current clip, with the fill
	 * first and the outline over it.
	 */
	private void draw(Graphics g, int p1x, int p1y, int p2x, int p2y)
	{
		// Width and height are negative when point 2 lies left of or above point 1; the swaps
		// below make both non-negative for the rectangle and oval calls.
		int w = (p2x - p1x);
		int h = (p2y - p1y);
		
		// normalise so that (p1x, p1y) is the top-left corner
		if(w<0) 
		{
			int t = p2x;
			p2x = p1x;
			p1x = t;
			w = -w;
		}
		if(h<0) 
		{
			int t = p2y;
			p2y = p1y;
			p1y = t;
			h = -h;
		}
		
		// Alpha is 255 minus the slider, so a slider value of 0 is fully opaque and 255 fully
		// transparent; the fill colour is set even for shapes that have no fill.
		g.setColor(new Color(fillColor.getColor().getRed(), fillColor.getColor().getGreen(), fillColor.getColor().getBlue(), 255 - fillAlpha.getValue()));
		if(this.what.getSelectedItem().equals(FILLED_RECTANGLE))
		{
			// The fill starts one pixel in and is one pixel smaller, so it lies inside the outline
			// that drawRect paints from p1x to p1x + w.
			g.fillRect(p1x + 1, p1y + 1, w - 1, h - 1);
		}
		else if(this.what.getSelectedItem().equals(FILLED_ELLIPSE))
		{
			g.fillOval(p1x + 1, p1y + 1, w - 1, h - 1);
		}
		g.setColor(new Color(lineColor.getColor().getRed(), lineColor.getColor().getGreen(), lineColor.getColor().getBlue(), 255 - lineAlpha.getValue()));
		if(this.what.getSelectedItem().equals(LINE))
		{
			g.drawLine(p1x, p1y, p2x, p2y);
		}
		else if(this.what.getSelectedItem().equals(RECTANGLE) || this.what.getSelectedItem().equals(FILLED_RECTANGLE))
		{
			g.drawRect(p1x, p1y, w, h);
		}
		else if(this.what.getSelectedItem().equals(ELLIPSE) || this.what.getSelectedItem().equals(FILLED_ELLIPSE))
		{
			g.drawOval(p1x, p1y, w, h);
		}
	}

	public boolean isActive()
	{
		// Reports active while visualMode is set, even when the base class would not.
		return super.isActive()||visualMode;
	}
	
	public StereoTypeEnum getResultStereoType()
	{
		return null;
	}
	
	boolean dualSided()
	{
		return false;
	}
	
	public boolean canHandle(StereoTypeEnum ste)
	{
		// Only side-by-side images are accepted, because the both, left and right choices treat
		// the image as two halves.
		return ste.isSideBySide();
	}

	public void controllerChanged(Object gfe)
	{
	}

	void storeProperties()
	{
		// Points are saved as percentages, and what and where as indexes, under the keys that
		// loadProperties reads back.
		setProperty("point1.x", point1.getFirstValue());
		setProperty("point1.y", point1.getSecondValue());
		setProperty("point2.x", point2.getFirstValue());
		setProperty("point2.y", point2.getSecondValue());

		setProperty("what", what.getSelectedIndex());
		
		setProperty("where", where.getSelectedIndex());

		setProperty("lineColour", lineColor.getColor());
		setProperty("lineAlpha", lineAlpha.getDoubleValue());
		setProperty("fillColour", fillColor.getColor());
		setProperty("fillAlpha", fillAlpha.getDoubleValue());
		
		setProperty("separation", separation.getDoubleValue());
	}

	void loadProperties()
	{
		point1.setFirstValue(getPropertyDouble("point1.x"));
		point1.setSecondValue(getPropertyDouble("point1.y"));
		point2.setFirstValue(getPropertyDouble("point2.x"));
		point2.setSecondValue(getPropertyDouble("point2.y"));
	
		what.setSelectedIndex(getPropertyInt("what"));

		where.setSelectedIndex(getPropertyInt("where"));

		lineColor.setColor(getPropertyColor("lineColour"));
		// Alpha and depth were saved as doubles and are restored through the double setter.
		lineAlpha.setValue(getPropertyDouble("lineAlpha"));
		fillColor.setColor(getPropertyColor("fillColour"));
		fillAlpha.setValue(getPropertyDouble("fillAlpha"));
		
		separation.setValue(getPropertyDouble("separation"));
	}

	public FilterTypeEnum getFilterType()
	{
		return FilterTypeEnum.SPECIAL;
	}
	
	public PositionEnum getPosition()
	{
		return PositionEnum.FIRST;
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
	}
	
	protected void setupForManualAdjustement(ZoomWindow window)
	{
		// Whole-image editing uses zoom mode 1; every split choice uses mode 2.
		window.setSelectionMode(AdjustmentModeEnum.PRIMITIVE);
		if(where.getSelectedItem().equals(WHOLE))
		{
			window.setZoomMode(1);
		}
		else
		{
			window.setZoomMode(2);
		}
		window.setPrimitive(this);
		// Clearing leftPoints makes the next getPoints call rebuild every handle from the current
		// point fields and depth.
		leftPoints = null;
	}

	/**
	 * On success, converts the edited pixel values back into percentages, the inverse of the
	 * scaling in getPoints; on abort, the fields keep their previous values.
	 */
	protected void manualAdjustmentEnded(boolean manualAdjustmentAborted, ZoomWindow zoomWindow)
	{
		if(!manualAdjustmentAborted)
		{
			StereoImage image = scriptHandler.getImage();
			int w = (where.getSelectedItem().equals(WHOLE) ? image.getCurrentWidth() : image.getCurrentWidth() / 2);
			// Uses the current image width, halved unless the choice is whole: shX1 = 250 with w =
			// 1000 gives 25%.
			point1.setValues(shX1.getValue() * 100 / w, shY1.getValue() * 100 / image.getCurrentHeight());
			point2.setValues(shX2.getValue() * 100 / w, shY2.getValue() * 100 / image.getCurrentHeight());
			// Depth is negated back: sep = -100 with w = 1000 gives separation 10.
			separation.setValue(-sep.getValue() * 100 / w);
		}
	}

	/**
	 * Paints the zoom-window preview for one side under the same side rules as applyFilterTo,
	 * using only the first two handles, which are point 1 and point 2.
	 */
	public void draw(Graphics g, int w, int h, boolean left)
	{
		if((left && 
			(where.getSelectedItem().equals(WHOLE) || where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(LEFT))) ||
			(!left && 
			 (where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(RIGHT))))
		{
			MPoint[] mpoints = getPoints(w, h, left);
			draw(g, (int)(mpoints[0].getX()), (int)(mpoints[0].getY()), (int)(mpoints[1].getX()), (int) (mpoints[1].getY()));
		}
	}
	

	/**
	 * Returns the handles for one side, or an empty array when the chosen placement draws nothing
	 * there; w and h are the pixel sizes that the percentages are scaled to.
	 */
	public MPoint[] getPoints(int w, int h, boolean left)
	{
		if((left && 
				(where.getSelectedItem().equals(WHOLE) || where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(LEFT))) ||
				(!left && 
						(where.getSelectedItem().equals(BOTH) || where.getSelectedItem().equals(RIGHT))))
		{
			// Handles are built once and reused on later calls, whatever w and h are passed, until
			// setupForManualAdjustement clears leftPoints.
			if(leftPoints==null)
			{
				shX1.setValue((float)(point1.getFirstValue() * w / 100.0));
				shY1.setValue((float)(point1.getSecondValue() * h / 100.0));
				shX2.setValue((float)(point2.getFirstValue() * w / 100.0));
				shY2.setValue((float)(point2.getSecondValue() * h / 100.0));
				
				// Uses the same sign as dx in applyFilterTo: a positive depth gives a negative
				// shift.
				sep.setValue((float)(-separation.getDoubleValue() * w / 100.0));

				// corners, edge midpoints and the whole shape; the right side is shifted by sep
				leftPoints = new MPoint[]{
					new SingleMPoint(shX1, shY1, DirectionEnum.NORMAL),
					new SingleMPoint(shX2, shY2, DirectionEnum.NORMAL),
					new SingleMPoint(shX1, shY2, DirectionEnum.NORMAL),
					new SingleMPoint(shX2, shY1, DirectionEnum.NORMAL),
					new SingleMPoint(shX12, shY1, DirectionEnum.NORTH_SOUTH),
					new SingleMPoint(shX12, shY2, DirectionEnum.NORTH_SOUTH),
					new SingleMPoint(shX1, shY12, DirectionEnum.EAST_WEST),
					new SingleMPoint(shX2, shY12, DirectionEnum.EAST_WEST),
					new DoubleMPoint(shX1, shY1, shX2, shY2, null),
				};
				// Mirrors leftPoints entry for entry with sep as an extra argument; both arrays
				// hold the same SharedValue objects.
				rightPoints = new MPoint[]{
					new SingleMPoint(shX1, shY1, sep, DirectionEnum.NORMAL),
					new SingleMPoint(shX2, shY2, sep, DirectionEnum.NORMAL),
					new SingleMPoint(shX1, shY2, sep, DirectionEnum.NORMAL),
					new SingleMPoint(shX2, shY1, sep, DirectionEnum.NORMAL),
					new SingleMPoint(shX12, shY1, sep, DirectionEnum.NORTH_SOUTH),
					new SingleMPoint(shX12, shY2, sep, DirectionEnum.NORTH_SOUTH),
					new SingleMPoint(shX1, shY12, sep, DirectionEnum.EAST_WEST),
					new SingleMPoint(shX2, shY12, sep, DirectionEnum.EAST_WEST),
					new DoubleMPoint(shX1, shY1, shX2, shY2, sep),
				};
			}
			// Index 0 is point 1 and index 1 is point 2; the preview draw relies on this order.
			return left ? leftPoints : rightPoints; 
		}
		// A side that is not drawn gets no handles.
		return new SingleMPoint[0];
	}
}
