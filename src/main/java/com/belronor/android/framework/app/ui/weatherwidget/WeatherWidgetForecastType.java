/*
 * Lists the forecast types a weather widget can show, each pairing a display-name string resource
 * with a stored-value string resource. getNames resolves the labels in declaration order, so an
 * index into its result equals a type's ordinal. getTypeByValue maps a stored string back to its
 * type.
 */
package com.belronor.android.framework.app.ui.weatherwidget;

import android.content.Context;

import com.belronor.android.framework.app.R;

public enum WeatherWidgetForecastType {
    HOURLY(R.string.weather_widget_forecast_hourly,
            R.string.weather_widget_forecast_hourly_key),
    DAILY(R.string.weather_widget_forecast_daily,
            R.string.weather_widget_forecast_daily_key);

    private int nameResId;
    private int valueResId;

    private WeatherWidgetForecastType(int nameResId, int valueResId) {
        this.nameResId = nameResId;
        this.valueResId = valueResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getValueResId() {
        return valueResId;
    }

    public static String[] getNames(Context context) {
        WeatherWidgetForecastType[] options = WeatherWidgetForecastType.values();
        String[] names = new String[options.length];
        // Keeps the order of values(), which list positions depend on.
        for (int i = 0; i < options.length; i++) {
            names[i] = context.getString(options[i].getNameResId());
        }

        return names;
    }

    /**
     * Compares each type's resolved value string with value. A null or unmatched value returns
     * HOURLY, so callers that need to detect a missing value must test for null themselves.
     */
    public static WeatherWidgetForecastType getTypeByValue(Context context, String value) {
        WeatherWidgetForecastType result = HOURLY;
        WeatherWidgetForecastType[] variants = WeatherWidgetForecastType.values();
        for (WeatherWidgetForecastType variant : variants) {
            String variantValue = context.getString(variant.getValueResId());
            if (variantValue.equals(value)) {
                result = variant;
                break;
            }
        }

        return result;
    }
}
