/*
 * Checks that each decoration filter changes the FilterFixture picture, that the border filter
 * paints its colour in the corner, and that confirming Text2DFilter's manual adjustment without
 * edits keeps its rotation.
 */
package com.torvira.stereoimage.filter;

import static org.junit.Assert.assertEquals;

import com.torvira.TestApp;
import com.torvira.stereoimage.Script;
import com.torvira.stereoimage.StereoImage;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class DecorationFiltersTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		TestApp.load();
	}

	/**
	 * True when the size changed or any pixel's RGB, with alpha masked off, differs from the
	 * fixture's PICTURE.
	 */
	private static boolean differs(StereoImage image)
	{
		if (image.getCurrentWidth() != FilterFixture.W || image.getCurrentHeight() != FilterFixture.H)
			return true;
		for (int i = 0; i < FilterFixture.PICTURE.length; i++)
			if ((image.getCurrentData()[i] & 0xffffff) != FilterFixture.PICTURE[i])
				return true;
		return false;
	}

	/**
	 * Writes a white 16x16 JPEG as the overlay file for LayerFilter and returns its path.
	 */
	private static String overlay() throws Exception
	{
		int[] white = new int[16 * 16];
		java.util.Arrays.fill(white, 0xffffff);
		return TestApp.write(16, 16, white, "jpeg", new java.io.File(TestApp.home().toFile(), "overlay.jpg")).getAbsolutePath();
	}

	@Test
	public void decorationsDrawOnThePicture() throws Exception
	{
		// color=-1 is 0xFFFFFFFF as an int, opaque white; (0, 0) lies inside the 10-pixel frame.
		StereoImage framed = FilterFixture.apply(BorderFilter.class, "color=-1,thickness=10.0,radiusbottom=0.0,radiustop=0.0,Active=true");
		assertEquals("a white frame", 0xffffff, TestApp.pixel(framed, 0, 0));

		// Each row pairs a filter class name with its settings; null uses the filter's defaults.
		String[][] cases = {
				{"SoftBorderFilter", "thicnkess=20,bordercolor=-1,Active=true"},
				{"PassepartoutFilter", "cut=5.0,top=10.0,bottom=10.0,sides=10.0,col1=-1,Active=true"},
				{"ReflectionFilter", "reflectionSize=50,reflectionCompressed=false,color=-1,reflectionStrength=50,Active=true"},
				{"ReferanceDotFilter", "size=20.0,pos=20.0,type=0,col1=-1,Active=true"},
				{"Text2DFilter", "yPos=50.0,size=60.0,rot=0.0,alpha=100.0,text=Hello,xPos=50.0,fontStyle=1,alignment=1,fontColor=-1,font=Tahoma,Active=true"},
				{"Simple3DTextFilter", "zPos=5.0,yPos=50.0,size=60.0,rot=0.0,alpha=100.0,text=Hello,xPos=50.0,fontStyle=1,alignment=1,fontColor=-1,font=Tahoma,leftActive=true,rightActive=true"},
				{"LayerFilter", "how=0,yPos=0.0,chromaKey=-16776961,aspect=true,overlayFile=" + overlay() + ",width=50.0,where=1,xPos=0.0,tolerance=0.0,height=50.0,Active=true"},
				{"PrimitiveFilter", null}, {"BumpMapFilter", null}, {"BumpMapCreatorFilter", null}};
		for (String[] c : cases)
		{
			@SuppressWarnings("unchecked")
			Class<? extends BaseFilter> type = (Class<? extends BaseFilter>) Class.forName("com.torvira.stereoimage.filter." + c[0]);
			assertEquals(c[0] + " draws nothing", true, differs(FilterFixture.apply(type, c[1])));
		}
	}

	@Test
	public void anUntouchedManualAdjustmentKeepsTheTextAngle() throws Exception
	{
		// The filter needs a handler that holds the image before manual adjustment can start.
		ScriptHandler handler = new ScriptHandler(false);
		handler.setImage(TestApp.stereoImage(FilterFixture.W, FilterFixture.H, FilterFixture.PICTURE));
		Text2DFilter text = new Text2DFilter();
		// The definition string is parsed with Script.CURRENCY as the separator, so the comma form
		// is converted first.
		text.setDefinitionString("rot=-120.0,text=Hello,Active=true".replace(',', Script.CURRENCY));
		text.registerFilterSet(handler);
		// startManualAdjustment waits on a dialog while on the event thread, so another thread
		// clicks OK; a failure there is left for the assert to catch.
		new Thread(() -> {
			try
			{
				TestApp.click("OK");
			}
			catch (Exception e)
			{
				// the test fails below
			}
		}).start();
		SwingUtilities.invokeAndWait(text::startManualAdjustment);
		// After OK with nothing touched, the rotation must still be -120.
		assertEquals(-120.0, text.rot.getDoubleValue(), 0.01);
	}
}
