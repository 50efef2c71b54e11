/*
 * Supplies the ten-day temperature chart with two line painters, lows in black and highs in red,
 * and fills them and any background painters from the daily forecast. createDataPainters builds
 * the painters once and adds them in a fixed order, low first then high, and initDataPaintersData
 * relies on that order when it hands each painter its array. Both data methods read forecast days
 * 1 through 10 from the inherited weatherInfo in the user's current temperature unit. Every
 * painter, data or background, is given the same range, so the two lines and the background share
 * one vertical scale.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartBackgroundPainter;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartDataPainter;
import com.belronor.android.framework.app.ui.widget.chart.AbstractChartPainter;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataChartPainter;
import com.belronor.android.framework.app.ui.widget.chart.LinearDataDrawStyle;
import com.belronor.android.framework.app.ui.widget.chart.VertexConfig;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ChartUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.util.List;

/**
 * Ten days temperature chart adapter for weather chart  
 */
public class TenDaysTemperatureChartAdapter extends TenDaysChartAdapter {

    public TenDaysTemperatureChartAdapter(WSIAppSettingsManager settingsManager) {
        super(settingsManager);
    }

    @Override
    protected List<AbstractChartDataPainter> createDataPainters(List<AbstractChartDataPainter> dataPainters) {
        // Painters are built only when the list is empty, so a list that already holds painters is
        // returned unchanged and repeated calls reuse the same objects instead of adding
        // duplicates.
        if(dataPainters.isEmpty()) {
                LinearDataChartPainter lowTempPainter = new LinearDataChartPainter(chartView, chartView.getWidth(), chartView.getHeight());
                LinearDataChartPainter hightTempPainter = new LinearDataChartPainter(chartView, chartView.getWidth(), chartView.getHeight());

                // Both painters take the same inherited grid offsets and range offset so their
                // points land on the same plotted area.
                lowTempPainter.setOffset(leftGridOffset, topGridOffset, rightGridOffset, bottomGridOffset);
                lowTempPainter.setNonAbsoluteRangeOffset(nonAbsoluteRangeOffset);

                Paint linePaintLow = new Paint(Paint.ANTI_ALIAS_FLAG);
                linePaintLow.setStrokeWidth(UnitsConvertor.convertDipToPx(2));
                linePaintLow.setColor(Color.BLACK);
                VertexConfig vertexConfig = new VertexConfig();
                vertexConfig.setFillColor(Color.BLACK);
                vertexConfig.setRadius(chartVertexRadius);
                vertexConfig.setStrokeColor(Color.BLACK);
                lowTempPainter.setDrawStyle(new LinearDataDrawStyle(linePaintLow, vertexConfig));

                hightTempPainter.setOffset(leftGridOffset, topGridOffset, rightGridOffset, bottomGridOffset);
                hightTempPainter.setNonAbsoluteRangeOffset(nonAbsoluteRangeOffset);

                Paint linePaintHigh = new Paint(Paint.ANTI_ALIAS_FLAG);
                linePaintHigh.setStrokeWidth(UnitsConvertor.convertDipToPx(2));
                linePaintHigh.setColor(Color.RED);
                VertexConfig vertexConfig1 = new VertexConfig();
                vertexConfig1.setFillColor(Color.RED);
                vertexConfig1.setRadius(chartVertexRadius);
                // The high line's vertices are filled red but keep a black outline, the same
                // outline colour the low line uses.
                vertexConfig1.setStrokeColor(Color.BLACK);
                hightTempPainter.setDrawStyle(new LinearDataDrawStyle(linePaintHigh, vertexConfig1));

                // Order matters: index 0 must be the low painter and index 1 the high painter,
                // because initDataPaintersData writes lows to get(0) and highs to get(1).
                dataPainters.add(lowTempPainter);
                dataPainters.add(hightTempPainter);
        }

        return dataPainters;
    }


    @Override
    protected void initDataPaintersData(List<AbstractChartDataPainter> dataPainters) {
        if(!dataPainters.isEmpty() ) {

            int[] lows = new int[10];
            int[] highs = new int[10];
            DailyForecast df;

            // Forecast days 1 to 10 are stored at array positions 0 to 9, so day 0 is never read.
            // The unit setting is checked on each pass, and any unit other than Celsius falls back
            // to the Fahrenheit fields.
            for(int i = 1; i < 11; i++) {

                df = weatherInfo.getDailyForecast(i);

                if (TemperatureUnit.C == mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                        .getCurrentTemperatureUnits()) {
                    lows[i-1] = df.getLoTempC();
                    highs[i-1] = df.getHiTempC();
                } else {
                    lows[i-1] = df.getLoTempF();
                    highs[i-1] = df.getHiTempF();
                }
            }

            dataPainters.get(0).setDataToDraw(lows);
            dataPainters.get(1).setDataToDraw(highs);

            // Both arrays go into one min-max lookup and both painters get that same range, so the
            // low and high lines are plotted against a shared scale rather than each stretched to
            // its own.
            Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(lows, highs);
            dataPainters.get(0).setRange(minMaxValue.first, minMaxValue.second);
            dataPainters.get(1).setRange(minMaxValue.first, minMaxValue.second);
        }
    }

    @Override
    protected void initBackgroundPaintersData(List<AbstractChartBackgroundPainter> backgroundPainters) {
        // Rebuilds the same low and high arrays as initDataPaintersData so the background painters
        // receive exactly the range the data painters got; unlike the data side, every background
        // painter in the list is given it.
        if(!backgroundPainters.isEmpty()) {

            int[] lows = new int[10];
            int[] highs = new int[10];
            DailyForecast df;

            for(int i = 1; i <11; i ++) {

                df = weatherInfo.getDailyForecast(i);

                if (TemperatureUnit.C == mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                        .getCurrentTemperatureUnits()) {
                    lows[i-1] = df.getLoTempC();
                    highs[i-1] = df.getHiTempC();
                } else {
                    lows[i-1] = df.getLoTempF();
                    highs[i-1] = df.getHiTempF();
                }
            }

            Pair<Integer, Integer> minMaxValue = ChartUtils.getMinMaxValueInCollections(lows, highs);

            for(AbstractChartPainter bp : backgroundPainters) {
                bp.setRange(minMaxValue.first, minMaxValue.second);
            }
        }
    }
}
