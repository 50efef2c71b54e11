/*
 * Gathers the data layer objects in one holder: four are passed in by the caller and the two feed
 * providers are created here. Every field is final, so each getter returns the same instance for
 * the accessor's whole life.
 */
package com.belronor.android.framework.app;

import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.mrss.MRSSDataProvider;
import com.belronor.android.framework.app.notification.PushNotificationManager;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherForecastDataProvider;

/**
 * Holds the application's data layer: the locations, the weather provider, the settings, the push
 * manager and the RSS and media RSS providers. Built once by WSIAppInitializationGuardian; every
 * screen reaches it through WSIApp.getDataLayerAccessor().
 */
public class WSIAppDataLayerAccessor {

    private final LocationManager mLocationManager;
    private final WeatherForecastDataProvider mWeatherDataProvider;
    private final WSIAppSettingsManager mSettingsManager;
    private final PushNotificationManager mPushNotificationManager;
    private final RSSDataProvider mRSSDataProvider;
    private final MRSSDataProvider mMediaRSSDataProvider;

    /**
     * The four arguments are stored as given and never checked for null.
     */
    public WSIAppDataLayerAccessor(LocationManager locationManager,
            WeatherForecastDataProvider weatherDataProvider,
            WSIAppSettingsManager settingsManager,
            PushNotificationManager pushNotificationManager) {
        mLocationManager = locationManager;
        mWeatherDataProvider = weatherDataProvider;
        mSettingsManager = settingsManager;
        mPushNotificationManager = pushNotificationManager;
        // The feeds are configured by the screens that show them, so both providers start empty.
        mRSSDataProvider = new RSSDataProvider();
        mMediaRSSDataProvider = new MRSSDataProvider();
    }

    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    public WeatherForecastDataProvider getWeatherDataProvider() {
        return mWeatherDataProvider;
    }

    public WSIAppSettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    public PushNotificationManager getPushNotificationManager() {
        return mPushNotificationManager;
    }

    public RSSDataProvider getRSSDataProvider() {
        return mRSSDataProvider;
    }

    public MRSSDataProvider getMediaRSSDataProvider() {
        return mMediaRSSDataProvider;
    }
}
