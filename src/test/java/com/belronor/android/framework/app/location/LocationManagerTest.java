/*
 * Builds a LocationManager on the real application and a SharedPreferences file named "locations",
 * with a settings manager made of dynamic proxies that only answers the skin's default locations.
 * Each test checks what the manager returns and the order of events that a Recorder, registered on
 * all three listener kinds, writes down as strings. Building a second manager on the same
 * preferences checks what the first one stored. Running the main looper through idle() is needed
 * for work the manager posts, such as first-run initialization and handling of the phone's
 * position. The last two tests switch the shadowed system location providers on or off before the
 * manager starts.
 */
package com.belronor.android.framework.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The rules of LocationManager: skin defaults on the first run, home and current locations,
 * aliases, deletion, listeners, the phone's own location, and keeping all of it in the
 * preferences across a new manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationManagerTest {

    /**
     * Every manager here gets this same fourth constructor argument; the tests do not vary it.
     */
    private static final long INTERVAL = 1800000L;

    private Application mApp;
    private SharedPreferences mPrefs;
    /**
     * Both locations are reused across tests; the manager finds them by id without regard to case,
     * as getLocation("usfl0316") and the refused "usma0046" show.
     */
    private final Location mBoston = new Location("USMA0046", "Boston", "MA", "USA", "02108", 42.36, -71.06, false);
    private final Location mMiami = new Location("USFL0316", "Miami", "FL", "USA", "33101", 25.77, -80.19, false);

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Both managers built within one test share this preferences file, and that is how a
        // restarted manager sees the locations, home and aliases the first one kept.
        mPrefs = mApp.getSharedPreferences("locations", Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunTakesSkinDefaultsAndTellsListenersHomeAndCurrent() {
        final LocationManager manager = newManager("02108", "33101");
        final Recorder recorder = new Recorder(manager);
        // Nothing has run on the main looper yet, so the manager is not initialized until idle()
        // below.
        assertFalse(manager.isInitialized());

        idle();

        // The skin's zip codes become the stationary locations in their given order, and the
        // first, 02108, is made home; with no current chosen, getCurrentLocation() returns the
        // home one.
        assertEquals(Arrays.asList(new Location("02108"), new Location("33101")), manager.getStationaryLocations());
        assertEquals("02108", manager.getHomeLocation().getId());
        assertEquals(manager.getHomeLocation(), manager.getCurrentLocation());
        assertTrue(manager.isInitialized());
        // The listeners hear home first and then current with its id; a different order would
        // change this string.
        assertEquals("[home, current 02108]", recorder.events.toString());
    }

    @Test
    public void locationsHomeCurrentAndAliasesAreKeptForANewManager() {
        final LocationManager manager = newManager();
        manager.addLocation(mBoston);
        manager.addLocation(mMiami);
        assertTrue(manager.setHomeLocation(mBoston));
        manager.setStationaryLocationAsCurrent(mMiami);
        manager.setLocationAlias(mMiami, "Marina");

        // The "99999" default is ignored because the preferences already hold locations, which
        // shows that skin defaults apply only when nothing is stored.
        final LocationManager restarted = newManager("99999");

        assertEquals(Arrays.asList(mBoston, mMiami), restarted.getStationaryLocations());
        assertEquals(mBoston, restarted.getHomeLocation());
        assertEquals(mMiami, restarted.getCurrentLocation());
        final Location miami = restarted.getLocation("usfl0316");
        assertEquals("Marina", miami.getAlias());
        assertEquals("Marina", miami.getShortDescription());
        // With true the alias leads and the place follows in parentheses; with false only the
        // place is given, even when an alias is set.
        assertEquals("Marina (Miami, FL, USA)", miami.getLongDescription(true));
        assertEquals("Miami, FL, USA", miami.getLongDescription(false));
    }

    @Test
    public void emptyAliasRemovesTheNicknameAndCurrentListenersHearIt() {
        final LocationManager manager = newManager();
        manager.addLocation(mMiami);
        manager.setStationaryLocationAsCurrent(mMiami);
        manager.setLocationAlias(mMiami, "Marina");
        final Recorder recorder = new Recorder(manager);

        // An empty alias clears the alias to null and the short description falls back to the
        // city. Only one current event follows because Miami is the current location, and no home
        // event follows.
        manager.setLocationAlias(manager.getLocation("USFL0316"), "");

        assertNull(manager.getCurrentLocation().getAlias());
        assertEquals("Miami", manager.getCurrentLocation().getShortDescription());
        assertEquals("[current USFL0316]", recorder.events.toString());
    }

    @Test
    public void homeMustBeAKeptLocationAndListenersHearOnlyChanges() {
        final LocationManager manager = newManager();
        manager.addLocation(mBoston);
        final Recorder recorder = new Recorder(manager);

        // Miami was never added, so it cannot become home: the call returns false and no event is
        // recorded.
        assertFalse(manager.setHomeLocation(mMiami));
        assertTrue(manager.setHomeLocation(mBoston));
        // Setting the same home again still returns true but adds no second "home" event; setting
        // the same current twice likewise gives a single current event.
        assertTrue(manager.setHomeLocation(mBoston));
        manager.setStationaryLocationAsCurrent(mBoston);
        manager.setStationaryLocationAsCurrent(mBoston);

        assertTrue(manager.isHomeLocation(mBoston));
        assertFalse(manager.isHomeLocation(mMiami));
        // An id that differs only in case counts as a duplicate, so addLocation refuses it.
        assertFalse(manager.addLocation(new Location("usma0046", null, null, null, null, 0, 0, false)));
        assertEquals("[home, current USMA0046]", recorder.events.toString());
    }

    @Test
    public void deletingHomeLeavesNoHomeAndClearingCurrentShowsHomeAgain() {
        final LocationManager manager = newManager();
        manager.addLocation(mBoston);
        manager.addLocation(mMiami);
        manager.setHomeLocation(mBoston);
        manager.setStationaryLocationAsCurrent(mMiami);
        final Recorder recorder = new Recorder(manager);

        // Miami is current, so deleting it returns true and a second delete finds nothing and
        // returns false.
        assertTrue(manager.deleteStationaryLocation(mMiami));
        assertFalse(manager.deleteStationaryLocation(mMiami));
        manager.setStationaryLocationAsCurrent(null);
        // Between deleting Miami and clearing current, listeners hear one current change, to
        // Boston, which is home.
        assertEquals(mBoston, manager.getCurrentLocation());

        // Deleting the home location leaves no home, adds a single "home" event and empties the
        // list.
        assertTrue(manager.deleteStationaryLocation(mBoston));
        assertNull(manager.getHomeLocation());
        assertTrue(manager.getStationaryLocations().isEmpty());
        assertEquals("[current USMA0046, home]", recorder.events.toString());
    }

    @Test
    public void mobileHomeWaitsForThePhonesPositionAndFailsWithoutProviders() {
        final android.location.LocationManager phone = (android.location.LocationManager) mApp
                .getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, any request for the phone's position has
        // nowhere to go.
        shadowOf(phone).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        shadowOf(phone).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        final LocationManager manager = newManager();
        // A null home in the first manager is stored as "mobile location is home", which the
        // restarted manager reads back from the preferences.
        manager.setHomeLocation(null);
        final LocationManager restarted = newManager();
        final Recorder recorder = new Recorder(restarted);

        idle();

        assertTrue(restarted.isMobileLocationSetAsHome());
        assertNull(restarted.getHomeLocation());
        // no location provider is on, so the first request fails and ends initialization
        assertTrue(restarted.isInitialized());
        // The message prints the recorded events, so a failure shows what the listeners heard
        // instead of "failed".
        assertTrue(recorder.events.toString(), recorder.events.contains("failed"));
    }

    @Test
    public void phonesPositionBecomesTheMobileLocationForCurrentListeners() {
        // The manager is only allowed to ask for the phone's position once both location
        // permissions are granted.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final android.location.LocationManager phone = (android.location.LocationManager) mApp
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        final LocationManager manager = newManager();
        // Initialization finishes before the Recorder registers, so its events start with the
        // switch to the mobile location.
        idle();
        final Recorder recorder = new Recorder(manager);

        manager.setMobileLocationAsCurrent();
        // the request started is running
        assertTrue(manager.checkUpdateMobileLocation(false));
        final android.location.Location fix = new android.location.Location(
                android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.5);
        fix.setLongitude(-70.25);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix goes to the requests registered with the shadowed system service,
        // and idle() then runs whatever the manager posted to the main looper.
        shadowOf(phone).simulateLocation(fix);
        idle();

        final Location mobile = manager.getCurrentLocation();
        assertTrue(mobile.isMobileLocation());
        assertEquals(41.5, mobile.getGeoPoint().latitude, 1e-9);
        assertEquals(-70.25, mobile.getGeoCoordinates().longitude, 1e-9);
        // The sequence is: current becomes the mobile location, which has no id yet ("null"); then
        // the request begins; then the fix arrives; then current is reported with coordinates
        // formatted to four decimals, 41.5 giving 41.5000.
        assertEquals("[current null, pre, obtained, current 41.5000,-70.2500]", recorder.events.toString());
        // a fresh position is not asked for again
        assertFalse(manager.checkUpdateMobileLocation(false));
    }

    private LocationManager newManager(String... defaultZipCodes) {
        // With no arguments the skin names no defaults, so the manager starts empty unless the
        // preferences already hold locations.
        return new LocationManager(mApp, mPrefs, settingsWithDefaults(defaultZipCodes), INTERVAL);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A settings manager whose skin names the given default locations.
     */
    private static WSIMapSettingsManager settingsWithDefaults(String... zipCodes) {
        // The LinkedHashSet keeps the zip codes in the order given, which decides which default
        // becomes home.
        final LinkedHashSet<com.belronor.android.framework.app.settings.skin.Location> defaults =
                new LinkedHashSet<com.belronor.android.framework.app.settings.skin.Location>();
        for (String zip : zipCodes) {
            defaults.add(new com.belronor.android.framework.app.settings.skin.Location(zip));
        }
        // The skin proxy answers getDefaultLocations and returns null for everything else; a call
        // to a method with a primitive return type would fail, since unboxing null throws
        // NullPointerException.
        final Object skin = Proxy.newProxyInstance(WSIAppSkinSettings.class.getClassLoader(),
                new Class<?>[] { WSIAppSkinSettings.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getDefaultLocations".equals(method.getName()) ? defaults : null;
                    }
                });
        return (WSIMapSettingsManager) Proxy.newProxyInstance(WSIMapSettingsManager.class.getClassLoader(),
                new Class<?>[] { WSIMapSettingsManager.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only getSettings(WSIAppSkinSettings.class) is answered, and any other
                        // settings class gives null, so the manager must not ask this settings
                        // manager for more.
                        return "getSettings".equals(method.getName()) && args[0] == WSIAppSkinSettings.class
                                ? skin : null;
                    }
                });
    }

    /**
     * The Recorder registers itself in its constructor, so it hears only the events that happen
     * after it is built; a test that builds it later sees fewer entries.
     */
    private static class Recorder implements CurrentLocationChangeListener, HomeLocationChangeListener,
            MobileLocationStateListener {
        final List<String> events = new ArrayList<String>();

        Recorder(LocationManager manager) {
            manager.registerCurrentLocationChangeListener(this);
            manager.registerHomeLocationChangeListener(this);
            manager.registerMobileLocationStateListener(this);
        }

        @Override
        public void onCurrentLocationChanged(Location location) {
            // A location without an id is written as "current null", and the mobile-location test
            // expects exactly that.
            events.add("current " + (location == null ? null : location.getId()));
        }

        @Override
        public void onHomeLocationChanged() {
            events.add("home");
        }

        @Override
        public void onMobileLocationPreGet(boolean isMobileCurrent) {
            events.add("pre");
        }

        @Override
        public void onMobileLocationFailedObtain(boolean isMobileCurrent) {
            events.add("failed");
        }

        @Override
        public void onMobileLocationObtained(boolean isMobileCurrent) {
            events.add("obtained");
        }
    }
}
