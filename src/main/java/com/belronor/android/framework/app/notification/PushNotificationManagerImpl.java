package com.belronor.android.framework.app.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.location.HomeLocationChangeListener;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.location.MobileLocationStateListener;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.support.WSIAppSupportSettings;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.support.WSIMapSupportSettings;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class manages registration of the device for the push notifications in the
 * WSI's push notification server. Registration of location in the server for
 * the push notification is provided as well.
 */
class PushNotificationManagerImpl implements PushNotificationManager,
		HomeLocationChangeListener, MobileLocationStateListener {

	/**
	 * Log tag shared by the manager and its worker thread.
	 */
	private static final String TAG = PushNotificationManagerImpl.class
			.getSimpleName();

	/*
	 * Supporting static data for Googles GCM service.
	 */

	// Google project ID:
	private static final String PUSH_NOTIFICATION_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Key to store device registration ID value in the shared settings
	private static final String DEVICE_REG_ID_KEY = PushNotificationManagerImpl.class
			.getName() + "_reg_id";

	// Key to store application version that was used to register device:
	private static final String DEVICE_REG_ID_APP_VERSION_KEY = PushNotificationManagerImpl.class
			.getName() + "_reg_id_app_version";

	// Key to store ID of the location which was last successfully registered
	// in server for push notification.
	private static final String LAST_REGISTERED_LOCATION_ID_KEY = PushNotificationManagerImpl.class
			.getName() + "_last_registered_location_id";

	// Number of times to try to register the device and wait time before next
	// attempt
	private static final int REGISTER_DEVICE_ON_GCM_SERVER_ATTEMPTS_COUNT = 10;
	/**
	 * First backoff delay for GCM registration, doubled after each failed attempt: 2 s, 4 s, 8 s
	 * and so on. With 10 attempts the sleeps add up to 2 + 4 + ... + 1024 = 2046 s, about 34
	 * minutes, and all of it blocks the worker thread.
	 */
	private static final long REGISTER_DEVICE_ON_GCM_SERVER_BASE_WAIT_TIME = 2 * 1000;

	// Messages for the worker thread
	private static final int MSG_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION = 1;
	private static final int MSG_UNREGISTER_FROM_PUSH_NOTIFICATION = 2;

	// Number of times to try to register the GEO point in the
	// server. And wait time before next attempt:
	private static final int REGISTER_LOCATION_ON_SERVER_ATTEMPTS_COUNT = 10;
	/**
	 * The wait is fixed, with no backoff. Ten failed attempts sleep 10 × 30 s = 300 s before the
	 * caller schedules its own 5-minute retry.
	 */
	private static final int REGISTER_LOCATION_ON_SERVER_WAIT_TIME_BEFORE_NEXT_ATTEMPT_MILLIS = 30 * 1000;

	// Number of times to try to unregister the device on the server. And wait
	// time before next attempt:
	private static final int UNREGISTER_DEVICE_ON_SERVER_ATTEMPTS_COUNT = 10;
	/**
	 * Same fixed 30 s wait as registration, so a fully failing unregister blocks the worker thread
	 * for about 300 s.
	 */
	private static final int UNREGISTER_DEVICE_ON_SERVER_WAIT_TIME_BEFORE_NEXT_ATTEMPT_MILLIS = 30 * 1000;

	// Number of milliseconds to wait before retry attempt to send GEO point to
	// server if previous attempt was fail:
	private static final long RETRY_LOCATION_REGISTRATION_ATTEMPT_WAIT_TIME_MILLIS = 5 * 60
			* 1000;

	/*
	 * The application.
	 */
	private WSIApp mWsiApp;

	/*
	 * Shared preferences of the application.
	 */
	private SharedPreferences mPrefs;

	private WSIAppSettingsManager mSettingsManager;

	private LocationManager mLocationManager;

	// Worker thread for manager's tasks
	private PushNotificationManagerWorkerThread mWorkerThread;

	/*
	 * Handler for the worker thread.
	 */
	private Handler mWorkerThreadHandler;
	/**
	 * Guards mWorkerThreadHandler, which is created on the worker thread in onLooperPrepared and
	 * may be read from any caller thread.
	 */
	private final Lock mWorkerThreadHandlerStateLock = new ReentrantLock();
	/**
	 * Signalled once the handler exists, so callers that arrive before the looper is ready can
	 * wait instead of dropping their request.
	 */
	private final Condition mWorkerThreadHandlerInitializedCondition = mWorkerThreadHandlerStateLock
			.newCondition();

	/**
	 * Set that contains all registered OnPushNotificationReceivedListener.
	 */
	private final Set<OnPushNotificationReceivedListener> mOnPushNotificationReceivedListeners = new LinkedHashSet<OnPushNotificationReceivedListener>();

	/**
	 * Constructor of the push notification manager.
	 * 
	 * @param wsiApp
	 *            the application
	 * @param settingsManager
	 *            application's settings manager
	 * @param locationManager
	 *            application's location manager
	 */
	PushNotificationManagerImpl(WSIApp wsiApp,
			WSIAppSettingsManager settingsManager,
			LocationManager locationManager) {
		mWsiApp = wsiApp;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mWsiApp);
		mSettingsManager = settingsManager;
		mLocationManager = locationManager;

		// Create worker thread to handle push notification manager's actions:
		mWorkerThread = new PushNotificationManagerWorkerThread();
		// The thread must start before the listeners below are registered, because a location
		// callback blocks until the handler has been created on this thread.
		mWorkerThread.start();

		// From here on, a home location change or a mobile fix may call
		// requestRegistrationOfLocationForPushNotification on the caller's thread.
		mLocationManager.registerHomeLocationChangeListener(this);
		mLocationManager.registerMobileLocationStateListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belronor.android.framework.app.notification.PushNotificationManager#registerOnPushNotificationReceivedListener
	 * (com.belronor.android.framework.app.notification.PushNotificationManager.
	 * OnPushNotificationReceivedListener)
	 */
	@Override
	public void registerOnPushNotificationReceivedListener(
			OnPushNotificationReceivedListener listener) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG,
					"registerOnPushNotificationReceivedListener :: listener = "
							+ listener);
		}
		// The set is also iterated under this monitor in onPushNotificationReceived. Adding the
		// same listener twice keeps a single entry, and LinkedHashSet keeps delivery in
		// registration order.
		synchronized (mOnPushNotificationReceivedListeners) {
			mOnPushNotificationReceivedListeners.add(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belronor.android.framework.app.notification.PushNotificationManager#unregisterOnPushNotificationReceivedListener
	 * (com.belronor.android.framework.app.notification.PushNotificationManager.
	 * OnPushNotificationReceivedListener)
	 */
	@Override
	public void unregisterOnPushNotificationReceivedListener(
			OnPushNotificationReceivedListener listener) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG,
					"unregisterOnPushNotificationReceivedListener :: listener = "
							+ listener);
		}
		synchronized (mOnPushNotificationReceivedListeners) {
			mOnPushNotificationReceivedListeners.remove(listener);
		}
	}

	/**
	 * Method executes when device receives push notification.
	 * 
	 * @param notificationMessageIntent
	 *            intent of the received push notification
	 */
	void onPushNotificationReceived(Intent notificationMessageIntent) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "onPushNotificationReceived :: intent = "
					+ notificationMessageIntent);
		}
		// Listeners run on the caller's thread while the monitor is held. Iteration runs over a
		// copy, so a listener may register or unregister from inside its callback.
		synchronized (mOnPushNotificationReceivedListeners) {
			for (OnPushNotificationReceivedListener listener : new LinkedHashSet<OnPushNotificationReceivedListener>(
					mOnPushNotificationReceivedListeners)) {
				listener.onPushNotificationReceived(notificationMessageIntent);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belronor.android.framework.app.location.HomeLocationChangeListener#onHomeLocationChanged
	 * ()
	 */
	@Override
	public void onHomeLocationChanged() {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "onHomeLocationChanged");
		}
		requestRegistrationOfLocationForPushNotification();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belronor.android.framework.app.location.MobileLocationStateListener#onMobileLocationPreGet
	 * (boolean)
	 */
	@Override
	public void onMobileLocationPreGet(boolean isMobileCurrent) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG,
					"onMobileLocationPreGet :: isMobileCurrent = "
							+ isMobileCurrent);
		}
		// Nothing to do. Waiting from mobile location to be obtained.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belronor.android.framework.app.location.MobileLocationStateListener#onMobileLocationFailedObtain
	 * (boolean)
	 */
	@Override
	public void onMobileLocationFailedObtain(boolean isMobileCurrent) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG,
					"onMobileLocationFailedObtain :: isMobileCurrent = "
							+ isMobileCurrent);
		}
		// Nothing to do. Wait next attempt made by the LocationManager.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belronor.android.framework.app.location.MobileLocationStateListener#onMobileLocationObtained
	 * (boolean)
	 */
	@Override
	public void onMobileLocationObtained(boolean isMobileCurrent) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG,
					"onMobileLocationObtained :: isMobileCurrent = "
							+ isMobileCurrent);
		}

		final Location homeLocation = mLocationManager.getHomeLocation();

		// Only a home location that follows the device's mobile position needs re-registering when
		// a new fix arrives. A fixed home location is handled by onHomeLocationChanged.
		if (homeLocation != null && homeLocation.isMobileLocation()) {
			requestRegistrationOfLocationForPushNotification();
		}
	}

	/**
	 * Helper method to request the worker thread to register the current home
	 * location on the push notification server.
	 */
	private void requestRegistrationOfLocationForPushNotification() {
		try {
			mWorkerThreadHandlerStateLock.lock();
			// A caller that arrives before onLooperPrepared has run blocks here until the handler
			// exists. The check is made once, not in a loop, so a spurious wakeup or an interrupt
			// leaves the handler null and the request is silently dropped.
			if (mWorkerThreadHandler == null) {
				try {
					mWorkerThreadHandlerInitializedCondition.await();
				} catch (InterruptedException ex) {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG,
								"requestRegistrationOfLocationForPushNotification :: interrupted while waiting for worker thread handler");
					}
				}
			}

			// Still null here only if the wait ended without the handler being created. In that
			// case nothing is queued.
			if (mWorkerThreadHandler != null) {
				if (AppConfigInfo.DEBUG) {
					Log.d(TAG,
							"requestRegistrationOfLationForPushNotification :: requesting registeration of home location");
				}
				// A pending unregister is cancelled because a newer registration supersedes it.
				// Pending or delayed registration retries are removed so that exactly one
				// registration message stays queued.
				mWorkerThreadHandler
						.removeMessages(MSG_UNREGISTER_FROM_PUSH_NOTIFICATION);
				mWorkerThreadHandler
						.removeMessages(MSG_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION);
				mWorkerThreadHandler
						.sendEmptyMessage(MSG_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION);
			}

		} finally {
			mWorkerThreadHandlerStateLock.unlock();
		}
	}

	/**
	 * Thread to handle push notification manager tasks.
	 */
	private class PushNotificationManagerWorkerThread extends HandlerThread
			implements Handler.Callback {
		private PushNotificationManagerWorkerThread() {
			super(PushNotificationManagerWorkerThread.class.getSimpleName());
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();

			try {
				mWorkerThreadHandlerStateLock.lock();
				// The handler is bound to this thread's looper, so every message runs serially on
				// the worker thread and the blocking network calls stay off the caller's thread.
				mWorkerThreadHandler = new Handler(this);
				if (AppConfigInfo.DEBUG) {
					Log.d(TAG,
							"onLooperPrepared :: worker thread handler has been initialized");
				}

				// Notify all waiting threads that handler has been created:
				mWorkerThreadHandlerInitializedCondition.signalAll();

			} finally {
				mWorkerThreadHandlerStateLock.unlock();
			}

		}

		@Override
		public boolean handleMessage(Message msg) {
			boolean msgHandled = true;
			// Read once per message. Registration may replace it with a newly obtained ID further
			// down.
			String gcmRegId = mPrefs.getString(DEVICE_REG_ID_KEY, null);

			switch (msg.what) {

			case MSG_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION: {

				if (AppConfigInfo.DEBUG) {
					Log.d(TAG,
							"handleMessage :: registering for push notifications");
				}

				// Check if registration ID is still valid
				if (!TextUtils.isEmpty(gcmRegId)) {
					// A stored ID is reused only when it was obtained under the current
					// application version. Any other version, or no stored version, forces a new
					// GCM registration.
					final String regIdAppVersion = mPrefs.getString(
							DEVICE_REG_ID_APP_VERSION_KEY, null);

					// Check if registration ID was generated for the current
					// application version
					if (!mWsiApp.getAppVersion().equals(regIdAppVersion)) {
						if (AppConfigInfo.DEBUG) {
							Log.d(TAG,
									"handleMessage :: device registration ID expired");
						}
						// Clearing the ID sends the code through the GCM registration path below.
						gcmRegId = null;
					}
				}

				// Register device on Google's GCM
				boolean gcmRegIdUpdated = false;
				// Reached with an empty ID either on first use or after a version change.
				// gcmRegIdUpdated then forces the location to be sent again, even if its ID
				// matches the last one registered.
				if (TextUtils.isEmpty(gcmRegId)) {
					try {
						gcmRegId = registerDeviceOnGCM();
						gcmRegIdUpdated = true;
					} catch (InterruptedException ex) {
						if (AppConfigInfo.DEBUG) {
							Log.e(TAG,
									"handleMessage :: interrupted while registering device on GCM server",
									ex);
						}
						// An interrupt abandons this message without scheduling a retry. Only a
						// later request starts registration again.
						break;
					}
				}

				// registerDeviceOnGCM returns null after all 10 attempts fail. The whole
				// registration is then retried in 5 minutes (300000 ms).
				if (TextUtils.isEmpty(gcmRegId)) {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG,
								"handleMessage :: failed to get GCM registration ID; will retry in "
										+ RETRY_LOCATION_REGISTRATION_ATTEMPT_WAIT_TIME_MILLIS
										+ " milliseconds");
					}
					mWorkerThreadHandler
							.sendEmptyMessageDelayed(
									MSG_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION,
									RETRY_LOCATION_REGISTRATION_ATTEMPT_WAIT_TIME_MILLIS);
					break;
				}

				// Register location with its GEO point on server
				final Location homeLocation = mLocationManager
						.getHomeLocation();

				if (homeLocation != null) {
					// Check if location already registered
					final String currentHomeLocationId = homeLocation.getId();
					// Skips the server call when both the GCM ID and the home location ID are
					// unchanged since the last success. A new GCM ID always forces
					// re-registration.
					if (!gcmRegIdUpdated
							&& currentHomeLocationId
									.equals(mPrefs
											.getString(
													LAST_REGISTERED_LOCATION_ID_KEY,
													null))) {
						if (AppConfigInfo.DEBUG) {
							Log.w(TAG,
									"handleMessage :: location with ID ["
											+ currentHomeLocationId
											+ "] is already registered for push notifications");
						}
						// Nothing is sent in this case, and no retry is scheduled.
						break;

					}

					// Register on server:
					boolean isRegisteredOnServer = false;
					try {
						isRegisteredOnServer = registerLocationOnServer(
								homeLocation,
								gcmRegId,
								mSettingsManager.getSettings(
										WSIMapSupportSettings.class)
										.getDeviceID());
					} catch (InterruptedException ex) {
						if (AppConfigInfo.DEBUG) {
							Log.e(TAG,
									"handleMessage :: interrupted while registering location on server",
									ex);
						}
						break;
					}

					if (isRegisteredOnServer) {
						if (AppConfigInfo.DEBUG) {
							Log.d(TAG,
									"handleMessage :: successfully registered location ["
											+ homeLocation + "] on server");
						}

						// The location ID is stored only after the server has confirmed, so a
						// failed attempt is never mistaken for "already registered".
						mPrefs.edit()
								.putString(LAST_REGISTERED_LOCATION_ID_KEY,
										currentHomeLocationId).commit();
					} else {
						if (AppConfigInfo.DEBUG) {
							Log.e(TAG,
									"handleMessage :: failed to register location ["
											+ homeLocation
											+ "]; will retry in "
											+ RETRY_LOCATION_REGISTRATION_ATTEMPT_WAIT_TIME_MILLIS
											+ " milliseconds");
						}
						// On failure the whole message is retried after 5 minutes, on top of the
						// roughly 300 s already spent in the per-attempt sleeps.
						mWorkerThreadHandler
								.sendEmptyMessageDelayed(
										MSG_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION,
										RETRY_LOCATION_REGISTRATION_ATTEMPT_WAIT_TIME_MILLIS);
					}

				} else {
					if (AppConfigInfo.DEBUG) {
						Log.w(TAG,
								"handleMessage :: home location is not set; won't register location on server");
					}
				}

				break;
			}

			case MSG_UNREGISTER_FROM_PUSH_NOTIFICATION: {
				if (AppConfigInfo.DEBUG) {
					Log.d(TAG,
							"handleMessage :: unregister device from push notification");
				}

				// Without a stored GCM ID there is nothing to unregister, and the message is
				// dropped.
				if (TextUtils.isEmpty(gcmRegId)) {
					if (AppConfigInfo.DEBUG) {
						Log.w(TAG,
								"handleMessage :: unable to unregister device from push notification; device is not registered on GCM");
					}
					break;
				}

				try {
					// Unregister device from server
					final String applicationID = mSettingsManager.getSettings(
							WSIAppSupportSettings.class).getAppID();
					final boolean isDeviceUnregistered = unregisterDeviceOnServer(
							gcmRegId, applicationID);

					if (isDeviceUnregistered) {

						if (AppConfigInfo.DEBUG) {
							Log.d(TAG,
									"handleMessage :: successfully unregistered device on server");
						}

						// Forgetting the last registered location makes the next registration
						// request send the location to the server again.
						mPrefs.edit()
								.remove(LAST_REGISTERED_LOCATION_ID_KEY)
								.commit();
					} else {
						if (AppConfigInfo.DEBUG) {
							Log.w(TAG,
									"handleMessage :: failed to unregister device on server");
						}
					}
				} catch (InterruptedException ex) {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG,
								"handleMessage :: interrupted while unregistering device on server",
								ex);
					}
				}

				break;
			}

			default: {
				if (AppConfigInfo.DEBUG) {
					Log.w(TAG,
							"handleMessage :: unknown message; msg.what = "
									+ msg.what);
				}
				msgHandled = false;
				break;
			}
			}

			return msgHandled;
		}

		/**
		 * Method helps to register device on Google's GCM in order to enable it
		 * to get push notifications.
		 * 
		 * @return registration ID of the device returned by Google's GCM. null
		 *         if GCM server unable to register the device.
		 * 
		 * @throws InterruptedException
		 *             if current thread interrupted.
		 */
		private String registerDeviceOnGCM() throws InterruptedException {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mWsiApp);
			String regId = null;

			long timeToWaitBeforeNextAttempt = REGISTER_DEVICE_ON_GCM_SERVER_BASE_WAIT_TIME;

			// Stops at the first success. If all attempts fail, regId keeps its null initial
			// value.
			for (int i = 0; i < REGISTER_DEVICE_ON_GCM_SERVER_ATTEMPTS_COUNT; ++i) {

				try {
					// The ID and the application version are saved together, so the version check
					// in handleMessage can tell when the ID must be renewed.
					regId = gcm.register(PUSH_NOTIFICATION_SENDER_ID);

					// Store registration ID in the shared preferences:
					mPrefs.edit()
							.putString(DEVICE_REG_ID_KEY, regId)
							.putString(DEVICE_REG_ID_APP_VERSION_KEY,
									mWsiApp.getAppVersion()).commit();
					break;
				} catch (IOException ex) {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG,
								"registerDeviceOnGCM :: failed to register device on GCM server; waiting ["
										+ timeToWaitBeforeNextAttempt
										+ "] before next attempt", ex);
					}
					// Sleeps after every failure, including the last one, so the final 1024 s wait
					// happens before giving up.
					Thread.sleep(timeToWaitBeforeNextAttempt);
					timeToWaitBeforeNextAttempt *= 2; // double the wait time
														// before next attempt
				}
			}

			// Reached both on success and after all attempts fail. An interrupt during sleep
			// propagates out of the method before this line.
			gcm.close();
			return regId;

		}

		/**
		 * Method helps to register location with it's GEO point on WSI's push
		 * notification server.
		 * 
		 * @param location
		 *            location to register.
		 * @param gcmRegistrationId
		 *            GCM registration ID.
		 * 
		 * @return true if location successfully registered on server.
		 */
		private boolean registerLocationOnServer(final Location location,
				final String gcmRegistrationId, final String gcmDeviceId)
				throws InterruptedException {
			if (AppConfigInfo.DEBUG) {
				Log.d(TAG, "registerLocationOnServer :: location = " + location
						+ "; registrationId = " + gcmRegistrationId);
			}

			final WSIAppNotificationSettings wsiAppNotificationSettings = mSettingsManager
					.getSettings(WSIAppNotificationSettings.class);

			boolean isLocationRegisteredOnServer = false;

			// A ConnectionException counts as a failed attempt, the same as a non-200 reply. An
			// IllegalArgumentException from bad input is not caught and leaves the loop
			// immediately.
			for (int i = 0; i < REGISTER_LOCATION_ON_SERVER_ATTEMPTS_COUNT; ++i) {

				try {
					isLocationRegisteredOnServer = PushNotificationServerConnectivityUtils
							.registerLocation(location,
									PushNotificationServerConnectivityUtils.TYPE_ID_WATCH_WARNINGS,
									gcmRegistrationId, gcmDeviceId,
									wsiAppNotificationSettings);
				} catch (ConnectionException ex) {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG,
								"registerLocationOnServer :: failed to register location GEO point on server due to error",
								ex);
					}
				}

				if (isLocationRegisteredOnServer) {
					break;
				} else {
					if (AppConfigInfo.DEBUG) {
						Log.d(TAG,
								"registerLocationOnServer :: failed to register location GEO point on server; attempt # "
										+ i);
					}
					// InterruptedException from this sleep propagates, and handleMessage then
					// abandons the message without scheduling a retry.
					Thread.sleep(REGISTER_LOCATION_ON_SERVER_WAIT_TIME_BEFORE_NEXT_ATTEMPT_MILLIS);
				}

			}

			return isLocationRegisteredOnServer;
		}

		/**
		 * Method used to unregister device from the push notification service.
		 * 
		 * @param gcmRegistrationId
		 *            Google's GCM registration ID of the device.
		 * 
		 * @param gcmDeviceId
		 *            GCM device ID which is used to represent application in
		 *            WSI's push notification server.
		 * 
		 * @return true if device successfully unregistered from push
		 *         notification notification service. false otherwise.
		 */
		private boolean unregisterDeviceOnServer(String gcmRegistrationId,
				String gcmDeviceId) throws InterruptedException {

			if (AppConfigInfo.DEBUG) {
				Log.d(TAG,
						"unregisterDeviceOnServer :: registrationId = "
								+ gcmRegistrationId);
			}

			final WSIAppNotificationSettings wsiAppNotificationSettings = mSettingsManager
					.getSettings(WSIAppNotificationSettings.class);

			boolean isDeviceUnregistered = false;

			// Same retry rules as registration: 10 attempts, 30 s apart, stopping at the first
			// success.
			for (int i = 0; i < UNREGISTER_DEVICE_ON_SERVER_ATTEMPTS_COUNT; ++i) {

				try {
					isDeviceUnregistered = PushNotificationServerConnectivityUtils
							.unregisterDevice(
									PushNotificationServerConnectivityUtils.TYPE_ID_WATCH_WARNINGS,
									gcmRegistrationId, gcmDeviceId,
									wsiAppNotificationSettings);
				} catch (ConnectionException ex) {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG,
								"unregisterDeviceOnServer :: failed to unregister device due to error",
								ex);
					}
				}

				if (isDeviceUnregistered) {
					break;
				} else {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG,
								"unregisterDeviceOnServer :: failed to unregister device; attempt # "
										+ i);
					}
					// An interrupt here is caught in handleMessage. The stored location ID is kept
					// in that case.
					Thread.sleep(UNREGISTER_DEVICE_ON_SERVER_WAIT_TIME_BEFORE_NEXT_ATTEMPT_MILLIS);
				}

			}

			return isDeviceUnregistered;
		}

	}
}
