package com.belronor.android.boating.ui.adapter.now;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;

/**
 * Draws the horizontal grid rows, the zero line and the temperature labels for the history chart;
 * layout values are rebuilt whenever size, offsets or range change.
 */
public class CurrentConditionOnThisDayHistoryChartBackgroundPainter extends AbstractChartBackgroundPainter {
	/*
	 * Maximum number of rows to be drawn on grid: it's current number of rows
	 * if current < 5 or set to 5
	 */
	private static final int MAX_ROWS_COUNT = 5;

	private int rowCount;
	private int upRowCount;
	private int downRowCount;
	private float ratioUp;
	private float ratioDown;
	private float rowHeight;

	private int gridHeight;
	private int gridWidth;
	private float zeroPoint;

	//the x coordinate to draw temperature values
	private int yAxisOffset = 0;

	/**
	 * Static, so every instance shares one paint; the last call to setStyles sets its colour for
	 * all charts.
	 */
	private final static Paint zeroLinePainter = new Paint(Paint.ANTI_ALIAS_FLAG);

	// row, column and text paints
	private Paint rowPaint;
	private Paint columnPaint;
	private Paint textPaint;

	public CurrentConditionOnThisDayHistoryChartBackgroundPainter(View container, int width, int height) {
		super(container, width, height);
		// The zero line uses a 30dp stroke, so it shows as a wide band behind the thinner
		// column-paint line drawn over it.
		zeroLinePainter.setStrokeWidth(UnitsConvertor.convertDipToPx(30));

		recomputeDims();
	}

	public void setOffset(int leftMargin, int topMargin, int rightMargin,
			int bottomMargin) {
		super.setOffset(leftMargin, topMargin, rightMargin, bottomMargin);

		recomputeDims();
	}

	/**
	 * Sets the x coordinate to draw temperature values
	 */
	public void setYAxisScaleOffset(final int yAxisOffset) {
		this.yAxisOffset = yAxisOffset;
	}

	/**
	 * Set style properties
	 * 
	 * @param rowPaint
	 * @param columnPaint
	 * @param textPaint
	 */
	public void setStyles(Paint rowPaint, Paint columnPaint, Paint textPaint) {
		this.rowPaint = rowPaint;
		this.columnPaint = columnPaint;
		this.textPaint = textPaint;

		// setStyles must run before draw, since rowPaint is dereferenced here and all three paints
		// are used unchecked in draw.
		zeroLinePainter.setColor(rowPaint.getColor());
	}

	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// Row count is recomputed on size change and in setRange.
		initRowCount(); // initialize row number based on range
		recomputeDims();
	}

	public void setRange(int minValue, int maxValue) {
		super.setRange(minValue, maxValue);
		initRowCount(); // initialize row number based on range
		recomputeDims();
	}

	public void setSettingsManager(WSIAppSettingsManager settingsManager) {
		super.setSettingsManager(settingsManager);
	}

	/**
	 * Initialize number of rows for background grid
	 */
	private void initRowCount() {
		// ensure that drawings occur properly on weird edge-cases
		float max = getActualMax();
		float min = getActualMin();

		// if range is smaller than five and not entirely positive, we use the
		// range as number of lines to draw, otherwise we use 5
		if (((max - min) < MAX_ROWS_COUNT) && !(max > 0 && min > 0)) {
			// With max below zero rowCount covers the span from zero down to min, at most MAX_ROWS_COUNT.
			if (max < 0) {
				// if max is a negative then draw in a (MAX...min) interval
				rowCount = Math.min((int) Math.ceil(-min), MAX_ROWS_COUNT);
			} else
				rowCount = (int) (max - min);
		} else
			rowCount = MAX_ROWS_COUNT;
	}

	/**
	 * Method which initializes upe and down rows history blocks and their
	 * height. It must be invoked after switching to another units, another
	 * range, so number of rows is changed.
	 */
	private void recomputeRowCounts() {
		// compute row number for up & down
		upRowCount = (int) (ratioUp * rowCount);
		// Truncation can leave either count at zero; with ratios 0.6 and 0.4 and 5 rows this gives
		// 3 up and 2 down.
		downRowCount = (int) (ratioDown * rowCount);

		// compute rows height
		if (downRowCount < upRowCount) // in the down grid zone we have bigger
										// height because have less rows
			rowHeight = (zeroPoint - topOffset) / upRowCount;
		else
			rowHeight = (gridHeight + topOffset - zeroPoint) / downRowCount;
	}

	protected void draw(Canvas canvas) {

		// draw 0 temperature because its custom unit-style so it has a matrix
		// and its separate from the rest unit-rows
		canvas.drawLine(leftOffset, zeroPoint, leftOffset + gridWidth,
				zeroPoint, zeroLinePainter);
		// The thin column-paint line is drawn on top of the wide zero band so it stays visible.
		canvas.drawLine(leftOffset, zeroPoint, leftOffset + gridWidth,
				zeroPoint, columnPaint);
		canvas.drawText(getTemperatureLabelValue(0), yAxisOffset,
				zeroPoint,textPaint);
		// draw line from 0 up to top limit (max)
		if (upRowCount != 0) {
			for (int index = 0; index < upRowCount; index++) {
				int yLinePoint = (int) (zeroPoint - rowHeight * (index + 1));
				// Label value scales linearly from 0 at zeroPoint to the actual max at the top
				// offset.
				float yCoordinateText = getActualMax() * rowHeight
						* (index + 1) / (zeroPoint - topOffset);

				canvas.drawLine(leftOffset, yLinePoint, leftOffset + gridWidth,
						yLinePoint, rowPaint);
				canvas.drawText(getTemperatureLabelValue(yCoordinateText),
						yAxisOffset, yLinePoint,textPaint);
			}
		}
		// now go down to minimum
		if (downRowCount != 0) {
			for (int index = 0; index < downRowCount; index++) {
				int yLinePoint = (int) (zeroPoint + rowHeight * (index + 1));
				// Same mapping below zero: the label reaches the actual min at the grid bottom.
				float yCoordinateText = getActualMin()
						* (rowHeight * (index + 1) / (gridHeight + topOffset - zeroPoint));

				canvas.drawLine(leftOffset, yLinePoint, leftOffset + gridWidth,
						yLinePoint, rowPaint);
				canvas.drawText(getTemperatureLabelValue(yCoordinateText),
						yAxisOffset, yLinePoint,textPaint);
			}
		}
		/*
		 * draw the vertical line from top to bottom, we have in top some space,
		 * and in bottom have a little more space to be able to draw labels
		 * below
		 */

		canvas.drawLine(leftOffset, (int)(zeroPoint - rowHeight * (upRowCount))-UnitsConvertor.convertDipToPx(5),
				leftOffset, topOffset + gridHeight+UnitsConvertor.convertDipToPx(15), columnPaint);
	}

	/**
	 * Convert temperature value to a label string with proper unit
	 * 
	 * @return
	 */
	private String getTemperatureLabelValue(float yCoordinateFloat) {

		// Needs setSettingsManager to have been called first; the current temperature units set
		// the label suffix.
		WSIMapMeasurementUnitsSettings mapMeasurementUnitsSettings = mSettingsManager
				.getSettings(WSIMapMeasurementUnitsSettings.class);

		return StringsHelper.applyTemperatureUnits(container.getResources(),
				ServiceUtils.round(yCoordinateFloat, 1), "####0.0",
				mapMeasurementUnitsSettings.getCurrentTemperatureUnits(),
				mapMeasurementUnitsSettings);

	}

	/**
	 * Here we will recompute the current graphic data which is corresponded to
	 * <code>gridHeigth</code><br>
	 * Some of the computed values will be necessary by sub-algorithm of
	 * getCurrentValue() method.
	 */
	private void recomputeDims() {
		// measure grid width and height which has no offsets
		gridHeight = height - topOffset - bottomOffset;
		gridWidth = width - leftOffset - rightOffset;

		// compute position of 0 which will be the dividing line for us
		zeroPoint = getCurrentZeroPxCoordinate(gridHeight);

		// Ratios must be set before recomputeRowCounts, which multiplies them by rowCount, and
		// zeroPoint must already be known for the row height.
		initGridRowRatios();
		recomputeRowCounts();
	}

	/**
	 * This method is very similar to the one from super class. It has 2 extra
	 * ifs: if all data value are less than zero then return
	 * applyTopOffset(0),because the dividing line should be at upper part of
	 * the grid-> near (0,0) if all data values are more than zero i return
	 * applyTopOffset(griHeideth) because the dividing line should near the
	 * grid-bottom->(0,0+gridheight)
	 * 
	 * @param gridHeight
	 * @return
	 */
	private float getCurrentZeroPxCoordinate(final float gridHeight) {
		// ensure that drawings occur properly on weird edge-cases
		float max = getActualMax();
		float min = getActualMin();

		if (min > 0)
			return applyTopOffset((int) gridHeight);
		if (max < 0)
			return applyTopOffset(0);
		// Example: gridHeight 200, max 30, min -10 places zero 150px below topOffset.
		return applyTopOffset((int) (gridHeight * max / (max - min)));
	}

	/**
	 * Compute ratio between upper and lower part of graphic<br>
	 * excluding the case of all values are above zero, so that there is only
	 * 1.0 upper part
	 */
	private void initGridRowRatios() {
		// ensure that drawings occur properly on weird edge-cases
		float max = getActualMax();
		float min = getActualMin();

		// if over 0
		if (min >= 0) {
			ratioUp = 1f;
			ratioDown = 0;
		} else {
			// if under zero
			if (max < 0) {
				ratioUp = 0;
				ratioDown = 1f;
			} else {
				// if over and below zero
				float dif = max - min;
				// compute values normalized
				ratioDown = ServiceUtils.round(Math.abs(min) / dif, 1);
				// Ratios are rounded to one decimal, so they need not sum to exactly 1.
				ratioUp = ServiceUtils.round(max / dif, 1);
			}
		}
	}

	/**
	 * Apply top offset if any. . The value of topOffset is proper pixel value
	 * received from skin.
	 * 
	 * @param coordinate
	 *            in pixels Y
	 */
	private int applyTopOffset(int y) {
		return topOffset + y;
	}

	/**
	 * @return actual range minimal value {@link #minValue}, using correspondent
	 *         the precision multiplier {@link #precisionMultiplier}
	 */
	private float getActualMin() {
		return (float) minValue / precisionMultiplier;
	}

	/**
	 * @return actual range maximal value {@link #maxValue}, using correspondent
	 *         the precision multiplier {@link #precisionMultiplier}
	 */
	private float getActualMax() {
		return (float) maxValue / precisionMultiplier;
	}
}
