/*
 * Application subclass that keeps process-wide objects for the app's whole lifetime. onCreate
 * loads default shared preferences, records whether the version string changed since the last
 * launch, and hands control to an initialization guardian. The guardian fills the data layer
 * accessor, station config, security, analytics and gamification through the package-private
 * setters; until then their getters return null. Name, package and version details are read from
 * PackageManager and cached in static fields. Weather alerts are held in memory and persisted as
 * JSON arrays in preferences. Subclasses supply the concrete activity, receiver and widget classes
 * through the abstract getters.
 */
package com.belronor.android.framework.app;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.gamification.WSIAppGamificationProvider;
import com.belronor.android.framework.app.location.LocationSearchProvider;
import com.belronor.android.framework.app.location.WSIAppMapLocationSource;
import com.belronor.android.framework.app.security.SecurityGuardian;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.weather.WSIWeatherDataService;
import com.belronor.android.framework.app.weather.WeatherAlert;
import com.belronor.android.framework.map.WSIMapLocationSourceProvider;
import com.belronor.android.framework.map.WSIMapSettingsManagerProvider;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocationSource;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.IOUtils;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base class for any WSI applications to maintain some common objects all the lifecycle long.
 */
public abstract class WSIApp extends Application implements IApplicationInfo, WSIMapSettingsManagerProvider,
        WSIMapLocationSourceProvider {

    private static final String TAG = WSIApp.class.getSimpleName();
    
    private static final String APPLICATION_VERSION_STRING_PARTS_SEPARATOR = "_";

    private static final int VERSION_CODE_UNDEFINED = -1;
    
    private WSIAppDataLayerAccessor mDataLayerAccessor;
    private LocationSearchProvider mLocationSearchProvider;
    protected SharedPreferences mPrefs;
    private StationConfig mStationConfig;
    private SecurityGuardian mSecurity;
    private IAnalyticsProvider mAnalyticsProvider;
    private WSIAppGamificationProvider mGamificaitionProvider;

    private static String sAppPackage;
    private static String sAppName;
    private static String sAppVersion;
    /**
     * -1 marks "not yet read", so getAppVersionCode retries the lookup while it stays -1.
     */
    private static int sAppVersionCode = VERSION_CODE_UNDEFINED;
    private static String sExtendedAppVersion;
    private static String sCrashReportAppVersion;
    /**
     * Set by checkApplicationVersionUpdate in onCreate: true when no version was stored or the
     * stored string differs from the current one.
     */
    private boolean mIsAppVersionUpdated;

    private WSIAppInitializationGuardian mInitGuardian;

    /**
     * For Android 2.x, used to determine if the application has just been installed or not.
     */
    private static final String KEY_IS_INITIAL_INSTALL_VERSION = "key_is_initial_install_version";
    /**
     * True when this launch counts as the first since installation. On API 9 and above it comes
     * from the package install and update times; below that it comes from the saved preference,
     * which onApplicationUpdated sets to false.
     */
    private boolean mIsInitialInstallVersion;

    private WeatherAlert mLastActiveAlert;
    private WeatherAlert mAcknowledgedAlert;
    /**
     * Separates "not yet loaded" from a loaded null, so a null acknowledged alert is not reloaded
     * from preferences on every call.
     */
    private boolean mAckAlertInitialized;

    /**
     * Version string stored on the previous launch, or null when none was stored.
     */
    private String mPreviousVersionStr;

    public WSIApp() {
        mIsAppVersionUpdated = false;
        mLocationSearchProvider = new LocationSearchProvider();
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the debug state is set for everything that follows.
        AppConfigInfo.updateDebugState(getApplicationInfo());

        super.onCreate();

        // mPrefs must be set before checkApplicationVersionUpdate and the alert accessors, which
        // all read it.
        mPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        
        IOUtils.init(this);
        
        UnitsConvertor.setScreenDensity(getResources().getDisplayMetrics().density);

        // Runs before the guardian, so isApplicationVersionUpdated and
        // getPreviousApplicationVersion already hold their values during initialization.
        checkApplicationVersionUpdate();

        mInitGuardian = createInititalizationGuardian();
        // Initialization may leave the data layer, station config and providers unset, for example
        // in a non-main process or when no station has been chosen.
        mInitGuardian.attemptInit();
        // On API 9 and above the package timestamps answer the install question and the update
        // receiver is disabled. Older versions read the saved flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // used to determine if the application is starting first time after installation or not
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Equal times mean the package has not been updated since its first install.
                mIsInitialInstallVersion = 
                        (pi.firstInstallTime == pi.lastUpdateTime) ;
            } catch(PackageManager.NameNotFoundException e) {
                Log.e(TAG, "onCreate :: can't obtain package info", e);
            }

            // disabling the receiver that allows to detect the initial installation
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(getApplicationContext(), ApplicationUpdateBroadcastReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        } else {
            // Defaults to true when nothing was saved, so a fresh install counts as initial until
            // onApplicationUpdated writes false.
            mIsInitialInstallVersion = getInitialInstallVersionInstalledSavedValue();
        }
    }

    public WSIAppDataLayerAccessor getDataLayerAccessor() {
        return mDataLayerAccessor;
    }

    /**
     * The map views work with the application's settings.
     */
    @Override
    public WSIMapSettingsManager getWSIMapSettingsManager() {
        // Precondition: the guardian has run performAppInit; otherwise mDataLayerAccessor is null.
        return mDataLayerAccessor.getSettingsManager();
    }

    /**
     * The map views show the current location the location manager keeps.
     */
    @Override
    public WSIMapLocationSource getWSIMapLocationSource() {
        // Each call creates a new wrapper around the current location manager.
        return new WSIAppMapLocationSource(mDataLayerAccessor.getLocationManager());
    }
    
    public abstract Class<? extends Activity> getLauncherActivityClass();

    public abstract Class<? extends BroadcastReceiver> getStationConfigurationReceiverClass();

    public abstract Class<? extends BroadcastReceiver> getConnectivityChangedReceiverClass();

    public abstract Class<? extends BroadcastReceiver> getConfigurationChangeListenerClass();

    public WSIAppInitializationGuardian getInitGuardian() {
        return mInitGuardian;
    }

    /**
     * Return the widget classes known to the application.
     * 
     * @return Class<?>[]
     */
    public abstract Class<?>[] getKnownWidgets();
    
    public Class<?> getWSIWeatherDataServiceClass() {
        return WSIWeatherDataService.class;
    }
    
    public abstract Class<? extends Activity> getUGCExternalFormSubmissionActivityClass();
    
    /**
     * @return Base name of application
     */
    @Override
    public synchronized String getAppName() {
        if (sAppName == null) {
            // Cached in a static field, so the label is read once per process; a null label is
            // stored as "".
            CharSequence appName = this.getPackageManager().getApplicationLabel(this.getApplicationInfo());

            sAppName = appName != null ? appName.toString() : "";
        }

        return sAppName;
    }
    
    /**
     * @return Application's version
     */
    @Override
    public String getAppVersion() {
        if (sAppVersion == null) {
            // Set to "" before the lookup, so a failed lookup is cached as "" and not retried,
            // unlike the version code.
            sAppVersion = "";
            try {
                sAppVersion = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(TAG, "Cannot get the application version info", nnfe);
            }
        }
        
        return sAppVersion;
    }

    public int getAppVersionCode() {
        if (VERSION_CODE_UNDEFINED == sAppVersionCode) {
            try {
                // Stays -1 on failure, so the next call tries the lookup again.
                sAppVersionCode = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(TAG, "Cannot get the application version code info", nnfe);
            }
        }

        return sAppVersionCode;
    }

    public String getPreviousApplicationVersion() {
        return mPreviousVersionStr;
    }

    public String getActualVersionString() {
        // For example, version "2.1" with code 45 gives "2.1_45"; this is the string stored and
        // compared across launches.
        return getAppVersion() + APPLICATION_VERSION_STRING_PARTS_SEPARATOR + getAppVersionCode();
    }

    public abstract Class<? extends Activity> getAcknowledgementActivityClass();

    protected WSIAppInitializationGuardian createInititalizationGuardian() {
        return new WSIAppInitializationGuardian(this);
    }

    /**
     * @return Application's package
     */
    public String getAppPackage() {
        if (sAppPackage == null) {
            sAppPackage = "";
            try {
                sAppPackage = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.e(TAG, "Cannot get the application package name", nnfe);
            }
        }

        return sAppPackage;
    }

    /**
     * @return Application's version
     */
    public synchronized String getExtendedAppVersion() {
        if (sExtendedAppVersion == null) {
            String version = getAppVersion();

            // An empty base version short-circuits to "" without reading the extension resource.
            if ("".equals(version)) {
                sExtendedAppVersion = "";
            } else {
                String version_ext = getString(ResourceUtils
                        .getStringResourceId("version_extension", this, -1));
                if (version_ext != null && !"".equals(version_ext)) {
                    // For example, "2.1" with extension "beta" becomes "2.1.beta"; a null or empty
                    // extension leaves the version unchanged.
                    version += "." + version_ext;
                }
                
                sExtendedAppVersion = version;
            }
        }
        
        return sExtendedAppVersion;
    }

    public synchronized String getCrashReportAppVersion() {
        if (sCrashReportAppVersion == null) {
            String extendedVersion = getExtendedAppVersion();
            if ("".equals(extendedVersion)) {
                sCrashReportAppVersion = "";
            } else {
                int versionCode = VERSION_CODE_UNDEFINED;
                try {
                    // Reads the version code directly rather than through the cached getter. The
                    // code is appended only when the lookup succeeded, giving e.g. "2.1.beta:45".
                    versionCode = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException nnfe) {
                    Log.e(TAG, "Cannot get the application version info", nnfe);
                }
                if (versionCode > VERSION_CODE_UNDEFINED) {
                    extendedVersion += ":" + versionCode;
                }

                sCrashReportAppVersion = extendedVersion;
            }
        }
        return sCrashReportAppVersion;
    }

    /**
     * @return map status bar degree icon ressource id for groupId 
     */
    public abstract int getStatusBarDegreeIconResId(int groupId);

    /**
     * @return Id that if used to show the notification and to clear it later will be applied for all 
     * the notifications defined within the current application.
     */
    public abstract int getStatusBarNotificationId();
    
    public abstract RemoteViews getStatusBarNotificationInfoLineRemoteViews();
    
    public abstract RemoteViews getStatusBarNotififcationTemperatureRemoteViews();

    public synchronized WeatherAlert getLastActiveAlert() {
        if (mLastActiveAlert == null) {
            // A null result is not cached, so while nothing is saved each call reads preferences
            // again.
            mLastActiveAlert = getSavedAlert(getString(R.string.last_active_alert_key));
        }
        return mLastActiveAlert;
    }

    public synchronized void setLastActiveAlert(WeatherAlert alert) {
        mLastActiveAlert = alert;
        // Writes through to preferences; a null alert removes the key.
        saveAlert(alert, getString(R.string.last_active_alert_key));
    }

    public synchronized WeatherAlert getAcknowledgedAlert() {
        if (!mAckAlertInitialized) {
            // Loaded once; a null result stays cached because the flag is set regardless of the
            // result.
            mAcknowledgedAlert = getSavedAlert(getString(R.string.acknowledged_alert_key));
            mAckAlertInitialized = true;
        }
        return mAcknowledgedAlert;
    }

    public synchronized void setAlertAcknowledged(WeatherAlert alert) {
        mAcknowledgedAlert = alert;
        mAckAlertInitialized = true;
        saveAlert(alert, getString(R.string.acknowledged_alert_key));
    }

    public final void sendAlertAcknowledgementIntent() {
        Intent active = new Intent(this, getAppWidgetUpdateSchedulerClass());
        active.setAction("wsi.intent.action.framework.app.ACKNOWLEDGE_ALERT");
        // Broadcasts to the subclass's widget update scheduler receiver through a PendingIntent
        // with request code 0 and no flags, sent immediately.
        sendPendingIntent(PendingIntent.getBroadcast(this, 0, active, 0));
    }

    public abstract Class<? extends BroadcastReceiver> getAppWidgetUpdateSchedulerClass();

    public abstract Class<? extends BroadcastReceiver> getAppWidgetStatusReceiverClass();
    public abstract Class<? extends Activity> getWidgetConfigurationActivityClass();


    public StationConfig getStationConfig() {
        return mStationConfig;
    }

    public SecurityGuardian getSecurity() {
        return mSecurity;
    }

    public LocationSearchProvider getLocationSearchProvider(){
        return mLocationSearchProvider;
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return mAnalyticsProvider;
    }

    public WSIAppGamificationProvider getGamificationProvider() {
        return mGamificaitionProvider;
    }

    public boolean isInitialInstallVersion() {
        return mIsInitialInstallVersion;
    }

    public boolean isApplicationVersionUpdated() {
        return mIsAppVersionUpdated;
    }

    void setDataLayerAccessor(WSIAppDataLayerAccessor dataLayerAccessor) {
        mDataLayerAccessor = dataLayerAccessor;
    }

    void setStationConfig(StationConfig stationConfig) {
        mStationConfig = stationConfig;
    }

    void setSecurity(SecurityGuardian security) {
        mSecurity = security;
    }

    void setAnalyticsProvider(IAnalyticsProvider analyticsProvider) {
        mAnalyticsProvider = analyticsProvider;
    }

    void setGamificationProvider(WSIAppGamificationProvider gamificationProvider) {
        mGamificaitionProvider = gamificationProvider;
    }

    void onApplicationUpdated() {
        // Clears the initial-install state both in memory and in preferences. The pre-API-9 branch
        // of onCreate reads that preference on later launches.
        mIsInitialInstallVersion = false;
        mPrefs.edit().putBoolean(KEY_IS_INITIAL_INSTALL_VERSION, false).commit();
    }

    public boolean isHockeyAppReportingEnabled() {
        return false;
    }

    public String getHockeyAppId() {
        return null;
    }

    private void checkApplicationVersionUpdate() {
        String key = getString(R.string.wsi_application_version_key);
        mPreviousVersionStr = mPrefs.getString(key, null);
        String actualVersionStr = getActualVersionString();
            
        // The comparison ignores case. For example, stored "2.0_40" against actual "2.1_45" marks
        // an update, and so does an absent or empty stored value.
        mIsAppVersionUpdated = TextUtils.isEmpty(mPreviousVersionStr) ||
                !mPreviousVersionStr.equalsIgnoreCase(actualVersionStr);

        // Stores the current string at once, so only the first launch after a change sees the
        // update flag.
        mPrefs.edit().putString(key, actualVersionStr).commit();
    }


    private boolean getInitialInstallVersionInstalledSavedValue() {
        return mPrefs.getBoolean(KEY_IS_INITIAL_INSTALL_VERSION, true);
    }

    private WeatherAlert getSavedAlert(String key) {
        String alertJSON = mPrefs.getString(key, null);
        WeatherAlert alert = null;
        // An absent or empty stored value yields null without any parsing.
        if (alertJSON != null && !"".equals(alertJSON)) {
            try {
                JSONArray ja = new JSONArray(alertJSON);
                alert = WeatherAlert.deserializeFromJSONArray(ja);
            } catch (JSONException je) {
                if (AppConfigInfo.DEBUG) {
                    Log.e(TAG, "Unable to get the saved alert object for key " + key +
                            " from preferences.", je);
                }
                // An unreadable stored value is removed, so later reads return null without
                // failing again.
                clearPreference(mPrefs, key);
                alert = null;
            }
        }
        return alert;
    }

    private void saveAlert(WeatherAlert alert, String key) {
        if (alert == null) {
            clearPreference(mPrefs, key);
        } else {
            try {
                String alertJSON = alert.serializeToJSONArray().toString();
                mPrefs.edit().putString(key, alertJSON).commit();
            } catch (JSONException je) {
                if (AppConfigInfo.DEBUG) {
                    Log.e(TAG, "Unable to save the alert object for key " +
                            key + " to preferences.", je);
                }
                // On a serialization failure the key is cleared rather than left holding the
                // previous alert.
                clearPreference(mPrefs, key);
            }
        }
    }

    public void clearPreference(SharedPreferences preferences, String key) {
        preferences.edit().remove(key).commit();
    }

    public static void sendPendingIntent(PendingIntent pendingIntent) {
        try {
            // A cancelled PendingIntent is swallowed and logged only when AppConfigInfo.DEBUG is
            // set.
            pendingIntent.send();
        } catch (final PendingIntent.CanceledException ce) {
            if (AppConfigInfo.DEBUG) {
                Log.e(TAG, "Unable to send a pending intent.", ce);
            }
        }
    }
}
