package com.belronor.android.framework.utils;

import android.util.Pair;

/**
 * Helpers of the charts.
 */
public final class ChartUtils {

	private ChartUtils() {
	}

	/**
	 * Smallest and largest value over all the arrays, so that several lines share one scale;
	 * (0, 0) when there is no value.
	 */
	public static Pair<Integer, Integer> getMinMaxValueInCollections(final int[]... collections) {
		boolean found = false;
		int min = 0;
		int max = 0;
		if (collections != null) {
			for (final int[] values : collections) {
				if (values == null) {
					continue;
				}
				for (final int value : values) {
					if (!found) {
						min = value;
						max = value;
						found = true;
					} else {
						min = Math.min(min, value);
						max = Math.max(max, value);
					}
				}
			}
		}
		return new Pair<Integer, Integer>(min, max);
	}
}
