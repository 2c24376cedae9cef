/*
 * Metal split-pane look that swaps in the gradient divider. createUI hands each component its own
 * instance, and the base UI calls createDefaultDivider whenever it builds a divider.
 */
package com.torvira.gui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalSplitPaneUI;

class GVSplitPaneUI extends MetalSplitPaneUI
{
    public static ComponentUI createUI(JComponent x)
    {
        return new GVSplitPaneUI();
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider()
    {
        return new GVSplitPaneDivider(this);
    }
}
