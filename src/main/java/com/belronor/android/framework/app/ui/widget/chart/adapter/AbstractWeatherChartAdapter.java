/*
 * Bridges weather data and a ChartView. onWeatherDataUpdated stores the data and asks the view to
 * reload. The view then calls getDataPainters and getBackgroundPainters with its current lists.
 * Each call reads the dimensions, lets the subclass create painters into the list, then pushes
 * data and range into them. Until both a view and weather data are set, the lists pass through
 * untouched.
 */
package com.belronor.android.framework.app.ui.widget.chart.adapter;

import android.content.Context;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.ui.widget.chart.ChartView;
import com.belronor.android.framework.app.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures a ChartView from weather data: subclasses create the painters once for a chart view
 * (the lists the view hands back are theirs to fill) and give them their data and range on every
 * weather update.
 */
public abstract class AbstractWeatherChartAdapter {

    protected final WSIAppSettingsManager mSettingsManager;

    protected ChartView chartView;

    protected WeatherInfo weatherInfo;

    /**
     * Filled by initDimensions just before each creation of painters.
     */
    protected int leftGridOffset;
    protected int topGridOffset;
    protected int rightGridOffset;
    protected int bottomGridOffset;
    protected int chartVertexRadius;
    protected int nonAbsoluteRangeOffset;

    public AbstractWeatherChartAdapter(WSIAppSettingsManager settingsManager) {
        mSettingsManager = settingsManager;
    }

    /**
     * @param chartView the view the adapter configures, or null when the view goes away
     */
    public void setChartView(ChartView chartView) {
        this.chartView = chartView;
    }

    /**
     * Keeps the weather and has the chart view reload its painters.
     */
    public void onWeatherDataUpdated(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
        // Without a view the data is only stored. The first get call after a view is set picks it
        // up.
        if (chartView != null) {
            chartView.onDataChanged();
        }
    }

    /**
     * @param dataPainters the view's painters, or null for a view that has none yet
     * @return the painters filled with the current data; unchanged while there is no data
     */
    public List<AbstractChartDataPainter> getDataPainters(List<AbstractChartDataPainter> dataPainters) {
        // Both are needed: weatherInfo feeds the painters and chartView supplies the Context for
        // initDimensions.
        if (weatherInfo == null || chartView == null) {
            return dataPainters;
        }
        // Read before creation, so new painters are built with the current dimensions.
        initDimensions(chartView.getContext());
        final List<AbstractChartDataPainter> painters = createDataPainters(
                dataPainters == null ? new ArrayList<AbstractChartDataPainter>() : dataPainters);
        initDataPaintersData(painters);
        return painters;
    }

    /**
     * @param backgroundPainters the view's painters, or null for a view that has none yet
     * @return the painters filled with the current data; unchanged while there is no data
     */
    public List<AbstractChartBackgroundPainter> getBackgroundPainters(
            List<AbstractChartBackgroundPainter> backgroundPainters) {
        if (weatherInfo == null || chartView == null) {
            return backgroundPainters;
        }
        // Same order as getDataPainters: dimensions, then creation, then data.
        initDimensions(chartView.getContext());
        final List<AbstractChartBackgroundPainter> painters = createBackgroundPainters(
                backgroundPainters == null ? new ArrayList<AbstractChartBackgroundPainter>() : backgroundPainters);
        initBackgroundPaintersData(painters);
        return painters;
    }

    /**
     * Sets the offsets, vertex radius and range offset from the resources.
     */
    protected abstract void initDimensions(Context context);

    /**
     * Adds the data painters to an empty list; a list already filled is left as it is.
     */
    protected abstract List<AbstractChartDataPainter> createDataPainters(List<AbstractChartDataPainter> dataPainters);

    /**
     * Adds the background painters to an empty list; a list already filled is left as it is.
     */
    protected abstract List<AbstractChartBackgroundPainter> createBackgroundPainters(
            List<AbstractChartBackgroundPainter> backgroundPainters);

    /**
     * Gives the data painters their data and range from weatherInfo.
     */
    protected abstract void initDataPaintersData(List<AbstractChartDataPainter> dataPainters);

    /**
     * Gives the background painters their range from weatherInfo.
     */
    protected abstract void initBackgroundPaintersData(List<AbstractChartBackgroundPainter> backgroundPainters);
}
