/*
 * Adds a weather alert URL and a Sun base URL and API key to the map service settings read from
 * the settings XML. The nested parser extends the base section parser, registering its own element
 * listeners after the base ones on the same root. After a parse it runs the base completion step
 * and copies its three values while holding one write lock. The getters read those fields under
 * the matching read lock.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.services.WSIAppServicesSettings;
import com.belronor.android.framework.map.WSIAppMapServiceSettingsImpl;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.WSIMapServicesSettingsImpl;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xml.sax.Attributes;

class WSIAppServicesSettingsImpl extends WSIAppMapServiceSettingsImpl implements WSIAppServicesSettings {

	private class WSIAppServicesSettingsParserImpl extends WSIMapServicesSettingsImpl.WSIServicesSettingsSectionParser implements WSIAppSettingsParser {

		private static final String E_LOAD_WEATHER_ALERT_URL = "LoadWeatherAlertUrl";
		private static final String E_SUN = "Sun";
		private static final String E_BASE_URL = "BaseURL";
		private static final String E_API_KEY = "APIKey";

		private String mParsedLoadWeatherAlertUrl;

		private String mParsedSunBaseUrl;
		private String mParsedSunApiKey;

		@Override
		protected void initSettingsElement(Element elementRoot) {

			// Called first so the base parser's element listeners stay registered on the same root
			// alongside the ones added here.
			super.initSettingsElement(elementRoot);

			// <LoadWeatherAlertUrl>
			elementRoot.getChild(E_LOAD_WEATHER_ALERT_URL).setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					// Reset when the element opens and set to its text when it closes; a repeated
					// element leaves the last text.
					mParsedLoadWeatherAlertUrl = null;
				}

				@Override
				public void end(String loadWeatherAlertUrl) {
					mParsedLoadWeatherAlertUrl = loadWeatherAlertUrl;
				}
			});

			// <Sun>
			final Element sunElement = elementRoot.getChild(E_SUN);

			// <Sun><BaseURL>
			final Element sunBaseElement = sunElement.getChild(E_BASE_URL);
			sunBaseElement.setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					mParsedSunBaseUrl = null;
				}

				@Override
				public void end(String sunBaseUrl) {
					mParsedSunBaseUrl = sunBaseUrl;
				}
			});

			// <Sun><APIKey>
			final Element sunApiKeyElement = sunElement.getChild(E_API_KEY);
			sunApiKeyElement.setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					mParsedSunApiKey = null;
				}

				@Override
				public void end(String sunApiKey) {
					mParsedSunApiKey = sunApiKey;
				}
			});

		}

		@Override
		public void onAfterSettingsParse() {
			try {
				// The base completion step runs while this write lock is held, so the base results
				// and these three fields are written in the same locked section.
				mWriteStateLock.lock();

				super.onAfterSettingsParse();

				// Values not found during this parse are copied as null, replacing any earlier
				// ones.
				mLoadWeatherAlertUrl = mParsedLoadWeatherAlertUrl;
				mSunBaseUrl = mParsedSunBaseUrl;
				mSunApiKey = mParsedSunApiKey;

			} finally {
				mWriteStateLock.unlock();
			}
		}

	}

	/**
	 * A lock local to this class; it guards only the three fields below, shared between the parser
	 * and the getters.
	 */
	private final ReentrantReadWriteLock mStateLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.WriteLock mWriteStateLock = mStateLock.writeLock();
	private final ReentrantReadWriteLock.ReadLock mReadStateLock = mStateLock.readLock();

	private String mLoadWeatherAlertUrl;
	private String mSunBaseUrl;
	private String mSunApiKey;

	WSIAppServicesSettingsImpl(WSIApp app, WSIMapSettingsManager settingsManager) {
		super(app, settingsManager);
	}

	@Override
	public String getLoadWeatherAlertUrl() {
		try {
			mReadStateLock.lock();
			return mLoadWeatherAlertUrl;
		} finally {
			mReadStateLock.unlock();
		}
	}

	@Override
	public String getSunApiKey() {
		try {
			mReadStateLock.lock();
			return mSunApiKey;
		} finally {
			mReadStateLock.unlock();
		}
	}

	@Override
	public String getSunBaseUrl() {
		try {
			mReadStateLock.lock();
			return mSunBaseUrl;
		} finally {
			mReadStateLock.unlock();
		}
	}

	@Override
	public WSIAppSettingsParser createParser() {
		return new WSIAppServicesSettingsParserImpl();
	}

}
