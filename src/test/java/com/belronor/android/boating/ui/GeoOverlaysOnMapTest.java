package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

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
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.overlaydataprovider.TeSerra;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.android.testsupport.TeSerraFeaturesServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The geo overlays turned on in the settings, on the open map: each overlay's features come from
 * the TeSerra feature layers of the local server (stubs' GeoFeatures) through the app's data
 * services, and its geo data overlay draws those in the visible area into its tiles; buoys close
 * together are thinned out at a low zoom; an overlay whose load fails draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class GeoOverlaysOnMapTest {

    private static final long WAIT_MILLIS = 30000;

    private TeSerraFeaturesServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TeSerraFeaturesServer.start();
        // The configured TeSerra domain, pointed at the test's server.
        final Field domain = TeSerra.class.getDeclaredField("mDomain");
        domain.setAccessible(true);
        domain.set(app().getDataLayerAccessor().getSettingsManager().getSettings(WSIMapOverlayDataProviderSettings.class)
                .getTeSerraConfiguration(), mServer.getDomain());
        // The services the providers bind to, as the system would bind them.
        bind(OverlayDataService.class);
        bind(GeoDataLoadingService.class);
        app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(
                new Location("boston-ma", "Boston", "MA", "USA", "02110", 42.3601, -71.0589, false));
    }

    @After
    public void tearDown() {
        mServer.stop();
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void eachOverlayTurnedOnShowsTheServersItemsOfTheVisibleArea() throws Exception {
        final WSIMapGeoDataOverlaySettings settings = settings();
        for (GeoOverlay overlay : settings.getGeoOverlays().getAvailableGeoOverlays()) {
            if (overlay.getType() != null) {
                settings.setGeoOverlayEnabled(overlay, true, null);
            }
        }
        final MasterActivity main = openMap();

        // Boston Harbor: its buoys, tide station, marine zones and alerts; not those of the other
        // coasts, nor storm cells.
        moveCamera(main, 42.40, -70.80, 9);
        assertDrawn(main, GeoDataType.BUOY, "Station 44013", "Station 44029");
        assertNotDrawn(main, GeoDataType.BUOY, "Station 41004", "Station 46026");
        assertDrawn(main, GeoDataType.TIDE, "Boston");
        assertNotDrawn(main, GeoDataType.TIDE, "San Diego");
        assertDrawn(main, GeoDataType.COASTAL, "ANZ230", "ANZ251");
        assertNotDrawn(main, GeoDataType.COASTAL, "PZZ530");
        assertDrawn(main, GeoDataType.WEATHER_ALERT, "GL", "SC");
        assertNotDrawn(main, GeoDataType.WEATHER_ALERT, "SV");
        assertTrue(drawn(main, GeoDataType.STORM_CELL).isEmpty());

        // Charleston: its storm cells with their lightning.
        moveCamera(main, 33.00, -80.10, 8);
        assertDrawn(main, GeoDataType.STORM_CELL, "C11", "C12");
        assertNotDrawn(main, GeoDataType.STORM_CELL, "C21", "C31");
        assertFalse(drawn(main, GeoDataType.LIGHTNING).isEmpty());

        moveCamera(main, 39.00, -76.50, 8);
        assertDrawn(main, GeoDataType.EWSD_STORM_CELL, "E41", "E42");

        // The hurricane off Florida and the models' tracks of it.
        moveCamera(main, 29.00, -75.00, 5);
        assertDrawn(main, GeoDataType.HURRICANE, "Kendra");
        assertDrawn(main, GeoDataType.TROPICAL_MODEL_TRACK, "ECMWF", "GFS", "HWRF", "TVCN");

        // The fronts of the east, not those of the west.
        moveCamera(main, 37.00, -80.00, 5);
        assertDrawn(main, GeoDataType.WEATHER_FRONT, "COLD", "WARM", "H", "L");
        assertNotDrawn(main, GeoDataType.WEATHER_FRONT, "STATIONARY", "DRY_LINE");

        moveCamera(main, 38.50, -122.50, 7);
        assertDrawn(main, GeoDataType.EARTHQUAKE, "Northern California");
        assertNotDrawn(main, GeoDataType.EARTHQUAKE, "Southern California", "Southern Alaska");

        // Each layer was asked for with the box and zoom the app adds to the capability's URL.
        for (String request : mServer.featureRequests()) {
            assertTrue(request, request.matches("/tessera/features/\\w+/\\d{12}\\.gml\\?left=.*&right=.*&top=.*&bottom=.*&zoom=\\d+"));
        }
    }

    @Test
    public void buoysCloseTogetherAreThinnedOutAtALowZoom() throws Exception {
        settings().setGeoOverlayEnabled(settings().getGeoOverlay("Buoys"), true, null);
        final MasterActivity main = openMap();

        moveCamera(main, 42.43, -70.60, 10);
        assertDrawn(main, GeoDataType.BUOY, "Station 44013", "Station 44029");

        // Both within a few pixels of each other: one of them is left out.
        moveCamera(main, 42.43, -70.60, 5);
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (drawn(main, GeoDataType.BUOY).isEmpty() && System.currentTimeMillis() < end) {
            frames(100);
        }
        frames(1000);
        final Collection<String> drawn = drawn(main, GeoDataType.BUOY);
        assertTrue(drawn.toString(), drawn.contains("Station 44013") != drawn.contains("Station 44029"));
    }

    @Test
    public void anOverlayWhoseLoadFailsDrawsNothing() throws Exception {
        settings().setGeoOverlayEnabled(settings().getGeoOverlay("Buoys"), true, null);
        settings().setGeoOverlayEnabled(settings().getGeoOverlay("Tides"), true, null);
        mServer.failLayer("tides");
        final MasterActivity main = openMap();
        final List<String> failed = new ArrayList<String>();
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
        assertDrawn(main, GeoDataType.BUOY, "Station 44013", "Station 44029");
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            synchronized (failed) {
                if (failed.contains("Tides") || System.currentTimeMillis() > end) {
                    break;
                }
            }
            frames(100);
        }
        assertTrue(failed.contains("Tides"));
        assertTrue(drawn(main, GeoDataType.TIDE).isEmpty());
    }

    /** Waits until the overlay has drawn the objects of the labels given into its tiles. */
    private static void assertDrawn(MasterActivity main, GeoDataType type, String... labels) throws Exception {
        final List<String> expected = Arrays.asList(labels);
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!drawn(main, type).containsAll(expected) && System.currentTimeMillis() < end) {
            frames(100);
        }
        assertTrue(drawn(main, type) + " holds " + expected, drawn(main, type).containsAll(expected));
    }

    private static void assertNotDrawn(MasterActivity main, GeoDataType type, String... labels) throws Exception {
        for (String label : labels) {
            assertFalse(label, drawn(main, type).contains(label));
        }
    }

    /**
     * What the geo data overlay has drawn into its tiles of the type, one label an object, sorted:
     * its id, name, code or kind.
     */
    private static Collection<String> drawn(MasterActivity main, GeoDataType type) throws Exception {
        final Map<?, ?> overlays = (Map<?, ?>) field(mapView(main), "mMapOverlays");
        Object geoOverlay = null;
        for (Map.Entry<?, ?> entry : overlays.entrySet()) {
            if ("GEO_DATA_OVERLAY".equals(((Enum<?>) entry.getKey()).name())) {
                geoOverlay = entry.getValue();
            }
        }
        final Set<?> items = (Set<?>) field(geoOverlay, "mCurrentOnScreenItems");
        final Lock lock = ((ReadWriteLock) field(geoOverlay, "mCurrentOnScreenItemsStateLock")).readLock();
        final Collection<String> labels = new TreeSet<String>();
        lock.lock();
        try {
            for (Object item : items) {
                final GeoObject object = ((GeoOverlayItem) item).getGeoObject();
                if (object.getGeoDataType() == type) {
                    labels.add(label(object));
                }
            }
        } finally {
            lock.unlock();
        }
        return labels;
    }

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

    private static MasterActivity openMap() {
        final MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(true);
        main.getNavigator().navigateTo(1);
        frames(500);
        return main;
    }

    private static void moveCamera(MasterActivity main, double latitude, double longitude, float zoom) {
        googleMap(main).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(latitude, longitude), zoom, 0, 0)));
        frames(200);
    }

    /** Moves the clock on frame by frame, giving the data and tile threads time to work. */
    private static void frames(long millis) {
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Binds the service for the app as the system does for a service of another process (the
     * manifest's ":map"): calls go through the binder's parcels, so each side gets copies.
     */
    private static void bind(Class<? extends Service> serviceClass) {
        final Service service = Robolectric.buildService(serviceClass).create().get();
        final Intent intent = new Intent(app(), serviceClass);
        final IBinder local = service.onBind(intent);
        final IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), serviceClass), remote);
    }

    private static WSIMapView mapView(MasterActivity main) {
        return (WSIMapView) main.findViewById(R.id.map_fragment_content).findViewById(
                com.belronor.android.framework.app.R.id.map_view);
    }

    private static GoogleMap googleMap(MasterActivity main) {
        return ((MapView) mapView(main).getChildAt(0)).getMap();
    }

    private static GeoOverlayDataProvider provider(MasterActivity main) throws Exception {
        return (GeoOverlayDataProvider) field(mapView(main), "mGeoDataProvider");
    }

    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException nsfe) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static WSIMapGeoDataOverlaySettings settings() {
        return app().getDataLayerAccessor().getSettingsManager().getSettings(WSIMapGeoDataOverlaySettings.class);
    }

    private static BoatingApp app() {
        return (BoatingApp) RuntimeEnvironment.getApplication();
    }
}
