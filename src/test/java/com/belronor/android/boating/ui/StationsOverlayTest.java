package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.WSIMapView;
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
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The weather stations overlay of the shipped configuration on the map, from the local server: the stations of the visible area are loaded and drawn, and a tap on one opens its callout
 * with the station's conditions from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class StationsOverlayTest {

	private static final Location KEY_WEST = new Location("key-west-fl", "Key West", "FL", "USA", "33040",
			24.5551, -81.78, false);

	private LocalServer mServer;
	private final List<GeoDataCollection> mLoaded = new ArrayList<GeoDataCollection>();

	@Before
	public void setUp() throws Exception {
		mServer = new LocalServer(0);
		mServer.start();
		// the shipped addresses, on the test's own port
		final WSIMapOverlayDataProviderSettings providers = app().getDataLayerAccessor().getSettingsManager()
				.getSettings(WSIMapOverlayDataProviderSettings.class);
		ReflectionHelpers.setField(providers, "mPWSStationDataUrl", mServer.getBaseUrl() + "/pws/cgi-bin/stationdata");
		ReflectionHelpers.setField(providers, "mPWSConditionsUrl", mServer.getBaseUrl() + "/pws/api");
		app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(KEY_WEST);
		bindable(OverlayDataService.class);
		bindable(GeoDataLoadingService.class);
	}

	/**
	 * The map binds the data services of the manifest; Robolectric hands a bind the binder of a
	 * service only once told which.
	 */
	private static void bindable(Class<? extends Service> type) {
		final Intent intent = new Intent(app(), type);
		final Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type),
				service.onBind(intent));
	}

	@After
	public void tearDown() {
		mServer.stop();
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void stationsOfTheVisibleAreaAreDrawnAndATapOpensTheStationsConditions() throws Exception {
		final WSIMapGeoDataOverlaySettings overlays = app().getDataLayerAccessor().getSettingsManager()
				.getSettings(WSIMapGeoDataOverlaySettings.class);
		overlays.setGeoOverlayEnabled(overlays.getGeoOverlays().getGeoOverlay("PWS"), true, null);
		final MasterActivity main = openMap();
		listenToGeoData(main);
		final GoogleMap map = googleMap(main);
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(24.5551, -81.78), 13, 0, 0)));
		final PersonalWeatherStation station = waitForStations(map.getProjection().getVisibleRegion().latLngBounds);

		tap(main, map.getProjection().toScreenLocation(station.getPosition()));
		final View callout = main.findViewById(com.belronor.android.framework.R.id.geo_callout_title);
		assertNotNull("no callout", callout);
		assertEquals(main.getString(com.belronor.android.framework.R.string.geo_callout_pws_title), ((TextView) callout).getText().toString());
		final View content = (View) callout.getRootView();
		assertTrue(text(content, com.belronor.android.framework.R.id.pws_station_info).startsWith(station.getId() + " Key West, FL"));
		final JSONObject conditions = new JSONObject(ServerConnectivityUtils.loadResourceAsString(mServer.getBaseUrl()
				+ "/pws/api/key/conditions_v11/q/" + station.getType().toLowerCase() + ":" + station.getId() + ".json", "UTF-8")).getJSONObject("current_observation");
		assertEquals(conditions.getString("weather"), text(content, com.belronor.android.framework.R.id.pws_weather_str));
	}

	/**
	 * Waits for the overlay's stations; every one is inside the bounds, and of the server's Key West
	 * stations some lie outside them, so not all of those are there.
	 */
	private PersonalWeatherStation waitForStations(LatLngBounds bounds) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			frames(50);
			Thread.sleep(50);
			synchronized (mLoaded) {
				if (!mLoaded.isEmpty()) {
					final GeoDataCollection collection = mLoaded.get(mLoaded.size() - 1);
					final List<String> ids = new ArrayList<String>();
					for (GeoObject object : collection.getData()) {
						final PersonalWeatherStation station = object.asPersonalWeatherStation();
						assertTrue(station.getId() + " outside " + bounds, bounds.contains(station.getPosition()));
						ids.add(station.getId());
					}
					if (!ids.isEmpty()) {
						assertFalse(ids.toString(), ids.contains("KFLSTOCK3"));
						frames(500);
						return collection.getData().get(0).asPersonalWeatherStation();
					}
				}
			}
		}
		throw new AssertionError("no stations loaded");
	}

	private void listenToGeoData(MasterActivity main) throws Exception {
		final Field field = WSIMapView.class.getDeclaredField("mGeoDataProvider");
		field.setAccessible(true);
		((GeoOverlayDataProvider) field.get(mapView(main))).registerGeoOverlayUpdateListener(new GeoOverlayUpdateListener() {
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
	private static void tap(MasterActivity main, Point point) throws InterruptedException {
		final MapView mapView = (MapView) mapView(main).getChildAt(0);
		final long down = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
		for (int i = 0; i < 100 && main.findViewById(com.belronor.android.framework.R.id.pws_weather_str) == null; i++) {
			frames(100);
			Thread.sleep(50);
		}
		frames(500);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static MasterActivity openMap() {
		final MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowChoreographer.setPaused(true);
		main.getNavigator().navigateTo(1);
		frames(500);
		return main;
	}

	private static void frames(long millis) {
		for (long step = 0; step < millis; step += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static WSIMapView mapView(MasterActivity main) {
		return (WSIMapView) main.findViewById(R.id.map_fragment_content).findViewById(
				com.belronor.android.framework.app.R.id.map_view);
	}

	private static GoogleMap googleMap(MasterActivity main) {
		return ((MapView) mapView(main).getChildAt(0)).getMap();
	}

	private static BoatingApp app() {
		return (BoatingApp) RuntimeEnvironment.getApplication();
	}
}
