/*
 * Script function line(image, x0, y0, x1, y1, colour) that draws one straight line onto an image.
 * It checks the argument count and types and truncates the numbers to int. Each coordinate is
 * clamped into 0 to the image width or height, and the line is drawn with a Graphics2D that is
 * disposed afterwards.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereoimage.StereoImage;
import com.torvira.stereomerger.script.ScriptException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class LineFunction implements Callable {
    public String getCallName() {
        return "line";
    }

    public String getCallDescription() {
        return "line(img image,num startX,num startY,num endX,num endY,num col)";
    }

    public Object call(StereoImage stereoImage, ArrayList al) throws ScriptException {
        // Script numbers arrive as Double; any other count or type is rejected with
        // ScriptException.
        if (al.size() != 6
                || !(al.get(0) instanceof GVImage)
                || !(al.get(1) instanceof Double)
                || !(al.get(2) instanceof Double)
                || !(al.get(3) instanceof Double)
                || !(al.get(4) instanceof Double)
                || !(al.get(5) instanceof Double)) {
            throw new ScriptException("Parameter mismatch");
        }
        GVImage gvi = (GVImage) al.get(0);
        if (gvi == null) {
            throw new ScriptException("image is null-value");
        }
        int startX = ((Double) al.get(1)).intValue();
        int startY = ((Double) al.get(2)).intValue();
        int endX = ((Double) al.get(3)).intValue();
        int endY = ((Double) al.get(4)).intValue();
        int col = ((Double) al.get(5)).intValue();
        int width = gvi.getWidth();
        int height = gvi.getHeight();
        // Clamping keeps endpoints within 0..width and 0..height, e.g. x = -5 becomes 0 and x =
        // 5000 on a 1920-wide image becomes 1920.
        startX = Math.min(Math.max(0, startX), width);
        startY = Math.min(Math.max(0, startY), height);
        endX = Math.min(Math.max(0, endX), width);
        endY = Math.min(Math.max(0, endY), height);
        Graphics2D g2d = (Graphics2D) gvi.getGraphics();
        // Color(int) takes the low 24 bits as RGB, so e.g. 16711680 draws pure red.
        g2d.setColor(new Color(col));
        g2d.drawLine(startX, startY, endX, endY);
        g2d.dispose();
        // The function yields no value to the script.
        return null;
    }
}
