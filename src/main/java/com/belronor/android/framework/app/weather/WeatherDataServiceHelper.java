/*
 * Turns location and configuration events into broadcasts for the app's widget update scheduler
 * and its configuration change listener. The constructor builds four explicit intents once, each
 * aimed at a receiver class supplied by the WSIApp and tagged with its own action string. The
 * listener callbacks then decide which intent to send. Mobile location results are forwarded only
 * while the mobile location is set as home, and home location changes only while it is not. Each
 * event source therefore broadcasts only in the mode where it applies.
 */
package com.belronor.android.framework.app.weather;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.location.HomeLocationChangeListener;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.location.MobileLocationStateListener;
import com.belronor.android.framework.app.settings.AppConfigInfo;

public class WeatherDataServiceHelper implements MobileLocationStateListener, HomeLocationChangeListener {
    private static final String TAG = WeatherDataServiceHelper.class.getSimpleName();
    
    private WSIApp mWsiApp;

    private LocationManager mLocationManager;
    
    private final Intent mMobileLocationDetectedIntent;
    private final Intent mHomeLocationChangedIntent;
    private final Intent mGpsRetrievingFailedIntent;
    
    private final Intent mConfigChangedIntent;

    
    
    public WeatherDataServiceHelper(WSIApp wsiApp, LocationManager locationManager) {
        mWsiApp = wsiApp;
        
        // Receiver class for the three location intents; the configuration intent targets a
        // separate class taken from the app.
        Class<? extends BroadcastReceiver> appWidgetUpdateScheduler = mWsiApp.getAppWidgetUpdateSchedulerClass();
        
        mLocationManager = locationManager;
        
        // Each intent is created once and reused for every broadcast, so every send carries the
        // same component and action.
        mMobileLocationDetectedIntent = new Intent(mWsiApp, appWidgetUpdateScheduler);
        mMobileLocationDetectedIntent.setAction("wsi.intent.action.framework.app.GPS_LOCATION_DETECTED");
        
        mHomeLocationChangedIntent = new Intent(mWsiApp, appWidgetUpdateScheduler);
        mHomeLocationChangedIntent.setAction("wsi.intent.action.framework.app.HOME_LOCATION_CHANGED");
        
        mGpsRetrievingFailedIntent = new Intent(mWsiApp, appWidgetUpdateScheduler);
        mGpsRetrievingFailedIntent.setAction("wsi.intent.action.framework.app.GPS_FAILED");
        
        mConfigChangedIntent = new Intent(mWsiApp, mWsiApp.getConfigurationChangeListenerClass());
        mConfigChangedIntent.setAction("wsi.intent.action.framework.app.WIDGET_PREFERENCES_CHANGED");
    }
    
    /**
     * Broadcasts unconditionally, unlike the location callbacks, whose sends depend on the
     * home-location setting.
     */
    public void onConfigChanged() {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onConfigChanged");
        }
        fireIntentForWeatherDataService(mConfigChangedIntent);
    }

    @Override
    public void onMobileLocationPreGet(boolean isMobileCurrent) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationPreGet :: isMobileCurrent = " + isMobileCurrent);
        }

    }
    
    @Override
    public void onMobileLocationFailedObtain(boolean isMobileCurrent) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationFailedObtain :: isMobileCurrent = " + isMobileCurrent);
        }
        
        // A failed fix is reported only when home follows the device's location. A fixed home
        // location is not affected by GPS failures.
        if(mLocationManager.isMobileLocationSetAsHome()) {
            fireIntentForWeatherDataService(mGpsRetrievingFailedIntent);
        }
    }

    @Override
    public void onMobileLocationObtained(boolean isMobileCurrent) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMobileLocationObtained :: isMobileCurrent = " + isMobileCurrent);
        }
        
        // A new fix refreshes data only when the device's location is the home location.
        if(mLocationManager.isMobileLocationSetAsHome()) {
            fireIntentForWeatherDataService(mMobileLocationDetectedIntent);
        }
    }
    
    @Override
    public void onHomeLocationChanged() {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onHomeLocationChanged");
        }
        
        // When home tracks the mobile location, updates arrive through onMobileLocationObtained
        // instead, so this path sends only for a fixed home location.
        if(!mLocationManager.isMobileLocationSetAsHome()) {
            fireIntentForWeatherDataService(mHomeLocationChangedIntent);
        }
    }
    
    private void fireIntentForWeatherDataService(Intent intent) {
        mWsiApp.sendBroadcast(intent);
    }
}
