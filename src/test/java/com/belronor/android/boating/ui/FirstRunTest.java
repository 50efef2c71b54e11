/*
 * Robolectric tests that drive SplashScreen and MasterActivity through their lifecycles. Each test
 * then inspects three things: fragments found by tag, the intents recorded by each activity's
 * ShadowActivity, and two flags kept by the app. The two flags are the licence preference in
 * default shared preferences and the first-home-location setting in WSIAppUiSettings. Tests that
 * start past a stage set those flags first with acceptLicence and setFirstHomeLocationSelected.
 * Every lifecycle step or click is followed by idle, so that work posted to the main looper has
 * run before anything is asserted.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * A new user's first run: the launcher shows the licence (1010), then the first home location
 * (1011), then the main activity; a later start passes both; the main activity's tabs lead to
 * their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class FirstRunTest {

    @Test
    public void refusedLicenceStaysInForceAndAcceptedLicenceLeadsToTheHomeLocation() {
        // A null action is the plain launch; no stage has been passed yet.
        final SplashScreen refused = startSplashScreen(null);
        final Fragment licence = shownFragment(refused, "tag_license_agreement");
        final WebView text = (WebView) licence.getView().findViewById(R.id.agreement_content_web_view);
        final ShadowWebView shadowText = shadowOf(text);
        // The licence text comes from a raw resource addressed through an android_res URL. The
        // shadow records the last URL loaded instead of rendering it.
        assertEquals("file:///android_res/raw/license_agreement.html", shadowText.getLastLoadedUrl());

        licence.getView().findViewById(R.id.license_agreement_decline_btn).performClick();
        idle();
        assertTrue(refused.isFinishing());
        // With no next started activity, the refusal moved on neither to the location search nor
        // to the main activity.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(isLicenceAccepted());

        // the next start asks again
        final SplashScreen accepted = startSplashScreen(null);
        // A second SplashScreen in the same test reads the same preferences. The flag is still
        // false, so the licence fragment appears again.
        final Fragment licenceAgain = shownFragment(accepted, "tag_license_agreement");
        licenceAgain.getView().findViewById(R.id.license_agreement_accept_btn).performClick();
        idle();
        assertTrue(isLicenceAccepted());
        // After acceptance, the same splash stays open and shows the selection fragment in place
        // of the licence.
        assertNotNull(shownFragment(accepted, "tag_location_selection"));
        assertFalse(accepted.isFinishing());
    }

    @Test
    public void chosenHomeLocationReachesTheMainActivityOnce() {
        // With the licence flag preset, the splash opens straight on the location selection.
        acceptLicence();
        // The controller is kept, not just the activity, so the lifecycle can be driven again at
        // the end of the test.
        final ActivityController<SplashScreen> controller = startSplashScreenController(null);
        final SplashScreen splash = controller.get();
        final Fragment selection = shownFragment(splash, "tag_location_selection");

        final ShadowActivity shadowSplash = shadowOf(splash);
        final View enterLocation = selection.getView().findViewById(R.id.first_start_enter_location_btn);
        enterLocation.performClick();
        final Intent search = shadowSplash.getNextStartedActivityForResult().intent;
        assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra(LocationSearchActivity.FIRST_RUN_LOCATION_SELECT, false));

        // back from the search without a choice stays on the selection
        shadowSplash.receiveResult(search, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(splash.isFinishing());
        assertFalse(uiSettings().isFirstHomeLocationSelected());

        enterLocation.performClick();
        // The second attempt answers with result code 2002 and no data. The asserts below show
        // that this marks the home location chosen and starts MasterActivity.
        shadowSplash.receiveResult(shadowSplash.getNextStartedActivityForResult().intent, 2002, null);
        idle();
        assertTrue(uiSettings().isFirstHomeLocationSelected());
        final Intent main = shadowSplash.getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the init screen starting once more before it goes doesn't start a second main activity
        controller.pause().stop().restart().start();
        idle();
        // Each getNextStartedActivity call takes one recorded intent off the queue and returns
        // null once it is empty. The loop therefore checks every intent started after the first
        // MasterActivity.
        for (Intent started = shadowSplash.getNextStartedActivity(); started != null;
                started = shadowSplash.getNextStartedActivity()) {
            assertFalse(started.toString(),
                    MasterActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void phonePositionTakenAsHomeReachesTheMainActivity() {
        acceptLicence();
        final SplashScreen splash = startSplashScreen(null);
        final Fragment selection = shownFragment(splash, "tag_location_selection");

        selection.getView().findViewById(R.id.first_start_use_current_location_btn).performClick();
        idle();

        assertTrue(uiSettings().isFirstHomeLocationSelected());
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        // Taking the phone position sets the mobile location as home, rather than adding a
        // stationary one.
        assertTrue(app.getDataLayerAccessor().getLocationManager().isMobileLocationSetAsHome());
        // the skin's default place (no coordinates) is not left for the user to choose
        assertTrue(app.getDataLayerAccessor().getLocationManager().getStationaryLocations().isEmpty());
        final Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void laterStartGoesStraightToTheMainScreenOrBackToACallerWaitingForIt() {
        acceptLicence();
        // With both flags set, the splash has nothing left to ask and goes straight on.
        uiSettings().setFirstHomeLocationSelected();

        final SplashScreen launcher = startSplashScreen(null);
        final Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // the widget configuration launches the init screen for a result and waits for RESULT_OK
        final SplashScreen forResult = startSplashScreen("wsi.intent.action.framework.app.LAUNCH_INIT_SCREEN_FOR_RESULT");
        assertTrue(forResult.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertNull(shadowOf(forResult).getNextStartedActivity());
    }

    @Test
    public void alertNotificationOpenedOnTheInitScreenReachesTheMainActivity() {
        acceptLicence();
        uiSettings().setFirstHomeLocationSelected();

        final SplashScreen launcher = startSplashScreen(MasterActivity.ACTION_OPEN_ALERT_NOTIFICATION);
        final Intent main = shadowOf(launcher).getNextStartedActivity();
        // The alert action is passed on to the intent that starts the main activity.
        assertEquals(MasterActivity.ACTION_OPEN_ALERT_NOTIFICATION, main.getAction());
    }

    @Test
    public void mainActivityShowsTheSplashAndATabPressReachesItsDestination() {
        // setup() takes the activity through create, start, resume and visible before the looper
        // is idled.
        final MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
        idle();
        assertNotNull(shownFragment(main, "splash_fragment"));

        final View linksTab = findTab(main, "Links");
        assertNotNull("no Links tab", linksTab);
        linksTab.performClick();
        idle();

        assertNotNull(shownFragment(main, "web_page_fragment"));
        // Destination 9 is the one the Links tab leads to. The screen id and the navigator both
        // have to agree on it.
        assertEquals(9, main.getScreenId());
        assertTrue(main.getNavigator().isDestinationActive(9));
        // The splash fragment is still found by its tag after the tab press; it is only no longer
        // visible.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("splash_fragment").isVisible());
    }

    @Test
    public void topBarOpensTheLocationsAndTheSettingsForAResult() {
        final MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
        idle();
        final ShadowActivity shadowMain = shadowOf(main);

        main.findViewById(R.id.current_location_btn).performClick();
        assertEquals(LocationActivity.class.getName(),
                shadowMain.getNextStartedActivityForResult().intent.getComponent().getClassName());

        main.findViewById(R.id.top_controll_bar_settings_btn).performClick();
        final Intent settings = shadowMain.getNextStartedActivityForResult().intent;
        assertEquals(SettingsScreen.class.getName(), settings.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from 0. Here 0 is the destination the main
        // activity is on before any tab press.
        assertEquals(0, settings.getIntExtra("param_settings_screen_launched_from_destination", -1));
    }

    private static SplashScreen startSplashScreen(String action) {
        return startSplashScreenController(action).get();
    }

    private static ActivityController<SplashScreen> startSplashScreenController(String action) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // A null action leaves the intent with no action, as on a plain launch.
        intent.setAction(action);
        final ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, intent).setup();
        // Fragment transactions begun during setup may be posted; idling commits them before any
        // lookup by tag.
        idle();
        return controller;
    }

    private static Fragment shownFragment(FragmentActivity activity, String tag) {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        // Checking isAdded and not isDetached, beyond mere existence, rules out a fragment that is
        // still registered under its tag after being detached.
        assertTrue(tag, fragment.isAdded() && !fragment.isDetached());
        return fragment;
    }

    /**
     * Finds a tab by matching each holder child's title text. contentEquals compares the
     * CharSequence from getText by content. Returns null when no title matches.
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

    private static boolean isLicenceAccepted() {
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        // Reads the same key the app writes the licence flag under. When the key has never been
        // written, the default of false applies.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(
                app.getString(com.belronor.android.framework.app.R.string.license_agreement_key), false);
    }

    private static void acceptLicence() {
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is in place before the next SplashScreen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(
                app.getString(com.belronor.android.framework.app.R.string.license_agreement_key), true).commit();
    }

    private static WSIAppUiSettings uiSettings() {
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        // The settings object comes from the app's settings manager. Tests both set and read the
        // first-home-location flag through it.
        return app.getDataLayerAccessor().getSettingsManager().getSettings(WSIAppUiSettings.class);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now, including those posted by
        // clicks and fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
