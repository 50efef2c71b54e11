/*
 * Mutable look of the circles at a line chart's points: fill colour, ring colour and radius, read
 * by LinearDataChartPainter on every draw.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.graphics.Color;

/**
 * Look of the circles drawn at a line chart's points.
 */
public class VertexConfig {

    /**
     * Defaults are a black fill, a transparent ring and a radius of 0, so no circles are drawn
     * until a radius is set.
     */
    private int fillColor = Color.BLACK;
    private int strokeColor = Color.TRANSPARENT;
    private int radius;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * @return radius in px; 0 draws no circles
     */
    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
