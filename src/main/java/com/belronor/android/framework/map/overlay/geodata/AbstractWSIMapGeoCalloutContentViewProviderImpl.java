/*
 * Template for callout content views. getGeoCalloutContentView inflates the subclass's layout
 * resource with the given context. It then passes the unattached view, together with the settings,
 * overlay items, extra object and saved state, to prepareContentView and returns the wrapper that
 * comes back. Because the method is final, every subclass goes through this inflate-then-prepare
 * order.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentViewProviderImpl
        implements WSIMapGeoCalloutContentViewProvider {

    @Override
    public final WSIMapGeoCalloutContentView getGeoCalloutContentView(
            Context context,
            WSIMapSettingsManager settingsManager,
            List<GeoOverlayItem> geoOverlayItemList,
            Object additionalObject,
            Bundle savedInstanceState) {

        // Inflated with no parent, so the view is detached and its root layout_ attributes are
        // ignored until a container adds it.
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        return prepareContentView(
                layoutInflater.inflate(getGeoCalloutContentViewLayout(), null),
                settingsManager,
                geoOverlayItemList,
                additionalObject,
                savedInstanceState);
    }

    /**
     * The returned resource must contain whatever children the subclass's prepareContentView looks
     * up by id.
     */
    protected abstract int getGeoCalloutContentViewLayout();

    protected abstract WSIMapGeoCalloutContentView prepareContentView(View calloutContentView,
                                                                      WSIMapSettingsManager settingsManager,
                                                                      List<GeoOverlayItem> geoOverlayItemList,
                                                                      Object additionalObject,
                                                                      Bundle savedInstanceState);
}
