/*
 * Sends analytics through the Adobe Mobile library: the constructor configures the library once
 * and builds a fixed map of context data, then every report copies that map, adds its own fields
 * and sends it. Page opens go out as tracked states named by the screen's raw name; events,
 * videos, RSS items and layer choices go out as tracked actions. Session start and end turn
 * lifecycle collection on and off, while the activity callbacks, page views, errors and version
 * reports are only logged in debug builds.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Omniture (Adobe) reporting: pages are sent as states and everything else as actions, each with
 * the configured parameters and the app and device fields as context data.
 */
public class OmnitureAnalyticsProvider implements IAnalyticsProvider {

    private static final String TAG = "OmnitureAnalytics";

    /**
     * Context data keys; the first four are filled once in the constructor, the others per call.
     */
    private static final String KEY_APP_NAME = "app.name";
    private static final String KEY_APP_VERSION = "app.version";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_OS_VERSION = "os.version";
    private static final String KEY_NAVIGATION_ACTION = "navigation.action";
    private static final String KEY_CONTENT_URL = "content.url";
    private static final String KEY_CONTENT_TITLE = "content.title";
    private static final String KEY_LAYER = "layer";

    /**
     * Fixed action names; onEvent sends its caller's string as the action name instead.
     */
    private static final String VIDEO_PLAYED_ACTION = "Video played";
    private static final String RSS_ITEM_OPENED_ACTION = "RSS item viewed";
    private static final String LAYER_SELECTED_ACTION = "Layer selected";

    /**
     * Sent with every call; the per-call fields go into a copy.
     */
    private final Map<String, Object> mGlobalData = new HashMap<String, Object>();

    /**
     * Throws NullPointerException when parameters is null, as the other Adobe provider does.
     */
    public OmnitureAnalyticsProvider(final ConfigParameters parameters, final WSIApp app) {
        // Checked before anything is configured, so a failed construction leaves the library
        // settings untouched.
        if (parameters == null) {
            throw new NullPointerException(
                    "Failed to instantiate the Omniture Analytics Provider as the argument 'parameters' is null");
        }

        // The library is given the application context and uses the app package as the user
        // identifier before any tracking call.
        Config.setContext(app.getApplicationContext());
        Config.setUserIdentifier(app.getAppPackage());
        Config.setDebugLogging(AppConfigInfo.DEBUG);

        // Configured parameters come first, so the app and device fields win over a parameter of
        // the same name.
        mGlobalData.putAll(parameters);
        // For example a configured parameter named "device" is replaced here by the manufacturer
        // and model joined by a space.
        mGlobalData.put(KEY_APP_NAME, app.getAppName());
        mGlobalData.put(KEY_APP_VERSION, app.getAppVersion());
        mGlobalData.put(KEY_DEVICE, Build.MANUFACTURER + " " + Build.MODEL);
        // The value is "Android " followed by the release string of the running system.
        mGlobalData.put(KEY_OS_VERSION, "Android " + Build.VERSION.RELEASE);

        if (AppConfigInfo.DEBUG) {
            Log.i(TAG, "The Omniture Analytics provider has been instantiated");
        }
    }

    @Override
    public void onMainActivityCreated(final Context context) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMainActivityCreated :: context = " + context);
        }
    }

    @Override
    public void onMainActivityDestroyed(final Context context) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMainActivityDestroyed :: context = " + context);
        }
    }

    @Override
    public void onStartSession(final Context c) {
        // Lifecycle data (launches, session length) is collected between start and end.
        Config.collectLifecycleData();
    }

    @Override
    public void onEndSession(final Context c) {
        // Pairs with collectLifecycleData in onStartSession.
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public void onPageView() {
        // Only logs; pages are sent through onPageOpen.
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPageView");
        }
    }

    @Override
    public void onEvent(final String event) {
        // The event string itself becomes the action name, sent with the global data alone.
        trackAction(event, newData());
    }

    @Override
    @Deprecated
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails) {
        // NONE means the navigation action key is left out of the data.
        onPageOpen(pageAppScreenDetails, Navigator.NavigationAction.NONE);
    }

    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails,
            final Navigator.NavigationAction action) {
        // Logged even in release builds, and nothing is sent for the page.
        if (pageAppScreenDetails == null) {
            Log.e(TAG, "onPageOpen :: page details are not defined");
            return;
        }

        final Map<String, Object> data = newData();
        // The action is sent only when the page was reached by one.
        if ((action != null) && (action != Navigator.NavigationAction.NONE)) {
            data.put(KEY_NAVIGATION_ACTION, action.name());
        }
        // The state name is the screen's raw name as it stands.
        final String state = pageAppScreenDetails.getScreenRawName();
        dump(state, data);
        // The state is logged first, when dumping is on, and then sent with the copied data.
        Analytics.trackState(state, data);
    }

    @Override
    public void onVideoPlayed(final String videoUrl, final String videoTitle) {
        final Map<String, Object> data = newData();
        data.put(KEY_CONTENT_URL, videoUrl);
        data.put(KEY_CONTENT_TITLE, videoTitle);
        trackAction(VIDEO_PLAYED_ACTION, data);
    }

    @Override
    public void onRSSItemOpened(final String rssItemUrl, final String rssItemTitle) {
        final Map<String, Object> data = newData();
        data.put(KEY_CONTENT_URL, rssItemUrl);
        data.put(KEY_CONTENT_TITLE, rssItemTitle);
        trackAction(RSS_ITEM_OPENED_ACTION, data);
    }

    @Override
    public void onLayerSelection(final String layerName) {
        final Map<String, Object> data = newData();
        data.put(KEY_LAYER, layerName);
        trackAction(LAYER_SELECTED_ACTION, data);
    }

    @Override
    public void onError(final String id, final String message, final String errorClass) {
        // Errors are only logged in debug builds; nothing is sent.
        if (AppConfigInfo.DEBUG) {
            Log.w(TAG, "onError :: id = " + id + ", message = " + message + ", errorClass = "
                    + errorClass);
        }
    }

    @Override
    public void reportAppAndOSVersion(final String id) {
        // Only logs; no version report is sent.
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "reportAppAndOSVersion :: id = " + id);
        }
    }

    private Map<String, Object> newData() {
        // A shallow copy for each call, so fields put for one report never reach a later one.
        return new HashMap<String, Object>(mGlobalData);
    }

    private void trackAction(final String action, final Map<String, Object> data) {
        // Logged before sending, so the dump shows exactly the map that is sent.
        dump(action, data);
        Analytics.trackAction(action, data);
    }

    /**
     * Logs what is sent when AppConfigInfo.DUMP_OMNITURE_ANALYTICS_DATA is on.
     */
    private static void dump(final String name, final Map<String, Object> data) {
        if (AppConfigInfo.DUMP_OMNITURE_ANALYTICS_DATA) {
            // The map is printed with its own toString, keys and values as they are.
            Log.d(TAG, "send :: " + name + " " + data);
        }
    }
}
