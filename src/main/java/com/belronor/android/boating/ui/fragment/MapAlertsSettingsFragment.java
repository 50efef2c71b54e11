/*
 * Builds the warnings tab from the same OverlayItems helper as the overlays tab, so check items,
 * category choices and following the settings behave the same on both tabs. initializeContent
 * walks the available overlays across all groups in one flat list, keeps those that pass
 * isWarningOverlay and adds one item for each to a single container. onStart and onStop then start
 * and stop the helper's following of settings changes.
 */
package com.belronor.android.boating.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.intellicast.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * Alerts settings screen: the warning overlays (watch/warning polygons and coastal warnings), each
 * turned on and off to choose which warnings the map draws.
 */
public class MapAlertsSettingsFragment extends BoatingAppFragment {

    /**
     * Data types of the overlays that draw warnings; overlays of the other types are on the
     * overlays tab.
     */
    private static final Set<GeoDataType> WARNING_TYPES =
            EnumSet.of(GeoDataType.WEATHER_ALERT, GeoDataType.COASTAL);

    /**
     * Created in initializeContent; onStart and onStop dereference it, so they rely on that having
     * run first.
     */
    private MapOverlaysSettingsFragment.OverlayItems mOverlayItems;

    /**
     * @return true for an overlay that belongs to this tab rather than to the overlays tab
     */
    static boolean isWarningOverlay(final GeoOverlay overlay) {
        // An overlay without a data type (a GL overlay) is no warning.
        return (overlay.getType() != null) && WARNING_TYPES.contains(overlay.getType());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_map_weather_alert_overlays_settings;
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
                (ViewGroup) content.findViewById(R.id.settings_screen_alerts_tab_content_container);
        mOverlayItems = new MapOverlaysSettingsFragment.OverlayItems(settings);

        // Warning overlays of every group, in configuration order.
        for (GeoOverlay overlay : settings.getGeoOverlays().getAvailableGeoOverlays()) {
            // The overlays tab skips overlays by this same test, so a warning overlay is not
            // listed there as well.
            if (isWarningOverlay(overlay)) {
                container.addView(mOverlayItems.add(inflater, container, overlay));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // start refreshes every item before listening, taking in changes made on other tabs while
        // this one was stopped.
        mOverlayItems.start();
    }

    @Override
    public void onStop() {
        // The listener is removed before the base class stops, so no settings change reaches the
        // items of a stopped tab.
        mOverlayItems.stop();
        super.onStop();
    }
}
