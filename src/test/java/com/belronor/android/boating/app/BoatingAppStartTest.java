/*
 * Robolectric test that boots the real application class against a local HTTP server that records
 * every request path and answers 404. It checks that start-up finishes initialization with no
 * error logs and that the data layer's managers and providers exist. It checks that a weather
 * report request for the current location leaves the app. It also checks that locations added to
 * the location manager are read back by a second manager on the same shared preferences.
 */
package com.belronor.android.boating.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.app.WSIAppDataLayerAccessor;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.testsupport.ServicesPort;
import com.belronor.android.testsupport.ShadowXml;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The application the manifest names starts: the initialization guardian parses the shipped
 * configuration and builds the data layer, and the weather provider asks the (local) weather
 * service about the current location, the skin's default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class BoatingAppStartTest {

    private HttpServer mServer;
    /**
     * Filled on the server's handler thread and read on the test thread, so every access locks the
     * list itself.
     */
    private final List<String> mRequests = new ArrayList<String>();

    @Before
    public void startServices() throws Exception {
        mServer = ServicesPort.createHttpServer();
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (mRequests) {
                    mRequests.add(exchange.getRequestURI().toString());
                }
                // A 404 with length -1 sends no body; only the arrival of the request matters
                // here.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        mServer.start();
    }

    @After
    public void stopServices() {
        mServer.stop(0);
    }

    @Test
    public void startBuildsTheDataLayerAndAsksWeatherForTheCurrentLocation() throws Exception {
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        assertEquals(BoatingApp.class.getName(), app.getApplicationInfo().className);
        // Runs the start-up work posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getInitGuardian().isInitialized());
        // nothing is logged as an error, or with an exception, while the app starts
        final List<String> errors = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Error level and above, or any entry carrying an exception, counts; comparing with an
            // empty list puts every such entry into the failure message.
            if (item.type >= Log.ERROR || item.throwable != null) {
                errors.add(item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
        assertEquals(new ArrayList<String>(), errors);
        assertNotNull(app.getSecurity());
        final WSIAppDataLayerAccessor accessor = app.getDataLayerAccessor();
        assertNotNull(accessor.getSettingsManager());
        assertNotNull(accessor.getWeatherDataProvider());
        assertNotNull(accessor.getRSSDataProvider());
        assertNotNull(accessor.getMediaRSSDataProvider());
        final LocationManager locationManager = accessor.getLocationManager();
        assertEquals("02110", locationManager.getCurrentLocation().getId());

        // The recorded request list is the failure message, showing what was asked for instead.
        assertTrue(mRequests.toString(), waitForRequest("/Weather/Report/02110"));

        // the locations outlive the manager: a new one on the same preferences has them
        final Location marina = new Location("USFL0316", "Miami", "FL", "USA", "33101", 25.77, -80.19, false);
        locationManager.addLocation(marina);
        locationManager.setHomeLocation(marina);
        // A second manager built on the same default preferences must see the changes made through
        // the first one.
        final LocationManager restarted = new LocationManager(app,
                PreferenceManager.getDefaultSharedPreferences(app), accessor.getSettingsManager(), 1800000L);
        assertEquals(marina, restarted.getHomeLocation());
        // contains relies on Location.equals matching a location built from the id alone.
        assertTrue(restarted.getStationaryLocations().contains(new Location("02110")));
    }

    private boolean waitForRequest(String pathPart) throws InterruptedException {
        // Up to 20 s. Each round idles the main looper so posted work that sends requests can run,
        // scans the list under the lock, then sleeps 50 ms.
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (mRequests) {
                for (String request : mRequests) {
                    if (request.contains(pathPart)) {
                        return true;
                    }
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
