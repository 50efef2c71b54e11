/*
 * Extends a weather-bar day panel with a date label: it finds and styles the label at
 * construction, writes the forecast's month-and-day date after the base fields on each update, and
 * blanks the label after the base reset.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.view.View;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.TenDayPanel;
import com.belronor.android.boating.ui.adapter.weatherbar.MapWeatherBarDayAdapter;
import com.belronor.android.boating.utils.BoatingAppUtilConstants;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.intellicast.R;

import java.text.SimpleDateFormat;

public class TenDayWeatherBarDayAdapter extends MapWeatherBarDayAdapter {
    private TextView date;

    public TenDayWeatherBarDayAdapter(View dayPanel, TenDayPanel weatherBarSkin,
            WeatherTextPanel tempMinSkin, WeatherTextPanel tempMaxSkin,
            WeatherTextPanel precipPercents, SimpleTextView dayOfWeekSkin) {
        super(dayPanel, weatherBarSkin, tempMinSkin, tempMaxSkin, precipPercents, dayOfWeekSkin);
        init(dayPanel, weatherBarSkin);
    }

    private void init(View dayPanel, TenDayPanel weatherBarSkin) {
        date = (TextView) dayPanel.findViewById(R.id.weather_bar_day_date_text);
        SkinHelper.applyFontConfig(weatherBarSkin.getDayTextFont(), date);
    }

    public void updateWithData(DailyForecast forecast,
                               WSIAppSettingsManager settingsManager) {
        super.updateWithData(forecast, settingsManager);
        // date
        SimpleDateFormat formater =
                new SimpleDateFormat(date.getResources().getString(R.string.ten_day_month_day_pattern));
        // Formatting in GMT instead of the device's zone keeps the printed day from shifting with
        // the device's time-zone offset.
        formater.setTimeZone(BoatingAppUtilConstants.GMT);
        date.setText(formater.format(forecast.getValidDateLocal()));
    }

    public void reset() {
        super.reset();
        date.setText("");
    }
}
