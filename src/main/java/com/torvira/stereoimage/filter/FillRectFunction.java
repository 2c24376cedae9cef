/*
 * Script-callable fillRect checks for six arguments and converts the numeric ones from Double to
 * int. It clips the rectangle at the image's right and bottom edges and paints it in one RGB color
 * on the image's own graphics. It returns null, so the only effect is on the image argument.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class FillRectFunction implements Callable {
	@Override
	public String getCallName() {
		return "fillRect";
	}

	@Override
	public String getCallDescription() {
		return "fillRect(img image,num x,num y,num width,num height,num col)";
	}

	@Override
	public Object call(StereoImage stereoImage, ArrayList arguments)
			throws ScriptException {

		if (arguments.size() != 6 ||
				(!(arguments.get(0) instanceof GVImage)) ||
				(!(arguments.get(1) instanceof Double)) ||
				(!(arguments.get(2) instanceof Double)) ||
				(!(arguments.get(3) instanceof Double)) ||
				(!(arguments.get(4) instanceof Double)) ||
				(!(arguments.get(5) instanceof Double))) {
			throw new ScriptException("Parameter mismatch");
		}
		Object imgC = arguments.get(0);
		if (imgC == null) {
			throw new ScriptException("image is null-value");
		}
		GVImage img = (GVImage) imgC;

		// intValue truncates toward zero, so 3.9 becomes 3.
		int x = ((Double) arguments.get(1)).intValue();
		int y = ((Double) arguments.get(2)).intValue();
		int width = ((Double) arguments.get(3)).intValue();
		int height = ((Double) arguments.get(4)).intValue();
		int color = ((Double) arguments.get(5)).intValue();

		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();

		// On a 100x50 image, x=-5 becomes 0 and x=120 becomes 100.
		x =Math.min(Math.max(0, x),imgWidth);
		y =Math.min(Math.max(0, y),imgHeight);

		// With x=90 and width=30 on a 100-pixel-wide image, width shrinks to 10.
		if(x + width > imgWidth) width = imgWidth - x;
		if(y + height > imgHeight) height = imgHeight - y;

		Graphics2D g = (Graphics2D) img.getGraphics();

		// Color(int) reads the low 24 bits as RGB with full opacity, so 16711680 gives opaque red.
		g.setColor(new Color(color));
		g.fillRect(x, y, width, height);
		g.dispose();
		return null;
	}
}
