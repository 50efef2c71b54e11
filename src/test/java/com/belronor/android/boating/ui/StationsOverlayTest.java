/*
 * Robolectric tests that open the main map activity with the personal weather stations overlay on,
 * backed by a local stub server. setUp starts the server, writes its base URL into the overlay
 * data provider's station and conditions addresses, sets a fixed current location, and binds the
 * overlay and geo data services. Each test then enables the overlay, opens the map, and registers
 * a listener on the map view's geo data provider that collects station collections into mLoaded.
 * It then moves the camera, waits for stations inside the visible bounds, and taps by dispatching
 * touch events to the MapView. mLoaded is written from the listener's callbacks and read by the
 * test, so every access to it synchronizes on the list.
 */
package com.belronor.android.boating.ui;

import static com.belronor.android.testsupport.MapScreens.bindServices;
import static com.belronor.android.testsupport.MapScreens.closeMaps;
import static com.belronor.android.testsupport.MapScreens.frames;
import static com.belronor.android.testsupport.MapScreens.googleMap;
import static com.belronor.android.testsupport.MapScreens.mapView;
import static com.belronor.android.testsupport.MapScreens.openMap;
import static com.belronor.android.testsupport.MapScreens.until;
import static com.belronor.android.testsupport.MapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataService;
import com.belronor.android.framework.map.overlay.geodata.GeoDataLoadingService;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayUpdateListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.PersonalWeatherStation;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The weather stations overlay of the shipped configuration on the map, from the local server: the stations of the visible area are loaded and drawn, and a tap on one opens its callout
 * with the station's conditions from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class StationsOverlayTest {

	/**
	 * Used as the current location; its coordinates match the camera target in
	 * openStationsMapOfKeyWest.
	 */
	private static final Location KEY_WEST = new Location("key-west-fl", "Key West", "FL", "USA", "33040",
			24.5551, -81.78, false);

	private LocalServer mServer;
	/**
	 * Every non-null station collection reported, in arrival order, so the last one is the newest.
	 */
	private final List<GeoDataCollection> mLoaded = new ArrayList<GeoDataCollection>();

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port, so the base URL is read only after start.
		mServer = new LocalServer(0);
		mServer.start();
		// the shipped addresses, on the test's own port
		final WSIMapOverlayDataProviderSettings providers = app().getDataLayerAccessor().getSettingsManager()
				.getSettings(WSIMapOverlayDataProviderSettings.class);
		// These are private provider fields, written by reflection before the map opens, so the
		// overlay's requests go to this server.
		ReflectionHelpers.setField(providers, "mPWSStationDataUrl", mServer.getBaseUrl() + "/pws/cgi-bin/stationdata");
		ReflectionHelpers.setField(providers, "mPWSConditionsUrl", mServer.getBaseUrl() + "/pws/api");
		app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(KEY_WEST);
		bindServices(OverlayDataService.class, GeoDataLoadingService.class);
	}

	@After
	public void tearDown() {
		closeMaps();
		mServer.stop();
	}

	@Test
	public void stationsOfTheVisibleAreaAreDrawnAndATapOpensTheStationsConditions() throws Exception {
		final MasterActivity main = openStationsMapOfKeyWest();
		final GoogleMap map = googleMap(main);
		// The bounds are read after the camera move; waitForStations checks every loaded station
		// against them.
		final PersonalWeatherStation station = waitForStations(map.getProjection().getVisibleRegion().latLngBounds);

		// The station's position is projected to the screen point where the tap is dispatched.
		tap(main, map.getProjection().toScreenLocation(station.getPosition()));
		final View callout = main.findViewById(com.belronor.android.framework.R.id.geo_callout_title);
		assertNotNull("no callout", callout);
		assertEquals(main.getString(com.belronor.android.framework.R.string.geo_callout_pws_title), ((TextView) callout).getText().toString());
		final View content = callout.getRootView();
		// startsWith allows further text after the id and the location name.
		assertTrue(text(content, com.belronor.android.framework.R.id.pws_station_info).startsWith(station.getId() + " Key West, FL"));
		// The expected conditions are fetched straight from the server, by the station's type in
		// lower case and its id, so the callout is compared with the server's own answer.
		final JSONObject conditions = new JSONObject(ServerConnectivityUtils.loadResourceAsString(mServer.getBaseUrl()
				+ "/pws/api/key/conditions_v11/q/" + station.getType().toLowerCase() + ":" + station.getId() + ".json", "UTF-8")).getJSONObject("current_observation");
		assertEquals(conditions.getString("weather"), text(content, com.belronor.android.framework.R.id.pws_weather_str));
	}

	@Test
	public void aTapOnTheStationsIconBesideItsPositionOpensItsCallout() throws Exception {
		final MasterActivity main = openStationsMapOfKeyWest();
		final GoogleMap map = googleMap(main);
		final Point position = map.getProjection().toScreenLocation(waitForStations(
				map.getProjection().getVisibleRegion().latLngBounds).getPosition());

		// farther than the tap's own region reaches, on the station's icon
		tap(main, new Point(position.x + 30, position.y));
		assertNotNull("no callout", main.findViewById(com.belronor.android.framework.R.id.pws_weather_str));
	}

	/** The map with the stations overlay turned on, at zoom 13 over Key West, its geo data listened to. */
	private MasterActivity openStationsMapOfKeyWest() {
		final WSIMapGeoDataOverlaySettings overlays = app().getDataLayerAccessor().getSettingsManager()
				.getSettings(WSIMapGeoDataOverlaySettings.class);
		// Enabled before openMap, so the map opens with the overlay on.
		overlays.setGeoOverlayEnabled(overlays.getGeoOverlays().getGeoOverlay("PWS"), true, null);
		final MasterActivity main = openMap();
		// Registered before the camera move, so the load the move starts is recorded.
		listenToGeoData(main);
		googleMap(main).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(24.5551, -81.78), 13, 0, 0)));
		return main;
	}

	/**
	 * Waits for the overlay's stations; every one is inside the bounds, and of the server's Key West
	 * stations some lie outside them, so not all of those are there.
	 */
	private PersonalWeatherStation waitForStations(LatLngBounds bounds) {
		until("stations loaded", () -> {
			synchronized (mLoaded) {
				// Earlier or empty collections do not end the wait; only a non-empty newest one
				// does.
				return !mLoaded.isEmpty() && !mLoaded.get(mLoaded.size() - 1).getData().isEmpty();
			}
		});
		final GeoDataCollection collection;
		synchronized (mLoaded) {
			collection = mLoaded.get(mLoaded.size() - 1);
		}
		final List<String> ids = new ArrayList<String>();
		for (GeoObject object : collection.getData()) {
			final PersonalWeatherStation station = object.asPersonalWeatherStation();
			// Every station must lie inside the bounds; the message names the station and the
			// bounds.
			assertTrue(station.getId() + " outside " + bounds, bounds.contains(station.getPosition()));
			ids.add(station.getId());
		}
		// One of the server's Key West stations outside the bounds must be missing, which shows
		// the load was limited to the visible area.
		assertFalse(ids.toString(), ids.contains("KFLSTOCK3"));
		// Gives drawing time to catch up before the caller's tap.
		frames(500);
		return collection.getData().get(0).asPersonalWeatherStation();
	}

	private void listenToGeoData(MasterActivity main) {
		// The provider is a private field of the map view. Only PWS updates that carry a
		// collection are kept; failure and disable callbacks are ignored.
		ReflectionHelpers.<GeoOverlayDataProvider>getField(mapView(main), "mGeoDataProvider").registerGeoOverlayUpdateListener(new GeoOverlayUpdateListener() {
			@Override
			public void onGeoOverlayUpdated(GeoDataType dataType, String overlayIdentifier, GeoDataCollection collection) {
				synchronized (mLoaded) {
					if (dataType == GeoDataType.PWS && collection != null) {
						mLoaded.add(collection);
					}
				}
			}

			@Override
			public void onGeoOverlayUpdateFailed(GeoDataType dataType, String overlayIdentifier) {
			}

			@Override
			public void onGeoOverlayDisabled(GeoDataType dataType, String overlayIdentifier) {
			}
		});
	}

	/** A tap as a finger gives it to the map view; the map takes it as a tap once no second one follows. */
	private static void tap(MasterActivity main, Point point) {
		// Events go to the MapView, the first child of the app's map view.
		final MapView mapView = (MapView) mapView(main).getChildAt(0);
		final long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		// The up event comes 50 ms after the down event at the same point, making a short press
		// that does not move.
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
		// Waits until the callout's weather view exists, then gives it frames to finish laying
		// out.
		waitFor(() -> main.findViewById(com.belronor.android.framework.R.id.pws_weather_str) != null);
		frames(500);
	}

	private static String text(View root, int id) {
		// Throws if the id is missing or the view is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static BoatingApp app() {
		return (BoatingApp) RuntimeEnvironment.getApplication();
	}
}
