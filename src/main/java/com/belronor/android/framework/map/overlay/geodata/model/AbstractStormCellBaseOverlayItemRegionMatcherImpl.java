/*
 * Decides whether a storm cell marker overlaps a map region by adding the cell's direction arrow
 * or motion cone to the plain marker test. When the base test fails, the cell position is
 * projected to screen pixels. From there the matcher computes either one arrow tip (below the cone
 * zoom) or three cone points (left edge, centre, right edge). It projects those back to LatLng and
 * builds bounds that enclose them and the position. Those bounds are then compared with the region
 * by corner containment, first bounds-in-region and then region-in-bounds. Pooled PointF objects
 * are borrowed and returned within the call, and the matcher holds no state.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.utils.ServiceUtils;

abstract class AbstractStormCellBaseOverlayItemRegionMatcherImpl extends MarkerGeoOverlayItemRegionMatcherImpl
{

    /**
     * Stateless singleton of the storm cell matcher; without it, INSTANCE would name the inherited
     * marker-only matcher.
     */
    static final GeoOverlayItemRegionMatcher INSTANCE = new AbstractStormCellBaseOverlayItemRegionMatcherImpl() {};

    /**
     * Unparcelling reads nothing from the parcel and always yields the shared INSTANCE, so
     * parcelled matchers keep singleton identity.
     */
    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Creator<GeoOverlayItemRegionMatcher>() {

        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(Parcel source) {
            return INSTANCE;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(int size) {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };

    @Override
    public boolean isInRegion(final GeoOverlayItem geoOverlayItem, final LatLngBounds region, final WSIMapProjection mapProjection, final int zoom, final Resources resources)
    {

        // The marker-only test runs first; the arrow and cone work is done only when it reports no
        // overlap.
        boolean isInRegion = super.isInRegion(geoOverlayItem, region, mapProjection, zoom, resources);

        final StormCellBase stormCellBase = geoOverlayItem.getGeoObject().asStormCellBase();
        // The speed is truncated, so a speed below 1, such as 0.7, becomes 0 and skips the
        // extended test.
        final int stormCellSpeed = (int)stormCellBase.getSpeed();

        // A null or released projection cannot convert coordinates, so in that case the base
        // result is returned unchanged.
        if ( ( !isInRegion ) &&
             ( null != mapProjection) &&
             ( !mapProjection.isReleased()) &&
             ( stormCellSpeed > 0 ) )
        {

            final LatLngBounds.Builder additionalStormCellMarkerGeoBoundsBuilder = LatLngBounds.builder();

            final LatLng stormCellPosition = stormCellBase.getPosition();

            // The cell position is included so the bounds span from the marker to the arrow tip or
            // the cone points.
            additionalStormCellMarkerGeoBoundsBuilder.include(stormCellPosition);

            final PointF point = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
            mapProjection.toOnScreenCoordinates(stormCellPosition, point);
            // At low zoom only the arrow tip is tested. It is the point at the default arrow size,
            // converted from dip to pixels, along the arrow angle.
            if ( zoom < AbstractStormCellBaseOverlayItemImpl.CONE_ZOOM_LEVEL )
            {
                final double stormCellArrowAngle = Math.toRadians(stormCellBase.getArrowAngle());
                final float arrowSize = AbstractStormCellBaseOverlayItemImpl.getDefaultStormCellArrowSize();

                point.x = ServiceUtils.calculateXCoordinateOnCircle(point.x, stormCellArrowAngle, arrowSize);
                point.y = ServiceUtils.calculateYCoordinateOnCircle(point.y, stormCellArrowAngle, arrowSize);

                additionalStormCellMarkerGeoBoundsBuilder.include(mapProjection.toGeoCoordinates(point));
            }
            else
            {

                final int coneAngle = stormCellBase.getConeAngle();
                final double coneSweepLeftEdgeAngleRadians = Math.toRadians(coneAngle);
                final double coneSweepRightEdgeAngleRadians = Math.toRadians(coneAngle + AbstractStormCellBaseOverlayItemImpl.STORM_CELL_CONE_SWEEP_ANGLE);
                // Integer division gives half the sweep, 30. For a cone angle of 90 the tested
                // edges are at 90 and 150 degrees and the centre at 120.
                final double coneCenterAngleRadians = Math.toRadians(coneAngle + AbstractStormCellBaseOverlayItemImpl.STORM_CELL_CONE_SWEEP_ANGLE / 2);

                // The radius is widened by the line width and the correction constant so the
                // tested points lie slightly beyond the drawn outline.
                final float coneRadius = AbstractStormCellBaseOverlayItemImpl.calculateConeRadius(geoOverlayItem.asMarkerGeoOverlayItem(), zoom, resources) + AbstractStormCellBaseOverlayItemImpl.LINE_WIDTH_PX + AbstractStormCellBaseOverlayItemImpl.IS_IN_REGION_CONE_RADIUS_CORRECTION;

                // A second pooled point keeps the projected centre in point unchanged while the
                // three cone points are computed from it.
                final PointF conePoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();

                conePoint.x = ServiceUtils.calculateXCoordinateOnCircle(point.x, coneSweepLeftEdgeAngleRadians, coneRadius);
                conePoint.y = ServiceUtils.calculateYCoordinateOnCircle(point.y, coneSweepLeftEdgeAngleRadians, coneRadius);
                additionalStormCellMarkerGeoBoundsBuilder.include(mapProjection.toGeoCoordinates(conePoint));

                conePoint.x = ServiceUtils.calculateXCoordinateOnCircle(point.x, coneCenterAngleRadians, coneRadius);
                conePoint.y = ServiceUtils.calculateYCoordinateOnCircle(point.y, coneCenterAngleRadians, coneRadius);
                additionalStormCellMarkerGeoBoundsBuilder.include(mapProjection.toGeoCoordinates(conePoint));

                conePoint.x = ServiceUtils.calculateXCoordinateOnCircle(point.x, coneSweepRightEdgeAngleRadians, coneRadius);
                conePoint.y = ServiceUtils.calculateYCoordinateOnCircle(point.y, coneSweepRightEdgeAngleRadians, coneRadius);
                additionalStormCellMarkerGeoBoundsBuilder.include(mapProjection.toGeoCoordinates(conePoint));

                // Both pooled points are returned before the bounds are built, and the bounds no
                // longer need them.
                GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(conePoint);

            }

            GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(point);

            final LatLngBounds additionalStormCellMarkerGeoBounds = additionalStormCellMarkerGeoBoundsBuilder.build();

            // First check: whether the northeast or southwest corner of the arrow or cone bounds
            // lies inside the region.
            isInRegion |= ( ( region.contains(additionalStormCellMarkerGeoBounds.northeast)) || ( region.contains(additionalStormCellMarkerGeoBounds.southwest)) );

            if ( !isInRegion )
            {

                // The remaining two corners of the arrow or cone bounds are built from the
                // latitude of one corner and the longitude of the other.
                final LatLng northWest = new LatLng(additionalStormCellMarkerGeoBounds.northeast.latitude, additionalStormCellMarkerGeoBounds.southwest.longitude);
                final LatLng southEast = new LatLng(additionalStormCellMarkerGeoBounds.southwest.latitude, additionalStormCellMarkerGeoBounds.northeast.longitude);

                isInRegion = ( region.contains(northWest)) || ( region.contains(southEast) );
            }

            if ( !isInRegion )
            {

                // Second check, in reverse: the region's corners are tested against the arrow or
                // cone bounds, which catches a small region lying wholly inside them.
                isInRegion |= ( ( additionalStormCellMarkerGeoBounds.contains(region.northeast)) || ( additionalStormCellMarkerGeoBounds.contains(region.southwest)) );

                if ( !isInRegion )
                {

                    final LatLng northWest = new LatLng(region.northeast.latitude, region.southwest.longitude);
                    final LatLng southEast = new LatLng(region.southwest.latitude, region.northeast.longitude);

                    isInRegion = ( additionalStormCellMarkerGeoBounds.contains(northWest)) || ( additionalStormCellMarkerGeoBounds.contains(southEast) );

                }
            }
        }

        return isInRegion;
    }

}
