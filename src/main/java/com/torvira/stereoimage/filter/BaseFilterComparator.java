package com.torvira.stereoimage.filter;

import java.util.Comparator;

/**
 * Vergleicht zwei Filter alphabetisch nach ihrem sichtbaren Namen
 */
public class BaseFilterComparator implements Comparator{

	/**
	 * Names come from Lang, so the order depends on the language. Non-filters compare as equal.
	 */
	public int compare(Object o1, Object o2) {
		if(o1 instanceof BaseFilter && o2 instanceof BaseFilter){
			return ((BaseFilter)o1).shortName().compareTo(((BaseFilter)o2).shortName());	
		}
		return 0;
	}
	
}
