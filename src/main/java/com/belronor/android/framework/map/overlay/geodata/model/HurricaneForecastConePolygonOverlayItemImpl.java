/*
 * Overlay item for a forecast cone that draws it as a polygon styled with the cone's color and
 * offers no callout or description. The wrapped cone is held by the polygon overlay base class,
 * and this class keeps no state of its own. Unparcelling therefore only delegates to the base
 * constructor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

class HurricaneForecastConePolygonOverlayItemImpl extends AbstractPolygonGeoOverlayItem {

    HurricaneForecastConePolygonOverlayItemImpl(
            final HurricaneForecastConePolygon hurricaneForecastConePolygon) {
        super(hurricaneForecastConePolygon);
    }

    @Override
    public PolygonOverlayStyle getStyle(final WSIMapSettingsManager settingsManager) {
        // Narrows getGeoObject with asHurricaneForecastConePolygon to read the color, which
        // becomes the third style argument; the settings manager is not consulted, so the style
        // depends only on the cone.
        return new PolygonOverlayStyle(true, false, getGeoObject().asHurricaneForecastConePolygon()
                .getColor(), 0, 0);
    }

    @Override
    public boolean supportsCallout() {
        return false;
    }

    @Override
    public String getDescription(WSIMapSettingsManager settingsManager, Context context) {
        return null;
    }

    public static final Parcelable.Creator<HurricaneForecastConePolygonOverlayItemImpl> CREATOR =
            new Parcelable.Creator<HurricaneForecastConePolygonOverlayItemImpl>() {
        @Override
        public HurricaneForecastConePolygonOverlayItemImpl[] newArray(int size) {
            return new HurricaneForecastConePolygonOverlayItemImpl[size ];
        }

        @Override
        public HurricaneForecastConePolygonOverlayItemImpl createFromParcel(Parcel source) {
            return new HurricaneForecastConePolygonOverlayItemImpl(source);
        }
    };

    private HurricaneForecastConePolygonOverlayItemImpl(Parcel source) {
        super(source);
    }
}
