/*
 * Fluent contract for building watch/warning polygons. Setters take the alert fields as strings,
 * outline points are added one by one, and inherited methods are narrowed so chains keep this
 * builder type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builder of watch / warning areas.
 */
public interface WatchWarningPolygonBuilder extends PolygonGeoObjectBuilder {

    WatchWarningPolygonBuilder setActiveTime(String activeTime);

    WatchWarningPolygonBuilder setType(String type);

    WatchWarningPolygonBuilder setSubType(String subType);

    WatchWarningPolygonBuilder setDesc(String description);

    @Override
    WatchWarningPolygonBuilder addOutlineGeoPoint(LatLng outlineGeoPoint);

    @Override
    WatchWarningPolygonBuilder setPosition(LatLng position);

    @Override
    WatchWarningPolygonBuilder setGeoDataType(GeoDataType dataType);

    @Override
    WatchWarningPolygonBuilder reset();

    @Override
    WatchWarningPolygon build();

}
