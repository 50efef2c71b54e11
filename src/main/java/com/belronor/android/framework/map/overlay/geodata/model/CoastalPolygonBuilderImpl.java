/*
 * Collects a coastal polygon's outline, position, data type, ugCode and name, then creates a
 * CoastalPolygonImpl from them. The superclass holds the polygon and data type state.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class CoastalPolygonBuilderImpl extends AbstractPolygonGeoObjectBuilder implements CoastalPolygonBuilder {

    private String mUgCode;
    private String mName;

    @Override
    public CoastalPolygonBuilder setUgCode(String ugCode) {
        mUgCode = ugCode;
        return this;
    }

    @Override
    public CoastalPolygonBuilder setName(String name) {
        mName = name;
        return this;
    }

    @Override
    public CoastalPolygonBuilder addOutlineGeoPoint(LatLng outlineGeoPoint) {
        // Delegates to the superclass and returns this, so the chain stays typed as
        // CoastalPolygonBuilder.
        super.addOutlineGeoPoint(outlineGeoPoint);
        return this;
    }

    @Override
    public CoastalPolygonBuilder setPosition(LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public CoastalPolygonBuilder setGeoDataType(GeoDataType geoDataType) {
        super.setGeoDataType(geoDataType);
        return this;
    }

    @Override
    public CoastalPolygonBuilder reset() {
        // Clears the inherited state first and then the two fields added here, so a reused builder
        // keeps nothing from the previous polygon.
        super.reset();
        mUgCode = null;
        mName = null;
        return this;
    }

    @Override
    public CoastalPolygon build() {
        // Does not reset the builder, so calling build again gives another polygon from the same
        // values.
        return new CoastalPolygonImpl(mPolygon, mDataType, mUgCode, mName);
    }

}
