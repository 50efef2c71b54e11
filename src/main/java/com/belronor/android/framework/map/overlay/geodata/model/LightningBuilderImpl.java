/*
 * Builds LightningImpl objects from the position and data type held by the base builder, adding no
 * state of its own. The setters and reset call the base and return this builder for chaining.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Builds lightning strikes. A strike is always of the LIGHTNING type, which is used when no type
 * was set (the lightning loader sets none).
 */
class LightningBuilderImpl extends AbstractGeoObjectBuilder implements LightningBuilder {

    @Override
    public LightningBuilder setPosition(final LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public LightningBuilder setGeoDataType(final GeoDataType dataType) {
        super.setGeoDataType(dataType);
        return this;
    }

    @Override
    public LightningBuilder reset() {
        super.reset();
        return this;
    }

    @Override
    public Lightning build() {
        // A type set through setGeoDataType is used as given; only a null type is replaced.
        return new LightningImpl(mPosition, mDataType != null ? mDataType : GeoDataType.LIGHTNING);
    }
}
