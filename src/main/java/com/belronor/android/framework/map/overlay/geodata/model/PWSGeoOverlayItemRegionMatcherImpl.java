/*
 * Decides whether a station's drawn marker reaches into a geographic region. The base single-point
 * test runs first; only if it fails and the projection is present and not released does the check
 * move to screen pixels, where the region's corners become a rectangle that is tested against the
 * icon's padded square and then against the padded bounds of the extra geometry path. Pooled
 * scratch objects are returned in a finally block. The matcher holds no state, and unparcelling
 * returns the shared singleton.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.UnitsConvertor;

class PWSGeoOverlayItemRegionMatcherImpl
        extends SinglePointGeoOverlayItemRegionMatcherImpl
{
    private static final double ADD_TO_REGION_BOUNDS_VALUE_DIPS = 2.;
    /**
     * Padding in pixels, converted from 2 dp once when the class is initialized and added on each
     * side of the rectangles tested.
     */
    private static final float ADD_TO_REGION_BOUNDS_VALUE_PIXELS = UnitsConvertor.convertDipToPx(ADD_TO_REGION_BOUNDS_VALUE_DIPS);

    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR =
            new Parcelable.Creator<GeoOverlayItemRegionMatcher>()
            {
                public GeoOverlayItemRegionMatcher createFromParcel(Parcel in)
                {
                    return INSTANCE;
                }

                public GeoOverlayItemRegionMatcher[] newArray(int size) {
                    return new GeoOverlayItemRegionMatcher[size];
                }
            };

    static final GeoOverlayItemRegionMatcher INSTANCE = new PWSGeoOverlayItemRegionMatcherImpl();

    @Override
    public boolean isInRegion(GeoOverlayItem geoOverlayItem,
                              LatLngBounds region,
                              WSIMapProjection mapProjection,
                              int geoOverlayItemZoomFactor,
                              Resources resources)
    {
        boolean result = super.isInRegion(geoOverlayItem, region, mapProjection, geoOverlayItemZoomFactor, resources);

        // If region contains the Geo-overlay item's onscreen point then there is no need to check
        // whether the region is intersected with the Geo-overlay item's onscreen bounding rectangle
        if (!result && mapProjection != null && !mapProjection.isReleased())
        {
            PointF point = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
            RectF regionRect = GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.takeInstance();
            RectF geoOverlayItemRect = GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.takeInstance();
            Path additionalFigureOutline = GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();
            PersonalWeatherStation pws = geoOverlayItem.getGeoObject().asPersonalWeatherStation();

            try
            {
                // The one PointF is reused, first for the station and then for each region corner,
                // so the icon rectangle must be filled before the point is overwritten.
                mapProjection.toOnScreenCoordinates(pws.getPosition(), point);

                // Square of side 2 × (radius + padding) centered on the station; with a radius of
                // 10 and padding of 3, a station at x = 100 spans 87 to 113. No bitmap scale
                // factor is applied here, unlike in the drawer.
                geoOverlayItemRect.left =
                     point.x - Constants.PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS - ADD_TO_REGION_BOUNDS_VALUE_PIXELS;
                geoOverlayItemRect.top =
                     point.y - Constants.PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS - ADD_TO_REGION_BOUNDS_VALUE_PIXELS;
                geoOverlayItemRect.right =
                     point.x + Constants.PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS + ADD_TO_REGION_BOUNDS_VALUE_PIXELS;
                geoOverlayItemRect.bottom =
                     point.y + Constants.PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS + ADD_TO_REGION_BOUNDS_VALUE_PIXELS;

                // Screen y grows downward, so the northeast corner gives right and top and the
                // southwest corner gives left and bottom.
                mapProjection.toOnScreenCoordinates(region.northeast, point);
                regionRect.right = point.x;
                regionRect.top = point.y;

                mapProjection.toOnScreenCoordinates(region.southwest, point);
                regionRect.left = point.x;
                regionRect.bottom = point.y;

                // RectF.intersects needs an overlap of positive area; rectangles that only share
                // an edge do not count.
                result = RectF.intersects(regionRect, geoOverlayItemRect);

                // If the Geo-overlay item's bound rectangle doesn't intersect with the region then
                // check the rectangle enclosing the additional geometry outline:
                if (!result)
                {
                    // A null callback means this path build cannot be canceled. The boolean result
                    // is ignored; the pooled Path is cleared first, so an unbuilt path stays empty.
                    additionalFigureOutline.reset();
                    PWSOverlayItemImpl.createPwsAdditionalGeometryPath(pws, mapProjection, additionalFigureOutline, null);
                    // Overwrites the icon rectangle with the path's exact bounds; the icon test's
                    // outcome is already held in result.
                    additionalFigureOutline.computeBounds(geoOverlayItemRect, true);

                    //  Add some value around the rectangle:
                    geoOverlayItemRect.top -= ADD_TO_REGION_BOUNDS_VALUE_PIXELS;
                    geoOverlayItemRect.left -= ADD_TO_REGION_BOUNDS_VALUE_PIXELS;
                    geoOverlayItemRect.right += ADD_TO_REGION_BOUNDS_VALUE_PIXELS;
                    geoOverlayItemRect.bottom += ADD_TO_REGION_BOUNDS_VALUE_PIXELS;

                    // An empty path has bounds at the origin, and its padded box could still
                    // overlap a region near the screen's top-left corner, so emptiness is checked
                    // first.
                    result = !additionalFigureOutline.isEmpty() && RectF.intersects(regionRect, geoOverlayItemRect);
                }
            }
            finally
            {
                // Each pooled object taken above is handed back here, including both RectF
                // instances.
                GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(point);
                GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.notifyInstanceNotInUse(regionRect);
                GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.notifyInstanceNotInUse(geoOverlayItemRect);
                GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(additionalFigureOutline);
            }
        }

        return result;
    }
}
