/*
 * Wraps one inner raster-layer overlay and forwards map lifecycle, touch, visibility, z-index and
 * data events to it, choosing a looping variant or a static variant from the display mode in the
 * raster-layer settings. The outer overlay owns a fixed thread pool and a pool of tile descriptor
 * objects, creates them in onCreate, tears them down in onDestroy, and hands both to every inner
 * overlay it builds. The inner overlay is first built when a settings change reports a display
 * mode different from the stored one, which starts as null, and the last frame state is then
 * replayed to it. Tile descriptors are pooled x/y/zoom holders that give themselves back to their
 * pool on release.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belronor.android.framework.map.overlay.rasterlayer.OnActiveRasterLayerStateChangedListener;
import com.belronor.android.framework.map.overlay.rasterlayer.OnRasterLayerTilesFrameChangedListener;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerDataProvider;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerTilesFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTileDescriptor;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIRasterLayerMapOverlay;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Holds at most one inner overlay at a time, and every forwarding method checks it for null
 * because none exists until the first settings event arrives.
 */
class WSIRasterLayerMapOverlayImpl extends AbstractWSIMapOverlay implements OnActiveRasterLayerStateChangedListener,
        OnRasterLayerTilesFrameChangedListener, OnRasterLayerSettingsChangedListener {

    /**
     * Thread count for the fixed pool; only the looping inner overlay is given this executor.
     */
    private static final int DRAW_TILE_EXECUTORS_COUNT = 5;
    /**
     * Capacity handed to the pool factory each time the descriptor pool is rebuilt in onCreate.
     */
    private static final int WSI_MAP_TILE_DESCRIPTOR_INSTANCES_POOL_SIZE = 80;

    private WSIRasterLayerMapOverlay mCurrentRasterLayerOverlay;
    /**
     * Last frame state received, kept even while no inner overlay exists so a newly built one can
     * be given the current frame at once.
     */
    private RasterLayerTilesFrameState mCurrentRasterLayerFrameState;

    private RasterLayerDataProvider mRasterLayerDataProvider;
    private WSIMapRasterLayerOverlaySettings mSettings;
    private ThreadPoolExecutor mDrawTileForLoopingModeExecutorsPool;
    private InstancesPool<WSIMapTileDescriptorImpl> mWSIMapTileDescriptorImplInstancesPool;
    /**
     * Mode of the current inner overlay; it is null before the first settings event, so any first
     * non-null mode counts as a change.
     */
    private LayerDataDisplayMode mCurrentLayerDataDisplayMode;
    /**
     * Final, so the same delegate serves every pool instance that onCreate rebuilds after
     * onDestroy.
     */
    private final InstancesPoolDelegate<WSIMapTileDescriptorImpl> mWSIMapTileInstancesPoolDelegate = new WSIMapTileDescriptorImplInstancesPoolDelegate();

    WSIRasterLayerMapOverlayImpl(Context context, RasterLayerDataProvider rasterLayerDataProvider,
            WSIMapSettingsManager settingsManager) {
        super(context);
        mRasterLayerDataProvider = rasterLayerDataProvider;
        // The same settings object is shared with each inner overlay and used to register and
        // remove the settings listener.
        mSettings = settingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
    }

    @Override
    public void onCreate(WSIMapController mapController) {
        super.onCreate(mapController);
        // onDestroy shuts down and nulls the executor, so a later onCreate builds a fresh one; the
        // isShutdown check also replaces an executor that was shut down but not nulled.
        if (mDrawTileForLoopingModeExecutorsPool == null || mDrawTileForLoopingModeExecutorsPool.isShutdown()) {
            mDrawTileForLoopingModeExecutorsPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DRAW_TILE_EXECUTORS_COUNT);
        }
        // Same rebuild rule as the executor: onDestroy releases and nulls the descriptor pool.
        if ((mWSIMapTileDescriptorImplInstancesPool == null || mWSIMapTileDescriptorImplInstancesPool.isReleased())) {
            mWSIMapTileDescriptorImplInstancesPool = InstancesPoolFactory.createInstancesPool(WSI_MAP_TILE_DESCRIPTOR_INSTANCES_POOL_SIZE, mWSIMapTileInstancesPoolDelegate);
        }

        // On the first onCreate no inner overlay exists yet, so creation waits for a settings
        // event; after onDestroy the reference is kept, so the overlay is rebuilt here with the
        // same mode.
        if (mCurrentRasterLayerOverlay != null) {
            // A delegate kept from before onDestroy still holds the old executor and pool, so it is
            // rebuilt here with the current ones.
            mCurrentRasterLayerOverlay = createRasterLayerOverlay(mCurrentLayerDataDisplayMode);
            // Copies the outer z-index and visibility before onCreate so the rebuilt overlay
            // starts matching the outer state.
            mCurrentRasterLayerOverlay.setZIndex(getZIndex());
            mCurrentRasterLayerOverlay.setVisible(isVisible());
            mCurrentRasterLayerOverlay.onCreate(mMapController);
        }
    }

    /**
     * Only LOOPING gets the executor; every other mode yields the static overlay.
     */
    private WSIRasterLayerMapOverlay createRasterLayerOverlay(final LayerDataDisplayMode displayMode) {
        switch (displayMode) {
            case LOOPING:
                return new LoopingWSIRasterLayerMapOverlayImpl(mContext, mRasterLayerDataProvider,
                        mWSIMapTileDescriptorImplInstancesPool, mSettings,
                        mDrawTileForLoopingModeExecutorsPool);
            default:
                return new StaticWSIRasterLayerMapOverlayImpl(mContext, mRasterLayerDataProvider,
                        mWSIMapTileDescriptorImplInstancesPool, mSettings);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The inner overlay writes into the same bundle before the base class does; restore runs
        // in the opposite order, base class first.
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The inner overlay is destroyed first, while the executor and pool it uses still exist;
        // shutdownNow then interrupts any running tile-drawing tasks, and nulling both fields lets
        // onCreate detect that they must be rebuilt.
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onDestroy();
        }
        if (mDrawTileForLoopingModeExecutorsPool != null) {
            mDrawTileForLoopingModeExecutorsPool.shutdownNow();
            mDrawTileForLoopingModeExecutorsPool = null;
        }

        if (mWSIMapTileDescriptorImplInstancesPool != null) {
            mWSIMapTileDescriptorImplInstancesPool.release();
            mWSIMapTileDescriptorImplInstancesPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTouchGestureStarted() {
        super.onTouchGestureStarted();
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onTouchGestureStarted();
        }
    }

    @Override
    public void onTouchGestureStopped() {
        super.onTouchGestureStopped();
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onTouchGestureStopped();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onMapVisibilityChanged(boolean visible) {
        super.onMapVisibilityChanged(visible);
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onMapVisibilityChanged(visible);
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.clear();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.setVisible(visible);
        }
    }

    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.setZIndex(zIndex);
        }
    }

    @Override
    protected void startOverlayDataProcessing() {
        super.startOverlayDataProcessing();
        // Listeners are attached only while data processing runs; stopOverlayDataProcessing
        // removes all three.
        mRasterLayerDataProvider.addOnActiveRasterLayerStateChangedListener(this);
        mRasterLayerDataProvider.addOnRasterLayerTilesFrameChangedListener(this);
        mSettings.addOnRasterLayerSettingsChangedListener(this);
    }

    @Override
    protected void stopOverlayDataProcessing() {
        super.stopOverlayDataProcessing();
        mSettings.removeOnRasterLayerSettingsChangedListener(this);
        mRasterLayerDataProvider.removeOnActiveRasterLayerStateChangedListener(this);
        mRasterLayerDataProvider.removeOnRasterLayerTilesFrameChangedListener(this);
    }

    @Override
    public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings) {
        // A null settings object is ignored entirely and nothing is forwarded.
        if (rasterLayerSettings != null) {
            LayerDataDisplayMode newDataDisplayMode = rasterLayerSettings.getLayerDataDisplayMode();
            // Enum identity comparison; when the mode is unchanged only the forwarding below runs,
            // with no rebuild.
            if (mCurrentLayerDataDisplayMode != newDataDisplayMode) {
                if (MapConfigInfo.DEBUG) {
                    Log.d(mTag, "onRasterLayerSettingsChanged :: changing raster layer data display mode to [" + newDataDisplayMode.name() + "]");
                }
                if (mCurrentRasterLayerOverlay != null) {
                    // The old overlay is taken down in reverse lifecycle order: pause, stop,
                    // destroy.
                    mCurrentRasterLayerOverlay.onPause();
                    mCurrentRasterLayerOverlay.onStop();
                    mCurrentRasterLayerOverlay.onDestroy();
                }
                // The stored mode is updated only after the new overlay is built, so equality with
                // it always reflects the overlay currently held.
                mCurrentRasterLayerOverlay = createRasterLayerOverlay(newDataDisplayMode);
                mCurrentLayerDataDisplayMode = newDataDisplayMode;
                //restore current map overlay state
                mCurrentRasterLayerOverlay.setZIndex(getZIndex());
                mCurrentRasterLayerOverlay.setVisible(isVisible());
                // The new overlay is taken through create, start and resume right away, whatever
                // the outer lifecycle state is at that moment.
                mCurrentRasterLayerOverlay.onCreate(mMapController);
                mCurrentRasterLayerOverlay.onStart();
                mCurrentRasterLayerOverlay.onResume();
                // Replays the cached frame so the new overlay can draw without waiting for the
                // next frame event.
                if (mCurrentRasterLayerFrameState != null) {
                    mCurrentRasterLayerOverlay.onRasterLayerFrameChanged(mCurrentRasterLayerFrameState);
                }
            }
            // Runs after any swap, so a newly built overlay also receives the settings that
            // triggered it.
            if (mCurrentRasterLayerOverlay != null) {
                mCurrentRasterLayerOverlay.onRasterLayerSettingsChanged(rasterLayerSettings);
            }
        }
    }

    @Override
    public void onActiveRasterLayerStateChanged() {
        // Events that arrive before any inner overlay exists are dropped and logged only in debug
        // builds.
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onActiveRasterLayerStateChanged();
        } else if (MapConfigInfo.DEBUG) {
            Log.w(mTag, "onActiveRasterLayerStateChanged :: current tiled raster layer overlay is not set");
        }
    }

    @Override
    public void onRasterLayerTilesFrameChanged(RasterLayerTilesFrameState rasterLayerFrameState) {
        // Cached before the null check, so the replay in the settings handler always uses the
        // newest frame.
        mCurrentRasterLayerFrameState = rasterLayerFrameState;
        if (mCurrentRasterLayerOverlay != null) {
            mCurrentRasterLayerOverlay.onRasterLayerFrameChanged(mCurrentRasterLayerFrameState);
        } else if (MapConfigInfo.DEBUG) {
            Log.w(mTag, "onRasterLayerTilesFrameChanged :: current tiled raster layer overlay is not set");
        }
    }

    /**
     * Pooled tile coordinate holder; the setters are package-private, so code outside this package
     * can only read it, and it counts as initialized only while attached to a pool.
     */
    static class WSIMapTileDescriptorImpl implements WSIMapTileDescriptor {

        private int mX;
        private int mY;
        private int mZoom;
        private InstancesPool<WSIMapTileDescriptorImpl> mAssociatedInstancesPool;

        private WSIMapTileDescriptorImpl() {
        }

        @Override
        public int getX() {
            return mX;
        }

        @Override
        public int getY() {
            return mY;
        }

        @Override
        public int getZoom() {
            return mZoom;
        }

        @Override
        public void release() {
            // Returns the descriptor to its pool only while that pool is alive; after the pool is
            // released this call does nothing.
            if (mAssociatedInstancesPool != null && !mAssociatedInstancesPool.isReleased()) {
                mAssociatedInstancesPool.notifyInstanceNotInUse(this);
            }
        }

        /**
         * Depends only on the pool link, not on the coordinates, so a descriptor cleared by
         * restoreInitialState reads as uninitialized until a pool is attached again.
         */
        @Override
        public boolean isInitialized() {
            return mAssociatedInstancesPool != null;
        }

        void setX(int x) {
            mX = x;
        }

        void setY(int y) {
            mY = y;
        }

        void setZoom(int zoom) {
            mZoom = zoom;
        }


        /**
         * Hash and equality use only x, y and zoom and ignore the pool, so two descriptors for the
         * same tile match as map keys; for example x=1, y=2, zoom=3 gives ((31+1)*31+2)*31+3 =
         * 30817.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + mX;
            result = prime * result + mY;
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
            // Exact class match, so a subclass instance never equals this type.
            if (getClass() != obj.getClass()) {
                return false;
            }
            WSIMapTileDescriptorImpl other = (WSIMapTileDescriptorImpl) obj;
            if (mX != other.mX) {
                return false;
            }
            if (mY != other.mY) {
                return false;
            }
            if (mZoom != other.mZoom) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "WSIMapTileDescriptorImpl [mX=" + mX + ", mY=" + mY + ", mZoom=" + mZoom + "]";
        }

        void setAssociatedInstancesPool(InstancesPool<WSIMapTileDescriptorImpl> associatedInstancesPool) {
            mAssociatedInstancesPool = associatedInstancesPool;
        }

        /**
         * Zeroes the coordinates and drops the pool link so a reused descriptor starts empty.
         */
        void restoreInitialState() {
            mX = 0;
            mY = 0;
            mZoom = 0;
            mAssociatedInstancesPool = null;
        }
    }

    /**
     * Lets the generic pool create and reset descriptors; it can call the private constructor
     * because it is nested in the same outer class.
     */
    private static class WSIMapTileDescriptorImplInstancesPoolDelegate implements InstancesPoolDelegate<WSIMapTileDescriptorImpl> {

        /**
         * Reported to the pool through getInstancesPoolName.
         */
        private static final String POOL_NAME = "WSIMapTileDescriptorImplInstancesPool";

        @Override
        public WSIMapTileDescriptorImpl createInstance() {
            return new WSIMapTileDescriptorImpl();
        }

        @Override
        public void restoreInstanceInitialState(WSIMapTileDescriptorImpl wsiMapTileDescriptor) {
            // Delegates to the descriptor's own reset so the pool needs no knowledge of its
            // fields.
            wsiMapTileDescriptor.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }
}
