/*
 * Presents several analytics back ends as one IAnalyticsProvider: every callback is forwarded to
 * each provider in a list, in list order, with its arguments unchanged. The list is filled once in
 * the constructor by asking each AnalyticsSettings entry to create its provider, and after that it
 * is only read. When no providers were created, every callback does nothing, so callers never need
 * to check whether analytics are configured.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.analytics.AnalyticsSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CompositeAnalyticsProvider implements IAnalyticsProvider {

    /**
     * Written only by the constructor, one entry per settings object; if the constructor's checks
     * fail it stays empty and every forwarding loop runs zero times.
     */
    private List<IAnalyticsProvider> analyticsProviders = new ArrayList<IAnalyticsProvider>();

    private static final String TAG = CompositeAnalyticsProvider.class.getSimpleName();

    public CompositeAnalyticsProvider(final Set<AnalyticsSettings> analyticsSettings, final WSIApp appContext){
        // All three conditions must hold: a non-null set, at least one entry, and a non-null
        // context. Otherwise no provider is created, and only debug builds log the reason as an
        // error.
        if(analyticsSettings != null && analyticsSettings.size() > 0 && appContext != null) {
            // The order of providers, and so the order in which each later callback reaches them,
            // follows the iteration order of the given Set.
            for (AnalyticsSettings providerSettings : analyticsSettings) {
                // Whatever createAnalyticsProvider returns is added as it is; an exception thrown
                // by one settings object stops construction of the whole composite.
                analyticsProviders.add(providerSettings.createAnalyticsProvider(appContext));
            }
        }else if(AppConfigInfo.DEBUG){
            Log.e(TAG, "CompositeAnalyticsProvider: will not resolve analytics settings into providers, " +
                    "not all required arguments are set; analyticsSettings = " + analyticsSettings + ", " +
                    "appContext = " + appContext);
        }
    }

    @Override
    public void onMainActivityCreated(final Context context) {
        // Providers are called one after another on the caller's thread; if one throws, the loop
        // ends and the providers after it miss that callback.
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onMainActivityCreated(context);
        }
    }

    @Override
    public void onMainActivityDestroyed(final Context context) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onMainActivityDestroyed(context);
        }
    }

    @Override
    public void onStartSession(final Context c) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onStartSession(c);
        }
    }

    @Override
    public void onEndSession(final Context c) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onEndSession(c);
        }
    }

    @Override
    public void onPageView() {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onPageView();
        }
    }

    @Override
    public void onEvent(final String event) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onEvent(event);
        }
    }

    @Override
    @Deprecated
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails) {
        // Each provider decides how to treat the deprecated form: the Flurry and Google providers
        // turn it into the two-argument call with NavigationAction.NONE, while the comScore
        // provider ignores it.
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onPageOpen(pageAppScreenDetails);
        }
    }

    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails,
            final Navigator.NavigationAction action) {

        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onPageOpen(pageAppScreenDetails, action);
        }
    }

    @Override
    public void onVideoPlayed(final String videoUrl, final String videoTitle) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onVideoPlayed(videoUrl, videoTitle);
        }
    }

    @Override
    public void onRSSItemOpened(final String rssItemUrl, final String rssItemTitle) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onRSSItemOpened(rssItemUrl, rssItemTitle);
        }
    }

    @Override
    public void onLayerSelection(final String layerName) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onLayerSelection(layerName);
        }
    }

    @Override
    public void onError(final String errorId, final String message, final String errorClass) {
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.onError(errorId, message, errorClass);
        }
    }

    @Override
    public void reportAppAndOSVersion(String appAndOsVersionInfo) {
        // The string is forwarded unchanged, and providers read it differently; the Flurry
        // provider uses it as the error id of the report it sends.
        for(IAnalyticsProvider analyticsProvider : analyticsProviders) {
            analyticsProvider.reportAppAndOSVersion(appAndOsVersionInfo);
        }
    }
}
