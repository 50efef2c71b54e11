/*
 * Draws a radar sweep arm that rotates and a grid image behind it, as two Google Maps ground
 * overlays placed at the current layer's sweep position. Raster layer settings changes decide
 * whether the arm and the grid exist, and camera zoom adds or removes them. A Handler re-posts
 * itself to rotate the arm, and it retries the one-time camera move to the radar area until the
 * map view has a size. Rotation runs only while rendering is not suspended, and it stops when the
 * arm is removed, rendering is suspended or data processing stops. The arm angle and the
 * pending-move flag are saved and restored with instance state.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.SweepingRadarGrid;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.BitmapUtils;
import com.belronor.android.framework.utils.WSIMapMercatorProjectionUtils;

/**
 * 
 * Base implementation for drawing radar sweeping arm.
 * 
 */
class WSISweepingRadarOverlayImpl extends AbstractWSIMapOverlay implements OnRasterLayerSettingsChangedListener {

	private static final int ANGLE_360 = 360;

	/**
	 * Degrees added per tick, so one full turn takes 360 / 2 = 180 ticks.
	 */
	private static final int ANGLE_STEP = 2;

	private static final String KEY_IS_ANIMATE_TO_SWEEPING_RADAR_POSITION = WSISweepingRadarOverlayImpl.class
			.getSimpleName() + "_is_animate_to_sweeping_radar_position"; //$NON-NLS-1$
	private static final String KEY_SWEEPING_ARM_ANGLE = WSISweepingRadarOverlayImpl.class.getSimpleName()
			+ "_sweeping_arm_angle"; //$NON-NLS-1$

	private static final int MSG_ROTATE_SWEEPING_ARM = 1;
	private static final int MSG_ANIMATE_TO_SWEEPING_RADAR = 2;

	/**
	 * The arm starts at the grid centre and reaches one arm length outward, so a grid side of
	 * about two lengths covers the whole sweep circle. For example, a 100000 m arm gives a 201000
	 * m grid.
	 */
	private static final float GRID_SIZE_TO_ARM_LENGTH_RATIO = 2.01f;

	private static final int ANIMATE_TO_SWEEP_ARM_DURATION_TIMEOUT = 200;

	/**
	 * Both bounds are exclusive: onCameraChanged shows the overlays only at zoom 4 to 9.
	 */
	private static final int MIN_ZOOM_LEVEL = 3;
	private static final int MAX_ZOOM_LEVEL = 10;

	private WSIMapRasterLayerOverlaySettings mSettings;
	private Layer mCurrentLayer;
	private SweepingRadarGrid mCurrentGrid;

	private GroundOverlay mSweepArmOverlay;
	private GroundOverlay mSweepingRadarGridOverlay;
	private boolean mShowSweepingArm;

	private float mSweepArmAngle = 0.0f;

	/**
	 * True when the camera should still move to the radar area once a sweeping layer is active; it
	 * is cleared only after the move is started.
	 */
	private boolean mAnimateToSweepingRadarPosition;

	/**
	 * Lets the arm overlay's height follow from its width in meters without stretching the bitmap.
	 */
	private float mSweepingArmBitmapHeightToWidthRatio;

	private Handler mUiThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ROTATE_SWEEPING_ARM:
				// The next tick is posted before the angle update, with a delay of one full turn
				// in ms / 180, using integer division. For example, 3600 ms gives a 20 ms delay
				// per 2-degree step.
				mUiThreadHandler.sendEmptyMessageDelayed(MSG_ROTATE_SWEEPING_ARM, mCurrentLayer.getSweepArmSpeed()
						.getSweepArmSpeedInMilliseconds() / (ANGLE_360 / ANGLE_STEP));
				mSweepArmAngle += ANGLE_STEP;
				// Keeps the angle in [0, 360).
				if (mSweepArmAngle >= ANGLE_360) {
					mSweepArmAngle -= ANGLE_360;
				}
				// Rotation can run with no arm overlay, for example after resumeOverlayRendering.
				// The angle still advances, so a re-added arm continues from it.
				if (mSweepArmOverlay != null) {
					mSweepArmOverlay.setBearing(mSweepArmAngle);
				}
				break;

			case MSG_ANIMATE_TO_SWEEPING_RADAR:
				amimateToSweepingRadarPosition();
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	WSISweepingRadarOverlayImpl(Context context, WSIMapSettingsManager settingsManager) {
		super(context);
		mSettings = settingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);

		BitmapFactory.Options sweepArmBitmapOptions = BitmapUtils.decodeBitmapBounds(mContext.getResources(),
				R.drawable.sweeping_arm_white_40_perc);
		// Only the drawable's pixel dimensions are used here. A 400x40 bitmap, for example, gives
		// a ratio of 0.1.
		mSweepingArmBitmapHeightToWidthRatio = (float) sweepArmBitmapOptions.outHeight / sweepArmBitmapOptions.outWidth;
	}

	@Override
	public void onCreate(WSIMapController mapController) {
		super.onCreate(mapController);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys are prefixed with the class's simple name so they don't clash in the shared Bundle.
		outState.putBoolean(KEY_IS_ANIMATE_TO_SWEEPING_RADAR_POSITION, mAnimateToSweepingRadarPosition);
		outState.putFloat(KEY_SWEEPING_ARM_ANGLE, mSweepArmAngle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mAnimateToSweepingRadarPosition = savedInstanceState.getBoolean(KEY_IS_ANIMATE_TO_SWEEPING_RADAR_POSITION);
		mSweepArmAngle = savedInstanceState.getFloat(KEY_SWEEPING_ARM_ANGLE);
	}

	@Override
	public void onDestroy() {
		// Removing the arm also cancels any pending rotation messages.
		removeSweepingArmIfNeeded();
		removeSweepingRadarGridIfNeeded();
		super.onDestroy();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (mSweepArmOverlay != null) {
			mSweepArmOverlay.setVisible(visible);
		}
		if (mSweepingRadarGridOverlay != null) {
			mSweepingRadarGridOverlay.setVisible(visible);
		}
	}

	@Override
	public void setZIndex(float zIndex) {
		super.setZIndex(zIndex);
		if (mSweepArmOverlay != null) {
			// The arm gets a z-index slightly above the grid's so it is drawn on top.
			mSweepArmOverlay.setZIndex(getSweepingArmZIndex(zIndex));
		}
		if (mSweepingRadarGridOverlay != null) {
			mSweepingRadarGridOverlay.setZIndex(zIndex);
		}
	}

	@Override
	public void onMapVisibilityChanged(boolean isMapVisible) {
		super.onMapVisibilityChanged(isMapVisible);
		if (isMapVisible) {
			resumeOverlayRendering();
		} else {
			suspendOverlayRendering();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			resumeOverlayRendering();
		} else {
			suspendOverlayRendering();
		}
	}

	@Override
	protected void startOverlayDataProcessing() {
		super.startOverlayDataProcessing();
		// From here on, settings changes create or drop overlays; rotation and the camera move
		// start only if a sweeping layer is already known.
		mSettings.addOnRasterLayerSettingsChangedListener(this);
		startSweepingArmRotationIfNecessary();
		animateToSweepArmPositionIfNecessary();
	}

	@Override
	protected void stopOverlayDataProcessing() {
		super.stopOverlayDataProcessing();
		mSettings.removeOnRasterLayerSettingsChangedListener(this);
		stopSweepingArmRotationIfNecessary();
		// Also cancels the retry loop in amimateToSweepingRadarPosition, so it cannot re-post
		// itself after stopping.
		mUiThreadHandler.removeMessages(MSG_ANIMATE_TO_SWEEPING_RADAR);
	}

	@Override
	protected void resumeOverlayRendering() {
		super.resumeOverlayRendering();
		startSweepingArmRotationIfNecessary();
	}

	@Override
	protected void suspendOverlayRendering() {
		super.suspendOverlayRendering();
		stopSweepingArmRotationIfNecessary();
	}

	@Override
	public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + rasterLayerSettings); //$NON-NLS-1$
		}
		final Layer newLayer = rasterLayerSettings.getRasterLayer();
		// By operator precedence this is (current non-null and not equal) OR (different
		// reference). So any different instance counts as changed, and both null counts as
		// unchanged.
		final boolean isLayerChanged = mCurrentLayer != null && !mCurrentLayer.equals(newLayer)
				|| mCurrentLayer != newLayer;
		final boolean isSweepingRadarEnabled = newLayer != null && newLayer.isSweepingRadarEnabled();
		final SweepingRadarGrid newGrid = rasterLayerSettings.getSweepingRadarGrid();
		// Grids are compared by reference only.
		final boolean isGridChnaged = mCurrentGrid != newGrid;
		final boolean isLooping = LayerDataDisplayMode.LOOPING == rasterLayerSettings.getLayerDataDisplayMode();
		// In looping mode the arm is hidden, but the grid is still shown if radar is enabled.
		mShowSweepingArm = isSweepingRadarEnabled && !isLooping; 
				
		// mCurrentLayer is replaced only in this branch, after the old arm is removed and its
		// rotation stopped.
		if (!isSweepingRadarEnabled || isLayerChanged || isLooping) {
			removeSweepingArmIfNeeded();
			mCurrentLayer = newLayer;
		}
		if (!isSweepingRadarEnabled || isLayerChanged || isGridChnaged) {
			removeSweepingRadarGridIfNeeded();
			mCurrentGrid = newGrid;
		}
		// Uses the mCurrentLayer assigned just above.
		if (mShowSweepingArm) {
			addSweepArmIfNeeded();
		}
		// A grid is added whenever none is shown; an existing grid overlay is kept.
		if (isSweepingRadarEnabled) {
			addSweepingArmGridIfNeeded();
		}
	}

	@Override
	public void onCameraChanged(WSIMapCameraPosition wsiMapCameraPosition) {
		super.onCameraChanged(wsiMapCameraPosition);
		if (mCurrentLayer != null && mCurrentLayer.isSweepingRadarEnabled()) {
			int zoom = wsiMapCameraPosition.getZoom();
			// For example, zoom 3 or 10 removes both overlays, and zoom 4 adds them. Nothing
			// happens unless the current layer has sweeping radar enabled.
			if ((MIN_ZOOM_LEVEL < zoom) && (MAX_ZOOM_LEVEL > zoom)) {
				addSweepArmIfNeeded();
				addSweepingArmGridIfNeeded();
			} else {
				removeSweepingArmIfNeeded();
				removeSweepingRadarGridIfNeeded();
			}
		}
	}

	/**
	 * run logic of timeout handler for sweep animation if necessary
	 */
	private void startSweepingArmRotationIfNecessary() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "startSweepingArmRotationIfNecessary :: mRenderingSuspended = " + mRenderingSuspended //$NON-NLS-1$
					+ "; mCurrentLayer = " + mCurrentLayer); //$NON-NLS-1$
		}
		// The hasMessages check prevents a second self-reposting chain, which would double the
		// rotation speed.
		if (!mRenderingSuspended && mCurrentLayer != null && mCurrentLayer.isSweepingRadarEnabled()
				&& !mUiThreadHandler.hasMessages(MSG_ROTATE_SWEEPING_ARM)) {
			mUiThreadHandler.sendEmptyMessage(MSG_ROTATE_SWEEPING_ARM);
		}
	}

	/**
	 * stop logic of timeout handler for sweep animation if necessary
	 */
	private void stopSweepingArmRotationIfNecessary() {
		if (mUiThreadHandler.hasMessages(MSG_ROTATE_SWEEPING_ARM)) {
			mUiThreadHandler.removeMessages(MSG_ROTATE_SWEEPING_ARM);
		}
	}

	private void addSweepArmIfNeeded() {
		// mShowSweepingArm also gates arms added on camera changes, so looping mode stays without
		// an arm when zooming.
		if (mSweepArmOverlay == null && mShowSweepingArm) {
			final int sweepingArmLengthInMeters = mCurrentLayer.getSweepArmLength().getSweepArmLengthInMeters();
			// Anchor (0, 1) pins the bitmap's bottom-left corner to the radar position, so the
			// bearing turns the arm around that point. The width is the arm length in meters, and
			// the height is scaled by the bitmap ratio.
			mSweepArmOverlay = mMapController
					.getMap()
					.addGroundOverlay(
							new GroundOverlayOptions().anchor(0.0f, 1.0f).position(mCurrentLayer.getSweepArmPosition(),
									sweepingArmLengthInMeters,
									sweepingArmLengthInMeters * mSweepingArmBitmapHeightToWidthRatio)
									.image(BitmapDescriptorFactory.fromResource(R.drawable.sweeping_arm_white_40_perc))
									.transparency(mCurrentLayer.getSweepArmOpaqueness())
									.zIndex(getSweepingArmZIndex(getZIndex()))
									.bearing(mSweepArmAngle));
			startSweepingArmRotationIfNecessary();
		}
	}

	private void removeSweepingArmIfNeeded() {
		// Rotation is stopped even when no arm overlay exists.
		stopSweepingArmRotationIfNecessary();
		if (mSweepArmOverlay != null) {
			mSweepArmOverlay.remove();
			mSweepArmOverlay = null;
		}
	}

	private void addSweepingArmGridIfNeeded() {
		// The grid needs a grid setting; its size and position come from mCurrentLayer.
		if (mSweepingRadarGridOverlay == null && mCurrentGrid != null) {
			final GoogleMap map = mMapController.getMap();
			final int sweepGridLengthInMeters = (int) (GRID_SIZE_TO_ARM_LENGTH_RATIO * mCurrentLayer.getSweepArmLength()
					.getSweepArmLengthInMeters());
			// Anchor (0.5, 0.5) centres the square grid on the radar position, at the base z-index
			// under the arm.
			mSweepingRadarGridOverlay = map.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f)
					.position(mCurrentLayer.getSweepArmPosition(), sweepGridLengthInMeters, sweepGridLengthInMeters)
					.image(BitmapDescriptorFactory.fromResource(mCurrentGrid.getGridImageResource()))
					.zIndex(getZIndex()));
		}
	}

	private void removeSweepingRadarGridIfNeeded() {
		if (mSweepingRadarGridOverlay != null) {
			mSweepingRadarGridOverlay.remove();
			mSweepingRadarGridOverlay = null;
		}
	}

	/**
	 * 
	 * run logic of timeout handler for map animation to sweep position if
	 * necessary
	 */
	private void animateToSweepArmPositionIfNecessary() {
		if (mCurrentLayer != null && mCurrentLayer.isSweepingRadarEnabled()) {
			if (mAnimateToSweepingRadarPosition) {
				mUiThreadHandler.sendEmptyMessage(MSG_ANIMATE_TO_SWEEPING_RADAR);
			}
		} else {
			// With no sweeping layer active yet, the flag is set so a later start with a sweeping
			// layer moves the camera.
			mAnimateToSweepingRadarPosition = true;
		}
	}

	/**
	 * Animates map to sweeping radar position
	 */
	private void amimateToSweepingRadarPosition() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "amimateToSweepingRadarPosition"); //$NON-NLS-1$
		}
		final LatLng center = mCurrentLayer.getSweepArmPosition();
		final int offset = mCurrentLayer.getSweepArmLength().getSweepArmLengthInMeters();
		// Bounds-based camera updates need a laid-out map view, so the move is retried every 200
		// ms while either dimension is 0.
		if (mMapViewWidth == 0 || mMapViewHeight == 0) {
			mUiThreadHandler.sendEmptyMessageDelayed(MSG_ANIMATE_TO_SWEEPING_RADAR,
					ANIMATE_TO_SWEEP_ARM_DURATION_TIMEOUT);
		} else {
			final GoogleMap map = mMapController.getMap();
			// The bounds span plus or minus one arm length in meters around the centre, so the
			// full sweep circle fits with 0 padding.
			final LatLng northeast = WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(center, offset,
					offset);
			final LatLng southwest = WSIMapMercatorProjectionUtils.getDistancedGeoPointByMetersOffset(center, -offset,
					-offset);
			map.animateCamera(
					CameraUpdateFactory.newLatLngBounds(
							LatLngBounds.builder().include(northeast).include(southwest).build(), 0),
					ANIMATE_TO_SWEEP_ARM_DURATION_TIMEOUT, null);
			// Cleared only on success, so a save/restore before layout keeps the move pending.
			mAnimateToSweepingRadarPosition = false;
		}
	}

	private static float getSweepingArmZIndex(float sweepingRadarOverlayZIndex) {
		// A tiny offset keeps the arm just above the grid without passing overlays at the next
		// z-index.
		return sweepingRadarOverlayZIndex + 0.0001f;
	}
}
