/*
 * Contract for the drawable counterpart of a geo data collection. It carries the same overlay and
 * category identifiers and data type alongside the overlay items, and as a Parcelable it can be
 * written to a Parcel and rebuilt.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

/**
 * The drawable items of one overlay's geo data collection.
 */
public interface GeoOverlayItemsCollection extends Parcelable {

    String getOverlayIdentifier();

    String getOverlayCategoryIdentifier();

    GeoDataType getDataType();

    List<GeoOverlayItem> getGeoOverlayItems();

    boolean isDeclutterableGeoOverlayItemsCollection();

    /**
     * Call only after isDeclutterableGeoOverlayItemsCollection returned true.
     */
    DeclutterableGeoOverlayItemsCollection asDeclutterableGeoOverlayItemsCollection();

}
