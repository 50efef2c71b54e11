/*
 * Draws weather fronts as a polyline split into tokens, with a symbol added per token. The
 * abstract tokenized drawer walks the line and asks a fresh WeatherFrontTokenProcessor for each
 * token's line colour, symbol paint style and symbol path. The processor reads the front type from
 * the item on each call and picks the symbol from the type and the token's index parity. After
 * drawing, the processor is returned to its initial state.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Draws fronts with their symbols on the left of the line's direction: triangles for a cold front,
 * half circles for a warm front, both in turn for an occluded front, open half circles for a dry
 * line. A stationary front alternates blue triangles on the left with red half circles on the
 * right.
 */
class WeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

	/**
	 * One stateless drawer is shared by all fronts; per-drawing state lives in the processor.
	 */
	static final GeoOverlayItemDrawer INSTANCE = new WeatherFrontGeoOverlayItemDrawerImpl();

	public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
			new Parcelable.Creator<GeoOverlayItemDrawer>() {

		@Override
		public GeoOverlayItemDrawer createFromParcel(final Parcel in) {
			// Reads nothing from the parcel and returns the shared INSTANCE.
			return INSTANCE;
		}

		@Override
		public GeoOverlayItemDrawer[] newArray(final int size) {
			return new GeoOverlayItemDrawer[size];
		}
	};

	/**
	 * A new processor per drawing, as items may be drawn on several threads at once.
	 */
	@Override
	protected AbstractTokenProcessor getPolylineTokenProcessorInstance() {
		return new WeatherFrontTokenProcessor();
	}

	/**
	 * Restores the processor's initial state after drawing, once the base class is done with it.
	 */
	@Override
	protected void releasePolylineTokenProcessor(final PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor polylineTokenProcessor) {
		((AbstractTokenProcessor) polylineTokenProcessor).restoreInitialState();
	}

	private static class WeatherFrontTokenProcessor extends AbstractTokenProcessor {

		private WeatherFrontType getType() {
			// Read on each call from the item being drawn, so the processor holds no front type of
			// its own.
			return mPolylineGeoOverlayItem.getGeoObject().asWeatherFront().getType();
		}

		/**
		 * Odd tokens of a stationary front are its warm part.
		 */
		private boolean isStationaryWarmToken(final int tokenIndex) {
			// Example: tokens 0, 1, 2, 3 of a stationary front give cold, warm, cold, warm.
			return WeatherFrontType.STATIONARY == getType() && tokenIndex % 2 == 1;
		}

		@Override
		protected int getTokenLineColor(final Resources resources, final int tokenIndex) {
			// Only warm tokens of a stationary front are red; every other token keeps the base
			// class's colour.
			return isStationaryWarmToken(tokenIndex) ? Color.RED : super.getTokenLineColor(resources, tokenIndex);
		}

		@Override
		protected Paint.Style getTokenAdditionalGeometryPaintStyle(final int tokenIndex) {
			// A dry line's half circles are outlined; every other symbol is filled.
			return WeatherFrontType.DRY_LINE == getType() ? Paint.Style.STROKE : Paint.Style.FILL;
		}

		@Override
		protected void addAdditionalGeometry(final int tokenIndex, final List<PointF> additionalGeometrySegmentPoints,
				final PointF additionalGeometrySegmentMiddlePoint, final PointF additionalGeometryBoundsBottomPoint,
				final PointF additionalGeometryBoundsTopPoint, final float additionalGeometryHeight, final Path additionalGeometryPath) {
			switch (getType()) {
				case COLD:
					addTriangleAdditionalGeometry(additionalGeometryPath, additionalGeometrySegmentPoints, additionalGeometryBoundsTopPoint);
					break;
				case STATIONARY:
					if (isStationaryWarmToken(tokenIndex)) {
						// Uses the bottom bounds point instead of the top one, so this half circle
						// sits on the other side of the line from the triangles.
						addArcAdditionalGeometry(additionalGeometryPath, additionalGeometrySegmentPoints, additionalGeometrySegmentMiddlePoint,
								additionalGeometryBoundsBottomPoint, additionalGeometryHeight);
					} else {
						addTriangleAdditionalGeometry(additionalGeometryPath, additionalGeometrySegmentPoints, additionalGeometryBoundsTopPoint);
					}
					break;
				case OCCLUDED:
					// Even tokens get triangles and odd tokens half circles, both on the top side,
					// so the symbols alternate along the line.
					if (tokenIndex % 2 == 0) {
						addTriangleAdditionalGeometry(additionalGeometryPath, additionalGeometrySegmentPoints, additionalGeometryBoundsTopPoint);
					} else {
						addArcAdditionalGeometry(additionalGeometryPath, additionalGeometrySegmentPoints, additionalGeometrySegmentMiddlePoint,
								additionalGeometryBoundsTopPoint, additionalGeometryHeight);
					}
					break;
				case WARM:
				// Warm fronts and dry lines share the same half circle; only the paint style set
				// above tells them apart.
				case DRY_LINE:
					addArcAdditionalGeometry(additionalGeometryPath, additionalGeometrySegmentPoints, additionalGeometrySegmentMiddlePoint,
							additionalGeometryBoundsTopPoint, additionalGeometryHeight);
					break;
				default:
					// Fronts without symbols have no additional geometry segment, so this is not
					// reached for them.
					break;
			}
		}
	}
}
