/*
 * Draws the lines behind a chart and, optionally, a value label on each horizontal line.
 * Horizontal lines span the grid's width at evenly spaced heights inside the range. Vertical lines
 * span the grid's full height, range offset included. They are placed with getXCoordinate, so they
 * match a data painter given columnsCount + 1 values.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Grid behind a chart: rowsCount rows between the range's ends (so its horizontal lines lie at
 * the heights the data painters give the values) and columnsCount columns over the grid's width
 * (columnsCount + 1 vertical lines, one at each point of data spread over columnsCount + 1
 * points). With the Y axis scale enabled, each horizontal line is labelled with its value at
 * x = yAxisScaleOffset.
 */
public class GridPainer extends AbstractChartBackgroundPainter {

    private final int rowsCount;
    private final int columnsCount;

    /**
     * Defaults, replaced together by setStyles.
     */
    private Paint rowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean yAxisScaleEnabled;
    private int yAxisScaleOffset;

    public GridPainer(View container, int width, int height, int rowsCount, int columnsCount) {
        super(container, width, height);
        this.rowsCount = rowsCount;
        this.columnsCount = columnsCount;
    }

    public void setStyles(Paint rowPaint, Paint columnPaint, Paint textPaint) {
        this.rowPaint = rowPaint;
        this.columnPaint = columnPaint;
        this.textPaint = textPaint;
    }

    public void setYAxisScaleEnabled(boolean enabled) {
        yAxisScaleEnabled = enabled;
    }

    /**
     * @param offset x of the Y axis scale labels
     */
    public void setYAxisScaleOffset(int offset) {
        yAxisScaleOffset = offset;
    }

    /**
     * @return y of the index-th horizontal line, from the range's top (0) to its bottom (rowsCount)
     */
    protected float getRowY(int index) {
        final float rangeTop = topOffset + nonAbsoluteRangeOffset;
        final float rangeHeight = getGridHeight() - 2 * nonAbsoluteRangeOffset;
        return rowsCount <= 0 ? rangeTop : rangeTop + index * rangeHeight / rowsCount;
    }

    /**
     * @return label of the index-th horizontal line: its value in real units, rounded
     */
    protected String getRowLabel(int index) {
        return String.valueOf(Math.round(getValueAt(getRowY(index)) / precisionMultiplier));
    }

    @Override
    protected void draw(Canvas canvas) {
        final float left = leftOffset;
        final float right = width - rightOffset;
        // Inclusive bound, because rowsCount rows need rowsCount + 1 lines.
        for (int i = 0; i <= rowsCount; i++) {
            final float y = getRowY(i);
            canvas.drawLine(left, y, right, y, rowPaint);
            if (yAxisScaleEnabled) {
                // The label's baseline sits on the line, so the text is drawn just above it.
                canvas.drawText(getRowLabel(i), yAxisScaleOffset, y, textPaint);
            }
        }

        final float top = topOffset;
        final float bottom = height - bottomOffset;
        for (int i = 0; i <= columnsCount; i++) {
            // columnsCount + 1 points make columnsCount equal columns. With 3 columns, lines fall
            // at 0, 1/3, 2/3 and all of the grid's width.
            final float x = getXCoordinate(i, columnsCount + 1);
            canvas.drawLine(x, top, x, bottom, columnPaint);
        }
    }
}
