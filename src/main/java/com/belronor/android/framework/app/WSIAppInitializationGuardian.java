/*
 * Decides whether, and with which station setup, the app is initialized in the current process.
 * attemptInit first looks up this process among the running ones and skips initialization when its
 * name differs from the package name. It then resolves the station setup from the station_set
 * resource and the stored selection. Only when a StationConfig can be built does performAppInit
 * create the settings, location, weather and push managers, the data layer accessor, security,
 * analytics and gamification, and wire listeners between them. A status integer in default
 * preferences records which station broadcast was last sent, so each broadcast goes out again only
 * after the state flips.
 */
package com.belronor.android.framework.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.app.analytics.CompositeAnalyticsProvider;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.notification.PushNotificationManager;
import com.belronor.android.framework.app.notification.PushNotificationManagerFactory;
import com.belronor.android.framework.app.security.SecurityGuardian;
import com.belronor.android.framework.app.security.SecurityGuardianFactory;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.WSIAppSettingsManagerFactory;
import com.belronor.android.framework.app.settings.analytics.WSIAppAnalyticsSettings;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.weather.WeatherDataServiceHelper;
import com.belronor.android.framework.app.weather.WeatherForecastDataProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.List;

/**
 * Guards the initialization for WSI application.
 */
public class WSIAppInitializationGuardian {
    private static final String TAG = WSIAppInitializationGuardian.class.getSimpleName();

    /**
     * Set only at the end of performAppInit, after the accessor and providers are in place.
     */
    private boolean mInitialized;
    private WSIApp mApp;
    /**
     * Parsed lazily by getStations and then cached for the guardian's lifetime.
     */
    private String[] mStations;

    private static final String STATION_LIST_SEPARATOR = ":";

    private static final String KEY_CONFIGURED_STATION = "configured_station";

    /**
     * Values of the persisted notification status. Only NOT_CONFIGURED_NOTIFIED and
     * CONFIGURED_NOTIFIED are written; the other two serve only as read defaults.
     */
    private static final int STATUS_NOT_CONFIGURED_NOT_NOTIFIED = 0;
    private static final int STATUS_NOT_CONFIGURED_NOTIFIED = 1;
    private static final int STATUS_CONFIGURED_NOT_NOTIFIED = 2;
    private static final int STATUS_CONFIGURED_NOTIFIED = 3;

    private static final String KEY_STATION_CONFIG_NOTIF_STATUS = "station_config_notif_status";

    public WSIAppInitializationGuardian(WSIApp app) {
        mApp = app;
    }

    /**
     * @return true if WSIApp init already performed
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    public void attemptInit() {
        // The loop finds this process by pid. The process named after the package breaks out and
        // initializes; any other name returns with nothing set up. If the pid is not listed, the
        // loop ends and initialization proceeds.
        ActivityManager actManager = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = actManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo i : procInfos) {
            if (i.pid == android.os.Process.myPid()
                    && (mApp.getPackageName().equals(i.processName))) {
                if (MapConfigInfo.DEBUG) {
                    Log.d(TAG, "attemptInit :: process[name = " + i.processName
                        + "; pid = " + i.pid + "] main process - init required");
                }
                break;
            }

            if (i.pid == android.os.Process.myPid()
                    && !(mApp.getPackageName().equals(i.processName))) {
                if (MapConfigInfo.DEBUG) {
                    Log.d(TAG, "attemptInit :: process[name = " + i.processName
                            + "; pid = " + i.pid + "] worker process - no init required");
                }
                return;
            }
        }
        if (processConfiguredStations()) {
            performAppInit();
        }
    }

    /**
     * @return empty array if no stations specified, array of string for stations
     */
    public String[] getStations() {
        if (mStations == null) {
            // For example, "a:b:c" gives three codes, while an empty resource splits to one empty
            // string and becomes no stations.
            mStations = mApp.getString(R.string.station_set).split(STATION_LIST_SEPARATOR);
            if (mStations.length == 1 || mStations[0].length() == 0) {
                mStations = new String[0];
            }
        }
        return mStations;
    }

    public boolean hasStations() {
        if (mStations == null) {
            // Ensures mStations has been parsed before its length is read.
            getStations();
        }
        return mStations.length != 0;
    }

    public void saveStationSelection(String selectedStation) {
        // Read back by getConfiguredStation on the next attemptInit; this call does not
        // reinitialize the app itself.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(KEY_CONFIGURED_STATION, selectedStation).commit();
    }

    public void resetStation() {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .remove(KEY_CONFIGURED_STATION).commit();
    }

    public void initAnalytics() {
        // Reads settings through the data layer accessor, so it must run after
        // setDataLayerAccessor.
        mApp.setAnalyticsProvider(new CompositeAnalyticsProvider(
                mApp.getDataLayerAccessor().getSettingsManager()
                        .getSettings(WSIAppAnalyticsSettings.class).getAnalyticsSettings(), mApp));
    }

    public void initGamification() {
        mApp.setGamificationProvider(mApp.getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIAppGamificationSettings.class)
                .getGamificationType()
                .createGamificationProvider(mApp));
    }

    protected void performAppInit() {
        //SETTINGS
        WSIAppSettingsManager settingsManager = createSettingsManager();

        // Settings are initialized before any consumer reads them, such as the alert-data flag
        // read a few lines below.
        settingsManager.init();

        //LOCATION
        LocationManager locationManager = new LocationManager(
                mApp, PreferenceManager.getDefaultSharedPreferences(mApp),
                settingsManager, 1800000L);

        //WEATHER
        WeatherForecastDataProvider weatherDataProvider = new WeatherForecastDataProvider(settingsManager, mApp);
        // Alert downloads follow the UI setting for displaying alert data.
        weatherDataProvider.enableDownloadingOfWeatherAlertData(settingsManager.getSettings(WSIAppUiSettings.class).isDisplayAlertData());
        WeatherDataServiceHelper weatherDataServiceHelper = new WeatherDataServiceHelper(mApp, locationManager);
        settingsManager.setWeatherServiceHelper(weatherDataServiceHelper);


        //push notifications
        PushNotificationManager pushNotificationManager = PushNotificationManagerFactory.createPushNotificationManager(mApp,
                settingsManager, locationManager);
        // The weather provider also receives incoming push notifications.
        pushNotificationManager.registerOnPushNotificationReceivedListener(weatherDataProvider);

        //data access
        WSIAppDataLayerAccessor dataLayerAccessor = new WSIAppDataLayerAccessor(
                locationManager, weatherDataProvider, settingsManager,
                pushNotificationManager);

        // Set before initAnalytics and initGamification, which reach the settings through
        // mApp.getDataLayerAccessor().
        mApp.setDataLayerAccessor(dataLayerAccessor);

        SecurityGuardian security = SecurityGuardianFactory
                .buildGuardian(mApp, settingsManager.getSettings(WSIAppAuthenticationSettings.class));
        mApp.setSecurity(security);

        //Analytics
        initAnalytics();

        //gamification
        initGamification();

        //Listeners
        locationManager.registerHomeLocationChangeListener(weatherDataServiceHelper);
        // The service helper and the weather provider both follow home and mobile location
        // changes; only the provider also follows current-location changes.
        locationManager.registerMobileLocationStateListener(weatherDataServiceHelper);

        locationManager.registerHomeLocationChangeListener(weatherDataProvider);
        locationManager.registerMobileLocationStateListener(weatherDataProvider);
        locationManager.registerCurrentLocationChangeListener(weatherDataProvider);

        // Set before the broadcast below, so isInitialized already returns true when the broadcast
        // is sent.
        mInitialized = true;
        
        //station configuration update
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // The default CONFIGURED_NOT_NOTIFIED makes the first configured run broadcast. After a
        // not-configured notification the status is 1, so configuring a station later broadcasts
        // again.
        if (prefs.getInt(KEY_STATION_CONFIG_NOTIF_STATUS, STATUS_CONFIGURED_NOT_NOTIFIED) != STATUS_CONFIGURED_NOTIFIED) {
            Intent notifyStationConfiguredIntent = new Intent(mApp, mApp.getStationConfigurationReceiverClass());
            notifyStationConfiguredIntent.setAction("wsi.intent.action.framework.app.STATION_CONFIGURED");
            mApp.sendBroadcast(notifyStationConfiguredIntent);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_STATION_CONFIG_NOTIF_STATUS, STATUS_CONFIGURED_NOTIFIED);
            editor.commit();
        }
    }

    protected WSIAppSettingsManager createSettingsManager() {
        return WSIAppSettingsManagerFactory.createSettingsManager(mApp);
    }

    /**
     * @return false if app cannot proceed further due to no configured station for multi-stations
     *          application
     */
    private boolean processConfiguredStations() {
        boolean proceed = true;
        // Three outcomes are possible. A stationless setup builds a StationConfig with an empty
        // prefix. A stored station builds one for that code. A station list with no stored choice
        // sends the not-configured broadcast and stops initialization.
        if (hasStations()) {
            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "has stations");
            }
            String configuredStation = getConfiguredStation();
            // A stored code whose resources are missing makes the StationConfig constructor throw
            // IllegalArgumentException, which propagates out of attemptInit.
            if (!"".equals(configuredStation)) {
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "configured station = " + configuredStation);
                }
                //configured station
                mApp.setStationConfig(new StationConfig(configuredStation, mApp));
            } else {
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "no station configured");
                }
                notifyStationNotConfigured();
                proceed = false;
            }
        } else {
            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "stationless setup");
            }
            //stationless set up
            mApp.setStationConfig(new StationConfig(mApp));
        }

        return proceed;
    }

    private void notifyStationNotConfigured() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // The default 0 means the first unconfigured start broadcasts. A configured status of 3,
        // for example after resetStation, also triggers the broadcast again.
        int status = prefs.getInt(KEY_STATION_CONFIG_NOTIF_STATUS, STATUS_NOT_CONFIGURED_NOT_NOTIFIED);
        if (status != STATUS_NOT_CONFIGURED_NOTIFIED) {
            Intent notifyStationNotConfiguredIntent = new Intent(mApp, mApp.getStationConfigurationReceiverClass());
            notifyStationNotConfiguredIntent.setAction("wsi.intent.action.framework.app.STATION_NOT_CONFIGURED");
            mApp.sendBroadcast(notifyStationNotConfiguredIntent);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_STATION_CONFIG_NOTIF_STATUS, STATUS_NOT_CONFIGURED_NOTIFIED);
            editor.commit();
        }
    }

    private String getConfiguredStation() {
        // "" doubles as "nothing stored", matching the empty check in processConfiguredStations.
        String configuredStation = PreferenceManager.getDefaultSharedPreferences(mApp).getString(
                KEY_CONFIGURED_STATION, "");

        return configuredStation;
    }
}
