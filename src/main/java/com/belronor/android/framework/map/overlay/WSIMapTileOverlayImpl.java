/*
 * Shows a WSIMapTileProvider's tiles on the Google map as a TileOverlay and passes the overlay's
 * lifecycle on to that provider. onCreate adds the TileOverlay using the z-index and visibility
 * already stored in the base class, and onDestroy removes it. setVisible and setZIndex update the
 * TileOverlay once it exists. Rendering suspend and resume, data processing start and stop, and
 * camera changes reach the provider after the base class handles them. A clear requested while
 * rendering is suspended is held until rendering resumes.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.belronor.android.framework.map.settings.MapConfigInfo;

class WSIMapTileOverlayImpl extends AbstractWSIMapOverlay {

	/** The tile provider to overlay over default map tiles. */
	private WSIMapTileProvider mTileProvider;

	private TileOverlay mTileOverlay;

	/**
	 * Set when clear() arrives while rendering is suspended. resumeTilesRendering replays the
	 * clear and then resets this flag.
	 */
	private boolean mClearOnResumeRendering;

	/**
	 * The provider may be null. In that case each method skips the provider work and only logs in
	 * debug builds.
	 */
	WSIMapTileOverlayImpl(final Context context, final WSIMapTileProvider tileProvider) {
		super(context);
		mTileProvider = tileProvider;
	}

	@Override
	public void onCreate(final WSIMapController mapController) {
		super.onCreate(mapController);
		if (mTileProvider != null) {
			mTileProvider.onTileOverlayCreate();
			// Z-index and visibility set before onCreate, for example by
			// WSIMapOverlayImpl.createOverlay, are stored in the base class and applied here,
			// because no TileOverlay existed earlier to receive them.
			mTileOverlay = mMapController.getMap().addTileOverlay(
					new TileOverlayOptions().tileProvider(mTileProvider)
							.zIndex(getZIndex()).visible(isVisible()));
		}
		else if (MapConfigInfo.DEBUG) {
			Log.w(mTag, "onCreate :: mTileProvider = " + mTileProvider);
		}
	}

	@Override
	public void onDestroy() {
		if (mTileProvider != null) {
			// Expects onCreate to have run, since onCreate sets mTileOverlay whenever the provider
			// is non-null.
			mTileProvider.onTileOverlayDestroy();
			mTileOverlay.remove();
			mTileOverlay = null;
		}
		else if (MapConfigInfo.DEBUG) {
			Log.w(mTag, "onDestroy :: mTileProvider = " + mTileProvider);
		}
		super.onDestroy();
	}

	@Override
	public void clear() {
		super.clear();
		// While rendering is suspended, the provider and the tile cache are left alone and the
		// request is only recorded.
		if (mRenderingSuspended) {
			if (MapConfigInfo.DEBUG) {
				Log.d(mTag,
						"clear :: rendering suspended; will clear overlay when rendering will be resumend");
			}
			mClearOnResumeRendering = true;
		}
		else {
			if (mTileProvider != null) {
				mTileProvider.onTileOverlayClear();
			}
			else if (MapConfigInfo.DEBUG) {
				Log.w(mTag, "clear :: mTileProvider = " + mTileProvider);
			}
			if (mTileOverlay != null) {
				// Drops cached tiles so the map requests them from the provider again.
				mTileOverlay.clearTileCache();
			}
			else if (MapConfigInfo.DEBUG) {
				Log.w(mTag, "clear :: mTileOverlay = " + mTileOverlay);
			}
		}
	}

	@Override
	protected void resumeOverlayRendering() {
		// The base class is updated first; only then does the provider resume and any deferred
		// clear get replayed.
		super.resumeOverlayRendering();
		// resume Tiles rendering
		resumeTilesRendering();
	}

	@Override
	protected void suspendOverlayRendering() {
		super.suspendOverlayRendering();
		// suspend Tiles rendering
		suspendTilesRendering();
	}

	@Override
	protected void startOverlayDataProcessing() {
		// The base class runs first, then the provider is told to start its data work; the
		// matching stop below follows the same order.
		super.startOverlayDataProcessing();
		if (mTileProvider != null) {
			mTileProvider.onTileOverlayDataProcessingStart();
		}
	}

	@Override
	protected void stopOverlayDataProcessing() {
		super.stopOverlayDataProcessing();
		if (mTileProvider != null) {
			mTileProvider.onTileOverlayDataProcessingStop();
		}
	}

	@Override
	public void onCameraChanged(final WSIMapCameraPosition wsiMapCameraPosition) {
		super.onCameraChanged(wsiMapCameraPosition);
		// Runs after the base class has handled the change, then passes the inherited camera
		// position and view width on to the provider.
		updateTileProviderMapCameraPosition();
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		// Before onCreate there is no TileOverlay, so the value is only stored in the base class
		// for onCreate to use.
		if (mTileOverlay != null) {
			mTileOverlay.setVisible(visible);
		}
		else if (MapConfigInfo.DEBUG) {
			Log.w(mTag, "setVisible :: visible = " + visible
					+ "; mTileOverlay = " + mTileOverlay);
		}
	}

	@Override
	public void setZIndex(final float zIndex) {
		super.setZIndex(zIndex);
		if (mTileOverlay != null) {
			mTileOverlay.setZIndex(zIndex);
		}
		else if (MapConfigInfo.DEBUG) {
			Log.w(mTag, "setZIndex :: zIndex = " + zIndex + "; mTileOverlay = "
					+ mTileOverlay);
		}
	}

	private void resumeTilesRendering() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "resumeTilesRendering");
		}
		if (mTileProvider != null) {
			mTileProvider.onTilesRenderingResume();

			if (mClearOnResumeRendering) {
				// Replays the clear that was deferred while rendering was suspended, after the
				// provider has resumed.
				clear();
				mClearOnResumeRendering = false;
			}
		}
		else if (MapConfigInfo.DEBUG) {
			Log.w(mTag, "resumeTilesRendering :: mTileProvider = "
					+ mTileProvider);
		}
	}

	private void suspendTilesRendering() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "suspendTilesRendering");
		}
		if (mTileProvider != null) {
			mTileProvider.onTilesRenderingSuspend();
		}
		else if (MapConfigInfo.DEBUG) {
			Log.w(mTag, "suspendTilesRendering :: mTileProvider = "
					+ mTileProvider);
		}
	}

	private void updateTileProviderMapCameraPosition() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "updateTileProviderMapCameraPosition"
					+ " :: mTileProvider = " + mTileProvider
					+ "; mMapViewWidth = " + mMapViewWidth
					+ "; mMapCameraPosition = " + mMapCameraPosition);
		}

		// Skips the update unless there is a provider, a positive view width and an initialized
		// camera position. With a view width of 0, for example, nothing is sent.
		if ((mTileProvider != null) && (mMapViewWidth > 0) &&
				(mMapCameraPosition != null) && mMapCameraPosition.isInitialized()) {
			mTileProvider.onMapCameraPositionChanged(mMapCameraPosition,
					mMapViewWidth);
		}
		else {
			if (MapConfigInfo.DEBUG) {
				Log.w(mTag, "updateTileProviderMapCameraPosition :: won't update "
						+ "map camera position for tile provider; not all "
						+ "required data is set");
			}
		}
	}

}
