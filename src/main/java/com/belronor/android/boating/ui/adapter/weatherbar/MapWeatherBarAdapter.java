/*
 * Fills a map weather bar from a WeatherInfo with a sky icon, the current temperature and a
 * six-hour forecast phrase placed after an inline label. The constructor finds and skins the four
 * child views once. updateView picks the phrase source (the SUN phrase, else the day phrase with a
 * night fallback, else the night phrase) and the observation (SUN first, then the regular one). It
 * writes Celsius or Fahrenheit text according to the map measurement-units settings read through
 * the manager stored at construction. reset restores a zero temperature and the no-data icon.
 */
package com.belronor.android.boating.ui.adapter.weatherbar;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.boating.app.settings.skin.MapWeatherBarSkin;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SkinHelper;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.intellicast.R;

/**
 * {@link WeatherViewAdapter} implementation for map weather bar.
 * 
 */
public class MapWeatherBarAdapter extends WeatherViewAdapter {

    private ImageView currentSkySummary;
    private TextView currentTemperatureLabel;
    private TextView nextSixHoursLabel;
    private TextView nextSixHoursValue;
    /**
     * Unit choices in the helper methods read this stored manager, not the one passed to
     * updateView.
     */
    private WSIAppSettingsManager mSettingsManager;

    public MapWeatherBarAdapter( final WSIAppSettingsManager settingsManager, View weatherbar,
            final MapWeatherBarSkin mapWeatherBarSkin ) {
        mSettingsManager = settingsManager;
        // The weatherbar view must contain all four child ids, because each view found is used
        // straight away and a missing one would throw a NullPointerException.
        initComponents( weatherbar, mapWeatherBarSkin );
    }

    /**
     * Initializes map weather bar components.
     */
    private void initComponents( View weatherbar, final MapWeatherBarSkin mapWeatherBarSkin ) {

        currentSkySummary = (ImageView) weatherbar.findViewById( R.id.map_control_bar_current_day_summary_image );
        // Shows the no-data icon until the first updateView call replaces it.
        currentSkySummary.setImageResource( Constants.NO_DATA_ICON_ID );

        currentTemperatureLabel = (TextView) weatherbar.findViewById( R.id.map_control_bar_current_day_summary_temperature );
        SkinHelper.applyFontConfig( mapWeatherBarSkin.getCurrentTemperatureFont(), currentTemperatureLabel );

        nextSixHoursLabel = (TextView) weatherbar.findViewById( R.id.map_control_bar_six_hour_forecast_label );
        SkinHelper.applyFontConfig( mapWeatherBarSkin.getNextSixHoursLabelFont(), nextSixHoursLabel );
        // The label text is built by replacing the literal "%d" in the next_n_hours string with 6
        // and appending a colon. It must be set here because wrapTextAroundLabel measures this
        // text to size its padding.
        nextSixHoursLabel.setText( nextSixHoursLabel.getResources().getString( R.string.next_n_hours )
                .replace( "%d", "6" ) + ":" );

        nextSixHoursValue = (TextView) weatherbar.findViewById( R.id.map_control_bar_six_hour_forecast_value );
        SkinHelper.applyFontConfig( mapWeatherBarSkin.getNextSixHoursValueFont(), nextSixHoursValue );
    }

    @Override
    protected void updateView( WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager ) {
        // These resources serve both the data-source check and the temperature and no-data
        // strings.
        final Resources res = nextSixHoursLabel.getContext().getResources();
        // The SUN branch is taken only when the SUN source is in use and its phrase is non-empty;
        // otherwise the day/night branches run.
        if( weatherInfo.useSunDataSource( res ) && !TextUtils.isEmpty( weatherInfo.getForecastPhrase() ) ) {
            // SUN data source: show its forecast phrase
            wrapTextAroundLabel( nextSixHoursLabel, nextSixHoursValue, weatherInfo.getForecastPhrase() );
        } else if( weatherInfo.isDayTime() ) {
            // day: show the day phrase, falling back to the night phrase
            String dayPhraseF = weatherInfo.getDailyForecast( 1 ).getPhraseDayF();
            // Daily forecast index 1 supplies both phrases, and each unit's day phrase falls back
            // to its night phrase independently of the other unit.
            String dayPhraseC = weatherInfo.getDailyForecast( 1 ).getPhraseDayC();
            if( TextUtils.isEmpty( dayPhraseF ) ) {
                dayPhraseF = weatherInfo.getDailyForecast( 1 ).getPhraseNightF();
            }
            if( TextUtils.isEmpty( dayPhraseC ) ) {
                dayPhraseC = weatherInfo.getDailyForecast( 1 ).getPhraseNightC();
            }
            updatNextSixHoursLabel( dayPhraseF, dayPhraseC );
        } else {
            // night: show the night phrase
            updatNextSixHoursLabel( weatherInfo.getDailyForecast( 1 ).getPhraseNightF(), weatherInfo.getDailyForecast( 1 )
                    .getPhraseNightC() );
        }

        // Prefers the SUN observation; if both observations are null, the temperature shows the
        // no-data sign and the icon name is built from an empty code.
        WeatherForecastObservation forecastObs = weatherInfo.getCurrentForecastObsSun();
        if( forecastObs == null ){
            forecastObs = weatherInfo.getCurrentForecastObs();
        }
        updateCurrentTempLabel( res, forecastObs );
        // The drawable name is "wx_" plus the icon code, so code 32 looks up "wx_32". The no-data
        // icon id is passed as the fallback id.
        currentSkySummary.setImageResource( ResourceUtils.getDrawableResourceId( "wx_" + (( forecastObs == null ) ? "" : forecastObs.getIconCode()),
                currentSkySummary.getContext(), Constants.NO_DATA_ICON_ID ) );
    }

    private void updatNextSixHoursLabel( final String phraseF, final String phraseC ) {
        // Only the C and F cases write text; any other unit value leaves the phrase views as they
        // were.
        switch( mSettingsManager.getSettings( WSIMapMeasurementUnitsSettings.class ).getCurrentTemperatureUnits() ) {
        case C:
            wrapTextAroundLabel( nextSixHoursLabel, nextSixHoursValue, phraseC );
            break;

        case F:
            wrapTextAroundLabel( nextSixHoursLabel, nextSixHoursValue, phraseF );
            break;
        }
    }

    private void updateCurrentTempLabel( final Resources res, final WeatherForecastObservation forecastObs ) {
        // Starts as the no-data sign and keeps it when there is no observation; the degree sign is
        // appended only when an observation exists.
        String txt = res.getString( R.string.no_data_sign );
        if( forecastObs != null ) {
            switch( mSettingsManager.getSettings( WSIMapMeasurementUnitsSettings.class ).getCurrentTemperatureUnits() ) {
            case C:
                txt = String.valueOf( forecastObs.getTempC() );
                break;

            case F:
                txt = String.valueOf( forecastObs.getTempF() );
                break;
            }
            txt = txt + res.getString( R.string.degree_sign );
        }
        currentTemperatureLabel.setText( txt );
    }

    /**
     * Uses label and value length and label font to set padding string into value TextView if it is needed to wrap label and value string.
     * 
     * @param label
     *            - the label TextView
     * @param value
     *            - the value TextView
     * @param source
     *            - the text that will be set to value TextView
     */
    private void wrapTextAroundLabel( TextView label, TextView value, String source ) {
        StringBuilder sb = new StringBuilder();
        if( TextUtils.isEmpty( source ) ) {
            // An empty or null phrase hides both the label and the value, so no bare label is left
            // showing.
            label.setVisibility( View.GONE );
            value.setVisibility( View.GONE );
        } else {
            label.setVisibility( View.VISIBLE );
            value.setVisibility( View.VISIBLE );
            // The label width plus 5 pixels, divided by the width of one space and rounded up,
            // gives the number of leading spaces. For example, a 100 px label with 4 px spaces
            // gives 105 / 4 = 26.25, which becomes 27 spaces, so the phrase starts just past where
            // the label ends.
            float labelWidth = 5 + label.getPaint().measureText( label.getText(), 0, label.getText().length() );
            float spaceWidth = label.getPaint().measureText( " " );

            int numberOfSpaces = (int) Math.ceil( labelWidth / spaceWidth );
            for( int i = 0 ; i < numberOfSpaces ; i++ ) {
                sb.append( " " );
            }
            sb.append( source );
            value.setText( sb );
        }
    }

    @Override
    public void reset() {
        // The base reset runs first. The temperature is then set to "0" plus the degree sign, and
        // the icon to no-data; the phrase views keep their last text.
        super.reset();

        String zeroTemp = "0" + currentSkySummary.getResources().getString( R.string.degree_sign );
        currentTemperatureLabel.setText( zeroTemp );
        currentSkySummary.setImageResource( Constants.NO_DATA_ICON_ID );
    }

}
