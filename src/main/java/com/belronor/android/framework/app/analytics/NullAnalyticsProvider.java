/*
 * Implements IAnalyticsProvider with every callback empty, so code can keep a provider reference
 * and call it without null checks when analytics are off. Only the constructor does anything: in
 * debug builds it logs that the provider was created.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;

public class NullAnalyticsProvider implements IAnalyticsProvider {

    private static final String TAG = NullAnalyticsProvider.class.getSimpleName();

    /**
     * Holds no state, so any number of instances behave the same.
     */
    public NullAnalyticsProvider() {

        if (AppConfigInfo.DEBUG) {
            Log.i(TAG, "The null Analytics provider has been instantiated.");
        }
    }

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
    @Deprecated
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails) {
    }
    
    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails, 
            final Navigator.NavigationAction action) {         
    }

    @Override
    public void onLayerSelection(final String layerName) {
    }

    @Override
    public void onError(final String id, final String message, final String errorClass) {
    }

    @Override
    public void reportAppAndOSVersion(final String id) {        
    }

    /**
     * The parameter names here differ from the interface's URL and title names, but the values are
     * ignored in any case.
     */
    @Override
    public void onVideoPlayed(final String id, final String message) {
    }

    @Override
    public void onRSSItemOpened(final String id, final String message) {
    }

}
