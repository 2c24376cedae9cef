/*
 * Each filter category is a JMenu titled with a localized name, so a category is itself a menu
 * component.
 */
package com.torvira.stereoimage.filter;

import com.torvira.stereomerger.lang.Lang;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JMenu;

/**
 * Enumeration of filter types.
 */
public class FilterTypeEnum extends JMenu {
	public static final FilterTypeEnum COLOR = new FilterTypeEnum(Lang.get("Color"));
	public static final FilterTypeEnum EFFECT = new FilterTypeEnum(Lang.get("Effect"));
	public static final FilterTypeEnum ANAGLYPH = new FilterTypeEnum(Lang.get("Anaglyph"));
	public static final FilterTypeEnum IMAGE = new FilterTypeEnum(Lang.get("Image"));
	public static final FilterTypeEnum SPECIAL = new FilterTypeEnum(Lang.get("Special"));

	/**
	 * This static list sets the order that iterator() yields: IMAGE, COLOR, EFFECT, ANAGLYPH,
	 * SPECIAL, which differs from the order of the declarations above.
	 */
	static ArrayList vec = new ArrayList(5);
	static {
		vec.add(FilterTypeEnum.IMAGE);
		vec.add(FilterTypeEnum.COLOR);
		vec.add(FilterTypeEnum.EFFECT);
		vec.add(FilterTypeEnum.ANAGLYPH);
		vec.add(FilterTypeEnum.SPECIAL);
	}

	public FilterTypeEnum(String text) {
		super(text);
	}

	public static Iterator iterator() {
		return vec.iterator();
	}
}
