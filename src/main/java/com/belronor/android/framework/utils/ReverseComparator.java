/*
 * Reverses the natural order of any comparable type, so a sort with it puts the greatest element
 * first.
 */
package com.belronor.android.framework.utils;

import java.util.Comparator;

/**
 * Orders comparable objects from the greatest to the smallest.
 */
public class ReverseComparator<T extends Comparable<T>> implements Comparator<T> {

	@Override
	public int compare(final T lhs, final T rhs) {
		return rhs.compareTo(lhs);
	}
}
