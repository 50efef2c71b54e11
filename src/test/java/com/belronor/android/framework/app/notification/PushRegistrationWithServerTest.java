/*
 * Checks the push-registration calls against a local push server that is started before each test
 * and stopped after it. Each test builds the notification settings as a dynamic proxy that points
 * the register and unregister URLs at that server and supplies a site code. It then calls
 * PushNotificationServerConnectivityUtils and reads back what the server stored. Registering and
 * then unregistering the same device must leave the server empty. A refused registration must
 * return false and store nothing.
 */
package com.belronor.android.framework.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.stubs.server.LocalServer;
import com.belronor.stubs.server.PushRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * A location registered for watch and warning pushes reaches the push server with the device and
 * the location; unregistering the device takes it off. A registration the server refuses is a
 * failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PushRegistrationWithServerTest {

	/**
	 * A new server is made in each setUp, so registrations left by one test never reach the next.
	 */
	private LocalServer mServer;

	@Before
	public void startServer() throws Exception {
		// Port 0 is passed, so the tests never assume a port; the real address is read back later
		// through getBaseUrl.
		mServer = new LocalServer(0);
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	@Test
	public void registeredLocationIsKeptUntilTheDeviceUnregisters() throws Exception {
		final WSIAppNotificationSettings settings = settings(mServer.getBaseUrl());
		final Location boston = new Location("boston-ma", "Boston", "MA", "USA", "02110", 42.36, -71.06, false);

		// registerLocation returns true only on acceptance here; the assertions that follow show
		// that the site code, device id, address and location id all reached the server unchanged.
		assertTrue(PushNotificationServerConnectivityUtils.registerLocation(boston,
				PushNotificationServerConnectivityUtils.TYPE_ID_WATCH_WARNINGS, "gcm-address", "device-1", settings));

		final List<PushRegistration> registrations = mServer.getPushRegistrations();
		assertEquals(1, registrations.size());
		assertEquals("boating", registrations.get(0).siteCode);
		assertEquals("device-1", registrations.get(0).deviceId);
		assertEquals("gcm-address", registrations.get(0).address);
		assertEquals("boston-ma", registrations.get(0).locationId);

		// Unregistering takes no location, only the device id and address, yet the server's list
		// is empty afterwards, so the one registration goes with the device.
		assertTrue(PushNotificationServerConnectivityUtils.unregisterDevice(
				PushNotificationServerConnectivityUtils.TYPE_ID_WATCH_WARNINGS, "gcm-address", "device-1", settings));
		assertTrue(mServer.getPushRegistrations().isEmpty());
	}

	@Test
	public void registrationTheServerRefusesIsAFailure() throws Exception {
		// without a site code the server answers 400
		final WSIAppNotificationSettings settings = settings(mServer.getBaseUrl(), "");
		final Location boston = new Location("boston-ma", "Boston", "MA", "USA", "02110", 42.36, -71.06, false);

		assertFalse(PushNotificationServerConnectivityUtils.registerLocation(boston,
				PushNotificationServerConnectivityUtils.TYPE_ID_WATCH_WARNINGS, "gcm-address", "device-1", settings));
		// Besides the false result, the server must hold nothing after the refusal.
		assertTrue(mServer.getPushRegistrations().isEmpty());
	}

	/** The push addresses of the shipped configuration, on the test server's port. */
	private static WSIAppNotificationSettings settings(final String baseUrl) {
		return settings(baseUrl, "boating");
	}

	/**
	 * The settings interface is implemented as a java.lang.reflect.Proxy, so no real settings
	 * class is needed. Methods are matched by name only: the two URL getters hang their paths off
	 * the given base URL, the site-code getter returns siteCode, and every other method answers
	 * null. Because a null from invoke cannot be unboxed, any method with a primitive return type
	 * called on this proxy would throw NullPointerException. The code under test may therefore use
	 * only the methods answered here.
	 */
	private static WSIAppNotificationSettings settings(final String baseUrl, final String siteCode) {
		return (WSIAppNotificationSettings) Proxy.newProxyInstance(WSIAppNotificationSettings.class.getClassLoader(),
				new Class<?>[] { WSIAppNotificationSettings.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("getPushNotificationRegisterUrl".equals(method.getName())) {
							return baseUrl + "/push/register";
						} else if ("getPushNotificationUnregisterUrl".equals(method.getName())) {
							return baseUrl + "/push/unregister";
						}
						return "getPushNotificationServiceSiteCode".equals(method.getName()) ? siteCode : null;
					}
				});
	}
}
