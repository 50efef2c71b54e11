/*
 * Extends the single-point region test with the on-screen extent of the item's text. When the
 * point itself is outside the region, the region corners and the text centre are projected to
 * screen pixels. A rectangle is sized from the paint that initPaint configures at unit scale, and
 * the item matches if that rectangle intersects the projected region rectangle. All pooled objects
 * are returned in the finally block.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

abstract class AbstractTextGeoOverlayItemRegionMatcher extends SinglePointGeoOverlayItemRegionMatcherImpl
{
    /**
     * Region matching works in screen pixels, so the paint is initialised at a scale of 1 rather
     * than a bitmap scale.
     */
    private static final int BITMAP_TO_SCREEN_PIXELS_UNITARY_SCALE_FACTOR = 1;

    @Override
    public boolean isInRegion(final GeoOverlayItem geoOverlayItem, final LatLngBounds region, final WSIMapProjection mapProjection, final int zoom, final Resources resources)
    {
        boolean isInRegion = super.isInRegion(geoOverlayItem, region, mapProjection, zoom, resources);

        // A null region skips the text test and returns the base result.
        if ( ( !isInRegion ) && ( null != region) )
        {
            final RectF regionRect = GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.takeInstance();
            final RectF textRect = GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.takeInstance();

            PointF regionRectSouthWestPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
            PointF regionRectNorthEastPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
            PointF textCenterPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();

            Paint textPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();

            try
            {

                mapProjection.toOnScreenCoordinates(region.southwest, regionRectSouthWestPoint);
                mapProjection.toOnScreenCoordinates(region.northeast, regionRectNorthEastPoint);

                // Screen y grows downward, so the northeast point gives the top edge and the
                // southwest point gives the bottom edge.
                regionRect.set(regionRectSouthWestPoint.x, regionRectNorthEastPoint.y, regionRectNorthEastPoint.x, regionRectSouthWestPoint.y);

                mapProjection.toOnScreenCoordinates(geoOverlayItem.getGeoObject().asSinglePointGeoObject().getPosition(), textCenterPoint);
                initPaint(geoOverlayItem, textPaint, BITMAP_TO_SCREEN_PIXELS_UNITARY_SCALE_FACTOR, resources);

                final String textToDraw = geoOverlayItem.asTextGeoOverlayItem().getText();

                // The width uses measureText and the height uses the text size, so no glyph bounds
                // are needed.
                float textRectWidthHalf = textPaint.measureText(textToDraw) / 2;
                float textHeight = textPaint.getTextSize();

                // The rectangle runs from half the height above the centre to a full height below
                // it. For a centre of (100, 200), a width of 60 and a size of 20, it is (70, 190,
                // 130, 220).
                textRect.set(textCenterPoint.x - textRectWidthHalf, textCenterPoint.y - textHeight / 2, textCenterPoint.x + textRectWidthHalf, textCenterPoint.y + textHeight);

                isInRegion = RectF.intersects(regionRect, textRect);
            }
            finally
            {
                GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.notifyInstanceNotInUse(regionRect);
                GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.notifyInstanceNotInUse(textRect);

                GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(regionRectSouthWestPoint);
                GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(regionRectNorthEastPoint);
                GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(textCenterPoint);

                GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(textPaint);
            }
        }

        return isInRegion;
    }

    protected abstract void initPaint(GeoOverlayItem geoOverlayItem, Paint textPaint, double bitmapToScreenPixelsScaleFactor, Resources resources);
}
