/*
 * Builds the overlays tab: for each configured group that has at least one non-warning overlay, a
 * titled section filled with that group's items. The nested OverlayItems class makes each item,
 * keeps per overlay identifier a refresher that sets the item's checks from the settings, and runs
 * those refreshers on start and whenever the settings report a change to an overlay. Clicks write
 * straight to the shared WSIMapGeoDataOverlaySettings, which the alerts tab reads too. The
 * fragment only has to call add for every item, then start and stop in pairs with its own
 * lifecycle.
 */
package com.belronor.android.boating.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysGroup;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettingsChangeListener;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlays settings screen: one section per configured overlay group, in which each geo overlay is
 * turned on and off, and a category based overlay is shown in one of its categories or in none.
 * Warning overlays are left to the alerts tab (MapAlertsSettingsFragment).
 */
public class MapOverlaysSettingsFragment extends BoatingAppFragment {

    /**
     * Created in initializeContent and used by onStart and onStop, which therefore rely on it
     * having run.
     */
    private OverlayItems mOverlayItems;

    @Override
    protected int getLayout() {
        return R.layout.fragment_map_overlays_settings;
    }

    @Override
    protected int getScreenId() {
        return 1021;
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        return null;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        final WSIMapGeoDataOverlaySettings settings = mComponentsProvider.getSettingsManager()
                .getSettings(WSIMapGeoDataOverlaySettings.class);
        final ViewGroup container =
                (ViewGroup) content.findViewById(R.id.settings_screen_overlays_tab_content_container);
        mOverlayItems = new OverlayItems(settings);

        // Groups keep their configuration order; only the available (not purchasable) overlays
        // of a group are listed.
        for (GeoOverlaysGroup group : settings.getGeoOverlays()) {
            final List<GeoOverlay> overlays = new ArrayList<GeoOverlay>();
            for (GeoOverlay overlay : group.getGeoOverlays().values()) {
                // The complement of the alerts tab's filter, so warning overlays go there and
                // every other overlay comes here.
                if (!MapAlertsSettingsFragment.isWarningOverlay(overlay)) {
                    overlays.add(overlay);
                }
            }
            // A group holding nothing but warnings has no section here.
            if (overlays.isEmpty()) {
                continue;
            }

            // Inflated with attachToRoot false so the section takes the container's layout
            // parameters, and it is added only once its items are filled.
            final View section = inflater.inflate(R.layout.geo_overlays_settings_section_view, container, false);
            final TextView title = (TextView) section.findViewById(R.id.settings_screen_overlays_section_title);
            title.setText(group.getGroupTitle());

            final ViewGroup items = (ViewGroup) section.findViewById(R.id.settings_screen_overlays_section_items);
            for (GeoOverlay overlay : overlays) {
                // Items go into the section's own holder rather than the tab container, so they
                // sit under the group title.
                items.addView(mOverlayItems.add(inflater, items, overlay));
            }
            container.addView(section);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes every item before listening, so changes made while this tab was stopped are
        // shown.
        mOverlayItems.start();
    }

    @Override
    public void onStop() {
        // Stops listening before the base class stops; a later onStart refreshes everything again.
        mOverlayItems.stop();
        super.onStop();
    }

    /**
     * The items of the overlays a settings tab shows. While the tab is started they follow the
     * settings, which other tabs change too (a raster layer turns its additional overlays on and
     * off), and all tabs stay alive in the settings screen's pager.
     */
    static class OverlayItems implements WSIMapGeoDataOverlaySettingsChangeListener {

        /**
         * The same settings object the items read from and write to; the listener is added to and
         * removed from it.
         */
        private final WSIMapGeoDataOverlaySettings mSettings;

        /**
         * Per overlay identifier, what sets its item's checks from the settings.
         */
        private final Map<String, Runnable> mRefreshers = new HashMap<String, Runnable>();

        /**
         * Holds no views itself; every view is made by add and kept alive only through its
         * refresher.
         */
        OverlayItems(final WSIMapGeoDataOverlaySettings settings) {
            mSettings = settings;
        }

        /**
         * Makes the item of one overlay: a check for an overlay turned on and off as a whole, or
         * the overlay's name over one single-choice item per category (the first being "None").
         */
        View add(final LayoutInflater inflater, final ViewGroup parent, final GeoOverlay overlay) {
            final View view;
            final Runnable refresher;
            if (overlay.isCategoryBased()) {
                view = inflater.inflate(R.layout.category_based_geo_overlay_list_item, parent, false);
                refresher = initCategoryBasedOverlayView(inflater, view, overlay);
            } else {
                view = inflater.inflate(R.layout.checkable_list_item, parent, false);
                refresher = initOverlayView((CheckedTextView) view, overlay);
            }
            // Run once at once so the item shows the current setting even before start is called.
            refresher.run();
            mRefreshers.put(overlay.getOverlayIdentifier(), refresher);
            return view;
        }

        /**
         * Starts following the settings, first taking in what changed while stopped.
         */
        void start() {
            // Catches up on changes missed while stopped, since no listener was registered during
            // that time.
            for (Runnable refresher : mRefreshers.values()) {
                refresher.run();
            }
            mSettings.addWSIMapGeoDataOverlaySettingsChangeListener(this);
        }

        void stop() {
            // After this, changes go unnoticed until start refreshes everything again.
            mSettings.removeWSIMapGeoDataOverlaySettingsChangeListener(this);
        }

        @Override
        public void onGeoDataOverlaySettingsChanged(final GeoOverlay geoOverlay,
                                                    final GeoOverlayCategory geoOverlayCategory,
                                                    final boolean enabled) {
            // An overlay with no item on this tab has no refresher and is ignored; the category
            // and enabled arguments are not used because the refresher reads the settings itself.
            final Runnable refresher = mRefreshers.get(geoOverlay.getOverlayIdentifier());
            if (refresher != null) {
                refresher.run();
            }
        }

        private Runnable initOverlayView(final CheckedTextView item, final GeoOverlay overlay) {
            item.setText(overlay.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is flipped by hand and its new state is stored at once.
                    item.toggle();
                    // Passing a null category is the form used for turning an overlay on and off
                    // as a whole.
                    mSettings.setGeoOverlayEnabled(overlay, item.isChecked(), null);
                }
            });
            return new Runnable() {
                @Override
                public void run() {
                    // The checked state always comes from the stored setting, never from the
                    // view's own state.
                    item.setChecked(mSettings.isOverlayEnabled(overlay.getOverlayIdentifier()));
                }
            };
        }

        private Runnable initCategoryBasedOverlayView(final LayoutInflater inflater, final View view,
                                                      final GeoOverlay overlay) {
            ((TextView) view.findViewById(R.id.co_overlay_title)).setText(overlay.getName());

            final ViewGroup categoriesHolder = (ViewGroup) view.findViewById(R.id.settings_screen_overlay_categories);
            // Keyed by category, so two equal categories would leave only the later view in the
            // map, and the earlier one would never be refreshed.
            final Map<GeoOverlayCategory, CheckedTextView> categoryItems =
                    new LinkedHashMap<GeoOverlayCategory, CheckedTextView>();

            // Created before the loop but reads categoryItems only when run, so it covers every
            // item added below.
            final Runnable refresher = new Runnable() {
                @Override
                public void run() {
                    // Exactly one category is checked: the one the overlay is shown in, or "None".
                    final GeoOverlayCategory enabledCategory = mSettings.getEnabledGeoOverlayCategory(overlay);
                    for (Map.Entry<GeoOverlayCategory, CheckedTextView> entry : categoryItems.entrySet()) {
                        // For categories [None, A, B] with A enabled, only A's item is checked; if
                        // no category equals the enabled one (for example a null result), nothing
                        // is checked, since equals(null) is false.
                        entry.getValue().setChecked(entry.getKey().equals(enabledCategory));
                    }
                }
            };

            for (final GeoOverlayCategory category : overlay.getCategories()) {
                final CheckedTextView categoryItem =
                        (CheckedTextView) inflater.inflate(R.layout.category_overlay_item, categoriesHolder, false);
                categoryItem.setText(category.getName());
                categoryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking "None" turns the overlay off.
                        if (GeoOverlayCategory.NONE.equals(category)) {
                            // No category is passed when turning the overlay off; the refresher
                            // then checks whichever category the settings report as enabled.
                            mSettings.setGeoOverlayEnabled(overlay, false, null);
                        } else {
                            mSettings.setGeoOverlayEnabled(overlay, true, category);
                        }
                        // Refreshed straight away rather than relying on the listener, so the
                        // single choice is correct even while the tab is not started.
                        refresher.run();
                    }
                });
                categoryItems.put(category, categoryItem);
                categoriesHolder.addView(categoryItem);
            }
            // Returned to add, which runs it once and stores it under the overlay's identifier.
            return refresher;
        }
    }
}
