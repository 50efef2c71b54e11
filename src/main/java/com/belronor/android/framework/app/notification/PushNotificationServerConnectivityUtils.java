package com.belronor.android.framework.app.notification;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class contains supporting methods to register/unregister location
 * with the specific notification type.
 */
class PushNotificationServerConnectivityUtils {
	/**
	 * Log tag for this helper.
	 */
	private static final String TAG = PushNotificationServerConnectivityUtils.class
			.getSimpleName();

	// Definition for names of the parameters passed to WSI services
	private final static String PARAM_TYPE_ID = "typeId";
	private final static String PARAM_PROTOCOL_ID = "protocolId";
	private final static String PARAM_LOCATION_ID = "locationId";
	private final static String PARAM_ADDRESS = "address";
	private final static String PARAM_GCM_DEVICE_ID = "deviceId";

	/**
	 * Protocol ID value in which server operates with the Google's GCM mobile
	 * devices.
	 */
	private static final int PROTOCOL_ID_GCM = 3;

	/**
	 * Notification type ID - WSI push notification service will push watch
	 * warnings notification on the app.
	 */
	static final int TYPE_ID_WATCH_WARNINGS = 2;

	/**
	 * Notification type ID - WSI push notification service will push lightning
	 * notification on the app.
	 */
	static final int TYPE_ID_LIGHTNING = 3;

	/**
	 * Notification type ID - WSI push notification service will push
	 * precipitation notification on the app.
	 */
	static final int TYPE_ID_PRECIPITATION = 5;

	// Helper class cannot be instantiated
	private PushNotificationServerConnectivityUtils() {
	}

	/**
	 * Register specific location for the given notification type. After
	 * successful registration application will receive push notification(s)
	 * about specific type weather event for the given location.
	 * 
	 * @param location
	 *            location to register. Its location ID is sent to the push
	 *            notification server.
	 * 
	 * @param notificationTypeId
	 *            notification type identifier, e.g.
	 *            {@link PushNotificationServerConnectivityUtils#TYPE_ID_LIGHTNING}
	 *            .
	 * 
	 * @param gcmRegistrationId
	 *            Google's GCM registration ID of the current mobile device.
	 * 
	 * @param gcmDeviceId
	 *            GCM device ID which is used to represent application in WSI's
	 *            push notification server.
	 * 
	 * @param settings
	 *            WSI application notification settings, e.g. push notification
	 *            website address and so on.
	 * 
	 * @return true if location for push notification was successfully
	 *         registered.
	 * 
	 * @throws ConnectionException
	 *             if some connection error occurred while trying to send
	 *             registration request to the push notification server.
	 * 
	 * @throws IllegalArgumentException
	 *             if any of arguments is null or empty. If location doesn't
	 *             contain location ID that can be used for registration.
	 */
	static boolean registerLocation(Location location, int notificationTypeId,
			String gcmRegistrationId, String gcmDeviceId,
			WSIAppNotificationSettings settings) throws ConnectionException,
			IllegalArgumentException {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "registerLocation :: location = " + location
					+ "; notificationTypeId = " + notificationTypeId
					+ "; gcmRegistrationId = " + gcmRegistrationId
					+ "; gcmDeviceId = " + gcmDeviceId + "; settings = "
					+ settings);
		}
		// Validate arguments
		if (null == location) {
			throw new IllegalArgumentException("Location is not set");
		}

		validateNotificationTypeId(notificationTypeId);

		if (TextUtils.isEmpty(gcmRegistrationId)) {
			throw new IllegalArgumentException("GCM registration ID is not set");
		}

		if (TextUtils.isEmpty(gcmDeviceId)) {
			throw new IllegalArgumentException("GCM device ID is not set");
		}

		if (null == settings) {
			throw new IllegalArgumentException(
					"WSI application notification settings are not set");
		}

		if (TextUtils.isEmpty(settings.getPushNotificationRegisterUrl())) {
			throw new IllegalArgumentException("GCM notification URL not set");
		}

		final String locationId = location.getId();
		if (TextUtils.isEmpty(locationId)) {
			throw new IllegalArgumentException(
					"Given location does not provide location ID to register");
		}

		// Build full URL:
		final StringBuilder urlStringBuilder = new StringBuilder(
				settings.getPushNotificationRegisterUrl());

		if (urlStringBuilder.lastIndexOf("/") != urlStringBuilder.length() - 1) {
			urlStringBuilder.append("/");
		}

		// The site code is the last path segment of the request URL.
		urlStringBuilder.append(settings.getPushNotificationServiceSiteCode());

		// Post parameters:
		final List<Pair<String, String>> httpPostParameters = new ArrayList<Pair<String, String>>(
				5);

		// The server is told the address is a GCM registration ID (protocol 3) and which
		// notification type to subscribe it to.
		httpPostParameters.add(new Pair<String, String>(PARAM_PROTOCOL_ID,
				String.valueOf(PROTOCOL_ID_GCM)));

		httpPostParameters.add(new Pair<String, String>(PARAM_TYPE_ID, String
				.valueOf(notificationTypeId)));

		httpPostParameters.add(new Pair<String, String>(PARAM_ADDRESS,
				gcmRegistrationId));

		httpPostParameters.add(new Pair<String, String>(PARAM_GCM_DEVICE_ID,
				gcmDeviceId));

		// Only registration sends the location ID. Unregistration identifies the device by its
		// address and device ID alone.
		httpPostParameters.add(new Pair<String, String>(PARAM_LOCATION_ID,
				locationId));

		// Cascade call to the lower level; HTTP 200 means success:
		return 200 == ServerConnectivityUtils
				.executePostHTTPRequest(urlStringBuilder.toString(),
						httpPostParameters).getStatusLine().getStatusCode();

	}

	/**
	 * Unregister device from the push notification service which is used to
	 * deliver notification about specific type weather event.
	 * 
	 * @param notificationTypeId
	 *            notification type identifier, e.g.
	 *            {@link PushNotificationServerConnectivityUtils#TYPE_ID_LIGHTNING}
	 *            .
	 * 
	 * @param gcmRegistrationId
	 *            Google's GCM registration ID of the current mobile device.
	 * 
	 * @param gcmDeviceId
	 *            GCM device ID which is used to represent application in WSI's
	 *            push notification server.
	 * 
	 * @param settings
	 *            WSI application notification settings, e.g. push notification
	 *            website address and so on.
	 * 
	 * @return true if device successfully unregistered from push notification
	 *         service
	 * 
	 * @throws ConnectionException
	 *             if some connection error occurred while trying to send
	 *             registration request to the push notification server.
	 * 
	 * @throws IllegalArgumentException
	 *             if any of arguments is null or empty.
	 */
	static boolean unregisterDevice(int notificationTypeId,
			String gcmRegistrationId, String gcmDeviceId,
			WSIAppNotificationSettings settings) throws ConnectionException,
			IllegalArgumentException {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, "unregisterDevice :: notificationTypeId = "
					+ notificationTypeId + "; gcmRegistrationId = "
					+ gcmRegistrationId + "; gcmDeviceId= " + gcmDeviceId
					+ "; settings = " + settings);
		}
		// Validate arguments
		validateNotificationTypeId(notificationTypeId);

		if (TextUtils.isEmpty(gcmRegistrationId)) {
			throw new IllegalArgumentException("GCM registration ID is not set");
		}

		if (TextUtils.isEmpty(gcmDeviceId)) {
			throw new IllegalArgumentException("GCM device ID is not set");
		}

		if (null == settings) {
			throw new IllegalArgumentException(
					"WSI application notification settings are not set");
		}

		// Build full URL:
		final StringBuilder urlStringBuilder = new StringBuilder(
				settings.getPushNotificationUnregisterUrl());
		if (urlStringBuilder.lastIndexOf("/") != urlStringBuilder.length() - 1) {
			urlStringBuilder.append("/");
		}

		urlStringBuilder.append(settings.getPushNotificationServiceSiteCode());

		// Post parameters:
		final List<Pair<String, String>> httpPostParameters = new ArrayList<Pair<String, String>>(
				3);

		httpPostParameters.add(new Pair<String, String>(PARAM_PROTOCOL_ID,
				String.valueOf(PROTOCOL_ID_GCM)));

		httpPostParameters.add(new Pair<String, String>(PARAM_TYPE_ID, String
				.valueOf(notificationTypeId)));

		httpPostParameters.add(new Pair<String, String>(PARAM_ADDRESS,
				gcmRegistrationId));

		httpPostParameters.add(new Pair<String, String>(PARAM_GCM_DEVICE_ID,
				gcmDeviceId));

		// Cascade call to the lower level; HTTP 200 means success:
		return 200 == ServerConnectivityUtils
				.executePostHTTPRequest(urlStringBuilder.toString(),
						httpPostParameters).getStatusLine().getStatusCode();

	}

	// Helper method to validate notification type ID.
	// If ID is not recognized/supported - IllegalArgumentException thrown.
	private static void validateNotificationTypeId(int notificationTypeId)
			throws IllegalArgumentException {
		// Only 2, 3 and 5 are accepted. Any other type ID is rejected before a request is built.
		if (TYPE_ID_WATCH_WARNINGS != notificationTypeId
				&& TYPE_ID_LIGHTNING != notificationTypeId
				&& TYPE_ID_PRECIPITATION != notificationTypeId) {
			throw new IllegalArgumentException(
					"Unknown identifier for notification type ["
							+ notificationTypeId + "]");
		}

	}
}
