/*
 * Applies a radial lens correction to a stereo image, either across the whole frame or separately
 * to the left and right halves of a side-by-side pair, and shows a live preview on a grid panel.
 * Three sliders set the coefficients of a polynomial in the normalised radius. applyFilterTo reads
 * those coefficients and a four-way type choice, then fills a new working image using doFilter (a
 * remap with bilinear sampling) or copy for each half. Moving a slider reruns doFilter on the
 * preview panel's arrays. storeProperties and loadProperties persist the coefficients and the type
 * under fixed keys.
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVLabel;
import com.torvira.gui.GVPanel;
import com.torvira.gui.GVSlider;
import com.torvira.gui.SMButtonGroup;
import com.torvira.gui.SlideConverter;
import com.torvira.stereoimage.StereoImage;
import com.torvira.stereoimage.StereoTypeEnum;
import com.torvira.stereomerger.lang.Lang;
import com.torvira.util.Logger;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.UIManager;

public class LensDistortionFilter extends BaseFilter {

    private GVSlider a;
    private GVSlider c;
    private GVSlider d;
    private SMButtonGroup type;
    private GridNetPanel gammaPanel = new GridNetPanel();

    /**
     * These are compared with equals against the selected radio item, so a type restored from
     * properties matches by value rather than by identity.
     */
    private static final Integer SINGLELENS = new Integer(0);
    private static final Integer DUALLENSBOTH = new Integer(1);
    private static final Integer DUALLENSLEFT = new Integer(2);
    private static final Integer DUALLENSRIGHT = new Integer(3);

    /**
     * Maps slider ticks to coefficients at 50 ticks per unit, so the -200..200 sliders give -4..4
     * and the 0..100 slider gives 0..2; for example, toSlider(1.5) returns 75.
     */
    public static final SlideConverter converter = new SlideConverter() {
        public double min() {return -10.0;}
        public double max() {return 10.0;}
        public int toSlider(double value) {return (int)(value*50.0);}
        public double toField(int value) {return value/50.0;}
    };

    public LensDistortionFilter() {

        GVPanel panel = new GVPanel();
        GVPanel iPanel = new GVPanel();
        iPanel.setOpaque(false);
        panel.setOpaque(false);
        
        // All three sliders start at 0, which makes the polynomial zero everywhere, so doFilter
        // maps every pixel to its own position until a slider is moved.
        a = createSlider(-200, 200, converter);
        c = createSlider(-200, 200, converter);
        d = createSlider(0, 100, converter);
        a.setValue(0);
        c.setValue(0);
        d.setValue(0);

        GridBagConstraints gbci = new GridBagConstraints();
        gbci.insets = new Insets(2, 2, 2, 2);

        gbci.fill = GridBagConstraints.HORIZONTAL;
        gbci.weightx = 0.0;
        gbci.anchor = GridBagConstraints.WEST;        
        iPanel.add(new GVLabel(Lang.get("Edge4thorder")),gbci);
        // REMAINDER ends the row after each slider, and gridwidth is reset to 1 before the next
        // label, so each label and slider pair forms its own row.
        gbci.weightx = 1.0;
        gbci.gridwidth = GridBagConstraints.REMAINDER;        
        iPanel.add(a,gbci);
        
        gbci.gridwidth = 1;
        gbci.weightx = 0.0;
        iPanel.add(new GVLabel(Lang.get("Main2ndorder")),gbci);
        gbci.weightx = 1.0;
        gbci.gridwidth = GridBagConstraints.REMAINDER;        
        iPanel.add(c,gbci);        

        gbci.gridwidth = 1;
        gbci.weightx = 0.0;
        iPanel.add(new GVLabel(Lang.get("Zoom1storder")),gbci);
        gbci.weightx = 1.0;
        gbci.gridwidth = GridBagConstraints.REMAINDER;        
        iPanel.add(d,gbci);        

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);

        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        panel.add(iPanel, gbc);

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(gammaPanel, gbc);

             
        type = getRadioButtons(Lang.get("Type"),
        new String[]{Lang.get("Singlelens"),
                     Lang.get("Duallens"),
                     Lang.get("Duallens")+" - "+Lang.get("Left"),
                     Lang.get("Duallens")+" - "+Lang.get("Right")},
        new Integer[]{SINGLELENS,
                      DUALLENSBOTH,
                      DUALLENSLEFT,
                      DUALLENSRIGHT}, 1);
        
        addJComponent(panel);

        generatePanel();
    }

    /**
     * The filter itself is registered as the change listener, so every slider move reaches it.
     */
    protected GVSlider createSlider(int min, int max, SlideConverter converter) {
        GVSlider slider = new GVSlider(GVSlider.HORIZONTAL, min, max, 0);
        slider.addChangeListener(this);
        slider.setPaintTicks(false);
        slider.setPaintLabels(false);
        slider.setOpaque(false);
        slider.setBackground((Color) UIManager.get("StereoMerger.panel.background"));
        slider.setConverter(converter);
        return slider;
    }


    public String shortName() {
        return Lang.get("Lensdistortion");
    }

    public String longName() {
        return Lang.get("Lensdistortion");
    }

    /**
     * The result always goes into a new working image of the same size, which then becomes
     * current. In the dual modes each half is width/2 wide but addressed with the full width as
     * row stride and an offset of 0 or width/2, so each lens is centred on its own half and never
     * samples across the split.
     */
    public final void applyFilterTo(StereoImage data) {

        Logger lg = new Logger("LensDistortion");

        int width = data.getCurrentWidth();
        int height = data.getCurrentHeight();
        
        GVImage destination = GVImage.getWorkingImage(width, height);
        int[] previous = data.getCurrentData();
        int[] result = destination.getData();

        float pa = (float)a.getDoubleValue();
        float pc = (float)c.getDoubleValue();
        float pd = (float)d.getDoubleValue();

        if (type.getSelectedItem().equals(SINGLELENS)) {
            doFilter(previous,result,
                     width,height,width,
                     0,
                     pa,pc,pd);
        } else if (type.getSelectedItem().equals(DUALLENSBOTH)) {
            doFilter(previous,result,
                     width/2,height,width,
                     0,
                     pa,pc,pd);
            doFilter(previous,result,
                     width/2,height,width,
                     width/2,
                     pa,pc,pd);            
        } else if (type.getSelectedItem().equals(DUALLENSLEFT)) {
            doFilter(previous,result,
                     width/2,height,width,
                     0,
                     pa,pc,pd);
            copy(previous,result,
                 width/2,height,width,
                 width/2);                     
        } else if (type.getSelectedItem().equals(DUALLENSRIGHT)) {
            copy(previous,result,
                 width/2,height,width,
                 0);
            doFilter(previous,result,
                     width/2,height,width,
                     width/2,
                     pa,pc,pd);                     
        }

        data.setCurrentImage(destination);
        lg.endLog();
    }

    /**
     * Copies a w-by-h block unchanged at column offset off, from rows of stride width. It is used
     * for the half that stays untouched in the one-sided dual modes.
     */
    private void copy(int[] previous, int[] result,
                      int w, int h, int width, int off) {
        for (int y=0; y<h; y++) {
            for (int x=0; x<w; x++) {
                result[off+x+y*width] = previous[off+x+y*width];
            }
        }                         
    }

    // Radial lens correction with bilinear interpolation of the source pixels
    private void doFilter(int[] previous, int[] a_result,
                          int w, int h, int width, int off,
                          float pa, float pc, float pd) {
        float px, py;
        int col00, col01, col10, col11;

        // The lens centre is the integer midpoint of the region, and cache1 is the distance from
        // the centre to a corner, so q runs from 0 at the centre to about 1 at the corners.
        int xHalf = w>>1;
        int yHalf = h>>1;
        float cache1 = (float)Math.sqrt(xHalf*xHalf+yHalf*yHalf);

        int xm = w-1;
        int xmm = w-2;
        int ym = h-1;
        int ymm = h-2;

        for(int y=0; y<h; y++) {
            int cache11 = (y-yHalf)*(y-yHalf);
            for(int x=0; x<w; x++) {
                float q = (float)(Math.sqrt((x-xHalf)*(x-xHalf)+
                                   cache11)/cache1);
                // Each output pixel samples the source at its offset from the centre divided by
                // den. For example, with only pd=2 (d slider at 100), qui is 0.5, so in a 100-wide
                // region x=80 reads px=50+30*0.5=65, a 2x zoom. A den of zero, as at the centre
                // when pd is 0, is treated as 1.
                float den = pa*(q*q*q)+
                            pc*q+
                            pd;
                float qui = den == 0.0f ? 1.0f : 1.0f/den;
                px = xHalf+(x-xHalf)*qui;
                py = yHalf+(y-yHalf)*qui;

                // Truncating toward zero gives the top-left neighbour. xq and yq are 0..255
                // weights for the left and top neighbours, clamped because truncating negative
                // coordinates can leave the fraction outside 0..1; for px=10.25, xq=255-63=192 and
                // xq1=63.
                int x2 = (int)px;
                int y2 = (int)py;
                int xq0 = (x2 < 0 ? 0 : 255)-(int)(255.0f*(px-x2));
                int yq0 = (y2 < 0 ? 0 : 255)-(int)(255.0f*(py-y2));
                int xq = xq0 > 255 ? 255 : (xq0 < 0 ? 0 : xq0);
                int yq = yq0 > 255 ? 255 : (yq0 < 0 ? 0 : yq0);
                int xq1 = 255-xq;
                int yq1 = 255-yq;
                int p = x2+y2*width+off;

                // A neighbour is read only when it lies inside this region's own w-by-h box;
                // otherwise it counts as black. The -1 lower limits let a point just left of or
                // above the region still use its right or lower neighbour: x2=-1 reads p+1, which
                // is column 0.
                col00 = x2 < 0 || y2 < 0 ||
                    x2 > xm || y2 > ym ?
                    0 : previous[p];
                col10 = x2 < -1 || y2 < 0 ||
                    x2 > xmm || y2 > ym ?
                    0 : previous[p+1];
                col01 = x2 < 0 || y2 < -1 ||
                    x2 > xm || y2 > ymm ?
                    0 : previous[p+width];
                col11 = x2 < -1 || y2 < -1 ||
                    x2 > xmm || y2 > ymm ?
                    0 : previous[p+width+1];

                // For each channel the weighted sum is at most 255*255*255, which fits in 24 bits.
                // Its top byte is the result: red is masked directly with 0xFF0000, while green
                // and blue are shifted down by 8 and 16 before masking.
                a_result[x+y*width+off] = 
                    (((((col00>>16)&0xff)*xq+((col10>>16)&0xff)*xq1)*yq+
                       (((col01>>16)&0xff)*xq+((col11>>16)&0xff)*xq1)*yq1)&
                       0xFF0000)+                
                    (((((col00>> 8)&0xff)*xq+((col10>> 8)&0xff)*xq1)*yq+
                       (((col01>> 8)&0xff)*xq+((col11>> 8)&0xff)*xq1)*yq1>> 8)&
                       0xFF00)+                                
                    (((((col00    )&0xff)*xq+( (col10    )&0xff)*xq1)*yq+  
                       (((col01    )&0xff)*xq+( (col11    )&0xff)*xq1)*yq1>>16)&
                       0xFF);
            }
        } 
    }

    public StereoTypeEnum getResultStereoType() {
        return null;
    }

    public boolean canHandle(StereoTypeEnum pos) {
        return true;
    }

    boolean dualSided() {
        return false;
    }

    public void controllerChanged(Object field) {

        // Only slider changes refresh the preview. The same mapping reruns on the grid panel's own
        // source and destination arrays, with the panel width used as both region width and row
        // stride.
        if (field instanceof GVSlider) {
            float pa = (float)a.getDoubleValue();
            float pc = (float)c.getDoubleValue();
            float pd = (float)d.getDoubleValue();
            doFilter(gammaPanel.getSourceImage(), 
                     gammaPanel.getDestinationImage(),
                     gammaPanel.getWidth(),
                     gammaPanel.getHeight(),
                     gammaPanel.getWidth(),
                     0,
                     pa, pc, pd);
            gammaPanel.repaint();
        }
    }

    /**
     * Saves the converted coefficient values rather than slider ticks, plus the selected type
     * Integer; loadProperties reads the same four keys back.
     */
    void storeProperties() {
        setProperty("a", a.getDoubleValue());
        setProperty("c", c.getDoubleValue());
        setProperty("d", d.getDoubleValue());
        setProperty("type", type.getSelectedItem());
    }

    void loadProperties() {
        a.setValue(getPropertyDouble("a"));
        c.setValue(getPropertyDouble("c"));
        d.setValue(getPropertyDouble("d"));
        type.setSelectedItem(getPropertyInteger("type"));
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }
    public PositionEnum getPosition() {
        return PositionEnum.MIDDLE;
    }
}
