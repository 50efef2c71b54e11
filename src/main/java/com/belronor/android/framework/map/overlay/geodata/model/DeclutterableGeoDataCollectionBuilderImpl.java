/*
 * Extends the plain collection builder with a decluttering flag. It builds a
 * DeclutterableGeoDataCollectionImpl from the overlay identifiers, the data type, the collected
 * objects and that flag.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class DeclutterableGeoDataCollectionBuilderImpl extends GeoDataCollectionBuilderImpl implements DeclutterableGeoDataCollectionBuilder {

    /**
     * Starts false and reset sets it back to false, so decluttering stays off unless
     * setDeclutteringEnabled turns it on.
     */
    private boolean mDeclutteringEnabled;

    @Override
    public DeclutterableGeoDataCollectionBuilder setOverlayIdentifier(String overlayId) {
        super.setOverlayIdentifier(overlayId);
        return this;
    }

    @Override
    public DeclutterableGeoDataCollectionBuilder setOverlayCategoryIdentifier(String overlayCategoryIdentifier) {
        super.setOverlayCategoryIdentifier(overlayCategoryIdentifier);
        return this;
    }

    @Override
    public DeclutterableGeoDataCollectionBuilder setDataType(GeoDataType geoDataType) {
        super.setDataType(geoDataType);
        return this;
    }

    @Override
    public DeclutterableGeoDataCollectionBuilder addGeoObject(GeoObject geoObject) {
        // Adds through the superclass and returns this, typed as the declutterable builder.
        super.addGeoObject(geoObject);
        return this;
    }

    @Override
    public DeclutterableGeoDataCollectionBuilder setDeclutteringEnabled(boolean declutteringEnabled) {
        mDeclutteringEnabled = declutteringEnabled;
        return this;
    }

    @Override
    public DeclutterableGeoDataCollectionBuilder reset() {
        super.reset();
        mDeclutteringEnabled = false;
        return this;
    }

    @Override
    public DeclutterableGeoDataCollection build() {
        // The flag reaches the collection only here. Before getDataForZoom can be used with
        // decluttering on, the collection still needs prepareDecluttering.
        return new DeclutterableGeoDataCollectionImpl(mOverlayIdentifier, mOverlayCategoryIdentifier, mDataType, mData, mDeclutteringEnabled);
    }

}
