/*
 * Draws a single-point item's text centred on its projected screen position. The Paint, PointF and
 * Rect are borrowed from the shared pools and always handed back in the finally block, including
 * after a cancellation. Subclasses supply only initPaint, which sets font, size and colour for the
 * current bitmap scale.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

abstract class AbstractTextGeoOverlayItemDrawer extends AbstractGeoOverlayItemDrawer
{
    @Override
    public void draw(final GeoOverlayItem geoOverlayItem, final int zoom, final WSIMapProjection mapProjection, final RenderOverlayTaskCallback renderOverlayTaskCallback, final Canvas canvas, final double bitmapToScreenPixelsScaleFactor, final WSIMapSettingsManager settingsManager, final Resources resources, final Bitmap tempFColorPalette)
    {
        final Paint textPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
        final PointF point = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
        final Rect textBounds = GeoDataModelUtilityStuff.RECT_INSTANCES_POOL.takeInstance();

        try
        {

            // The cancellation return sits inside the try, so the pooled objects are still
            // released by the finally block.
            if ( renderOverlayTaskCallback.isCanceled() )
            {
                return;
            }

            // A released projection cannot convert coordinates, so nothing is drawn and the method
            // only releases the pooled objects.
            if (!mapProjection.isReleased())
            {
                mapProjection.toOnScreenCoordinates(geoOverlayItem.getGeoObject().asSinglePointGeoObject().getPosition(), point);

                // Screen coordinates are scaled into the bitmap's pixel space, and initPaint gets
                // the same factor so the text size matches.
                point.x *= bitmapToScreenPixelsScaleFactor;
                point.y *= bitmapToScreenPixelsScaleFactor;

                initPaint(geoOverlayItem, textPaint, bitmapToScreenPixelsScaleFactor, resources);

                final String textToDraw = geoOverlayItem.asTextGeoOverlayItem().getText();

                textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);

                // Half the measured width and height centre the text. For bounds 40 wide and 10
                // high at (100, 50), the text is drawn with origin (80, 55).
                final float textWidthSummand = ( textBounds.right - textBounds.left ) / 2f;
                final float textHeightSummand = ( textBounds.bottom - textBounds.top ) / 2f;

                canvas.drawText(textToDraw, (point.x - textWidthSummand), (point.y + textHeightSummand), textPaint);
            }
        }
        finally
        {
            GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(textPaint);
            GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(point);
            GeoDataModelUtilityStuff.RECT_INSTANCES_POOL.notifyInstanceNotInUse(textBounds);
        }
    }

    /**
     * Configures the pooled paint for this item; the paint comes from the pool and may carry
     * earlier settings.
     */
    protected abstract void initPaint(GeoOverlayItem geoOverlayItem, Paint textPaint, double bitmapToScreenPixelsScaleFactor, Resources resources);
}
