/*
 * These tests check how LinearDataChartPainter maps values to pixels and how GridPainer places and
 * labels its rows. Each painter is given a view size, offsets, a value range and data. Points come
 * back as a flat array of x, y pairs. Every expected number is worked out from the 200x100 grid
 * that starts at (10, 10).
 */
package com.belronor.android.framework.app.ui.widget.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The painters place data in the view: points spread over the grid's width and scaled into the
 * range's height, the grid's rows lying at the same heights as the data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChartPaintersScalingTest {

    /**
     * Allows for the thirds that appear when 200 px is split into three steps, for example 76.667.
     */
    private static final float DELTA = 0.001f;

    /**
     * A 220x120 view with 10 px offsets on every side has a 200x100 grid from (10, 10).
     */
    private static LinearDataChartPainter linePainter(int min, int max, int... data) {
        // A null first argument is enough here, because only the geometry is tested and nothing is
        // drawn.
        final LinearDataChartPainter painter = new LinearDataChartPainter(null, 220, 120);
        painter.setOffset(10, 10, 10, 10);
        painter.setRange(min, max);
        painter.setDataToDraw(data);
        return painter;
    }

    @Test
    public void pointsSpreadOverTheGridWidthAtTheHeightsOfTheirValues() {
        final LinearDataChartPainter painter = linePainter(0, 100, 0, 50, 100, 25);

        // Four values give three steps of 200/3 px, so the x values are 10, 76.667, 143.333 and
        // 210. Each y is 110 minus the value's share of the 100 px height: 0 gives 110, 50 gives
        // 60, 100 gives 10 and 25 gives 85. Larger values therefore sit higher.
        assertArrayEquals(new float[] {10, 110, 76.667f, 60, 143.333f, 10, 210, 85},
                painter.getPoints(), DELTA);

        // the range need not start at zero: -20..20 puts 0 on the middle line
        painter.setRange(-20, 20);
        painter.setDataToDraw(new int[] {-20, 0, 20});
        // -20 is the bottom of the range and lands on 110, 0 is halfway and lands on 60, and 20
        // lands on 10.
        assertArrayEquals(new float[] {10, 110, 110, 60, 210, 10}, painter.getPoints(), DELTA);
    }

    @Test
    public void rangeOffsetKeepsTheRangeEndsOffTheGridEdges() {
        final LinearDataChartPainter painter = linePainter(0, 100, 0, 100);
        painter.setNonAbsoluteRangeOffset(10);

        // An offset of 10 px is kept at both the top and the bottom, which leaves 80 px of height.
        // The range minimum 0 moves up to y=100 and the maximum 100 moves down to y=20.
        assertArrayEquals(new float[] {10, 100, 210, 20}, painter.getPoints(), DELTA);
    }

    @Test
    public void degenerateRangesAndSinglePointsLieInTheMiddle() {
        final LinearDataChartPainter painter = linePainter(30, 30, 30);

        // When min equals max the height cannot be scaled, so the value sits at mid-height, y=60.
        // A single point has no step to spread over, so it sits at mid-width, x=110.
        assertArrayEquals(new float[] {110, 60}, painter.getPoints(), DELTA);
        // No data gives an empty array, not null.
        assertEquals(0, linePainter(0, 10).getPoints().length);
    }

    @Test
    public void newSizeRescalesThePoints() {
        final LinearDataChartPainter painter = linePainter(0, 100, 0, 100);

        // The same 10 px offsets on a 420x220 view leave a 400x200 grid, so both x and y are
        // recomputed from the new size.
        painter.onSizeChanged(420, 220);

        assertArrayEquals(new float[] {10, 210, 410, 10}, painter.getPoints(), DELTA);
    }

    @Test
    public void gridRowsLieAtTheDataHeightsAndAreLabelledInRealUnits() {
        // values are tenths: the range is 0.0 to 40.0
        final GridPainer grid = new GridPainer(null, 220, 120, 4, 9);
        // The grid is given the same offsets and range offset as the painter below. Its rows can
        // only match the data heights if all of these agree.
        grid.setOffset(10, 10, 10, 10);
        grid.setNonAbsoluteRangeOffset(10);
        grid.setPrecisionMultiplier(10);
        grid.setRange(0, 400);

        // Five values from 400 down to 0 put one point on each row's height, with row 0 at the
        // top.
        final LinearDataChartPainter painter = linePainter(0, 400, 400, 300, 200, 100, 0);
        painter.setNonAbsoluteRangeOffset(10);
        final float[] points = painter.getPoints();

        for (int row = 0; row <= 4; row++) {
            // y of point n is points[2n + 1]. The label divides the raw value by the precision
            // multiplier: 400 / 10 gives "40" on row 0, down to "0" on row 4.
            assertEquals(points[2 * row + 1], grid.getRowY(row), DELTA);
            assertEquals(String.valueOf(40 - 10 * row), grid.getRowLabel(row));
        }
    }
}
