/*
 * A stateless drawer for marker overlay items, shared as a single instance, and parcels restore
 * that same instance. It finds the marker's pixel radius and scales it to the bitmap, then
 * projects the geo position to the canvas and draws the drawable centered there. It checks for
 * cancellation before the work and again before projecting.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

class MarkerGeoOverlayItemDrawerImpl extends AbstractGeoOverlayItemDrawer {

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Creator<GeoOverlayItemDrawer>() {

        @Override
        public GeoOverlayItemDrawer createFromParcel(Parcel source) {
            // Nothing is read from the parcel, because the drawer has no state and the shared
            // singleton serves every caller.
            return INSTANCE;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(int size) {
            return new GeoOverlayItemDrawer[size];
        }
    };
    
    static final GeoOverlayItemDrawer INSTANCE = new MarkerGeoOverlayItemDrawerImpl();
    
    private static final String TAG = MarkerGeoOverlayItemDrawerImpl.class.getSimpleName();

    @Override
    public void draw(GeoOverlayItem geoOverlayItem, int zoom, WSIMapProjection mapProjection, RenderOverlayTaskCallback renderOverlayTaskCallback, Canvas canvas, double bitmapToScreenPixelsScaleFactor, WSIMapSettingsManager wsiMapSettingsManager, Resources resources, Bitmap tempFColorPalette) {
        // A cancelled render task skips the whole draw, including loading the drawable.
        if (!renderOverlayTaskCallback.isCanceled()) {
            try {
                final MarkerGeoOverlayItem markerGeoOverlayItem = geoOverlayItem.asMarkerGeoOverlayItem();
                final Drawable markerDrawable = markerGeoOverlayItem.getDrawable(resources);
                
                int pxMarkerRadius = markerGeoOverlayItem.getMarkerRadius();
                // A radius of zero means the item has no fixed size, so the radius is taken from
                // the drawable's own dimensions.
                if (pxMarkerRadius == MarkerGeoOverlayItem.USE_MARKER_DRAWABLE_DIMENSIONS) {
                    pxMarkerRadius = AbstractMarkerGeoOverlayItem.getMarkerDrawableRadius(markerDrawable);
                }
                // The compound assignment truncates the double result back to int. For example, a
                // radius of 15 with a scale of 1.5 gives 22.5, which becomes 22.
                pxMarkerRadius *= bitmapToScreenPixelsScaleFactor;
                // The bounds are centered on the origin. For example, a radius of 10 gives -10,-10
                // to 10,10, which is a 20 by 20 square that the later translate moves onto the
                // marker's point.
                markerDrawable.setBounds(-pxMarkerRadius, -pxMarkerRadius, pxMarkerRadius, pxMarkerRadius);
                
                // Cancellation is checked again here because the drawable work above may have
                // taken time. A released projection cannot convert coordinates.
                if (!renderOverlayTaskCallback.isCanceled() && !mapProjection.isReleased()) {
                    final LatLng coordinates = markerGeoOverlayItem.getGeoObject().asSinglePointGeoObject().getPosition();
                    // A pooled PointF avoids allocating a new one for each marker. The canvas
                    // coordinates it receives are in screen pixels, so they are scaled to bitmap
                    // pixels below.
                    final PointF pointOnCanvas = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
                    mapProjection.toOnScreenCoordinates(coordinates, pointOnCanvas);
                    // The translate is wrapped in save and restore so that it affects only this
                    // marker and not the next item drawn on the shared canvas.
                    canvas.save();
                    canvas.translate((float) (pointOnCanvas.x * bitmapToScreenPixelsScaleFactor), 
                            (float) (pointOnCanvas.y * bitmapToScreenPixelsScaleFactor));
                    // The point is returned to the pool once its values have been used in
                    // translate, because the draw below does not need it.
                    GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(pointOnCanvas);
                    
                    markerDrawable.draw(canvas);
                    
                    canvas.restore();
                }
            } catch (RuntimeException re) {
                if(MapConfigInfo.DEBUG) {
                    Log.w(TAG, "draw :: failed to draw geoOverlayItem = " + geoOverlayItem, re);
                }
            }
        }
    }

}
