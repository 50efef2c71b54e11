/*
 * Read-only view of one tropical storm: an identifier and a name, its ordered list of positions,
 * and optional forecast cone and track objects.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.List;

/**
 * A tropical storm with its positions (past, current and forecast), its track through them and
 * its forecast cone.
 */
public interface Hurricane extends GeoObject {

    String getId();

    String getName();

    List<HurricanePosition> getPositions();

    /**
     * The forecast cone, or null when none was given.
     */
    HurricaneForecastConePolygon getForecastCone();

    /**
     * The track, or null when none was given.
     */
    HurricaneTrackPolyline getTrack();

}
