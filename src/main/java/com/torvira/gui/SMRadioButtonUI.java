/*
 * Paints a radio button in place of the Metal look, drawing one of two images fetched by key,
 * depending on whether the button is selected. The layout pass sizes the icon box from the Metal
 * default icon. An optional user icon is then drawn to the right of it, followed by the text,
 * either as rendered HTML or as a plain string with its mnemonic underlined.
 */
package com.torvira.gui;

import com.torvira.stereomerger.gui.Images;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.metal.MetalRadioButtonUI;
import javax.swing.text.View;

/**
 * Represents a general purpose GUI radio button.
 */
class SMRadioButtonUI extends MetalRadioButtonUI {

	public synchronized void paint(Graphics g, JComponent jc) {
		AbstractButton abstractButton = (AbstractButton) jc;
		ButtonModel buttonModel = abstractButton.getModel();
		String text = null;
		Dimension size = jc.getSize();
		Font f = jc.getFont();
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		Rectangle viewRect = new Rectangle(size);
		Rectangle iconRect = new Rectangle();
		Rectangle textRect = new Rectangle();
		Insets i = jc.getInsets();
		viewRect.x += i.left;
		viewRect.y += i.top;
		// viewRect.x already holds the left inset, so this removes both side insets; a width of
		// 100 with insets 2 and 3 leaves 95.
		viewRect.width -= (i.right + viewRect.x);
		viewRect.height -= (i.bottom + viewRect.y);
		// Both images are looked up again on every paint.
		Icon selectedIcon = Images.get("RADIO_SELECTED");
		Icon unselectedIcon = Images.get("RADIO_UNSELECTED");
		// iconRect gets the Metal default icon's size and place, and the radio images are drawn at
		// its top-left corner.
		text = SwingUtilities.layoutCompoundLabel(jc, fm, abstractButton
				.getText(), getDefaultIcon(), abstractButton
				.getVerticalAlignment(), abstractButton
				.getHorizontalAlignment(), abstractButton
				.getVerticalTextPosition(), abstractButton
				.getHorizontalTextPosition(), viewRect, iconRect, textRect,
				abstractButton.getIconTextGap());
		// fill background
		if (jc.isOpaque()) {
			g.setColor(abstractButton.getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}
		// Paint the radio button
		if ((((JRadioButton) jc).isSelected()))
			selectedIcon.paintIcon(jc, g, iconRect.x, iconRect.y);
		else
			unselectedIcon.paintIcon(jc, g, iconRect.x, iconRect.y);
		// Paint the user icon, if any
		if (abstractButton.getIcon() != null) {
			// The user icon starts just past the radio icon and is centred on it vertically; with
			// iconRect.y 4, height 16 and an icon 10 high, it is drawn at y 7.
			Icon ic = abstractButton.getIcon();
			ic.paintIcon(jc, g, iconRect.x + iconRect.width, iconRect.y
					+ iconRect.height / 2 - ic.getIconHeight() / 2);

		}
		// Draw the Text
		if (text != null) {
			// When BasicHTML has stored a view, it paints the whole text box, and no mnemonic or
			// focus mark is drawn.
			View v = (View) jc.getClientProperty(BasicHTML.propertyKey);
			if (v != null)
				v.paint(g, textRect);
			else {
				int mnemonicIndex = abstractButton.getDisplayedMnemonicIndex();
				if (buttonModel.isEnabled()) {
					g.setColor(abstractButton.getForeground());
					// The string is drawn at textRect.y plus the font ascent, which puts its
					// baseline inside the text box.
					BasicGraphicsUtils.drawStringUnderlineCharAt(g, text,
							mnemonicIndex, textRect.x, textRect.y
									+ fm.getAscent());
				} else {
					g.setColor(getDisabledTextColor());
					BasicGraphicsUtils.drawStringUnderlineCharAt(g, text,
							mnemonicIndex, textRect.x, textRect.y
									+ fm.getAscent());
				}
				if (abstractButton.hasFocus() && abstractButton.isFocusPainted()
						&& textRect.width > 0 && textRect.height > 0)
					paintFocus(g, textRect, size);
			}
		}
	}
}
