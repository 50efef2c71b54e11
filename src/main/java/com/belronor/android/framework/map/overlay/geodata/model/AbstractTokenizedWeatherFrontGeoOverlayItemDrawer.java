/*
 * Draws weather-front polylines onto a Canvas one token at a time, with extra shapes such as
 * triangles or arcs along the line. getPolylineTokenProcessor takes a processor from the subclass
 * through getPolylineTokenProcessorInstance and loads it with the item, zoom, projection, cancel
 * callback, canvas, scale factor, settings and resources. doProcessToken strokes each token's
 * points as a plain polyline. processTokenAdditionalGeometry starts a path on the segment points
 * and lets the subclass finish the outline through addAdditionalGeometry, usually with the
 * triangle or arc helpers. Every point is multiplied by mBitmapToScreenPixelsScaleFactor, every
 * Paint, Path and PointF is borrowed from a shared pool and returned in a finally block, and
 * restoreInitialState clears the loaded state.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.List;

abstract class AbstractTokenizedWeatherFrontGeoOverlayItemDrawer extends AbstractTokenizedPolylineGeoOverlayItemDrawer {
	
	/**
	 * Sign multiplied into each step angle in addArcAdditionalGeometry: 1 walks angles upward from
	 * the start angle, -1 walks them downward.
	 */
	private final static int ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE = 1;
	private final static int ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE = -1;
	
	/**
	 * Number of straight pieces used to approximate one arc, so each arc appends this many lineTo
	 * calls plus one final lineTo to the exact end point.
	 */
	private final static int ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT = 100;
	
	/**
	 * Fields are filled by the setters called from getPolylineTokenProcessor and cleared by
	 * restoreInitialState, so the setters must run before any drawing method is called.
	 */
	abstract protected static class AbstractTokenProcessor extends AbstractTokenizedWeatherFrontGeoOverlayItemTokenProcessor {
		
		protected PolylineGeoOverlayItem mPolylineGeoOverlayItem;
		
		protected int mZoom;
		
		protected WSIMapProjection mMapProjection;
		
		protected RenderOverlayTaskCallback mRenderOverlayTaskCallback;
		
		protected Canvas mCanvas;
		
		/**
		 * Converts bitmap-pixel coordinates of token points into canvas pixels and also scales
		 * stroke width; with 2.0, point (10, 5) is drawn at (20, 10).
		 */
		protected double mBitmapToScreenPixelsScaleFactor;
		
		protected WSIMapSettingsManager mSettingsManager;
		
		protected Resources mResources;
		
		/**
		 * Polled before, during and after path building so a canceled render returns without
		 * drawing; it needs mRenderOverlayTaskCallback set, so it cannot be called after
		 * restoreInitialState.
		 */
		@Override
		public boolean stopProcessing() {
			return mRenderOverlayTaskCallback.isCanceled();
		}

		/**
		 * Spacing between extra shapes comes from the weather front type of the item, so all
		 * tokens of one front share it.
		 */
		@Override
		protected double getTokenAdditionalGeometrySegmentLength() {
			return mPolylineGeoOverlayItem.getGeoObject().asWeatherFront().getType().getLineTokenAdditionalGeometrySegmentLength();
		}
		
		/**
		 * Builds one open path from the token points, with moveTo for the first and lineTo for the
		 * rest, and strokes it; an empty list gives an empty path and nothing visible is drawn.
		 */
		@Override
		protected void doProcessToken(final List<PointF> tokenPoints, final int tokenIndex) {
			if (stopProcessing()) {
				return;
			}
			
			// Every paint property this drawing relies on, including the path effect, is set
			// explicitly here before use.
			final Paint tokenPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
			
			tokenPaint.setAntiAlias(true);
			tokenPaint.setDither(true);
			tokenPaint.setStrokeCap(Paint.Cap.ROUND);
			
			tokenPaint.setStyle(Paint.Style.STROKE);
			// Width is scaled by the same factor as the coordinates, so line thickness stays in
			// proportion to the line's position on the canvas.
			tokenPaint.setStrokeWidth((float)(getTokenLineWidth(mResources, tokenIndex) * mBitmapToScreenPixelsScaleFactor));
			tokenPaint.setColor(getTokenLineColor(mResources, tokenIndex));
			
			tokenPaint.setPathEffect(getTokenLineEffect(tokenIndex));
			
			final Path tokenPath = GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();
			
			// The early returns inside this try still run the finally block, so the pooled Paint
			// and Path go back to their pools even when the render is canceled.
			try {
				boolean startPoint = true;
				for (final PointF tokenPoint : tokenPoints) {
					if (stopProcessing()) {
						return;
					}
					
					if (startPoint) {
						startPoint=false;
						tokenPath.moveTo((float)(tokenPoint.x * mBitmapToScreenPixelsScaleFactor), (float)(tokenPoint.y * mBitmapToScreenPixelsScaleFactor));
					}
					else {
						tokenPath.lineTo((float)(tokenPoint.x * mBitmapToScreenPixelsScaleFactor), (float)(tokenPoint.y * mBitmapToScreenPixelsScaleFactor));
					}
				}
				
				if (stopProcessing()) {
					return;
				}
			
				mCanvas.drawPath(tokenPath, tokenPaint);
			}
			finally {
				GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(tokenPaint);
				GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(tokenPath);
			}
		}
		
		/**
		 * Default fills the shape solid; subclasses can override it per token, for example to draw
		 * an outline only.
		 */
		protected Paint.Style getTokenAdditionalGeometryPaintStyle(final int tokenIndex) {
			return Paint.Style.FILL;
		}

		/**
		 * The segment points form the base of the shape and are drawn with the line's width and
		 * color but no path effect, so decorations stay solid even on a dashed line.
		 */
		@Override
		protected void processTokenAdditionalGeometry(final int tokenIndex, final List<PointF> additionalGeometrySegmentPoints, final PointF additionalGeometrySegmentMiddlePoint,
				final PointF additionalGeometryBoundsBottomPoint, final PointF additionalGeometryBoundsTopPoint, final float additionalGeometryHeight) {
			if (stopProcessing()) {
				return;
			}
			
			final Paint additionalGeometryPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
			
			additionalGeometryPaint.setAntiAlias(true);
			additionalGeometryPaint.setDither(true);
			additionalGeometryPaint.setStrokeCap(Paint.Cap.ROUND);
			
			additionalGeometryPaint.setStyle(getTokenAdditionalGeometryPaintStyle(tokenIndex));
			additionalGeometryPaint.setStrokeWidth((float)(getTokenLineWidth(mResources, tokenIndex) * mBitmapToScreenPixelsScaleFactor));
			additionalGeometryPaint.setColor(getTokenLineColor(mResources, tokenIndex));
			
			final Path additionalGeometryPath=GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();
			
			try {
				boolean startPoint = true;
				for (final PointF tokenPoint : additionalGeometrySegmentPoints) {
					if (stopProcessing()) {
						return;
					}
					
					if (startPoint) {
						startPoint = false;
						additionalGeometryPath.moveTo((float)(tokenPoint.x * mBitmapToScreenPixelsScaleFactor), (float)(tokenPoint.y * mBitmapToScreenPixelsScaleFactor));
					}
					else {
						additionalGeometryPath.lineTo((float)(tokenPoint.x * mBitmapToScreenPixelsScaleFactor), (float)(tokenPoint.y * mBitmapToScreenPixelsScaleFactor));
					}
				}
				
				if (stopProcessing()) {
					return;
				}
				
				// Must run after the segment points are added, since the subclass continues the
				// outline from the last segment point.
				addAdditionalGeometry(tokenIndex, additionalGeometrySegmentPoints, additionalGeometrySegmentMiddlePoint, additionalGeometryBoundsBottomPoint, additionalGeometryBoundsTopPoint,
										additionalGeometryHeight, additionalGeometryPath);
				
				mCanvas.drawPath(additionalGeometryPath, additionalGeometryPaint);
			}
			finally {
				GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(additionalGeometryPaint);
				GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(additionalGeometryPath);
			}
		}
		
		/**
		 * Implementations append to a path that already runs from the first to the last segment
		 * point, and must scale their points by mBitmapToScreenPixelsScaleFactor as the helpers
		 * below do.
		 */
		protected abstract void addAdditionalGeometry(final int tokenIndex, final List<PointF> additionalGeometrySegmentPoints, final PointF additionalGeometrySegmentMiddlePoint,
				final PointF additionalGeometryBoundsBottomPoint, final PointF additionalGeometryBoundsTopPoint, final float additionalGeometryHeight, final Path additionalGeometryPath);
		
		/**
		 * Per-token hooks default to the item-wide width, color and effect; tokenIndex lets
		 * subclasses vary them along the line.
		 */
		@SuppressWarnings("unused")
		protected float getTokenLineWidth(final Resources resources, final int tokenIndex) {
			return mPolylineGeoOverlayItem.getLineWidth(resources);
		}
		
		@SuppressWarnings("unused")
		protected int getTokenLineColor(final Resources resources, final int tokenIndex) {
			return mPolylineGeoOverlayItem.getLineColor(resources);
		}
		
		@SuppressWarnings("unused")
		protected PathEffect getTokenLineEffect(final int tokenIndex) {
			return mPolylineGeoOverlayItem.getLineEffect();
		}
		
		/**
		 * From the last segment point on the path, goes out to the apex and back to the first
		 * segment point, closing a triangle; an empty point list makes get(0) throw
		 * IndexOutOfBoundsException.
		 */
		protected void addTriangleAdditionalGeometry(final Path additionalGeometryPath, final List<PointF> additionalGeometrySegmentPoints, final PointF triangleDirectionPoint) {
			additionalGeometryPath.lineTo((float)(triangleDirectionPoint.x * mBitmapToScreenPixelsScaleFactor), (float)(triangleDirectionPoint.y * mBitmapToScreenPixelsScaleFactor));
			
			final PointF triangleContourLockPoint = additionalGeometrySegmentPoints.get(0);
			additionalGeometryPath.lineTo((float)(triangleContourLockPoint.x * mBitmapToScreenPixelsScaleFactor), (float)(triangleContourLockPoint.y * mBitmapToScreenPixelsScaleFactor));
		}
		
		/**
		 * Closes the shape with an arc that starts at the last segment point, runs around
		 * arcCenterPoint at arcRadius and ends at the first segment point, on whichever side holds
		 * arcDirectionPoint.
		 */
		protected void addArcAdditionalGeometry(final Path additionalGeometryPath, final List<PointF> additionalGeometrySegmentPoints, final PointF arcCenterPoint, final PointF arcDirectionPoint,
				final float arcRadius) {
			// One pooled PointF is reused as the output of every circle point instead of creating
			// 100 new objects per arc.
			final PointF circlePoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
			
			try {
				final PointF arcStartPoint = additionalGeometrySegmentPoints.get(additionalGeometrySegmentPoints.size() - 1);
				final PointF arcEndPoint = additionalGeometrySegmentPoints.get(0);
				
				// All three angles are measured around the same center and normalized the same
				// way, so the comparisons below can compare them directly.
				double arcStartAngleRadians = ServiceUtils.calculateASin(arcCenterPoint, arcStartPoint);
				double arcEndAngleRadians = ServiceUtils.calculateASin(arcCenterPoint, arcEndPoint);
				double arcDirectionAngleRadians = ServiceUtils.calculateASin(arcCenterPoint, arcDirectionPoint);
				
				arcStartAngleRadians = ServiceUtils.convertToPositiveAngleIfNecessary(arcStartAngleRadians);
				arcEndAngleRadians = ServiceUtils.convertToPositiveAngleIfNecessary(arcEndAngleRadians);
				arcDirectionAngleRadians = ServiceUtils.convertToPositiveAngleIfNecessary(arcDirectionAngleRadians);
				
				// The arc goes the way that passes through the direction point
				int arcDirection;
				// With start 1.0 and end 2.0, a direction angle of 1.5 lies between them and gives
				// +1, while 3.0 lies outside and gives -1; equal start and end angles fall to the
				// else branch and always give +1.
				if (arcEndAngleRadians > arcStartAngleRadians) {
					if (arcDirectionAngleRadians > arcEndAngleRadians || arcDirectionAngleRadians < arcStartAngleRadians) {
						arcDirection = ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE;
					}
					else {
						arcDirection = ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE;
					}
				}
				else {
					// Here the upward range wraps through zero: with start 5.0 and end 1.0, a
					// direction of 3.0 lies between them and gives -1, while 0.5 lies on the
					// wrapping side and gives +1.
					if (arcDirectionAngleRadians > arcEndAngleRadians && arcDirectionAngleRadians < arcStartAngleRadians) {
						arcDirection = ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_COUNTER_CLOCKWISE;
					}
					else {
						arcDirection = ADDITIONAL_GEOMETRY_ARC_ANGLE_DIRECTION_CLOCKWISE;
					}
				}
				
				// Sweep from start to end going upward, wrapped into one turn; with start 5.0 and
				// end 1.0 the difference is -4.0, which becomes 2π - 4.0, about 2.283.
				double startEndAngle = arcEndAngleRadians - arcStartAngleRadians;

				if (0 > startEndAngle) {
					startEndAngle = 2 * Math.PI - Math.abs(startEndAngle);
				}
				
				// A downward walk covers the rest of the circle: start 1.0, end 2.0 and direction
				// -1 give 2π - 1.0, about 5.283 radians.
				double arcAngle;
				if (0 < arcDirection) {
					arcAngle = startEndAngle;
				}
				else {
					arcAngle = 2 * Math.PI - startEndAngle;
				}
				
				final double arcAngleStep = arcAngle / ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT;
				
				// Uses i + 1 so the first generated point is one step past the start, which is
				// already on the path, and the last lands on the end angle.
				for (int i=0; i<ADDITIONAL_GEOMETRY_ARC_SEGMENTS_COUNT; ++i) {
					final double arcPointAngleRelativeToStartAngle = (i + 1) * arcAngleStep;
					
					ServiceUtils.calculatePointOnCircle(arcCenterPoint, arcStartAngleRadians + arcDirection * arcPointAngleRelativeToStartAngle, arcRadius, circlePoint);
					
					additionalGeometryPath.lineTo((float)(circlePoint.x * mBitmapToScreenPixelsScaleFactor), (float)(circlePoint.y * mBitmapToScreenPixelsScaleFactor));
				}
				
				// Ends exactly on the first segment point even when arcRadius differs from that
				// point's distance to the center or the circle math rounds.
				additionalGeometryPath.lineTo((float)(arcEndPoint.x * mBitmapToScreenPixelsScaleFactor), (float)(arcEndPoint.y * mBitmapToScreenPixelsScaleFactor));
			}
			finally {
				GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(circlePoint);
			}
		}
		
		void setPolylineGeoOverlayItem(final PolylineGeoOverlayItem polylineGeoOverlayItem) {
			mPolylineGeoOverlayItem = polylineGeoOverlayItem;
		}

		void setZoom(final int zoom) {
			mZoom = zoom;
		}

		void setMapProjection(final WSIMapProjection mapProjection) {
			mMapProjection = mapProjection;
		}

		void setRenderOverlayTaskCallback(final RenderOverlayTaskCallback renderOverlayTaskCallback) {
			mRenderOverlayTaskCallback = renderOverlayTaskCallback;
		}

		void setCanvas(final Canvas canvas) {
			mCanvas = canvas;
		}
		
		void setBitmapToScreenPixelsScaleFactor(final double bitmapToScreenPixelsScaleFactor) {
			mBitmapToScreenPixelsScaleFactor = bitmapToScreenPixelsScaleFactor;
		}
		
		void setSettingsManager(final WSIMapSettingsManager settingsManager) {
			mSettingsManager = settingsManager;
		}
		
		void setResources(final Resources resources) {
			mResources = resources;
		}
		
		/**
		 * Drops references to the canvas, resources and item and zeroes the numbers; the setters
		 * must run again before the processor draws.
		 */
		void restoreInitialState() {			
			mPolylineGeoOverlayItem = null;
			
			mZoom = 0;
			
			mMapProjection = null;
			
			mRenderOverlayTaskCallback = null;
			
			mCanvas = null;
			
			mBitmapToScreenPixelsScaleFactor = 0;
			
			mSettingsManager = null;
			
			mResources = null;
		}
	}

	/**
	 * The length basis for tokens is taken from the weather front type of the item.
	 */
	@Override
	protected double getTokenEtalonLength(final PolylineGeoOverlayItem polylineGeoOverlayitem) {
		return polylineGeoOverlayitem.getGeoObject().asWeatherFront().getType().getLineTokenEtalonLength();
	}
	
	/**
	 * Every render input is copied into the processor here, because its drawing methods take only
	 * token data and read the rest from these fields.
	 */
	@SuppressWarnings("unused")
	@Override
	protected PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor getPolylineTokenProcessor(final PolylineGeoOverlayItem polylineGeoOverlayItem,
			final int zoom, final WSIMapProjection mapProjection, final RenderOverlayTaskCallback renderOverlayTaskCallback,
			final Canvas canvas, final double bitmapToScreenPixelsScaleFactor, final WSIMapSettingsManager settingsManager,
			final Resources resources) {
		final AbstractTokenProcessor tokenProcessor = getPolylineTokenProcessorInstance();
		
		tokenProcessor.setPolylineGeoOverlayItem(polylineGeoOverlayItem);
		
		tokenProcessor.setZoom(zoom);
		
		tokenProcessor.setMapProjection(mapProjection);
		
		tokenProcessor.setRenderOverlayTaskCallback(renderOverlayTaskCallback);
		
		tokenProcessor.setCanvas(canvas);
		
		tokenProcessor.setBitmapToScreenPixelsScaleFactor(bitmapToScreenPixelsScaleFactor);
		
		tokenProcessor.setSettingsManager(settingsManager);
		
		tokenProcessor.setResources(resources);
		
		return tokenProcessor;
	}
	
	/**
	 * The subclass supplies the concrete processor and so decides which shape
	 * addAdditionalGeometry draws.
	 */
	protected abstract AbstractTokenProcessor getPolylineTokenProcessorInstance();
}
