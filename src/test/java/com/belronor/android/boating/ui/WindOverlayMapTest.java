/*
 * Robolectric tests of the wind particles data source. The first test chooses a wind category in
 * the geo overlay settings, opens the map, and follows the source's image as the category changes
 * and the overlay is turned off. The second test uses a source on its own against a server that
 * answers every request with status 500. Every server a test starts is added to mServers as an
 * AutoCloseable and closed in tearDown after the maps, so servers are stopped even when an
 * assertion fails.
 */
package com.belronor.android.boating.ui;

import static com.belronor.android.testsupport.MapScreens.closeMaps;
import static com.belronor.android.testsupport.MapScreens.frames;
import static com.belronor.android.testsupport.MapScreens.mapView;
import static com.belronor.android.testsupport.MapScreens.openMap;
import static com.belronor.android.testsupport.MapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.overlay.dataprovider_new.WSIDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider_new.WSIWindParticlesDataSource;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The wind particles overlay of the map: a category chosen in the overlays settings starts its
 * data source, which loads the category's wind image from the local server (at the shipped
 * configuration's SourceURL paths) and hands it to the overlay; a failed load hands nothing on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class WindOverlayMapTest {

    /** Row of the image at latitude 40 N and at the equator; column of longitude 0. */
    private static final int ROW_40N = 50;
    /**
     * With 181 rows running from 90 N to 90 S at one degree, row = 90 - latitude, so 40 N is 90 -
     * 40 = 50 and the equator is 90; column = longitude + 180, so longitude 0 is 180.
     */
    private static final int ROW_EQUATOR = 90;
    private static final int COLUMN_0 = 180;

    /**
     * Collects a closer for each server started during the current test.
     */
    private final List<AutoCloseable> mServers = new CopyOnWriteArrayList<AutoCloseable>();

    @After
    public void tearDown() throws Exception {
        closeMaps();
        for (AutoCloseable server : mServers) {
            server.close();
        }
    }

    @Test
    public void windCategoryChosenRunsTheOverlayWithTheServersImage() throws Exception {
        final LocalServer server = new LocalServer(0);
        server.start();
        mServers.add(server::stop);
        app().getDataLayerAccessor().getLocationManager().setStationaryLocationAsCurrent(
                new Location("boston-ma", "Boston", "MA", "USA", "02110", 42.3601, -71.0589, false));
        // chosen before the map opens, as the overlays settings screen stores it
        final WSIMapGeoDataOverlaySettings settings = app().getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIMapGeoDataOverlaySettings.class);
        final GeoOverlay wind = settings.getGeoOverlay(WSIWindParticlesDataSource.OVERLAY_ID);
        // Index 2 must be Jet Stream; index 1 is the category chosen later in the test.
        assertEquals("Jet Stream", wind.getCategories().get(2).getName());
        // the shipped addresses, on this test's server
        for (GeoOverlayCategory category : wind.getCategories().subList(1, 3)) {
            category.setSourceURL(category.getSourceURL().replace("http://localhost:" + LocalServer.DEFAULT_PORT,
                    server.getBaseUrl()));
        }
        // Stored before openMap, so the source is already enabled when the map starts.
        settings.setGeoOverlayEnabled(wind, true, wind.getCategories().get(2));
        final MasterActivity main = openMap();
        frames(500);
        final WSIWindParticlesDataSource source = dataSource(main);
        assertTrue(source.isEnabled());
        // Passing null as the previous image accepts the first image of any kind.
        final Bitmap jetStream = awaitImage(source, null);
        // a one-degree grid of the globe: u in red, v in green, 128 for calm
        assertEquals(360, jetStream.getWidth());
        assertEquals(181, jetStream.getHeight());
        // 0xff808000 is opaque with red 128, green 128 and blue 0, which is calm in both
        // components.
        assertEquals(0xff808000, jetStream.getPixel(COLUMN_0, ROW_EQUATOR));
        // Red above 150 at 40 N means a strong u component there; the pixel is given in hex as the
        // failure message.
        assertTrue(Integer.toHexString(jetStream.getPixel(COLUMN_0, ROW_40N)),
                Color.red(jetStream.getPixel(COLUMN_0, ROW_40N)) > 150);

        // another category chosen while the map is open: the overlay loads its image instead
        settings.setGeoOverlayEnabled(wind, true, wind.getCategories().get(1));
        Bitmap surface = awaitImage(source, jetStream);
        if (surface.getPixel(COLUMN_0, ROW_EQUATOR) == 0xff808000) {
            // a jet stream load still running when the category changed lands first; the poll
            // asked for by the change follows it
            surface = awaitImage(source, surface);
        }
        assertNotEquals(0xff808000, surface.getPixel(COLUMN_0, ROW_EQUATOR));

        // "None" stops it
        settings.setGeoOverlayEnabled(wind, false, null);
        // Time for the disable to reach the source before its state is read.
        frames(100);
        assertFalse(source.isEnabled());
        assertNull(source.getImage());
    }

    @Test
    public void failedWindImageLoadHandsNothingOn() throws Exception {
        final CountDownLatch failedRequest = new CountDownLatch(1);
        // The JDK's HttpServer on loopback with a free port; each request gets status 500 and no
        // body (length -1), then counts the latch down.
        final HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            failedRequest.countDown();
        });
        failing.start();
        mServers.add(() -> failing.stop(0));
        final LocalServer server = new LocalServer(0);
        server.start();
        mServers.add(server::stop);

        final WSIWindParticlesDataSource source = new WSIWindParticlesDataSource();
        final List<Object> handed = new CopyOnWriteArrayList<Object>();
        source.setImageURL("http://localhost:" + failing.getAddress().getPort() + "/tiles/wind/surface.png");
        // A null image is recorded as the string "null", so a reset shows up in the list; the
        // second argument is 60 * 60 * 1000 = 3,600,000 ms.
        source.enable(image -> handed.add(image == null ? "null" : image), 60 * 60 * 1000L);
        // Waits up to 10 s for the failing server to receive a request.
        assertTrue(failedRequest.await(10, TimeUnit.SECONDS));

        // a new address resets the image at once; the next load, after the failed one, hands it on
        source.setImageURL(server.getBaseUrl() + "/tiles/wind/surface.png");
        source.pollDataNow();
        final Bitmap image = awaitImage(source, null);
        // Exactly two handoffs, the null from the address reset and then the new image, so the
        // failed load handed nothing on.
        assertEquals(2, handed.size());
        assertEquals("null", handed.get(0));
        assertEquals(image, handed.get(1));
        source.release();
    }

    /** Waits for an image other than the one given (null for the first). */
    private static Bitmap awaitImage(WSIWindParticlesDataSource source, Bitmap previous) {
        // Compares by identity, so a different Bitmap object counts as a new image even if its
        // pixels match.
        waitFor(() -> source.getImage() != null && source.getImage() != previous);
        assertNotSame("no new wind image loaded", previous, source.getImage());
        return source.getImage();
    }

    /** The wind data source of the map view's own data provider. */
    private static WSIWindParticlesDataSource dataSource(MasterActivity main) {
        // The map view's data provider is a private field, read by reflection.
        return ReflectionHelpers.<WSIDataProvider>getField(mapView(main), "mNewDataProvider")
                .getDataSource(WSIWindParticlesDataSource.class);
    }

    private static BoatingApp app() {
        return (BoatingApp) RuntimeEnvironment.getApplication();
    }
}
