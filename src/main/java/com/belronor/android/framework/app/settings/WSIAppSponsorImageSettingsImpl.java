/*
 * Reads the sponsor image address and how long the image is shown from the SponsorImage section
 * into volatile fields. The settings count as initialized only once a non-empty address is parsed,
 * and the display time always stays positive, falling back to 3000 ms.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.sponsor.WSIAppSponsorImageSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ParserUtils;

/**
 * Sponsor image settings read from <SponsorImage><URL> and <DisplayTime> (milliseconds).
 */
class WSIAppSponsorImageSettingsImpl extends AbstractWSIAppSettingsImpl implements
		WSIAppSponsorImageSettings {

	/** Display time when the configuration gives none or an unreadable one. */
	private static final int DEFAULT_DISPLAY_TIME_MS = 3000;

	private volatile String mSponsorImageUrl;
	/**
	 * Starts at the default, so a section without DisplayTime still gives 3000.
	 */
	private volatile int mSponsorImageDisplayTime = DEFAULT_DISPLAY_TIME_MS;

	WSIAppSponsorImageSettingsImpl(final WSIApp wsiApp, final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
	}

	@Override
	public boolean sponsorImageSettingsInitialized() {
		// An address of null or "" means no sponsor image is configured.
		return !TextUtils.isEmpty(mSponsorImageUrl);
	}

	@Override
	public String getSponsorImageUrl() {
		return mSponsorImageUrl;
	}

	@Override
	public int getSponsorImageDisplayTime() {
		return mSponsorImageDisplayTime;
	}

	@Override
	public WSIAppSettingsParser createParser() {
		return new WSISponsorImageSettingsParser();
	}

	private class WSISponsorImageSettingsParser extends AbstractWSIAppSettingsParser<String> {

		private static final String E_SPONSOR_IMAGE = "SponsorImage";
		private static final String E_URL = "URL";
		private static final String E_DISPLAY_TIME = "DisplayTime";

		@Override
		protected String getTargetElementName() {
			return E_SPONSOR_IMAGE;
		}

		@Override
		protected void initSettingsElement(final Element elementRoot) {
			elementRoot.getChild(E_URL).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// Empty text clears the address to null, which makes
					// sponsorImageSettingsInitialized false again.
					mSponsorImageUrl = TextUtils.isEmpty(body) ? null : body.trim();
				}
			});
			elementRoot.getChild(E_DISPLAY_TIME).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// The default is the fallback given to ParserUtils.intValue, and zero or
					// negative results are replaced by it as well. Example: "5000" gives 5000,
					// while "0" and "-2" give 3000.
					final int displayTime = ParserUtils.intValue(body, DEFAULT_DISPLAY_TIME_MS);
					mSponsorImageDisplayTime = (displayTime > 0) ? displayTime : DEFAULT_DISPLAY_TIME_MS;
				}
			});
		}
	}
}
