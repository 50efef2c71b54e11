/*
 * Callback contract shared by the analytics providers: app code reports activity lifecycle,
 * session bounds, page opens, events, video and RSS views, layer picks, errors and version info.
 * CompositeAnalyticsProvider forwards every call to several implementations, and
 * NullAnalyticsProvider ignores all of them.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;

import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;

public interface IAnalyticsProvider {

    void onMainActivityCreated(Context context);

    void onMainActivityDestroyed(Context context);

    void onStartSession(Context c);

    void onEndSession(Context c);

    void onPageView();

    void onEvent(String event);

    void onPageOpen(IApplicationScreenDetails pageAppScreenDetails);

    void onPageOpen(IApplicationScreenDetails pageAppScreenDetails, Navigator.NavigationAction action);

    void onVideoPlayed(String videoUrl, String videoTitle);

    void onRSSItemOpened(String rssItemUrl, String rssItemTitle);

    void onLayerSelection(String layerName);

    void onError(String id, String message, String errorClass);

    void reportAppAndOSVersion(String id);
}
