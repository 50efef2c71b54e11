/*
 * Walks the app's first run end to end against a local server and prints each screen rather than
 * checking it. The walk goes from the launcher intent through the licence and a first-run location
 * search to the main activity. There the splash hands over to the map, and two tabs are pressed in
 * turn. Results cross between activities by hand: the intent the splash starts for a result is
 * captured, used to build the search activity, and the search's result code and intent are passed
 * back with receiveResult. Once the map is up, the choreographer is paused for the rest of the
 * run. From then on, time advances only through MapScreens.frames, which the helpers call while
 * they wait. The server is started before the walk and stopped after it, which also unpauses the
 * choreographer.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataService;
import com.belronor.android.framework.map.overlay.geodata.GeoDataLoadingService;
import com.belronor.android.framework.map.overlay.rasterlayer.TilesLoadingService;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.MapScreens;
import com.belronor.android.testsupport.ServicesPort;
import com.belronor.android.testsupport.ShadowXml;
import com.belronor.stubs.server.LocalServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Starts the app the way its launcher does, with the local server of stubs/ answering on port
 * 8089 (the address the shipped configuration names), and goes through a new user's first run:
 * licence, first home location (a search for "key" through the server, first place taken), main
 * screen, the map it opens on, two tabs. It prints what each screen shows. Not a test of its own
 * (the name keeps it out of a plain test run); start it with
 *
 *     mvn -B -q test -Dtest=FirstRunWalkthrough
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class FirstRunWalkthrough {

    /**
     * The walk takes the first result for this query, so everything after the search depends on
     * what the server answers for it.
     */
    private static final String SEARCH_QUERY = "key";

    /** The names of GoogleMap's MAP_TYPE_ values. */
    private static final String[] MAP_TYPES = { "none", "normal", "satellite", "terrain", "hybrid" };

    /**
     * A fresh server per run, started in startServer and stopped in stopServer.
     */
    private LocalServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ServicesPort.startLocalServer();
        print("Local server at " + mServer.getBaseUrl());
        // the map's data services, as the platform binds the manifest's services
        MapScreens.bindServices(OverlayDataService.class, GeoDataLoadingService.class, TilesLoadingService.class);
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Undoes the setPaused(true) from firstRun, even when the walk fails partway, so the
        // paused state does not outlast this run.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void firstRun() throws Exception {
        // An explicit class with the MAIN action and the LAUNCHER category, as a home screen would
        // send it.
        final Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        idle();

        // 1010: the licence
        final Fragment licence = shown(splash, "tag_license_agreement");
        print("");
        print("== Licence agreement (init screen, destination 1010)");
        printTexts(licence.getView(), "  ");
        print("  licence text (" + shadowOf((android.webkit.WebView) licence.getView()
                .findViewById(R.id.agreement_content_web_view)).getLastLoadedUrl() + "):");
        // The licence body, read from its raw resource with the markup stripped.
        print("    " + readRawText("license_agreement"));
        print("  -> Accept");
        licence.getView().findViewById(R.id.license_agreement_accept_btn).performClick();
        idle();

        // 1011: the first home location
        final Fragment selection = shown(splash, "tag_location_selection");
        print("");
        print("== First home location (init screen, destination 1011)");
        printTexts(selection.getView(), "  ");
        print("  -> " + ((Button) selection.getView().findViewById(R.id.first_start_enter_location_btn)).getText());
        selection.getView().findViewById(R.id.first_start_enter_location_btn).performClick();
        // Robolectric does not start the requested activity. The captured intent is used both to
        // build the search and to route its answer back.
        final ShadowActivity.IntentForResult searchIntent = shadowOf(splash).getNextStartedActivityForResult();

        // the search, in first run mode
        final LocationSearchActivity search =
                Robolectric.buildActivity(LocationSearchActivity.class, searchIntent.intent).setup().get();
        idle();
        print("");
        print("== Location search (first run mode)");
        final TextView searchBox = (TextView) search.findViewById(R.id.location_search_box);
        searchBox.setText(SEARCH_QUERY);
        print("  typed '" + SEARCH_QUERY + "' -> search");
        search.findViewById(R.id.location_search_button).performClick();
        final ListView results = (ListView) search.findViewById(R.id.new_location_list);
        // The results arrive from the server, so the list is polled until it fills or the deadline
        // passes.
        waitFor(results);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            print("  " + (i + 1) + ". " + results.getAdapter().getItem(i));
        }
        print("  -> " + results.getAdapter().getItem(0));
        // Clicks position 0 with no view and id 0, choosing the first result.
        results.performItemClick(null, 0, 0);
        idle();
        print("  search answers " + shadowOf(search).getResultCode());
        // The two activities are not linked under Robolectric, so the search's result code and
        // data are handed to the splash's onActivityResult here.
        shadowOf(splash).receiveResult(searchIntent.intent, shadowOf(search).getResultCode(),
                shadowOf(search).getResultIntent());
        idle();

        // the main activity
        final Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the first run did not start the main activity", mainIntent);
        assertEquals(MasterActivity.class.getName(), mainIntent.getComponent().getClassName());
        print("");
        print("== Main activity (" + mainIntent.getComponent().getShortClassName() + "); init screen finishing: "
                + splash.isFinishing());
        // Building the main activity from the intent the splash started keeps that intent's action
        // and extras.
        final MasterActivity main = Robolectric.buildActivity(MasterActivity.class, mainIntent).setup().get();
        // the window showing, which Robolectric doesn't tell the views of (the location bar reads
        // the current location then)
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idle();
        shown(main, "splash_fragment");
        final ImageView sponsor = (ImageView) main.findViewById(R.id.splash_sponsor_image);
        print("  splash (destination 0) shown; sponsor image "
                + (sponsor.getVisibility() == View.VISIBLE ? "shown" : "not shown"));
        printTopBar(main);

        // the splash leads to the screen shown before: the map (destination 1) on a first run. The
        // map's GL view asks for a frame on every frame, so from here the choreographer is paused
        // and the clock moved on frame by frame
        ShadowChoreographer.setPaused(true);
        // After the pause, the splash is given 3000 of frame time to lead on. The destination
        // printed next shows where it went.
        MapScreens.frames(3000);
        print("  after the splash: destination " + main.getScreenId());
        // Destination 1 is the map.
        assertTrue(main.getNavigator().isDestinationActive(1));
        printMap(main);

        pressTab(main, "Now");
        print("  destination " + main.getScreenId() + " on screen");
        assertTrue(main.getNavigator().isDestinationActive(14));
        printScreen(main, "now_fragment");

        pressTab(main, "10 Day");
        print("  destination " + main.getScreenId() + " on screen");
        assertTrue(main.getNavigator().isDestinationActive(2));
        printScreen(main, "10_day_fragment");
    }

    /**
     * What the map screen shows: the camera over the current location and the map type, which the
     * view tree doesn't tell, then the zoom buttons, the legend, the control bar and under it the
     * weather bar (the sky icon, the temperature, the next six hours).
     */
    private static void printMap(MasterActivity main) throws InterruptedException {
        // Waiting for the weather first lets the weather bar fill before it is read.
        waitForWeather();
        final Location current = ((BoatingApp) RuntimeEnvironment.getApplication()).getDataLayerAccessor()
                .getLocationManager().getCurrentLocation();
        final View content = main.findViewById(R.id.map_fragment_content);
        final WSIMapView mapView = MapScreens.mapView(main);
        final GoogleMap map = MapScreens.googleMap(main);
        final CameraPosition camera = map.getCameraPosition();
        // Locale.US keeps the decimal point a '.' whatever the default locale is.
        print(String.format(Locale.US, "    map (%d x %d px) centred on %.4f, %.4f, zoom %.0f; %s is at %.4f, %.4f",
                mapView.getWidth(), mapView.getHeight(), camera.target.latitude, camera.target.longitude,
                camera.zoom, current.getCity(), current.getGeoPoint().latitude, current.getGeoPoint().longitude));
        print("    map type: " + MAP_TYPES[map.getMapType()] + " (the map settings' "
                + ((BoatingApp) RuntimeEnvironment.getApplication()).getDataLayerAccessor().getSettingsManager()
                        .getSettings(WSIMapSkinSettings.class).getMapViewType() + ")");
        print("    zoom buttons: " + join(controls(content.findViewById(R.id.zoom_controls), new ArrayList<String>())));
        print("    legend " + (content.findViewById(R.id.legend_image).getVisibility() == View.VISIBLE
                ? "shown" : "hidden"));
        final ViewGroup bar = (ViewGroup) content.findViewById(R.id.map_control_bar);
        final TextView frame = (TextView) bar.findViewById(R.id.map_control_bar_time_label);
        // The time label shows "--:--" until a radar frame has been placed, so the wait ends once
        // a frame time appears.
        MapScreens.waitFor(() -> !"--:--".equals(frame.getText().toString()));
        print("    radar layer: frame of " + frame.getText() + " from the local server, "
                + MapScreens.onMap(map, "mTileOverlays").size() + " tile overlay(s) on the map");
        // Only the bar's first child is walked for the control bar's listing.
        print("    control bar: " + join(controls(bar.getChildAt(0), new ArrayList<String>())));
        print("    weather bar: " + join(controls(bar.findViewById(R.id.map_control_bar_current_day_summary_image),
                new ArrayList<String>())) + " | "
                + ((TextView) bar.findViewById(R.id.map_control_bar_current_day_summary_temperature)).getText()
                + " | " + ((TextView) bar.findViewById(R.id.map_control_bar_six_hour_forecast_label)).getText() + " "
                + ((TextView) bar.findViewById(R.id.map_control_bar_six_hour_forecast_value)).getText().toString().trim());
    }

    /** The texts of the screen on display, once the weather of the current location is in. */
    private static void printScreen(MasterActivity main, String tag) throws InterruptedException {
        // Texts are joined with " | " and wrapped near 90 characters. For example, a 30-character
        // line followed by a 65-character text gives 95, which is over 90. The line is printed and
        // the text starts a new one. A text longer than 90 on an empty line is still appended,
        // since the check needs a non-empty line.
        waitForWeather();
        final StringBuilder line = new StringBuilder();
        for (String text : texts(shown(main, tag).getView(), new ArrayList<String>())) {
            if (line.length() > 0 && line.length() + text.length() > 90) {
                print("    " + line);
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " | " : "").append(text);
        }
        print("    " + line);
    }

    private static void waitForWeather() throws InterruptedException {
        // Polls for up to 20 seconds, every 50 ms. Sleeping lets the network threads run, and
        // frames moves the paused clock so posted work runs. A timeout does not fail the walk: the
        // 200 extra frames follow either way and printing goes on.
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end
                && ((BoatingApp) RuntimeEnvironment.getApplication()).getDataLayerAccessor()
                        .getWeatherDataProvider().getWeatherInfoForCurrentLocation() == null) {
            Thread.sleep(50);
            MapScreens.frames(50);
        }
        MapScreens.frames(200);
    }

    /** The shown texts and, named by their ids, the shown buttons and images under a view. */
    private static List<String> controls(View view, List<String> found) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                final CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    found.add(text.toString().trim());
                }
            } else if (view instanceof ImageView || view instanceof SeekBar) {
                found.add("[" + view.getResources().getResourceEntryName(view.getId()) + "]");
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    controls(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
        return found;
    }

    /**
     * Puts " | " between parts and nothing before the first. An empty list gives an empty string.
     */
    private static String join(List<String> parts) {
        final StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(joined.length() > 0 ? " | " : "").append(part);
        }
        return joined.toString();
    }

    /**
     * Like controls but for texts only: images are skipped, and texts are kept untrimmed, with
     * only empty ones dropped.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                final CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    found.add(text.toString());
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
        return found;
    }

    private static void pressTab(Activity main, String title) {
        final View tab = findTab(main, title);
        assertNotNull("no " + title + " tab", tab);
        print("  -> tab '" + title + "'");
        // The choreographer is paused by now, so the click's work is run by moving frames forward
        // instead of idling.
        tab.performClick();
        MapScreens.frames(500);
    }

    /**
     * Prints the location bar's text and each tab's title. A tab's alert-indicator state is added
     * when it has a badge view.
     */
    private static void printTopBar(Activity main) {
        final TextView location = (TextView) main.findViewById(R.id.current_location_btn);
        print("  location bar: " + location.getText());
        final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.navigation_bar_content_holder);
        final StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_text);
            if (text != null) {
                if (titles.length() > 0) {
                    titles.append(" | ");
                }
                titles.append(text.getText());
                final View badge = tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_badge);
                if (badge != null) {
                    titles.append(badge.getVisibility() == View.VISIBLE ? " (alert indicator on)" : " (alert indicator off)");
                }
            }
        }
        print("  tabs: " + titles);
    }

    /**
     * Finds a tab by its title text, as in the plain tests; returns null when no tab matches.
     */
    private static View findTab(Activity activity, String title) {
        final ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.navigation_bar_content_holder);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_text);
            if (text != null && title.contentEquals(text.getText())) {
                return tabs.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Prints as it walks instead of collecting. Buttons are checked inside the TextView branch and
     * printed in brackets.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                print(indent + (view instanceof Button ? "[" + text + "]" : text));
            }
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static String readRawText(String name) {
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        // An unknown name gives id 0, which openRawResource does not accept.
        final int id = app.getResources().getIdentifier(name, "raw", app.getPackageName());
        final InputStream in = app.getResources().openRawResource(id);
        // The \A delimiter makes the whole stream a single token. An empty stream has no token and
        // yields an empty string.
        final Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        final String html = scanner.hasNext() ? scanner.next() : "";
        // Closing the scanner also closes the resource stream under it.
        scanner.close();
        // Tags become spaces, then whitespace runs collapse. For example,
        // "<p>Terms</p>\n<p>apply</p>" becomes "Terms apply".
        return html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
    }

    private static Fragment shown(FragmentActivity activity, String tag) {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Unlike the plain tests, this checks only that the tag is registered, not that the
        // fragment is attached.
        assertNotNull(tag + " is not shown", fragment);
        return fragment;
    }

    private static void waitFor(ListView results) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        // Results posted to the main looper reach the adapter only when it is idled, hence idle on
        // every pass. The list must already have an adapter, since getAdapter is called on the
        // first check.
        while (results.getAdapter().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("the search found nothing", !results.getAdapter().isEmpty());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
