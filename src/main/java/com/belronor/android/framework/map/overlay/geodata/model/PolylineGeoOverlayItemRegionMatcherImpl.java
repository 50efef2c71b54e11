/*
 * Decides whether a polyline overlay item touches a map region. A vertex inside the region settles
 * it in geographic terms. Otherwise the region and each segment are projected to screen pixels,
 * segments whose bounding rectangles miss the region's rectangle are skipped, and the rest are
 * walked one pixel step at a time until a step lands inside the region. Each pooled RectF and
 * PointF taken here is returned before the method answers, and a null region gives false.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

import java.util.List;

/**
 * @hide
 */
class PolylineGeoOverlayItemRegionMatcherImpl extends AbstractGeoOverlayItemRegionMatcher {
	
	static final GeoOverlayItemRegionMatcher INSTANCE = new PolylineGeoOverlayItemRegionMatcherImpl();
	
	public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR =
		new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {
		
			@Override
			public GeoOverlayItemRegionMatcher createFromParcel(Parcel in) {
				return INSTANCE;
			}
	
			@Override
			public GeoOverlayItemRegionMatcher[] newArray(int size) {
				return new GeoOverlayItemRegionMatcher[size];
			}
		};

	@Override
	public boolean isInRegion(GeoOverlayItem overlayItem, LatLngBounds region, WSIMapProjection projection,
			int scaleFactor, Resources resources) {
		
		if (region != null) {
			final List<LatLng> polylinePoints = overlayItem.getGeoObject().asPolylineGeoObject().getPoints();
			boolean inBounds = false;

			for (LatLng latLng : polylinePoints) {
				if (region.contains(latLng)) {
					inBounds = true;
					
					break;
				}
			}
			
			if (!inBounds) {
				final RectF boundsToDraw = GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.takeInstance();
				final PointF corner1 = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
				final PointF corner2 = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
				
				projection.toOnScreenCoordinates(region.southwest, corner1);
				projection.toOnScreenCoordinates(region.northeast, corner2);

				// The southwest point supplies left and bottom and the northeast point supplies
				// right and top, which keeps the rectangle ordered when screen y grows southward.
				boundsToDraw.set(corner1.x, corner2.y, corner2.x, corner1.y);

				GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(corner1);
				GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(corner2);
				
				final PointF startPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
				final PointF endPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
				
				final RectF lineBounds = GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.takeInstance();
				
				float left;
				float right;
				float top;
				float bottom;
				
				// Each pass covers the segment from point i to point i + 1; lists of fewer than
				// two points run no pass.
				for (int i = 0; i < polylinePoints.size() - 1; ++i) {
					projection.toOnScreenCoordinates(polylinePoints.get(i), startPoint);
					projection.toOnScreenCoordinates(polylinePoints.get(i + 1), endPoint);
					
					// RectF.intersects expects left <= right and top <= bottom, so each segment's
					// endpoints are sorted on both axes first.
					if (startPoint.y > endPoint.y) {
						top = endPoint.y;
						bottom = startPoint.y;
					} else {
						top = startPoint.y;
						bottom = endPoint.y;
					}

					if (startPoint.x < endPoint.x) {
						left = startPoint.x;
						right = endPoint.x;
					} else {
						left = endPoint.x;
						right = startPoint.x;
					}
					
					lineBounds.set(left, top, right, bottom);
					
					// The cheap rectangle test rules out segments far from the region before the
					// step-by-step walk.
					if (RectF.intersects(boundsToDraw, lineBounds)) {
						// Walk along the segment pixel by pixel and test each step against the region
						final PointF currentPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();

						final float xLength = endPoint.x - startPoint.x;
						final float yLength = endPoint.y - startPoint.y;
						// Takes one step per pixel along the longer axis. Example: from (0,0) to
						// (30,10) gives 30 steps of 1 by about 0.33. Endpoints less than a pixel
						// apart give 0 steps, so the NaN parts from dividing by zero are never
						// used.
						final int iterationCount = (int)Math.max(Math.abs(xLength), Math.abs(yLength));
						final float xPart = xLength / (float)iterationCount;
						final float yPart = yLength / (float)iterationCount;

						currentPoint.set(startPoint);

						for (int k = 0; k < iterationCount; ++k) {
							// Each step is added before the test, so the start point itself is not
							// tested here; its geographic position was already checked against the
							// region.
							currentPoint.set(currentPoint.x + xPart, currentPoint.y + yPart);

							if (boundsToDraw.contains(currentPoint.x, currentPoint.y)) {
								inBounds = true;

								break;
							}
						}

						GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(currentPoint);
					}
					
					if (inBounds) {
						break;
					}
				}

				GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(startPoint);
				GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(endPoint);
				
				GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.notifyInstanceNotInUse(lineBounds);
				
				GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.notifyInstanceNotInUse(boundsToDraw);
			}

			return inBounds;
		} else {
			return false;
		}
	}

}
