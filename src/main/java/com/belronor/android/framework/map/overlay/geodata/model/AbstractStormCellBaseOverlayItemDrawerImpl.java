/*
 * Draws a storm cell marker and then, when the cell is moving, a motion indicator: an arrow with
 * two barbs below zoom 7, or four nested arcs forming a cone at zoom 7 and above. Cell positions
 * are projected into unscaled coordinates, all geometry is computed there, and each coordinate is
 * multiplied by the bitmap-to-screen factor just before its draw call. Paint, PointF and RectF
 * objects are taken from shared pools and handed back at the end of each helper, so every take
 * needs a matching release on the same path. Subclasses supply the stroke color through
 * getStormCellColor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ServiceUtils;

abstract class AbstractStormCellBaseOverlayItemDrawerImpl
	extends
		MarkerGeoOverlayItemDrawerImpl
{

	@Override
	public void draw( final GeoOverlayItem geoOverlayItem, final int zoom,
		final WSIMapProjection mapProjection,
		final RenderOverlayTaskCallback renderOverlayTaskCallback,
		final Canvas canvas, final double bitmapToScreenPixelsScaleFactor,
		final WSIMapSettingsManager mapSettingsManager, final Resources resources,
		final Bitmap tempForColorPalette )
	{
		super.draw( geoOverlayItem, zoom, mapProjection, renderOverlayTaskCallback, canvas,
			bitmapToScreenPixelsScaleFactor, mapSettingsManager, resources, tempForColorPalette );
		// The indicator is drawn only if the marker pass was not canceled, the speed is above 0
		// and the projection is not released. So cells with speed 0 or below show only the marker.
		if ( !renderOverlayTaskCallback.isCanceled()
			&& !( 0.0f >= geoOverlayItem.getGeoObject().asStormCellBase().getSpeed() )
			&& !mapProjection.isReleased() )
		{
			// Arrow at low zoom levels, cone at zoom 7 and above
			if ( zoom < 7 )
			{
				drawArrow( geoOverlayItem, canvas, mapProjection, renderOverlayTaskCallback,
					bitmapToScreenPixelsScaleFactor );
			}
			else
			{
				drawCone( geoOverlayItem, canvas, mapProjection, renderOverlayTaskCallback, zoom,
					bitmapToScreenPixelsScaleFactor, resources );
			}
		}
	}

	private void drawArrow( final GeoOverlayItem stormCellOverlayItem, final Canvas canvas,
		final WSIMapProjection projection,
		final RenderOverlayTaskCallback renderOverlayTaskCallback,
		final double bitmapToScreenPixelsScaleFactor )
	{
		// Cancellation is checked again so that nothing is taken from the pools once the task is
		// canceled.
		if ( !renderOverlayTaskCallback.isCanceled() )
		{
			final StormCellBase stormCellBase = stormCellOverlayItem.getGeoObject().asStormCellBase();
			// The arrow points along the stored arrow angle, not along the raw direction.
			final float angleInDegrees = stormCellBase.getArrowAngle();
			final PointF stormCellCoordinates = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL
				.takeInstance();
			projection.toOnScreenCoordinates( stormCellBase.getPosition(),
				stormCellCoordinates );

			final Paint paint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
			// The pooled paint is fully configured here (style, antialias, dither, width, cap,
			// color) before any drawing.
			paint.setStyle( Paint.Style.STROKE );
			paint.setAntiAlias( true );
			paint.setDither( true );

			// The line width is multiplied by the same factor as the coordinates, so stroke
			// thickness scales with the geometry.
			paint.setStrokeWidth( ( float ) ( AbstractStormCellBaseOverlayItemImpl.LINE_WIDTH_PX * bitmapToScreenPixelsScaleFactor ) );
			paint.setStrokeCap( Paint.Cap.ROUND );
			paint.setColor( getStormCellColor( stormCellBase ) );
			final PointF arrowEndOfMainLine = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL
				.takeInstance();
			final PointF arrowLineEnd = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL
				.takeInstance();

			final double angleInRadians = Math.toRadians( angleInDegrees );

			final float radiusOfMainArrow = AbstractStormCellBaseOverlayItemImpl
				.getDefaultStormCellArrowSize();
			// Each barb runs from the tip to a point on a circle 10 units smaller than the shaft,
			// offset 4 degrees to either side of the shaft. The two barbs therefore close toward
			// the cell and form the arrowhead. For example, with a shaft radius of 30 at angle 0,
			// the tip sits at radius 30 and the barbs end at radius 20 at -4 and +4 degrees.
			final float arrowLineAtTheEndSize = radiusOfMainArrow - 10;
			final float arrowLineAtTheEndAngleSize = 4;
			// The tip of the shaft is the point radiusOfMainArrow away from the cell center along
			// the arrow angle, in unscaled coordinates.
			arrowEndOfMainLine.x = ServiceUtils.calculateXCoordinateOnCircle(
				stormCellCoordinates.x, angleInRadians, radiusOfMainArrow );
			arrowEndOfMainLine.y = ServiceUtils.calculateYCoordinateOnCircle(
				stormCellCoordinates.y, angleInRadians, radiusOfMainArrow );
			// The shaft runs from the cell center to the tip, and both ends are scaled only here,
			// when drawn.
			canvas.drawLine( ( float ) ( stormCellCoordinates.x * bitmapToScreenPixelsScaleFactor ),
				( float ) ( stormCellCoordinates.y * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowEndOfMainLine.x * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowEndOfMainLine.y * bitmapToScreenPixelsScaleFactor ), paint );

			// Drawing first line

			double angleInRadiansOfLine = Math.toRadians( angleInDegrees
				- arrowLineAtTheEndAngleSize );
			arrowLineEnd.x = ServiceUtils.calculateXCoordinateOnCircle( stormCellCoordinates.x,
				angleInRadiansOfLine, arrowLineAtTheEndSize );
			arrowLineEnd.y = ServiceUtils.calculateYCoordinateOnCircle( stormCellCoordinates.y,
				angleInRadiansOfLine, arrowLineAtTheEndSize );
			canvas.drawLine( ( float ) ( arrowEndOfMainLine.x * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowEndOfMainLine.y * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowLineEnd.x * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowLineEnd.y * bitmapToScreenPixelsScaleFactor ), paint );

			// drawing second line

			angleInRadiansOfLine = Math.toRadians( arrowLineAtTheEndAngleSize + angleInDegrees );
			// arrowLineEnd is reused for the second barb, so the first barb must already be drawn
			// before these writes overwrite it.
			arrowLineEnd.x = ServiceUtils.calculateXCoordinateOnCircle( stormCellCoordinates.x,
				angleInRadiansOfLine, arrowLineAtTheEndSize );
			arrowLineEnd.y = ServiceUtils.calculateYCoordinateOnCircle( stormCellCoordinates.y,
				angleInRadiansOfLine, arrowLineAtTheEndSize );
			canvas.drawLine( ( float ) ( arrowEndOfMainLine.x * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowEndOfMainLine.y * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowLineEnd.x * bitmapToScreenPixelsScaleFactor ),
				( float ) ( arrowLineEnd.y * bitmapToScreenPixelsScaleFactor ), paint );

			// Each of the four pooled objects taken in this method is handed back here.
			GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse( paint );
			GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL
				.notifyInstanceNotInUse( stormCellCoordinates );
			GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL
				.notifyInstanceNotInUse( arrowEndOfMainLine );
			GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse( arrowLineEnd );
		}
	}

	/**
	 * Called by both helpers; it gives one stroke color per cell for the arrow and the cone alike.
	 */
	protected abstract int getStormCellColor( StormCellBase stormCell );

	private void drawCone( final GeoOverlayItem stormCellOverlayItem, final Canvas canvas,
		final WSIMapProjection projection,
		final RenderOverlayTaskCallback renderOverlayTaskCallback, final int zoom,
		final double bitmapToScreenPixelsScaleFactor, final Resources resources )
	{
		if ( !renderOverlayTaskCallback.isCanceled() )
		{
			final StormCellBase stormCellBase = stormCellOverlayItem.getGeoObject().asStormCellBase();

			// The stored cone angle is where the arcs start sweeping.
			final float angleInDegrees = stormCellBase.getConeAngle();
			final PointF stormCellCoordinates = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL
				.takeInstance();
			projection.toOnScreenCoordinates( stormCellBase.getPosition(), stormCellCoordinates );

			// The full cone radius is split into four equal steps. For example, a radius of 80
			// gives arcs at radii 20, 40, 60 and 80.
			float deltaRadius = AbstractStormCellBaseOverlayItemImpl.calculateConeRadius(
				stormCellOverlayItem.asMarkerGeoOverlayItem(), zoom, resources );
			deltaRadius /= 4;

			final Paint paint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
			paint.setStyle( Paint.Style.STROKE );
			paint.setAntiAlias( true );
			paint.setDither( true );

			paint.setStrokeWidth( ( float ) ( AbstractStormCellBaseOverlayItemImpl.LINE_WIDTH_PX * bitmapToScreenPixelsScaleFactor ) );
			paint.setStrokeCap( Paint.Cap.ROUND );
			paint.setColor( getStormCellColor( stormCellBase ) );

			// Each arc sweeps 60 degrees from the cone angle; Canvas.drawArc measures degrees
			// clockwise from the positive x axis.
			final float arcAngle = 60.0f;
			final float startArcAngle = angleInDegrees;
			final RectF circleBorders = GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.takeInstance();
			for ( int i = 1; i <= 4; ++i )
			{
				final float tmpRadius = i * deltaRadius;
				// The circle bounds are computed unscaled around the cell, then each edge is
				// multiplied by the factor, which scales center and radius together.
				circleBorders.left = stormCellCoordinates.x - tmpRadius;
				circleBorders.top = stormCellCoordinates.y - tmpRadius;
				circleBorders.right = stormCellCoordinates.x + tmpRadius;
				circleBorders.bottom = stormCellCoordinates.y + tmpRadius;
				circleBorders.left = ( float ) ( circleBorders.left * bitmapToScreenPixelsScaleFactor );
				circleBorders.top = ( float ) ( circleBorders.top * bitmapToScreenPixelsScaleFactor );
				circleBorders.right = ( float ) ( circleBorders.right * bitmapToScreenPixelsScaleFactor );
				circleBorders.bottom = ( float ) ( circleBorders.bottom * bitmapToScreenPixelsScaleFactor );
				// Only the outermost arc (i == 4) uses useCenter, so it is closed by lines to the
				// center and outlines the whole cone, while the three inner arcs stay open curves.
				canvas.drawArc( circleBorders, startArcAngle, arcAngle, 4 == i, paint );
			}
			// The paint, the point and the rectangle taken above all go back to their pools.
			GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse( paint );
			GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL
				.notifyInstanceNotInUse( stormCellCoordinates );
			GeoDataModelUtilityStuff.RECT_F_INSTANCES_POOL.notifyInstanceNotInUse( circleBorders );
		}
	}

}
