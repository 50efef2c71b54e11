/*
 * Draws a polyline item by splitting its projected path into tokens of a subclass-chosen length
 * and passing each token to a subclass-supplied processor. draw is final and fixes the order:
 * obtain the processor, tokenize, then release the processor. The release sits in a finally block,
 * so it happens even when tokenization throws. Subclasses own creating, measuring and recycling
 * processors, and all drawing happens inside the processor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

abstract class AbstractTokenizedPolylineGeoOverlayItemDrawer extends AbstractGeoOverlayItemDrawer
{

    @Override
    public final void draw(final GeoOverlayItem geoOverlayItem, final int zoom, final WSIMapProjection mapProjection, final RenderOverlayTaskCallback renderOverlayTaskCallback, final Canvas canvas, final double bitmapToScreenPixelsScaleFactor, final WSIMapSettingsManager settingsManager, final Resources resources, final Bitmap tempFColorPalette)
    {
        // A cancelled render returns before any processor is obtained, so nothing needs releasing.
        if ( renderOverlayTaskCallback.isCanceled() )
        {
            return;
        }

        final PolylineGeoOverlayItem polylineGeoOverlayItem = geoOverlayItem.asPolylineGeoOverlayItem();

        // The processor is obtained before the try, so if getPolylineTokenProcessor throws,
        // releasePolylineTokenProcessor is not called.
        final PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor polylineTokenProcessor = getPolylineTokenProcessor(polylineGeoOverlayItem, zoom, mapProjection, renderOverlayTaskCallback, canvas, bitmapToScreenPixelsScaleFactor, settingsManager, resources);

        try
        {
            PolylineGeoOverlayItemTokinizationUtils.tokenizePolylineGeoOverlayItem(polylineGeoOverlayItem, mapProjection, getTokenEtalonLength(polylineGeoOverlayItem), polylineTokenProcessor);
        }
        finally
        {
            releasePolylineTokenProcessor(polylineTokenProcessor);
        }
    }

    /**
     * Returns a processor bound to this canvas, projection and scale; each call must be paired
     * with releasePolylineTokenProcessor.
     */
    protected abstract PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(PolylineGeoOverlayItem polylineGeoOverlayItem, int zoom, WSIMapProjection mapProjection, RenderOverlayTaskCallback renderOverlayTaskCallback, Canvas canvas, double bitmapToScreenPixelsScaleFactor, WSIMapSettingsManager settingsManager, Resources resources);

    /**
     * Token length passed to the tokenizer for this item.
     */
    protected abstract double getTokenEtalonLength(final PolylineGeoOverlayItem polylineGeoOverlayItem);

    /**
     * Receives every processor obtained in draw, after tokenization finishes or fails.
     */
    protected abstract void releasePolylineTokenProcessor(PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor polylineTokenProcessor);
}
