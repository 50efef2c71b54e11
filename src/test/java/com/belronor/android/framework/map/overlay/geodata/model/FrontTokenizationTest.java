/*
 * Checks how a front's screen polyline is cut into tokens and where each token's symbol goes.
 * tokenizeScreenPolyline walks the line and hands each piece of the etalon length to the
 * processor; after each token it asks stopProcessing whether to go on. RecordingTokenProcessor
 * writes every token and symbol as text with points rounded to whole pixels, so each test compares
 * a list of strings. A symbol is made only for tokens at least as long as the processor's symbol
 * base length; the base is centred on the token, follows the line around corners, and its top lies
 * on the left of the direction of travel.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A front's line is cut into tokens of the type's etalon length, and each long enough token gets
 * its symbol centred on it, on the left of the line's direction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class FrontTokenizationTest {

	/**
	 * Tolerance for float lengths measured along a polyline.
	 */
	private static final float DELTA = 1e-4f;

	/**
	 * Records tokens and symbols as text, e.g. "0:(0,0)(10,0)" and "symbol 0: ...".
	 */
	private static class RecordingTokenProcessor extends AbstractTokenizedWeatherFrontGeoOverlayItemTokenProcessor {

		final List<String> mRecords = new ArrayList<String>();
		private final double mSymbolBaseLength;
		private final int mStopAfter;

		/**
		 * symbolBaseLength is the base each symbol needs; stopAfter is how many tokens may be
		 * recorded before processing stops.
		 */
		RecordingTokenProcessor(final double symbolBaseLength, final int stopAfter) {
			mSymbolBaseLength = symbolBaseLength;
			mStopAfter = stopAfter;
		}

		@Override
		public boolean stopProcessing() {
			// Counts tokens only, leaving symbol records out, so symbols never hasten the stop.
			int tokens = 0;
			for (final String record : mRecords) {
				if (!record.startsWith("symbol")) {
					++tokens;
				}
			}
			return tokens >= mStopAfter;
		}

		@Override
		protected double getTokenAdditionalGeometrySegmentLength() {
			// 0 means no symbol is ever asked for.
			return mSymbolBaseLength;
		}

		@Override
		protected void doProcessToken(final List<PointF> tokenPoints, final int tokenIndex) {
			mRecords.add(tokenIndex + ":" + points(tokenPoints));
		}

		@Override
		protected void processTokenAdditionalGeometry(final int tokenIndex, final List<PointF> segmentPoints, final PointF middle,
				final PointF bottom, final PointF top, final float height) {
			mRecords.add("symbol " + tokenIndex + ": base " + points(segmentPoints) + " middle " + point(middle)
					+ " top " + point(top) + " bottom " + point(bottom) + " height " + Math.round(height));
		}
	}

	private static String point(final PointF point) {
		return "(" + Math.round(point.x) + "," + Math.round(point.y) + ")";
	}

	private static String points(final List<PointF> points) {
		final StringBuilder sb = new StringBuilder();
		for (final PointF point : points) {
			sb.append(point(point));
		}
		return sb.toString();
	}

	private static List<PointF> line(final float... xy) {
		final List<PointF> points = new ArrayList<PointF>();
		for (int i = 0; i < xy.length; i += 2) {
			points.add(new PointF(xy[i], xy[i + 1]));
		}
		return points;
	}

	@Test
	public void lineIsCutIntoTokensOfTheEtalonLengthAlongItsVertices() {
		final RecordingTokenProcessor processor = new RecordingTokenProcessor(0, Integer.MAX_VALUE);
		// 15 px east, then 10 px down: 25 px in all.
		PolylineGeoOverlayItemTokinizationUtils.tokenizeScreenPolyline(line(0, 0, 15, 0, 15, 10), 10, processor);
		// Trace with etalon 10 on 25 px: 0 to 10 stays on the first edge, 10 to 20 crosses the
		// corner at (15,0) and keeps it as a point, and 20 to 25 is a shorter last token.
		assertEquals(Arrays.asList("0:(0,0)(10,0)", "1:(10,0)(15,0)(15,5)", "2:(15,5)(15,10)"), processor.mRecords);
	}

	@Test
	public void noEtalonLengthGivesTheWholeLineAndStoppingEndsTheTokens() {
		final RecordingTokenProcessor whole = new RecordingTokenProcessor(0, Integer.MAX_VALUE);
		// An etalon length of 0 gives one token: the whole line with all its vertices.
		PolylineGeoOverlayItemTokinizationUtils.tokenizeScreenPolyline(line(0, 0, 15, 0, 15, 10), 0, whole);
		assertEquals(Arrays.asList("0:(0,0)(15,0)(15,10)"), whole.mRecords);

		final RecordingTokenProcessor stopped = new RecordingTokenProcessor(0, 1);
		PolylineGeoOverlayItemTokinizationUtils.tokenizeScreenPolyline(line(0, 0, 100, 0), 10, stopped);
		// A stop after one token ends the walk even though the 100 px line had room for ten.
		assertEquals(Arrays.asList("0:(0,0)(10,0)"), stopped.mRecords);
	}

	@Test
	public void symbolStandsInTheTokensMiddleOnTheLeftOfTheDirection() {
		final RecordingTokenProcessor processor = new RecordingTokenProcessor(20, Integer.MAX_VALUE);
		// Eastwards: left is up on the screen (smaller y). The last token, 10 px, is too short for
		// a 20 px symbol base.
		PolylineGeoOverlayItemTokinizationUtils.tokenizeScreenPolyline(line(0, 50, 70, 50), 60, processor);
		// Trace: the 70 px line gives a 60 px token and a 10 px one; the 20 px base is centred at
		// (60 - 20) / 2 = 20, so it runs 20 to 40 with middle (30,50); the top is 10 px up, left
		// of eastward travel, and the height equals half the base chord, 20 / 2 = 10.
		assertEquals(Arrays.asList(
				"0:(0,50)(60,50)",
				"symbol 0: base (20,50)(40,50) middle (30,50) top (30,40) bottom (30,60) height 10",
				"1:(60,50)(70,50)"), processor.mRecords);
	}

	@Test
	public void symbolBaseFollowsTheLineRoundACorner() {
		final RecordingTokenProcessor processor = new RecordingTokenProcessor(20, Integer.MAX_VALUE);
		// A token bending at (30,0): the base runs from (20,0) over the corner to (30,10).
		PolylineGeoOverlayItemTokinizationUtils.tokenizeScreenPolyline(line(0, 0, 30, 0, 30, 30), 60, processor);
		// The middle is the midpoint of the base ends (20,0) and (30,10); their chord is about
		// 14.14 px, so the height rounds to 7, and top and bottom sit about 7 px either side of
		// the middle, top on the left.
		assertEquals("symbol 0: base (20,0)(30,0)(30,10) middle (25,5) top (30,0) bottom (20,10) height 7",
				processor.mRecords.get(1));
		// Only a token and its symbol: the 60 px line fills exactly one token.
		assertEquals(2, processor.mRecords.size());
	}

	@Test
	public void lengthAndSubPolylineMeasureAlongTheLine() {
		final List<PointF> corner = line(0, 0, 3, 4, 3, 10);
		// Length runs along the edges: 5 from (0,0) to (3,4), then 6 down to (3,10), 11 in all.
		assertEquals(11, PolylineGeoOverlayItemTokinizationUtils.length(corner), DELTA);
		// From 5 to 7 along the line the piece starts exactly at the vertex (3,4) and ends 2 px
		// further down, at (3,6).
		assertEquals("(3,4)(3,6)", points(PolylineGeoOverlayItemTokinizationUtils.subPolyline(corner, 5, 7)));
	}
}
