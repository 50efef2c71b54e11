/*
 * Draws the data as a polyline with optional circles at its points. getPoints maps each value to
 * view coordinates through the base class. draw joins consecutive points with the style's paint,
 * then draws each circle in two passes, a fill and a ring. The circle paints are owned here, and
 * their colours are reset from the VertexConfig on every draw.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Line chart: the data's points spread evenly over the grid's width, at the heights their values
 * have in the range, joined by a line, with circles at the points.
 */
public class LinearDataChartPainter extends AbstractChartDataPainter {

    private static final float VERTEX_STROKE_WIDTH = 1.5f;

    /**
     * Reused across draws; only their colours change per draw.
     */
    private final Paint vertexFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint vertexStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinearDataChartPainter(View container, int width, int height) {
        super(container, width, height);

        vertexFillPaint.setStyle(Paint.Style.FILL);
        vertexStrokePaint.setStyle(Paint.Style.STROKE);
        vertexStrokePaint.setStrokeWidth(VERTEX_STROKE_WIDTH);
    }

    /**
     * @return the points' coordinates as x0, y0, x1, y1...; empty without data
     */
    protected float[] getPoints() {
        if (data == null) {
            return new float[0];
        }
        // Two floats per point: x at the even index and y at the odd one after it.
        final float[] points = new float[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            points[2 * i] = getXCoordinate(i, data.length);
            points[2 * i + 1] = getYCoordinate(data[i]);
        }
        return points;
    }

    @Override
    protected void draw(Canvas canvas) {
        // Nothing is drawn without data or with another kind of style, since the cast below needs
        // a LinearDataDrawStyle.
        if (data == null || data.length == 0 || !(drawStyle instanceof LinearDataDrawStyle)) {
            return;
        }
        final LinearDataDrawStyle style = (LinearDataDrawStyle) drawStyle;
        final float[] points = getPoints();

        final Paint linePaint = style.getColor();
        // Starts at the second point and draws the segment from the one before, so a single point
        // draws no line.
        for (int i = 2; i < points.length; i += 2) {
            canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], linePaint);
        }

        final VertexConfig vertexConfig = style.getVertexConfig();
        // With no vertex config, or a radius of 0 or less, drawing stops after the line.
        if (vertexConfig == null || vertexConfig.getRadius() <= 0) {
            return;
        }
        vertexFillPaint.setColor(vertexConfig.getFillColor());
        vertexStrokePaint.setColor(vertexConfig.getStrokeColor());
        // points.length - 2 is the last point's x. data is known to be non-empty here, so this is
        // never negative.
        final int first = style.isOnlyLastPointVertex() ? points.length - 2 : 0;
        for (int i = first; i < points.length; i += 2) {
            canvas.drawCircle(points[i], points[i + 1], vertexConfig.getRadius(), vertexFillPaint);
            // The ring is drawn after the fill so that it stays visible over it.
            canvas.drawCircle(points[i], points[i + 1], vertexConfig.getRadius(), vertexStrokePaint);
        }
    }
}
