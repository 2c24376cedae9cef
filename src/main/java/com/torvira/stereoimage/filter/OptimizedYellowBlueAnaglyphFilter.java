/*
 * Makes a yellow-blue anaglyph in which red and green come from the left view and blue is computed
 * from the right view's green and red. Source rows are w2 pixels wide, with the right view s
 * pixels into each row, and output rows are w wide.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.gui.Images;
import com.torvira.stereomerger.lang.Lang;

import javax.swing.Icon;

public class OptimizedYellowBlueAnaglyphFilter extends BaseAnaglyphFilter {

        public OptimizedYellowBlueAnaglyphFilter() {
                super();
        }

        public String shortName() {
                return Lang.get("OptimizedAna")+" - "+Lang.get("Yellowblue");
        }

        public String longName() {
                return Lang.get("OptimizedAnaglyph")+" - "+Lang.get("Yellowblue");
        }

        public String viewName() {
                return Lang.get("YellowBlue")+" - "+Lang.get("OptimizedAnaglyph");
        }



        protected void createAnaglyph(int[] data, int[] res, int w, int h, int w2, int s) {
                int leftInt;
                int pm;
                int rightInt;
                for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                                rightInt = data[x + y * w2 + s];
                                leftInt = data[x + y * w2];
                                // Green is weighted 600 and red 400, divided by 900, so pure white
                                // on the right (255, 255) gives 283, which is clamped to 255.
                                // Masking with 0xffff00 takes only the left view's red and green
                                // and drops its alpha and blue.
                                pm = ((((rightInt>>8)&0xff)*600+((rightInt>>16)&0xff)*400) / 900 );
                                res[x + y * w] = ((pm > 255) ? 255 : pm) + (leftInt & 0xffff00);
								}
				}
		}

        public Icon getIcon() {
                return Images.get("OPTYELLOWBLUE");
        }

}
