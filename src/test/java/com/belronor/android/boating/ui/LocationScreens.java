/*
 * Shared setup for the location screen tests: it starts a local server on the services port, turns
 * on the phone's GPS provider through Robolectric's shadow, and gives shortcuts to the app's
 * location manager and to draining the main looper. Tests call startServerWithPhoneLocationOn in
 * their setup and stop the server it returns afterwards.
 */
package com.belronor.android.boating.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.testsupport.ServicesPort;
import com.belronor.stubs.server.LocalServer;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests of the location screens share: the local server on the port the shipped
 * configuration names, with the phone's location service on, and the app's location manager.
 */
final class LocationScreens {

    private LocationScreens() {
    }

    /** Starts the local server; the phone's location service is on, so the locations screen lists the phone's own place. */
    static LocalServer startServerWithPhoneLocationOn() throws Exception {
        final LocalServer server = ServicesPort.startLocalServer();
        final android.location.LocationManager phone = (android.location.LocationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // Runs the tasks the provider change posted to the main looper before any screen is built.
        idle();
        return server;
    }

    static LocationManager locationManager() {
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        return app.getDataLayerAccessor().getLocationManager();
    }

    static void idle() {
        // Runs every task due now on the paused main looper; tests call this after clicks whose
        // effects are posted rather than done at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
