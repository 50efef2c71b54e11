/*
 * Checks the settings screen layouts by inflating them with a context themed the way the manifest
 * themes SettingsScreen, without starting that activity, under a plain Application.
 * screenContext() builds that context and asserts which theme it carries. The first test attaches
 * a minimal pager adapter, built from the settings_tab_titles array, to the screen's ViewPager and
 * TabPageIndicator, and checks the tab strip. The other tests check that the checkable layer item
 * forwards its state to its text, and that each tab layout holds the views its tab looks up, with
 * the expected types.
 */
package com.belronor.android.boating.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.widget.WSIRadioGroup;
import com.belronor.android.intellicast.R;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen's layouts under the theme the manifest gives SettingsScreen: the tab strip
 * shows the five tab titles of the pager, a layer of the grid is checked through its name, and
 * every view a tab looks up is in its layout with the type the tab casts it to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SettingsScreenLayoutsTest {

    @Test
    public void tabStripShowsTheFiveTabTitlesUnderTheScreensTheme() throws Exception {
        final Context context = screenContext();
        // The pager's page count comes from this array, so the later count of 5 tabs also checks
        // the array's length.
        final String[] titles = context.getResources().getStringArray(R.array.settings_tab_titles);
        final View screen = LayoutInflater.from(context).inflate(R.layout.settings_screen, null);
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.settings_screen_pager);
        // Pages are blank Views, and only the titles matter to the indicator.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added to the container.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        final TabPageIndicator indicator = (TabPageIndicator) screen.findViewById(R.id.settings_screen_titles);
        indicator.setViewPager(pager);
        // Setting the item on the indicator must also move the pager, which the check on
        // getCurrentItem() confirms is 3.
        indicator.setCurrentItem(3);

        // The indicator's first child holds one tab view per page; the tab at index 3 must read
        // "Other" and be selected.
        final ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        assertEquals("Other", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertTrue(tabs.getChildAt(3).isSelected());
        assertEquals(3, pager.getCurrentItem());
        // The done button is checked only for presence in the screen layout.
        assertTrue(screen.findViewById(R.id.settings_done_button) != null);
    }

    @Test
    public void layerItemIsCheckedThroughItsName() throws Exception {
        // The item's root view implements Checkable, and the test expects setChecked and toggle on
        // the root to reach the CheckedTextView that holds the name.
        final View item = LayoutInflater.from(screenContext()).inflate(R.layout.settings_screen_checkable_item, null);
        final CheckedTextView name = (CheckedTextView) item.findViewById(R.id.settings_screen_checkable_item_text);

        ((Checkable) item).setChecked(true);
        assertTrue(name.isChecked());
        ((Checkable) item).toggle();
        // After setChecked(true), a single toggle must turn off both the item and its text.
        assertTrue(!((Checkable) item).isChecked() && !name.isChecked());
    }

    @Test
    public void tabLayoutsHoldTheViewsTheirTabsLookUp() throws Exception {
        final LayoutInflater inflater = LayoutInflater.from(screenContext());

        final View layers = inflater.inflate(R.layout.fragment_map_raster_layers_settings, null);
        // instanceof is false for null, so each type assertion also proves that the id exists in
        // the layout.
        assertTrue(layers.findViewById(R.id.settings_screen_layers_tab_content_container) instanceof GridView);

        final View map = inflater.inflate(R.layout.fragment_map_settings, null);
        assertTrue(map.findViewById(R.id.current_layer_transparency_setter) instanceof SeekBar);
        assertTrue(map.findViewById(R.id.settings_map_other_marine_charts_toggle) instanceof CheckedTextView);
        // The disclaimer is checked only for presence, because its type is not fixed by the test.
        assertTrue(map.findViewById(R.id.settings_map_other_marine_charts_disclaimer) != null);
        assertTrue(map.findViewById(R.id.settings_map_lbo_type_switch) instanceof WSIRadioGroup);
        assertTrue(map.findViewById(R.id.settings_map_map_type_type_switch) instanceof WSIRadioGroup);

        final View other = inflater.inflate(R.layout.fragment_other_settings, null);
        // Seven settings, including the gamification toggle, are expected to be WSIRadioGroup
        // instances.
        for (int id : new int[] {R.id.settings_other_switch_temperature, R.id.settings_other_switch_distance,
                R.id.settings_other_switch_speed, R.id.settings_other_switch_pressure,
                R.id.settings_other_switch_height, R.id.settings_other_sb_alert_display_switch,
                R.id.settings_other_gamification_toggle}) {
            assertTrue(other.findViewById(id) instanceof WSIRadioGroup);
        }
        // The notification, sound, LED and vibration options are CheckedTextView toggles.
        for (int id : new int[] {R.id.settings_other_sb_not_switch, R.id.settings_other_sb_not_sound_switch,
                R.id.settings_other_sb_not_led_switch, R.id.settings_other_sb_not_vibro_switch}) {
            assertTrue(other.findViewById(id) instanceof CheckedTextView);
        }
        // the alert options and their display mode row sit inside the holder hidden without alerts
        final View holder = other.findViewById(R.id.settings_alert_options_holder);
        // Looking these ids up through the holder proves that they are nested inside it, so the
        // rows sit inside the holder that is hidden when there are no alerts.
        assertTrue(holder.findViewById(R.id.settings_other_sb_alert_display_mode_row) != null);
        assertTrue(holder.findViewById(R.id.settings_other_sb_not_vibro_switch) != null);
        // The gamification container is GONE as the layout inflates it.
        assertEquals(View.GONE, other.findViewById(R.id.settings_other_gamification_toggle_container).getVisibility());
        assertTrue(other.findViewById(R.id.settings_other_gamification_toggle_label) instanceof TextView);
        assertTrue(other.findViewById(R.id.settings_screen_other_settings_map_version_info) instanceof TextView);
        assertTrue(other.findViewById(R.id.settings_screen_other_settings_map_copyright) != null);

        final View overlays = inflater.inflate(R.layout.fragment_map_overlays_settings, null);
        assertTrue(overlays.findViewById(R.id.settings_screen_overlays_tab_content_container) instanceof ViewGroup);
        final View section = inflater.inflate(R.layout.geo_overlays_settings_section_view, null);
        assertTrue(section.findViewById(R.id.settings_screen_overlays_section_title) instanceof TextView);
        assertTrue(section.findViewById(R.id.settings_screen_overlays_section_items) instanceof ViewGroup);
        // For these item layouts, the inflated root itself must be a CheckedTextView.
        assertTrue(inflater.inflate(R.layout.checkable_list_item, null) instanceof CheckedTextView);
        final View categoryBased = inflater.inflate(R.layout.category_based_geo_overlay_list_item, null);
        assertTrue(categoryBased.findViewById(R.id.co_overlay_title) instanceof TextView);
        assertTrue(categoryBased.findViewById(R.id.settings_screen_overlay_categories) instanceof ViewGroup);
        assertTrue(inflater.inflate(R.layout.category_overlay_item, null) instanceof CheckedTextView);

        final View alerts = inflater.inflate(R.layout.fragment_map_weather_alert_overlays_settings, null);
        assertTrue(alerts.findViewById(R.id.settings_screen_alerts_tab_content_container) instanceof ViewGroup);
    }

    /** The application themed as the manifest themes SettingsScreen. */
    private static Context screenContext() throws PackageManager.NameNotFoundException {
        final Context app = RuntimeEnvironment.getApplication();
        // Reads the theme that the manifest gives SettingsScreen, naming the activity by its class
        // name string.
        final int theme = app.getPackageManager().getActivityInfo(
                new ComponentName(app, "com.belronor.android.boating.ui.SettingsScreen"), 0).getThemeResource();
        // Asserting the theme makes a change to SettingsScreen's theme in the manifest fail here
        // as well.
        assertEquals(R.style.Theme_PageIndicatorDefaults, theme);
        // Inflating through this wrapper applies the theme's attributes to the inflated layouts,
        // including the tab strip.
        return new ContextThemeWrapper(app, theme);
    }
}
