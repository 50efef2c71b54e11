// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.LatLngBounds: an
// immutable latitude/longitude rectangle given by its south-west and north-east corners. A south-west
// longitude greater than the north-east one means the rectangle crosses the 180th meridian. The
// Builder grows the rectangle point by point, each time by the smaller of the westward or eastward
// extension. Parcelable, since the app keeps bounds in parcels.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {

	public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {

		@Override
		public LatLngBounds createFromParcel(Parcel source) {
			final LatLng southwest = LatLng.CREATOR.createFromParcel(source);
			final LatLng northeast = LatLng.CREATOR.createFromParcel(source);
			return new LatLngBounds(southwest, northeast);
		}

		@Override
		public LatLngBounds[] newArray(int size) {
			return new LatLngBounds[size];
		}
	};

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * Throws IllegalArgumentException when the south-west corner lies north of the north-east one.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
	}

	/**
	 * The smallest bounds holding these bounds and the point; a point outside the longitudes moves
	 * whichever side needs the shorter way round the globe.
	 */
	public LatLngBounds including(LatLng point) {
		final double south = Math.min(southwest.latitude, point.latitude);
		final double north = Math.max(northeast.latitude, point.latitude);
		double west = southwest.longitude;
		double east = northeast.longitude;
		if (!containsLongitude(west, east, point.longitude)) {
			if (westwardDegrees(west, point.longitude) < eastwardDegrees(east, point.longitude)) {
				west = point.longitude;
			} else {
				east = point.longitude;
			}
		}
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}

	/**
	 * The middle latitude, and the middle longitude of the span going east from the south-west
	 * corner (so across the 180th meridian when the bounds cross it).
	 */
	public LatLng getCenter() {
		final double latitude = (southwest.latitude + northeast.latitude) / 2.0D;
		final double west = southwest.longitude;
		final double east = northeast.longitude;
		final double longitude = west <= east ? (west + east) / 2.0D : (west + east + 360.0D) / 2.0D;
		return new LatLng(latitude, longitude);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLngBounds)) {
			return false;
		}
		final LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return 31 * southwest.hashCode() + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		southwest.writeToParcel(dest, flags);
		northeast.writeToParcel(dest, flags);
	}

	static boolean containsLongitude(double west, double east, double longitude) {
		if (west <= east) {
			return west <= longitude && longitude <= east;
		}
		return west <= longitude || longitude <= east;
	}

	/** Degrees the west side has to move westwards to reach the longitude. */
	static double westwardDegrees(double west, double longitude) {
		return ((west - longitude) % 360.0D + 360.0D) % 360.0D;
	}

	/** Degrees the east side has to move eastwards to reach the longitude. */
	static double eastwardDegrees(double east, double longitude) {
		return ((longitude - east) % 360.0D + 360.0D) % 360.0D;
	}

	/**
	 * Collects points; build() gives the smallest bounds holding all of them. Throws
	 * IllegalStateException from build() when no point was included.
	 */
	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.NaN;
		private double mEast = Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			final double longitude = point.longitude;
			if (Double.isNaN(mWest)) {
				mWest = longitude;
				mEast = longitude;
			} else if (!containsLongitude(mWest, mEast, longitude)) {
				if (westwardDegrees(mWest, longitude) < eastwardDegrees(mEast, longitude)) {
					mWest = longitude;
				} else {
					mEast = longitude;
				}
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(mWest)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
