package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChartUtilsTest {

	@Test
	public void linesDrawnTogetherShareTheRangeOfAllTheirValues() {
		final Pair<Integer, Integer> range = ChartUtils.getMinMaxValueInCollections(new int[] {40, 55, 47},
				new int[] {60, 75, -3});
		assertEquals(Integer.valueOf(-3), range.first);
		assertEquals(Integer.valueOf(75), range.second);

		final Pair<Integer, Integer> none = ChartUtils.getMinMaxValueInCollections(new int[0]);
		assertEquals(Integer.valueOf(0), none.first);
		assertEquals(Integer.valueOf(0), none.second);
	}
}
