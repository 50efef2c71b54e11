/*
 * Draws a chart by running painters obtained from an adapter, with background painters first and
 * data painters on top. setChartAdapter must be called before onDataChanged, which fetches the
 * painter lists from the adapter and then redraws. Size changes are forwarded to every painter. On
 * a draw where background painters exist and no layers have been built yet, those painters
 * contribute drawables that are stacked into the view's background.
 */
package com.belronor.android.framework.app.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * View for drawing report charts. Configured with {@link AbstractWeatherChartAdapter}.
 */
public class ChartView extends View {

    private AbstractWeatherChartAdapter chartAdapter;

    private List<AbstractChartDataPainter> dataPainters;
    private List<AbstractChartBackgroundPainter> backgroundPainters;
    private List<Drawable> backgroundLayers;


    public ChartView(Context context) {
        super(context);
        // When created in code, the view fills its parent by default.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the chart adapter.
     *
     * @param chartAdapter - adapter for chart configuration
     */
    public void setChartAdapter(AbstractWeatherChartAdapter chartAdapter) {
        this.chartAdapter = chartAdapter;
        // Hands this view to the adapter.
        this.chartAdapter.setChartView(this);
    }

    /**
     * Called when the chart data are changed; reloads the painters from the adapter.
     */
    public void onDataChanged() {
        // The current lists, null before the first call, are passed to the adapter, and its return
        // values replace them.
        dataPainters = chartAdapter.getDataPainters(dataPainters);
        backgroundPainters = chartAdapter.getBackgroundPainters(backgroundPainters);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (backgroundPainters != null) {
            for (final AbstractChartPainter bp : backgroundPainters) {
                bp.onSizeChanged(w, h);
            }
        }
        if (dataPainters != null) {
            for (final AbstractChartPainter dp : dataPainters) {
                dp.onSizeChanged(w, h);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are built at most once. If backgroundPainters is still null, backgroundLayers
        // stays null and the build is retried on later draws, but painters supplied after a
        // successful build do not rebuild it.
        if (backgroundLayers == null) {
            setBackgroundLayers(backgroundPainters);
        }

        if (backgroundPainters != null) {
            for (final AbstractChartPainter bp : backgroundPainters) {
                bp.draw(canvas);
            }
        }

        if (dataPainters != null) {
            for (final AbstractChartPainter dp : dataPainters) {
                dp.draw(canvas);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private final void setBackgroundLayers(final List<AbstractChartBackgroundPainter> bgPainters) {
        if (bgPainters != null) {
            backgroundLayers = new ArrayList<>();
            for (int i = 0; i < bgPainters.size(); i++) {
                bgPainters.get(i).addBackgroundLayer(backgroundLayers);
            }

            // If no painter added a layer, the view keeps its existing background.
            if (backgroundLayers.size() > 0) {
                final Drawable[] drawables = new Drawable[backgroundLayers.size()];
                backgroundLayers.toArray(drawables);
                // LayerDrawable stacks in array order, so the first painter's layer sits at the
                // bottom.
                setBackgroundDrawable(new LayerDrawable(drawables));
            }
        }
    }

}
