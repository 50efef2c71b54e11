/*
 * Base for the ten-day charts: it computes grid margins and pixel dimensions, then lazily builds a
 * single grid background painter with 4 rows and 9 columns. Subclasses provide the data painters
 * and may adjust the grid through applyAdditionalGridPainterStyles, which runs after the defaults
 * are set.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.app.ui.widget.chart.GridPainer;
import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.intellicast.R;

import java.util.List;

public abstract class TenDaysChartAdapter extends AbstractWeatherChartAdapter {

	protected static final int GRID_ROWS_COUNT = 4;
	protected static final int GRID_COLUMNS_COUNT = 9;
	/**
	 * Read from the x-axis values dimension but passed to the grid as its Y-axis scale offset.
	 */
	protected int xAxisValuesOffset;
	
	/**
	 * The side margins are the larger root view dimension divided by this value, e.g. a 1080 x
	 * 1920 root gives 96 px on each side in either orientation.
	 */
	private static final int GRID_OFFSET_DIV_PARAM = 20;
	
	public TenDaysChartAdapter(WSIAppSettingsManager settingsManager) {
		super(settingsManager);
	}
	

    /**
     * Uses the root view's measured size, so if layout has not happened yet the width and height
     * are 0 and both side offsets become 0.
     */
    @Override
    protected void initDimensions(Context context) {
        final Resources res = context.getResources();

        leftGridOffset = rightGridOffset = Math.max(chartView.getRootView().getWidth(),
        		chartView.getRootView().getHeight()) / GRID_OFFSET_DIV_PARAM;
        bottomGridOffset = res.getDimensionPixelSize(R.dimen.bottom_grid_offset);
        topGridOffset = res.getDimensionPixelSize(R.dimen.top_grid_offset);
        chartVertexRadius = res.getDimensionPixelSize(R.dimen.chart_vertex_radius);
        nonAbsoluteRangeOffset =
                res.getDimensionPixelSize(R.dimen.non_absolute_range_offset);
        xAxisValuesOffset = res
                .getDimensionPixelSize(R.dimen.chart_view_x_axis_values_offset);
    }
    
    
    @Override
    protected List<AbstractChartBackgroundPainter> createBackgroundPainters(List<AbstractChartBackgroundPainter> backgroundPainters) {
        // The painter is built only when the list is empty, so later calls return the same list
        // unchanged.
        if (backgroundPainters.isEmpty()) {
            final Resources res = chartView.getResources();

            GridPainer gridPainter =
            		new GridPainer(chartView,
                    chartView.getWidth(), chartView.getHeight(), GRID_ROWS_COUNT,
                    GRID_COLUMNS_COUNT);
            gridPainter.setOffset(leftGridOffset, topGridOffset, rightGridOffset, bottomGridOffset);
            gridPainter.setYAxisScaleEnabled(true);
            gridPainter.setNonAbsoluteRangeOffset(nonAbsoluteRangeOffset);
            gridPainter.setYAxisScaleOffset(xAxisValuesOffset);

            Paint rowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rowPaint.setColor(res.getColor(R.color.chart_grid_row_color));
            // Grid lines are 1 dp wide, converted to pixels.
            rowPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(1));
            Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            columnPaint.setColor(res.getColor(R.color.chart_grid_column_color));
            columnPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(1));
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final float textSize = res.getDimension(R.dimen.ten_days_chart_text_size);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.BLACK);
            gridPainter.setStyles(rowPaint, columnPaint, textPaint);
            Drawable chartBackground = res.getDrawable(R.drawable.chart_background_drawable);
            gridPainter.setBackground(chartBackground);
            // Runs after every default is set, so subclass changes win; the precipitation chart
            // uses it to set the range offset back to 0.
            applyAdditionalGridPainterStyles(gridPainter);
            backgroundPainters.add(gridPainter);
        }
        return backgroundPainters;

    }
    
    /**
     * No-op by default.
     */
    protected void applyAdditionalGridPainterStyles(GridPainer gridPainter) {
    }
    
}
