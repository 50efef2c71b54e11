/*
 * Base for text-labelled single-point items. It answers the type checks with true and returns
 * itself as TextGeoOverlayItem, so callers can reach getText without a cast.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

abstract class AbstractTextGeoOverlayItem extends AbstractSinglePointGeoOverlayItem implements TextGeoOverlayItem
{

    AbstractTextGeoOverlayItem(final SinglePointGeoObject geoObject)
    {
        super(geoObject);
    }

    @Override
    public boolean isTextGeoOverlayItem()
    {
        return true;
    }

    @Override
    public TextGeoOverlayItem asTextGeoOverlayItem()
    {
        return this;
    }

    protected AbstractTextGeoOverlayItem(Parcel in)
    {
        super(in);
    }
}
