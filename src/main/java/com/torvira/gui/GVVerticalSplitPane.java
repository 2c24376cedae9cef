/*
 * Vertical split pane that can be collapsed and reopened. The open divider position is kept as a
 * fraction in ten-thousandths of the maximum divider location, so it scales with the pane's size.
 * Closing saves that fraction and moves the divider to location 10000. Opening restores the
 * fraction against the current maximum. isOpen treats any location below the maximum as open.
 */
package com.torvira.gui;

import java.awt.Component;

import javax.swing.JSplitPane;

public class GVVerticalSplitPane extends JSplitPane
{
    // Divider position in units of 1/10000 of the maximum divider location.
    int defaultDividerLocation = 0;

    public GVVerticalSplitPane()
    {
        super(VERTICAL_SPLIT);
    }

    public GVVerticalSplitPane(Component top, Component bottom)
    {
        super(VERTICAL_SPLIT, top, bottom);
        // Only this constructor installs the gradient divider UI.
        setUI(new GVSplitPaneUI());
    }

    public GVVerticalSplitPane(boolean b, Component top, Component bottom)
    {
        super(VERTICAL_SPLIT, b, top, bottom);
    }

    public void setOpen(boolean bOpen)
    {
        if (bOpen)
        {
            // Example: a saved fraction of 5000 with a maximum location of 400 places the divider
            // at 200.
            setDividerLocation(defaultDividerLocation * getMaximumDividerLocation() / 10000);
            setLastDividerLocation(10000);
        }
        else
        {
            // Example: location 300 with a maximum of 400 saves 300 * 10000 / 400 = 7500.
            setDefaultDividerLocation(getDividerLocation() * 10000 / (getMaximumDividerLocation()));
            setDividerLocation(10000);
        }
    }

    public void setDefaultDividerLocation(int dl)
    {
        defaultDividerLocation = dl;
        setDividerLocation(defaultDividerLocation * getMaximumDividerLocation() / 10000);
    }

    public int getDefaultDividerLocation()
    {
        // True default
        return isOpen() ? getDividerLocation() * 10000 / (getMaximumDividerLocation())
                        : defaultDividerLocation;
    }

    public boolean isOpen()
    {
        return getDividerLocation() < getMaximumDividerLocation();
    }
}
