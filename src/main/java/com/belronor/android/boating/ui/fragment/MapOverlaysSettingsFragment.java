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
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlays settings screen: one section per configured overlay group, in which each geo overlay is
 * turned on and off, and a category based overlay is shown in one of its categories or in none.
 * Warning overlays are left to the alerts tab (MapAlertsSettingsFragment).
 */
public class MapOverlaysSettingsFragment extends BoatingAppFragment {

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

        // Groups keep their configuration order; only the available (not purchasable) overlays
        // of a group are listed.
        for (GeoOverlaysGroup group : settings.getGeoOverlays()) {
            final List<GeoOverlay> overlays = new ArrayList<GeoOverlay>();
            for (GeoOverlay overlay : group.getGeoOverlays().values()) {
                if (!MapAlertsSettingsFragment.isWarningOverlay(overlay)) {
                    overlays.add(overlay);
                }
            }
            // A group holding nothing but warnings has no section here.
            if (overlays.isEmpty()) {
                continue;
            }

            final View section = inflater.inflate(R.layout.geo_overlays_settings_section_view, container, false);
            final TextView title = (TextView) section.findViewById(R.id.settings_screen_overlays_section_title);
            title.setText(group.getGroupTitle());

            final ViewGroup items = (ViewGroup) section.findViewById(R.id.settings_screen_overlays_section_items);
            for (GeoOverlay overlay : overlays) {
                items.addView(createOverlayView(inflater, items, settings, overlay));
            }
            container.addView(section);
        }
    }

    /**
     * Makes the item of one overlay: a check for an overlay turned on and off as a whole, or the
     * overlay's name over one single-choice item per category (the first being "None").
     */
    static View createOverlayView(final LayoutInflater inflater, final ViewGroup parent,
                                  final WSIMapGeoDataOverlaySettings settings, final GeoOverlay overlay) {
        if (overlay.isCategoryBased()) {
            return createCategoryBasedOverlayView(inflater, parent, settings, overlay);
        }

        final CheckedTextView item = (CheckedTextView) inflater.inflate(R.layout.checkable_list_item, parent, false);
        item.setText(overlay.getName());
        item.setChecked(settings.isOverlayEnabled(overlay.getOverlayIdentifier()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is flipped by hand and its new state is stored at once.
                item.toggle();
                settings.setGeoOverlayEnabled(overlay, item.isChecked(), null);
            }
        });
        return item;
    }

    private static View createCategoryBasedOverlayView(final LayoutInflater inflater, final ViewGroup parent,
                                                       final WSIMapGeoDataOverlaySettings settings,
                                                       final GeoOverlay overlay) {
        final View view = inflater.inflate(R.layout.category_based_geo_overlay_list_item, parent, false);
        ((TextView) view.findViewById(R.id.co_overlay_title)).setText(overlay.getName());

        final ViewGroup categoriesHolder = (ViewGroup) view.findViewById(R.id.settings_screen_overlay_categories);
        final GeoOverlayCategory enabledCategory = settings.getEnabledGeoOverlayCategory(overlay);
        final List<CheckedTextView> categoryItems = new ArrayList<CheckedTextView>();

        for (final GeoOverlayCategory category : overlay.getCategories()) {
            final CheckedTextView categoryItem =
                    (CheckedTextView) inflater.inflate(R.layout.category_overlay_item, categoriesHolder, false);
            categoryItem.setText(category.getName());
            categoryItem.setChecked(category.equals(enabledCategory));
            categoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly one category is checked; picking "None" turns the overlay off.
                    for (CheckedTextView other : categoryItems) {
                        other.setChecked(other == categoryItem);
                    }
                    if (GeoOverlayCategory.NONE.equals(category)) {
                        settings.setGeoOverlayEnabled(overlay, false, null);
                    } else {
                        settings.setGeoOverlayEnabled(overlay, true, category);
                    }
                }
            });
            categoryItems.add(categoryItem);
            categoriesHolder.addView(categoryItem);
        }
        return view;
    }
}
