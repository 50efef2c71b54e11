/*
 * Binds one spark row of the current-conditions summary: a label, a current value and a small
 * chart of past observations. The value is shown in two text views, one beside the chart and one
 * used when there is no chart data. The nested SparkRowType enum gives each row kind its row view
 * id, value formatter, label string and chart adapter. A caller gets a row from
 * type.createSparkRowAdapter and then calls updateView with weather data and the same type. Fonts
 * come from the skin once, at construction, and the chart adapter is created on the first
 * updateView and then reused.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.CurrentConditionScreenSkin;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.ui.widget.chart.ChartView;
import com.belronor.android.framework.app.ui.widget.chart.adapter.AbstractWeatherChartAdapter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;

public class CurrentConditionScreenSparkRowWeatherAdapter {

    private TextView conditionLabel;
    private TextView conditionValue;
    /**
     * Standalone copy of the value, made visible instead of the chart when no past data exists. It
     * always gets the same text as conditionValue, so switching visibility needs no re-formatting.
     */
    private TextView conditionValueWithoutChart;
    private ChartView conditionChart;
    /**
     * Created from the type given to the first updateView and kept. A later call with another type
     * changes the label and value but still uses this first chart adapter.
     */
    private AbstractWeatherChartAdapter chartAdapter;
    /**
     * Visibility toggles on this holder rather than on conditionChart, so everything inside the
     * holder hides together.
     */
    private View chartHolder;

    public CurrentConditionScreenSparkRowWeatherAdapter(View conditionRow,
            CurrentConditionScreenSkin currentConditionScreenSkin) {
        // All views are looked up by id in conditionRow; a row lacking an id leaves that field
        // null and later use throws.
        init(conditionRow, currentConditionScreenSkin);
    }

    /**
     * weatherInfo must be non-null, since it is dereferenced before any check. It may be called
     * repeatedly; each call re-sets the chart adapter, label, value and visibility.
     */
    void updateView(WeatherInfo weatherInfo, SparkRowType type,
            WSIAppSettingsManager wsiAppSettingsManager) {
        // Resources come from the label view, so no separate Context is needed.
        final Resources res = conditionLabel.getResources();

        if (chartAdapter == null) {
            chartAdapter = type.getAdapter(wsiAppSettingsManager);
        }

        // Re-attached on every call even when unchanged; this is cheap because the same adapter
        // instance is reused.
        conditionChart.setChartAdapter(chartAdapter);

        conditionLabel.setText(type.getLabelTxt(res));

        // Prefers getCurrentForecastObsSun and falls back to getCurrentForecastObs. If both are
        // null, the value stays the no_data_sign string.
        WeatherForecastObservation lastForecast = weatherInfo
                .getCurrentForecastObsSun();
        if (lastForecast == null) {
            lastForecast = weatherInfo.getCurrentForecastObs();
        }
        String conditionValueTxt = res.getString(R.string.no_data_sign);
        if (lastForecast != null) {
            conditionValueTxt = type.getConditionTxt(wsiAppSettingsManager, res, lastForecast);
        }

        conditionValue.setText(conditionValueTxt);
        conditionValueWithoutChart.setText(conditionValueTxt);

        // Chart data exists only when the past observation list is non-null and non-empty. An
        // empty list hides the chart holder and shows the standalone value.
        final boolean isHasDataForChart = weatherInfo.getPastForecastObs() != null &&
                weatherInfo.getPastForecastObs().size() != 0;

        if (isHasDataForChart) {
            // INVISIBLE rather than GONE keeps the space of both views, so the row layout does not
            // shift when data appears or disappears.
            chartHolder.setVisibility(View.VISIBLE);
            conditionValueWithoutChart.setVisibility(View.INVISIBLE);
            // The chart adapter gets the full weather info, and only when past data exists.
            chartAdapter.onWeatherDataUpdated(weatherInfo);
        } else {
            chartHolder.setVisibility(View.INVISIBLE);
            conditionValueWithoutChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the row's views and applies skin fonts. The value font config goes to both value
     * views, so they look alike whichever one is visible.
     */
    private void init(View conditionRow, CurrentConditionScreenSkin currentConditionScreenSkin) {
        conditionLabel = (TextView) conditionRow
                .findViewById(R.id.current_condition_summary_spark_row_condition_label);
        conditionValue = (TextView) conditionRow
                .findViewById(R.id.current_condition_summary_spark_row_condition_value);
        conditionValueWithoutChart = (TextView) conditionRow
                .findViewById(R.id.current_condition_summary_spark_row_condition_value_without_chart);

        SkinHelper.applyFontConfig(currentConditionScreenSkin
                .getCurrentSummarySparkLineRowConditionLabel(), conditionLabel);
        SkinHelper.applyFontConfig(currentConditionScreenSkin
                .getCurrentSummarySparkLineRowConditionValue(), conditionValue);
        SkinHelper.applyFontConfig(currentConditionScreenSkin
                .getCurrentSummarySparkLineRowConditionValue(), conditionValueWithoutChart);

        // The chart view gets the adapter, while the holder found next is what updateView shows
        // and hides.
        conditionChart = (ChartView) conditionRow
                .findViewById(R.id.current_condition_summary_row_chart_view);

        chartHolder = conditionRow
                .findViewById(R.id.current_condition_summary_spark_row_chart_holder);

    }

    /**
     * Each constant ties a row view id, a value formatter, a label string and a chart adapter
     * class together. Adding a row kind means adding a constant that implements all four abstract
     * methods below.
     */
    enum SparkRowType {

        TEMPERATURE {
            @Override
            public CurrentConditionScreenSparkRowWeatherAdapter createSparkRowAdapter(
                    View currentConditionScreen,
                    CurrentConditionScreenSkin currentConditionScreenSkin) {
                return new CurrentConditionScreenSparkRowWeatherAdapter(
                        currentConditionScreen
                                .findViewById(R.id.current_condition_summary_row_temperature),
                        currentConditionScreenSkin);
            }

            @Override
            public String getConditionTxt(WSIAppSettingsManager wsiAppSettingsManager,
                    Resources res, WeatherForecastObservation forecastObservation) {
                // Passes both temperature readings and the unit settings to StringsHelper, which
                // builds the displayed text. Settings are read on every call, so a unit change
                // shows on the next updateView.
                return StringsHelper.getTemperatureString(res,
                        forecastObservation.getTempF(), forecastObservation.getTempC(), true,
                        null /* null in this case for temperature case*/, wsiAppSettingsManager
                                .getSettings(WSIMapMeasurementUnitsSettings.class));
            }

            @Override
            public String getLabelTxt(Resources res) {
                return res.getString(
                        R.string.current_condition_temperature);
            }

            @Override
            public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager wsiAppSettingsManager) {
                return new CurrentConditionScreenSummaryTemperatureChartAdapter(wsiAppSettingsManager);
            }
        },
        FEELS_LIKE {
            @Override
            public CurrentConditionScreenSparkRowWeatherAdapter createSparkRowAdapter(
                    View currentConditionScreen,
                    CurrentConditionScreenSkin currentConditionScreenSkin) {
                return new CurrentConditionScreenSparkRowWeatherAdapter(
                        currentConditionScreen
                                .findViewById(R.id.current_condition_summary_row_feels_like),
                        currentConditionScreenSkin);
            }

            @Override
            public String getConditionTxt(WSIAppSettingsManager wsiAppSettingsManager, Resources res,
                    WeatherForecastObservation forecastObservation) {
                // Same formatting path as TEMPERATURE, fed with the feels-like readings instead.
                return StringsHelper.getTemperatureString(res,
                        forecastObservation.getFeelsLikeF(), forecastObservation.getFeelsLikeC(),
                        true, null, wsiAppSettingsManager
                                .getSettings(WSIMapMeasurementUnitsSettings.class));
            }

            @Override
            public String getLabelTxt(Resources res) {
                return res.getString(
                        R.string.current_condition_feelsLike);
            }

            @Override
            public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager wsiAppSettingsManager) {
                return new CurrentConditionScreenSummaryFeelsLikeChartAdapter(wsiAppSettingsManager);
            }
        },
        HUMIDITY {
            @Override
            public CurrentConditionScreenSparkRowWeatherAdapter createSparkRowAdapter(
                    View currentConditionScreen,
                    CurrentConditionScreenSkin currentConditionScreenSkin) {
                return new CurrentConditionScreenSparkRowWeatherAdapter(
                        currentConditionScreen
                                .findViewById(R.id.current_condition_summary_row_humidity),
                        currentConditionScreenSkin);
            }

            @Override
            public String getConditionTxt(WSIAppSettingsManager wsiAppSettingsManager, Resources res,
                    WeatherForecastObservation forecastObservation) {
                // No unit settings or resources are used; the reading is concatenated with a
                // percent sign, for example 65 becomes "65%".
                return forecastObservation.getHumidity() + "%";
            }

            @Override
            public String getLabelTxt(Resources res) {
                return res.getString(
                        R.string.current_condition_humidity);
            }

            @Override
            public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager wsiAppSettingsManager) {
                return new CurrentConditionScreenSummaryHumidityChartAdapter(wsiAppSettingsManager);
            }
        },
        DEW_POINT {
            @Override
            public CurrentConditionScreenSparkRowWeatherAdapter createSparkRowAdapter(
                    View currentConditionScreen,
                    CurrentConditionScreenSkin currentConditionScreenSkin) {
                return new CurrentConditionScreenSparkRowWeatherAdapter(
                        currentConditionScreen
                                .findViewById(R.id.current_condition_summary_row_dew_point),
                        currentConditionScreenSkin);
            }

            @Override
            public String getConditionTxt(WSIAppSettingsManager wsiAppSettingsManager, Resources res,
                    WeatherForecastObservation forecastObservation) {
                // Same formatting path as TEMPERATURE, fed with the dew point readings.
                return StringsHelper.getTemperatureString(res,
                        forecastObservation.getDewPtF(), forecastObservation.getDewPtC(), true,
                        null /* null in this case for temperature case*/, wsiAppSettingsManager
                                .getSettings(WSIMapMeasurementUnitsSettings.class));
            }

            @Override
            public String getLabelTxt(Resources res) {
                return res.getString(R.string.current_condition_dewPoint);
            }
            @Override
            public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager wsiAppSettingsManager) {
                return new CurrentConditionScreenSummaryDewPointChartAdapter(wsiAppSettingsManager);
            }
        },
        PRESSURE {
            @Override
            public CurrentConditionScreenSparkRowWeatherAdapter createSparkRowAdapter(
                    View currentConditionScreen,
                    CurrentConditionScreenSkin currentConditionScreenSkin) {
                return new CurrentConditionScreenSparkRowWeatherAdapter(
                        currentConditionScreen
                                .findViewById(R.id.current_condition_summary_row_pressure),
                        currentConditionScreenSkin);
            }

            @Override
            public String getConditionTxt(WSIAppSettingsManager wsiAppSettingsManager, Resources res,
                    WeatherForecastObservation forecastObservation) {
                // The settings are fetched once and used twice: to pick the pressure value from
                // the millibar and inch readings, and to add the matching unit sign.
                final WSIMapMeasurementUnitsSettings wsiMapMeasurementUnitsSettings = wsiAppSettingsManager
                        .getSettings(WSIMapMeasurementUnitsSettings.class);
                return StringsHelper.addPressureUnitsSign(
                        res,
                        ServiceUtils.getActualPressureValue(
                                wsiMapMeasurementUnitsSettings,
                                forecastObservation.getPressureMillibars(),
                                forecastObservation.getPressureInches()),
                        wsiMapMeasurementUnitsSettings.getCurrentPressureUnits(),
                        wsiMapMeasurementUnitsSettings);
            }

            @Override
            public String getLabelTxt(Resources res) {
                return res.getString(R.string.current_condition_pressure);
            }

            @Override
            public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager wsiAppSettingsManager) {
                return new CurrentConditionScreenSummaryPressureChartAdapter(wsiAppSettingsManager);
            }

        },
        VISIBILITY {
            @Override
            public CurrentConditionScreenSparkRowWeatherAdapter createSparkRowAdapter(
                    View currentConditionScreen,
                    CurrentConditionScreenSkin currentConditionScreenSkin) {
                return new CurrentConditionScreenSparkRowWeatherAdapter(
                        currentConditionScreen
                                .findViewById(R.id.current_condition_summary_row_visibility),
                        currentConditionScreenSkin);
            }

            @Override
            public String getConditionTxt(WSIAppSettingsManager wsiAppSettingsManager, Resources res,
                    WeatherForecastObservation forecastObservation) {
                // The raw visibility reading goes to a helper for miles values together with the
                // unit settings, which decide the displayed distance units.
                return StringsHelper.applyDistanceUnitsForMilesValue(
                        res,
                        forecastObservation.getVisibility(),
                        wsiAppSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                );
            }

            @Override
            public String getLabelTxt(Resources res) {
                return res.getString(R.string.current_condition_visibility);
            }

            @Override
            public AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager wsiAppSettingsManager) {
                return new CurrentConditionScreenSummaryVisibilityChartAdapter(wsiAppSettingsManager);
            }
        };

        /**
         * Builds a row adapter for the row view that the constant finds by its own id inside the
         * screen view.
         */
        public abstract CurrentConditionScreenSparkRowWeatherAdapter createSparkRowAdapter(
                View currentConditionScreen,
                CurrentConditionScreenSkin currentConditionScreenSkin);

        /**
         * Formats the current value; it is called only with a non-null observation, since
         * updateView substitutes no_data_sign otherwise.
         */
        public abstract String getConditionTxt(WSIAppSettingsManager wsiAppSettingsManager, Resources res,
                WeatherForecastObservation forecastObservation);

        /**
         * Returns the row label from string resources.
         */
        public abstract String getLabelTxt(Resources res);

        /**
         * Returns a new chart adapter on each call; updateView calls it only once per row, while
         * chartAdapter is null.
         */
        public abstract AbstractWeatherChartAdapter getAdapter(WSIAppSettingsManager wsiAppSettingsManager);
    }


}
