/*
 * Base of the chart painters. It holds the view size, grid offsets, value range and scaling, all
 * set from outside, and maps between values and view coordinates for subclasses. Subclasses
 * implement draw and use getXCoordinate, getYCoordinate and getValueAt, so that data and grid put
 * the same value at the same place.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.graphics.Canvas;
import android.view.View;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * Paints one part of a chart in its container view. The grid is the view less the offsets on its
 * four sides; the range [minValue, maxValue] spans the grid's height, less nonAbsoluteRangeOffset
 * px at its top and bottom (so the extreme values don't lie on the grid's edges). Values are
 * integers: the real value times precisionMultiplier.
 */
public abstract class AbstractChartPainter {

    protected final View container;

    /**
     * Size of the container view in px, replaced by onSizeChanged.
     */
    protected int width;
    protected int height;

    protected int leftOffset;
    protected int topOffset;
    protected int rightOffset;
    protected int bottomOffset;

    protected int minValue;
    protected int maxValue;

    protected int nonAbsoluteRangeOffset;

    /**
     * 1 stores values as they are; with 10, a real value of 21.5 is stored as 215.
     */
    protected int precisionMultiplier = 1;

    protected WSIMapSettingsManager mSettingsManager;

    public AbstractChartPainter(View container, int width, int height) {
        this.container = container;
        this.width = width;
        this.height = height;
    }

    public void setOffset(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        leftOffset = leftMargin;
        topOffset = topMargin;
        rightOffset = rightMargin;
        bottomOffset = bottomMargin;
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * @param offset px left free between the range's ends and the grid's top and bottom
     */
    public void setNonAbsoluteRangeOffset(int offset) {
        nonAbsoluteRangeOffset = offset;
    }

    /**
     * @param multiplier how many data units make one unit of the real value
     */
    public void setPrecisionMultiplier(int multiplier) {
        precisionMultiplier = multiplier;
    }

    public void setSettingsManager(WSIMapSettingsManager settingsManager) {
        mSettingsManager = settingsManager;
    }

    protected void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected abstract void draw(Canvas canvas);

    protected int getGridWidth() {
        return width - leftOffset - rightOffset;
    }

    protected int getGridHeight() {
        return height - topOffset - bottomOffset;
    }

    /**
     * @return y of the value in the view: maxValue at the grid's top (plus the range offset),
     *         minValue at its bottom (less the range offset); a range of one value lies on the
     *         middle line
     */
    protected float getYCoordinate(float value) {
        // Example: height 200, top 10, bottom 30 and range offset 10 give a grid of 160, a
        // rangeHeight of 140 and a rangeTop of 20. With range 0..70, the value 35 lies at 20 + 35
        // * 140 / 70 = 90.
        final float rangeHeight = getGridHeight() - 2 * nonAbsoluteRangeOffset;
        final float rangeTop = topOffset + nonAbsoluteRangeOffset;
        // Guards the division below when the range is a single value.
        if (maxValue == minValue) {
            return rangeTop + rangeHeight / 2;
        }
        return rangeTop + (maxValue - value) * rangeHeight / (maxValue - minValue);
    }

    /**
     * @return value lying at y in the view; the inverse of getYCoordinate
     */
    protected float getValueAt(float y) {
        final float rangeHeight = getGridHeight() - 2 * nonAbsoluteRangeOffset;
        final float rangeTop = topOffset + nonAbsoluteRangeOffset;
        // Also guards a rangeHeight of 0, which would divide by zero; both cases answer maxValue.
        if (maxValue == minValue || rangeHeight == 0) {
            return maxValue;
        }
        // With the numbers above, y = 90 gives 70 - 70 * 70 / 140 = 35.
        return maxValue - (y - rangeTop) * (maxValue - minValue) / rangeHeight;
    }

    /**
     * @return x of the index-th of count points spread evenly over the grid's width, the first at
     *         its left side and the last at its right side; a single point lies in the middle
     */
    protected float getXCoordinate(int index, int count) {
        // Covers a count of 0 or 1, where count - 1 would be 0 or negative.
        if (count <= 1) {
            return leftOffset + getGridWidth() / 2f;
        }
        // Example: width 300, left 20 and right 40 give a grid width of 240. The third of 5 points
        // (index 2) lies at 20 + 2 * 240 / 4 = 140.
        return leftOffset + (float) index * getGridWidth() / (count - 1);
    }
}
