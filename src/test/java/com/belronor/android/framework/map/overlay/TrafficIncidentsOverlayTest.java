/*
 * Runs the app against a local stub server and checks what the traffic incidents overlay draws.
 * Set-up points the INRIX provider's domain at the server, places the user at a fixed Boston
 * location, turns the overlay on and binds the loading services. The test then opens the map and
 * waits until a known incident is drawn. It checks that every drawn incident lies inside the
 * visible area and that a cleared incident is left out. tearDown closes the maps before stopping
 * the server.
 */
package com.belronor.android.framework.map.overlay;

import static com.belronor.android.testsupport.MapScreens.bindServices;
import static com.belronor.android.testsupport.MapScreens.closeMaps;
import static com.belronor.android.testsupport.MapScreens.drawnGeoItems;
import static com.belronor.android.testsupport.MapScreens.frames;
import static com.belronor.android.testsupport.MapScreens.googleMap;
import static com.belronor.android.testsupport.MapScreens.openMap;
import static com.belronor.android.testsupport.MapScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProviderServerConnector;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataService;
import com.belronor.android.framework.map.overlay.geodata.GeoDataLoadingService;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.rasterlayer.TilesLoadingService;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.overlaydataprovider.Inrix;
import com.belronor.android.framework.map.settings.overlaydataprovider.InrixBuilder;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The traffic incidents overlay of the shipped configuration, turned on, loads the incidents of
 * the map's visible area from the local server's INRIX service (its domain turned to the server's
 * port) and draws them on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class TrafficIncidentsOverlayTest {

	/**
	 * A stationary location in Boston that the map opens on.
	 */
	private static final Location BOSTON = new Location("boston-ma", "Boston", "MA", "USA", "02110", 42.3601,
			-71.0589, false);

	/** The incident of the local server's data nearest to Boston. */
	private static final String I93_ACCIDENT =
			"Accident on I-93 Northbound at Exit 20. Right lane blocked. Expect delays, speed 15 mph.";

	/**
	 * Started and stopped around each test.
	 */
	private LocalServer mServer;

	@Before
	public void setUp() throws Exception {
		// The server is created on port 0; its actual address is read back through getBaseUrl.
		mServer = new LocalServer(0);
		mServer.start();
		final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
		// the INRIX domain on the server's port, and no token of another test's server
		final WSIMapOverlayDataProviderSettings providers = app.getDataLayerAccessor().getSettingsManager()
				.getSettings(WSIMapOverlayDataProviderSettings.class);
		// The builder starts from the current INRIX configuration and replaces only the domain;
		// setInrix is reached through reflection.
		ReflectionHelpers.callInstanceMethod(providers, "setInrix", ClassParameter.from(Inrix.class,
				new InrixBuilder(providers.getInrixConfiguration()).setDomain(mServer.getBaseUrl() + "/inrix").build()));
		ReflectionHelpers.setField(OverlayDataProviderServerConnector.INRIX.getInstance(), "token", null);
		// Made the current location before the map opens, so the visible area is around Boston.
		app.getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(BOSTON);
		final WSIMapGeoDataOverlaySettings geo = app.getDataLayerAccessor().getSettingsManager()
				.getSettings(WSIMapGeoDataOverlaySettings.class);
		// The overlay is switched on in the settings before the services are bound and the map is
		// opened, so the first load already includes it.
		geo.setGeoOverlayEnabled(geo.getGeoOverlay("TrafficIncidents"), true, null);
		bindServices(OverlayDataService.class, GeoDataLoadingService.class, TilesLoadingService.class);
	}

	@After
	public void tearDown() {
		closeMaps();
		mServer.stop();
	}

	@Test
	public void incidentsOfTheVisibleAreaAreDrawn() throws Exception {
		// Waits until the known incident is drawn, which shows the data has come back from the
		// server.
		final MasterActivity main = openMap();
		waitFor(() -> descriptions(drawnGeoItems(main)).contains(I93_ACCIDENT));
		// the other tiles on screen
		frames(1000);

		// The radius is the distance from the centre of the visible box to its north-east corner.
		// It gives a circle around the whole visible area.
		final LatLngBounds visible = googleMap(main).getProjection().getVisibleRegion().latLngBounds;
		final float[] radius = new float[1];
		android.location.Location.distanceBetween(visible.getCenter().latitude, visible.getCenter().longitude,
				visible.northeast.latitude, visible.northeast.longitude, radius);
		final List<GeoOverlayItem> drawn = drawnGeoItems(main);
		final List<String> descriptions = descriptions(drawn);
		for (GeoOverlayItem item : drawn) {
			final TrafficIncident incident = item.getGeoObject().asTrafficIncident();
			final float[] distance = new float[1];
			android.location.Location.distanceBetween(visible.getCenter().latitude, visible.getCenter().longitude,
					incident.getPosition().latitude, incident.getPosition().longitude, distance);
			// Every drawn incident must lie within that circle. The failure message lists the
			// drawn descriptions and the visible bounds.
			assertTrue(descriptions + " " + visible, distance[0] <= radius[0]);
		}
		assertTrue(descriptions.toString(), descriptions.contains(I93_ACCIDENT));
		// cleared hours ago, right in the middle of the map
		assertFalse(descriptions.contains("Accident on Cambridge St Westbound, cleared."));
	}

	/**
	 * Assumes every drawn item is a traffic incident and collects their descriptions in drawing
	 * order.
	 */
	private static List<String> descriptions(List<GeoOverlayItem> items) {
		final List<String> descriptions = new ArrayList<String>();
		for (GeoOverlayItem item : items) {
			descriptions.add(item.getGeoObject().asTrafficIncident().getDescription());
		}
		return descriptions;
	}
}
