/*
 * Base for background chart painters. It holds an optional drawable that addBackgroundLayer
 * appends to a list of layers, alongside whatever draw paints.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * Paints what lies behind a chart's data (a grid, scales); its background drawable, if any, joins
 * the chart view's background layers.
 */
public abstract class AbstractChartBackgroundPainter extends AbstractChartPainter {

    protected Drawable background;

    public AbstractChartBackgroundPainter(View container, int width, int height) {
        super(container, width, height);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    protected void addBackgroundLayer(List<Drawable> layers) {
        // A null background adds nothing, so the caller's layer list keeps its size.
        if (background != null) {
            layers.add(background);
        }
    }
}
