/*
 * Holds the values and the draw style that a data painter subclass reads in draw. Both are set
 * from outside and may be null until then.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.view.View;

/**
 * Paints a chart's data: one value per point, in the style given.
 */
public abstract class AbstractChartDataPainter extends AbstractChartPainter {

    /**
     * The caller's array is kept, not copied, so later changes to it show on the next draw.
     */
    protected int[] data;

    protected IChartDataDrawStyle drawStyle;

    public AbstractChartDataPainter(View container, int width, int height) {
        super(container, width, height);
    }

    public void setDataToDraw(int[] data) {
        this.data = data;
    }

    public void setDrawStyle(IChartDataDrawStyle style) {
        drawStyle = style;
    }
}
