/*
 * Declares a mapping between an overlay image and the screen: image and visible-region bounds,
 * point conversion both ways, image visibility, and a release state.
 */
package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;

public interface WSIMapImageToGeoAreaProjection {
    RectF getImageOnScreenArea();

    LatLngBounds getImageBounds();

    LatLngBounds getMapVisibleRegion();

    void toImageCoordinates(PointF onScreenA, PointF imagePointA);

    void toOnScreenCoordinates(PointF imagePointA, PointF onScreenXy);

    boolean isReleased();

    boolean isImageVisible();

    void release();
}
