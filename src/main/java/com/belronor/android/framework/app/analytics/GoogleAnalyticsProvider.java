/*
 * Sends analytics callbacks to Google Analytics through one Tracker, obtained in the constructor
 * for the tracking id stored under the "key" parameter. The constructor also sets the service
 * manager's dispatch period and puts an ExceptionReporter in front of the existing default
 * uncaught-exception handler. Generic events, video plays, RSS items and layer picks become events
 * in the "UI Event" category with different actions, page opens become screen views, and
 * onStartSession marks the tracker to start a session. The other callbacks only log in debug
 * builds.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

public class GoogleAnalyticsProvider implements IAnalyticsProvider {

    private static final int DATA_DISPATCH_PERIOD = 0;

    /**
     * Config key that holds the tracking id; the Flurry and Localytics providers read their own
     * keys under the same name.
     */
    private static final String PARAM_TRACKING_ID = "key";
    private static final String TAG = "GoogleAnalytics";
    private static final String DEFAULT_EVENT_CATEGORY = "UI Event";
    private static final String DEFAULT_EVENT_ACTION = "Event happened";
    private static final String VIDEO_PLAYED_ACTION = "Video played";
    private static final String RSS_ITEM_OPENED_ACTION = "RSS Item viewed";
    private static final String LAYER_SELECTED_ACTION = "Layer selected";

    /**
     * Bound to one tracking id for the provider's lifetime; every hit this class sends goes
     * through it.
     */
    private final Tracker mTracker;

    public GoogleAnalyticsProvider(final ConfigParameters params, final WSIApp appContext) {

        // params must be non-null; it is dereferenced without a check, so a null value throws
        // NullPointerException here.
        final String trackingId = params.get(PARAM_TRACKING_ID);

        mTracker = GoogleAnalytics.getInstance(appContext).getTracker(trackingId);

        GAServiceManager gaServiceManager = GAServiceManager.getInstance();
        // The period is set on the shared service-manager instance, so it applies to every tracker
        // that uses it, not only this one.
        gaServiceManager.setDispatchPeriod(DATA_DISPATCH_PERIOD);

        // Provide unhandled exceptions reports in Google Analytics
        final ExceptionReporter unchaughtExceptionsReporter = new ExceptionReporter(mTracker,
                gaServiceManager, Thread.getDefaultUncaughtExceptionHandler(), appContext);
        // The reporter is given the previous default handler, so after reporting it can pass the
        // exception on; each further instance of this class wraps the current handler again.
        Thread.setDefaultUncaughtExceptionHandler(unchaughtExceptionsReporter);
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
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onStartSession");
        }
        // Marks the tracker so that its next hit starts a new session; onEndSession sends nothing
        // to close the session.
        mTracker.setStartSession(true);
    }

    @Override
    public void onEndSession(final Context c) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onEndSession");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belronor.android.framework.app.analytics.IAnalyticsProvider#onPageView()
     */
    @Override
    public void onPageView() {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPageView");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belronor.android.framework.app.analytics.IAnalyticsProvider#onEvent(java.lang.String)
     */
    @Override
    public void onEvent(final String event) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onEvent :: event = " + event);
        }
        // Every generic event shares category "UI Event" and action "Event happened"; the event
        // string becomes the label and no value is sent.
        mTracker.sendEvent(DEFAULT_EVENT_CATEGORY, DEFAULT_EVENT_ACTION, event, null);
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
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPageOpen :: pageAppScreenDetails = " + pageAppScreenDetails);
        }

        // Null page details are rejected after the debug log, with an error logged in every build,
        // and no hit is sent.
        if (pageAppScreenDetails == null) {
            Log.e(TAG, "onPageOpen :: pageAppScreenDetails is not defined");
            return;
        }

        // The raw screen name is the only data sent for a page; the navigation action is ignored.
        mTracker.sendView(pageAppScreenDetails.getScreenRawName());
    }

    @Override
    public void onVideoPlayed(final String videoUrl, final String videoTitle) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onVideoPlayed :: videoUrl = " + videoUrl + "; videoTitle = " + videoTitle);
        }

        // The label combines both values; for example, title Storm and URL v.mp4 give: Video
        // Title: "Storm"; Video URL: [v.mp4].
        mTracker.sendEvent(DEFAULT_EVENT_CATEGORY, VIDEO_PLAYED_ACTION, "Video Title: \""
                + videoTitle + "\"; Video URL: [" + videoUrl + "]", null);
    }

    @Override
    public void onRSSItemOpened(final String rssItemUrl, final String rssItemTitle) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onRSSItemOpened :: rssItemUrl = " + rssItemUrl + "; rssItemTitle = "
                    + rssItemTitle);
        }

        // Unlike the video label, the title is not quoted; for example: RSS Item Title: Alert; RSS
        // Item URL: [a.xml].
        mTracker.sendEvent(DEFAULT_EVENT_CATEGORY, RSS_ITEM_OPENED_ACTION, "RSS Item Title: "
                + rssItemTitle + "; RSS Item URL: [" + rssItemUrl + "]", null);
    }

    @Override
    public void onLayerSelection(final String layerName) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onLayerSelection :: layerName = " + layerName);
        }

        // The layer name is sent unchanged as the label under the action "Layer selected".
        mTracker.sendEvent(DEFAULT_EVENT_CATEGORY, LAYER_SELECTED_ACTION, layerName, null);
    }

    /**
     * Errors are not sent to Google Analytics by this class; they are only logged, and only in
     * debug builds.
     */
    @Override
    public void onError(final String id, final String message, final String errorClass) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onError :: id = " + id + "; message = " + message + "; errorClass = "
                    + errorClass);
        }
    }

    @Override
    public void reportAppAndOSVersion(final String id) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "reportAppAndOSVersion :: id = " + id);
        }
    }
}
