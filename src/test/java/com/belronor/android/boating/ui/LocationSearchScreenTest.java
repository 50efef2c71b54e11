/*
 * Drives the location search screen through Robolectric against the local server. Each test types
 * a query, waits for the result list, taps an entry and then checks the app's location manager and
 * whether the screen finished or with which result code. All tests share the server that setup
 * starts and teardown stops. Each reads the manager through LocationScreens after idling the main
 * looper, because the screen's work lands there as posted tasks.
 */
package com.belronor.android.boating.ui;

import static com.belronor.android.boating.ui.LocationScreens.idle;
import static com.belronor.android.boating.ui.LocationScreens.locationManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The location search of the app started with the shipped configuration, the local server of
 * stubs/ answering on the port that configuration names: the places found are listed and the one
 * chosen goes into the app's location manager (as the only home in first run mode); an empty query
 * and a query without match; the locations screen's add button leads there and lists the place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BoatingApp.class, shadows = ShadowXml.class)
public class LocationSearchScreenTest {

    /**
     * Started before and stopped after each test, so no test sees a server another one left
     * running.
     */
    private LocalServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = LocationScreens.startServerWithPhoneLocationOn();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /*************************** search ****************************/

    @Test
    public void searchListsThePlacesFoundAndTheChosenOneIsAdded() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the query is typed.
        final LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        final ListView results = search(search, "ca");

        final List<String> found = new ArrayList<String>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            found.add(((Location) results.getAdapter().getItem(i)).getId());
        }
        // Ids in adapter order: position 0 is San Diego and position 1 is Sausalito, which the
        // click below relies on.
        assertEquals("[san-diego-ca, sausalito-ca]", found.toString());

        // Taps position 1, sausalito-ca; idle() then lets the choice reach the manager before the
        // screen's finish is checked.
        results.performItemClick(null, 1, 1);
        idle();
        assertTrue(search.isFinishing());
        final Location added = locationManager().getLocation("sausalito-ca");
        assertNotNull(added);
        assertEquals("Sausalito, CA, USA", added.getLongDescription(false));
        // an added place is neither home nor current yet
        assertEquals("02110", locationManager().getHomeLocation().getId());
        assertEquals("02110", locationManager().getCurrentLocation().getId());
    }

    @Test
    public void inFirstRunModeThePlaceChosenBecomesTheOnlyHomeAndTheSearchAnswers2002() throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class);
        intent.putExtra(LocationSearchActivity.FIRST_RUN_LOCATION_SELECT, true);
        final LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, intent)
                .setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.location_search_back).getVisibility());

        // The query 33040 gives key-west-fl as its first hit, which is chosen at position 0.
        search(search, "33040").performItemClick(null, 0, 0);
        idle();

        assertEquals(2002, shadowOf(search).getResultCode());
        assertEquals("key-west-fl", locationManager().getHomeLocation().getId());
        // the skin's default place, home before, is gone
        assertNull(locationManager().getLocation("02110"));
    }

    @Test
    public void anEmptyQueryAsksForTextAndAQueryWithoutMatchSaysNothingWasFound() throws Exception {
        final LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        final InputMethodManager keyboard = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        final ListView results = (ListView) search.findViewById(R.id.new_location_list);

        // The keyboard is hidden first, so finding it visible after the click shows that the empty
        // search raised it.
        keyboard.hideSoftInputFromWindow(search.findViewById(R.id.location_search_box).getWindowToken(), 0);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        search.findViewById(R.id.location_search_button).performClick();
        idle();
        assertTrue("the keyboard is not raised for an empty query", shadowOf(keyboard).isSoftInputVisible());
        assertTrue(results.getAdapter().isEmpty());
        assertNull(ShadowToast.getLatestToast());

        ((TextView) search.findViewById(R.id.location_search_box)).setText("Atlantis");
        search.findViewById(R.id.location_search_button).performClick();
        // Polls every 50 ms for up to 20 s, idling the looper each round so the server's answer
        // and the toast it triggers are delivered; if time runs out, the assertion below fails.
        final long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(search.getString(R.string.cannot_found_location_mes), ShadowToast.getTextOfLatestToast());
        assertTrue(results.getAdapter().isEmpty());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(search.isFinishing());
        // Only the one stationary place from before is kept, so the failed search added nothing.
        assertEquals(1, locationManager().getStationaryLocations().size());
    }

    @Test
    public void addOpensTheSearchAndThePlaceAddedThereIsListedOnReturn() throws Exception {
        final ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        final LocationActivity locations = controller.get();
        // Before anything is added, the list holds just the phone's own place.
        assertEquals("[" + locations.getString(R.string.locations_current_location_item) + "]",
                rowTexts(locations).toString());

        locations.findViewById(R.id.locations_add).performClick();
        // The add button only starts an intent; the test builds the search activity from that same
        // intent to follow it.
        final Intent searchIntent = shadowOf(locations).getNextStartedActivity();
        assertEquals(LocationSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        // Pausing and stopping the locations screen mirrors it going to the background while the
        // search runs.
        controller.pause().stop();

        final LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, searchIntent)
                .setup().get();
        search(search, "newport").performItemClick(null, 0, 0);
        idle();

        // Bringing it back through restart, start and resume rebuilds its list, which now ends
        // with the place added.
        controller.restart().start().resume();
        assertEquals("[" + locations.getString(R.string.locations_current_location_item) + ", Newport, RI, USA]",
                rowTexts(locations).toString());
    }

    /*************************** helpers ****************************/

    /**
     * Types the query, presses search and waits for the places found.
     */
    private static ListView search(LocationSearchActivity search, String query) throws InterruptedException {
        ((TextView) search.findViewById(R.id.location_search_box)).setText(query);
        search.findViewById(R.id.location_search_button).performClick();
        final ListView results = (ListView) search.findViewById(R.id.new_location_list);
        // Waits up to 20 s, polling every 50 ms and idling the main looper, until the adapter is
        // no longer empty; a query with no result fails the assertion below, with the query in its
        // message.
        final long end = System.currentTimeMillis() + 20000;
        while (results.getAdapter().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertFalse("nothing found for " + query, results.getAdapter().isEmpty());
        return results;
    }

    private static ViewGroup list(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.locations_list);
    }

    /**
     * Reads the location_description text of the row-th child of the locations list; rows are the
     * list's child views in order, not adapter items.
     */
    private static String rowText(Activity activity, int row) {
        return ((TextView) list(activity).getChildAt(row).findViewById(R.id.location_description)).getText().toString();
    }

    /**
     * Collects each row's text in order, for comparison with a list's toString such as [A, B].
     */
    private static List<String> rowTexts(Activity activity) {
        final List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            texts.add(rowText(activity, i));
        }
        return texts;
    }
}
