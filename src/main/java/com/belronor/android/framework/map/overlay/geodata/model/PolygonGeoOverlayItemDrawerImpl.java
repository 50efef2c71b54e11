/*
 * Draws a polygon overlay item onto a canvas: each outline point is projected to screen pixels,
 * scaled by bitmapScale and joined into a Path, which is then filled, stroked or both, as the
 * item's style asks. The Path, Paint and PointF come from shared pools, and the finally block
 * returns them on every exit from the try, including early returns. The render task is checked
 * before, during and after the point loop, so a canceled render stops without drawing. One shared
 * instance serves all callers, and unparceling yields that same instance.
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
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

import java.util.List;

/**
 * @hide
 */
class PolygonGeoOverlayItemDrawerImpl extends AbstractGeoOverlayItemDrawer {
	
	/**
	 * Shared instance; this class declares no fields, so one drawer can serve every polygon item.
	 */
	static final GeoOverlayItemDrawer INSTANCE = new PolygonGeoOverlayItemDrawerImpl();
	
	/**
	 * Unparceling reads nothing from the Parcel and hands back INSTANCE, so a parceled item keeps
	 * the shared drawer.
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
		
		Path polygonPath = GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();
		Paint polygonPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
		
		polygonPaint.setAntiAlias(true);
		polygonPaint.setDither(true);
		polygonPaint.setStrokeCap(Paint.Cap.ROUND);
		// Set explicitly because the Paint is reused from a pool, and a filter left on it would
		// tint the polygon.
		polygonPaint.setColorFilter(null);

		PointF currentPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
		// Marks the first projected point, which starts the path with moveTo instead of lineTo.
		boolean isFirst = true;
		
		try {
			if (task.isCanceled()) {
				return;
			}
			
			if (projection.isReleased()) {
				return;
			}
			
			PolygonGeoObject polygonGeoObject = overlayItem.getGeoObject().asPolygonGeoObject();
			PolygonOverlayStyle polygonOverlayStyle = overlayItem.asPolygonOverlayItem().getStyle(settings);
			
			if (polygonGeoObject == null) {
				return;
			}

			List<LatLng> points = polygonGeoObject.getOutlinePoints();

			if (points == null) {
				return;
			}

			// Gives prevX a defined value; the first pass reads it, but that point only starts the
			// path, so the value has no effect.
			currentPoint.x = 0;
			final double globalPixelSize = projection.getGlobalXAxisSizeInPixels();

			for (LatLng point : points) {
				if (task.isCanceled()) {
					return;
				}
				
				final float prevX = currentPoint.x;
				
				projection.toOnScreenCoordinates(point, currentPoint);
				
				if (isFirst) {
					isFirst = false;
					
					polygonPath.moveTo((float)(currentPoint.x * bitmapScale), (float)(currentPoint.y * bitmapScale));
					
					continue;
				}
				
				// Shift points that jumped across the date line back next to the previous point
				float diff = Math.abs(currentPoint.x - prevX);
				// Jumps wider than 90% of the world's pixel width are treated as date-line wraps.
				// Example: a width of 1000 gives a limit of 900; prevX 50 and a new x of 980
				// differ by 930, so x becomes -20 and the segment stays 70 pixels long.
				final int partsToClip = (int)(0.9d * globalPixelSize);
										
				if (diff > partsToClip) {
					while (diff > partsToClip) {
						// This moves the point by one full world width toward the previous
						// point. Each pass lowers diff by the limit, so the loop always ends.
						currentPoint.x += (currentPoint.x >= prevX) ? (-globalPixelSize) : globalPixelSize;
						diff -= partsToClip;
					}
				}
				
				polygonPath.lineTo((float)(currentPoint.x * bitmapScale), (float)(currentPoint.y * bitmapScale));
			}
			
			if (task.isCanceled()) {
				return;
			}
			
			// Android fills an open path as if it were closed, so the fill does not need the last
			// point to repeat the first.
			if (polygonOverlayStyle.drawFilled) {
				polygonPaint.setStyle(Paint.Style.FILL);
				polygonPaint.setColor(polygonOverlayStyle.fillColor);
				
				canvas.drawPath(polygonPath, polygonPaint);
			}
			
			if (task.isCanceled()) {
				return;
			}

			if (polygonOverlayStyle.drawOutlined) {				
				polygonPaint.setStyle(Paint.Style.STROKE);
				polygonPaint.setColor(polygonOverlayStyle.outlineColor);
				// Outline thickness is multiplied by bitmapScale like the coordinates, so it keeps
				// its width relative to the shape.
				polygonPaint.setStrokeWidth((float)(polygonOverlayStyle.outlineThickness * bitmapScale));

				canvas.drawPath(polygonPath, polygonPaint);
			}
		} finally {
			GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(polygonPath);
			GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(polygonPaint);
			GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(currentPoint);
		}
	}

}
