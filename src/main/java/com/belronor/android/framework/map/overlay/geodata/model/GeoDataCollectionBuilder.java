/*
 * Fluent builder for a geo data collection: the setters and addGeoObject return the builder so
 * calls chain, reset clears it for reuse and build produces the collection.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface GeoDataCollectionBuilder {
    public GeoDataCollectionBuilder setOverlayIdentifier(String overlayIdentifier);

    public GeoDataCollectionBuilder setOverlayCategoryIdentifier(String overlayCategoryIdentifier);

    public GeoDataCollectionBuilder setDataType(GeoDataType dataType);

    public GeoDataCollectionBuilder addGeoObject(GeoObject geoObject);

    public GeoDataCollectionBuilder reset();

    public GeoDataCollection build();
}
