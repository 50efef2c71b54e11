/*
 * Mutable description of one main-screen tab, filled in while the tab configuration is parsed.
 * Names are stored per locale in the order they were added and are resolved again on each getName
 * call. Parameters are a plain map that getParameter reads even when it is null.
 */
package com.belronor.android.framework.app.settings.ui;

import android.text.TextUtils;

import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.Constants;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One tab of the main screen (<Tab>): its destination id (TabID), title, localized names,
 * parameters and advertising.
 */
public class Tab {

	private int mId;
	private String mTitle;
	/**
	 * Insertion order matters because the first-name fallback in getName takes the earliest entry.
	 * A null key holds the name given without a locale.
	 */
	private final Map<String, String> mTabNames = new LinkedHashMap<String, String>(2);
	private Map<String, String> mParameters;
	private Advertising mAd;

	public int getId() {
		return mId;
	}

	public void setId(final int id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(final String title) {
		mTitle = title;
	}

	public void addTabName(final String locale, final String name) {
		mTabNames.put(locale, name);
	}

	/**
	 * The name for the current language, else the one without locale, else the default
	 * language's, else the first one given, else the title.
	 */
	public String getName() {
		// Empty names count as missing at every step. Example: with only {"fr": "Météo"} on a
		// German device, the first lookups miss and the result is "Météo". With no names at all,
		// the title is returned.
		String name = mTabNames.get(Locale.getDefault().getLanguage());
		if (TextUtils.isEmpty(name)) {
			name = mTabNames.get(null);
		}
		if (TextUtils.isEmpty(name)) {
			name = mTabNames.get(Constants.DEFAULT_LOCALE.getLanguage());
		}
		if (TextUtils.isEmpty(name) && !mTabNames.isEmpty()) {
			name = mTabNames.values().iterator().next();
		}
		return TextUtils.isEmpty(name) ? mTitle : name;
	}

	/**
	 * Null when the tab has no parameters.
	 */
	public Map<String, String> getParameters() {
		return mParameters;
	}

	public void setParameters(final Map<String, String> parameters) {
		mParameters = parameters;
	}

	/**
	 * The named parameter, null when the tab has no such parameter.
	 */
	public String getParameter(final String name) {
		return (mParameters == null) ? null : mParameters.get(name);
	}

	public Advertising getAd() {
		return mAd;
	}

	public void setAd(final Advertising ad) {
		mAd = ad;
	}

	@Override
	public String toString() {
		return "Tab [" + mId + ", " + mTitle + ", " + mParameters + "]";
	}
}
