/*
 * Reads the feed address and the position reference code from the MRSS section into volatile
 * fields, and builds the VideoForecastHolder lazily from that code. The holder is made once, on
 * the first request, and then kept. It therefore uses whatever code had been parsed by then, and a
 * later parse changes mPosRefCode but not a holder already built.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.mrss.VideoForecastHolder;
import com.belronor.android.framework.app.settings.mrss.WSIAppMrssSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * Video feed settings read from <MRSS><URL> and <PosRefCode> (the code the video forecasts of
 * this app are filed under).
 */
class WSIAppMrssSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppMrssSettings {

	private volatile String mMrssFeedUrl;
	private volatile String mPosRefCode;
	/**
	 * Guarded by the object's lock through the synchronized getter.
	 */
	private VideoForecastHolder mVideoForecastHolder;

	WSIAppMrssSettingsImpl(final WSIApp wsiApp, final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
	}

	@Override
	public String getMrssFeedUrl() {
		return mMrssFeedUrl;
	}

	@Override
	public synchronized VideoForecastHolder getVideoForecastHolder() {
		if (mVideoForecastHolder == null) {
			// mContext comes from AbstractWSIAppSettingsImpl. A null mPosRefCode is passed on as
			// it is.
			mVideoForecastHolder = new VideoForecastHolder(mPosRefCode, mContext);
		}
		return mVideoForecastHolder;
	}

	@Override
	public WSIAppSettingsParser createParser() {
		return new WSIMrssSettingsParser();
	}

	private class WSIMrssSettingsParser extends AbstractWSIAppSettingsParser<String> {

		private static final String E_MRSS = "MRSS";
		private static final String E_URL = "URL";
		private static final String E_POS_REF_CODE = "PosRefCode";

		@Override
		protected String getTargetElementName() {
			return E_MRSS;
		}

		@Override
		protected void initSettingsElement(final Element elementRoot) {
			elementRoot.getChild(E_URL).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// Empty or missing text stores null rather than "", and other text is trimmed;
					// a body of only spaces trims to "".
					mMrssFeedUrl = TextUtils.isEmpty(body) ? null : body.trim();
				}
			});
			elementRoot.getChild(E_POS_REF_CODE).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// Follows the same rule as the address, so the holder gets null when no code
					// is configured.
					mPosRefCode = TextUtils.isEmpty(body) ? null : body.trim();
				}
			});
		}
	}
}
