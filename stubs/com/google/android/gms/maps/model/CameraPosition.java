// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.CameraPosition: an
// immutable camera: the point at the centre of the view, the zoom level, the tilt in degrees from
// the nadir ([0, 90]) and the bearing in degrees clockwise from north (kept in [0, 360)).
// Parcelable, since the app saves the camera in the instance state bundle.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the SDK's CameraPosition, this stub has no equals or hashCode, so two cameras with the
 * same values are equal only when they are the same object.
 */
public final class CameraPosition implements Parcelable {

	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {

		@Override
		public CameraPosition createFromParcel(Parcel source) {
			final LatLng target = LatLng.CREATOR.createFromParcel(source);
			final float zoom = source.readFloat();
			final float tilt = source.readFloat();
			final float bearing = source.readFloat();
			return new CameraPosition(target, zoom, tilt, bearing);
		}

		@Override
		public CameraPosition[] newArray(int size) {
			return new CameraPosition[size];
		}
	};

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Throws NullPointerException without a target and IllegalArgumentException for a tilt outside
	 * [0, 90].
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		if (target == null) {
			throw new NullPointerException("null camera target");
		}
		if (!(0.0f <= tilt && tilt <= 90.0f)) {
			throw new IllegalArgumentException("Tilt needs to be between 0 and 90 inclusive: " + tilt);
		}
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		final float normalizedBearing = bearing % 360.0f;
		this.bearing = normalizedBearing < 0.0f ? normalizedBearing + 360.0f : normalizedBearing;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		target.writeToParcel(dest, flags);
		dest.writeFloat(zoom);
		dest.writeFloat(tilt);
		dest.writeFloat(bearing);
	}
}
