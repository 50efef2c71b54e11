/*
 * Builder for hurricane track polylines. It adds nothing to its parent except narrowing each
 * setter's return type, so chained calls stay on HurricaneTrackPolylineBuilder. build wraps the
 * collected points and data type in a HurricaneTrackPolylineImpl.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class HurricaneTrackPolylineBuilderImpl extends AbstractPolylineGeoObjectBuilder implements HurricaneTrackPolylineBuilder  {


    @Override
    public HurricaneTrackPolylineBuilder addPolylineGeoPoint(LatLng geoPoint) {
        super.addPolylineGeoPoint(geoPoint);
        return this;
    }

    @Override
    public HurricaneTrackPolylineBuilder setPosition(LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public HurricaneTrackPolylineBuilder setGeoDataType(GeoDataType dataType) {
        super.setGeoDataType(dataType);
        return this;
    }

    @Override
    public HurricaneTrackPolylineBuilder reset() {
        super.reset();
        return this;
    }

    @Override
    public HurricaneTrackPolyline build() {
        // build does not call reset, so call reset before collecting the next track's points.
        return new HurricaneTrackPolylineImpl(mPointsHolder, mDataType);
    }
}
