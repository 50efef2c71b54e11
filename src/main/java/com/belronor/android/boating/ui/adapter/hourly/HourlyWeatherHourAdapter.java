/*
 * Holds the views of one hourly-forecast row, styles their fonts from the skin's
 * HourlyContentPanel once at construction, and fills them from an HourlyForecast on each update. A
 * null forecast resets the row to blank text and the no-data icon. The hour label is formatted in
 * GMT and lowercased, and the icon is looked up by "wx_" plus the icon code. Wind and temperature
 * text follow the measurement-units settings taken from the settings manager.
 */
package com.belronor.android.boating.ui.adapter.hourly;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.HourlyContentPanel;
import com.belronor.android.boating.utils.BoatingAppUtilConstants;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.ui.widget.StrokableTextView;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.intellicast.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HourlyWeatherHourAdapter {
    
    /**
     * Computed once when the class loads, so every row shares the same pixel value for the 5 dip
     * hour indent.
     */
    private static final int HOUR_LEFT_PADDING = UnitsConvertor.convertDipToPx(5);
    
    private StrokableTextView hour;
    
    private ImageView weatherIcon;

    private TextView conditions;

    private TextView precip;

    private TextView wind;

    private TextView temp;
    
    public HourlyWeatherHourAdapter(View hourRow, HourlyContentPanel contentSkin) {
        init(hourRow, contentSkin);
    }
    
    private void init(View hourRow, HourlyContentPanel contentSkin) {
        
        hour = (StrokableTextView) hourRow.findViewById(R.id.hourly_list_row_hour);
        SkinHelper.applyFontConfig(
                contentSkin.getHourText().getCurrentTextFont(),
                hour);
        // setPadding replaces all four sides, so any top, right or bottom padding from the layout
        // becomes zero.
        hour.setPadding(HOUR_LEFT_PADDING, 0, 0, 0);        
        
        weatherIcon = (ImageView) hourRow.findViewById(R.id.hourly_list_row_weather_icon);
        
        conditions = (TextView) hourRow.findViewById(R.id.hourly_list_row_conditions);        
        SkinHelper.applyFontConfig(
                contentSkin.getConditionTextFont(),
                conditions);        
        
        precip = (TextView) hourRow.findViewById(R.id.hourly_list_row_precip);
        SkinHelper.applyFontConfig(
                contentSkin.getPrecipitationTextFont(),
                precip);
        
        wind = (TextView) hourRow.findViewById(R.id.hourly_list_row_wind);
        SkinHelper.applyFontConfig(
                contentSkin.getWindTextFont(),
                wind);
        
        temp = (TextView) hourRow.findViewById(R.id.hourly_list_row_temp);
        SkinHelper.applyFontConfig(
                contentSkin.getTempTextFont(),
                temp);                        
    }
    
    /**
     * Blanks every text and shows the no-data icon; updateWithData calls this for a null forecast
     * so a reused row keeps no stale values.
     */
    public void reset() {

        hour.setText("");        
        
        weatherIcon.setImageResource(Constants.NO_DATA_ICON_ID);

        conditions.setText("");

        precip.setText("");

        wind.setText("");

        temp.setText("");
    }
    
    public void updateWithData(HourlyForecast forecast, WSIAppSettingsManager settingsManager) {
                
        if (forecast == null) {            
            reset();
        } else {

            // The 12- or 24-hour pattern is chosen from the hour view's context on every update.
            final SimpleDateFormat formatter = 
                    new SimpleDateFormat(DateTimeHelper.chooseFormat(
                            R.string.hourly_forecast_time_pattern,
                            R.string.hourly_forecast_time_pattern_h24, hour.getContext()));
            // Formatting in GMT prints the stored Date's GMT fields, so the shown hour does not
            // depend on the device's time zone.
            formatter.setTimeZone(BoatingAppUtilConstants.GMT);
            setFormattedDate(forecast.getValidDateLocal(), hour, formatter, true);
            
            // An icon code of 12 looks up "wx_12"; when no drawable has that name, the no-data
            // icon is used.
            weatherIcon.setImageResource(ResourceUtils.getDrawableResourceId(
                    "wx_" + forecast.getIconCode(), weatherIcon.getContext(), Constants.NO_DATA_ICON_ID));
            conditions.setText(forecast.getSkyDescription());        
                
            final WSIMapMeasurementUnitsSettings measBoatingAppSettings =
                     settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
            
            precip.setText(forecast.getPrecipChance()+"%");
            // All three wind speeds are passed so the helper can pick the one matching the user's
            // unit setting.
            wind.setText(
                    StringsHelper.getWindString(
                        forecast.getWndSpdMph(), forecast.getWndSpdKm(), forecast.getWndSpdKn(),
                        forecast.getWndDirCardinal(), 
                        measBoatingAppSettings));
        
            temp.setText(
                    StringsHelper.getTemperatureString(
                        temp.getResources(), forecast.getTempF(), forecast.getTempC(), 
                        true, null, 
                        measBoatingAppSettings));                            
        }            
    }
    
    /**
     * A null date yields empty text; with lw true the result is lowercased, so "3 PM" shows as "3
     * pm".
     */
    private void setFormattedDate(Date d, TextView v,
            final DateFormat formatter, boolean lw) {
        v.setText((d == null) ? "" : lw ? formatter.format(d).toLowerCase() : formatter.format(d));
    }
}
