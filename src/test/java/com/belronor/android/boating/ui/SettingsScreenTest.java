/*
 * Robolectric tests that drive the settings activity through its five tab fragments. Each test
 * launches the activity with a target tab extra, clicks views inside the tabs, and checks the
 * settings objects returned by the activity's settings manager. open() builds a new activity and
 * idles the main looper so posted fragment work finishes. content() finds a tab's view among the
 * support fragment manager's fragments, and viewWithText() searches a view tree breadth-first for
 * a label. The settings objects outlive a single screen, so a second open() shows what an earlier
 * screen stored, and several tests rely on that to check persistence.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.fragment.MapAlertsSettingsFragment;
import com.belronor.android.boating.ui.fragment.MapOverlaysSettingsFragment;
import com.belronor.android.boating.ui.fragment.MapRasterLayersSettingsFragment;
import com.belronor.android.boating.ui.fragment.MapSettingsFragment;
import com.belronor.android.boating.ui.fragment.OtherSettingsFragment;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragment;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen of the app the manifest names, over the shipped configuration: it opens on
 * the tab asked for and gives it back when done, and a choice made on a tab is kept in the
 * settings, where the screens and the map read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class SettingsScreenTest {

    /**
     * Refetched before every test; every screen opened by the tests is launched against this
     * application instance.
     */
    private BoatingApp mApp;

    @Before
    public void initApp() {
        mApp = (BoatingApp) RuntimeEnvironment.getApplication();
        // Runs queued main-looper work first, so the init guardian can report completion; without
        // it the assertion below can fail even though initialization is only pending.
        idle();
        assertTrue(mApp.getInitGuardian().isInitialized());
    }

    @Test
    public void opensOnTheRequestedTabAndDoneGivesBackTheOpenTab() {
        // Index 2 rather than 0, so the assertion below proves the extra picks the page and not
        // the pager's default.
        final SettingsScreen screen = open(2);
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.settings_screen_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(screen.getResources().getStringArray(R.array.settings_tab_titles)[1],
                pager.getAdapter().getPageTitle(1));
        assertEquals(2, pager.getCurrentItem());

        // The page is switched before Done, so the result must carry 4, the page open at that
        // moment, not the launch index 2.
        pager.setCurrentItem(4);
        screen.findViewById(R.id.settings_done_button).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A default of -1 makes a missing extra fail the equality instead of passing as 0.
        assertEquals(4, shadowOf(screen).getResultIntent()
                .getIntExtra("param_settings_screen_finished_with_opened_tab_index", -1));
    }

    @Test
    public void temperatureUnitPickedOnTheOtherTabIsUsedInFormattingAndShownNextTime() {
        final SettingsScreen screen = open(3);
        final WSIMapMeasurementUnitsSettings units = settings(screen).getSettings(WSIMapMeasurementUnitsSettings.class);
        final ViewGroup temperature = (ViewGroup) content(screen, OtherSettingsFragment.class)
                .findViewById(R.id.settings_other_switch_temperature);
        // Child 1 is expected to be the Celsius button; the label check on the next line guards
        // that index before it is clicked.
        final RadioButton celsius = (RadioButton) temperature.getChildAt(1);
        assertEquals(screen.getString(R.string.settings_temp_unit_c), celsius.getText().toString());

        celsius.performClick();

        assertEquals(TemperatureUnit.C, units.getCurrentTemperatureUnits());
        // The formatter is given the same units object the click changed, so the expected text, 10
        // followed by the framework's Celsius sign, shows it reads the stored unit.
        assertEquals("10" + screen.getString(com.belronor.android.framework.R.string.degree_c_sign),
                StringsHelper.getTemperatureString(screen.getResources(), 50f, 10f, false, null, units));

        // a unit-dependent legend with units of no one system: the default system's, the units kept
        final Layer wind = settings(screen).getSettings(WSIMapRasterLayerOverlaySettings.class)
                .getMapLayers().get("WindSpeed");
        // The legend name ends in mph even though Celsius is current; the next line checks that
        // asking for the legend did not overwrite the stored temperature unit.
        assertEquals("legendswindspeed_mph", wind.getLegendImageName(units));
        assertEquals(TemperatureUnit.C, units.getCurrentTemperatureUnits());

        // A new screen instance must read the unit back from the settings; both buttons are
        // checked so that a state with both or neither checked fails.
        final SettingsScreen reopened = open(3);
        final ViewGroup shown = (ViewGroup) content(reopened, OtherSettingsFragment.class)
                .findViewById(R.id.settings_other_switch_temperature);
        assertTrue(((RadioButton) shown.getChildAt(1)).isChecked());
        assertFalse(((RadioButton) shown.getChildAt(0)).isChecked());
    }

    @Test
    public void layerPickedInTheGridBecomesTheMapLayerAndPickingItAgainFallsBackToNone() {
        final SettingsScreen screen = open(0);
        // Identity checks below compare the adapter's own Layer objects with what the settings
        // hold, not equal copies.
        final WSIMapRasterLayerOverlaySettings layers = settings(screen).getSettings(WSIMapRasterLayerOverlaySettings.class);
        final GridView grid = (GridView) content(screen, MapRasterLayersSettingsFragment.class)
                .findViewById(R.id.settings_screen_layers_tab_content_container);
        // the grid opens with the "None" layer first and the first configured layer (Radar) as the map layer
        assertSame(grid.getAdapter().getItem(1), layers.getCurrentMapLayer());
        final Layer satellite = (Layer) grid.getAdapter().getItem(2);

        // The click passes no view and an id of 0; the test relies on position 2 alone.
        grid.performItemClick(null, 2, 0);
        assertSame(satellite, layers.getCurrentMapLayer());

        // picked again, it falls back to the first item, "None": no map layer
        grid.performItemClick(null, 2, 0);
        // Item 0 is the placeholder whose identifier is NONE, yet the settings hold null rather
        // than that object.
        assertEquals("NONE", ((Layer) grid.getAdapter().getItem(0)).getLayerID().getLayerIdentifier());
        assertNull(layers.getCurrentMapLayer());
    }

    @Test
    public void layerWarningTickedDontShowAgainIsNotShownAgainUntilItsTextChanges() {
        final SettingsScreen screen = open(0);
        final GridView grid = (GridView) content(screen, MapRasterLayersSettingsFragment.class)
                .findViewById(R.id.settings_screen_layers_tab_content_container);
        final Layer layer = (Layer) grid.getAdapter().getItem(2);
        // The text is set on the adapter's own Layer object, so the click below has a warning to
        // show.
        layer.setWarningText("Not for navigation");

        grid.performItemClick(null, 2, 0);
        // shownWarning runs pending fragment transactions before the lookup, because the dialog is
        // added through a transaction.
        WarningDialogFragment dialog = shownWarning(screen);
        assertNotNull(dialog);
        // The "don't show again" box must be ticked before OK for a preference entry to be
        // written.
        dialog.getCheckedTextView().performClick();
        assertTrue(dialog.getCheckedTextView().isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal run so the next lookup finds no dialog.
        idle();
        assertNull(shownWarning(screen));
        // One entry per layer, keyed by the resource prefix plus the layer identifier; only its
        // presence is checked, not its value.
        final String key = screen.getString(R.string.show_layer_warning_prefix)
                + layer.getLayerID().getLayerIdentifier();
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(mApp).getString(key, null));

        // Picking None and then the layer again repeats the pick; with the entry stored and the
        // text unchanged, no dialog appears.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        assertNull(shownWarning(screen));

        // Changing the text stops the stored entry from suppressing the dialog, so the same pick
        // shows it again.
        layer.setWarningText("Not for navigation; check local notices");
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        dialog = shownWarning(screen);
        assertNotNull(dialog);
        // left unticked, OK forgets the earlier tick
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getString returns its null default here, so OK with the box unticked removed the entry.
        assertNull(PreferenceManager.getDefaultSharedPreferences(mApp).getString(key, null));
    }

    @Test
    public void overlaySwitchedOnTheOverlaysTabIsKeptAndFollowedAndWarningsAreLeftToTheAlertsTab() {
        final SettingsScreen screen = open(1);
        final WSIMapGeoDataOverlaySettings overlays = settings(screen).getSettings(WSIMapGeoDataOverlaySettings.class);
        final View tab = content(screen, MapOverlaysSettingsFragment.class);
        final GeoOverlay buoys = overlayNamed(overlays, "Buoys");
        // The starting state is read first, so the test holds whichever way the shipped
        // configuration sets Buoys.
        final boolean wasOn = overlays.isOverlayEnabled(buoys.getOverlayIdentifier());

        // The cast assumes the view carrying the label is itself the checkable item.
        final Checkable buoysItem = (Checkable) viewWithText(tab, "Buoys");
        assertEquals(wasOn, buoysItem.isChecked());
        ((View) buoysItem).performClick();

        assertEquals(!wasOn, buoysItem.isChecked());
        assertEquals(!wasOn, overlays.isOverlayEnabled(buoys.getOverlayIdentifier()));
        // Alert-type overlays must be absent from this tab; the alerts-tab test checks the
        // reverse.
        assertNull(viewWithText(tab, "Weather Alerts"));
        assertNull(viewWithText(tab, "Coastal Warnings"));

        // switched elsewhere (as a raster layer does with its additional overlays), the item follows
        overlays.setGeoOverlayEnabled(buoys, wasOn, null);
        // The item changes with no click, so the tab must listen to the settings object rather
        // than only write to it.
        assertEquals(wasOn, buoysItem.isChecked());
    }

    @Test
    public void categoryPickedForAnOverlayIsTheOneShownAndNoneTurnsItOff() {
        final SettingsScreen screen = open(1);
        final WSIMapGeoDataOverlaySettings overlays = settings(screen).getSettings(WSIMapGeoDataOverlaySettings.class);
        final View tab = content(screen, MapOverlaysSettingsFragment.class);
        final GeoOverlay wind = overlayNamed(overlays, "Wind Motion");

        // Clicking a category label enables the whole overlay with that category; the Surface
        // check shows only one category is checked at a time.
        viewWithText(tab, "Jet Stream").performClick();
        assertEquals("Jet Stream", overlays.getEnabledGeoOverlayCategory(wind).getName());
        assertTrue(overlays.isOverlayEnabled(wind.getOverlayIdentifier()));
        assertTrue(((Checkable) viewWithText(tab, "Jet Stream")).isChecked());
        assertFalse(((Checkable) viewWithText(tab, "Surface")).isChecked());

        // The None item is found by the shared name of GeoOverlayCategory.NONE; clicking it
        // disables the overlay and unchecks Jet Stream.
        viewWithText(tab, GeoOverlayCategory.NONE.getName()).performClick();
        assertFalse(overlays.isOverlayEnabled(wind.getOverlayIdentifier()));
        assertFalse(((Checkable) viewWithText(tab, "Jet Stream")).isChecked());
    }

    @Test
    public void warningTypeSwitchedOffOnTheAlertsTabIsNoLongerOnTheMap() {
        final SettingsScreen screen = open(2);
        final WSIMapGeoDataOverlaySettings overlays = settings(screen).getSettings(WSIMapGeoDataOverlaySettings.class);
        final View tab = content(screen, MapAlertsSettingsFragment.class);
        final GeoOverlay alerts = overlayNamed(overlays, "Weather Alerts");
        // Confirms the overlay found by name has the weather-alert type, and that the shipped
        // configuration starts with it enabled.
        assertEquals(GeoDataType.WEATHER_ALERT, alerts.getType());
        assertTrue(overlays.isOverlayEnabled(alerts.getOverlayIdentifier()));
        assertNotNull(viewWithText(tab, "Coastal Warnings"));
        // Mirrors the overlays tab: general overlays are absent here.
        assertNull(viewWithText(tab, "Buoys"));

        viewWithText(tab, "Weather Alerts").performClick();

        assertFalse(overlays.isOverlayEnabled(alerts.getOverlayIdentifier()));
        // A freshly opened screen's tab must show the stored off state.
        final View reopened = content(open(2), MapAlertsSettingsFragment.class);
        assertFalse(((Checkable) viewWithText(reopened, "Weather Alerts")).isChecked());
    }

    @Test
    public void locationOverlayAndMapTypePickedOnTheMapTabAreWhatTheMapReads() {
        final SettingsScreen screen = open(4);
        final View tab = content(screen, MapSettingsFragment.class);
        final WSIMapLocationBasedOverlaySettings location =
                settings(screen).getSettings(WSIMapLocationBasedOverlaySettings.class);

        final ViewGroup lbo = (ViewGroup) tab.findViewById(R.id.settings_map_lbo_type_switch);
        // Child 2 selects the compass. Child 1 is clicked next, and the two checks after it show
        // that rings and compass do not stay on together.
        lbo.getChildAt(2).performClick();
        assertEquals(WSILocationBasedOverlayFeature.COMPASS, location.getCurrentLocationBasedOverlayFeature());
        lbo.getChildAt(1).performClick();
        assertTrue(location.isRingsOverlayEnabled());
        assertFalse(location.isCompassEnabled());

        final ViewGroup mapTypes = (ViewGroup) tab.findViewById(R.id.settings_map_map_type_type_switch);
        // Child 2 of the map type switch is expected to select the satellite map.
        mapTypes.getChildAt(2).performClick();
        assertEquals(WSIMapType.SATELLITE, settings(screen).getSettings(WSIMapSkinSettings.class).getMapViewType());

        // a touch that leaves the slider where it was stores the slider's own value
        final WSIMapRasterLayerOverlaySettings layers = settings(screen).getSettings(WSIMapRasterLayerOverlaySettings.class);
        // Zero is stored and a new screen is opened, so the equality below depends on the slider
        // listener writing back the slider's own progress.
        layers.setCurrentLayerTransparency(0);
        final SettingsScreen reopened = open(4);
        final View reopenedTab = content(reopened, MapSettingsFragment.class);
        final SeekBar slider = (SeekBar) reopenedTab.findViewById(R.id.current_layer_transparency_setter);
        // The shadow exposes the listener set on the SeekBar; calling only onStopTrackingTouch
        // simulates a touch that ends without moving the thumb.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(slider.getProgress(), layers.getCurrentLayerTransparency());

        // the shipped configuration has no basemap layer to toggle
        assertEquals(View.GONE, tab.findViewById(R.id.settings_map_other_marine_charts_toggle).getVisibility());
    }

    private SettingsScreen open(final int tab) {
        // Each call builds a separate activity; earlier screens are left running.
        final Intent intent = new Intent(mApp, SettingsScreen.class)
                .putExtra("param_settings_screen_launched_with_target_tab_index", tab);
        // setup() takes the activity through create, start, resume and visible.
        final ActivityController<SettingsScreen> controller =
                Robolectric.buildActivity(SettingsScreen.class, intent).setup();
        // Idling afterwards lets fragment work posted during setup finish before callers read tab
        // views.
        idle();
        return controller.get();
    }

    private static WSIAppSettingsManager settings(final SettingsScreen screen) {
        return screen.getSettingsManager();
    }

    /** The content of the screen's tab of the given class (all five are kept alive). */
    private static View content(final SettingsScreen screen, final Class<? extends Fragment> type) {
        // Searches by fragment class, so it works whichever page the pager shows; the first match
        // wins.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                assertNotNull(fragment.getView());
                return fragment.getView();
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no tab " + type.getSimpleName());
        return null;
    }

    private static WarningDialogFragment shownWarning(final SettingsScreen screen) {
        // Flushes pending transactions so that a dialog just shown or just dismissed is reflected
        // in the lookup.
        screen.getSupportFragmentManager().executePendingTransactions();
        final WSIDialogFragment dialog = screen.getNavigator().getDialog(10017);
        // No dialog under that id yields null.
        return (dialog != null) ? dialog.asWarningDialogFragment() : null;
    }

    private static GeoOverlay overlayNamed(final WSIMapGeoDataOverlaySettings settings, final String name) {
        // Linear search by display name; the first exact match is returned.
        for (GeoOverlay overlay : settings.getGeoOverlays().getAvailableGeoOverlays()) {
            if (name.equals(overlay.getName())) {
                return overlay;
            }
        }
        fail("no overlay " + name);
        return null;
    }

    private static View viewWithText(final View root, final String text) {
        // The list is used as a FIFO queue, with remove(0) taking the oldest entry, so views are
        // visited level by level. The first TextView whose text equals the label exactly is
        // returned, and null is returned if none matches.
        final List<View> pending = new ArrayList<View>();
        pending.add(root);
        while (!pending.isEmpty()) {
            final View view = pending.remove(0);
            if ((view instanceof TextView) && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    pending.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Robolectric holds posted main-looper work until idle() is called; this runs everything
        // that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
