/*
 * Keeps the app's notification choices in SharedPreferences and holds three push-service values
 * read from the settings XML. Each boolean or mode setter commits its value under a key loaded
 * from string resources, and each getter reads that key back with a default. The nested SAX parser
 * buffers its values and copies them into the outer fields only in onAfterSettingsParse, under the
 * write lock that the push getters take for reading. Status-bar changes reach registered listeners
 * directly, and preference-change callbacks either refresh weather config or broadcast the
 * status-bar state.
 */
package com.belronor.android.framework.app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.TextElementListener;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.notification.StatusBarNotificationSettingsListener;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WeatherAlertNotificationMode;
import com.belronor.android.framework.app.weather.WeatherDataServiceHelper;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xml.sax.Attributes;

class WSIAppNotificationSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppNotificationSettings {

	/**
	 * Values are gathered in the parser's own fields so a parse in progress never touches what the
	 * getters return. createParser makes a new parser each time, so a value whose element is
	 * absent stays null and is published as null.
	 */
	private class WSIAppNotificationSettingsParserImpl extends AbstractWSIAppSettingsParser<String> {

		private static final String E_PUSH_REGISTER_URL = "PushRegisterURL";
		private static final String E_PUSH_UNREGISTER_URL = "PushUnregisterURL";
		private static final String E_PUSH_SERVICE = "PushService";
		private static final String E_SITE_CODE = "SiteCode";

		private String mParsedPushNotificationRegisterUrl;
		private String mParsedPushNotificationUnregisterUrl;
		private String mParsedPushNotificationServiceSiteCode;

		@Override
		public void onAfterSettingsParse() {

			try {
				mInstanceStateLock.writeLock().lock();

				// The three fields are assigned inside one write-lock hold, so a getter holding
				// the read lock waits until the copy finishes.
				mPushNotificationRegisterUrl = mParsedPushNotificationRegisterUrl;
				mPushNotificationUnregisterUrl = mParsedPushNotificationUnregisterUrl;
				mPushNotificationServiceSiteCode = mParsedPushNotificationServiceSiteCode;

			} finally {
				mInstanceStateLock.writeLock().unlock();
			}

		}

		@Override
		protected void initSettingsElement(Element elementRoot) {

			// <PushRegisterURL>
			elementRoot.getChild(E_PUSH_REGISTER_URL).setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					// Reset when the element opens and overwritten with its text when it closes;
					// if the element repeats, the last occurrence wins.
					mParsedPushNotificationRegisterUrl = null;
				}

				@Override
				public void end(final String pushRegisterUrl) {
					mParsedPushNotificationRegisterUrl = pushRegisterUrl;
				}
			});

			// <PushUnregisterURL>
			elementRoot.getChild(E_PUSH_UNREGISTER_URL).setTextElementListener(new TextElementListener() {

				@Override
				public void start(Attributes attributes) {
					mParsedPushNotificationUnregisterUrl = null;
				}

				@Override
				public void end(final String pushUnregisterUrl) {
					mParsedPushNotificationUnregisterUrl = pushUnregisterUrl;
				}
			});

			// <PushService> -> <SiteCode>
			elementRoot.getChild(E_PUSH_SERVICE).getChild(E_SITE_CODE).setTextElementListener(new TextElementListener() {
				// Only SiteCode nested inside PushService is listened to; a SiteCode elsewhere
				// under the root is ignored.
				@Override
				public void start(Attributes attributes) {
					mParsedPushNotificationServiceSiteCode = null;
				}

				@Override
				public void end(String siteCode) {
					mParsedPushNotificationServiceSiteCode = siteCode;
				}
			});
		}

	}

	/**
	 * Guards the three push fields, which the parser writes and the push getters read.
	 */
	private final ReadWriteLock mInstanceStateLock = new ReentrantReadWriteLock();

	/**
	 * LinkedHashSet keeps registration order for dispatch and ignores duplicates; every access
	 * synchronizes on the set itself.
	 */
	private final Set<StatusBarNotificationSettingsListener> mStatusBarNotificationSettingsListeners = new LinkedHashSet<StatusBarNotificationSettingsListener>();
	/**
	 * Preference keys are resolved once, in the constructor, from string resources.
	 */
	private final String mWeatherAlertNotificationTypeKey;
	private final String mShowStatusBarWeatherKey;
	private final String mSoundNotificationKey;
	private final String mVibroNotificationKey;
	private final String mLedLightNotificationKey;

	/**
	 * Optional; it stays null until setWeatherServiceHelper is called, so it is null-checked
	 * before use.
	 */
	private WeatherDataServiceHelper mWeatherServiceHelper;

	private String mPushNotificationRegisterUrl;
	private String mPushNotificationUnregisterUrl;
	private String mPushNotificationServiceSiteCode;

	WSIAppNotificationSettingsImpl(WSIApp wsiApp, WSIAppSettingsManager settingsManager) {
		super(wsiApp, settingsManager);

		mWeatherAlertNotificationTypeKey = mContext.getString(R.string.sb_notification_alerts_pref_key);
		mShowStatusBarWeatherKey = mContext.getString(R.string.show_weather_in_sb);

		mSoundNotificationKey = mContext.getString(R.string.sb_notification_sound);
		mVibroNotificationKey = mContext.getString(R.string.sb_notification_vibro);
		mLedLightNotificationKey = mContext.getString(R.string.sb_notification_led_lights);

	}

	@Override
	public WSIAppSettingsParser createParser() {
		return new WSIAppNotificationSettingsParserImpl();
	}

	@Override
	public boolean useStatusBarNotification() {
		// Defaults to true when the preference has never been written, as do the sound, vibration
		// and LED getters.
		return mPrefs.getBoolean(mShowStatusBarWeatherKey, true);
	}

	@Override
	public void setUseStatusBarNotification(boolean use) {
		// The value is committed synchronously before listeners are told, and listeners receive
		// the passed value rather than re-reading the preference.
		mPrefs.edit().putBoolean(mShowStatusBarWeatherKey, use).commit();
		dispatchStatusBarNotificationSettings(use);
	}

	@Override
	public boolean useNotificationSounds() {
		return mPrefs.getBoolean(mSoundNotificationKey, true);
	}

	@Override
	public void setUseNotificationSound(boolean use) {
		mPrefs.edit().putBoolean(mSoundNotificationKey, use).commit();
	}

	@Override
	public boolean useNotificationVibro() {
		return mPrefs.getBoolean(mVibroNotificationKey, true);
	}

	@Override
	public void setUseNotificationVibro(boolean use) {
		mPrefs.edit().putBoolean(mVibroNotificationKey, use).commit();
	}

	@Override
	public boolean useNotificationLedLights() {
		return mPrefs.getBoolean(mLedLightNotificationKey, true);
	}

	@Override
	public void setUseNotificationLedLights(boolean use) {
		mPrefs.edit().putBoolean(mLedLightNotificationKey, use).commit();
	}

	@Override
	public void setWeatherAlertNotificationMode(WeatherAlertNotificationMode mode) {
		// Stores the enum constant's name, so mode must be non-null;
		// getWeatherAlertNotificationMode maps that name back through fromName.
		mPrefs.edit().putString(mWeatherAlertNotificationTypeKey, mode.name()).commit();
	}

	@Override
	public WeatherAlertNotificationMode getWeatherAlertNotificationMode() {
		// null is passed on when the mode was never saved.
		final String notificationModeName = mPrefs.getString(mWeatherAlertNotificationTypeKey, null);
		return WeatherAlertNotificationMode.fromName(notificationModeName);
	}

	@Override
	public String getPushNotificationRegisterUrl() {
		try {
			mInstanceStateLock.readLock().lock();
			return mPushNotificationRegisterUrl;
		} finally {
			mInstanceStateLock.readLock().unlock();
		}
	}

	@Override
	public String getPushNotificationUnregisterUrl() {
		try {
			mInstanceStateLock.readLock().lock();
			return mPushNotificationUnregisterUrl;
		} finally {
			mInstanceStateLock.readLock().unlock();
		}
	}

	@Override
	public String getPushNotificationServiceSiteCode() {
		try {
			mInstanceStateLock.readLock().lock();
			return mPushNotificationServiceSiteCode;
		} finally {
			mInstanceStateLock.readLock().unlock();
		}
	}

	@Override
	public void registerStatusBarNotificationSettingsChangeListener(StatusBarNotificationSettingsListener listener) {
		synchronized (mStatusBarNotificationSettingsListeners) {
			// add returns false for a listener already present, so only a newly added listener
			// gets an immediate callback with the current status-bar value.
			if (mStatusBarNotificationSettingsListeners.add(listener)) {
				listener.onStatusBarNotificationSettingsChanged(useStatusBarNotification());
			}
		}
	}

	@Override
	public void unregisterStatusBarNotificationSettingsChangeListener(StatusBarNotificationSettingsListener listener) {
		synchronized (mStatusBarNotificationSettingsListeners) {
			// Removing a listener that was never registered has no effect.
			mStatusBarNotificationSettingsListeners.remove(listener);
		}
	}

	@Override
	protected void processSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The base handling runs first, then this class reacts to its own two keys.
		super.processSharedPreferenceChanged(sharedPreferences, key);

		if (key.equals(mWeatherAlertNotificationTypeKey)) {
			// The helper is optional, but the data provider's weather source is always told of the
			// alert-mode change.
			if (mWeatherServiceHelper != null) {
				mWeatherServiceHelper.onConfigChanged();
			}
			mWsiApp.getDataLayerAccessor().getWeatherDataProvider().onConfigChanged();

		} else if (key.equals(mShowStatusBarWeatherKey)) {

			// Reads the new value for the changed key; false is used only if the key is absent.
			final boolean boolNotificationEnabled = sharedPreferences.getBoolean(key, false);
			// An explicit intent targets the app's widget status receiver class, and its action
			// tells that receiver whether the status-bar display is now on or off.
			final Intent statuBarPreferenceBroadCastIntent = new Intent(mWsiApp, mWsiApp.getAppWidgetStatusReceiverClass());

			if (boolNotificationEnabled) {
				statuBarPreferenceBroadCastIntent.setAction("wsi.intent.action.framework.app.SB_ENABLED");
			} else {
				statuBarPreferenceBroadCastIntent.setAction("wsi.intent.action.framework.app.SB_DISABLED");
			}

			mWsiApp.sendBroadcast(statuBarPreferenceBroadCastIntent);

		}
	}

	WeatherDataServiceHelper getWeatherServiceHelper() {
		return mWeatherServiceHelper;
	}

	void setWeatherServiceHelper(WeatherDataServiceHelper weatherServiceHelper) {
		mWeatherServiceHelper = weatherServiceHelper;

	}

	/**
	 * Iterating while holding the set's monitor blocks concurrent register or unregister calls;
	 * each listener is called while the lock is held.
	 */
	private void dispatchStatusBarNotificationSettings(boolean used) {
		synchronized (mStatusBarNotificationSettingsListeners) {
			for (StatusBarNotificationSettingsListener listener : mStatusBarNotificationSettingsListeners) {
				listener.onStatusBarNotificationSettingsChanged(used);
			}
		}
	}
}
