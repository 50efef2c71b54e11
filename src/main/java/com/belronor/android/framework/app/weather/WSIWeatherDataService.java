package com.belronor.android.framework.app.weather;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.WSIAppDataLayerAccessor;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WeatherAlertNotificationMode;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;

/**
 * Service that retrieves weather data for the home location and updates the
 * status bar notification and the home screen widgets with it.
 * An intent with the action
 * wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED
 * makes the notification and widgets show a message about the station not being configured.
 */
public class WSIWeatherDataService extends IntentService implements WeatherInfoUpdateListener,
                                                                    Handler.Callback {

    public final static String TAG = "WSIWeatherDataService";

    private static final int LED_LIGHT_COLOR_ALPHA = 0xFF000000;
    private static final int NOTIFICATION_DEFAULTS_MASK = 0x000000FF;
    private static final int RGB_BITWISE_SHIFT = 8;

    protected static final int MESSAGE_SUCCESSFUL_UPDATE = 0x68;

    private long mWeatherInfoUpdateTime = 0;

    private WSIApp mWsiApp;
    private WSIAppDataLayerAccessor mDataLayerAccessor;
    private NotificationManager mNotificationManager;

    // widget stuff
    private static Class<?>[] sKnownWidgets = null;
    private PendingIntent mAcknowledgementActivityIntent;
    private PendingIntent mAcknowledgementActivityIntentWithAlert;

    private Location mHomeLocation;

    private boolean mInitialized;

    private boolean mStatusBarNotificationEnabled;
    private boolean mWeatherWidgetEnabled;

    private final Handler mUiThreadHandler = new Handler(this);

    private boolean mWeatherInfoUpdateTimeInitialized;

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();       
        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);       
    }
    /**
     * Instantiates a new weather data service.
     */
    public WSIWeatherDataService() {
        super("WSIWeatherDataService");
    }

    /**
     * Generates a click-through intent that launches the Activity
     * appropriate to the weather status notification that is being updated. If the
     * user clicks on that notification, the appropriate Activity will be displayed
     * (whether the notification is for an Alert or a regular status update).
     *
     * @param alertVisible whether there is an Alert currently active
     * @return the intent to show the appropriate Activity upon click-through
     */
    private PendingIntent getAcknowledgementActivityPendingIntent(boolean alertVisible) {
        PendingIntent result;

        if (alertVisible) {
            // Created lazily and cached for the life of this service instance. Later calls reuse
            // the same PendingIntent.
            if (mAcknowledgementActivityIntentWithAlert == null) {
                Intent intent = new Intent(getApplicationContext(),
                        mWsiApp.getAcknowledgementActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Both pending intents use request code 0. The action is what makes this Intent
                // differ from the plain one, so the system keeps two separate PendingIntents.
                // Extras alone would not be enough for that.
                intent.setAction("wsi.intent.action.framework.app.ACKNOWLEDGE_ALERT");
                intent.putExtra("wsi.intent.action.framework.app.extra.ALERT_VISIBLE", true);
                mAcknowledgementActivityIntentWithAlert = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent, 0);
            }
            result = mAcknowledgementActivityIntentWithAlert;
        } else {
            if (mAcknowledgementActivityIntent == null) {
                Intent intent = new Intent(getApplicationContext(),
                        mWsiApp.getAcknowledgementActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAcknowledgementActivityIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, intent, 0);
            }
            result = mAcknowledgementActivityIntent;
        }

        return result;
    }

    /**
     * Update the current status bar notification with something to display.
     *
     * @param iconId the resource ID of the icon to display
     * @param tickerText the small text that temporarily shows up in the status bar
     * @param views the details to display in the status bar notification
     */
    private void updateNotification(int iconId, String tickerText, RemoteViews views) {
        updateNotification(iconId, tickerText, views, getAcknowledgementActivityPendingIntent(false));
    }

    /**
     * Update the current status bar notification with something to display.
     *
     * @param iconId the resource ID of the icon to display
     * @param tickerText the small text that temporarily shows up in the status bar
     * @param views the details to display in the status bar notification
     * @param pendingIntent - pending intent for notification
     */
    private void updateNotification(int iconId, String tickerText, RemoteViews views, PendingIntent pendingIntent) {
        updateNotification(iconId, tickerText, views, pendingIntent, 0);
    }

    /**
     * Update the current status bar notification with something to display.
     * @param iconId  status icon image resource ID
     * @param tickerText text to display in notification bar
     * @param views content view for status bar
     * @param pendingIntent pending intent for notification
     * @param options if color is present, flashing mode is unconditionally turned
     *  on (using the defined LEDLight color), otherwise flashing mode is set to
     *  be off. Color is unpacked from bits 31..8 of the field starting from LEDLight
     *  lowest bit. Bits 7-0 should set required default settings.
     */
    private void updateNotification(int iconId, String tickerText, RemoteViews views, PendingIntent pendingIntent, int options) {
        Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
        notification.contentIntent = pendingIntent;
        // Assigned, not OR-ed, so each update starts from a notification the user cannot swipe
        // away. Lights are added below only when a color is packed.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // Unpacks the LED color from bits 31..8. The unsigned shift keeps the top bit from being
        // copied down. For example, a resource color 0xFFFF0000 packed by getNotificationFlags()
        // becomes 0xFF000000 in options; shifting it here gives 0x00FF0000.
        int color = options >>> RGB_BITWISE_SHIFT;
        // A zero color means the lights stay off. The options passed by the shorter overloads and
        // getAlertColor()'s default both give zero, and so does a pure black RGB.
        if (color != 0) {
            notification.flags |=  Notification.FLAG_SHOW_LIGHTS;
            // The alpha byte is lost when the color is packed into options, so it is put back here
            // as fully opaque. With 0x00FF0000 this gives ledARGB 0xFFFF0000.
            notification.ledARGB = LED_LIGHT_COLOR_ALPHA | color;
        }

        // Only the low byte carries Notification.DEFAULT_* bits (DEFAULT_SOUND, DEFAULT_VIBRATE).
        // Masking keeps the packed color from being read as defaults.
        notification.defaults = options & NOTIFICATION_DEFAULTS_MASK;

        notification.contentView = views;

        // The same id is always used, so each call replaces the single weather notification
        // instead of adding a new one.
        mNotificationManager.notify(mWsiApp.getStatusBarNotificationId(), notification);
    }

    /**
     * Decides of which type notification (regular status or weather alert) must
     * be posted, sets corresponding text, click-through intent, icon.
     * In case of alert sets flags depending on application's notification settings
     *
     * @param tickerText text to display in noification brief description in status bar
     * @param views content view of notification in status bar
     * @param conditions current weather conditions
     * @param currentTemp current temperature to show in status bar notificaiton
     * @param currentAlert current most recent weather alert
     */
    private void updateNotification(String tickerText, RemoteViews views,
            WeatherForecastObservation conditions, int currentTemp,
            WeatherAlert currentAlert) {

        int notificationFlags = 0;
        int notificationIcon;
        PendingIntent notificationIntent;
        boolean isAlreadyShown;
        boolean isNewNotification;

        WeatherAlert lastActiveAlert = mWsiApp.getLastActiveAlert();

        boolean isCurrentAlertAvailable = currentAlert != null;

        if (isCurrentAlertAvailable) {
            WeatherAlert acknowledgedAlert = mWsiApp.getAcknowledgedAlert();

            // An alert counts as new whenever it differs from the one recorded last, even if the
            // user has already acknowledged it.
            isNewNotification = !currentAlert.equals(lastActiveAlert);

            // The alert is treated as shown when it was acknowledged, or when the notification
            // settings filter it out. In that case the regular temperature notification is posted
            // instead.
            isAlreadyShown = currentAlert.equals(acknowledgedAlert)
                    || !isShowAlerts(currentAlert);

        } else {
            isAlreadyShown = true;
            // With no current alert, a previously recorded alert makes this a change. The block
            // below then records null, so the next update is no longer new.
            isNewNotification = (lastActiveAlert !=null);
        }

        if (isAlreadyShown) {
            notificationIntent = getAcknowledgementActivityPendingIntent(false);

            // Without observations there is no temperature, so the no-data icon is used instead of
            // a degree icon.
            if(conditions != null) {
                notificationIcon = getSbDegreeIconRes(currentTemp);
            } else {
                notificationIcon = Constants.NO_DATA_ICON_ID;
            }
        } else {
            // Sound, vibration and LED are requested only on the first posting of an alert.
            // Periodic refreshes of the same alert stay silent.
            if (isNewNotification) {
                notificationFlags = getNotificationFlags(currentAlert);
            }

            notificationIntent = getAcknowledgementActivityPendingIntent(true);
            // Reached only when currentAlert is non-null, because a null alert forces
            // isAlreadyShown to true.
            notificationIcon = getAlertIcon(currentAlert.getType());
        }

        if (isNewNotification) {
            mWsiApp.setLastActiveAlert(currentAlert);
        }

        updateNotification(notificationIcon, tickerText, views,
                notificationIntent, notificationFlags);
    }

    /**
     * Checks if alert should be presented to user depending on current application's settings
     *
     * @param currentAlert current most recent weather alert
     * @return whether weather alert is to be shown
     */
    private boolean isShowAlerts(WeatherAlert currentAlert) {
        WeatherAlertNotificationMode notifMode = mWsiApp.getDataLayerAccessor()
        .getSettingsManager().getSettings(WSIAppNotificationSettings.class)
        .getWeatherAlertNotificationMode();

        boolean result;

        switch (notifMode) {
        // In CRITICAL mode an alert passes only if its string type exactly equals one of the
        // configured headlines. An empty array hides every alert.
        case CRITICAL:

            result = false;

            String[] criticalHeadlines = getResources().getStringArray(
                    R.array.critical_alert_headlines);

            for (String alertStr : criticalHeadlines) {
                if (alertStr.equals(currentAlert.getStrType())) {
                    result = true;
                    break;
                }
            }

            break;
        case ALL:
        // Any other mode, including ones added later, shows all alerts.
        default:
            result = true;
        }
        return result;
    }

    /**
     * Creates bit mask depending on current application's settings. If flag is set - e.g. when corresponding
     * bit 'i' is set -  <code>(flag>>>i & 1) > 0</code>. Bits:<br>
     * <ul>
     *  <li>7-0 - if set given field's Notification.DEFAULT_* flag is set, <code>notification.defaults</code>
     *  field is expected to be assigned by them</li>
     *  <li>31-8 - if set led notifications is enabled and their color is assigned according this field.
     *  <code>Notification.FLAG_SHOW_LIGHTS</code> field of <code>notification.flags</code> field will be also set
     *  and <code>notification.ledARGB</code> field will be assigned with value of flags field start from lowest bit 8.
     *</ul>
     * <br>
     * @param currentAlert the alert the notification is posted for
     * @return
     * flags for use when creating/updating status bar notification
     */
    private int getNotificationFlags(WeatherAlert currentAlert) {

        int res = 0;

        WSIAppNotificationSettings appSettings = mWsiApp.getDataLayerAccessor()
                .getSettingsManager()
                .getSettings(WSIAppNotificationSettings.class);

        // see getAlertColor()
        if (appSettings.useNotificationLedLights()) {
            // The shift drops the alpha byte of the resource color and frees bits 7..0 for the
            // DEFAULT_* flags set below. updateNotification() restores the alpha when it unpacks
            // the color.
            res |= (getAlertColor(currentAlert.getType())) << RGB_BITWISE_SHIFT;
        }

        if (appSettings.useNotificationSounds()) {
            res |= Notification.DEFAULT_SOUND;
        }

        if (appSettings.useNotificationVibro()) {
            res |= Notification.DEFAULT_VIBRATE;
        }

        return res;
    }

    /**
     * Updates weather status bar notification and widgets to show message about
     * station not being configured.
     */
    private void stationNotConfiguredNotification() {
        // The text is set on the views even when only widgets are enabled. The views are posted
        // only if the status bar notification is on.
        RemoteViews views = mWsiApp.getStatusBarNotificationInfoLineRemoteViews();
        views.setTextViewText(R.id.sb_info_line,
                getResources().getString(R.string.station_not_configured_message));

        if (mStatusBarNotificationEnabled) {
            updateNotification(Constants.NO_DATA_ICON_ID, 
                    getString(R.string.station_not_configured_message), views,
                    getStationConfigureOperation());
        }

        if (mWeatherWidgetEnabled) {
            for (Class<?> widget : sKnownWidgets) {
                Intent intent = new Intent(mWsiApp, widget);
                intent.setAction("wsi.intent.action.framework.app.STATION_NOT_CONFIGURED_WIDGET");
                sendBroadcast(intent);
            }       
        }
    }

    /**
     * Gets the station configure operation.
     *
     * @return the station configure operation
     */
    private PendingIntent getStationConfigureOperation() {
        return PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),
                mWsiApp.getLauncherActivityClass()), 0);
    }

    /**
     * Updates status bar notification and widgets to show location retrieving failed message.
     */
    private void locationRetrieveFailedNotification() {
        RemoteViews views = mWsiApp.getStatusBarNotificationInfoLineRemoteViews();
        views.setTextViewText(R.id.sb_info_line, getResources().getString(
                R.string.location_retrieving_failed));

        if (mStatusBarNotificationEnabled) {
            updateNotification(Constants.NO_DATA_ICON_ID,
                    getString(R.string.location_retrieve_failed_text), views);
        }

        if (mWeatherWidgetEnabled) {
            for (Class<?> widget : sKnownWidgets) {
                Intent intent = new Intent(mWsiApp, widget);
                intent.setAction("wsi.intent.action.framework.app.UPDATE_WIDGET_FAILED_RETRIEVE_LOCATION");
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Updates widgets and status bar notificaiton to show no data at all.
     *
     * @param locationName the location name
     */
    private void noWeatherDataNotification(final String locationName) {

        String noTempText = getString(R.string.no_temp_data);

        if (mStatusBarNotificationEnabled) {
            RemoteViews sbViews = mWsiApp.getStatusBarNotififcationTemperatureRemoteViews();
            sbViews.setTextViewText(R.id.sb_location, locationName);
            sbViews.setImageViewResource(R.id.sb_weather_icon, Constants.NO_DATA_ICON_ID);
            sbViews.setTextViewText(R.id.sb_current_temp, noTempText);
            sbViews.setViewVisibility(R.id.sb_weather_alert_holder, View.GONE);
            // The conditions text is cleared so text from a previous update is not left on the
            // reused views.
            sbViews.setTextViewText(R.id.sb_current_conditions_desc, "");

            updateNotification(Constants.NO_DATA_ICON_ID, locationName, sbViews);
        }

        if (mWeatherWidgetEnabled) {        
            for (Class<?> widget : sKnownWidgets) {
                Intent intent = new Intent(mWsiApp, widget);
                intent.setAction("wsi.intent.action.framework.app.UPDATE_WIDGET_NO_DATA");        
                intent.putExtra("wsi.intent.action.framework.app.extra.HOME_LOCATION_NAME", locationName);
                sendBroadcast(intent);
            }
        }
    }

    /**
     * Updates widgets and status bar notification with weather data.
     *
     * @param weatherInfo  the data to display
     * @param tempUnit the desired temperature unit (e.g. Farenheit)
     * @param homeLocation the user's favorite location
     */
    private void updateWithWeatherData(WeatherInfo weatherInfo, TemperatureUnit tempUnit,
            Location homeLocation) {

        // Stays 0 when there are no observations. In that case the no-data icon is used, so this
        // value is never turned into a degree icon.
        int currentTemp = 0;
        int iconId;
        String tempString = "";
        String shortConditions = "";
        Resources res = getResources();
        List<WeatherAlert> allAlerts = weatherInfo.getWeatherAlertsWithNotificationRequired();

        WeatherForecastObservation forecastObservations = getWeatherForecastObservation(weatherInfo);

        if(forecastObservations != null) {
            switch (tempUnit) {
            case F:

                currentTemp = forecastObservations.getTempF();

                // When tempUnit is neither F nor C, tempString stays empty and the temperature
                // stays 0.
                tempString = currentTemp
                + res.getString(R.string.degree_f_sign);

                break;
            case C:

                currentTemp = forecastObservations.getTempC();

                tempString = currentTemp
                + res.getString(R.string.degree_c_sign);

                break;
            }

            shortConditions = forecastObservations.getWeather();

            // When the weather text is empty, the sky description is shown instead. Only an
            // exactly empty string triggers this fallback.
            if("".equals(shortConditions)) {
                shortConditions = forecastObservations.getSky();
            }

            String iconCode = forecastObservations.getIconCode();

            iconId = getWeatherIcon(iconCode);
        } else {
            iconId = Constants.NO_DATA_ICON_ID;
        }

        if (mStatusBarNotificationEnabled) {
            // update status bar notification
            RemoteViews sbViews = mWsiApp.getStatusBarNotififcationTemperatureRemoteViews();
            sbViews.setTextViewText(R.id.sb_location, homeLocation.toString());
            sbViews.setTextViewText(R.id.sb_current_conditions_desc, shortConditions);
            sbViews.setImageViewResource(R.id.sb_weather_icon, iconId);
            sbViews.setTextViewText(R.id.sb_current_temp, tempString);

            WeatherAlert currentAlert = null;

            if (!allAlerts.isEmpty()) {

                // determine most fresh alert
                for(WeatherAlert alert: allAlerts) {
                    if(currentAlert == null) {
                        currentAlert = alert;
                        continue;
                    }

                    if(alert.getReceivedTime().after(currentAlert.getReceivedTime())) {
                        currentAlert = alert;
                    }
                }            

                sbViews.setImageViewResource(R.id.sb_weather_alert_icon, getAlertIcon(
                        currentAlert.getType()));
                sbViews.setViewVisibility(R.id.sb_weather_alert_holder, View.VISIBLE);
                sbViews.setTextViewText(R.id.sb_current_alerts_desc,
                        currentAlert.getHeadline());

            } else {
                // INVISIBLE keeps the holder's layout space, unlike the GONE used in the no-data
                // view.
                sbViews.setViewVisibility(R.id.sb_weather_alert_holder, View.INVISIBLE);
            }

            updateNotification(homeLocation.toString(), sbViews, forecastObservations, currentTemp, currentAlert);
        }

        if (mWeatherWidgetEnabled) {
            logWeatherInfoContents(weatherInfo);
            for (Class<?> widget : sKnownWidgets) {
                Intent intent = new Intent(mWsiApp, widget);
                intent.setAction("wsi.intent.action.framework.app.UPDATE_WIDGET_WITH_DATA");
                // WeatherInfo is sent whole in the intent extras, so it must be something
                // Intent.putExtra accepts.
                intent.putExtra("wsi.intent.action.framework.app.extra.WEATHER_INFO", weatherInfo);
                intent.putExtra("wsi.intent.action.framework.app.extra.HOME_LOCATION", homeLocation.toString());
                sendBroadcast(intent);
            }
        }

        // The update time is stored after every successful callback. From then on,
        // onHandleIntent() will try to fetch even without a network.
        setWeatherInfoUpdateTime(
                ServiceUtils.getCurrentTimeMs());
    }

    private void logWeatherInfoContents(WeatherInfo weatherInfo) {
        if (AppConfigInfo.DEBUG) {

            if(weatherInfo == null) {
                Log.d(TAG, "logWeatherInfoContents: no weather data");
            } else {
                Log.d(TAG, "logWeatherInfoContents: timeReceived = " + weatherInfo.getTimeReceived());

                Log.d(TAG, "logWeatherInfoContents: CurrentConditions = " + getWeatherForecastObservation(weatherInfo));

                List<HourlyForecast> hourlyForecasts = weatherInfo.getHourlyForecasts();
                Log.d(TAG, "logWeatherInfoContents: hourlyForecasts = "
                        + (hourlyForecasts == null ? "null" : hourlyForecasts.size() + " hours"));

                SortedMap<Integer, DailyForecast> dailyForecasts =  weatherInfo.getDailyForecasts();
                Log.d(TAG, "logWeatherInfoContents: dailyForecasts = "
                        + (dailyForecasts == null ? "null" : dailyForecasts.size() + " days"));

                List<WeatherAlert> weatherAlerts = weatherInfo.getWeatherAlertsWithNotificationRequired();
                Log.d(TAG, "logWeatherInfoContents: weatherAlerts = "
                        + (weatherAlerts == null ? "null" : weatherAlerts.size() + " alerts"));
            }
        }
    }

    protected WeatherForecastObservation getWeatherForecastObservation(WeatherInfo weatherInfo) {
        WeatherForecastObservation forecastObservations = null;

        if (weatherInfo != null) {
            forecastObservations = weatherInfo.getCurrentForecastObs();
        }

        return forecastObservations;
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String intentAction = intent.getAction();
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onHandleIntent :: action = " + intentAction);
        }

        // init() is retried on every intent until all of its parts are available.
        if (!mInitialized) {
            init();
        }

        // determine whether status bar notification and weather widget is present
        WSIAppNotificationSettings notificationSettings = mWsiApp.getDataLayerAccessor()
                .getSettingsManager().getSettings(WSIAppNotificationSettings.class);

        mStatusBarNotificationEnabled = notificationSettings.useStatusBarNotification();
        // Also fills the static widget list if it is still null.
        mWeatherWidgetEnabled = checkWidgetsEnabled((WSIApp) getApplicationContext());

        // This action is handled before the mInitialized check.
        if ("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED".equals(intent.getAction())) {
            stationNotConfiguredNotification();
        } else if (mInitialized) {
            LocationManager locationManager = mDataLayerAccessor.getLocationManager();

            // The home location cannot be read yet, so the user sees no data instead of stale or
            // wrong data.
            if (!locationManager.isInitialized()) {
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "onHandleIntent :: location manager "
                            + "haven't been initialized yet");
                }

                noWeatherDataNotification(getString(R.string.no_location_data));
            } else {
                mHomeLocation = locationManager.getHomeLocation();

                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "onHandleIntent :: homeLocation = " + mHomeLocation);
                }

                if (mHomeLocation == null) {
                    // When the mobile location is set as home, a missing location may just mean it
                    // is not yet known, so no failure message is posted.
                    if (!locationManager.isMobileLocationSetAsHome()) {
                        locationRetrieveFailedNotification();
                    }
                    if (AppConfigInfo.DEBUG) {
                        Log.d(TAG, "onHandleIntent :: end no location" 
                                + "; thread = " + Thread.currentThread().getId());
                    }
                } else if (ServerConnectivityUtils.isNetworkAvailable(getApplicationContext())
                        || !isWeatherInfoUpdateTimeUndefined()) {
                    // we reach this block only if mHomeLocation isn't null;
                    // else we cannot update the weather data at all

                    mDataLayerAccessor.getWeatherDataProvider().updateWeatherForecastData(
                            mHomeLocation, this);
                } else {
                    noWeatherDataNotification(mHomeLocation.getShortDescription());
                    if (AppConfigInfo.DEBUG) {
                        Log.d(TAG, "onHandleIntent :: end network unavailable; " 
                                + "thread = " + Thread.currentThread().getId());
                    }
                }
            }
        } else {
            if (AppConfigInfo.DEBUG) {
                Log.e(TAG, "onHandleIntent :: service has not been initialized" 
                        + ", skipping intent");
            }
        }
    }

    /**
     * Check widgets enabled.
     *
     * @param wsiApp the application
     * @return true, if at least one known widget is added
     */
    public static boolean checkWidgetsEnabled(WSIApp wsiApp) {
        boolean result = false;

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(wsiApp);

        // The widget list is static and loaded once. It is shared by all instances and by the
        // static helpers.
        if(sKnownWidgets == null) {
            sKnownWidgets = wsiApp.getKnownWidgets();
        }

        for(Class<?> widget: sKnownWidgets) {
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(wsiApp, widget));
            // One placed instance of any known widget is enough.
            if(widgetIds.length > 0) {
                result = true;
                break;
            }
        }
        return result;        
    }

    /**
     * Checks whether at most a single widget is present.
     *
     * @param context application context
     * @return <code>true</code> if no widget or only one widget is added or <code>false</code> 
     * if more than <code>1</code> widget is placed
     */
    public static boolean isSingleWidgetAdded(Context context) {

        boolean result = false;

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        int count = 0;

        if(sKnownWidgets == null) {
            sKnownWidgets = ((WSIApp) context).getKnownWidgets();
        }

        for(Class<?> widget: sKnownWidgets) {
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, widget));

            // Two or more of one type already rule out a single widget, so the rest are not
            // counted.
            if(widgetIds.length > 1) {
                // more than 1 widget of this type
                return false;
            } else {
                count += widgetIds.length; 
            }
        }

        // Zero widgets also counts as single.
        result = (count <= 1);

        return result;
    }


    private void init() {
        if (mWsiApp == null) {
            mWsiApp = (WSIApp) getApplication();
        }

        if (mWsiApp != null && mDataLayerAccessor == null) {
            mDataLayerAccessor = mWsiApp.getDataLayerAccessor();
        }

        if (sKnownWidgets == null) {
            sKnownWidgets = mWsiApp.getKnownWidgets();
        }

        if (mDataLayerAccessor != null
                && mWsiApp != null
                && sKnownWidgets != null) {
            mInitialized = true;
        }
    }

    @Override
    public void onPreWeatherInfoUpdate() {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPreWeatherInfoUpdate");
        }
    }

    /**
     * Updates the status bar notification and widgets with the received data
     * and sends message to record the time of the last successful update
     */
    @Override
    public void onWeatherInfoUpdated(WeatherInfo wetherInfo) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onWeatherInfoUpdated :: wetherInfo = " + wetherInfo);
        }

        WSIAppDataLayerAccessor dataAccessor = mWsiApp.getDataLayerAccessor();

        TemperatureUnit tempUnit = dataAccessor.getSettingsManager()
                .getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentTemperatureUnits();

        updateWithWeatherData(wetherInfo, tempUnit, mHomeLocation);

        // The handler was created when the service was constructed, so it is bound to that
        // thread's looper. The preference write in handleMessage() runs there, not on the
        // IntentService worker thread.
        mUiThreadHandler.sendEmptyMessage(MESSAGE_SUCCESSFUL_UPDATE);
    }

    /**
     * notifies user that no weather data can been found
     */
    @Override
    public void onWeatherInfoUpdateFailed() {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onWeatherInfoUpdateFailed");
        }

        // Relies on mHomeLocation having been set by onHandleIntent() before the fetch was
        // started.
        noWeatherDataNotification(mHomeLocation.getShortDescription());
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        switch (msg.what) {
        case MESSAGE_SUCCESSFUL_UPDATE:
        {
            SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(
                    mWsiApp).edit();

            long currentTime = System.currentTimeMillis();

            preferenceEditor.putLong("last_successful_update_time",
                    currentTime);
            // commit() writes synchronously on the handler's thread.
            preferenceEditor.commit();

            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "handleMessage :: last successful update at " + new Date(currentTime));
            }
        }
        break;
        default:
            if (AppConfigInfo.DEBUG) {
                Log.w(TAG, "handleMessage :: unknown message ["
                        + msg.what + "]");
            }
            // Returning false lets the Handler pass messages this service does not know about to
            // its own handleMessage().
            handled = false;
        }

        return handled;
    }

    private int getWeatherIcon(String iconCode) {
        // The drawable name is built from the icon code, for example "wx_" + code. ResourceUtils
        // resolves that name at runtime, so codes without a matching drawable depend on how it
        // handles missing names.
        return ResourceUtils.getImageResourceId("wx_" + iconCode, this);
    }

    private int getSbDegreeIconRes(int currentTemp) {
        return mWsiApp.getStatusBarDegreeIconResId(currentTemp);
    }

    private int getAlertIcon(AlertType severity) {
        // The drawable name is built from the severity string, so each severity needs an
        // ic_stat_notify_alert_ drawable.
        return ResourceUtils.getImageResourceId("ic_stat_notify_alert_"
                + severity.getStrSeverity(), this);
    }

    private int getAlertColor(AlertType severity) {
        int color;

        switch (severity) {
        case WARNING:
            color = getResources().getColor(R.color.alert_led_color_warning);
            break;
        case WATCH:
            color = getResources().getColor(R.color.alert_led_color_watch);
            break;
        case ADVISORY:
            color = getResources().getColor(R.color.alert_led_color_advisory);
            break;
        case STATEMENT:
            color = getResources().getColor(R.color.alert_led_color_statement);
            break;
        default:
            // Severities without a color give 0, which turns off the LED lights.
            color = 0;
        }

        return color;
    }

    /**
     * Loaded from preferences once and then served from the field. The method is synchronized with
     * the setter, so the flag and the value are read together.
     */
    private synchronized long getWeatherInfoUpdateTime() {

        if(!mWeatherInfoUpdateTimeInitialized) {
            // try to extract weather info last update time from shared preferences

            Context applicationContext = getApplicationContext();
            SharedPreferences sharedPreferences = 
                PreferenceManager.getDefaultSharedPreferences(applicationContext);
            String loginPersistenceKey = getString(R.string.weather_info_update_time_key);

            try {
                mWeatherInfoUpdateTime = sharedPreferences.getLong(loginPersistenceKey, 0);
            } catch (ClassCastException cce) {
                Log.e(TAG, "Unable to get the weather info update time.", cce);
                mWsiApp.clearPreference(sharedPreferences, loginPersistenceKey);
                mWeatherInfoUpdateTime = 0;
            }

            mWeatherInfoUpdateTimeInitialized = true;
        }
        return mWeatherInfoUpdateTime;
    }

    /**
     * A value of 0 means no update has been recorded yet. The setter clears the preference for 0
     * instead of storing it.
     */
    private boolean isWeatherInfoUpdateTimeUndefined() {
        return getWeatherInfoUpdateTime() == 0;
    }

    private synchronized void setWeatherInfoUpdateTime(long weatherInfoUpdateTime) {
        // The field is marked initialized here too, so a later get never overwrites this value
        // with the one in preferences.
        mWeatherInfoUpdateTime = weatherInfoUpdateTime;
        mWeatherInfoUpdateTimeInitialized = true;

        Context applicationContext = getApplicationContext();
        SharedPreferences sharedPreferences = 
            PreferenceManager.getDefaultSharedPreferences(applicationContext);
        String loginPersistenceKey = getString(R.string.weather_info_update_time_key);

        if(weatherInfoUpdateTime == 0) {
            mWsiApp.clearPreference(sharedPreferences, loginPersistenceKey);
        } else {
            sharedPreferences.edit().putLong(loginPersistenceKey, weatherInfoUpdateTime).commit();
        }

    }
}
