/*
 * Exercises the locations list and nickname screens through Robolectric. Each test seeds the app's
 * location manager, builds the screens from their intents, clicks their views, and then checks the
 * manager's state and what the screens and the main screen's location bar show. The home place is
 * the header text; the list's rows are the phone's own place first, then the saved places other
 * than home. Work that clicks post is drained with idle() before the checks, and waits for the
 * server's weather poll the looper with a 20 s limit.
 */
package com.belronor.android.boating.ui;

import static com.belronor.android.boating.ui.LocationScreens.idle;
import static com.belronor.android.boating.ui.LocationScreens.locationManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.weather.WeatherForecastDataProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherInfoUpdateListener;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The locations screen and the nickname screen of the app started with the shipped configuration
 * (the local server of stubs/ answering the main screen's weather on the port that configuration
 * names): choosing the current and the home place, giving a place a nickname and deleting one. The
 * app's location manager holds each result, and the main screen's location bar follows the current
 * place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class LocationsScreenTest {

    /** A new San Diego each time: the manager keeps the location it is given, nickname and all. */
    private static Location sanDiego() {
        return new Location("san-diego-ca", "San Diego", "CA", "USA", "92101", 32.7157, -117.1611, false);
    }

    private static Location keyWest() {
        // Built fresh on each call, like sanDiego().
        return new Location("key-west-fl", "Key West", "FL", "USA", "33040", 24.5551, -81.78, false);
    }

    private LocalServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = LocationScreens.startServerWithPhoneLocationOn();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /*************************** the locations ****************************/

    @Test
    public void aPlaceTappedBecomesCurrentAndTheMainScreenFollows() throws Exception {
        // Adding San Diego before the screens exist makes it the second row, after the phone's own
        // place.
        locationManager().addLocation(sanDiego());
        final MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // Idling lets the main screen finish its start-up work before the listener is attached.
        idle();
        // The list is synchronized, and reportOf locks it while iterating, so reports added while
        // the test polls do not break the loop.
        final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
        final WeatherInfoUpdateListener weather = new WeatherInfoUpdateListener() {
            @Override
            public void onWeatherInfoUpdated(WeatherInfo weatherInfo) {
                // Only the report URL is kept; it names the place the weather was asked for.
                reports.add(weatherInfo.getUrl());
            }

            @Override
            public void onPreWeatherInfoUpdate() {
            }

            @Override
            public void onWeatherInfoUpdateFailed() {
            }
        };
        // Registered before the place changes, so the report for the new current place is caught.
        weatherDataProvider().registerCurrentLocationWeatherInfoUpdateListener(weather);

        final LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertEquals("02110", text(locations, R.id.curent_location_section_value_text));
        // the phone's own place, then the saved places other than home
        assertEquals(2, list(locations).getChildCount());
        assertEquals(locations.getString(R.string.locations_current_location_item), rowText(locations, 0));
        assertEquals("San Diego, CA, USA", rowText(locations, 1));

        // Tapping row 1 picks San Diego as current and closes the screen with RESULT_OK.
        list(locations).getChildAt(1).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(locations).getResultCode());
        assertTrue(locations.isFinishing());
        assertEquals(sanDiego(), locationManager().getCurrentLocation());
        assertEquals("San Diego", ((TextView) main.findViewById(R.id.current_location_btn)).getText().toString());
        // the weather the main screen gets is the new place's, from the local server
        final long end = System.currentTimeMillis() + 20000;
        while (!reportOf(reports, "san-diego-ca") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(reports.toString(), reportOf(reports, "san-diego-ca"));
        // Unregistered so the listener stops collecting reports for the rest of the test.
        weatherDataProvider().unregisterCurrentLocationWeatherInfoUpdateListener(weather);

        // the home row makes home current again
        final LocationActivity again = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // The header text stands for home; clicking it makes 02110 current again, and the main
        // screen's bar follows.
        again.findViewById(R.id.curent_location_section_value_text).performClick();
        idle();
        assertEquals("02110", locationManager().getCurrentLocation().getId());
        assertEquals("02110", ((TextView) main.findViewById(R.id.current_location_btn)).getText().toString());
    }

    @Test
    public void setAsHomeSwapsThePlaceWithTheFormerHomeAndThePhonesPlaceCanBeHome() {
        locationManager().addLocation(sanDiego());
        final LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();

        // Row 1's set-home button swaps the two places: San Diego becomes home and the former home
        // 02110 takes its row, so there are still 2 rows and the screen stays open.
        list(locations).getChildAt(1).findViewById(R.id.location_set_home).performClick();
        idle();
        assertEquals(sanDiego(), locationManager().getHomeLocation());
        assertEquals("San Diego, CA, USA", text(locations, R.id.curent_location_section_value_text));
        assertEquals(2, list(locations).getChildCount());
        assertEquals("02110", rowText(locations, 1));
        assertFalse(locations.isFinishing());

        // the phone's own place as home leaves it out of the list
        list(locations).getChildAt(0).findViewById(R.id.location_set_home).performClick();
        idle();
        assertTrue(locationManager().isMobileLocationSetAsHome());
        assertEquals(locations.getString(R.string.locations_current_location_item),
                text(locations, R.id.curent_location_section_value_text));
        assertEquals("[02110, San Diego, CA, USA]", rowTexts(locations).toString());
    }

    @Test
    public void aNicknameIsSavedOnDoneKeptOnCancelAndClearedWhenEmpty() {
        locationManager().addLocation(sanDiego());
        final LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();

        // edit mode shows the nickname buttons, which open the nickname screen for their place
        locations.findViewById(R.id.locations_edit).performClick();
        assertEquals(View.VISIBLE, locations.findViewById(R.id.location_edit_nickname_home_location).getVisibility());
        // Row 1's nickname button starts LocationNicknameActivity with the place id under
        // location_id_key; the test reuses that intent for every nickname screen below.
        list(locations).getChildAt(1).findViewById(R.id.location_edit_nickname).performClick();
        final Intent nickname = shadowOf(locations).getNextStartedActivity();
        assertEquals(LocationNicknameActivity.class.getName(), nickname.getComponent().getClassName());
        assertEquals("san-diego-ca", nickname.getStringExtra("location_id_key"));

        LocationNicknameActivity screen = Robolectric.buildActivity(LocationNicknameActivity.class, nickname)
                .setup().get();
        assertEquals("San Diego, CA, USA", text(screen, R.id.location_nickname_location_name));
        ((TextView) screen.findViewById(R.id.location_item_edit_field)).setText("Marina");
        // Done saves the typed text as the place's alias and finishes the screen.
        screen.findViewById(R.id.location_nickname_view_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Marina", locationManager().getLocation("san-diego-ca").getAlias());

        // A new screen for the same place starts from the saved alias.
        screen = Robolectric.buildActivity(LocationNicknameActivity.class, nickname).setup().get();
        assertEquals("Marina", text(screen, R.id.location_item_edit_field));
        ((TextView) screen.findViewById(R.id.location_item_edit_field)).setText("Dock");
        // Cancel leaves the saved alias as it was, even though Dock was typed.
        screen.findViewById(R.id.location_nickname_view_cancel).performClick();
        assertEquals("Marina", locationManager().getLocation("san-diego-ca").getAlias());

        screen = Robolectric.buildActivity(LocationNicknameActivity.class, nickname).setup().get();
        // The clear button empties the field; saving an empty field stores a null alias rather
        // than an empty string.
        screen.findViewById(R.id.location_item_edit_field_clear_btn).performClick();
        assertEquals("", text(screen, R.id.location_item_edit_field));
        screen.findViewById(R.id.location_nickname_view_done).performClick();
        assertNull(locationManager().getLocation("san-diego-ca").getAlias());
    }

    @Test
    public void aRenamedCurrentPlaceShowsItsNicknameOnTheLocationBar() {
        locationManager().addLocation(sanDiego());
        // San Diego is made current before the main screen is built, so its location bar starts on
        // this place.
        locationManager().setStationaryLocationAsCurrent(sanDiego());
        final MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
        idle();

        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationNicknameActivity.class);
        intent.putExtra("location_id_key", "san-diego-ca");
        final LocationNicknameActivity screen = Robolectric.buildActivity(LocationNicknameActivity.class, intent)
                .setup().get();
        ((TextView) screen.findViewById(R.id.location_item_edit_field)).setText("Marina");
        // Saving the nickname of the current place updates the bar once the looper is drained: the
        // bar then shows the alias, not the city name.
        screen.findViewById(R.id.location_nickname_view_done).performClick();
        idle();
        assertEquals("Marina", ((TextView) main.findViewById(R.id.current_location_btn)).getText().toString());
    }

    @Test
    public void aNicknameScreenForAPlaceNoLongerKeptCloses() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationNicknameActivity.class);
        intent.putExtra("location_id_key", "san-diego-ca");
        // Only create() is run, and san-diego-ca was never added, so the screen finishes during
        // creation because the manager does not hold that place.
        final ActivityController<LocationNicknameActivity> controller =
                Robolectric.buildActivity(LocationNicknameActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void deletingTheCurrentPlaceRemovesItAndMakesHomeCurrent() {
        locationManager().addLocation(sanDiego());
        locationManager().addLocation(keyWest());
        // Key West is current but not home; deleting it must hand current back to home 02110.
        locationManager().setStationaryLocationAsCurrent(keyWest());
        final LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertEquals("[" + locations.getString(R.string.locations_current_location_item)
                + ", San Diego, CA, USA, Key West, FL, USA]", rowTexts(locations).toString());

        locations.findViewById(R.id.locations_edit).performClick();
        // Row 2 is Key West: row 0 is the phone's own place and row 1 is San Diego.
        final View keyWestRow = list(locations).getChildAt(2);
        final ViewFlipper flipper = (ViewFlipper) keyWestRow.findViewById(R.id.location_delete_nickname_btn_flipper);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        // In edit mode the row shows the nickname/delete flipper in place of its set-home button.
        assertEquals(View.GONE, keyWestRow.findViewById(R.id.location_set_home).getVisibility());

        // the switcher turns the nickname button into the delete button
        keyWestRow.findViewById(R.id.location_screen_delete_switcher).performClick();
        // Starting the switcher's animation and advancing the paused looper by 500 ms lets the
        // flipper move to its delete child before the check below.
        keyWestRow.findViewById(R.id.location_screen_delete_switcher).getAnimation().start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(R.id.location_screen_delete_location_btn, flipper.getCurrentView().getId());
        flipper.getCurrentView().performClick();
        // The delete click posts work, so the looper is drained before the manager is read.
        idle();

        assertNull(locationManager().getLocation("key-west-fl"));
        assertEquals("02110", locationManager().getCurrentLocation().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(locations).getResultCode());
        assertEquals("[" + locations.getString(R.string.locations_current_location_item)
                + ", San Diego, CA, USA]", rowTexts(locations).toString());

        // done leaves edit mode, and once more closes the screen
        locations.findViewById(R.id.locations_done).performClick();
        assertFalse(locations.isFinishing());
        // Out of edit mode, the set-home button is back on the San Diego row.
        assertEquals(View.VISIBLE, list(locations).getChildAt(1).findViewById(R.id.location_set_home).getVisibility());
        locations.findViewById(R.id.locations_done).performClick();
        assertTrue(locations.isFinishing());
    }

    /*************************** helpers ****************************/

    private static ViewGroup list(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.locations_list);
    }

    private static String rowText(Activity activity, int row) {
        // Reads a row's location_description; row counts child views, so row 0 is the phone's own
        // place.
        return ((TextView) list(activity).getChildAt(row).findViewById(R.id.location_description)).getText().toString();
    }

    /**
     * Row texts in order, shaped for comparison with a list's toString.
     */
    private static List<String> rowTexts(Activity activity) {
        final List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            texts.add(rowText(activity, i));
        }
        return texts;
    }

    /**
     * Text of a single view by id, such as the home header or the nickname field.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True when any report URL contains /Weather/Report/<id>? and null URLs are skipped; the
     * trailing ? keeps san-diego-ca from matching an id that merely begins with it. The list is
     * locked while iterating, as a synchronized list's iteration requires.
     */
    private static boolean reportOf(List<String> reportUrls, String locationId) {
        synchronized (reportUrls) {
            for (String url : reportUrls) {
                if (url != null && url.contains("/Weather/Report/" + locationId + "?")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static WeatherForecastDataProvider weatherDataProvider() {
        // The weather provider the app's data layer accessor hands out, to which the test adds its
        // own listener.
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        return app.getDataLayerAccessor().getWeatherDataProvider();
    }
}
