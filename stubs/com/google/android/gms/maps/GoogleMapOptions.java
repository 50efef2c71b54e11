// Stand-in for the Google Maps Android API's com.google.android.gms.maps.GoogleMapOptions: the
// options a MapView starts its map with (first camera, map type, gestures and controls). Options
// left unset read as null and leave the map's defaults. Parcelable, since the app parcels them.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Holds a camera, a map type and seven flags, each true, false or null when unset, filled through
 * chained setters. writeToParcel writes a 1 or 0 for whether a camera follows, then the camera,
 * the map type and the flags as 1, 0 or -1 for null. createFromParcel reads them back in that same
 * order, so any field added to one method must be added at the same place in the other.
 */
public final class GoogleMapOptions implements Parcelable {

	public static final Parcelable.Creator<GoogleMapOptions> CREATOR = new Parcelable.Creator<GoogleMapOptions>() {

		@Override
		public GoogleMapOptions createFromParcel(Parcel source) {
			final GoogleMapOptions options = new GoogleMapOptions();
			if (source.readInt() != 0) {
				options.mCamera = CameraPosition.CREATOR.createFromParcel(source);
			}
			options.mMapType = source.readInt();
			options.mZOrderOnTop = readBoolean(source);
			options.mCompassEnabled = readBoolean(source);
			options.mRotateGesturesEnabled = readBoolean(source);
			options.mScrollGesturesEnabled = readBoolean(source);
			options.mTiltGesturesEnabled = readBoolean(source);
			options.mZoomControlsEnabled = readBoolean(source);
			options.mZoomGesturesEnabled = readBoolean(source);
			return options;
		}

		@Override
		public GoogleMapOptions[] newArray(int size) {
			return new GoogleMapOptions[size];
		}
	};

	CameraPosition mCamera;
	int mMapType = GoogleMap.MAP_TYPE_NORMAL;
	Boolean mZOrderOnTop;
	Boolean mCompassEnabled;
	Boolean mRotateGesturesEnabled;
	Boolean mScrollGesturesEnabled;
	Boolean mTiltGesturesEnabled;
	Boolean mZoomControlsEnabled;
	Boolean mZoomGesturesEnabled;

	public GoogleMapOptions() {
	}

	/**
	 * Options from a layout's attributes. The stand-in defines no map attributes, so these are the
	 * defaults.
	 */
	public static GoogleMapOptions createFromAttributes(Context context, AttributeSet attrs) {
		return new GoogleMapOptions();
	}

	public GoogleMapOptions camera(CameraPosition camera) {
		mCamera = camera;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
		return this;
	}

	public GoogleMapOptions mapType(int mapType) {
		mMapType = mapType;
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
		return this;
	}

	public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
		mScrollGesturesEnabled = enabled;
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		mTiltGesturesEnabled = enabled;
		return this;
	}

	public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
		mZOrderOnTop = zOrderOnTop;
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		mZoomGesturesEnabled = enabled;
		return this;
	}

	public CameraPosition getCamera() {
		return mCamera;
	}

	public int getMapType() {
		return mMapType;
	}

	public Boolean getScrollGesturesEnabled() {
		return mScrollGesturesEnabled;
	}

	public Boolean getZOrderOnTop() {
		return mZOrderOnTop;
	}

	public Boolean getZoomGesturesEnabled() {
		return mZoomGesturesEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (mCamera != null) {
			dest.writeInt(1);
			mCamera.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}
		dest.writeInt(mMapType);
		writeBoolean(dest, mZOrderOnTop);
		writeBoolean(dest, mCompassEnabled);
		writeBoolean(dest, mRotateGesturesEnabled);
		writeBoolean(dest, mScrollGesturesEnabled);
		writeBoolean(dest, mTiltGesturesEnabled);
		writeBoolean(dest, mZoomControlsEnabled);
		writeBoolean(dest, mZoomGesturesEnabled);
	}

	private static void writeBoolean(Parcel dest, Boolean value) {
		dest.writeInt(value == null ? -1 : (value ? 1 : 0));
	}

	private static Boolean readBoolean(Parcel source) {
		final int value = source.readInt();
		return value == -1 ? null : Boolean.valueOf(value == 1);
	}
}
