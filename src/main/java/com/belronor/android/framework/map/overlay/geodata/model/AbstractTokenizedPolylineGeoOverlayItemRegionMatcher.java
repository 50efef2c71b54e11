/*
 * Tests whether a polyline item overlaps a region by tokenizing its projected path. A subclass
 * processor records the overlap while it sees the tokens. After tokenization the processor's own
 * isInRegion gives the answer, and the processor is released in a finally block.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

abstract class AbstractTokenizedPolylineGeoOverlayItemRegionMatcher extends AbstractGeoOverlayItemRegionMatcher
{
    protected interface RegionMatchingPolylineGeoOverlayItemTokenProcessor extends PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor
    {
        /**
         * Read only after tokenization has fed every token, so it reports the overlap found across
         * the whole polyline.
         */
        boolean isInRegion();
    }

    @Override
    public final boolean isInRegion(final GeoOverlayItem geoOverlayItem, final LatLngBounds region, final WSIMapProjection mapProjection, final int zoom, final Resources resources)
    {
        final PolylineGeoOverlayItem polylineGeoOverlayItem = geoOverlayItem.asPolylineGeoOverlayItem();

        final RegionMatchingPolylineGeoOverlayItemTokenProcessor polylineTokenProcessor = getPolylineTokenProcessor(polylineGeoOverlayItem, region, mapProjection, zoom, resources);

        try
        {

            PolylineGeoOverlayItemTokinizationUtils.tokenizePolylineGeoOverlayItem(polylineGeoOverlayItem, mapProjection, getTokenEtalonLength(polylineGeoOverlayItem), polylineTokenProcessor);

            // The result is read before the finally block runs, so releasing the processor cannot
            // affect the returned value.
            return polylineTokenProcessor.isInRegion();
        }
        finally
        {
            releasePolylineTokenProcessor(polylineTokenProcessor);
        }
    }

    /**
     * Returns a processor bound to the region and projection, paired with
     * releasePolylineTokenProcessor.
     */
    protected abstract RegionMatchingPolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(PolylineGeoOverlayItem polylineGeoOverlayItem, LatLngBounds region, WSIMapProjection mapProjection, int zoom, Resources resources);

    protected abstract double getTokenEtalonLength(PolylineGeoOverlayItem polylineGeoOverlayItem);

    protected abstract void releasePolylineTokenProcessor(RegionMatchingPolylineGeoOverlayItemTokenProcessor polylineTokenProcessor);
}
