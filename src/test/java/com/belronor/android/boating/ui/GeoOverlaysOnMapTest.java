/*
 * Drives the open map under Robolectric against a local stub server and checks which geo objects
 * each enabled overlay has drawn into its tiles. Setup starts the server, points the configured
 * feature domain at it by reflection, binds the data and loading services, and fixes the current
 * place. Each test turns overlays on in the settings before openMap and then moves the camera with
 * moveCamera. It then polls what was drawn through drawn, which reduces the drawn items to a
 * sorted set of labels per data type. Teardown closes the maps before the server stops.
 */
package com.belronor.android.boating.ui;

import static com.belronor.android.testsupport.MapScreens.bindServices;
import static com.belronor.android.testsupport.MapScreens.closeMaps;
import static com.belronor.android.testsupport.MapScreens.drawnGeoItems;
import static com.belronor.android.testsupport.MapScreens.frames;
import static com.belronor.android.testsupport.MapScreens.googleMap;
import static com.belronor.android.testsupport.MapScreens.mapView;
import static com.belronor.android.testsupport.MapScreens.openMap;
import static com.belronor.android.testsupport.MapScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataService;
import com.belronor.android.framework.map.overlay.geodata.GeoDataLoadingService;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayUpdateListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The geo overlays turned on in the settings, on the open map: each overlay's features come from
 * the TeSerra feature layers of the local server (stubs' GeoFeatures) through the app's data
 * services, and its geo data overlay draws those in the visible area into its tiles; buoys close
 * together are thinned out at a low zoom; an overlay whose load fails draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class GeoOverlaysOnMapTest {

    /**
     * One server per test, created in setUp and stopped in tearDown; it serves the feature layers
     * and records each request path for the URL check at the end of the first test.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new LocalServer(0);
        mServer.start();
        // The configured TeSerra domain, pointed at the test's server.
        ReflectionHelpers.setField(app().getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIMapOverlayDataProviderSettings.class).getTeSerraConfiguration(), "mDomain",
                mServer.getBaseUrl() + "/tessera");
        // The services the providers bind to, as the system would bind them.
        bindServices(OverlayDataService.class, GeoDataLoadingService.class);
        // The current place is fixed before any map opens; the tests move the camera themselves,
        // so it decides only the map's first view.
        app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(
                new Location("boston-ma", "Boston", "MA", "USA", "02110", 42.3601, -71.0589, false));
    }

    @After
    public void tearDown() {
        // Closing the maps first ends their use of the server while it is still running.
        closeMaps();
        mServer.stop();
    }

    @Test
    public void eachOverlayTurnedOnShowsTheServersItemsOfTheVisibleArea() throws Exception {
        // Overlays are turned on before openMap, so the map view finds them enabled when it is
        // created.
        final WSIMapGeoDataOverlaySettings settings = settings();
        for (GeoOverlay overlay : settings.getGeoOverlays().getAvailableGeoOverlays()) {
            // Only overlays with a type are turned on; those without one are left as the settings
            // have them.
            if (overlay.getType() != null) {
                settings.setGeoOverlayEnabled(overlay, true, null);
            }
        }
        final MasterActivity main = openMap();
        // the first view's tiles, which would add their items after the camera moves
        frames(2000);

        // Boston Harbor: its buoys, tide station, marine zones and alerts; not those of the other
        // coasts, nor storm cells.
        moveCamera(main, 42.40, -70.80, 9);
        // assertDrawn waits until both labels appear, so the assertNotDrawn checks that follow,
        // which do not wait, run only after this view's tiles have added their items.
        assertDrawn(main, GeoDataType.BUOY, "Station 44013", "Station 44029");
        assertNotDrawn(main, GeoDataType.BUOY, "Station 41004", "Station 46026");
        assertDrawn(main, GeoDataType.TIDE, "Boston");
        assertNotDrawn(main, GeoDataType.TIDE, "San Diego");
        assertDrawn(main, GeoDataType.COASTAL, "ANZ230", "ANZ251");
        assertNotDrawn(main, GeoDataType.COASTAL, "PZZ530");
        assertDrawn(main, GeoDataType.WEATHER_ALERT, "GL", "SC");
        assertNotDrawn(main, GeoDataType.WEATHER_ALERT, "SV");
        // This check does not wait; it relies on the waits for the other types above.
        assertTrue(drawn(main, GeoDataType.STORM_CELL).isEmpty());

        // Charleston: its storm cells with their lightning.
        moveCamera(main, 33.00, -80.10, 8);
        assertDrawn(main, GeoDataType.STORM_CELL, "C11", "C12");
        assertNotDrawn(main, GeoDataType.STORM_CELL, "C21", "C31");
        // Lightning is not checked by label; the test only waits until some lightning item is
        // drawn at this view.
        assertTrue(waitFor(() -> !drawn(main, GeoDataType.LIGHTNING).isEmpty()));

        moveCamera(main, 39.00, -76.50, 8);
        assertDrawn(main, GeoDataType.EWSD_STORM_CELL, "E41", "E42");

        // The hurricane off Florida and the models' tracks of it.
        moveCamera(main, 29.00, -75.00, 5);
        assertDrawn(main, GeoDataType.HURRICANE, "Kendra");
        // Model tracks are labelled with getReportType().toString(), so these are the report
        // types' string forms.
        assertDrawn(main, GeoDataType.TROPICAL_MODEL_TRACK, "ECMWF", "GFS", "HWRF", "TVCN");

        // The fronts of the east, not those of the west.
        moveCamera(main, 37.00, -80.00, 5);
        // H and L are pressure centres, labelled by their type's label, yet they are asserted
        // under the same data type as the fronts.
        assertDrawn(main, GeoDataType.WEATHER_FRONT, "COLD", "WARM", "H", "L");
        assertNotDrawn(main, GeoDataType.WEATHER_FRONT, "STATIONARY", "DRY_LINE");

        moveCamera(main, 38.50, -122.50, 7);
        assertDrawn(main, GeoDataType.EARTHQUAKE, "Northern California");
        assertNotDrawn(main, GeoDataType.EARTHQUAKE, "Southern California", "Southern Alaska");

        // Each layer was asked for with the box and zoom the app adds to the capability's URL.
        for (String request : mServer.getGeoFeatureRequests()) {
            // Each path must be the layer name, a twelve-digit segment, the fixed 0/0/0.gml tile,
            // and then the parameters as the server records them, printed in key order: bottom,
            // left, right, top and zoom.
            assertTrue(request, request.matches("/tessera/features/\\w+/\\d{12}/0/0/0\\.gml"
                    + "\\{bottom=[-.\\d]+, left=[-.\\d]+, right=[-.\\d]+, top=[-.\\d]+, zoom=\\d+\\}"));
        }
    }

    @Test
    public void buoysCloseTogetherAreThinnedOutAtALowZoom() throws Exception {
        // Only the buoys are on, so every drawn item is a buoy.
        settings().setGeoOverlayEnabled(settings().getGeoOverlay("Buoys"), true, null);
        final MasterActivity main = openMap();

        // At zoom 10 the two stations are far enough apart on screen that both are drawn.
        moveCamera(main, 42.43, -70.60, 10);
        assertDrawn(main, GeoDataType.BUOY, "Station 44013", "Station 44029");
        // the other tiles of this zoom, which would add their items after the zoom out
        frames(1000);

        // Both within a few pixels of each other: one of them is left out.
        moveCamera(main, 42.43, -70.60, 5);
        // Waits for at least one of the two after the zoom out; its result is not asserted, since
        // the check below is exact.
        waitFor(() -> drawn(main, GeoDataType.BUOY).contains("Station 44013")
                || drawn(main, GeoDataType.BUOY).contains("Station 44029"));
        // A further second of frames lets the remaining zoom 5 tiles add their items before the
        // labels are read once.
        frames(1000);
        final Collection<String> drawn = drawn(main, GeoDataType.BUOY);
        // Comparing the two contains results with != is an exclusive or: one station drawn passes,
        // while both drawn or neither drawn gives true == true or false == false and fails.
        assertTrue(drawn.toString(), drawn.contains("Station 44013") != drawn.contains("Station 44029"));
    }

    @Test
    public void anOverlayWhoseLoadFailsDrawsNothing() throws Exception {
        settings().setGeoOverlayEnabled(settings().getGeoOverlay("Buoys"), true, null);
        settings().setGeoOverlayEnabled(settings().getGeoOverlay("Tides"), true, null);
        // The tides layer is set to fail before the map opens, so its first load already fails.
        mServer.failGeoFeatures("tides");
        final MasterActivity main = openMap();
        // The list is shared by the listener and the test's wait, so every access takes its lock.
        final List<String> failed = new ArrayList<String>();
        // The provider is read from the opened map view by reflection, as the test has no other
        // handle on it.
        provider(main).registerGeoOverlayUpdateListener(new GeoOverlayUpdateListener() {
            @Override
            public void onGeoOverlayUpdated(GeoDataType type, String overlay, GeoDataCollection collection) {
            }

            @Override
            public void onGeoOverlayUpdateFailed(GeoDataType type, String overlay) {
                synchronized (failed) {
                    failed.add(overlay);
                }
            }

            @Override
            public void onGeoOverlayDisabled(GeoDataType type, String overlay) {
            }
        });

        moveCamera(main, 42.40, -70.80, 9);
        // The buoys are waited for first, so the tides load has had at least that long to fail.
        assertDrawn(main, GeoDataType.BUOY, "Station 44013", "Station 44029");
        assertTrue(waitFor(() -> {
            synchronized (failed) {
                return failed.contains("Tides");
            }
        }));
        // Checked without a wait, after both waits above have passed.
        assertTrue(drawn(main, GeoDataType.TIDE).isEmpty());
    }

    /** Waits until the overlay has drawn the objects of the labels given into its tiles. */
    private static void assertDrawn(MasterActivity main, GeoDataType type, String... labels) {
        final List<String> expected = Arrays.asList(labels);
        // The wait's result is ignored; the assertion below repeats the check and prints the
        // labels found when it fails.
        waitFor(() -> drawn(main, type).containsAll(expected));
        assertTrue(drawn(main, type) + " holds " + expected, drawn(main, type).containsAll(expected));
    }

    private static void assertNotDrawn(MasterActivity main, GeoDataType type, String... labels) {
        // No wait: each label is checked against what is drawn at this moment, so callers place
        // this after an assertDrawn for the same view.
        for (String label : labels) {
            assertFalse(label, drawn(main, type).contains(label));
        }
    }

    /**
     * What the geo data overlay has drawn into its tiles of the type, one label an object, sorted:
     * its id, name, code or kind.
     */
    private static Collection<String> drawn(MasterActivity main, GeoDataType type) {
        // A TreeSet both sorts the labels and drops repeats, so an object drawn into several tiles
        // counts once.
        final Collection<String> labels = new TreeSet<String>();
        for (GeoOverlayItem item : drawnGeoItems(main)) {
            // Items of other types are skipped, so one list of drawn items serves every type's
            // check.
            if (item.getGeoObject().getGeoDataType() == type) {
                labels.add(label(item.getGeoObject()));
            }
        }
        return labels;
    }

    /**
     * The kinds are tried in order and the first match wins; an object that is none of them falls
     * back to its position's string through asSinglePointGeoObject.
     */
    private static String label(GeoObject object) {
        if (object.isBuoy()) {
            return object.asBuoy().getName();
        } else if (object.isTide()) {
            return object.asTide().getName();
        } else if (object.isCoastalPolygon()) {
            return object.asCoastalPolygon().getUgCode();
        } else if (object.isWatchWarningPolygon()) {
            return object.asWatchWarningPolygon().getSubType();
        } else if (object.isStormCellBase()) {
            return object.asStormCellBase().getStormId();
        } else if (object.isHurricane()) {
            return object.asHurricane().getName();
        } else if (object.isTropicalModelTrack()) {
            return object.asTropicalModelTrack().getReportType().toString();
        } else if (object.isWeatherFront()) {
            return object.asWeatherFront().getType().name();
        } else if (object.isPressureCenter()) {
            return object.asPressureCenter().getType().getLabel();
        } else if (object.isEarthquake()) {
            return object.asEarthquake().getRegion();
        }
        return object.asSinglePointGeoObject().getPosition().toString();
    }

    private static void moveCamera(MasterActivity main, double latitude, double longitude, float zoom) {
        googleMap(main).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(latitude, longitude), zoom, 0, 0)));
        // The short run of frames lets the camera change reach the overlays; the callers wait for
        // the drawing itself.
        frames(200);
    }

    private static GeoOverlayDataProvider provider(MasterActivity main) {
        // The field is found by name at run time, so a rename in the map view fails only when this
        // runs.
        return ReflectionHelpers.getField(mapView(main), "mGeoDataProvider");
    }

    private static WSIMapGeoDataOverlaySettings settings() {
        return app().getDataLayerAccessor().getSettingsManager().getSettings(WSIMapGeoDataOverlaySettings.class);
    }

    private static BoatingApp app() {
        return (BoatingApp) RuntimeEnvironment.getApplication();
    }
}
