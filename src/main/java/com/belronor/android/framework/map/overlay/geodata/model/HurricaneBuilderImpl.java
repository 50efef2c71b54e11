/*
 * Collects the parts of a hurricane through chained setters: its id, name, positions, track line
 * and forecast cone. build passes them, together with the data type held by the base builder, to a
 * new HurricaneImpl. Every setter returns this builder so calls can be chained, and reset clears
 * all fields for the next hurricane.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.List;

class HurricaneBuilderImpl extends AbstractGeoObjectBuilder implements HurricaneBuilder {

    private String mId;
    private String mName;

    private List<HurricanePosition> mPositions = new ArrayList<HurricanePosition>();

    private HurricaneTrackPolyline mTrack;

    private HurricaneForecastConePolygon mForecastCone;

    @Override
    public HurricaneBuilder setId(final String id) {
        mId = id;
        
        return this;
    }

    @Override
    public HurricaneBuilder setName(final String name) {
        mName = name;

        return this;
    }

    @Override
    public HurricaneBuilder addPosition(final HurricanePosition position) {
        mPositions.add(position);

        return this;
    }

    @Override
    public HurricaneBuilder setTrack(final HurricaneTrackPolyline track) {
        mTrack = track;

        return this;
    }

    @Override
    public HurricaneBuilder setForecastCone(final HurricaneForecastConePolygon forecastCone) {
        mForecastCone = forecastCone;

        return this;
    }

    @Override
    public HurricaneBuilder setPosition(final LatLng position) {
        super.setPosition(position);

        return this;
    }

    @Override
    public HurricaneBuilder setGeoDataType(final GeoDataType dataType) {
        super.setGeoDataType(dataType);

        return this;
    }

    @Override
    public HurricaneBuilder reset() {
        super.reset();

        mId = null;
        mName = null;
        // Assigns a new list rather than clearing the old one, because build hands that list to
        // the hurricane it creates, and clearing it would empty that hurricane's positions too.
        mPositions = new ArrayList<HurricanePosition>();
        mTrack = null;
        mForecastCone = null;

        return this;
    }

    @Override
    public Hurricane build() {
        // The positions list is passed as is, so positions added after build without a reset also
        // show up in the built hurricane.
        return new HurricaneImpl(mDataType, mId, mName, mPositions, mTrack, mForecastCone);
    }
}
