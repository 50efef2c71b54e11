package com.belronor.android.framework.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.map.settings.overlaydataprovider.Inrix;
import com.belronor.android.framework.map.settings.overlaydataprovider.InrixBuilder;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

/**
 * Routes through the routes API's public entry (InrixRoutesAPI) with the configuration's INRIX
 * service on the local server (its domain turned to the server's port): the server registers the device, authenticates it and finds the routes
 * between the way points; a request the server refuses ends in the delegate's failure call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class InrixRoutesTest {

	private static final LatLng BOSTON = new LatLng(42.3601, -71.0589);
	private static final LatLng NEWPORT = new LatLng(41.4901, -71.3128);
	/** Great circle distance Boston to Newport, statute miles. */
	private static final double DIRECT_MILES = 61.5;

	private LocalServer mServer;
	private InrixRoutesProvider mProvider;
	private List<InrixRoute> mRoutes;
	private InrixRoutesAPIError mError;
	private final InrixRoutesProviderDelegate mDelegate = new InrixRoutesProviderDelegate() {
		@Override
		public void onInrixRoutesObtained(List<InrixRoute> routes) {
			mRoutes = routes;
		}

		@Override
		public void onInrixRoutesObtainFailed(InrixRoutesAPIError error) {
			mError = error;
		}
	};

	@Before
	public void setUp() throws Exception {
		mServer = new LocalServer(0);
		mServer.start();
		// the INRIX domain on the server's port, and no token of another test's server
		final WSIMapOverlayDataProviderSettings providers = ((BoatingApp) RuntimeEnvironment.getApplication())
				.getDataLayerAccessor().getSettingsManager().getSettings(WSIMapOverlayDataProviderSettings.class);
		ReflectionHelpers.callInstanceMethod(providers, "setInrix", ClassParameter.from(Inrix.class,
				new InrixBuilder(providers.getInrixConfiguration()).setDomain(mServer.getBaseUrl() + "/inrix").build()));
		InrixRoutesServerConnector.reset();
		mProvider = InrixRoutesAPI.getInrixRoutesProvider(RuntimeEnvironment.getApplication());
		mProvider.onCreate(null);
		mProvider.setDelegate(mDelegate);
		mProvider.onStart();
	}

	@After
	public void tearDown() {
		mProvider.onDestroy();
		mServer.stop();
	}

	@Test
	public void findsTheDirectRouteAndTheAlternatesBetweenTwoPoints() throws Exception {
		mProvider.getRoutesAsynchronous(new InrixRoutesRequestOptions().addWayPoint(BOSTON).addWayPoint(NEWPORT)
				.maxRoutes(3).departureTimeSecondsFromNow(600));
		awaitAnswer();

		assertNull(mError);
		assertEquals(3, mRoutes.size());
		final InrixRoute direct = mRoutes.get(0);
		assertEquals(1, direct.getId());
		assertEquals(DIRECT_MILES, direct.getTotalDistance(), 0.5);
		assertEquals(MeasurementUnitsSystem.ENGLISH, direct.getMeasurementUnitsSystem());
		// travel time from the distance at the route's average speed, arrival after the departure
		assertEquals(direct.getTotalDistance() / direct.getAverageSpeed() * 60, direct.getTravelTimeMinutes(), 1);
		assertEquals(direct.getTravelTimeMinutes() * 60000L, direct.getArriveTime() - direct.getDepartTime());
		assertEquals(600000, direct.getDepartTime() - System.currentTimeMillis(), 5000);
		assertEquals(direct.getTravelTimeMinutes() - direct.getUncongestedTravelTimeMinutes(),
				direct.getAbnormalityMinutes());
		assertTrue(direct.getRouteDescription(), direct.getRouteDescription().startsWith("Direct route"));
		// the alternates leave the direct line, so they are longer and go through another point
		for (InrixRoute alternate : mRoutes.subList(1, 3)) {
			assertTrue(alternate.getTotalDistance() > direct.getTotalDistance());
			assertTrue(alternate.getRouteDescription(), alternate.getRouteDescription().contains(" via "));
		}
	}

	@Test
	public void metricRoutesComeInKilometres() throws Exception {
		mProvider.getRoutesAsynchronous(new InrixRoutesRequestOptions().addWayPoint(BOSTON).addWayPoint(NEWPORT)
				.maxRoutes(1).measurementUnits(MeasurementUnitsSystem.METRIC));
		awaitAnswer();

		assertEquals(1, mRoutes.size());
		assertEquals(DIRECT_MILES * 1.609, mRoutes.get(0).getTotalDistance(), 1);
		assertEquals(MeasurementUnitsSystem.METRIC, mRoutes.get(0).getMeasurementUnitsSystem());
	}

	@Test
	public void aRequestTheServerRefusesFails() throws Exception {
		// one way point: the server answers 400
		mProvider.getRoutesAsynchronous(new InrixRoutesRequestOptions().addWayPoint(BOSTON));
		awaitAnswer();

		assertNull(mRoutes);
		assertEquals(InrixRoutesAPIError.FAILED_TO_GET_DATA_FROM_SERVER, mError);
	}

	@Test
	public void aRefusedAuthenticationFails() throws Exception {
		// a device id the server never handed out: it refuses the authentication
		new InrixRoutesSettingsImpl(RuntimeEnvironment.getApplication()).setInrixDeviceId("unknown-device");
		mProvider.getRoutesAsynchronous(new InrixRoutesRequestOptions().addWayPoint(BOSTON).addWayPoint(NEWPORT));
		awaitAnswer();

		assertNull(mRoutes);
		assertEquals(InrixRoutesAPIError.FAILED_TO_GET_DATA_FROM_SERVER, mError);
	}

	@Test
	public void aRecreatedScreensProviderGetsTheRoutesOfARequestStillRunning() throws Exception {
		mProvider.getRoutesAsynchronous(new InrixRoutesRequestOptions().addWayPoint(BOSTON).addWayPoint(NEWPORT)
				.maxRoutes(1));
		// the screen goes to the background and back while the request runs, then it is rotated
		mProvider.onPause();
		mProvider.onStop();
		mProvider.onStart();
		mProvider.onPause();
		mProvider.onStop();
		final Bundle state = new Bundle();
		mProvider.onSaveInstanceState(state);
		mProvider.onDestroy();
		mProvider = InrixRoutesAPI.getInrixRoutesProvider(RuntimeEnvironment.getApplication());
		mProvider.onCreate(state);
		mProvider.setDelegate(mDelegate);
		mProvider.onStart();
		awaitAnswer();

		assertNull(mError);
		assertEquals(1, mRoutes.size());
	}

	/** The request runs on the task's thread and answers on the main looper. */
	private void awaitAnswer() throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (mRoutes == null && mError == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue("no answer from the routes provider", mRoutes != null || mError != null);
	}
}
