/*
 * Connects the app's analytics callbacks to the comScore library, which is driven entirely through
 * static calls on the comScore class. The constructor copies four named config values into
 * comScore and then hands it the application context. onMainActivityCreated starts comScore under
 * the app's name. Every other callback at most writes a debug log when AppConfigInfo.DEBUG is set,
 * so no other activity reaches comScore from this class.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

public class ComScoreAnalyticsProvider implements IAnalyticsProvider {

    /**
     * Keys that resolveParameters looks up in ConfigParameters, one for each comScore setter it
     * calls.
     */
    private static final String CUSTOMER_C2 = "CustomerC2";
    private static final String PUBLISHER_SECRET = "PublisherSecret";
    private static final String PIXEL_URL = "PixelUrl";
    private static final String APP_NAME = "AppName";

    private static final String TAG = "ComScoreAnalytics";

    /**
     * A null parameters object is rejected at once with an explicit message, before any logging or
     * configuration happens; the context argument is not checked.
     */
    public ComScoreAnalyticsProvider(final ConfigParameters parameters, final WSIApp context) {
        if(parameters == null){
            throw new NullPointerException("Failed to instantiate the ComScore Analytics Provider as "+
                    "the argument 'parameters' is null");
        }

        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "The comScore analytics provider has been instantiated");
        }

        // Config values are pushed into comScore before the context is set and before
        // onMainActivityCreated can call Start.
        resolveParameters(parameters);
        comScore.setAppContext(context);
    }

    @Override
    public void onMainActivityCreated(final Context context) {
        // The cast requires the application object to be a WSIApp; any other Application type
        // makes this throw ClassCastException.
        WSIApp app = (WSIApp) context.getApplicationContext();
        // The name passed to Start comes from WSIApp.getAppName, not from the AppName config value
        // that resolveParameters gave to setAppName.
        comScore.Start(app.getAppName());
    }

    @Override
    public void onMainActivityDestroyed(final Context context) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onMainActivityDestroyed :: context = " + context);
        }
    }

    @Override
    public void onStartSession(final Context c) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onStartSession :: c = " + c);
        }
    }

    @Override
    public void onEndSession(final Context c) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onEndSession :: c = " + c);
        }
    }

    @Override
    public void onPageView() {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPageView");
        }
    }

    @Override
    public void onEvent(final String event) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onEvent :: event = " + event);
        }
    }

    /**
     * The deprecated one-argument form does nothing here, not even the debug log that the other
     * callbacks write.
     */
    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails){
    }

    @Override
    public void onPageOpen(final IApplicationScreenDetails pageAppScreenDetails,
            final Navigator.NavigationAction action) {

        // As with the other callbacks here, nothing is sent to comScore; in debug builds only the
        // screen's raw name and the navigation action are logged.
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPageOpen :: pageAppScreenDetails = " + pageAppScreenDetails.getScreenRawName()
                    + ", action = " + action);
        }
    }

    @Override
    public void onVideoPlayed(final String videoUrl, final String videoTitle) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onVideoPlayed :: videoUrl = " + videoUrl + ", videoTitle = " + videoTitle);
        }
    }

    @Override
    public void onRSSItemOpened(final String rssItemUrl, final String rssItemTitle) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onRSSItemOpened :: rssItemUrl = " + rssItemUrl + ", rssItemTitle = "
                    + rssItemTitle);
        }
    }

    @Override
    public void onLayerSelection(final String layerName) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onLayerSelection :: layerName = " + layerName);
        }
    }

    @Override
    public void onError(final String id, final String message, final String errorClass) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "onError :: id = " + id + ", message = " + message
                    + ", errorClass = " + errorClass);
        }
    }

    @Override
    public void reportAppAndOSVersion(final String id) {
        if(AppConfigInfo.DEBUG) {
            Log.d(TAG, "reportAppAndOSVersion :: id = " + id);
        }
    }

    /**
     * Each value is read by its key and passed unchanged to the matching static comScore setter.
     * Nothing is validated here, so whatever ConfigParameters.get returns for an absent key goes
     * straight to comScore.
     */
    private void resolveParameters(final ConfigParameters parameters) {

        comScore.setPublisherSecret(parameters.get( PUBLISHER_SECRET ));
        comScore.setCustomerC2(parameters.get( CUSTOMER_C2 ));
        comScore.setPixelURL(parameters.get( PIXEL_URL ));
        comScore.setAppName(parameters.get( APP_NAME ));
    }

}
