/*
 * Mutable holder for one snapshot of the map camera: bearing, target, tilt, integer zoom, tile
 * zoom, precise zoom and visible bounds. initialize overwrites all seven fields at once, and
 * restoreInitialState zeroes them and nulls the two object fields. isInitialized reports whether
 * the target and bounds are set. equals and hashCode cover the same seven fields, comparing floats
 * by their bit patterns.
 */
package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * WSILocationBasedOverlayImpl reads getZoom to detect zoom changes and getTarget to decide whether
 * the camera must move.
 */
public final class WSIMapCameraPosition {
  /**
   * Direction that the camera is pointing in, in degrees clockwise from north.
   */
  private float mBearing;
  /**
   * Location of the camera's target (the location at the center of the map).
   */
  private LatLng mTarget;
  /**
   * Elevation of the camera from the map plane, in degrees.
   */
  private float mTilt;
  /**
   * Zoom level near the center of the screen.
   */
  private int mZoom;
  /**
   * Zoom level of the tiles used, can differ from zoom level.
   */
  private int mTilesZoom;
  /**
   * Floating point zoom level.
   */
  private float mPreciseZoom;
  /**
   * Describes the part of the map visible for the given camera position.
   */
  private LatLngBounds mVisibleRegion;

  public float getBearing() {
    return mBearing;
  }

  public LatLng getTarget() {
    return mTarget;
  }

  public float getTilt() {
    return mTilt;
  }

  public int getZoom() {
    return mZoom;
  }

  public int getTilesZoom() {
    return mTilesZoom;
  }

  public float getPreciseZoom() {
    return mPreciseZoom;
  }

  public LatLngBounds getVisibleRegion() {
    return mVisibleRegion;
  }

  /**
   * True only after initialize was given a non-null target and region. It becomes false again
   * after restoreInitialState.
   */
  public boolean isInitialized() {
    return mTarget != null && mVisibleRegion != null;
  }

  public void initialize(final float bearing, final LatLng target, final float tilt,
                  final int zoom, final int tilesZoom,
                  final float preciseZoom, final LatLngBounds visibleRegion) {
    mBearing = bearing;
    mTarget = target;
    mTilt = tilt;
    mZoom = zoom;
    mTilesZoom = tilesZoom;
    mPreciseZoom = preciseZoom;
    mVisibleRegion = visibleRegion;
  }

  /**
   * Brings back the field defaults, so isInitialized returns false afterwards.
   */
  public void restoreInitialState() {
    mBearing = 0;
    mTarget = null;
    mTilt = 0;
    mZoom = 0;
    mTilesZoom = 0;
    mPreciseZoom = 0;
    mVisibleRegion = null;
  }

  @Override
  public String toString() {
    return WSIMapCameraPosition.class.getSimpleName()
        + " [mBearing=" + mBearing
        + ", mTarget=" + mTarget
        + ", mTilt=" + mTilt
        + ", mZoom=" + mZoom
        + ", mTilesZoom=" + mTilesZoom
        + ", mPreciseZoom=" + mPreciseZoom
        + ", mVisibleRegion=" + mVisibleRegion
        + "]";
  }

  /**
   * Combines the same seven fields as equals using prime 31, with a null target or region counting
   * as 0, so equal positions hash alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Float.floatToIntBits(mBearing);
    result = prime * result + Float.floatToIntBits(mPreciseZoom);
    result = prime * result + ((mTarget == null) ? 0 : mTarget.hashCode());
    result = prime * result + mTilesZoom;
    result = prime * result + Float.floatToIntBits(mTilt);
    result = prime * result + ((mVisibleRegion != null)
        ? mVisibleRegion.hashCode(): 0);
    result = prime * result + mZoom;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    WSIMapCameraPosition other = (WSIMapCameraPosition) obj;
    // Comparing float bits treats NaN as equal to NaN and 0.0f as different from -0.0f, which
    // keeps equals consistent with hashCode.
    if (Float.floatToIntBits(mBearing) != Float.floatToIntBits(other.mBearing)) {
      return false;
    }
    if (Float.floatToIntBits(mPreciseZoom)
        != Float.floatToIntBits(other.mPreciseZoom)) {
      return false;
    }
    if (mTarget == null) {
      if (other.mTarget != null) {
        return false;
      }
    } else if (!mTarget.equals(other.mTarget)) {
      return false;
    }
    if (mTilesZoom != other.mTilesZoom) {
      return false;
    }
    if (Float.floatToIntBits(mTilt) != Float.floatToIntBits(other.mTilt)) {
      return false;
    }
    if (mVisibleRegion == null) {
      if (other.mVisibleRegion != null) {
        return false;
      }
    } else if (!mVisibleRegion.equals(other.mVisibleRegion)) {
      return false;
    }
    if (mZoom != other.mZoom) {
      return false;
    }
    return true;
  }
}
