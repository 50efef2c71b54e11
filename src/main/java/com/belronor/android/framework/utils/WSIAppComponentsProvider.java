/*
 * Declares one accessor for each app-wide service, such as feeds, analytics, settings, location,
 * surveys, navigation and the progress indicator. Code that needs these services can hold a single
 * provider instead of separate references.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.gamification.WSIAppGamificationProvider;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.mrss.MRSSDataProvider;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.ui.navigation.Navigator;

public interface WSIAppComponentsProvider {
	RSSDataProvider getRSSDataProvider();
	MRSSDataProvider getMediaRSSDataProvider();
	IAnalyticsProvider getAnalyticsProvider();
	WSIAppSettingsManager getSettingsManager();
	WSIAppGamificationProvider getGamificationProvider();
	LocationManager getLocationManager();
	SurveysManager getSurveysManager();
	Navigator getNavigator();
	ProgressIndicatorController getProgressIndicatorController();
}
