/*
 * Checks the map's raster overlay end to end against the local server: each test opens the map
 * through the MapScreens helpers and waits with until() for the state it needs. It then reads the
 * map's internals by reflection, namely its tile overlays, its ground overlays and the app's tile
 * cache, to see which tiles were loaded and drawn. Frame times come from the clock floored to the
 * layer's frame step and turned into control bar labels, and each check also accepts the previous
 * frame in case a boundary passed meanwhile. Before each test the services are bound and Boston is
 * made current; after it, the maps are closed before the server stops.
 */
package com.belronor.android.boating.ui;

import static com.belronor.android.testsupport.MapScreens.bindServices;
import static com.belronor.android.testsupport.MapScreens.closeMaps;
import static com.belronor.android.testsupport.MapScreens.frames;
import static com.belronor.android.testsupport.MapScreens.googleMap;
import static com.belronor.android.testsupport.MapScreens.onMap;
import static com.belronor.android.testsupport.MapScreens.openMap;
import static com.belronor.android.testsupport.MapScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataService;
import com.belronor.android.framework.map.overlay.geodata.GeoDataLoadingService;
import com.belronor.android.framework.map.overlay.rasterlayer.TilesLoadingService;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ServicesPort;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The raster layer chosen in the settings drawn over the map destination (1) from the local
 * server's TeSerra 3.0 endpoints on the shipped configuration's port: the still frame's tiles, the
 * loop through the server's frames, past and future frame sets, another layer chosen in the
 * settings, the sweep arm of the layer with a radar site, and tiles the server doesn't answer. The overlay data and tile loading services are
 * bound as the manifest declares them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class MapRasterLayersTest {

    /**
     * The stationary place set as current before each test.
     */
    private static final Location BOSTON = new Location("boston-ma", "Boston", "MA", "USA", "02110",
            42.3601, -71.0589, false);
    /**
     * One minute in milliseconds; frame steps are multiples of it (10 for radar, 15 for future
     * frames, 60 for wind speed).
     */
    private static final long MINUTE = 60000L;

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = ServicesPort.startLocalServer();
        // Bound before any map is opened in a test.
        bindServices(OverlayDataService.class, TilesLoadingService.class, GeoDataLoadingService.class);
        app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(BOSTON);
    }

    @After
    public void tearDown() {
        closeMaps();
        mServer.stop();
    }

    @Test
    public void stillFramesTilesOfTheVisibleAreaComeFromTheServer() {
        final MasterActivity main = openMap();
        final GoogleMap map = googleMap(main);

        // Waits until at least as many real tiles, wider than 1 px, are drawn as the view's tile
        // grid has cells.
        until("the radar's on-screen tiles drawn", () -> drawnTiles(map) >= onScreenTiles(map).size());
        // each on-screen tile of the newest radar frame was loaded from the server into the cache
        final long newest = floor(System.currentTimeMillis(), 10 * MINUTE);
        // The camera zoom is truncated to the integer tile zoom, as onScreenTiles does.
        final int zoom = (int) map.getCameraPosition().zoom;
        for (int[] xy : onScreenTiles(map)) {
            assertTrue(xy[0] + "/" + xy[1], cached("radar_past", xy[0], xy[1], zoom, newest)
                    || cached("radar_past", xy[0], xy[1], zoom, newest - 10 * MINUTE));
        }
        assertTrue(shownNewest(main, 10 * MINUTE));
        // the radar's legend
        main.findViewById(R.id.map_control_bar_legend_button).performClick();
        // The legend is checked by the drawable resource it was created from, read through the
        // shadow.
        assertEquals(com.belronor.android.framework.R.drawable.legendsprecipitation,
                shadowOf(((ImageView) main.findViewById(R.id.legend_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loopStepsThroughTheServersFrames() {
        final MasterActivity main = openMap();
        until("the still frame drawn", () -> drawnTiles(googleMap(main)) > 0);
        final Set<String> serverFrames = new HashSet<String>();
        final long newest = floor(System.currentTimeMillis(), 10 * MINUTE);
        // i from -1 to 12 gives 14 labels: the floored time, one step ahead in case the clock
        // crossed a boundary, and 12 steps back.
        for (int i = -1; i < 13; i++) {
            serverFrames.add(label(newest - i * 10 * MINUTE));
        }

        main.findViewById(R.id.map_control_bar).findViewById(R.id.map_control_bar_loop_button).performClick();
        final Set<String> shown = new HashSet<String>();
        // The label is sampled on every poll; five distinct labels show that the loop is
        // advancing.
        until("five frames of the loop shown", () -> {
            shown.add(timeLabel(main).getText().toString());
            return shown.size() >= 5;
        });
        assertEquals(LayerDataDisplayMode.LOOPING, layers().getCurrentLayerDataDisplayMode());
        assertTrue(shown + " all among " + serverFrames, serverFrames.containsAll(shown));
        // the newest of the server's 13 frames, as many as the network type's looping limit allows
        assertEquals((Math.min(13, layers().getFrameLimitForLooping()) - 1) * 10, scrub(main).getMax());
        // While looping, the map holds ground overlays, read from its mGroundOverlays field.
        assertFalse(onMap(googleMap(main), "mGroundOverlays").isEmpty());
    }

    @Test
    public void pastAndFutureSwitchTheFrameSet() {
        final MasterActivity main = openMap();
        until("the past frame shown", () -> drawnTiles(googleMap(main)) > 0);
        final long now = System.currentTimeMillis();

        // Dragging the toggle to its max selects future frames.
        pastFuture(main, true);
        // the first future frame: the first of the latest model run's 15 minute frames from now on
        final long firstFuture = floor(now, 15 * MINUTE) + 15 * MINUTE;
        until("the first future frame shown", () -> label(firstFuture).equals(timeLabel(main).getText().toString())
                || label(firstFuture + 15 * MINUTE).equals(timeLabel(main).getText().toString()));
        // Future frames start at the scrub's beginning, while past frames start at its end.
        assertEquals(0, scrub(main).getProgress());
        until("future radar tiles drawn", () -> drawnTiles(googleMap(main)) > 0);

        pastFuture(main, false);
        until("the newest past frame shown", () -> shownNewest(main, 10 * MINUTE));
        final SeekBar scrub = scrub(main);
        assertEquals(scrub.getMax(), scrub.getProgress());

        // the time scrub dragged to its start: the oldest frame of the set
        final long oldest = floor(System.currentTimeMillis(), 10 * MINUTE) - scrub.getMax() / 10 * 10 * MINUTE;
        scrub.setProgress(0);
        // setProgress reports no drag end, so the listener's stop-tracking callback is called by
        // hand to make the screen load that frame.
        shadowOf(scrub).getOnSeekBarChangeListener().onStopTrackingTouch(scrub);
        until("the oldest frame shown", () -> label(oldest).equals(timeLabel(main).getText().toString())
                || label(oldest - 10 * MINUTE).equals(timeLabel(main).getText().toString()));
    }

    @Test
    public void layerChosenInTheSettingsReachesTheMap() {
        final MasterActivity main = openMap();
        final GoogleMap map = googleMap(main);
        until("the radar drawn", () -> drawnTiles(map) > 0);

        // as the raster layers settings screen stores the choice
        main.getNavigator().navigateTo(9);
        frames(200);
        layers().setCurrentMapLayer(layers().getMapLayers().get("WindSpeed"));
        main.getNavigator().navigateTo(1);
        frames(200);
        // Wind speed frames are hourly, so its newest frame is the clock floored to 60 minutes,
        // and its tiles are cached under wind_speed_past.
        final long hour = floor(System.currentTimeMillis(), 60 * MINUTE);
        final int zoom = (int) map.getCameraPosition().zoom;
        // Only the first on-screen tile is checked in the cache; the drawn-count condition covers
        // the rest.
        final int[] xy = onScreenTiles(map).get(0);
        until("the wind speed tiles loaded", () -> cached("wind_speed_past", xy[0], xy[1], zoom, hour)
                && drawnTiles(map) >= onScreenTiles(map).size());
        assertTrue(shownNewest(main, 60 * MINUTE));
        main.findViewById(R.id.map_control_bar_legend_button).performClick();
        assertEquals(com.belronor.android.framework.R.drawable.legendswindspeed_mph,
                shadowOf(((ImageView) main.findViewById(R.id.legend_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sweepArmTurnsOverTheLayerWithARadarSite() {
        final MasterActivity main = openMap();
        final GoogleMap map = googleMap(main);
        until("the radar drawn", () -> drawnTiles(map) > 0);
        // The default radar layer has no sweep arm.
        assertNull(sweepArm(map));

        layers().setCurrentMapLayer(layers().getMapLayers().get("BostonRadar"));
        until("the sweep arm on the map", () -> sweepArm(map) != null);
        // The arm's bearing is read from the ground overlay's mBearing field before and after some
        // frames; with a delta of 0, any change at all passes.
        final float bearing = ReflectionHelpers.getField(sweepArm(map), "mBearing");
        frames(500);
        assertNotEquals(bearing, (float) ReflectionHelpers.getField(sweepArm(map), "mBearing"), 0f);
        // the layer's tiles are the radar's, from the server
        final long newest = floor(System.currentTimeMillis(), 10 * MINUTE);
        final int zoom = (int) map.getCameraPosition().zoom;
        final int[] xy = onScreenTiles(map).get(0);
        until("the layer's tiles loaded", () -> cached("radar_past", xy[0], xy[1], zoom, newest)
                || cached("radar_past", xy[0], xy[1], zoom, newest - 10 * MINUTE));

        // a layer without a radar site has no arm
        layers().setCurrentMapLayer(layers().getMapLayers().get("Radar"));
        frames(200);
        assertNull(sweepArm(map));
    }

    @Test
    public void tilesTheServerDoesNotAnswerAreLeftBlank() {
        final MasterActivity main = openMap();
        final GoogleMap map = googleMap(main);
        until("the radar drawn", () -> drawnTiles(map) >= onScreenTiles(map).size());

        // With the server gone, the tiles asked for after zooming in can't be loaded.
        mServer.stop();
        // Tiles held before zooming; the wait below counts the new zoom's on-screen tiles on top
        // of these.
        final int before = tiles(map).size();
        main.findViewById(R.id.zoom_controls).findViewById(R.id.zoom_in_btn).performClick();
        frames(500);
        final int zoom = (int) map.getCameraPosition().zoom;
        until("the tiles of the new zoom given up", () -> tiles(map).size() >= onScreenTiles(map).size() + before);
        final long newest = floor(System.currentTimeMillis(), 10 * MINUTE);
        for (int[] xy : onScreenTiles(map)) {
            assertFalse(cached("radar_past", xy[0], xy[1], zoom, newest));
        }
        int blank = 0;
        for (Tile tile : tiles(map)) {
            // A 1 px wide tile is a blank one standing in for a tile that could not be loaded; the
            // count runs over every tile held, old and new.
            blank += tile.width == 1 ? 1 : 0;
        }
        assertEquals(onScreenTiles(map).size(), blank);
    }

    // ---------------------------------------------------------------- helpers

    private static long floor(long time, long step) {
        // Rounds down to a multiple of step counted from the epoch, e.g. floor(1234567, 600000) is
        // 1200000.
        return time - time % step;
    }

    /** Whether the control bar shows the newest frame of a layer with frames the step apart. */
    private static boolean shownNewest(MasterActivity main, long step) {
        final String shown = timeLabel(main).getText().toString();
        final long newest = floor(System.currentTimeMillis(), step);
        // or the one before, if a new frame came since the server listed them
        return shown.equals(label(newest)) || shown.equals(label(newest - step));
    }

    /** A frame's time as the control bar shows it. */
    private static String label(long time) {
        // Formats with the app's own timestamp pattern resource in the default time zone, so the
        // labels compare equal to the control bar's text.
        final SimpleDateFormat format = new SimpleDateFormat(RuntimeEnvironment.getApplication()
                .getString(R.string.map_tile_timestamp_pattern));
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(time));
    }

    /** Whether the app's tile cache (WSIMapTilesCachingManager) holds the layer's tile of the time. */
    private static boolean cached(String layerId, int x, int y, int zoom, long time) {
        try {
            // Looked up by name at run time and invoked as a static method with a null receiver;
            // setAccessible lets the call through even if the class itself isn't public.
            final Method inCache = Class.forName("com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTilesCachingManager")
                    .getMethod("isTileSubimageInCache", android.content.Context.class, String.class, int.class, int.class,
                            int.class, long.class);
            inCache.setAccessible(true);
            return (Boolean) inCache.invoke(null, app(), layerId, x, y, zoom, time);
        } catch (ReflectiveOperationException roe) {
            // Any reflection failure, including an exception thrown inside the method, fails the
            // test as an AssertionError.
            throw new AssertionError(roe);
        }
    }

    private static TextView timeLabel(MasterActivity main) {
        return (TextView) main.findViewById(R.id.map_control_bar).findViewById(R.id.map_control_bar_time_label);
    }

    private static SeekBar scrub(MasterActivity main) {
        // The scrub is taken from the landscape control bar, not from map_control_bar where the
        // time label lives.
        return (SeekBar) main.findViewById(R.id.map_control_bar_landscape).findViewById(R.id.map_control_bar_time_scrub);
    }

    /** Drags the past/future toggle to its end, as a touch does. */
    private static void pastFuture(MasterActivity main, boolean future) {
        final SeekBar toggle = (SeekBar) main.findViewById(R.id.map_control_bar)
                .findViewById(R.id.map_control_bar_past_future_toogle);
        final SeekBar.OnSeekBarChangeListener listener = shadowOf(toggle).getOnSeekBarChangeListener();
        // Start, a progress change with fromUser true, then stop, in the order a real drag reports
        // them; max selects future and 0 selects past.
        listener.onStartTrackingTouch(toggle);
        listener.onProgressChanged(toggle, future ? toggle.getMax() : 0, true);
        listener.onStopTrackingTouch(toggle);
    }

    /** x and y of the tiles of the camera's whole zoom that the map view shows. */
    private static List<int[]> onScreenTiles(GoogleMap map) {
        // Truncating the zoom, e.g. 10.7 to 10, picks the integer tile grid.
        final int zoom = (int) map.getCameraPosition().zoom;
        final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        final List<int[]> tiles = new ArrayList<int[]>();
        // x runs west to east and y north to south, since tile y grows southward; both loops
        // include their end values.
        for (int x = tileX(bounds.southwest.longitude, zoom); x <= tileX(bounds.northeast.longitude, zoom); x++) {
            for (int y = tileY(bounds.northeast.latitude, zoom); y <= tileY(bounds.southwest.latitude, zoom); y++) {
                tiles.add(new int[] {x, y});
            }
        }
        return tiles;
    }

    private static int tileX(double longitude, int zoom) {
        // Web-mercator tile column: longitude -71.0589 at zoom 10 gives (108.9411 / 360) * 1024 =
        // 309.9, so x = 309.
        return (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
    }

    private static int tileY(double latitude, int zoom) {
        // Web-mercator tile row: latitude 42.3601 at zoom 10 has sin 0.6738 and log(1.6738 /
        // 0.3262) = 1.6353, and (0.5 - 1.6353 / 12.566) * 1024 = 378.7, so y = 378.
        final double sin = Math.sin(Math.toRadians(latitude));
        return (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << zoom));
    }

    /** The sweep arm laid on the map at the configured radar site, with the configured length. */
    private static Object sweepArm(GoogleMap map) {
        // Matched on both position and width, read from the overlays' mPosition and mWidth fields;
        // position uses LatLng equality and width an exact float compare.
        for (Object overlay : onMap(map, "mGroundOverlays")) {
            if (new LatLng(41.9558, -71.1369).equals(ReflectionHelpers.getField(overlay, "mPosition"))
                    && 230000f == (float) ReflectionHelpers.getField(overlay, "mWidth")) {
                return overlay;
            }
        }
        return null;
    }

    private static int drawnTiles(GoogleMap map) {
        int drawn = 0;
        for (Tile tile : tiles(map)) {
            // a tile the app could not draw is a 1 x 1 blank one
            drawn += tile.width > 1 ? 1 : 0;
        }
        return drawn;
    }

    /** The tiles the raster layer's tile overlay holds. */
    private static List<Tile> tiles(GoogleMap map) {
        final List<Tile> tiles = new ArrayList<Tile>();
        for (Object overlay : onMap(map, "mTileOverlays")) {
            // Only overlays whose tile provider class name contains RasterLayer are read, so other
            // tile overlays on the map are ignored.
            if (ReflectionHelpers.getField(overlay, "mTileProvider").getClass().getName().contains("RasterLayer")) {
                // mTiles is copied under the overlay's mLock so the copy does not race with writes
                // made under that lock.
                synchronized (ReflectionHelpers.getField(overlay, "mLock")) {
                    tiles.addAll(ReflectionHelpers.<Map<?, Tile>>getField(overlay, "mTiles").values());
                }
            }
        }
        return tiles;
    }

    private static WSIMapRasterLayerOverlaySettings layers() {
        // The raster layer settings from the app's settings manager; calling setCurrentMapLayer on
        // them is how the tests switch layers.
        return app().getDataLayerAccessor().getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
    }

    private static BoatingApp app() {
        return (BoatingApp) RuntimeEnvironment.getApplication();
    }
}
