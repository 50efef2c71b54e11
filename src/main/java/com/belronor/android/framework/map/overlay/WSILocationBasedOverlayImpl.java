/*
 * Shows the current location on the map as a pin marker plus one location-based overlay state
 * (compass, rings or nothing) and moves the camera to that location. Location updates come in
 * through onLocationChanged, which stores the location, re-adds the pin, picks a state in
 * initCurrentLboState and then animates the camera. The animation waits until both a camera
 * position and a nonzero map view size are known, using flags that onCameraChanged and
 * onWSIMapViewSizeChanged check. Map clicks near the location cycle to the next feature.
 * Orientation events, zoom changes, distance unit changes, visibility and z-index are passed on to
 * the current state. Every subscription made in startOverlayDataProcessing is dropped again in
 * stopOverlayDataProcessing.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.location.WSILboState;
import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.overlay.location.model.OnWSIMapLocationChangedListener;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocationSource;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.location.OnWSIMapLocationBasedOverlayFeatureChangedListener;
import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.EmptyOnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import java.util.List;

/**
 * The same instance is the sensor, feature-settings, location and map-click listener, so `this` is
 * what is passed to each matching add and remove call.
 */
class WSILocationBasedOverlayImpl extends AbstractWSIMapOverlay
    implements SensorEventListener, OnWSIMapLocationBasedOverlayFeatureChangedListener,
    OnWSIMapLocationChangedListener, WSIMapClickListener {
  /**
   * Bundle key for the saved location, built from the class's simple name, giving
   * "WSILocationBasedOverlayImpl_location".
   */
  private static final String KEY_LOCATION = WSILocationBasedOverlayImpl.class
      .getSimpleName() + "_location";
  /**
   * Half-size in degrees of the box the camera is fitted to. At latitude 40.0 and longitude -75.0
   * the box spans longitude -76.08 to -73.92.
   */
  private static final double LONGITUDE_BOUND_OFFSET = 1.08;
  /**
   * With the same example the box spans latitude 39.53 to 40.47.
   */
  private static final double LATITUDE_BOUND_OFFSET = 0.47;
  /**
   * Duration in milliseconds for animateCamera when a new location arrives and a camera position
   * already exists.
   */
  private static final int ANIMATE_TO_CURRENT_LOCATION_DURATION = 200;
  /**
   * A 1 ms animation makes the move look instant while still going through animateCamera.
   */
  private static final int ANIMATE_TO_CURRENT_LOCATION_INSTANTLY_DURATION = 1;

  private WSIMapLocationSource mLocationSource;
  /**
   * Redraws the current state so that it shows the new distance unit.
   */
  private final OnMeasurementUnitsChangedListener mMeasurementUnitsChangeListener
      = new EmptyOnMeasurementUnitsChangedListener() {
    @Override
    public void onDistanceUnitChanged(DistanceUnit distanceUnit) {
      super.onDistanceUnitChanged(distanceUnit);
      if (MapConfigInfo.DEBUG) {
        Log.d(mTag, "onDistanceUnitChanged :: distanceUnit = " + distanceUnit);
      }
      // This is the only place in the class that sets the unit. initCurrentLboState draws nothing
      // while it is still null, and the addToMap call below reads it.
      mCurrentDistanceUnit = distanceUnit;
      // remove and add current overlay state to also update it with new distance units
      if (mLocation != null && mCurrentLboState != null) {
        mCurrentLboState.removeFromMap();
        mCurrentLboState.addToMap(
                mContext,
                mCurrentDistanceUnit,
                mMapController.getMap(),
                mLocation.getGeoCoordinates(),
                mMapSettingsManager,
                getZIndex(),
                isVisible()
        );
      }
    }
  };
  /**
   * Feature that the next click on the location will switch to. Each branch of initCurrentLboState
   * overwrites it with the chosen feature's next().
   */
  private WSILocationBasedOverlayFeature mNextFeatureToDisplay =
      WSILocationBasedOverlayFeature.COMPASS;
  private WSIMapLocationBasedOverlaySettings mWSIMapLboSettings;
  private WSIMapMeasurementUnitsSettings mWSIMapMeasurementUnitsSettings;
  private WSIMapSettingsManager mMapSettingsManager;
  private DistanceUnit mCurrentDistanceUnit;
  private WSIMapLocation mLocation;
  private boolean mAnimateToLocationGeoCoordinatesWhenCameraChanged;
  /**
   * Starts at -1, so the first camera change with a known location and a zoom of 0 or above counts
   * as a zoom change and re-adds the state.
   */
  private int mPreviousZoomLevel = -1;
  /**
   * Marker for the current location. addPin removes any previous marker before storing a new one
   * here.
   */
  private Marker mPinMarker = null;
  private WSILboState mCurrentLboState;
  /**
   * Set when a camera move was asked for while the map view had a zero width or height.
   * onWSIMapViewSizeChanged then performs the move.
   */
  private boolean mAnimateMapCameraToCurrentLocationOnMapSizeChanged = false;
  /**
   * Duration kept for that deferred move, so a delayed move uses the duration first asked for.
   */
  private int mAnimateToCurrentLocationDuration = ANIMATE_TO_CURRENT_LOCATION_INSTANTLY_DURATION;

  /**
   * Starts with the NOTHING state, so setVisible, setZIndex and onDestroy always find a non-null
   * state even before any location is known.
   */
  WSILocationBasedOverlayImpl(final Context context,
                              final WSIMapLocationSource locationSource,
                              final WSIMapSettingsManager mapSettingsManager) {
    super(context);
    mLocationSource = locationSource;
    mMapSettingsManager = mapSettingsManager;
    mWSIMapLboSettings = mapSettingsManager
        .getSettings(WSIMapLocationBasedOverlaySettings.class);
    mWSIMapMeasurementUnitsSettings = mapSettingsManager.getSettings(
        WSIMapMeasurementUnitsSettings.class);
    mCurrentLboState = WSILocationBasedOverlayFeature.NOTHING.getWsiLboState();
  }

  /**
   * When a location is known, a change in zoom makes the state remove and re-add itself, and every
   * camera change invalidates it. The zoom is recorded even when no location is known.
   */
  @Override
  public void onCameraChanged(final WSIMapCameraPosition wsiMapCameraPosition) {
    super.onCameraChanged(wsiMapCameraPosition);
    if (mLocation != null && mCurrentLboState != null) {
      if (wsiMapCameraPosition.getZoom() != mPreviousZoomLevel) {
        // re-add LBO to map on zoom level changed
        mCurrentLboState.removeFromMap();
        mCurrentLboState.addToMap(
                mContext,
                mCurrentDistanceUnit,
                mMapController.getMap(),
                mLocation.getGeoCoordinates(),
                mMapSettingsManager,
                getZIndex(),
                isVisible()
        );
      }
      mCurrentLboState.invalidate();

      // onLocationChanged sets this flag when a location arrived before any camera position. The
      // deferred move then runs once, near-instantly.
      if (mAnimateToLocationGeoCoordinatesWhenCameraChanged) {
        // animation deferred until the first camera position was known
        mAnimateToLocationGeoCoordinatesWhenCameraChanged = false;
        animateMapCameraToCurrentLocationGeoCoordinatesIfPossible(
            ANIMATE_TO_CURRENT_LOCATION_INSTANTLY_DURATION);
      }
    }
    mPreviousZoomLevel = wsiMapCameraPosition.getZoom();
  }

  /**
   * Chooses compass, then rings, as the starting state, each only if both of its settings flags
   * are on; otherwise NOTHING stays. The state is only chosen here, not added to the map, and this
   * happens before super.onCreate.
   */
  @Override
  public void onCreate(WSIMapController mapController) {
    if (mWSIMapLboSettings.isCompassEnabled()
        && mWSIMapLboSettings.isCompassFeatureEnabled()) {
      // put compass as initial state if it's enabled
      mCurrentLboState = WSILocationBasedOverlayFeature.COMPASS.getWsiLboState();
    } else if (mWSIMapLboSettings.isRingsOverlayEnabled()
        && mWSIMapLboSettings.isRingsFeatureEnabled()) {
      // put rings as initial state if it's enabled
      mCurrentLboState = WSILocationBasedOverlayFeature.RINGS.getWsiLboState();
    }

    super.onCreate(mapController);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    // The location is saved so that, after onRestoreInstanceState reads it back,
    // startOverlayDataProcessing can redraw without waiting for a new update.
    outState.putParcelable(KEY_LOCATION, mLocation);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    mLocation = savedInstanceState.getParcelable(KEY_LOCATION);
  }

  /**
   * Removes the state from the map and resets it to NOTHING, removes the pin, and clears the
   * location. A later start therefore asks the source for a fresh update.
   */
  @Override
  public void onDestroy() {
    mCurrentLboState.removeFromMap();
    mCurrentLboState = WSILocationBasedOverlayFeature.NOTHING.getWsiLboState();
    removePinIfNeeded();
    mLocation = null;
    super.onDestroy();
  }

  /**
   * The current state is told about the change after the base class records it.
   */
  @Override
  public void setVisible(final boolean visible) {
    super.setVisible(visible);
    mCurrentLboState.onLboVisibilityChanged(visible);
  }

  @Override
  public void setZIndex(final float zIndex) {
    super.setZIndex(zIndex);
    mCurrentLboState.onLboZIndexChanged(zIndex);
  }

  /**
   * Subscribes to units, feature settings, location and clicks. With no stored location it asks
   * the source for an update, whose result comes back through onLocationChanged. With a stored
   * location it redraws straight away.
   */
  @Override
  protected void startOverlayDataProcessing() {
    super.startOverlayDataProcessing();
    // subscribe for all updates
    mWSIMapMeasurementUnitsSettings
        .addOnMeasurementUnitsChangedListener(mMeasurementUnitsChangeListener);
    mWSIMapLboSettings.addOnWSIMapLocationBasedOverlayFeatureChangedListener(this);
    mLocationSource.addOnWSIMapLocationChangedListener(this);
    mMapController.addWSIMapClickListener(this);
    if (mLocation == null) {
      // start location update if there are no location info available
      mLocationSource.initiateWSIMapLocationUpdate();
    } else {
      boolean animateCamera = false;
      // fix current location if it was updated during overlay paused state
      final WSIMapLocation currentLocation = mLocationSource.getCurrentWSIMapLocation();
      // If the source's location moved while the overlay was paused, the source's value replaces
      // the stored one and the camera jumps to it.
      if (!mLocation.equals(currentLocation)) {
        animateCamera = true;
        mLocation = currentLocation;
      }
      // re-init views if there are location info available
      addPin();
      initCurrentLboState();
      if (animateCamera) {
        animateMapCameraToCurrentLocationGeoCoordinatesIfPossible(
            ANIMATE_TO_CURRENT_LOCATION_INSTANTLY_DURATION);
      }
    }
    // The sensor listener is registered last, after any redraw above.
    registerSensorListener();
  }

  /**
   * Undoes every subscription made in startOverlayDataProcessing, starting with the sensor
   * listener.
   */
  @Override
  protected void stopOverlayDataProcessing() {
    super.stopOverlayDataProcessing();
    unregisterSensorListener();
    mMapController.removeWSIMapClickListener(this);
    // unsubscribe from all updates
    mWSIMapMeasurementUnitsSettings
        .removeOnMeasurementUnitsChangedListener(mMeasurementUnitsChangeListener);
    mWSIMapLboSettings.removeOnWSIMapLocationBasedOverlayFeatureChangedListener(this);
    mLocationSource.removeOnWSIMapLocationChangedListener(this);
  }

  /**
   * Accuracy changes are ignored.
   */
  @Override
  public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
  }

  /**
   * Only orientation events are passed on, and only once a location is known, to the state the
   * current one draws.
   */
  @Override
  public void onSensorChanged(final SensorEvent event) {
    switch (event.sensor.getType()) {
      case Sensor.TYPE_ORIENTATION:
        if (mLocation != null) {
          mCurrentLboState.onSensorEvent(event);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Any feature change re-runs the choice from the settings. The feature passed in is only logged.
   */
  @Override
  public void onWSIMapLocationBasedOverlayFeatureChanged(WSILocationBasedOverlayFeature feature) {
    if (MapConfigInfo.DEBUG) {
      Log.d(mTag, "onWSIMapLocationBasedOverlayFeatureChanged :: feature = " + feature);
    }
    initCurrentLboState();
  }

  /**
   * The click is consumed only when the clicked region contains the location's coordinates.
   * initFeatureToDisplay first resets the next feature from the settings, then handleClick returns
   * the feature to use after this click, taking into account whether the location is mobile.
   */
  @Override
  public boolean onMapClick(final LatLng point, final LatLngBounds region) {
    if (MapConfigInfo.DEBUG) {
      Log.d(mTag, "onMapClick :: point = " + point + "; region = " + region);
    }
    boolean consumedMapClick = false;
    if (mLocation != null && region.contains(mLocation.getGeoCoordinates())) {
      initFeatureToDisplay();
      mNextFeatureToDisplay = mNextFeatureToDisplay.handleClick(
              mWSIMapLboSettings,
              mLocation.isMobileLocation()
      );
      consumedMapClick = true;
    }
    return consumedMapClick;
  }

  /**
   * A null update keeps the stored location. The removal branch therefore runs only when no
   * location was ever stored. Otherwise the pin and state are redrawn, and the camera moves only
   * when its target differs from the location.
   */
  @Override
  public void onLocationChanged(final WSIMapLocation location) {
    if (MapConfigInfo.DEBUG) {
      Log.d(mTag, "onLocationChanged :: location = " + location + "; mLocation = " + mLocation);
    }
    if (location != null && !location.equals(mLocation)) {
      mLocation = location;
    }
    if (mLocation != null) {
      addPin();
      initCurrentLboState();
      // With no camera position yet, the move is deferred to onCameraChanged with an instant
      // duration. Otherwise it runs with the 200 ms duration.
      if (mMapCameraPosition == null
          || !mLocation.getGeoCoordinates().equals(mMapCameraPosition.getTarget())) {
        // without a camera position yet, animate on the first camera change
        if (mMapCameraPosition == null) {
          mAnimateToLocationGeoCoordinatesWhenCameraChanged = true;
        } else {
          animateMapCameraToCurrentLocationGeoCoordinatesIfPossible(
              ANIMATE_TO_CURRENT_LOCATION_DURATION);
        }
      }
    } else {
      removePinIfNeeded();
      if (mCurrentLboState != null) {
        mCurrentLboState.removeFromMap();
      }
    }
  }

  /**
   * Carries out a camera move that was deferred for lack of a view size, with its stored duration.
   * The flag is cleared inside the called method once the size is nonzero.
   */
  @Override
  public void onWSIMapViewSizeChanged(final int width, final int height) {
    super.onWSIMapViewSizeChanged(width, height);
    if (mAnimateMapCameraToCurrentLocationOnMapSizeChanged) {
      animateMapCameraToCurrentLocationGeoCoordinatesIfPossible(mAnimateToCurrentLocationDuration);
    }
  }

  /**
   * Stores the duration first, so that a deferred move later uses it too.
   */
  private void animateMapCameraToCurrentLocationGeoCoordinatesIfPossible(int animationDurations) {
    mAnimateToCurrentLocationDuration = animationDurations;
    if (mMapViewHeight == 0 || mMapViewWidth == 0) {
      // map view size is not known yet, animate once it's set
      mAnimateMapCameraToCurrentLocationOnMapSizeChanged = true;
    } else {
      mAnimateMapCameraToCurrentLocationOnMapSizeChanged = false;
      animateMapCameraToCurrentLocationGeoCoordinates(mAnimateToCurrentLocationDuration);
    }
  }

  /**
   * Fits the camera to a box around the location, using the two offsets and zero padding. Callers
   * check the map view size first, so this runs only once the view has a width and height. With no
   * location it only logs.
   */
  private void animateMapCameraToCurrentLocationGeoCoordinates(int animationDurations) {
    if (MapConfigInfo.DEBUG) {
      Log.d(mTag, "animateMapCameraToCurrentLocationGeoCoordinatesIfNecessary "
          + ":: mLocation = " + mLocation);
    }
    if (mLocation != null) {
      final LatLng locationCoordinates = mLocation.getGeoCoordinates();
      final GoogleMap googleMap = mMapController.getMap();
      googleMap.animateCamera(
              CameraUpdateFactory.newLatLngBounds(
                      LatLngBounds.builder()
                              .include(new LatLng(
                                      locationCoordinates.latitude - LATITUDE_BOUND_OFFSET,
                                      locationCoordinates.longitude - LONGITUDE_BOUND_OFFSET
                              ))
                              .include(new LatLng(
                                      locationCoordinates.latitude + LATITUDE_BOUND_OFFSET,
                                      locationCoordinates.longitude + LONGITUDE_BOUND_OFFSET
                              ))
                              .build(),
                      0
              ),
              animationDurations,
              null
      );
    } else {
      if (MapConfigInfo.DEBUG) {
        Log.e(mTag, "animateMapCameraToCurrentLocationGeoCoordinates"
            + " :: won't animate map camera, location is not set");
      }
    }
  }

  /**
   * Listens to the first orientation sensor at normal delay. If there is none, it only logs, and
   * onSensorChanged then never receives orientation events.
   */
  private void registerSensorListener() {
    final SensorManager sensorManager = (SensorManager) mContext
        .getSystemService(Context.SENSOR_SERVICE);
    final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
    if (sensors.isEmpty()) {
      if (MapConfigInfo.DEBUG) {
        Log.e(mTag, "registerSensorListener :: no sensors available");
      }
    } else {
      sensorManager.registerListener(
              this,
              sensors.get(0),
              SensorManager.SENSOR_DELAY_NORMAL
      );
    }
  }

  /**
   * Unregisters this listener from all sensors it was registered for.
   */
  private void unregisterSensorListener() {
    final SensorManager sensorManager = (SensorManager) mContext
        .getSystemService(Context.SENSOR_SERVICE);
    sensorManager.unregisterListener(this);
  }

  /**
   * Only the compass and rings enabled flags are checked here, not the feature flags. If neither
   * is on, the next feature is COMPASS. Otherwise rings takes priority, giving RINGS.next(), and
   * compass alone gives COMPASS.next().
   */
  private void initFeatureToDisplay() {
    if (!mWSIMapLboSettings.isCompassEnabled()
        && !mWSIMapLboSettings.isRingsOverlayEnabled()) {
      // if none of them is enabled - compass is the initial feature
      mNextFeatureToDisplay = WSILocationBasedOverlayFeature.COMPASS;
    } else {
      // if one of them is enabled - we'll display one by one
      if (mWSIMapLboSettings.isRingsOverlayEnabled()) {
        mNextFeatureToDisplay = WSILocationBasedOverlayFeature.RINGS.next();
      } else if (mWSIMapLboSettings.isCompassEnabled()) {
        mNextFeatureToDisplay = WSILocationBasedOverlayFeature.COMPASS.next();
      }
    }
  }

  /**
   * Does nothing until both a location and a distance unit are known. The priority is compass
   * (only for a mobile location with both compass flags on), then rings (both rings flags on),
   * then nothing.
   */
  private void initCurrentLboState() {
    if (mLocation != null && mCurrentDistanceUnit != null) {
      if (mLocation.isMobileLocation() && mWSIMapLboSettings.isCompassEnabled()
          && mWSIMapLboSettings.isCompassFeatureEnabled()) {
        // compass is shown only for a mobile location
        resetCurrentLboState(WSILocationBasedOverlayFeature.COMPASS.getWsiLboState());
        mNextFeatureToDisplay = WSILocationBasedOverlayFeature.COMPASS.next();
      } else if (mWSIMapLboSettings.isRingsOverlayEnabled()
          && mWSIMapLboSettings.isRingsFeatureEnabled()) {
        // if location is not mobile or compass is disabled
        // we may display only rings
        resetCurrentLboState(WSILocationBasedOverlayFeature.RINGS.getWsiLboState());
        mNextFeatureToDisplay = WSILocationBasedOverlayFeature.RINGS.next();
      } else {
        // if both are disabled - nothing will be displayed
        resetCurrentLboState(WSILocationBasedOverlayFeature.NOTHING.getWsiLboState());
        mNextFeatureToDisplay = WSILocationBasedOverlayFeature.NOTHING.next();
      }
    }
  }

  /**
   * Removes the old state before adding the new one, so only one state is on the map. The caller
   * must have made sure mLocation is non-null, because its coordinates are read here.
   */
  private void resetCurrentLboState(final WSILboState newState) {
    if (mCurrentLboState != null) {
      mCurrentLboState.removeFromMap();
    }
    mCurrentLboState = newState;
    mCurrentLboState.addToMap(
            mContext,
            mCurrentDistanceUnit,
            mMapController.getMap(),
            mLocation.getGeoCoordinates(),
            mMapSettingsManager,
            getZIndex(),
            isVisible()
    );
  }

  /**
   * Does nothing without a location.
   */
  private void addPin() {
    if (mLocation != null) {
      addPin(mLocation.getGeoCoordinates());
    }
  }

  /**
   * Replaces any existing pin. The anchor of 0.5, 0.5 centres the icon on the position.
   */
  private void addPin(final LatLng position) {
    final GoogleMap googleMap = mMapController.getMap();
    removePinIfNeeded();
    final MarkerOptions options = new MarkerOptions()
        .anchor(0.5f, 0.5f)
        .position(position)
        .icon(BitmapDescriptorFactory.fromResource(getPinDrawableResId()));
    mPinMarker = googleMap.addMarker(options);
  }

  private void removePinIfNeeded() {
    if (mPinMarker != null) {
      mPinMarker.remove();
    }
  }

  /**
   * A mobile location gets the pinhead icon and any other location the selected-location icon.
   * mLocation must be non-null here.
   */
  private int getPinDrawableResId() {
    return mLocation.isMobileLocation()
            ? R.drawable.pinhead
            : R.drawable.currently_selected_location;
  }
}
