/*
 * Draws the compass mode of the location overlay as two ground overlays, a ring and a direction
 * cone, both placed on the given position. addToMap builds them, sized from the drawable images at
 * the current zoom. Sensor events turn the cone, and z-index and visibility changes are copied
 * onto both overlays. Apart from the last heading, the overlays are the only state the class owns,
 * and removeFromMap or a fresh addToMap drops them. Before the first addToMap, the callbacks only
 * record the heading and find no overlays to change.
 */
package com.belronor.android.framework.map.overlay.location;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.utils.WSIMapMercatorProjectionUtils;

/**
 * Draws a compass around a position: a ring centred on it and a cone from its centre to the ring
 * that points to the device heading, turned by orientation sensor events.
 */
class CompassWSILboStateImpl extends AbstractWSILboState {

	/**
	 * Null whenever the compass is not on the map; every method checks for null before touching
	 * it.
	 */
	private GroundOverlay mCompassRingOverlay = null;
	private GroundOverlay mCompassConeOverlay = null;

	/**
	 * Last heading in degrees clockwise from north; kept so that a compass added again after a
	 * zoom change points the same way before the next sensor event.
	 */
	private float mHeading = 0f;

	@Override
	public void addToMap(Context context, DistanceUnit distanceUnit, GoogleMap map,
			LatLng position, WSIMapSettingsManager settingsManager,
			float lboZIndex, boolean lboVisibility) {
		// The base state is updated first, and only then are the overlays rebuilt.
		super.addToMap(context, distanceUnit, map, position, settingsManager, lboZIndex, lboVisibility);
		// Any previous compass is removed first, so a second call replaces it.
		removeOverlays();
		// The overlays are sized in meters for the current camera projection, so they keep the
		// images' pixel size only at the zoom they were built at; the overlay adds them again when
		// the zoom changes.
		final Projection projection = map.getProjection();
		final BitmapFactory.Options ringSize = getImageSize(context, R.drawable.compassring);
		// A ground overlay's width and height are given in meters, so the image's pixel size is
		// converted to meters at the position under the current projection.
		final float ringWidth = WSIMapMercatorProjectionUtils.getMetersFromPixels(ringSize.outWidth, projection, position);
		final float ringHeight = WSIMapMercatorProjectionUtils.getMetersFromPixels(ringSize.outHeight, projection, position);
		// Anchoring at 0.5, 0.5 puts the ring's centre on the position. No bearing is set, so the
		// ring keeps the default bearing of 0.
		mCompassRingOverlay = map.addGroundOverlay(new GroundOverlayOptions()
				.position(position, ringWidth, ringHeight)
				.anchor(0.5f, 0.5f)
				.zIndex(lboZIndex)
				.visible(lboVisibility)
				.image(BitmapDescriptorFactory.fromResource(R.drawable.compassring)));
		// The cone's base centre is anchored at the position, so it turns about the position and
		// its tip reaches the ring.
		final BitmapFactory.Options coneSize = getImageSize(context, R.drawable.compasscone);
		final float coneWidth = WSIMapMercatorProjectionUtils.getMetersFromPixels(coneSize.outWidth, projection, position);
		final float coneHeight = WSIMapMercatorProjectionUtils.getMetersFromPixels(coneSize.outHeight, projection, position);
		// The starting bearing is the last stored heading, which is 0 (north) until a sensor event
		// has arrived.
		mCompassConeOverlay = map.addGroundOverlay(new GroundOverlayOptions()
				.position(position, coneWidth, coneHeight)
				.anchor(0.5f, 1.0f)
				.bearing(mHeading)
				.zIndex(lboZIndex)
				.visible(lboVisibility)
				.image(BitmapDescriptorFactory.fromResource(R.drawable.compasscone)));
	}

	@Override
	public void removeFromMap() {
		super.removeFromMap();
		// Works even when nothing was added, because each field is checked for null first.
		removeOverlays();
	}

	/**
	 * Orientation sensor events carry the azimuth, degrees clockwise from magnetic north, in their
	 * first value.
	 */
	@Override
	public void onSensorEvent(SensorEvent sensorEvent) {
		super.onSensorEvent(sensorEvent);
		// The heading is stored even when there is no cone, so the next addToMap starts from it. A
		// value of 90 turns the cone to point east.
		mHeading = sensorEvent.values[0];
		if (mCompassConeOverlay != null) {
			mCompassConeOverlay.setBearing(mHeading);
		}
	}

	@Override
	public void onLboZIndexChanged(float newZIndex) {
		super.onLboZIndexChanged(newZIndex);
		// Ring and cone are given the same z-index, which keeps the compass at one level among the
		// other map objects.
		if (mCompassRingOverlay != null) {
			mCompassRingOverlay.setZIndex(newZIndex);
		}
		if (mCompassConeOverlay != null) {
			mCompassConeOverlay.setZIndex(newZIndex);
		}
	}

	@Override
	public void onLboVisibilityChanged(boolean lboVisibility) {
		super.onLboVisibilityChanged(lboVisibility);
		// Visibility is changed in place, so hiding and showing keeps the overlays without
		// rebuilding them.
		if (mCompassRingOverlay != null) {
			mCompassRingOverlay.setVisible(lboVisibility);
		}
		if (mCompassConeOverlay != null) {
			mCompassConeOverlay.setVisible(lboVisibility);
		}
	}

	private void removeOverlays() {
		// Each overlay is nulled after removal so a second call is a no-op.
		if (mCompassRingOverlay != null) {
			mCompassRingOverlay.remove();
			mCompassRingOverlay = null;
		}
		if (mCompassConeOverlay != null) {
			mCompassConeOverlay.remove();
			mCompassConeOverlay = null;
		}
	}

	/**
	 * Reads only the size of the image as it would be decoded for the screen density.
	 */
	private static BitmapFactory.Options getImageSize(Context context, int drawableResId) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, decodeResource allocates no bitmap and returns null, filling only
		// outWidth and outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), drawableResId, options);
		return options;
	}

}
