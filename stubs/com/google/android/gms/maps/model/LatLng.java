// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.LatLng: an immutable
// point in degrees. As in the SDK, the latitude is clamped to [-90, 90] and the longitude wrapped
// into [-180, 180). It is Parcelable, since the app keeps points in bundles and parcels.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {

		@Override
		public LatLng createFromParcel(Parcel source) {
			return new LatLng(source.readDouble(), source.readDouble());
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		if (-180.0D <= longitude && longitude < 180.0D) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0D) % 360.0D + 360.0D) % 360.0D - 180.0D;
		}
		this.latitude = Math.max(-90.0D, Math.min(90.0D, latitude));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLng)) {
			return false;
		}
		final LatLng other = (LatLng) o;
		return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
				&& Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude);
		int result = 31 + (int) (bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(longitude);
		return 31 * result + (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
}
