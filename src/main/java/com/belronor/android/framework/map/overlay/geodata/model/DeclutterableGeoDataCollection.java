/*
 * Adds a per-zoom view on top of GeoDataCollection. The call order is prepareDecluttering once
 * after loading, then getDataForZoom as the zoom changes.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.List;

/**
 * A collection that can thin out its objects per zoom level so nearby ones don't overlap.
 */
public interface DeclutterableGeoDataCollection extends GeoDataCollection {

    /**
     * Sorts the objects and works out which are shown at each zoom level; called once after
     * loading.
     */
    void prepareDecluttering();

    boolean isDeclutteringEnabled();

    /**
     * The objects shown at that zoom level; all of them when decluttering is off.
     */
    List<GeoObject> getDataForZoom(int zoom);

}
