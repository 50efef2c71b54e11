/*
 * Sends analytics callbacks to Flurry through the static FlurryAgent API, with most calls gated on
 * an API key fixed at construction. With a key, onStartSession opens a Flurry session and, on its
 * first call, installs an UncaughtExceptionFlurryReporter as the process-wide default handler.
 * Page and layer callbacks become events named with a prefix, video and RSS callbacks send an
 * event with a one-entry URL map, and the app and OS version report travels as a Flurry error. A
 * null key turns the gated calls into no-ops.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalyticsProvider implements IAnalyticsProvider {

    /**
     * Null means Flurry is off: an empty string from the caller is turned into null, so both cases
     * behave the same.
     */
    private String apiKey;

    /**
     * One reused map for event parameters; before each use it is cleared and given a single URL
     * entry, so it is created with capacity 1.
     */
    private Map<String, String> mParametersMap;

    private static final String TAG = "FlurryAnalytics";
    private static final String KEY_PARAM_NAME = "key";

    /**
     * Created by the first onStartSession that has a key, so each provider instance installs at
     * most one reporter.
     */
    private UncaughtExceptionFlurryReporter errorReporter;

    /**
     * Prebuilt message for the version report; for example, a crashReportAppVersion of "2.1" gives
     * "app version: 2.1".
     */
    private String appVersion;

    public FlurryAnalyticsProvider(final String flurryApiKey, final String crashReportAppVersion) {
        // Only the exact empty string becomes null; any other value, even whitespace, is kept as
        // the key.
        this.apiKey = "".equals(flurryApiKey) ? null : flurryApiKey;

        mParametersMap = new HashMap<String, String>(1);

        appVersion = String.format("app version: %s", crashReportAppVersion);

        if(AppConfigInfo.DEBUG) {
            Log.i(TAG, "The Flurry Analytics provider has been instantiated");
        }
    }

    public FlurryAnalyticsProvider(final ConfigParameters parameters,
            final String crashReportAppVersion) {
        // A null parameters object gives a null key, so the provider is still built but stays
        // disabled instead of throwing.
        this(parameters != null ? parameters.get(KEY_PARAM_NAME) : null, crashReportAppVersion);
    }

    @Override
    public void onMainActivityCreated(final Context context) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMainActivityCreated :: context = " + context);
        }
    }

    @Override
    public void onMainActivityDestroyed(final Context context) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMainActivityDestroyed :: context = " + context);
        }
    }

    @Override
    public void onStartSession(final Context c) {
        if(apiKey != null) {
            FlurryAgent.onStartSession(c, apiKey);

            // 1st time check
            if (errorReporter == null) {
                errorReporter = new UncaughtExceptionFlurryReporter(this);
                // This replaces the default uncaught-exception handler for all threads; the
                // handler installed before it is not passed to the reporter.
                Thread.setDefaultUncaughtExceptionHandler(errorReporter);
            }
        }
    }

    @Override
    public void onEndSession(final Context c) {
        if(apiKey != null) {
            FlurryAgent.onEndSession(c);
        }
    }

    @Override
    public void onEvent(final String event) {
        if(apiKey != null) {
            FlurryAgent.logEvent(event);
        }
    }

    @Override
    @Deprecated
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails) {
        // The deprecated form is treated as a page open with NavigationAction.NONE.
        onPageOpen(pageAppScreenDetails, Navigator.NavigationAction.NONE);
    }

    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails,
            final Navigator.NavigationAction action) {

        if(apiKey != null) {

            // A null page is logged as an error in every build, not only debug builds, and no
            // event is sent.
            if(pageAppScreenDetails == null){
                Log.e(TAG, "onPageOpen :: page details are not defined");
                return;
            }

            // The event name is the raw screen name with a "Page:" prefix, so a screen named Radar
            // is logged as "Page:Radar"; the navigation action is not sent.
            String page = "Page:" + pageAppScreenDetails.getScreenRawName();
            FlurryAgent.logEvent(page);
        }
    }

    @Override
    public void onLayerSelection(final String layerName) {
        if(apiKey != null) {
            // The layer name gets a "Layer:" prefix, so a layer named Clouds becomes the event
            // "Layer:Clouds".
            String layer = "Layer:" + layerName;
            FlurryAgent.logEvent(layer);
        }
    }

    @Override
    public void onPageView() {
        if(apiKey != null) {
            FlurryAgent.onPageView();
        }
    }

    @Override
    public void onError(final String id, final String message, final String errorClass) {
        if(apiKey != null) {
            FlurryAgent.onError(id, message, errorClass);
        }
    }

    @Override
    public void reportAppAndOSVersion(final String id) {
        if(apiKey != null) {
            // The caller's id becomes the error id, appVersion becomes the message, and the device
            // and OS string fills the error-class argument.
            FlurryAgent.onError(id, appVersion, getDeviceAndOSInfo());
        }
    }

    @Override
    public void onVideoPlayed(final String videoUrl, final String videoTitle) {
        if(apiKey != null) {

            if(AppConfigInfo.DEBUG) {
                Log.d(TAG, "The onVideoPlayed(\"" + videoUrl + "\", \"" + videoTitle
                        + "\") method has been invoked.");
            }

            // Clearing first keeps a URL from an earlier video or RSS call from being sent with
            // this event.
            mParametersMap.clear();
            // Only the URL goes into the event parameters; the title appears only in the debug
            // log.
            mParametersMap.put("URL", videoUrl);
            FlurryAgent.logEvent("Video played", mParametersMap);
        }
    }

    @Override
    public void onRSSItemOpened(final String rssItemUrl, final String rssItemTitle) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "The onRSSItemOpened(\"" + rssItemUrl + "\", \"" + rssItemTitle
                    + "\") method has been invoked.");
        }

        mParametersMap.clear();
        // As with videos, only the URL is sent as a parameter, under a different event name.
        mParametersMap.put("URL", rssItemUrl);
        FlurryAgent.logEvent("RSS item viewed", mParametersMap);
    }

    private String getDeviceAndOSInfo() {

        final String deviceAndOsInfo;

        // The result has the form "device=<manufacturer> <model>; OS=<release>:<display build
        // id>", built from the android.os.Build fields.
        deviceAndOsInfo = String.format("device=%s %s; OS=%s:%s", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.DISPLAY);
        return deviceAndOsInfo;
    }

}
