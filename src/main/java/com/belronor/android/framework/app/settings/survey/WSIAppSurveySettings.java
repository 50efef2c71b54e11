/*
 * Read side of the survey settings. A screen can ask whether surveys exist at all, which page to
 * open, and whether a given tab id offers the survey.
 */
package com.belronor.android.framework.app.settings.survey;

import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * In-app surveys: the survey page (<Survey><URL>) and the tabs that offer it (tab parameter
 * "Survey" set to true).
 */
public interface WSIAppSurveySettings extends WSIAppSettings {

	/**
	 * True when a survey page is configured and at least one tab offers it.
	 */
	boolean isSurveyFeatureEnabled();

	String getSurveyUrl();

	/**
	 * True when the tab with the id offers the survey.
	 */
	boolean isSurveyEnabledForTab(int tabId);
}
