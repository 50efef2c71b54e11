/*
 * Contract for one loaded set of geo objects, tagged with its overlay and category identifiers and
 * its data type. Drawing goes through prepareGeoOverlayItemsCollection. As a Parcelable, a
 * collection can be written to a Parcel and rebuilt from it.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

/**
 * The geo objects of one overlay (and category) as loaded from the data provider.
 */
public interface GeoDataCollection extends Parcelable {

    String getOverlayIdentifier();

    String getOverlayCategoryIdentifier();

    GeoDataType getDataType();

    List<GeoObject> getData();

    /**
     * Makes the drawable items of this collection's objects.
     */
    GeoOverlayItemsCollection prepareGeoOverlayItemsCollection();

    boolean isDeclutterableGeoDataCollection();

    /**
     * Call only after isDeclutterableGeoDataCollection returned true.
     */
    DeclutterableGeoDataCollection asDeclutterableGeoDataCollection();

}
