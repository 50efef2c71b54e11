/*
 * Builds the map overlay item for a personal weather station and, in a static helper, the
 * wind-barb outline drawn beside its icon. The item hands drawing and hit testing to shared drawer
 * and region-matcher singletons, and it uses the station id as its description. The helper turns
 * the station's wind speed into counts of pennants, full flags and a half flag, and traces them as
 * one closed Path that starts beside the station's on-screen point. It then rotates that Path
 * about the point by the wind direction. Its PointF and Matrix scratch objects come from shared
 * pools and go back to them however the method exits.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.UnitsConvertor;

@SuppressWarnings("ClassTooBigOrComplex")
class PWSOverlayItemImpl extends AbstractSinglePointGeoOverlayItem {

	/**
	 * Subtracted from the wind direction because the outline is traced with its staff pointing
	 * right, so a direction of 90 gives no rotation.
	 */
	private static final int WIND_DIRECTION_ANGLE_OFFSET_DEGREES = 90;
	/**
	 * Added once to a negative rotation angle: a direction of 0 gives -90 and then 270.
	 */
	private static final int FULL_CIRCLE_DEGREES = 360;

	/**
	 * Speeds below this, in knots after conversion, draw no barb and leave the Path untouched.
	 */
	private static final float CALM_WIND_SPEED_THRESHOLD_KNOTS = 0.01F;
	/**
	 * Knots per pennant: the floored speed divided by this, truncated, is the pennant count.
	 */
	private static final double PENNANTS_COUNT_SPEED_FACTOR_DIVIDER = 50D;
	/**
	 * Knots per full flag, applied only to what is left after the pennants.
	 */
	private static final double FLAGS_COUNT_SPEED_FACTOR_DIVIDER = 10D;
	/**
	 * A leftover above this adds a half flag. The speed is floored, so the leftover is a whole
	 * number and only 5 to 9 qualify.
	 */
	private static final double HALF_FLAG_SPEED_THRESHOLD_KNOTS = 4.99D;

	/**
	 * Rebuilds an item from a Parcel through the private Parcel constructor, which hands all
	 * restoring to the superclass.
	 */
	public static final Parcelable.Creator<PWSOverlayItemImpl> CREATOR = new Parcelable.Creator<PWSOverlayItemImpl>() {

		@Override
		public PWSOverlayItemImpl[] newArray(final int size) {
			return new PWSOverlayItemImpl[size];
		}

		@Override
		public PWSOverlayItemImpl createFromParcel(final Parcel source) {
			return new PWSOverlayItemImpl(source);
		}
	};

	/**
	 * Wraps the given station; PersonalWeatherStationImpl.getOverlayItem creates a new one on
	 * every call.
	 */
	PWSOverlayItemImpl(final PersonalWeatherStation pws) {
		super(pws);
	}

	/**
	 * Returns the shared drawer singleton, so every station item draws through one instance.
	 */
	@Override
	protected GeoOverlayItemDrawer getDrawer() {
		return PWSGeoOverlayItemDrawerImpl.INSTANCE;
	}

	@Override
	protected GeoOverlayItemRegionMatcher getRegionMatcher() {
		return PWSGeoOverlayItemRegionMatcherImpl.INSTANCE;
	}

	/**
	 * Ignores both arguments and returns the station id, reached through asPersonalWeatherStation
	 * on the wrapped geo object.
	 */
	@Override
	public String getDescription(final WSIMapSettingsManager settingsManager, final Context context) {
		return getGeoObject().asPersonalWeatherStation().getId();
	}

	@Override
	public boolean supportsCallout() {
		return true;
	}

	/**
	 * Appends the barb outline to figureOutline and returns true only when it was fully traced and
	 * rotated. It returns false without touching the path when the speed is under the calm
	 * threshold or the task is already canceled. A cancel seen later also returns false, but
	 * leaves the path partly built. The final transform rotates the whole Path, so any contour
	 * already in figureOutline turns too. Example: 67 knots floors to 67, which gives 1 pennant
	 * with 17 left, then 1 flag with 7 left, and 7 adds a half flag.
	 */
	static boolean createPwsAdditionalGeometryPath(final PersonalWeatherStation pws, final WSIMapProjection mapProjection,
			final Path figureOutline, final RenderOverlayTaskCallback renderOverlayTaskCallback) {
		boolean result = false;
		// The barb arithmetic works in knots, while the station stores miles per hour.
		final float windSpeedKnots = UnitsConvertor.convertMPHToKNOTS(pws.getWindSpeedMph());
		if (windSpeedKnots >= CALM_WIND_SPEED_THRESHOLD_KNOTS) {
			final double windSpeedKnotsFloor = Math.floor(windSpeedKnots);
			int pennantsCount = (int) (windSpeedKnotsFloor / PENNANTS_COUNT_SPEED_FACTOR_DIVIDER);
			final double windSpeedKnotsPartRest = windSpeedKnotsFloor - (pennantsCount * PENNANTS_COUNT_SPEED_FACTOR_DIVIDER);
			int flagsCount = (int) (windSpeedKnotsPartRest / FLAGS_COUNT_SPEED_FACTOR_DIVIDER);
			final boolean showHalfFlag = (windSpeedKnotsPartRest - (flagsCount * FLAGS_COUNT_SPEED_FACTOR_DIVIDER)) > HALF_FLAG_SPEED_THRESHOLD_KNOTS;
			final boolean cancelationCallbackSpecified = (null != renderOverlayTaskCallback);
			// Cancellation is checked once before borrowing pooled objects; a null callback means
			// the task can never be canceled.
			if (!cancelationCallbackSpecified || !renderOverlayTaskCallback.isCanceled()) {
				// All three pooled instances must go back to their pools; the finally block below
				// releases them even on the early returns inside the loops.
				final PointF pwsOnScreenPosition = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
				final PointF figureCurrentPoint = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
				final Matrix rotateFigureOutlineMatrix = GeoDataModelUtilityStuff.MATRIX_INSTANCES_POOL.takeInstance();
				try {
					mapProjection.toOnScreenCoordinates(pws.getPosition(), pwsOnScreenPosition);

					figureCurrentPoint.x = pwsOnScreenPosition.x;
					figureCurrentPoint.y = pwsOnScreenPosition.y;

					// The outline starts at the staff's top edge, half a barb width above the
					// station and one icon radius to its right, so the barb begins outside the
					// icon.
					figureCurrentPoint.y += -Constants.PWS_OVERLAY_ITEM_ICON_BARB_HALF_WIDTH_PIXELS;
					figureCurrentPoint.x += Constants.PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS;

					figureOutline.moveTo(figureCurrentPoint.x, figureCurrentPoint.y);

					// The do-while(false) serves as a block that can be left by break: each break
					// skips the remaining steps with result still false and goes straight to the
					// finally block.
					do {
						if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
							break;
						} else {
							// Draws the staff's top edge outward, then its far end downward; each
							// feather after this is traced back toward the station from that far
							// end.
							figureCurrentPoint.x += Constants.PWS_OVERLAY_ITEM_ICON_BARB_LENGTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
						}

						if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
							break;
						} else {
							figureCurrentPoint.y += Constants.PWS_OVERLAY_ITEM_ICON_BARB_WIDTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
						}

						// Take care of some less popular special wind speeds:
						if (showHalfFlag && (flagsCount + pennantsCount) == 0) {
							figureCurrentPoint.x -= +Constants.PWS_OVERLAY_ITEM_ICON_BARB_SPACING_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
						}

						// Each pennant is a triangle: down and left by half its width to the apex,
						// up and left by the other half, then one spacing gap before the next
						// feather.
						while (pennantsCount > 0) {
							figureCurrentPoint.x -= +Constants.PWS_OVERLAY_ITEM_ICON_BARB_PENNANT_HALF_WIDTH_PIXELS;
							figureCurrentPoint.y += Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_LENGTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								return false;
							}

							figureCurrentPoint.x -= +Constants.PWS_OVERLAY_ITEM_ICON_BARB_PENNANT_HALF_WIDTH_PIXELS;
							figureCurrentPoint.y -= Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_LENGTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								return false;
							}

							figureCurrentPoint.x -= +Constants.PWS_OVERLAY_ITEM_ICON_BARB_SPACING_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								return false;
							}

							--pennantsCount;
						}

						if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
							break;
						}

						// Each full flag is an open rectangle hanging from the staff: down its
						// length, left its width, back up, then one spacing gap.
						while (flagsCount > 0) {
							figureCurrentPoint.y += Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_LENGTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								return false;
							}

							figureCurrentPoint.x -= +Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_WIDTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								return false;
							}

							figureCurrentPoint.y -= Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_LENGTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								return false;
							}

							figureCurrentPoint.x -= Constants.PWS_OVERLAY_ITEM_ICON_BARB_SPACING_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								return false;
							}

							--flagsCount;
						}

						if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
							break;
						}

						// A half flag has the full flag's width but half its length and no
						// trailing gap.
						if (showHalfFlag) {
							figureCurrentPoint.y += Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_HALF_LENGTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								break;
							}

							figureCurrentPoint.x -= Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_WIDTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								break;
							}

							figureCurrentPoint.y -= Constants.PWS_OVERLAY_ITEM_ICON_BARB_FLAG_HALF_LENGTH_PIXELS;
							figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
							if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
								break;
							}
						}

						if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
							break;
						}

						// Now back to initial and last points to finish a closed path:
						figureCurrentPoint.x = pwsOnScreenPosition.x + Constants.PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS;
						// Runs along the staff's lower edge back to the starting x, and close()
						// then adds the short edge up to the first point.
						figureOutline.lineTo(figureCurrentPoint.x, figureCurrentPoint.y);
						figureOutline.close();

						// Finally rotate the entire outline by wind direction
						// angle:
						if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
							break;
						}

						// Example: a direction of 0 gives -90, wrapped to 270, and 180 gives 90.
						// Only one full circle is added, so the angle lands in 0 to 359 only for
						// directions from -270 to 449.
						int rotationAngle = pws.getWindDirection() - WIND_DIRECTION_ANGLE_OFFSET_DEGREES;
						if (rotationAngle < 0) {
							rotationAngle += FULL_CIRCLE_DEGREES;
						}
						// The rotation pivots on the station's on-screen point, not on the path's
						// start, so the barb swings around the icon.
						rotateFigureOutlineMatrix.setRotate(rotationAngle, pwsOnScreenPosition.x, pwsOnScreenPosition.y);
						figureOutline.transform(rotateFigureOutlineMatrix);
						if (cancelationCallbackSpecified && renderOverlayTaskCallback.isCanceled()) {
							break;
						}

						// Reached only when every step finished without a cancel.
						result = true;
					} while (false);
				} finally {
					// Runs on every exit, including the returns inside the feather loops and any
					// exception from the projection.
					GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(figureCurrentPoint);
					GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(pwsOnScreenPosition);
					GeoDataModelUtilityStuff.MATRIX_INSTANCES_POOL.notifyInstanceNotInUse(rotateFigureOutlineMatrix);
				}
			}
		}
		return result;
	}

	/**
	 * Used by CREATOR; all restoring is left to the superclass.
	 */
	private PWSOverlayItemImpl(final Parcel source) {
		super(source);
	}
}
