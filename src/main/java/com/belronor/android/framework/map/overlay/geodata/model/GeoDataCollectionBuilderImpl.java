/*
 * Gathers overlay identifiers, a data type and geo objects through chained calls, then hands them
 * to a new GeoDataCollectionImpl on build. Any field left unset is passed on as null.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.List;

class GeoDataCollectionBuilderImpl implements GeoDataCollectionBuilder {
    protected String mOverlayIdentifier;
    protected String mOverlayCategoryIdentifier;
    protected GeoDataType mDataType;
    protected List<GeoObject> mData = new ArrayList<GeoObject>();

    GeoDataCollectionBuilderImpl() {
    }

    @Override
    public GeoDataCollectionBuilder setOverlayIdentifier(String overlayIdentifier) {
        this.mOverlayIdentifier = overlayIdentifier;
        return this;
    }

    @Override
    public GeoDataCollectionBuilder setOverlayCategoryIdentifier(String overlayCategoryIdentifier) {
        this.mOverlayCategoryIdentifier = overlayCategoryIdentifier;
        return this;
    }

    @Override
    public GeoDataCollectionBuilder setDataType(GeoDataType geoDataType) {
        this.mDataType = geoDataType;
        return this;
    }

    @Override
    public GeoDataCollectionBuilder addGeoObject(GeoObject geoObject) {
        this.mData.add(geoObject);
        return this;
    }

    @Override
    public GeoDataCollectionBuilder reset() {
        mOverlayIdentifier = null;
        mOverlayCategoryIdentifier = null;
        mDataType = null;
        // Assigns a fresh list instead of clearing the old one, because build hands its list to
        // the collection; a collection built earlier keeps its objects.
        mData = new ArrayList<GeoObject>();

        return this;
    }

    @Override
    public GeoDataCollection build() {
        // The list is passed as it is, not copied, so objects added after build without a reset
        // also appear in the collection already built.
        final GeoDataCollectionImpl geoDataCollection = new GeoDataCollectionImpl(mOverlayIdentifier, mOverlayCategoryIdentifier,
                                                                                    mDataType, mData);
        return geoDataCollection;
    }
}
