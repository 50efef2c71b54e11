/*
 * Draws a polyline overlay item as one stroked Path: points are projected to screen pixels,
 * shifted across the date line when they jump too far from the previous point, scaled by
 * bitmapScale and joined with lineTo. The Paint takes its color, width and path effect from the
 * item before the try block, and the pooled Path, Paint and PointF are returned in finally.
 * Cancellation of the render task is checked before the loop, for each point and just before
 * drawing.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.List;

/**
 * @hide
 */
class PolylineGeoOverlayItemDrawerImpl extends AbstractGeoOverlayItemDrawer {
	
	static final GeoOverlayItemDrawer INSTANCE = new PolylineGeoOverlayItemDrawerImpl();
	
	/**
	 * Unparceling restores the shared INSTANCE rather than creating a new drawer.
	 */
	public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
		new Parcelable.Creator<GeoOverlayItemDrawer>() {
		
			@Override
			public GeoOverlayItemDrawer createFromParcel(Parcel in) {
				return INSTANCE;
			}

			@Override
			public GeoOverlayItemDrawer[] newArray(int size) {
				return new GeoOverlayItemDrawer[size];
			}
		};

	@Override
	public void draw(GeoOverlayItem overlayItem, int scaleFactor, WSIMapProjection projection,
			RenderOverlayTaskCallback task, Canvas canvas, double bitmapScale, WSIMapSettingsManager settings,
			Resources resources, Bitmap colorPalitteBitmap) {
		
		final PolylineGeoOverlayItem polylineOverlayItem = overlayItem.asPolylineGeoOverlayItem();
		
		final Path linePath = GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();
		final Paint linePaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
		
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);
		// Line width is multiplied by bitmapScale so it scales with the coordinates on the target
		// bitmap.
		linePaint.setStrokeWidth((float)(polylineOverlayItem.getLineWidth(resources) * bitmapScale));
		linePaint.setColor(polylineOverlayItem.getLineColor(resources));
		linePaint.setPathEffect(polylineOverlayItem.getLineEffect());
		
		PointF currentPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
		boolean isFirst = true;
		
		try {
			if (task.isCanceled()) {
				return;
			}
			
			if (projection.isReleased()) {
				return;
			}
			
			// prevX is read from this field; the first pass reads it, but that point only moves
			// the path start, so the value has no effect.
			currentPoint.x = 0;

			final List<LatLng> points = overlayItem.getGeoObject().asPolylineGeoObject().getPoints();
			final double globalPixelSize = projection.getGlobalXAxisSizeInPixels();

			for (LatLng point : points) {
				if (task.isCanceled()) {
					return;
				}
				
				final float prevX = currentPoint.x;
				
				projection.toOnScreenCoordinates(point, currentPoint);
				
				if (isFirst) {
					isFirst = false;
					
					linePath.moveTo((float)(currentPoint.x * bitmapScale), (float)(currentPoint.y * bitmapScale));
					
					continue;
				}
				
				// Shift points that jumped across the date line back next to the previous point
				float diff = Math.abs(currentPoint.x - prevX);
				// Example: a world width of 512 pixels gives a limit of 460; a point 500 pixels
				// right of the previous one is moved left by 512, to 12 pixels left of it, and
				// diff drops to 40.
				final int partsToClip = (int)(0.9d * globalPixelSize);
										
				if (diff > partsToClip) {
					while (diff > partsToClip) {
						// Each pass moves the point one world width toward the previous point and
						// lowers diff by the limit, so the loop ends.
						currentPoint.x += (currentPoint.x > prevX) ? (-globalPixelSize) : globalPixelSize;
						diff -= partsToClip;
					}
				}
				
				linePath.lineTo((float)(currentPoint.x * bitmapScale), (float)(currentPoint.y * bitmapScale));
			}
			
			if (task.isCanceled()) {
				return;
			}
		
			// With an empty point list the path stays empty, and nothing visible is drawn.
			canvas.drawPath(linePath, linePaint);
		} finally {
			GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(linePath);
			GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(linePaint);
			GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(currentPoint);
		}
	}

}
