/*
 * Fluent builder contract for TrafficIncident objects. Every setter returns the builder for
 * chaining, and reset and build narrow the base builder's return types to this builder and to
 * TrafficIncident.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

public interface TrafficIncidentBuilder
    extends GeoObjectBuilder {

    TrafficIncidentBuilder setPosition(final LatLng position);

    TrafficIncidentBuilder setGeoDataType(final GeoDataType dataType);

    TrafficIncidentBuilder setEventCode(final int eventCode);

    /**
     * The type can come from IncidentType.fromString or fromInt, and both of those can return
     * null.
     */
    TrafficIncidentBuilder setType(final TrafficIncident.IncidentType type);

    TrafficIncidentBuilder setDescription(final String description);

    TrafficIncidentBuilder setDirection(final String direction);

    TrafficIncidentBuilder setReportedTime(final String reportedTime);

    TrafficIncidentBuilder setStartTime(final String startTime);

    TrafficIncidentBuilder setEndTime(final String endTime);

    TrafficIncidentBuilder setDuration(final long duration);

    @Override
    TrafficIncidentBuilder reset();

    @Override
    TrafficIncident build();
}
