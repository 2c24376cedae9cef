/*
 * Fixed set of four icon sizes, 32, 48, 64 and 80 pixels, each paired with font size 10. The
 * private constructor means these constants are the only instances.
 */
package com.torvira.gui;

public class IconSizeEnum
{
    private int iconSize;
    private int fontSize;

    private IconSizeEnum(int iconSize, int fontSize)
    {
        this.iconSize = iconSize;
        this.fontSize = fontSize;
    }

    public static final IconSizeEnum SMALL = new IconSizeEnum(32, 10);

    public static final IconSizeEnum MEDIUM = new IconSizeEnum(48, 10);

    public static final IconSizeEnum LARGE = new IconSizeEnum(64, 10);

    public static final IconSizeEnum XLARGE = new IconSizeEnum(80, 10);

    public int getIconSize()
    {
        return iconSize;
    }

    public int getFontSize()
    {
        return fontSize;
    }
}
