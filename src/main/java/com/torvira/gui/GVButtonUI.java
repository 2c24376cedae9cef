/*
 * Button UI that draws only the text, in the foreground colour or, when disabled, the colour
 * UIManager holds under the property prefix plus disabledText, underlining the mnemonic character.
 * Pressed and focus painting are left empty, so press feedback comes from GVButton's own fill.
 * createUI hands every component the same instance, and the colour getters re-read UIManager on
 * each call.
 */
package com.torvira.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * A modified UI for the Magic Button<br>
 * see GVButton
 */
class GVButtonUI extends BasicButtonUI
{ 
	/**
	 * One instance is shared by all components; its only state is the colours the getters store.
	 */
	private static final GVButtonUI BUTTONUI = new GVButtonUI();
	protected Color focusColor;
	protected Color selectColor;
	protected Color disabledTextColor;
	protected Color getDisabledTextColor() { this.disabledTextColor = UIManager.getColor( getPropertyPrefix() +
		"disabledText" ); return disabledTextColor; }
	protected Color getFocusColor() { this.focusColor = UIManager.getColor( getPropertyPrefix() +
				"focus" ); return focusColor; }
	protected Color getSelectColor() { this.selectColor = UIManager.getColor( getPropertyPrefix() +
				"select" ); return selectColor; }
	public void installDefaults(AbstractButton b ) { super.installDefaults( b ); }	
    public void uninstallDefaults(AbstractButton b ) { super.uninstallDefaults( b ); }
    protected void paintButtonPressed( Graphics g, AbstractButton b ) { }
    public static ComponentUI createUI( JComponent c ) { return BUTTONUI; }
    protected void paintText( Graphics g, JComponent c, Rectangle textRect, String text)
    { AbstractButton b = (AbstractButton) c; ButtonModel model = b.getModel();
        FontMetrics fm = g.getFontMetrics(); int mnemonicIndex = b.getDisplayedMnemonicIndex();
        if ( model.isEnabled() ) 
		{ g.setColor( b.getForeground() );
		  // Baseline is the top of the text rectangle plus the font ascent; a mnemonic index of -1
		  // draws no underline.
		  BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemonicIndex,
				textRect.x, textRect.y + fm.getAscent()); }
        else  
		{ g.setColor(getDisabledTextColor());
          BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemonicIndex,
				textRect.x, textRect.y + fm.getAscent()); }
    }
    protected void paintFocus( Graphics g, AbstractButton b, Rectangle viewRect,
		Rectangle textRect, Rectangle iconRect) { }
}
