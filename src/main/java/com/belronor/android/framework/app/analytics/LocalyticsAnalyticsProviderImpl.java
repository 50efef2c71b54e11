/*
 * Connects Localytics by registering its activity lifecycle callbacks with the Application at
 * construction, so Localytics then follows activity changes on its own. Every IAnalyticsProvider
 * method here is empty, so the framework's explicit analytics calls send nothing to Localytics.
 * Logging inside the Localytics library follows MapConfigInfo.DEBUG, not the AppConfigInfo flag
 * that the other providers check.
 */
package com.belronor.android.framework.app.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.map.settings.MapConfigInfo;

public class LocalyticsAnalyticsProviderImpl implements IAnalyticsProvider {

    private static final String TAG = LocalyticsAnalyticsProviderImpl.class.getSimpleName();

    private static final String KEY_PARAM_NAME = "key";

    /**
     * Each construction registers one more callbacks object with app. The key is passed on
     * unchecked, and a null app throws NullPointerException at the registration call.
     */
    public LocalyticsAnalyticsProviderImpl(final Application app, final String localyticsAppKey){

        if(MapConfigInfo.DEBUG){
            Log.d(TAG, "LocalyticsAnalyticsProviderImpl :: app = "
                        + app + ", localyticsAppKey = " + localyticsAppKey);
        }

        Localytics.setLoggingEnabled(MapConfigInfo.DEBUG);

        app.registerActivityLifecycleCallbacks(
            new LocalyticsActivityLifecycleCallbacks(app, localyticsAppKey));

    }

    public LocalyticsAnalyticsProviderImpl(final Application app, final ConfigParameters parameters) {
        // Unlike the Flurry provider, this constructor does not accept a null parameters object,
        // because get is called on it directly.
        this(app, parameters.get(KEY_PARAM_NAME));
    }

    /**
     * Empty because Localytics receives activity lifecycle changes through the registered
     * callbacks, not through these methods.
     */
    @Override
    public void onMainActivityCreated(final Context context) {
    }

    @Override
    public void onMainActivityDestroyed(final Context context) {
    }

    @Override
    public void onStartSession(final Context c) {

    }

    @Override
    public void onEndSession(final Context c) {

    }

    @Override
    public void onPageView() {

    }

    @Override
    public void onEvent(final String event) {

    }

    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails) {

    }

    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails,
            final Navigator.NavigationAction action) {

    }

    @Override
    public void onVideoPlayed(final String videoUrl, final String videoTitle) {

    }

    @Override
    public void onRSSItemOpened(final String rssItemUrl, final String rssItemTitle) {

    }

    @Override
    public void onLayerSelection(final String layerName) {

    }

    @Override
    public void onError(final String id, final String message, final String errorClass) {

    }

    @Override
    public void reportAppAndOSVersion(final String info) {
    }
}
