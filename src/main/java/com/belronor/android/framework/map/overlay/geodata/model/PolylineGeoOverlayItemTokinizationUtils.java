/*
 * Turns a geo polyline into screen points and unrolls jumps across the date line. It then walks
 * the points once, tracking how much length the current token still needs. Tokens are reported in
 * order through a callback that can stop the walk before any token. One list is reused for every
 * token, so a processor that keeps points must copy them during the call. length and subPolyline
 * work on the same screen point lists, so a processor can measure a token or take part of it.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.WSIMapProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a polyline, in on-screen pixels, into consecutive tokens of one reference (etalon) length
 * measured along the line, and hands each token's points to a processor. Drawers use it to draw a
 * front's symbols at even intervals, region matchers to test the same pieces.
 */
final class PolylineGeoOverlayItemTokinizationUtils {

	/**
	 * A jump between two projected points wider than this share of the world width is taken as a
	 * wrap across the date line, as the polyline drawer does.
	 */
	private static final double DATE_LINE_WRAP_WORLD_WIDTH_SHARE = 0.9d;

	/**
	 * Receives the tokens of one polyline in order.
	 */
	interface PolylineGeoOverlayItemTokenProcessor {

		/**
		 * Polled before each token; true ends the tokenizing.
		 */
		boolean stopProcessing();

		/**
		 * The points run from the token's start to its end along the line: the start, the
		 * polyline's vertices inside the token, and the end. The list is only valid during the
		 * call.
		 */
		void processToken(List<PointF> tokenPoints, int tokenIndex);
	}

	private PolylineGeoOverlayItemTokinizationUtils() {
	}

	/**
	 * Projects the item's points and tokenizes them. A token etalon length of 0 or less gives the
	 * whole line as one token.
	 */
	static void tokenizePolylineGeoOverlayItem(final PolylineGeoOverlayItem polylineGeoOverlayItem,
			final WSIMapProjection mapProjection, final double tokenEtalonLength,
			final PolylineGeoOverlayItemTokenProcessor tokenProcessor) {
		final List<LatLng> geoPoints = polylineGeoOverlayItem.getGeoObject().asPolylineGeoObject().getPoints();
		// Fewer than two points make no line, and a released projection is never asked for
		// coordinates.
		if (geoPoints == null || geoPoints.size() < 2 || mapProjection.isReleased()) {
			return;
		}
		final double globalPixelSize = mapProjection.getGlobalXAxisSizeInPixels();
		final double wrapLimit = DATE_LINE_WRAP_WORLD_WIDTH_SHARE * globalPixelSize;
		final List<PointF> screenPoints = new ArrayList<PointF>(geoPoints.size());
		for (final LatLng geoPoint : geoPoints) {
			final PointF screenPoint = new PointF();
			mapProjection.toOnScreenCoordinates(geoPoint, screenPoint);
			if (!screenPoints.isEmpty()) {
				// Points that jumped across the date line are moved back next to the previous one.
				final float prevX = screenPoints.get(screenPoints.size() - 1).x;
				// With a world width of 1000 px the limit is 900. A previous x of 50 and a new x
				// of 980 differ by 930, so 1000 is subtracted and the point lands at -20, next to
				// its neighbour.
				while (screenPoint.x - prevX > wrapLimit) {
					screenPoint.x -= globalPixelSize;
				}
				while (prevX - screenPoint.x > wrapLimit) {
					screenPoint.x += globalPixelSize;
				}
			}
			screenPoints.add(screenPoint);
		}
		// With an etalon of 0 or less, the processor receives this projected list itself rather
		// than a copy.
		tokenizeScreenPolyline(screenPoints, tokenEtalonLength, tokenProcessor);
	}

	/**
	 * Tokenizes a polyline already in screen coordinates. Each token but the last is exactly
	 * tokenEtalonLength long; the last holds what is left, and is skipped when nothing is.
	 * Example: a straight line 25 px long with an etalon of 10 gives tokens of 10, 10 and 5 px.
	 */
	static void tokenizeScreenPolyline(final List<PointF> points, final double tokenEtalonLength,
			final PolylineGeoOverlayItemTokenProcessor tokenProcessor) {
		if (points.size() < 2) {
			return;
		}
		if (tokenEtalonLength <= 0) {
			if (!tokenProcessor.stopProcessing()) {
				tokenProcessor.processToken(points, 0);
			}
			return;
		}
		int tokenIndex = 0;
		final List<PointF> tokenPoints = new ArrayList<PointF>();
		// Token lists only ever hold new PointF objects, so a processor that changes token points
		// never changes the caller's points.
		tokenPoints.add(new PointF(points.get(0).x, points.get(0).y));
		// Length still missing to complete the current token.
		double remaining = tokenEtalonLength;
		for (int i = 1; i < points.size(); ++i) {
			final PointF segmentEnd = points.get(i);
			// This is the previous vertex, or a cut point lying on it, because each vertex reached
			// with length to spare is appended below.
			PointF segmentStart = tokenPoints.get(tokenPoints.size() - 1);
			double segmentLength = distance(segmentStart, segmentEnd);
			// Example: a 25 px segment with 10 px still missing is cut at 10 and 20 px, leaving 5
			// px. That 5 px is added after the loop, and the next token then needs 5 px more.
			while (segmentLength >= remaining) {
				// The token ends inside this segment (or exactly at its end).
				final float ratio = (float) (remaining / segmentLength);
				final PointF tokenEnd = new PointF(segmentStart.x + (segmentEnd.x - segmentStart.x) * ratio,
						segmentStart.y + (segmentEnd.y - segmentStart.y) * ratio);
				tokenPoints.add(tokenEnd);
				// The stop check comes before each token is handed over, so stopping leaves the
				// current token unreported.
				if (tokenProcessor.stopProcessing()) {
					return;
				}
				tokenProcessor.processToken(tokenPoints, tokenIndex++);
				tokenPoints.clear();
				// The cut point is also the first point of the next token, so consecutive tokens
				// join without a gap.
				tokenPoints.add(tokenEnd);
				segmentStart = tokenEnd;
				segmentLength -= remaining;
				remaining = tokenEtalonLength;
			}
			// A segment used up exactly adds no vertex, because the cut point already sits there.
			if (segmentLength > 0) {
				tokenPoints.add(new PointF(segmentEnd.x, segmentEnd.y));
				remaining -= segmentLength;
			}
		}
		// The rest of the line, shorter than a token.
		if (tokenPoints.size() > 1 && !tokenProcessor.stopProcessing()) {
			tokenProcessor.processToken(tokenPoints, tokenIndex);
		}
	}

	static double distance(final PointF from, final PointF to) {
		return Math.hypot(to.x - from.x, to.y - from.y);
	}

	/**
	 * Length of the polyline through the points.
	 */
	static double length(final List<PointF> points) {
		double length = 0;
		for (int i = 1; i < points.size(); ++i) {
			length += distance(points.get(i - 1), points.get(i));
		}
		return length;
	}

	/**
	 * The part of the polyline between the two distances from its start, as new points: the point
	 * at startDistance, the vertices between, and the point at endDistance.
	 */
	static List<PointF> subPolyline(final List<PointF> points, final double startDistance, final double endDistance) {
		final List<PointF> result = new ArrayList<PointF>();
		double covered = 0;
		for (int i = 1; i < points.size(); ++i) {
			final PointF from = points.get(i - 1);
			final PointF to = points.get(i);
			final double segmentLength = distance(from, to);
			final double segmentEndDistance = covered + segmentLength;
			// A start on a vertex is taken from the segment beginning there, so no point doubles.
			if (result.isEmpty() && startDistance < segmentEndDistance) {
				result.add(pointAt(from, to, segmentLength, startDistance - covered));
			}
			if (!result.isEmpty()) {
				if (endDistance <= segmentEndDistance) {
					result.add(pointAt(from, to, segmentLength, endDistance - covered));
					return result;
				}
				result.add(new PointF(to.x, to.y));
			}
			covered = segmentEndDistance;
		}
		return result;
	}

	private static PointF pointAt(final PointF from, final PointF to, final double segmentLength, final double distanceFromStart) {
		// A zero-length segment returns its start point instead of dividing by zero.
		final float ratio = segmentLength > 0 ? (float) (distanceFromStart / segmentLength) : 0f;
		return new PointF(from.x + (to.x - from.x) * ratio, from.y + (to.y - from.y) * ratio);
	}
}
