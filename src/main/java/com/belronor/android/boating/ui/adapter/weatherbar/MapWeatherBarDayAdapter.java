/*
 * Binds one DailyForecast to a single day panel: day-of-week name, low and high temperatures,
 * precipitation chance and weather icon. The constructor stores the panel and init finds and skins
 * its child views. updateWithData formats the temperatures and day name through StringsHelper,
 * using the measurement-units settings passed on each call, and reset puts back placeholder
 * values. The precipitation view is optional: both skinning and updating skip it when the layout
 * lacks it.
 */
package com.belronor.android.boating.ui.adapter.weatherbar;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.boating.utils.BoatingAppUtilConstants;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.SimpleWeatherPanel;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;
import com.belronor.android.framework.app.ui.widget.StrokableTextView;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;

/**
 * Daily forecast panel adapter.
 * 
 */

public class MapWeatherBarDayAdapter {

    private View dayPanel;
    private StrokableTextView day;
    private TextView tempMin;
    private TextView tempMax;
    private TextView precipPercentsLabel;
    private ImageView weatherIcon;

    public MapWeatherBarDayAdapter( final View dayPanel, final SimpleWeatherPanel weatherBarSkin,
            final WeatherTextPanel tempMinSkin, final WeatherTextPanel tempMaxSkin, final WeatherTextPanel precipPercents,
            final SimpleTextView dayOfWeekSkin ) {
        this.dayPanel = dayPanel;
        // init must run here, since updateWithData and reset use the views it looks up.
        init( weatherBarSkin, tempMinSkin, tempMaxSkin, precipPercents, dayOfWeekSkin );
    }

    /**
     * Updates daily panel with data.
     * 
     * @param forecast
     *            daily forecast information.
     */
    public void updateWithData( final DailyForecast forecast, final WSIAppSettingsManager settingsManager ) {
        // Resources come from the day view and feed the temperature and day-name formatting.
        final Resources res = day.getResources();
        WSIMapMeasurementUnitsSettings measurementUnitsSettings = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        
        // Both Fahrenheit and Celsius values are handed over, and the units settings decide which
        // is shown; the true and null arguments are passed as they stand.
        tempMin.setText( StringsHelper.getTemperatureString( res, forecast.getLoTempF(), 
        		forecast.getLoTempC(), true, null, measurementUnitsSettings) );
        tempMax.setText( StringsHelper
                .getTemperatureString( res, forecast.getHiTempF(), forecast.getHiTempC(), true, null, measurementUnitsSettings ) );
        
        // A layout without the precipitation view yields null here; otherwise a chance of 40 is
        // shown as "40%".
        if( precipPercentsLabel != null ){
            precipPercentsLabel.setText( String.valueOf( forecast.getPrecipChance() ) + "%" );
        }
        
        // The icon is resolved as "wx_" plus the icon code, with the no-data icon passed as the
        // fallback id.
        weatherIcon.setImageResource( ResourceUtils.getDrawableResourceId( "wx_" + forecast.getIconCode(), weatherIcon.getContext(),
                Constants.NO_DATA_ICON_ID ) );
        day.setText( StringsHelper.getDayOfWeek( forecast.getValidDateLocal(), true, res, measurementUnitsSettings ) );
    }

    public void reset() {
        // The precipitation label is not reset and keeps its last value, while the day shows the
        // NO_DATA constant and both temperatures show "0" plus the degree sign.
        day.setText( BoatingAppUtilConstants.NO_DATA );
        final Resources res = day.getResources();
        String zeroTemp = "0" + res.getString( R.string.degree_sign );
        tempMin.setText( zeroTemp );
        tempMax.setText( zeroTemp );
        weatherIcon.setImageResource( Constants.NO_DATA_ICON_ID );
    }

    public View getView() {
        return dayPanel;
    }

    private void init( final SimpleWeatherPanel weatherBarSkin, final WeatherTextPanel tempMinSkin, final WeatherTextPanel tempMaxSkin,
            final WeatherTextPanel precipPercents, final SimpleTextView dayOfWeekSkin ) {

        // The layout must contain weather_bar_panel; its background takes the skin's color.
        dayPanel.findViewById( R.id.weather_bar_panel ).setBackgroundColor( weatherBarSkin.getBackgroundColor() );
        // The day view must be a StrokableTextView in the layout, or this cast throws a
        // ClassCastException.
        day = (StrokableTextView) dayPanel.findViewById( R.id.weather_bar_day_day_text );
        SkinHelper.skinTextView( dayOfWeekSkin, day );

        tempMin = (TextView) dayPanel.findViewById( R.id.weather_bar_day_temp_min );
        skinTempPanel( tempMin, tempMinSkin );

        tempMax = (TextView) dayPanel.findViewById( R.id.weather_bar_day_temp_max );
        skinTempPanel( tempMax, tempMaxSkin );
        
        // The precipitation view may be absent, and skinTempPanel tolerates the resulting null.
        precipPercentsLabel = (TextView) dayPanel.findViewById( R.id.weather_bar_day_precip );
        skinTempPanel( precipPercentsLabel, precipPercents );

        weatherIcon = (ImageView) dayPanel.findViewById( R.id.weather_bar_day_weather_icon );
    }

    /**
     * Null views are skipped. Otherwise the view gets the skin's background color and the skin's
     * text font.
     */
    private void skinTempPanel( TextView tempPanel, WeatherTextPanel tempSkin ) {
        if( tempPanel  != null ){
            tempPanel.setBackgroundColor( tempSkin.getBackgroundColor() );
            SkinHelper.applyFontConfig( tempSkin.getCurrentTextFont(), tempPanel);
        }
    }
}
