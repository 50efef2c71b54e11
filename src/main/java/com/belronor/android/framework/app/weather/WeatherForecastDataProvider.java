/*
 * Keeps weather reports per location in a cache, downloads them on one background looper thread,
 * and tells listeners how the current location's update is going. Public calls and location or
 * push callbacks post messages to a Handler on that thread. handleMessage downloads an XML report
 * with retries, may add three JSON sun requests, and hands the result to processInfoUpdate.
 * processInfoUpdate caches it, informs a one-off listener or the current-location listeners,
 * broadcasts an intent for the home location and schedules the next poll 20 minutes later. Push
 * payloads carry alert IDs that are merged into the home location's report, and a payload that
 * arrives before the home location is known waits in a single slot. The provider's monitor guards
 * the cache and locations, the listener set's monitor guards listeners and the last state, and a
 * read-write lock guards the handler and thread references.
 */
package com.belronor.android.framework.app.weather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.location.HomeLocationChangeListener;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.MobileLocationStateListener;
import com.belronor.android.framework.app.notification.OnPushNotificationReceivedListener;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.services.WSIAppServicesSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * The object is registered for current-location, home-location, mobile-location and push events.
 * Each callback only updates fields under the monitor and posts work, so every network request
 * runs on the handler thread.
 */
public class WeatherForecastDataProvider implements CurrentLocationChangeListener,
        OnPushNotificationReceivedListener, HomeLocationChangeListener, MobileLocationStateListener {

    private static final String TAG = WeatherForecastDataProvider.class.getSimpleName();

    /* Parameters to filter weather data */
    private static final String FILTER_PARAMS_WEATHER_DATA_WITHOUT_ALERTS = new StringBuilder().append("?")
            .append("filter").append("=").append(1).append(",")
            .append(2).append(",").append(3).append(",")
            .append(4).append(",").append(10)
            .toString();

    /**
     * The base string concatenates to "?filter=1,2,3,4,10", and this variant appends ",9". The
     * leading '?' opens the query string, so the locale parameter is later joined with '&'. This
     * variant is the default, and enableDownloadingOfWeatherAlertData switches between the two.
     */
    private static final String FILTER_PARAMS_WEATHER_DATA_ALL = FILTER_PARAMS_WEATHER_DATA_WITHOUT_ALERTS
            + ",9";

    /* Weather data states */
    private static final int WEATHER_DATA_STATE_NONE = 0;
    private static final int WEATHER_DATA_STATE_PRE_UPDATE = WEATHER_DATA_STATE_NONE + 1;
    private static final int WEATHER_DATA_STATE_UPDATED = WEATHER_DATA_STATE_PRE_UPDATE + 1;
    private static final int WEATHER_DATA_STATE_UPDATE_FAILED = WEATHER_DATA_STATE_UPDATED + 1;

    /* Messages */
    private static final int MSG_UPDATE_WEATHER_FORECAST_DATA = 1;
    /**
     * The message codes must stay distinct, because handleMessage dispatches on msg.what.
     * removeMessages(MSG_UPDATE_WEATHER_FORECAST_DATA) must never drop queued push messages.
     */
    private static final int MSG_ON_PUSH_NOTIFICATION_RECEIVED = MSG_UPDATE_WEATHER_FORECAST_DATA + 1;
    /**
     * MSG_UPDATE_WEATHER_FORECAST_DATA is the current-location request posted by polling, location
     * changes and stale reads, and it is the only code passed to removeMessages. This code marks a
     * request for one caller's listener carried in msg.obj, so such requests survive those
     * removals and their result goes only to that listener and the cache.
     */
    private static final int MSG_UPDATE_WEATHER_FORECAST_DATA_FOR_LISTENER = MSG_ON_PUSH_NOTIFICATION_RECEIVED + 1;

    /**
     * Matches one or more '&' characters with whitespace on both sides, so " & " and " && " match.
     * "&amp;" and "a&b" do not match, which leaves entities and tightly bound text untouched.
     */
    private static final Pattern AMPERSAND_PATTERN = Pattern.compile("\\s&+\\s");

    /**
     * Each '&' inside a matched run is rewritten as this entity.
     */
    private static final String AMPERSAND_REPLACEMENT = "&amp;";

    /* Message params */
    private static final String MSG_PARAM_LOCATION = "msg_param_location";

    /* Keys */
    private static final String KEY_WEATHER_ALERT_IDS_STR = "ids";
    /**
     * The push extra stored under KEY_WEATHER_ALERT_IDS_STR is split on this comma and each piece
     * is trimmed, so "11, 12" yields "11" and "12".
     */
    private static final String WEATHER_ALERT_IDS_DELIMITER = ",";

    /**
     * Read for the sun API and alert URLs. The report URL instead reads WSIMapServicesSettings on
     * each fetch.
     */
    private final WSIAppServicesSettings mServiceSettings;
    private final WSIAppSettingsManager mSettingsManager;

    /**
     * Reports keyed by Location, relying on its equals and hashCode. Every access holds the
     * provider's monitor, including accesses from the handler thread. Entries stay until they are
     * replaced, removed by a push message or cleared by invalidateWeatherData.
     */
    private final Map<Location, WeatherInfo> mCache = new HashMap<Location, WeatherInfo>();

    /**
     * Insertion-ordered and free of duplicates, so each listener is called once per event, in
     * registration order. Iteration and changes hold this set's monitor.
     */
    private final Set<WeatherInfoUpdateListener> mCurrentLocationWeatherForecastUpdateListeners = new LinkedHashSet<WeatherInfoUpdateListener>();

    /**
     * Last state sent to current-location listeners, written only inside the listener set's
     * monitor and replayed to late registrants. NONE means no update has started, so nothing is
     * replayed.
     */
    private int mCurrentLocationForecastDataState = WEATHER_DATA_STATE_NONE;

    /**
     * Query suffix appended to the report URL. The handler thread reads it at fetch time, so a
     * change applies from the next download on.
     */
    private String mRequestForecastDataParams = FILTER_PARAMS_WEATHER_DATA_ALL;

    /**
     * Location whose updates reach the registered listeners and drive the 20-minute poll. It is
     * null until the first non-null location change and again after a null one.
     */
    private Location mCurrentLocation;
    /**
     * Location whose report changes are broadcast and whose report receives push alerts. While it
     * is null, pushes wait in mPendingAlertsInfoBundle.
     */
    private Location mHomeLocation;

    /**
     * Created on the worker thread in onLooperPrepared and cleared by stop. It is read under the
     * read lock and written under the write lock.
     */
    private Handler mWeatherForecastDataUpdateMessagesHandler;
    private WeatherForecastDataUpdateHandlerThread mWeatherForecastDataUpdateMessagesHandlerThread;

    /**
     * Extras of the latest push that arrived while mHomeLocation was null. A newer push replaces
     * them, and they are cleared once handed on.
     */
    private Bundle mPendingAlertsInfoBundle;

    /**
     * Callers take the read lock to post to the handler and the write lock to create or tear it
     * down. The condition belongs to the write lock and lets
     * initWeatherInfoUpdatesThreadIfNecessary wait for onLooperPrepared.
     */
    private final ReadWriteLock mWeatherForecastDataUpdateMessagesHandlerStateLock = new ReentrantReadWriteLock();
    private final Condition mWeatherForecastDataUpdateMessagesHandlerInitializedCondition = mWeatherForecastDataUpdateMessagesHandlerStateLock
            .writeLock().newCondition();

    private WSIApp mApp;

    /**
     * Starts the worker thread at once and blocks until its handler exists or the thread has died,
     * so requests posted right after construction find a handler.
     */
    public WeatherForecastDataProvider(WSIAppSettingsManager settingsManager, WSIApp app) {
        mSettingsManager = settingsManager;
        mServiceSettings = mSettingsManager.getSettings(WSIAppServicesSettings.class);
        mApp = app;

        initWeatherInfoUpdatesThreadIfNecessary();
    }

    public void registerCurrentLocationWeatherInfoUpdateListener(WeatherInfoUpdateListener listener) {
        if (listener != null) {
            // Adds the listener, then replays the last known state, so it never misses the state
            // that was current when it registered nor an update delivered meanwhile. The replay
            // stays outside the monitor: the provider's thread takes the two locks the other way.
            synchronized (mCurrentLocationWeatherForecastUpdateListeners) {
                mCurrentLocationWeatherForecastUpdateListeners.add(listener);
            }
            shareCurrentLocationForecastDataState(listener);
        }
    }

    /**
     * Removing an unknown or null listener does nothing. Removal waits for the set's monitor, so a
     * notification loop already running finishes with the listener still included.
     */
    public void unregisterCurrentLocationWeatherInfoUpdateListener(WeatherInfoUpdateListener listener) {
        synchronized (mCurrentLocationWeatherForecastUpdateListeners) {
            mCurrentLocationWeatherForecastUpdateListeners.remove(listener);
        }
    }

    /**
     * Only empties the cache. The next request for any location downloads again, because
     * getWeatherInfoForLocation finds no entry.
     */
    public synchronized void invalidateWeatherData() {
        mCache.clear();
    }

    /**
     * Takes effect on the next download. Reports already cached keep whatever the earlier filter
     * returned.
     */
    public void enableDownloadingOfWeatherAlertData(boolean enabled) {
        mRequestForecastDataParams = enabled ? FILTER_PARAMS_WEATHER_DATA_ALL
                : FILTER_PARAMS_WEATHER_DATA_WITHOUT_ALERTS;
    }

    /**
     * Returns without waiting for the network, giving null when there is no current location, no
     * cached entry or only a stale one. The last two cases also queue an update whose result
     * reaches the listeners, not this caller.
     */
    public synchronized WeatherInfo getWeatherInfoForCurrentLocation() {
        WeatherInfo info;
        if (mCurrentLocation == null) {
            info = null;
        } else {
            info = mCache.get(mCurrentLocation);
            if (info != null && info.isInfoActual()) {
                // info is available and actual - return it
            } else {
                // info is either unavailable or old - request update and return null
                updateWeatherForecastData(mCurrentLocation, null);
                info = null;
            }
        }
        return info;
    }

    /**
     * Reuses a cached report that is still actual and only notifies listeners. A download is
     * queued only when the entry is missing or stale.
     */
    public synchronized void forceUpdateForCurrentLocation() {
        if (mCurrentLocation != null) {
            updateWeatherInfoForCurrentLocation();
        }
    }

    /**
     * Posts a download for location. With a null listener the result takes the current-location
     * path, otherwise it goes to that listener alone. It first restarts the worker if it is
     * missing, dead or released, and posts nothing if the handler is still null.
     */
    public void updateWeatherForecastData(Location location, WeatherInfoUpdateListener listener) {
        initWeatherInfoUpdatesThreadIfNecessary();
        try {
            // Holding the read lock keeps stop from clearing the handler between the null check
            // and the post.
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().lock();
            if (mWeatherForecastDataUpdateMessagesHandler != null) {
                // remove previous requests if new one is requested
                if (listener == null) {
                    mWeatherForecastDataUpdateMessagesHandler
                            .removeMessages(MSG_UPDATE_WEATHER_FORECAST_DATA);
                }
                // Removing pending update messages first also cancels the delayed 20-minute poll.
                // At most one current-location update request waits in the queue at a time; a
                // request for a listener leaves it queued.
                mWeatherForecastDataUpdateMessagesHandler.sendMessage(obtainWeatherForecastDataUpdateMsg(
                        location, listener));
            }
        } finally {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().unlock();
        }
    }

    /**
     * Re-sends the current report after a configuration change so listeners can show it again. A
     * missing or stale report instead queues a download, and its result arrives through the normal
     * notifications.
     */
    public void onConfigChanged() {
        if (!mCurrentLocationWeatherForecastUpdateListeners.isEmpty()) {
            final WeatherInfo info = getWeatherInfoForCurrentLocation();
            if (info != null) {
                notifyOnWeatherInfoUpdatedForCurrentLocation(info);
            }
        }
    }

    /**
     * The order of steps matters. release sets the flag that ends retries and wakes a pending
     * two-second wait, quit ends the looper, and signalAll frees any thread waiting for a handler
     * that will never appear. The next request starts a fresh thread.
     */
    public void stop() {
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "stop");
        }

        try {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.writeLock().lock();
            if (mWeatherForecastDataUpdateMessagesHandlerThread != null) {
                mWeatherForecastDataUpdateMessagesHandlerThread.release();
                if (!mWeatherForecastDataUpdateMessagesHandlerThread.quit() && MapConfigInfo.DEBUG) {
                    Log.e(TAG,
                            "stop :: failed to stop weather forecast data update messages handler thread");
                }
                mWeatherForecastDataUpdateMessagesHandlerThread = null;
                mWeatherForecastDataUpdateMessagesHandler = null;
                mWeatherForecastDataUpdateMessagesHandlerInitializedCondition.signalAll();
            }
        } finally {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.writeLock().unlock();
        }
    }

    /**
     * Drops queued current-location requests, including the delayed 20-minute one, so no poll runs
     * until resumePolling or another request. Listener requests and push messages stay queued.
     */
    public void suspendPolling() {
        try {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().lock();
            if (mWeatherForecastDataUpdateMessagesHandler != null) {
                mWeatherForecastDataUpdateMessagesHandler
                        .removeMessages(MSG_UPDATE_WEATHER_FORECAST_DATA);
            }
        } finally {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().unlock();
        }
    }

    /**
     * Queues an immediate current-location update without removing earlier ones, and that update
     * schedules the next poll. Unlike updateWeatherForecastData, it does not start a missing
     * thread. With a null mCurrentLocation, listeners still get onPreWeatherInfoUpdate,
     * getWeatherInfoForLocation logs and returns null, and processInfoUpdate then does nothing.
     */
    public void resumePolling() {
        try {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().lock();
            if (mWeatherForecastDataUpdateMessagesHandler != null) {
                mWeatherForecastDataUpdateMessagesHandler
                        .sendMessage(obtainWeatherForecastDataUpdateMsg(mCurrentLocation, null));
            }
        } finally {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().unlock();
        }
    }

    /**
     * A null location only clears the field and leaves listeners in their last state. Any non-null
     * location, even one equal to the previous, refreshes from the cache or queues a download.
     */
    @Override
    public synchronized void onCurrentLocationChanged(Location newLocation) {
        if (newLocation == null) {
            mCurrentLocation = null;
        } else {
            // update currently set location if it is other than previous one
            if (!newLocation.equals(mCurrentLocation)) {
                mCurrentLocation = newLocation;
            }
            updateWeatherInfoForCurrentLocation();
        }
    }

    /**
     * Reads the home location from the location manager instead of taking a parameter. It then
     * hands on any held push payload with that value, which may itself be null.
     */
    @Override
    public synchronized void onHomeLocationChanged() {
        mHomeLocation = mApp.getDataLayerAccessor().getLocationManager().getHomeLocation();
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onHomeLocationChanged :: " + "mHomeLocation = " + mHomeLocation);
        }

        processPendingAlertsInfoBundleIfAvailable();
    }

    /**
     * Only logs. State changes wait for onMobileLocationObtained.
     */
    @Override
    public void onMobileLocationPreGet(boolean mobileLocationSelected) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationPreGet :: isMobileSelected = "
                    + mobileLocationSelected);
        }
    }

    @Override
    public void onMobileLocationFailedObtain(boolean mobileLocationSelected) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationFailedObtain :: isMobileSelected = "
                    + mobileLocationSelected);
        }
    }

    /**
     * Adopts the manager's home location only when it is a mobile one, then releases any held push
     * payload. A fixed home location is left to onHomeLocationChanged.
     */
    @Override
    public synchronized void onMobileLocationObtained(boolean mobileLocationSelected) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationObtained :: isMobileSelected = "
                    + mobileLocationSelected);
        }
        // check if home location is already set to GPS location
        Location homeLocation = mApp.getDataLayerAccessor().getLocationManager()
                .getHomeLocation();
        if (homeLocation != null && homeLocation.isMobileLocation()) {
            mHomeLocation = homeLocation;
            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "onMobileLocationObtained :: "
                        + "using GPS location as home; mHomeLocation = " + mHomeLocation);
            }
            processPendingAlertsInfoBundleIfAvailable();
        }
    }

    /**
     * Alerts are attached to the home location's report, so the extras wait in
     * mPendingAlertsInfoBundle until that location is known.
     */
    @Override
    public synchronized void onPushNotificationReceived(Intent intent) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPushNotificationReceived :: intent = " + intent);
        }

        // save payload and process it as soon as home location is available
        if (mHomeLocation == null) {
            mPendingAlertsInfoBundle = intent.getExtras();
        } else {
            doOnPushNotificationReceived(intent.getExtras());
        }
    }

    /**
     * Hands on the held payload at most once, because it is cleared after posting and a later home
     * change finds nothing.
     */
    private synchronized void processPendingAlertsInfoBundleIfAvailable() {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "processPendingAlertsInfoBundleIfAvailable :: "
                    + "mPendingAlertsInfoBundle = " + mPendingAlertsInfoBundle);
        }
        if (mPendingAlertsInfoBundle != null) {
            doOnPushNotificationReceived(mPendingAlertsInfoBundle);
            mPendingAlertsInfoBundle = null;
        }
    }

    /**
     * Posts the payload with the home location as it is at this moment. The alert IDs are loaded
     * on the worker thread, not here.
     */
    private synchronized void doOnPushNotificationReceived(Bundle weatherAlertsInfo) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "doOnPushNotificationReceived :: weatherAlertsInfo = " + weatherAlertsInfo);
        }
        initWeatherInfoUpdatesThreadIfNecessary();
        try {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().lock();
            if (mWeatherForecastDataUpdateMessagesHandler != null) {
                mWeatherForecastDataUpdateMessagesHandler
                        .sendMessage(obtainOnPushNotificationReceivedMsg(mHomeLocation,
                                weatherAlertsInfo));
            }
        } finally {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().unlock();
        }
    }

    /**
     * Creates and starts a new worker when none exists, it died or it was released. It then waits
     * under the write lock until onLooperPrepared publishes the handler or the thread dies or is
     * cleared. An interrupt ends the wait and is only logged, and callers then check the handler
     * for null before posting.
     */
    private void initWeatherInfoUpdatesThreadIfNecessary() {
        if (mWeatherForecastDataUpdateMessagesHandlerThread == null
                || !mWeatherForecastDataUpdateMessagesHandlerThread.isAlive()
                || mWeatherForecastDataUpdateMessagesHandlerThread.isReleased()) {
            mWeatherForecastDataUpdateMessagesHandlerThread = new WeatherForecastDataUpdateHandlerThread();
            mWeatherForecastDataUpdateMessagesHandlerThread.start();
            try {
                mWeatherForecastDataUpdateMessagesHandlerStateLock.writeLock().lock();
                while (mWeatherForecastDataUpdateMessagesHandler == null
                        && mWeatherForecastDataUpdateMessagesHandlerThread != null
                        && mWeatherForecastDataUpdateMessagesHandlerThread.isAlive()) {
                    // await gives up the write lock, which lets onLooperPrepared take it to
                    // publish the handler. The loop checks again because stop or a spurious wakeup
                    // can also end the wait.
                    mWeatherForecastDataUpdateMessagesHandlerInitializedCondition.await();
                }
            } catch (InterruptedException e) {
                if (AppConfigInfo.DEBUG) {
                    Log.e(TAG, "initWeatherInfoUpdatesThreadIfNecessary :: interrupted "
                            + "while waiting for weather forecast data update messages handler", e);
                }
            } finally {
                mWeatherForecastDataUpdateMessagesHandlerStateLock.writeLock().unlock();
            }
        }
    }

    /**
     * Replays the last broadcast state to one listener, and NONE replays nothing. In the UPDATED
     * case the report is read again, so a stale report gives the listener nothing now and queues a
     * download instead.
     */
    private void shareCurrentLocationForecastDataState(WeatherInfoUpdateListener listener) {
        switch (mCurrentLocationForecastDataState) {
            case WEATHER_DATA_STATE_PRE_UPDATE:
                listener.onPreWeatherInfoUpdate();
                break;

            case WEATHER_DATA_STATE_UPDATED:
                final WeatherInfo info = getWeatherInfoForCurrentLocation();
                if (info != null) {
                    listener.onWeatherInfoUpdated(info);
                }
                break;

            case WEATHER_DATA_STATE_UPDATE_FAILED:
                listener.onWeatherInfoUpdateFailed();
                break;

            default:
                // noop
                break;
        }
    }

    /**
     * The caller must hold the provider's monitor because this reads mCache, and both callers are
     * synchronized methods.
     */
    private void updateWeatherInfoForCurrentLocation() {
        final WeatherInfo info = mCache.get(mCurrentLocation);
        // reuse cached info if it is still actual and just notify registered listeners,
        // otherwise request an update
        if (info != null && info.isInfoActual()) {
            notifyOnWeatherInfoUpdatedForCurrentLocation(info);
        } else {
            updateWeatherForecastData(mCurrentLocation, null);
        }
    }

    /**
     * Called only from handleMessage, just before a current-location download.
     */
    private void notifyOnPreWeatherInfoUpdateForCurrentLocation() {
        synchronized (mCurrentLocationWeatherForecastUpdateListeners) {
            mCurrentLocationForecastDataState = WEATHER_DATA_STATE_PRE_UPDATE;
            for (WeatherInfoUpdateListener listener : mCurrentLocationWeatherForecastUpdateListeners) {
                listener.onPreWeatherInfoUpdate();
            }
        }
    }

    /**
     * Called on the worker thread through processInfoUpdate and on caller threads that find an
     * actual cached report, so listeners can run on either thread.
     */
    private void notifyOnWeatherInfoUpdatedForCurrentLocation(WeatherInfo info) {
        synchronized (mCurrentLocationWeatherForecastUpdateListeners) {
            mCurrentLocationForecastDataState = WEATHER_DATA_STATE_UPDATED;
            for (WeatherInfoUpdateListener listener : mCurrentLocationWeatherForecastUpdateListeners) {
                listener.onWeatherInfoUpdated(info);
            }
        }
    }

    /**
     * Reached only through processInfoUpdate, when a current-location download yields no report.
     */
    private void notifyOnWeatherInfoUpdateFailedForCurrentLocation() {
        synchronized (mCurrentLocationWeatherForecastUpdateListeners) {
            mCurrentLocationForecastDataState = WEATHER_DATA_STATE_UPDATE_FAILED;
            for (WeatherInfoUpdateListener listener : mCurrentLocationWeatherForecastUpdateListeners) {
                listener.onWeatherInfoUpdateFailed();
            }
        }
    }

    /**
     * Runs with the provider's monitor held, so listeners called from here hold it too. A report
     * is cached only when both it and the location are non-null. A listener request stops at that
     * listener. Otherwise the home check and the current-location check run independently, so a
     * location that is both gets a broadcast and listener notifications.
     */
    private synchronized void processInfoUpdate(WeatherInfo info, Location location,
            WeatherInfoUpdateListener weatherInfoUpdateListener) {
        final boolean infoAvailable = info != null;
        final boolean locationAvailable = location != null;
        if (infoAvailable && locationAvailable) {
            mCache.put(location, info);
        }

        if (weatherInfoUpdateListener != null) {
            if (infoAvailable) {
                weatherInfoUpdateListener.onWeatherInfoUpdated(info);
            } else {
                weatherInfoUpdateListener.onWeatherInfoUpdateFailed();
            }
        } else if (locationAvailable) {
            // The intent goes to the class from getAppWidgetUpdateSchedulerClass for the home
            // location whether the download succeeded or failed.
            if (location.equals(mHomeLocation)) {
                Intent i = new Intent(mApp, mApp.getAppWidgetUpdateSchedulerClass());
                i.setAction("wsi.intent.action.framework.app.WEATHER_DATA_UPDATED");
                mApp.sendBroadcast(i);
            }

            if (location.equals(mCurrentLocation)) {
                if (infoAvailable) {
                    notifyOnWeatherInfoUpdatedForCurrentLocation(info);
                } else {
                    notifyOnWeatherInfoUpdateFailedForCurrentLocation();
                }

                // Every current-location result, success or failure, queues the next download
                // 1,200,000 ms (20 minutes) later. Results for other locations queue nothing.
                scheduleWeatherForecastDataUpdate();
            }
        }
    }

    /**
     * The delayed message carries mCurrentLocation as it is when scheduled, not when the message
     * fires.
     */
    private void scheduleWeatherForecastDataUpdate() {
        try {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().lock();
            if (mWeatherForecastDataUpdateMessagesHandler != null) {
                mWeatherForecastDataUpdateMessagesHandler.sendMessageDelayed(
                        obtainWeatherForecastDataUpdateMsg(mCurrentLocation, null),
                        1200000L);
            }
        } finally {
            mWeatherForecastDataUpdateMessagesHandlerStateLock.readLock().unlock();
        }
    }

    /**
     * The location travels as a Parcelable in the data Bundle and the listener travels in obj. The
     * listener decides the code, so removeMessages on the polling code leaves listener requests
     * alone.
     */
    private static Message obtainWeatherForecastDataUpdateMsg(Location location,
            WeatherInfoUpdateListener listener) {
        Message msg = Message.obtain();
        msg.what = listener == null ? MSG_UPDATE_WEATHER_FORECAST_DATA
                : MSG_UPDATE_WEATHER_FORECAST_DATA_FOR_LISTENER;
        msg.obj = listener;
        msg.getData().putParcelable(MSG_PARAM_LOCATION, location);
        return msg;
    }

    /**
     * Copies every push extra next to the location, so handleMessage reads the ID string from the
     * same Bundle.
     */
    private static Message obtainOnPushNotificationReceivedMsg(Location location,
            Bundle alertsInfo) {
        Message msg = Message.obtain();
        msg.what = MSG_ON_PUSH_NOTIFICATION_RECEIVED;
        Bundle msgData = msg.getData();
        msgData.putParcelable(MSG_PARAM_LOCATION, location);
        msgData.putAll(alertsInfo);
        return msg;
    }

    /**
     * The worker owns one Looper, so handleMessage calls run here one at a time in queue order and
     * downloads never overlap.
     */
    private class WeatherForecastDataUpdateHandlerThread extends HandlerThread implements Handler.Callback {

        /**
         * Set by stop. It is checked between retries and by
         * initWeatherInfoUpdatesThreadIfNecessary, which replaces a released thread.
         */
        private final AtomicBoolean mRealeased = new AtomicBoolean();

        /**
         * Scratch list used only on this thread, first for surviving old alerts and then for newly
         * loaded ones. It is cleared before each use.
         */
        private final List<WeatherAlert> mWeatherAlertsBuffer = new ArrayList<WeatherAlert>();

        public WeatherForecastDataUpdateHandlerThread() {
            super(WeatherForecastDataUpdateHandlerThread.class.getSimpleName());
        }

        /**
         * Runs on the new thread once its Looper exists and before any message is handled.
         * Publishing the handler under the write lock and signalling wakes the starter waiting in
         * initWeatherInfoUpdatesThreadIfNecessary.
         */
        @Override
        protected void onLooperPrepared() {
            try {
                mWeatherForecastDataUpdateMessagesHandlerStateLock.writeLock().lock();
                mWeatherForecastDataUpdateMessagesHandler = new Handler(this);
                mWeatherForecastDataUpdateMessagesHandlerInitializedCondition.signalAll();
            } finally {
                mWeatherForecastDataUpdateMessagesHandlerStateLock.writeLock().unlock();
            }
        }

        /**
         * Returns true for the three known codes, so the Handler skips its own handleMessage. obj
         * is null for polls and for push messages.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean processed = true;
            final WeatherInfoUpdateListener weatherInfoUpdateListener = (WeatherInfoUpdateListener) msg.obj;
            final Bundle data = msg.getData();
            final Location location = (Location) msg.getData().get(MSG_PARAM_LOCATION);
            switch (msg.what) {
                case MSG_UPDATE_WEATHER_FORECAST_DATA_FOR_LISTENER:
                case MSG_UPDATE_WEATHER_FORECAST_DATA:
                    if (AppConfigInfo.DEBUG) {
                        Log.d(TAG, "handleMessage :: updating weather forecast data; "
                                + "location = " + location + "; "
                                + "listener = " + weatherInfoUpdateListener);
                    }

                    // notify about weather info update start
                    if (weatherInfoUpdateListener == null) {
                        // A poll marks all current-location listeners as updating, while a
                        // listener request notifies only its own listener.
                        notifyOnPreWeatherInfoUpdateForCurrentLocation();
                    } else {
                        weatherInfoUpdateListener.onPreWeatherInfoUpdate();
                    }

                    // The download blocks this thread. Caching and notifications then run under
                    // the provider's monitor.
                    processInfoUpdate(getWeatherInfoForLocation(location), location,
                            weatherInfoUpdateListener);
                    break;

                // Refreshes the location's report and merges alerts into it: still-valid old
                // alerts are kept, then each listed ID not yet present is loaded. A missing or
                // empty ID string leaves the cache untouched.
                case MSG_ON_PUSH_NOTIFICATION_RECEIVED:
                    final String weatherAlertIdsStr = data.getString(KEY_WEATHER_ALERT_IDS_STR);
                    if (AppConfigInfo.DEBUG) {
                        Log.d(TAG, "handleMessage :: loading weather alerts; location = "
                                + location + "; listener = " + weatherInfoUpdateListener + "; "
                                + "weatherAlertIdsStr = " + weatherAlertIdsStr);
                    }
                    mWeatherAlertsBuffer.clear();
                    if (!TextUtils.isEmpty(weatherAlertIdsStr)) {
                        final String[] weatherAlertIds = weatherAlertIdsStr
                                .split(WEATHER_ALERT_IDS_DELIMITER);
                        List<WeatherAlert> prevWeatherAlerts = null;
                        // Removing the entry before fetching forces getWeatherInfoForLocation to
                        // download even when the old report is still actual. The old alerts are
                        // kept aside so they can be merged back.
                        synchronized (WeatherForecastDataProvider.this) {
                            final WeatherInfo prevInfo = mCache.get(location);
                            if (prevInfo != null) {
                                prevWeatherAlerts = prevInfo.getWeatherAlerts();
                                mCache.remove(location);
                            }
                        }
                        // When the download fails, info is null and the message ends without
                        // caching or notifying.
                        WeatherInfo info = getWeatherInfoForLocation(location);
                        if (info != null) {
                            final Date currentTime = new Date();
                            if (prevWeatherAlerts != null) {
                                // add previously loaded (non-expired) alerts
                                for (WeatherAlert prevAlert : prevWeatherAlerts) {
                                    // An old alert survives only if its end time is still ahead,
                                    // so an alert ending at 10:00 is dropped by a push handled at
                                    // 10:05.
                                    if (currentTime.before(prevAlert.getEndTime())) {
                                        mWeatherAlertsBuffer.add(prevAlert);
                                    }
                                }
                            }
                            // Old alerts go in before the loop, so containsWeatherAlert prevents a
                            // second request for IDs that are still valid.
                            info.addWeatherAlerts(mWeatherAlertsBuffer);

                            mWeatherAlertsBuffer.clear();

                            // IDs found among the kept old alerts are skipped. Each other ID gets
                            // one request with no retry.
                            for (String weatherAlertId : weatherAlertIds) {
                                weatherAlertId = weatherAlertId.trim();
                                if (!info.containsWeatherAlert(weatherAlertId)) {
                                    if (AppConfigInfo.DEBUG) {
                                        Log.d(TAG,
                                                "handleMessage :: loading weather alert; ID = ["
                                                        + weatherAlertId + "]");
                                    }
                                    final WeatherAlert weatherAlert = loadWeatherAlert(
                                            weatherAlertId, currentTime);
                                    if (weatherAlert != null) {
                                        if (AppConfigInfo.DEBUG) {
                                            Log.d(TAG, "handleMessage :: successfully "
                                                    + "loaded weather alert with ID ["
                                                    + weatherAlertId + "]");
                                        }
                                        // A fresh alert is kept only if it ends after currentTime,
                                        // the same instant used to filter old alerts and passed to
                                        // the parser as the received time.
                                        if (currentTime.before(weatherAlert.getEndTime())) {
                                            mWeatherAlertsBuffer.add(weatherAlert);
                                        } else if (AppConfigInfo.DEBUG) {
                                            Log.w(TAG, "handleMessage :: weather alert with ID ["
                                                    + weatherAlertId + "] is already expired");
                                        }
                                    } else if (AppConfigInfo.DEBUG) {
                                        Log.w(TAG, "handleMessage :: failed to load weather alert "
                                                + "with ID [" + weatherAlertId + "]");
                                    }
                                } else if (AppConfigInfo.DEBUG) {
                                    Log.w(TAG,
                                            "handleMessage :: weather alert with ID = ["
                                                    + weatherAlertId + "] already loaded");
                                }
                            }
                            info.addWeatherAlerts(mWeatherAlertsBuffer);

                            // A null listener is passed, so the report is cached and, having been
                            // posted for the home location, broadcast. Current-location listeners
                            // hear of it, and a poll is queued, only when that location is also
                            // current.
                            processInfoUpdate(info, location, weatherInfoUpdateListener);
                        }
                    }
                    break;

                default:
                    // Unknown codes return false so the Handler can fall back to its own
                    // handleMessage.
                    processed = false;
                    if (AppConfigInfo.DEBUG) {
                        Log.d(TAG, "handleMessage :: unknown message [" + msg.what + "]");
                    }
                    break;
            }
            return processed;
        }

        /**
         * The flag is set before waking, so a retry woken from its two-second wait sees it at the
         * next failure and gives up.
         */
        private void release() {
            mRealeased.set(true);
            synchronized (this) {
                notifyAll();
            }
        }

        private boolean isReleased() {
            return mRealeased.get();
        }

        /**
         * Returns a cached actual report without network access. Otherwise it builds a new report
         * from the XML response plus, when configured, three JSON sun requests. An exception from
         * the XML load or elsewhere yields null, while a failed sun request only leaves its part
         * of the report unfilled.
         */
        private WeatherInfo getWeatherInfoForLocation(Location location) {
            WeatherInfo info = null;
            if (location == null) {
                Log.e(TAG, "getWeatherInfoForLocation :: missing location");
            } else {
                // Only the cache read holds the monitor. The download below runs without it, so
                // other threads are not blocked during network waits.
                synchronized (WeatherForecastDataProvider.this) {
                    info = mCache.get(location);
                }
                if ((info == null) || (!info.isInfoActual())) {
                    try {
                        info = new WeatherInfo();

                        final String locationId = location.getId();

                        final WSIMapServicesSettings servicesSettings = mSettingsManager
                                .getSettings(WSIMapServicesSettings.class);

                        // The URL is the services URL, the service ID, "/Weather/Report/", the
                        // location ID and the filter, for example
                        // ".../Weather/Report/<id>?filter=1,2,3,4,10,9" with alerts enabled.
                        StringBuilder requestWeatherInfoUrlBuilder = new StringBuilder()
                                .append(servicesSettings.getServicesUrl())
                                .append(servicesSettings.getServiceId())
                                .append("/Weather/Report/")
                                .append(locationId).append(mRequestForecastDataParams);

                        // Read from the app's resources on each fetch.
                        final String requestLocale = ResourceUtils.getString(
                                "server_request_locale", mApp);

                        // if locale string is defined and is not empty then add it to request
                        // as new parameter
                        if (!TextUtils.isEmpty(requestLocale)) {
                            // '&' is correct here because the filter suffix has already opened the
                            // query with '?'.
                            requestWeatherInfoUrlBuilder.append("&")
                                    .append("locale").append("=")
                                    .append(requestLocale);
                        }

                        final String url = requestWeatherInfoUrlBuilder.toString();
                        info.setUrl(url);
                        // The parser writes straight into info and receives the UI tab settings.
                        final ContentHandler xmlWeatherInfoHandler = new WeatherResponseParser(
                                info, mSettingsManager.getSettings(WSIAppUiSettings.class).getTabs());

                        // Throws once retries run out, and the catch below turns that into a null
                        // result.
                        loadAndParseWeatherInfo(url, xmlWeatherInfoHandler);

                        // load sun data
                        final String sunBaseUrl = mServiceSettings.getSunBaseUrl();
                        final String sunApiKey = mServiceSettings.getSunApiKey();

                        // if either sun base url or api key is not valid - don't request sun data
                        if (!TextUtils.isEmpty(sunBaseUrl) && !TextUtils.isEmpty(sunApiKey)) {
                            // Locale.US keeps '.' as the decimal separator on every device.
                            final String geoUrl = String.format(Locale.US, "%s/%f/%f", sunBaseUrl,
                                    location.getGeoPoint().latitude,
                                    location.getGeoPoint().longitude);

                            // The key and the fixed query options are shared by all three sun
                            // requests.
                            final String metaEnglish = String.format(
                                    "?apiKey=%s&language=en-US&units=e", sunApiKey);

                            String currentUrl = String.format(
                                    "%s/observations/current.json%s", geoUrl, metaEnglish);
                            loadAndParseJsonWxInfo(currentUrl,
                                    new WeatherResponseParserSun.ParseCurrent(), info);

                            String forecastUrl = String.format(
                                    "%s/forecast/nowcast.json%s", geoUrl,
                                    metaEnglish);
                            loadAndParseJsonWxInfo(forecastUrl,
                                    new WeatherResponseParserSun.ParseNowcast(), info);

                            // past 24 hour data
                            Date historicalDataEndDate = new Date();

                            // The historical window runs from exactly one day before now to now,
                            // formatted as yyyyMMdd in the default time zone. A fetch at 00:30
                            // therefore asks for yesterday as startDate and today as endDate.
                            Calendar historicalDataStartDateCalendar = Calendar.getInstance();
                            historicalDataStartDateCalendar.setTime(historicalDataEndDate);
                            historicalDataStartDateCalendar.add(Calendar.DAY_OF_YEAR,
                                    -1);
                            Date historicalDataStartDate = historicalDataStartDateCalendar
                                    .getTime();
                            SimpleDateFormat historicalDataStartEndDateFormat = new SimpleDateFormat(
                                    "yyyyMMdd");

                            String historicalDataUrl = String.format(
                                    "%s/observations/historical.json%s&startDate=%s&endDate=%s", geoUrl,
                                    metaEnglish,
                                    historicalDataStartEndDateFormat
                                            .format(historicalDataStartDate),
                                    historicalDataStartEndDateFormat
                                            .format(historicalDataEndDate));
                            loadAndParseJsonWxInfo(historicalDataUrl,
                                    new WeatherResponseParserSun.ParseHistoricalObs(), info);
                        }
                    } catch (Exception exc) {
                        if (AppConfigInfo.DEBUG) {
                            Log.e(TAG, "getWeatherInfoForLocation :: "
                                    + "failed to get weather info for location [" + location + "]",
                                    exc);
                        }
                        // A partly filled report is discarded, and since processInfoUpdate caches
                        // only non-null reports it is never stored.
                        info = null;
                    }
                }
            }
            return info;
        }

        /**
         * Fetches one JSON object and hands it to the given parser, which fills wxInfo. Connection
         * errors, empty bodies, JSON errors and empty objects are logged and swallowed, so one
         * failed sun request does not stop the others or the report.
         */
        private void loadAndParseJsonWxInfo(String url,
                WeatherResponseParserSun.ParseWeather parseWeatherJson, WeatherInfo wxInfo) {
            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "loadAndParseJsonWxInfo :: url = [" + url + "], " + "parseWeatherJson = "
                        + parseWeatherJson);
            }
            try {
                String jsonStr = ServerConnectivityUtils.loadResourceAsString(url,
                        "UTF-8");
                if (TextUtils.isEmpty(jsonStr)) {
                    Log.e(TAG, "loadAndParseJsonWxInfo :: " + url);
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.length() != 0) {
                            parseWeatherJson.parse(jsonObj, wxInfo);
                        } else {
                            Log.e(TAG, "loadAndParseJsonWxInfo :: no data");
                        }
                    } catch (JSONException je) {
                        Log.e(TAG, url, je);
                    }
                }
            } catch (ConnectionException ce) {
                Log.e(TAG, "loadAndParseJsonWxInfo :: " + url, ce);
            }
        }

        /**
         * Tries up to six times. failedAttempts is incremented before processException checks it,
         * so failures one to five retry and the sixth rethrows. Connection failures pause two
         * seconds before the next try, while parse failures retry at once. Network loss or release
         * ends the retries early.
         */
        private void loadAndParseWeatherInfo(String url,
                ContentHandler xmlWeatherInfoHandler) throws ConnectionException, SAXException {
            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "loadAndParseWeatherInfo :: url = [" + url + "], "
                        + "xmlWeatherInfoHandler = " + xmlWeatherInfoHandler);
            }
            int failedAttempts = 0;

            while (true) {
                try {
                    final String weartherInfoXml = ServerConnectivityUtils.loadResourceAsString(url,
                            "UTF-8");
                    final String replacedString = replaceInvalidAmpersandTokenForXML(weartherInfoXml);
                    Xml.parse(replacedString, xmlWeatherInfoHandler);
                    break;
                } catch (ConnectionException ce) {
                    processException(ce, ++failedAttempts);
                    // Waiting on this thread object lets the notifyAll in release end the pause
                    // early. An interrupt rethrows the connection failure instead of retrying.
                    synchronized (this) {
                        try {
                            if (AppConfigInfo.DEBUG) {
                                Log.i(TAG, "loadAndParseWeatherInfo :: waiting "
                                        + "2000 milliseconds before next attempt");
                            }
                            wait(2000L);
                        } catch (InterruptedException e) {
                            throw ce;
                        }
                    }
                } catch (SAXException xpe) {
                    processException(xpe, ++failedAttempts);
                }
            }
        }

        /**
         * Processes exception.
         * 
         * @param <E> any Exception
         * @param exception to process
         * @param attemptNum number of failed attempt
         * @throws E if failed attempts number exceeded the threshold or network unavailable or
         *             thread is released
         */
        private <E extends Exception> void processException(E exception, int attemptNum) throws E {
            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "processException :: exception = " + exception + "; " + "attemptNum = "
                        + attemptNum);
            }
            // The generic type lets the caller rethrow ConnectionException or SAXException as it
            // is, without wrapping.
            if (attemptNum > 5
                    || !ServerConnectivityUtils.isNetworkAvailable(mApp)
                    || this.isReleased()) {
                throw exception;
            } else if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "processException :: failed to get weather forecast data from "
                        + "the server. Retrying...");
            }
        }

        /**
         * Requests getLoadWeatherAlertUrl() + "/" + the ID, expects a JSON array and parses only
         * its first object with receivedTime. An empty body, an empty array, bad JSON or a
         * connection failure each yield null, with no retry.
         */
        private WeatherAlert loadWeatherAlert(String weatherAlertId, Date receivedTime) {
            WeatherAlert weatherAlert = null;

            final String loadWeatherAlertInfoUrl = mServiceSettings.getLoadWeatherAlertUrl() + "/"
                    + weatherAlertId;

            if (AppConfigInfo.DEBUG) {
                Log.d(TAG, "loadWeatherAlert :: weatherAlertId = " + weatherAlertId + "; "
                        + "URL [" + loadWeatherAlertInfoUrl + "]");
            }

            try {
                final String weatherAlertInfoJsonStr = ServerConnectivityUtils.loadResourceAsString(
                        loadWeatherAlertInfoUrl, "UTF-8");
                if (TextUtils.isEmpty(weatherAlertInfoJsonStr)) {
                    if (AppConfigInfo.DEBUG) {
                        Log.e(TAG, "loadWeatherAlert :: server returned empty string "
                                + "for weather alert ID [" + weatherAlertId + "]");
                    }
                } else {
                    try {
                        final JSONArray weatherAlertsJSONArr = new JSONArray(
                                weatherAlertInfoJsonStr);
                        if (weatherAlertsJSONArr.length() > 0) {
                            weatherAlert = WeatherAlert
                                    .parseFromJSONObject(weatherAlertsJSONArr.getJSONObject(0),
                                            receivedTime);
                        } else if (AppConfigInfo.DEBUG) {
                            Log.e(TAG,
                                    "loadWeatherAlert :: server returned empty JSON array "
                                            + "for weather alert ID [" + weatherAlertId + "]");
                        }
                    } catch (JSONException je) {
                        if (AppConfigInfo.DEBUG) {
                            Log.e(TAG, "loadWeatherAlert :: failed to parse info "
                                    + "for weather alert with ID [" + weatherAlertId + "]", je);
                        }
                    }
                }
            } catch (ConnectionException ce) {
                if (AppConfigInfo.DEBUG) {
                    Log.e(TAG, "loadWeatherAlert :: failed to load info "
                            + "for weather alert ID [" + weatherAlertId + "]", ce);
                }
            }

            return weatherAlert;
        }

        /**
         * Escapes bare ampersands that have whitespace on both sides so Xml.parse accepts the
         * document. For " && " the match spans 4 characters. It is rebuilt as the first space,
         * then 4 - 2 = 2 copies of "&amp;", then the last space, giving " &amp;&amp; ".
         */
        private String replaceInvalidAmpersandTokenForXML(String string) {

            final Matcher m = AMPERSAND_PATTERN.matcher(string);
            StringBuffer mStringBuffer = null;
            StringBuilder mStringBuilder = null;
            // end holds the end of the last match. A match spans at least three characters, so end
            // > 0 below means at least one match was found.
            int end = 0;

            while (m.find()) {
                if (mStringBuffer == null) {
                    mStringBuffer = new StringBuffer();
                }
                if (mStringBuilder == null) {
                    mStringBuilder = new StringBuilder();
                }
                end = m.end();
                final int start = m.start();
                // The original leading and trailing whitespace characters are copied, so a tab
                // around the run stays a tab.
                mStringBuilder.append(string.charAt(start));
                // Match length minus the two whitespace characters equals the number of '&' in the
                // run.
                final int elementsNeedReplaceCount = end - start - 2;
                for (int i = 0; i < elementsNeedReplaceCount; i++) {
                    mStringBuilder.append(AMPERSAND_REPLACEMENT);
                }
                mStringBuilder.append(string.charAt(end - 1));
                // The replacement holds only spaces and "&amp;", with no '$' or '\\', so
                // appendReplacement copies it literally.
                m.appendReplacement(mStringBuffer, mStringBuilder.toString());
                mStringBuilder.delete(0, mStringBuilder.length());
            }

            final String resultString;
            // Without a match the input is returned unchanged and no buffer is allocated.
            if (end > 0) {
                // appendReplacement has copied the text up to each match, and the remainder after
                // the last match is appended here.
                mStringBuffer.append(string.substring(end));
                resultString = mStringBuffer.toString();
                mStringBuffer.delete(0, mStringBuffer.length());
            } else {
                resultString = string;
            }
            return resultString;
        }
    }
}
