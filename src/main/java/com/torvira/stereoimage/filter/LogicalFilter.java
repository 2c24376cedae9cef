/*
 * Anaglyph-style filter that merges the two views pixel by pixel with one operation chosen in a
 * combo box: bitwise AND, OR or XOR, or integer addition or subtraction of whole packed pixel
 * values. createAnaglyph reads both views from the leftSide buffer and writes the result into
 * rightSide. The chosen index is persisted as the property "what".
 */
package com.torvira.stereoimage.filter;

import com.torvira.gui.GVContainerObject;
import com.torvira.gui.SMComboBox;
import com.torvira.stereomerger.lang.Lang;

public class LogicalFilter extends BaseAnaglyphFilter {
    /**
     * Each entry pairs a translated label with one of the operation constants below.
     */
    private SMComboBox what = getComboBox(
            Lang.get("What"),
            new GVContainerObject[]{
                    new GVContainerObject(Lang.get("And"), AND),
                    new GVContainerObject(Lang.get("Or"), OR),
                    new GVContainerObject(Lang.get("Xor"), XOR),
                    new GVContainerObject(Lang.get("Add"), ADD),
                    new GVContainerObject(Lang.get("Sub"), SUB)
            },
            null);

    private static final Integer AND = new Integer(0);
    private static final Integer OR = new Integer(1);
    private static final Integer XOR = new Integer(2);
    private static final Integer ADD = new Integer(3);
    private static final Integer SUB = new Integer(4);

    public LogicalFilter() {
        super(true);
        what.setEditable(false);
        generatePanel();
    }

    public String shortName() {
        return Lang.get("Logicoperation");
    }

    public String longName() {
        String adda = "";
        // Falls back to the bare name while the combo box is unassigned or has no selection.
        if (what != null && what.getSelectedItem() != null) {
            adda = " - " + ((GVContainerObject) what.getSelectedItem()).getText();
        }
        return Lang.get("Logicoperation") + adda;
    }

    public FilterTypeEnum getFilterType() {
        return FilterTypeEnum.SPECIAL;
    }

    /**
     * leftSide holds rows of sizeX pixels, with the second view gapSize pixels to the right of the
     * first; rightSide receives SWorking by HWorking pixels with row stride SWorking. The selected
     * item is compared with each constant through its equals, and when none matches rightSide is
     * left unchanged.
     */
    protected void createAnaglyph(int[] leftSide,
                                  int[] rightSide,
                                  int SWorking,
                                  int HWorking,
                                  int sizeX,
                                  int gapSize) {
        // Bitwise operations act on every channel at once, e.g. 0xFF8040 & 0x80FF20 = 0x808000.
        if (what.getSelectedItem().equals(AND)) {
            for (int y = 0; y < HWorking; y++) {
                for (int x = 0; x < SWorking; x++) {
                    rightSide[x + y * SWorking] = leftSide[x + y * sizeX + gapSize] & leftSide[x + y * sizeX];
                }
            }
        } else if (what.getSelectedItem().equals(OR)) {
            for (int y = 0; y < HWorking; y++) {
                for (int x = 0; x < SWorking; x++) {
                    rightSide[x + y * SWorking] = leftSide[x + y * sizeX + gapSize] | leftSide[x + y * sizeX];
                }
            }
        } else if (what.getSelectedItem().equals(XOR)) {
            for (int y = 0; y < HWorking; y++) {
                for (int x = 0; x < SWorking; x++) {
                    rightSide[x + y * SWorking] = leftSide[x + y * sizeX + gapSize] ^ leftSide[x + y * sizeX];
                }
            }
        } else if (what.getSelectedItem().equals(ADD)) {
            for (int y = 0; y < HWorking; y++) {
                for (int x = 0; x < SWorking; x++) {
                    // Addition works on the whole packed int, so a channel overflow carries into
                    // the next one: 0x0000FF + 0x000001 = 0x000100, turning full blue into faint
                    // green.
                    rightSide[x + y * SWorking] = leftSide[x + y * sizeX + gapSize] + leftSide[x + y * sizeX];
                }
            }
        } else if (what.getSelectedItem().equals(SUB)) {
            for (int y = 0; y < HWorking; y++) {
                for (int x = 0; x < SWorking; x++) {
                    // Subtracts the first-view pixel from the one gapSize further right; a
                    // negative difference borrows across channels and into the top byte.
                    rightSide[x + y * SWorking] = leftSide[x + y * sizeX + gapSize] - leftSide[x + y * sizeX];
                }
            }
        }
    }

    void storeProperties() {
        // Stores the combo index, not the constant.
        setProperty("what", what.getSelectedIndex());
    }

    void loadProperties() {
        what.setSelectedIndex(getPropertyInt("what"));
    }

    public boolean showAsViewHandler() {
        return false;
    }
}
