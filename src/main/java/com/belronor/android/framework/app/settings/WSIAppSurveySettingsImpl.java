/*
 * Holds the survey page address from the Survey section and the set of tab ids that offer the
 * survey, and answers every survey query from both. The parser's URL listener writes the address
 * while settings are parsed. updateSurveyFeatureEnabledFlag replaces the tab set whenever new tabs
 * are handed in. The two values arrive independently, so a query reports the survey enabled only
 * once both are present.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.survey.WSIAppSurveySettings;
import com.belronor.android.framework.app.settings.ui.Tab;
import com.belronor.android.framework.app.settings.ui.TabsHolder;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Survey settings: the page comes from <Survey><URL>; which tabs offer it comes from the tabs the
 * UI settings publish (see {@link #updateSurveyFeatureEnabledFlag(TabsHolder)}).
 */
class WSIAppSurveySettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppSurveySettings {

	/** Tab parameter that makes a tab offer the survey. */
	static final String TAB_PARAM_SURVEY = "Survey";

	private volatile String mSurveyUrl;
	/**
	 * Replaced whole rather than changed in place. A reader therefore sees either the old set or
	 * the complete new one, and volatile makes the new reference visible to other threads.
	 */
	private volatile Set<Integer> mSurveyTabIds = new HashSet<Integer>();

	WSIAppSurveySettingsImpl(final WSIApp wsiApp, final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
	}

	@Override
	public boolean isSurveyFeatureEnabled() {
		// Example: a URL with tabs {3} gives true; a URL with an empty set gives false, and so do
		// tabs with no URL.
		return !TextUtils.isEmpty(mSurveyUrl) && !mSurveyTabIds.isEmpty();
	}

	@Override
	public String getSurveyUrl() {
		return mSurveyUrl;
	}

	@Override
	public boolean isSurveyEnabledForTab(final int tabId) {
		return !TextUtils.isEmpty(mSurveyUrl) && mSurveyTabIds.contains(tabId);
	}

	/**
	 * Called with each newly parsed set of tabs: the tabs whose "Survey" parameter is true offer
	 * the survey.
	 */
	void updateSurveyFeatureEnabledFlag(final TabsHolder tabsHolder) {
		// Builds a fresh set and swaps it in at the end. A null holder gives an empty set, which
		// turns the feature off. Example: if the Survey parameter of tabs 2 and 5 reads as true,
		// the set is {2, 5}.
		final Set<Integer> surveyTabIds = new HashSet<Integer>();
		if (tabsHolder != null) {
			for (Tab tab : tabsHolder.getTabs()) {
				if (ParserUtils.getBooleanValue(tab.getParameter(TAB_PARAM_SURVEY))) {
					surveyTabIds.add(tab.getId());
				}
			}
		}
		mSurveyTabIds = surveyTabIds;
	}

	@Override
	public WSIAppSettingsParser createParser() {
		return new WSISurveySettingsParser();
	}

	private class WSISurveySettingsParser extends AbstractWSIAppSettingsParser<String> {

		private static final String E_SURVEY = "Survey";
		private static final String E_URL = "URL";

		@Override
		protected String getTargetElementName() {
			return E_SURVEY;
		}

		@Override
		protected void initSettingsElement(final Element elementRoot) {
			elementRoot.getChild(E_URL).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// An empty or null body stores null. Any other body is trimmed, so a
					// whitespace-only body stores "", which the isEmpty checks above still treat
					// as no page.
					mSurveyUrl = TextUtils.isEmpty(body) ? null : body.trim();
				}
			});
		}
	}
}
