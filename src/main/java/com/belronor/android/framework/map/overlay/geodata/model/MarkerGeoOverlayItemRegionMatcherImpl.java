/*
 * Region matcher for marker items, shared as one instance. It first accepts any item that the
 * single-point base matcher accepts. Otherwise it projects the marker's position to screen pixels
 * and builds the square of the marker's radius around it. It converts the four corners back to geo
 * coordinates and counts the item as in the region if any corner lies inside it.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

class MarkerGeoOverlayItemRegionMatcherImpl extends SinglePointGeoOverlayItemRegionMatcherImpl {

    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Creator<GeoOverlayItemRegionMatcher>() {
        
        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(Parcel source) {
            // Nothing is read from the parcel, because the matcher has no state and the singleton
            // is shared.
            return INSTANCE;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(int size) {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };
    
    static final GeoOverlayItemRegionMatcher INSTANCE = new MarkerGeoOverlayItemRegionMatcherImpl();

    @Override
    public boolean isInRegion(GeoOverlayItem geoOverlayItem,
            LatLngBounds region,
            WSIMapProjection mapProjection,
            int zoom,
            Resources resources) {
        // The base check runs first, and the marker's extent is computed only when that check
        // fails.
        boolean result = super.isInRegion(geoOverlayItem, region, mapProjection, zoom, resources);
        if (!result) {
            LatLng topLeftGeoPoint = null;
            LatLng topRightGeoPoint = null;
            LatLng bottomRightGeoPoint = null;
            LatLng bottomLeftGeoPoint = null;
            // If there is no usable projection, all four corners stay null, so the result keeps
            // the base check's false value.
            if (mapProjection != null && !mapProjection.isReleased()) {
                final LatLng markerGeoLocation = geoOverlayItem.getGeoObject().asSinglePointGeoObject().getPosition();
                final MarkerGeoOverlayItem markerGeoOverlayItem = geoOverlayItem.asMarkerGeoOverlayItem();
                final PointF markerBoundsTopLeftPoint = new PointF();
                mapProjection.toOnScreenCoordinates(markerGeoLocation, markerBoundsTopLeftPoint);
                int pxMarkerRadius = markerGeoOverlayItem.getMarkerRadius();
                // A radius of zero means the radius comes from the drawable's own dimensions, just
                // as in the marker drawer.
                if (pxMarkerRadius == AbstractMarkerGeoOverlayItem.USE_MARKER_DRAWABLE_DIMENSIONS) {
                    pxMarkerRadius = AbstractMarkerGeoOverlayItem.getMarkerDrawableRadius(markerGeoOverlayItem.getDrawable(resources));
                }
                // One PointF walks the corners clockwise. For a marker at screen point (100,50)
                // with a radius of 10, it visits (90,40), (110,40), (110,60) and (90,60).
                markerBoundsTopLeftPoint.x -= pxMarkerRadius;
                markerBoundsTopLeftPoint.y -= pxMarkerRadius;
                topLeftGeoPoint = mapProjection.toGeoCoordinates(markerBoundsTopLeftPoint);
                markerBoundsTopLeftPoint.x += pxMarkerRadius * 2;
                topRightGeoPoint = mapProjection.toGeoCoordinates(markerBoundsTopLeftPoint);
                markerBoundsTopLeftPoint.y += pxMarkerRadius * 2;
                bottomRightGeoPoint = mapProjection.toGeoCoordinates(markerBoundsTopLeftPoint);
                markerBoundsTopLeftPoint.x -= pxMarkerRadius * 2;
                bottomLeftGeoPoint = mapProjection.toGeoCoordinates(markerBoundsTopLeftPoint);
            }
            
            // The corners are only tested when all four were computed, which happens only when the
            // projection branch above ran.
            if (topLeftGeoPoint != null && topRightGeoPoint != null && bottomRightGeoPoint != null && bottomLeftGeoPoint != null) {
                // The item matches if any corner of the marker square falls inside the region.
                result = region.contains(topLeftGeoPoint) 
                        || region.contains(topRightGeoPoint) 
                        || region.contains(bottomRightGeoPoint)
                        || region.contains(bottomLeftGeoPoint);
            }
        }
        return result;
    }

}
