/*
 * Animates the active raster layer by drawing its tiles for the current frame onto one ground
 * overlay image, then moving the data provider to the next frame after a short delay. The outer
 * class owns a WSIMapGroundOverlayImpl and forwards lifecycle, visibility and z-index calls to it.
 * That overlay calls back through WSIMapGroundOverlayDelegateImpl: canDrawOverlayImage gates
 * drawing, drawOverlayImage hands one pooled DrawTileTask per on-screen tile to the thread pool
 * and waits for them, and doAfterDrawOverlayImage sleeps and advances the frame.
 * mActiveDrawTileTasks is both the registry of running tasks and the monitor they signal when they
 * finish, while mFramesShown, guarded by mLoopingModeProgressTask, controls the progress
 * indicator.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerDataProvider;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerTilesFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.TiledOverlayWSIMapProjection;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTile;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTileDescriptor;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTileImage;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implementation of {@link WSIMapOverlay} which draws active raster layer in tiled form as looping (animation) overlay.
 */
class LoopingWSIRasterLayerMapOverlayImpl extends AbstractWSIRasterLayerMapOverlay {
    /**
     * Delay that should be observed when animating raster layer. milliseconds.
     */
    private static final long DEFAULT_DELAY_AFTER_FRAME = 100;

    /**
     * Delay that should be observed after rendering last image in raster layer sequence. milliseconds.
     */
    private static final long DELAY_AFTER_LAST_FRAME = 600;

    /**
     * Initial size of DrawTileTask instances pool.
     */
    private static final int DRAW_TILE_TASK_INSTANCES_POOL_INITIAL_SIZE = 40;

    /**
     * Implementation of {@link WSIMapOverlay} used to draw tiles images as {@link WSIMapGroundOverlayImpl}.
     */
    private final WSIMapOverlay mRasterLayerImageOverlay;

    /**
     * Delegate of instances pool of {@link DrawTileTask}.
     */
    private final InstancesPoolDelegate<DrawTileTask> mDrawTileTaskInstancesPoolDelegate
            = new DrawTileTaskInstancesPoolDelegateImpl();

    /**
     * Instances pool of {@link DrawTileTask}. Initialized in {@link #onCreate(WSIMapController)} and released
     * in {@link #onDestroy()}.
     */
    private InstancesPool<DrawTileTask> mDrawTileTaskInstancesPool;

    /**
     * Thread pool to execute {@link DrawTileTask} tasks.
     */
    private ThreadPoolExecutor mTaskExecutorsPool;

    /**
     * Holds references to all active draw tile images tasks.
     */
    private final Set<DrawTileTask> mActiveDrawTileTasks = new HashSet<>();

    /**
     * Invalidator instance provided by {@link WSIMapGroundOverlayImpl}.
     */
    private WSIMapGroundOverlayImpl.ImageInvalidator mInvalidator;

    /**
     * Synchronization object used as task when progress indicator is showing during looping mode.
     */
    private final Object mLoopingModeProgressTask = new Object();

    /**
     * Synchronization object used for synchronized access to {@link #mCurrentFrame} and {@link #mFramesCount}.
     */
    private final Object mRasterLayerFrameStateSyncObject = new Object();

    /**
     * Index of currently displayed frame. May be -1 if not known yet.
     */
    private int mCurrentFrame = -1;

    /**
     * Total frames count.
     */
    private int mFramesCount;

    /**
     * Number of already shown animation frames. Used to calculate maximum time to show progress indicator.
     */
    private int mFramesShown;

    /**
     * The executor is supplied by the caller and is only dropped, not shut down, in onDestroy. The
     * ground overlay created here receives an inner-class delegate, so its callbacks read and
     * change this instance's frame state, task set and pool.
     */
    LoopingWSIRasterLayerMapOverlayImpl(
            Context context,
            RasterLayerDataProvider rasterLayerDataProvider,
            InstancesPool<WSIRasterLayerMapOverlayImpl.WSIMapTileDescriptorImpl> wsiMapTileDescriptorImplWSIInstancesPool,
            WSIMapRasterLayerOverlaySettings wsiMapRasterLayerOverlaySettings,
            ThreadPoolExecutor taskExecutorsPool) {
        super(context,
                rasterLayerDataProvider,
                wsiMapTileDescriptorImplWSIInstancesPool,
                wsiMapRasterLayerOverlaySettings);
        mTaskExecutorsPool = taskExecutorsPool;
        mRasterLayerImageOverlay = new WSIMapGroundOverlayImpl(mContext,
                new WSIMapGroundOverlayDelegateImpl());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(WSIMapController wsiMapController) {
        super.onCreate(wsiMapController);
        // onDestroy releases the pool and sets it to null, so this check lets a later onCreate
        // build a fresh pool instead of reusing a released one.
        if (mDrawTileTaskInstancesPool == null || mDrawTileTaskInstancesPool.isReleased()) {
            mDrawTileTaskInstancesPool = InstancesPoolFactory.createInstancesPool(
                    DRAW_TILE_TASK_INSTANCES_POOL_INITIAL_SIZE,
                    mDrawTileTaskInstancesPoolDelegate);
        }
        mRasterLayerImageOverlay.onCreate(mMapController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mRasterLayerImageOverlay.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mRasterLayerImageOverlay.onRestoreInstanceState(savedInstanceState);
        // After restoring, the child image overlay takes this overlay's z-index and visibility, so
        // the two stay consistent.
        mRasterLayerImageOverlay.setZIndex(getZIndex());
        mRasterLayerImageOverlay.setVisible(isVisible());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        mRasterLayerImageOverlay.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        mRasterLayerImageOverlay.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        mRasterLayerImageOverlay.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
        mRasterLayerImageOverlay.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        mRasterLayerImageOverlay.onDestroy();
        // Running tasks may still finish after this point; removeFromSet checks for null or a
        // released pool before returning instances, so late finishers do not touch the released
        // pool.
        if (mDrawTileTaskInstancesPool != null){
            mDrawTileTaskInstancesPool.release();
            mDrawTileTaskInstancesPool = null;
        }
        mTaskExecutorsPool = null;
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTouchGestureStarted() {
        super.onTouchGestureStarted();
        mRasterLayerImageOverlay.onTouchGestureStarted();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTouchGestureStopped() {
        super.onTouchGestureStopped();
        mRasterLayerImageOverlay.onTouchGestureStopped();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mRasterLayerImageOverlay.onWindowFocusChanged(hasFocus);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMapVisibilityChanged(boolean isMapVisible) {
        super.onMapVisibilityChanged(isMapVisible);
        mRasterLayerImageOverlay.onMapVisibilityChanged(isMapVisible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        super.clear();
        mRasterLayerImageOverlay.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);
        mRasterLayerImageOverlay.setZIndex(zIndex);
    }

    @Override
    protected void stopOverlayDataProcessing() {
        // The progress indicator is keyed by mLoopingModeProgressTask, so this hides only the
        // looping indicator. Resetting mFramesShown lets the next run show it again for one full
        // pass over the frames.
        super.stopOverlayDataProcessing();
        if (mMapController != null) {
            mMapController.hideProgressIndicator(mLoopingModeProgressTask);
        }
        synchronized (mLoopingModeProgressTask) {
            mFramesShown = 0;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processActiveRasterLayerStateChange() {
        synchronized (mLoopingModeProgressTask) {
            // A new layer state restarts the count, so the progress indicator is shown again for
            // the first pass over the new layer's frames.
            mFramesShown = 0;
        }
        super.processActiveRasterLayerStateChange();
        // mInvalidator stays null until the ground overlay calls onAttached, so changes made
        // before then do not request a redraw.
        if (mInvalidator != null) {
            mInvalidator.invalidate();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processActiveRasterLayerFrameChange() {
        super.processActiveRasterLayerFrameChange();
        RasterLayerTilesFrameState rasterLayerTilesFrameState = getRasterLayerFrameState();
        // Index and count are copied together under one lock. Readers in canDrawOverlayImage and
        // doAfterDrawOverlayImage therefore never pair the index from one frame state with the
        // count from another.
        synchronized (mRasterLayerFrameStateSyncObject) {
            mCurrentFrame = rasterLayerTilesFrameState.getCurrentTilesFrame();
            mFramesCount = rasterLayerTilesFrameState.getTilesFramesCount();
        }
        if (mInvalidator != null){
            mInvalidator.invalidate();
        }
    }

    /**
     * Cancel all tasks from {@link #mActiveDrawTileTasks}.
     */
    private void cancelActiveDrawTileTasks() {
        // Cancel only sets a flag. Each task stays in the set until its own run ends and
        // removeFromSet removes it, which also wakes drawOverlayImage. Iterating under the set's
        // monitor keeps removeFromSet from changing the set during the loop.
        synchronized (mActiveDrawTileTasks) {
            for (DrawTileTask drawTileTask: mActiveDrawTileTasks) {
                drawTileTask.cancel();
            }
        }
    }

    /**
     * Task to draw single tile image on {@link WSIMapGroundOverlayImpl.OverlayImageCanvasHolder}.
     */
    private class DrawTileTask implements Runnable, RenderOverlayTaskCallback {
        /**
         * Overlay image canvas used by {@link WSIMapGroundOverlayImpl} to render overlay image.
         */
        private WSIMapGroundOverlayImpl.OverlayImageCanvasHolder mOverlayImageCanvasHolder;

        /**
         * Map tile to draw image to.
         */
        private WSIMapTile mMapTile;

        /**
         * Tells whether the task has been canceled. Protected by this.
         */
        private boolean mCanceled;

        /**
         * Cancellation is checked between each slow step: descriptor lookup, image fetch and
         * drawing. A canceled task stops without drawing on a canvas that is no longer current.
         * The finally block runs on every return path, so the image is always released and the
         * task always leaves the active set, which lets the waiting drawOverlayImage move on.
         */
        @Override
        public void run() {
            WSIMapTileImage mapTileImage = null;
            try {
                if (isCanceled()) {
                    return;
                }
                WSIMapTileDescriptor wsiMapTileDescriptor = getWSIMapTileDescriptor(mMapTile);
                // With no descriptor there is nothing to fetch; the finally block still removes
                // the task from the set.
                if (wsiMapTileDescriptor == null) {
                    if (MapConfigInfo.DEBUG) {
                        Log.e(mTag, "run :: failed to get WSI map tile descriptor for map tile [" + mMapTile +"]");
                    }
                    return;
                }
                // The task passes itself as the RenderOverlayTaskCallback, which exposes
                // isCanceled to the provider. The descriptor is released right after the fetch
                // because only the returned image is used from here on.
                mapTileImage = getRasterLayerDataProvider().getWSIMapTileImage(wsiMapTileDescriptor, this);
                // Release descriptor as it is not used any more
                wsiMapTileDescriptor.release();

                if (isCanceled()) {
                    return;
                }

                if (mapTileImage != null && mapTileImage.isInitialized()) {
                    if (isCanceled()) {
                        return;
                    }
                    // Many tasks draw into the same canvas concurrently, so drawing is serialized
                    // on the holder. Cancellation is checked again inside the lock because the
                    // task may have waited there while it was canceled.
                    synchronized (mOverlayImageCanvasHolder) {
                        if (isCanceled()) {
                            return;
                        }
                        mapTileImage.drawTile(mOverlayImageCanvasHolder.getCanvas(),
                                mMapTile.getTopLeftOnScreenPoint(),
                                mMapTile.getTileSize());
                    }
                }
            } finally {
                if (mapTileImage != null) {
                    mapTileImage.release();
                }
                removeFromSet();
            }
        }

        /**
         * Synchronized because cancel is called from the invalidating thread while run polls this
         * flag on a pool thread.
         */
        @Override
        public synchronized boolean isCanceled() {
            return mCanceled;
        }

        /**
         * Set overlay image canvas holder, to which current tile image should be drawn.
         * @param overlayImageCanvasHolder Overlay image canvas holder to use.
         */
        public void setOverlayImageCanvasHolder(WSIMapGroundOverlayImpl.OverlayImageCanvasHolder overlayImageCanvasHolder) {
            mOverlayImageCanvasHolder = overlayImageCanvasHolder;
        }

        /**
         * Set map tile instance to draw image to.
         * @param mapTile Map tile instance to set.
         */
        public void setMapTile(WSIMapTile mapTile) {
            mMapTile = mapTile;
        }

        /**
         * Cancels current task.
         */
        private synchronized void cancel() {
            mCanceled = true;
        }

        /**
         * Remove current task from {@link #mActiveDrawTileTasks} collection
         * and notify {@link #mDrawTileTaskInstancesPool} that current task is not in use any more.
         */
        private void removeFromSet() {
            synchronized (mActiveDrawTileTasks) {
                // notifyAll fires only when this task was actually in the set. That set is what
                // the wait loop in drawOverlayImage checks.
                boolean wasRemoved = mActiveDrawTileTasks.remove(this);
                if (wasRemoved) {
                    mActiveDrawTileTasks.notifyAll();
                }
            }

            // Returns this instance for reuse only while the pool is live; after onDestroy the
            // pool is null and the task is simply dropped.
            if (mDrawTileTaskInstancesPool != null && !mDrawTileTaskInstancesPool.isReleased()) {
                mDrawTileTaskInstancesPool.notifyInstanceNotInUse(this);
            }
        }

        /**
         * Restores current instance initial state, so it can be reused from the instances pool.
         */
        private void restoreInitialState() {
            // Clearing the canvas holder and tile stops idle pooled tasks from keeping them alive.
            // Resetting mCanceled lets a reused task run instead of returning at its first check.
            mOverlayImageCanvasHolder = null;
            mMapTile = null;
            mCanceled = false;
        }
    }

    /**
     * Implementation of instances pool delegate for {@link DrawTileTask}.
     */
    private class DrawTileTaskInstancesPoolDelegateImpl implements InstancesPoolDelegate<DrawTileTask> {
        /**
         * Instances pool name.
         */
        private static final String POOL_NAME = "DrawTileTaskInstancesPool";

        /**
         * The pool calls this when an instance comes back, and the instance's restoreInitialState
         * wipes the previous tile's state.
         */
        @Override
        public void restoreInstanceInitialState(DrawTileTask drawTileTask) {
            drawTileTask.restoreInitialState();
        }

        @Override
        public DrawTileTask createInstance() {
            return new DrawTileTask();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    /**
     * Implementation of {@link WSIMapGroundOverlayImpl.WSIMapGroundOverlayDelegate}.
     */
    private class WSIMapGroundOverlayDelegateImpl implements WSIMapGroundOverlayImpl.WSIMapGroundOverlayDelegate {

        @Override
        public void onAttached(WSIMapGroundOverlayImpl.ImageInvalidator invalidator) {
            // Stored for processActiveRasterLayerStateChange and
            // processActiveRasterLayerFrameChange, which request redraws through it.
            mInvalidator = invalidator;
        }

        @Override
        public void onInvalidate() {
            // A new invalidation makes in-flight tiles stale, so their tasks are told to stop
            // before drawing onto the old image.
            cancelActiveDrawTileTasks();
        }

        @Override
        public void onInvalidationCanceled() {
            cancelActiveDrawTileTasks();
        }

        @Override
        public WSIMapProjection getProjection(WSIMapCameraPosition wsiMapCameraPosition, int mapViewWidth) {
            WSIMapProjection result = null;
            // Returns null unless the camera is initialized and the view has a positive width.
            // Otherwise it takes a pooled tiled projection and sizes it from the width, visible
            // region and tile zoom. drawOverlayImage treats a null projection as nothing to draw.
            if (wsiMapCameraPosition != null && wsiMapCameraPosition.isInitialized() && mapViewWidth > 0) {
                result = TiledOverlayMercatorWSIMapProjection.TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL
                        .takeInstance();
                ((TiledOverlayWSIMapProjection) result).initialize(mapViewWidth,
                        wsiMapCameraPosition.getVisibleRegion(),
                        wsiMapCameraPosition.getTilesZoom());
            }
            return result;
        }

        @Override
        public boolean canDrawOverlayImage() {
            int currentFrameTmp;
            int framesCountTmp;
            synchronized (mRasterLayerFrameStateSyncObject) {
                currentFrameTmp = mCurrentFrame;
                framesCountTmp = mFramesCount;
            }
            // Drawing waits until a frame state has been recorded. Before the first
            // processActiveRasterLayerFrameChange the index is -1, and a layer with 0 frames also
            // yields false.
            return(currentFrameTmp != -1 && framesCountTmp != 0);
        }

        @Override
        public void doBeforeDrawOverlayImage(WSIMapGroundOverlayImpl.ImageInvalidation imageInvalidation) throws InterruptedException {
            // Nothing to prepare before drawing.
        }

        @Override
        public void drawOverlayImage(WSIMapGroundOverlayImpl.OverlayImageCanvasHolder overlayImageCanvasHolder,
                                     WSIMapProjection wsiMapProjection,
                                     WSIMapCameraPosition wsiMapCameraPosition,
                                     WSIMapGroundOverlayImpl.ImageInvalidation imageInvalidation) throws InterruptedException {
            // Runs on the ground overlay's drawing thread and blocks until every dispatched tile
            // task has finished or the invalidation is canceled.
            if (imageInvalidation.isCanceled()) {
                return;
            }
            // The set's monitor is held for the whole dispatch. A task that finishes very quickly
            // blocks in removeFromSet until wait releases the monitor, so it always finds itself
            // in the set, even though it is added after execute.
            synchronized (mActiveDrawTileTasks) {
                if (mTaskExecutorsPool == null
                        || mTaskExecutorsPool.isShutdown()
                        || wsiMapProjection == null
                        || wsiMapProjection.isReleased()) {
                    return;
                }

                TiledOverlayWSIMapProjection tiledOverlayWSIMapProjection
                        = wsiMapProjection.asTiledOverlayWSIMapProjection();
                tiledOverlayWSIMapProjection.initializeOnScreenTiles();

                // The grid is indexed [row][column], so y walks rows and x walks tiles within a
                // row.
                WSIMapTile[][] onScreenTiles = tiledOverlayWSIMapProjection.getOnScreenTilesAsGrid();
                // Once the invalidation is canceled, the remaining tiles are not dispatched; tasks
                // already submitted stop at their own cancel checks.
                for (int y = 0; !imageInvalidation.isCanceled() && y < onScreenTiles.length; ++y) {
                    for (int x = 0; !imageInvalidation.isCanceled() && x < onScreenTiles[y].length; ++x) {
                        try {
                            DrawTileTask drawTileTask = mDrawTileTaskInstancesPool.takeInstance();
                            drawTileTask.setOverlayImageCanvasHolder(overlayImageCanvasHolder);
                            drawTileTask.setMapTile(onScreenTiles[y][x]);
                            if (mTaskExecutorsPool != null) {
                                mTaskExecutorsPool.execute(drawTileTask);
                            }
                            mActiveDrawTileTasks.add(drawTileTask);
                        } catch (RejectedExecutionException ree) {
                            if (MapConfigInfo.DEBUG) {
                                Log.e(mTag,
                                        "drawOverlayImage :: draw tile image task has been rejected; on screen coordinates ["
                                                + x + ", " + y + "]", ree);
                            }
                        }
                    }
                }
                // wait releases the monitor so tasks can remove themselves. Each removal's
                // notifyAll wakes this loop to re-check emptiness and cancellation. Cancellation
                // alone does not notify, so it is seen on the next task removal or when the thread
                // is interrupted.
                while (!imageInvalidation.isCanceled() && !mActiveDrawTileTasks.isEmpty()) {
                    mActiveDrawTileTasks.wait();
                }
            }
        }

        @Override
        public void doAfterDrawOverlayImage(WSIMapGroundOverlayImpl.ImageInvalidation imageInvalidation) throws InterruptedException {
            // Uses the frame state captured at this moment; a frame change arriving during the
            // sleep below does not alter the next index chosen here.
            final int currentFrameTmp;
            final int framesCountTmp;
            synchronized (mRasterLayerFrameStateSyncObject) {
                currentFrameTmp = mCurrentFrame;
                framesCountTmp = mFramesCount;
            }
            if (imageInvalidation.isCanceled()) {
                return;
            }
            final int lastFrameIndex = framesCountTmp - 1;
            // Wraps to the first frame after the last one. With 5 frames the last index is 4:
            // current 2 gives next 3, and current 4 gives next 0. With 0 frames the last index is
            // -1, so the next index is 0.
            final int nextFrameIndex = ((currentFrameTmp + 1) > lastFrameIndex) ? 0 : currentFrameTmp + 1;

            synchronized (mLoopingModeProgressTask) {
                int framesShownTmpValue = mFramesShown + 1;
                // The indicator stays shown for the first framesCount completed draws after a
                // reset, then hides. With 5 frames, draws 1 to 5 show it and raise mFramesShown to
                // 5. Draw 6 computes 6, which exceeds 5, so it hides and the counter stays at 5
                // until the next reset.
                if (framesShownTmpValue <= framesCountTmp) {
                    if (mMapController != null) {
                        mMapController.showProgressIndicator(mLoopingModeProgressTask);
                    }
                    mFramesShown = framesShownTmpValue;
                } else {
                    if (mMapController != null) {
                        mMapController.hideProgressIndicator(mLoopingModeProgressTask);
                    }
                }
            }

            if (imageInvalidation.isCanceled()) {
                return;
            }
            // Holds the last frame for 600 ms and every other frame for 100 ms. An interrupt
            // during the sleep throws InterruptedException to the caller, and the frame does not
            // advance.
            Thread.sleep((currentFrameTmp == lastFrameIndex) ? DELAY_AFTER_LAST_FRAME : DEFAULT_DELAY_AFTER_FRAME);
            if (imageInvalidation.isCanceled()) {
                return;
            }
            // The frame advances only after the delay and a final cancel check, so a canceled
            // cycle leaves the provider's current frame unchanged.
            getRasterLayerDataProvider().setCurrentTilesFrame(nextFrameIndex);
        }
    }
}
