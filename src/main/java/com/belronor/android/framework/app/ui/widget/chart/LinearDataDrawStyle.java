/*
 * Holds the line paint, the optional vertex look, and whether only the last point gets a circle.
 * LinearDataChartPainter reads all three on each draw.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.graphics.Paint;

/**
 * Style of a line chart: the paint of the line joining the points and the circles at the points
 * (at every point, or at the last one only).
 */
public class LinearDataDrawStyle implements IChartDataDrawStyle {

    /**
     * A whole Paint, so its colour, width and other settings all apply to the line.
     */
    private final Paint color;
    private final VertexConfig vertexConfig;
    /**
     * False by default, so every point gets a circle.
     */
    private boolean onlyLastPointVertex;

    /**
     * @param color paint of the line
     * @param vertexConfig circles at the points, or null for none
     */
    public LinearDataDrawStyle(Paint color, VertexConfig vertexConfig) {
        this.color = color;
        this.vertexConfig = vertexConfig;
    }

    /**
     * @return paint of the line
     */
    public Paint getColor() {
        return color;
    }

    public VertexConfig getVertexConfig() {
        return vertexConfig;
    }

    public boolean isOnlyLastPointVertex() {
        return onlyLastPointVertex;
    }

    public void setOnlyLastPointVertex(boolean onlyLastPointVertex) {
        this.onlyLastPointVertex = onlyLastPointVertex;
    }
}
