/*
 * Turns each token of a tokenized front line into the line itself plus the geometry of one symbol,
 * and leaves the drawing to subclasses through three abstract methods. processToken runs once per
 * token. The symbol geometry is computed only when the subclass has not asked to stop and the
 * token is long enough.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import java.util.List;

/**
 * Token processor of a weather front: after each token's line, it finds the stretch of the token
 * where the front's symbol (triangle, half circle) stands and passes its geometry on.
 * <p>
 * The stretch is getTokenAdditionalGeometrySegmentLength long and centred on the token. The
 * symbol's base runs between the stretch's ends; its middle point is the base's middle, and the
 * bounds' top and bottom points lie half the base length off that middle, on the left and on the
 * right of the line's direction. A token shorter than the stretch gets no symbol.
 */
abstract class AbstractTokenizedWeatherFrontGeoOverlayItemTokenProcessor
		implements PolylineGeoOverlayItemTokinizationUtils.PolylineGeoOverlayItemTokenProcessor {

	@Override
	public void processToken(final List<PointF> tokenPoints, final int tokenIndex) {
		// The line is handled first, so it is drawn even when the token gets no symbol.
		doProcessToken(tokenPoints, tokenIndex);

		if (stopProcessing()) {
			return;
		}

		final double segmentLength = getTokenAdditionalGeometrySegmentLength();
		final double tokenLength = PolylineGeoOverlayItemTokinizationUtils.length(tokenPoints);
		// A length of 0 or less means no symbols. A token that is too short is skipped rather than
		// given a clipped symbol.
		if (segmentLength <= 0 || tokenLength < segmentLength) {
			return;
		}

		// Centres the stretch: a token 100 long with a stretch 20 long gives segmentStart 40, so
		// the stretch runs from 40 to 60.
		final double segmentStart = (tokenLength - segmentLength) / 2;
		final List<PointF> segmentPoints = PolylineGeoOverlayItemTokinizationUtils.subPolyline(tokenPoints,
				segmentStart, segmentStart + segmentLength);
		// With fewer than two points there is no base to measure.
		if (segmentPoints.size() < 2) {
			return;
		}

		final PointF first = segmentPoints.get(0);
		final PointF last = segmentPoints.get(segmentPoints.size() - 1);
		final double baseLength = PolylineGeoOverlayItemTokinizationUtils.distance(first, last);
		// A zero base, such as a stretch whose ends fall on the same point, would make the normal
		// below divide by zero.
		if (baseLength <= 0) {
			return;
		}

		final float height = (float) (baseLength / 2);
		final PointF middlePoint = new PointF((first.x + last.x) / 2, (first.y + last.y) / 2);
		// Unit normal on the left of the direction first -> last (screen y grows downwards).
		final float normalX = (float) ((last.y - first.y) / baseLength);
		final float normalY = (float) (-(last.x - first.x) / baseLength);
		// Worked case: first (0,0) and last (20,0) give base 20, height 10, middle (10,0) and
		// normal (0,-1). The top is then (10,-10), above the line on screen, and the bottom is
		// (10,10).
		final PointF topPoint = new PointF(middlePoint.x + normalX * height, middlePoint.y + normalY * height);
		final PointF bottomPoint = new PointF(middlePoint.x - normalX * height, middlePoint.y - normalY * height);

		processTokenAdditionalGeometry(tokenIndex, segmentPoints, middlePoint, bottomPoint, topPoint, height);
	}

	/**
	 * Length along the line of a symbol's base; 0 for a front drawn without symbols.
	 */
	protected abstract double getTokenAdditionalGeometrySegmentLength();

	/**
	 * Handles the token's line itself.
	 */
	protected abstract void doProcessToken(List<PointF> tokenPoints, int tokenIndex);

	protected abstract void processTokenAdditionalGeometry(int tokenIndex, List<PointF> additionalGeometrySegmentPoints,
			PointF additionalGeometrySegmentMiddlePoint, PointF additionalGeometryBoundsBottomPoint,
			PointF additionalGeometryBoundsTopPoint, float additionalGeometryHeight);
}
