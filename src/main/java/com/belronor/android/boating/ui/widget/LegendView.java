/*
 * Draws one chart legend entry: a circle filled in the series color with a thin outline, followed
 * by its label. The constructor fixes every size from dimension resources and the label's measured
 * width, and onDraw only paints with those values.
 */
package com.belronor.android.boating.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.intellicast.R;

public class LegendView extends View {

	private final int vertexRadius;
	private String label;
	private final int yAxisOffset;
	private final int xAxisOffset;
	private final int viewHeight;
	private final int xAxisTextOffset;

	private Paint legendTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint legendCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Sizes the view itself: the width is 1.5 times the label width plus 4 radii, and the height
	 * comes from the legend dimension. For example, a 40 px label and a 5 px radius give a width
	 * of 80 px.
	 */
	public LegendView(Context context, String label, int vertexColor) {
		super(context);
		this.label = label;
		legendCirclePaint.setColor(vertexColor);
		legendTextPaint.setTextSize(UnitsConvertor.convertDipToPx(14));
		legendTextPaint.setStrokeWidth(UnitsConvertor.convertDipToPx(1));

		vertexRadius = (int) context.getResources().getDimension(R.dimen.chart_vertex_radius);
		xAxisOffset = (int) context.getResources().getDimension(R.dimen.chart_legend_x_offset);
		viewHeight = (int) context.getResources().getDimension(R.dimen.chart_view_legend_height);
		// Centers the circle vertically, so a 30 px height puts the center at y = 15.
		yAxisOffset = viewHeight / 2;
		// The circle spans from xAxisOffset to xAxisOffset plus 2 radii, so the label starts one
		// radius past its right edge. With an offset of 10 and a radius of 5, the text starts at x
		// = 25.
		xAxisTextOffset = xAxisOffset + 3 * vertexRadius;

		setLayoutParams(new ViewGroup.LayoutParams((int) (1.5 * legendTextPaint.measureText(label)) + vertexRadius * 4, viewHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(xAxisOffset + vertexRadius, yAxisOffset, vertexRadius, legendCirclePaint);
		// The text paint is reused for the outline, so it switches to STROKE here and back to FILL
		// before the label, or the label would be drawn hollow.
		legendTextPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(xAxisOffset + vertexRadius, yAxisOffset, vertexRadius, legendTextPaint);
		legendTextPaint.setStyle(Paint.Style.FILL);
		// A baseline at the center plus the radius puts the bottom of the text level with the
		// bottom of the circle.
		canvas.drawText(label, xAxisTextOffset, yAxisOffset + vertexRadius, legendTextPaint);
	}

}
