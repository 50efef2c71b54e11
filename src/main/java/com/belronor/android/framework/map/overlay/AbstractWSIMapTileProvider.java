/*
 * Serves map overlay tiles on the threads that call getTile. Each request blocks until a
 * projection for the current camera yields its tile and rendering is not suspended. It then asks
 * the subclass for a bitmap and encodes it as a Tile, falling back to a 1x1 transparent tile.
 * Camera, clear, suspend/resume and processing start/stop events are queued as messages to a
 * private HandlerThread, which applies them to state guarded by mStateSyncLock and wakes blocked
 * tile threads through two conditions. A pooled per-request callback carries each tile's
 * coordinates and cancel flag, and a sparse zoom/y/x map records returned tiles so
 * onScreenTilesReturned runs once every on-screen tile is recorded. onTileOverlayCreate must run
 * before tiles or events are served.
 */
package com.belronor.android.framework.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.gms.maps.model.Tile;
import com.belronor.android.framework.map.overlay.rasterlayer.TiledOverlayWSIMapProjection;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTile;
import com.belronor.android.framework.utils.BitmapUtils;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class AbstractWSIMapTileProvider implements WSIMapTileProvider {

    /**
     * Size handed to InstancesPoolFactory for the pool of per-request callbacks built in
     * onTileOverlayCreate.
     */
    private static final int GET_TILE_TASK_CALLBACK_INSTANCES_POOL_SIZE = 30;

    /**
     * Simple class name, plus "_" and the name when it is non-empty; a subclass Foo built with
     * "radar" gets "Foo_radar". It also prefixes the handler thread's name.
     */
    protected final String mTag;

    /**
     * Width and height, in pixels, of the fallback tile.
     */
    private static final int BLANK_TILE_SIZE = 1;
    /**
     * Returned by getTile whenever no rendered tile is produced, so callers never receive null.
     */
    private static final Tile BLANK_TILE;
    static {
        Bitmap blankTileBitmap = Bitmap.createBitmap(BLANK_TILE_SIZE, BLANK_TILE_SIZE, Bitmap.Config.ARGB_8888);

        // Makes every pixel fully transparent, so the fallback tile draws nothing over the map.
        blankTileBitmap.eraseColor(Color.TRANSPARENT);

        BLANK_TILE = new Tile(BLANK_TILE_SIZE, BLANK_TILE_SIZE, BitmapUtils.toByteArray(blankTileBitmap));
    }

    /**
     * Recreated in onTileOverlayCreate when null or released, and released and nulled in
     * onTileOverlayDestroy. getTile checks it first and serves BLANK_TILE when it is unusable.
     */
    private InstancesPool<GetTileTaskCallbackImpl> mGetTileTaskCallbackInstancesPool;

    /**
     * Reentrant lock guarding the flags, camera data, screen projection, active tasks and
     * conditions. Reentrancy matters because helpers such as isTileOverlayDataProcessingStopped
     * and allOnScreenTilesCached lock again while callers already hold it.
     */
    private final Lock mStateSyncLock;

    /**
     * Signalled on resume, stop and destroy; tile threads wait on it while mSuspended is set.
     */
    private final Condition mSuspendedCondition;
    /**
     * Signalled after each camera change is applied, and on stop and destroy; tile threads wait on
     * it for a usable projection.
     */
    private final Condition mMapCameraPositionChangedCondition;

    /**
     * Records only which tiles were returned, not tile data.
     */
    private final TilesCacheStateHolder mCachedTilesStateHolder;

    /**
     * Set and cleared by the suspend and resume messages on the handler thread.
     */
    private boolean mSuspended;
    /**
     * Set by stop and destroy, cleared by start. Once set, every wait loop in the tile path gives
     * up and returns.
     */
    private boolean mTileOverlayDataProcessingStopped;

    /**
     * A new thread is started by each onTileOverlayCreate; onTileOverlayDestroy quits it.
     */
    private HandlerThread mUiEventsHandlerThread;
    /**
     * Stays null until the thread's looper is prepared; event senders wait for it.
     */
    private Handler mUiEventsHandler;

    /**
     * Message codes for the handler. Each public event removes pending messages of its own code
     * before sending, so a burst of one event collapses to the last one queued.
     */
    private static final int MSG_ON_MAP_CAMERA_POSITION_CHANGED = 1;
    private static final int MSG_ON_TILE_OVERLAY_CLEAR = 2;
    private static final int MSG_ON_TILE_OVERLAY_RENDERING_SUSPEND = 3;
    private static final int MSG_ON_TILE_OVERLAY_RENDERING_RESUME = 4;
    private static final int MSG_ON_TILE_OVERLAY_DATA_PROCESSING_START = 5;
    private static final int MSG_ON_TILE_OVERLAY_DATA_PROCESSING_STOP = 6;

    /**
     * Callbacks currently inside getTile, kept so that clearTileCache can flag each of them as
     * cancelled.
     */
    private final Set<GetTileTaskCallbackImpl> mActiveTasks = new HashSet<>();

    /**
     * Projection of the whole visible screen, rebuilt on every camera change;
     * allOnScreenTilesCached and obtainTile compare against it.
     */
    private TiledOverlayWSIMapProjection mCurrentScreenMapProjection;
    /**
     * Latest camera and view width applied by the handler; tile threads build their own
     * projections from these.
     */
    private WSIMapCameraPosition mMapCameraPosition;
    private int mMapViewWidth;

    /**
     * Guards mUiEventsHandler and its thread. Senders take the read lock, while creation, teardown
     * and waiting take the write lock.
     */
    private final ReadWriteLock mUiEventsHandlerSyncLock;

    /**
     * Taken from the write lock because ReentrantReadWriteLock supports conditions only there;
     * waiters must therefore hold the write lock.
     */
    private final Condition mUiEventsHandlerInitializedCondition;

    /**
     * Builds only locks, conditions and the cache map. The pool and handler thread appear later in
     * onTileOverlayCreate.
     */
    AbstractWSIMapTileProvider(final String name) {
        super();
        mStateSyncLock = new ReentrantLock();
        mSuspendedCondition = mStateSyncLock.newCondition();
        mMapCameraPositionChangedCondition = mStateSyncLock.newCondition();
        mCachedTilesStateHolder = new TilesCacheStateHolder();
        mTag = getClass().getSimpleName() + (TextUtils.isEmpty(name) ? "" : "_" + name);
        mUiEventsHandlerSyncLock = new ReentrantReadWriteLock();

        mUiEventsHandlerInitializedCondition = mUiEventsHandlerSyncLock.writeLock().newCondition();
    }

    /**
     * Called on a tile thread with no lock held. A null return yields the blank tile. The callback
     * lets the implementation poll isCanceled to stop early after a cache clear.
     */
    protected abstract Bitmap getTileBitmap(WSIMapTile wsiMapTile, WSIMapProjection wsiMapProjection, RenderOverlayTaskCallback renderOverlayTaskCallback);

    /*
     ** WSIMapTileProvider interface methods implementation.
     */

    @Override
    public void onGetTile(int x, int y, int zoom) {
    }

    /**
     * Empty hook, called while the state lock is held once every on-screen tile is recorded as
     * cached.
     */
    @Override
    public void onScreenTilesReturned() {
    }

    /**
     * The Handler is created asynchronously in the new thread's onLooperPrepared, so event methods
     * called right after this may block in waitForUiThreadEventsHandlerIfNecessary until it
     * exists.
     */
    @Override
    public void onTileOverlayCreate() {
        if (mGetTileTaskCallbackInstancesPool == null || mGetTileTaskCallbackInstancesPool.isReleased()) {
            mGetTileTaskCallbackInstancesPool = InstancesPoolFactory.createInstancesPool(
                    GET_TILE_TASK_CALLBACK_INSTANCES_POOL_SIZE,
                    new GetTileTaskCallbackImplInstancesPoolDelegateImpl());
        }
        try {
            mStateSyncLock.lock();
            mUiEventsHandlerThread = new UiThreadEventsHandlerThread();
            mUiEventsHandlerThread.start();
        } finally {
            mStateSyncLock.unlock();
        }
    }

    /**
     * Teardown runs in two phases: first shared state under the state lock, then the handler under
     * the write lock. Tile threads are woken so they can return.
     */
    @Override
    public void onTileOverlayDestroy() {
        try {
            mStateSyncLock.lock();
            // Flags every active request as cancelled and forgets all cached tile marks.
            clearTileCache();
            if (mCurrentScreenMapProjection != null) {
                mCurrentScreenMapProjection.release();
            }
            mCurrentScreenMapProjection = null;
            if (mGetTileTaskCallbackInstancesPool != null) {
                mGetTileTaskCallbackInstancesPool.release();
                mGetTileTaskCallbackInstancesPool = null;
            }
            // Setting stopped before signalling makes woken tile threads see it and leave their
            // wait loops instead of waiting again.
            mTileOverlayDataProcessingStopped = true;

            mSuspendedCondition.signalAll();
            mMapCameraPositionChangedCondition.signalAll();
        } finally {
            mStateSyncLock.unlock();
        }

        // Drops queued events, quits the looper and wakes anyone waiting for handler creation.
        // Those waiters then find a null handler and send nothing.
        try {
            mUiEventsHandlerSyncLock.writeLock().lock();
            if (mUiEventsHandler != null) {
                mUiEventsHandler.removeMessages(MSG_ON_MAP_CAMERA_POSITION_CHANGED);
                mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_CLEAR);
                mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_RENDERING_RESUME);
                mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_RENDERING_SUSPEND);
                mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_DATA_PROCESSING_START);
                mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_DATA_PROCESSING_STOP);
                mUiEventsHandlerThread.quit();
                mUiEventsHandlerThread = null;
                mUiEventsHandler = null;
            }

            mUiEventsHandlerInitializedCondition.signalAll();
        } finally {
            mUiEventsHandlerSyncLock.writeLock().unlock();
        }
    }

    /**
     * Queues a cache clear. Unlike the other senders, it reads mUiEventsHandler without taking the
     * read lock.
     */
    @Override
    public void onTileOverlayClear() {
        try {
            waitForUiThreadEventsHandlerIfNecessary();

            if (mUiEventsHandler != null) {
                mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_CLEAR);
                mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_CLEAR);
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Carries the camera position in obj and the view width in arg1. Earlier pending positions are
     * dropped, so only the newest is applied.
     */
    @Override
    public void onMapCameraPositionChanged(final WSIMapCameraPosition mapCameraPosition, final int mapViewWidth) {
        try {
            waitForUiThreadEventsHandlerIfNecessary();

            try {
                mUiEventsHandlerSyncLock.readLock().lock();

                if (mUiEventsHandler != null) {
                    mUiEventsHandler.removeMessages(MSG_ON_MAP_CAMERA_POSITION_CHANGED);

                    Message msg = Message.obtain();
                    msg.what = MSG_ON_MAP_CAMERA_POSITION_CHANGED;
                    msg.obj = mapCameraPosition;
                    msg.arg1 = mapViewWidth;

                    mUiEventsHandler.sendMessage(msg);
                }
            } finally {
                mUiEventsHandlerSyncLock.readLock().unlock();
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Queues a suspend. Tile threads pause at their next suspend check, not immediately.
     */
    @Override
    public void onTilesRenderingSuspend() {
        try {
            waitForUiThreadEventsHandlerIfNecessary();

            try {
                mUiEventsHandlerSyncLock.readLock().lock();

                if (mUiEventsHandler != null) {
                    mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_RENDERING_SUSPEND);
                    mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_RENDERING_SUSPEND);
                }
            } finally {
                mUiEventsHandlerSyncLock.readLock().unlock();
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Queues a resume, which clears mSuspended and wakes suspended tile threads.
     */
    @Override
    public void onTilesRenderingResume() {
        try {
            waitForUiThreadEventsHandlerIfNecessary();

            try {
                mUiEventsHandlerSyncLock.readLock().lock();

                if (mUiEventsHandler != null) {
                    mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_RENDERING_RESUME);
                    mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_RENDERING_RESUME);
                }

            } finally {
                mUiEventsHandlerSyncLock.readLock().unlock();
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Queues clearing of the stopped flag so new tile requests wait and render again.
     */
    @Override
    public void onTileOverlayDataProcessingStart() {
        try {
            waitForUiThreadEventsHandlerIfNecessary();

            try {
                mUiEventsHandlerSyncLock.readLock().lock();

                if (mUiEventsHandler != null) {
                    mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_DATA_PROCESSING_START);
                    mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_DATA_PROCESSING_START);
                }
            } finally {
                mUiEventsHandlerSyncLock.readLock().unlock();
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Queues the stop, which wakes all tile waits so pending requests finish with a blank or
     * last-rendered tile.
     */
    @Override
    public void onTileOverlayDataProcessingStop() {
        try {
            waitForUiThreadEventsHandlerIfNecessary();

            try {
                mUiEventsHandlerSyncLock.readLock().lock();

                if (mUiEventsHandler != null) {
                    mUiEventsHandler.removeMessages(MSG_ON_TILE_OVERLAY_DATA_PROCESSING_STOP);
                    mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_DATA_PROCESSING_STOP);
                }
            } finally {
                mUiEventsHandlerSyncLock.readLock().unlock();
            }

        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs on the map's tile threads. It takes a pooled callback and registers it as active so
     * clears can cancel it. It waits for a usable projection, then renders. Any exception,
     * including interruption, leaves the result null and yields BLANK_TILE. Before create or after
     * destroy the pool is unusable, so the method returns BLANK_TILE at once.
     */
    @Override
    public final Tile getTile(final int x, final int y, final int zoom) {

        // Passed to the wait helpers as a label for this request; for tile 3,5 at zoom 7 it is "x
        // = 3; y = 5; zoom = 7".
        String tileIdentityStr = "x = " + x + "; y = " + y + "; zoom = " + zoom;

        Tile onRenderResultTile = null;

        GetTileTaskCallbackImpl getTileTaskCallback = null;

        if (mGetTileTaskCallbackInstancesPool != null && !mGetTileTaskCallbackInstancesPool.isReleased()) {
            getTileTaskCallback = mGetTileTaskCallbackInstancesPool.takeInstance();
            getTileTaskCallback.setTileIdentityStr(tileIdentityStr);

            getTileTaskCallback.setTileX(x);
            getTileTaskCallback.setTileY(y);
            getTileTaskCallback.setTileZoom(zoom);
        }

        if (getTileTaskCallback != null) {
            try {
                try {
                    mStateSyncLock.lock();
                    mActiveTasks.add(getTileTaskCallback);
                } finally {
                    mStateSyncLock.unlock();
                }

                getTileTaskCallback.doBeforeObtainTile();

                // Returns BLANK_TILE rather than null when processing stops.
                onRenderResultTile = getTileTaskCallback.obtainTile();
            } catch (final Exception e) {
            } finally {
                // Removal and release happen under the state lock, so clearTileCache never flags a
                // callback that has already been handed back to the pool.
                try {
                    mStateSyncLock.lock();
                    mActiveTasks.remove(getTileTaskCallback);
                    getTileTaskCallback.release();
                } finally {
                    mStateSyncLock.unlock();
                }
            }
        }

        if (onRenderResultTile == null) {
            onRenderResultTile = BLANK_TILE;
        }

        return onRenderResultTile;
    }

    /**
     * Returns false when no live screen projection exists. Otherwise the loop stops at the first
     * on-screen tile not marked cached. An empty on-screen set gives true.
     */
    protected final boolean allOnScreenTilesCached() {
        boolean allCached = false;
        try {
            mStateSyncLock.lock();
            if (mCurrentScreenMapProjection != null && !mCurrentScreenMapProjection.isReleased()) {
                allCached = true;
                Iterator<WSIMapTile> it = mCurrentScreenMapProjection.getOnScreenTilesAsSet().iterator();
                while (allCached && it.hasNext()) {
                    WSIMapTile onScreenTile = it.next();
                    allCached &= mCachedTilesStateHolder.isTileCached(onScreenTile.getX(), onScreenTile.getY(), onScreenTile.getZoom());
                }
            }
        } finally {
            mStateSyncLock.unlock();
        }
        return allCached;
    }

    /**
     * Uses a single if rather than a loop, so any signal (handler created, stop or destroy) ends
     * the wait. Callers then re-check the handler for null.
     */
    private void waitForUiThreadEventsHandlerIfNecessary() throws InterruptedException {
        try {
            mUiEventsHandlerSyncLock.writeLock().lock();

            if (mUiEventsHandler == null && !isTileOverlayDataProcessingStopped()) {
                mUiEventsHandlerInitializedCondition.await();
            }
        } finally {
            mUiEventsHandlerSyncLock.writeLock().unlock();
        }
    }

    /**
     * Safe to call with the state lock already held, because the lock is reentrant; both
     * obtainTile and the camera handler do so.
     */
    private void notifyScreenTilesReturnedIfNecessary() {
        try {
            mStateSyncLock.lock();
            if (allOnScreenTilesCached()) {
                onScreenTilesReturned();
            }
        } finally {
            mStateSyncLock.unlock();
        }
    }

    /**
     * Waits at most until one signal from resume, stop or destroy. Condition.await releases the
     * state lock meanwhile.
     */
    private void waitWhileSuspendedIfNecessary(final String tileIdentityStr) throws InterruptedException {
        try {
            mStateSyncLock.lock();
            if (mSuspended && !isTileOverlayDataProcessingStopped()) {
                mSuspendedCondition.await();
            }
        } finally {
            mStateSyncLock.unlock();
        }
    }

    /**
     * Flags are set before the map is cleared, so a request rendering during the clear sees its
     * flag in obtainTile and renders again instead of marking stale output cached.
     */
    private void clearTileCache() {
        try {
            mStateSyncLock.lock();
            for (GetTileTaskCallbackImpl getTileTaskCallback : mActiveTasks) {
                getTileTaskCallback.tileCacheCleared();
            }

            mCachedTilesStateHolder.clear();
        } finally {
            mStateSyncLock.unlock();
        }
    }

    private boolean isTileOverlayDataProcessingStopped() {
        try {
            mStateSyncLock.lock();
            return mTileOverlayDataProcessingStopped;
        } finally {
            mStateSyncLock.unlock();
        }
    }

    /**
     * Waits unconditionally for the next signal. The caller's loop rechecks its tile afterwards.
     */
    private void waitForMapCameraPositionChange(final String tileIdentityStr) throws InterruptedException {
        try {
            mStateSyncLock.lock();
            mMapCameraPositionChangedCondition.await();
        } finally {
            mStateSyncLock.unlock();
        }
    }

    /**
     * ***************************** Inner Type Definitions *******************************
     */

    private class GetTileTaskCallbackImpl implements RenderOverlayTaskCallback {

        /**
         * Label passed to the wait helpers; reset to null when the callback returns to the pool.
         */
        private String mTileIdentityStr;

        /**
         * Set by clearTileCache, reported by isCanceled, and read-and-reset by isTileCacheCleared
         * so that one clear causes one re-render.
         */
        private boolean mTileCacheCleared;

        /**
         * The value -1 marks coordinates not yet assigned; restoreInitialState puts it back.
         */
        private int mTileX = -1;
        private int mTileY = -1;
        private int mTileZoom = -1;

        /**
         * Per-request projection taken from the shared Mercator pool. It is released whenever it
         * is replaced and when this callback is restored.
         */
        private TiledOverlayWSIMapProjection mTiledProjection;

        /**
         * This request's tile within mTiledProjection; obtainTile reads its tile size.
         */
        private WSIMapTile mWsiMapTile;

        private GetTileTaskCallbackImpl() {
            super();
        }

        /**
         * Synchronized on this callback rather than the state lock, so a renderer can poll it
         * cheaply.
         */
        @Override
        public synchronized boolean isCanceled() {
            return mTileCacheCleared;
        }

        /**
         * First removes this tile's cached mark, so allOnScreenTilesCached treats it as pending
         * while it is re-rendered. Then it loops, building a fresh projection from the latest
         * camera until the tile comes back initialized or processing stops. Waiting for a camera
         * change releases the state lock, letting the handler apply new positions.
         */
        private void doBeforeObtainTile() throws InterruptedException {

            waitWhileSuspendedIfNecessary(mTileIdentityStr);

            try {
                mStateSyncLock.lock();

                mCachedTilesStateHolder.removeTileFromCache(mTileX, mTileY, mTileZoom);

                onGetTile(mTileX, mTileY, mTileZoom);

                while ((mWsiMapTile == null || !mWsiMapTile.isInitialized()) && !isTileOverlayDataProcessingStopped()) {
                    if (mTiledProjection != null) {
                        mTiledProjection.release();
                    }
                    mTiledProjection = TiledOverlayMercatorWSIMapProjection.TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.takeInstance();

                    // Without a known view width and initialized camera the projection is left
                    // uninitialized, so the tile it returns is expected to fail the check below
                    // and cause a wait.
                    if (mMapViewWidth > 0 && mMapCameraPosition != null && mMapCameraPosition.isInitialized()) {
                        mTiledProjection.initialize(mMapViewWidth, mMapCameraPosition.getVisibleRegion(), mTileZoom);
                    }

                    mWsiMapTile = mTiledProjection.getTile(mTileX, mTileY, mTileZoom);

                    if (mWsiMapTile == null || !mWsiMapTile.isInitialized()) {
                        if (!isTileOverlayDataProcessingStopped()) {
                            waitForMapCameraPositionChange(mTileIdentityStr);
                        }
                    }
                }
            } finally {
                mStateSyncLock.unlock();
            }

            // Checked again because the camera wait may have lasted through a suspend.
            waitWhileSuspendedIfNecessary(mTileIdentityStr);
        }

        /**
         * Loops until it returns a tile or processing stops; stopping yields BLANK_TILE. Rendering
         * runs outside the state lock, and the checks after rendering may send it round again.
         */
        private Tile obtainTile() throws InterruptedException {
            Tile tile;

            while (!isTileOverlayDataProcessingStopped()) {
                waitWhileSuspendedIfNecessary(mTileIdentityStr);

                // Stays the blank tile when the subclass returns no bitmap.
                tile = BLANK_TILE;

                Bitmap bitmap = getTileBitmap(mWsiMapTile, mTiledProjection, this);

                waitWhileSuspendedIfNecessary(mTileIdentityStr);

                if (bitmap != null) {
                    int tileSize = mWsiMapTile.getTileSize();

                    tile = new Tile(tileSize, tileSize, BitmapUtils.toByteArray(bitmap));

                    // Safe to recycle here because the pixels have already been encoded into the
                    // Tile's byte array.
                    bitmap.recycle();
                }

                waitWhileSuspendedIfNecessary(mTileIdentityStr);

                boolean recreate = false;

                try {
                    mStateSyncLock.lock();

                    // A clear during rendering means the result may be stale, so it renders again.
                    // The continue still runs the finally block and unlocks.
                    if (isTileCacheCleared()) {
                        continue;
                    }

                    if (tile != null) {
                        // Marks this tile returned, which may complete the on-screen set and
                        // trigger onScreenTilesReturned.
                        mCachedTilesStateHolder.addTileToCache(mTileX, mTileY, mTileZoom);

                        notifyScreenTilesReturnedIfNecessary();
                    }

                    // When the current screen projection gives this x/y/zoom a different tile size
                    // than the one rendered (for example 512 against 256), the projection is
                    // rebuilt from the camera's tiles zoom and the tile is rendered again.
                    if (mCurrentScreenMapProjection != null && !mCurrentScreenMapProjection.isReleased()) {
                        WSIMapTile onScreenTile = mCurrentScreenMapProjection.getTile(mTileX, mTileY, mTileZoom);
                        if (onScreenTile != null && onScreenTile.getTileSize() != mWsiMapTile.getTileSize()) {
                            recreate = true;

                            mTiledProjection.release();
                            mTiledProjection = TiledOverlayMercatorWSIMapProjection.TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.takeInstance();
                            mTiledProjection.initialize(mMapViewWidth, mMapCameraPosition.getVisibleRegion(), mMapCameraPosition.getTilesZoom());

                            mWsiMapTile = mTiledProjection.getTile(mTileX, mTileY, mTileZoom);
                        }
                    }
                } finally {
                    mStateSyncLock.unlock();
                }

                if (recreate) {
                    continue;
                }

                return tile;
            }

            return BLANK_TILE;
        }

        /**
         * Hands the instance back to the pool unless the pool has been released, as it is after
         * destroy.
         */
        private void release() {
            if (mGetTileTaskCallbackInstancesPool != null && !mGetTileTaskCallbackInstancesPool.isReleased()) {
                mGetTileTaskCallbackInstancesPool.notifyInstanceNotInUse(this);
            }
        }

        private void setTileX(final int tileX) {
            this.mTileX = tileX;
        }

        private void setTileY(final int tileY) {
            this.mTileY = tileY;
        }

        private void setTileZoom(final int tileZoom) {
            this.mTileZoom = tileZoom;
        }

        /**
         * Synchronized, like the other flag and label accessors, because clearTileCache and
         * isCanceled reach the callback from other threads.
         */
        private synchronized void setTileIdentityStr(String tileIdentityStr) {
            this.mTileIdentityStr = tileIdentityStr;
        }

        /**
         * Only sets the flag. The running request acts on it in obtainTile or through isCanceled.
         */
        private synchronized void tileCacheCleared() {
            mTileCacheCleared = true;
        }

        /**
         * Read-and-reset: returns true once per clear. For example, after one clear the first call
         * gives true and the next gives false.
         */
        private synchronized boolean isTileCacheCleared() {
            boolean currentTileCacheCleared = mTileCacheCleared;

            mTileCacheCleared = false;

            return currentTileCacheCleared;
        }

        /**
         * Returns the projection to its own pool, so a reused callback never renders with a
         * previous request's projection.
         */
        private synchronized void restoreInitialState() {
            mTileIdentityStr = null;

            mTileCacheCleared = false;

            mTileX = -1;
            mTileY = -1;
            mTileZoom = -1;

            if (mTiledProjection != null) {
                mTiledProjection.release();
                mTiledProjection = null;
            }

            mWsiMapTile = null;
        }

    }

    /**
     * Connects the generic pool to this class: it creates callbacks, resets them on reuse and
     * names the pool.
     */
    private class GetTileTaskCallbackImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<GetTileTaskCallbackImpl> {

        /**
         * Name the pool reports through getInstancesPoolName.
         */
        private static final String POOL_NAME = "GetTileTaskCallbackInstancesPool";

        private GetTileTaskCallbackImplInstancesPoolDelegateImpl() {
            super();
        }

        @Override
        public GetTileTaskCallbackImpl createInstance() {
            return new GetTileTaskCallbackImpl();
        }

        /**
         * Delegates to restoreInitialState, which clears coordinates, the label and the cancel
         * flag and releases the projection.
         */
        @Override
        public void restoreInstanceInitialState(final GetTileTaskCallbackImpl instance) {
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    /**
     * Sparse map from zoom to y to x, marking tiles that have been returned. Its methods
     * synchronize on the holder, in addition to the state lock that callers hold.
     */
    private class TilesCacheStateHolder {

        /**
         * Tile x=3, y=5 at zoom 7 is stored as get(7).get(5).get(3) == true.
         */
        private final SparseArray<SparseArray<SparseBooleanArray>> mTilesCacheState;

        private TilesCacheStateHolder() {
            super();
            mTilesCacheState = new SparseArray<>();
        }

        /**
         * A missing zoom level or row counts as not cached.
         */
        private synchronized boolean isTileCached(final int tileX, final int tileY, final int tileZoom) {
            boolean isTileCached = false;

            SparseArray<SparseBooleanArray> tileCacheStateForZoomLevel = mTilesCacheState.get(tileZoom);
            if (tileCacheStateForZoomLevel != null) {
                SparseBooleanArray tilesCachedStateForYIndex = tileCacheStateForZoomLevel.get(tileY);
                if (tilesCachedStateForYIndex != null) {
                    isTileCached = tilesCachedStateForYIndex.get(tileX);
                }
            }

            return isTileCached;
        }

        /**
         * Prunes empty levels. Removing the only tile of a row deletes the row, and an emptied
         * zoom level is deleted too.
         */
        private synchronized void removeTileFromCache(final int tileX, final int tileY, final int tileZoom) {
            SparseArray<SparseBooleanArray> tileCacheStateForZoomLevel = mTilesCacheState.get(tileZoom);
            if (tileCacheStateForZoomLevel != null) {
                SparseBooleanArray tilesCachedStateForYIndex = tileCacheStateForZoomLevel.get(tileY);
                if (tilesCachedStateForYIndex != null) {
                    tilesCachedStateForYIndex.delete(tileX);

                    if (tilesCachedStateForYIndex.size() == 0) {
                        tileCacheStateForZoomLevel.delete(tileY);
                    }
                }

                // Runs even when the row was absent, so an already-empty zoom level is also
                // dropped.
                if (tileCacheStateForZoomLevel.size() == 0) {
                    mTilesCacheState.delete(tileZoom);
                }
            }
        }

        /**
         * Creates the zoom level and row maps lazily on first use.
         */
        private synchronized void addTileToCache(final int tileX, final int tileY, final int tileZoom) {
            SparseArray<SparseBooleanArray> tileCacheStateForZoomLevel = mTilesCacheState.get(tileZoom);
            if (tileCacheStateForZoomLevel == null) {
                tileCacheStateForZoomLevel = new SparseArray<>();
                mTilesCacheState.put(tileZoom, tileCacheStateForZoomLevel);
            }

            SparseBooleanArray tilesCachedStateForYIndex = tileCacheStateForZoomLevel.get(tileY);
            if (tilesCachedStateForYIndex == null) {
                tilesCachedStateForYIndex = new SparseBooleanArray();
                tileCacheStateForZoomLevel.put(tileY, tilesCachedStateForYIndex);
            }

            tilesCachedStateForYIndex.put(tileX, true);
        }

        private synchronized void clear() {
            mTilesCacheState.clear();
        }
    }

    /**
     * Named from mTag, giving for example "Foo_radar_UiThreadEventsHandlerThread".
     */
    private class UiThreadEventsHandlerThread extends HandlerThread {

        public UiThreadEventsHandlerThread() {
            super(mTag + "_" + UiThreadEventsHandlerThread.class.getSimpleName());
        }

        /**
         * Runs on the new thread once its looper exists. A Handler built without a Looper argument
         * binds to the current thread's looper, which here is this thread. Waiting senders are
         * then signalled.
         */
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            try {
                mUiEventsHandlerSyncLock.writeLock().lock();
                mUiEventsHandler = new Handler(new UiThreadEventsHandlerCallbackImpl());

                mUiEventsHandlerInitializedCondition.signalAll();
            } finally {
                mUiEventsHandlerSyncLock.writeLock().unlock();
            }
        }

    }

    /**
     * Applies queued events on the handler thread. Every case except stop uses tryLock, so this
     * thread never blocks waiting for the state lock.
     */
    private class UiThreadEventsHandlerCallbackImpl implements Handler.Callback {

        @Override
        public boolean handleMessage(final Message msg) {
            // Stays true for all known codes; unknown codes report the message as unhandled.
            boolean msgProcessed = true;

            // When the state lock is busy, the message is posted again to be retried later.
            switch (msg.what) {

                // Stores the camera and width, replaces the screen projection with a fresh pooled
                // one, and computes its on-screen tiles when the camera is initialized. Tile
                // threads waiting for a camera change are then woken to retry their projections.
                case MSG_ON_MAP_CAMERA_POSITION_CHANGED:

                    if (mStateSyncLock.tryLock()) {
                        try {
                            WSIMapCameraPosition mapCameraPosition = (WSIMapCameraPosition) msg.obj;
                            int mapViewWidth = msg.arg1;

                            mMapCameraPosition = mapCameraPosition;
                            mMapViewWidth = mapViewWidth;

                            if (mCurrentScreenMapProjection != null) {
                                mCurrentScreenMapProjection.release();
                            }

                            mCurrentScreenMapProjection =
                                    TiledOverlayMercatorWSIMapProjection.TILED_OVERLAY_MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.takeInstance();

                            if (mMapCameraPosition != null && mMapCameraPosition.isInitialized()) {
                                mCurrentScreenMapProjection.initialize(mMapViewWidth, mMapCameraPosition.getVisibleRegion(), mMapCameraPosition.getTilesZoom());
                                mCurrentScreenMapProjection.initializeOnScreenTiles();

                                notifyScreenTilesReturnedIfNecessary();
                            }

                            // Signals even for an uninitialized camera. Woken tile threads find
                            // their tile still unusable and wait again.
                            mMapCameraPositionChangedCondition.signalAll();
                        } finally {
                            mStateSyncLock.unlock();
                        }
                    } else {
                        try {
                            mUiEventsHandlerSyncLock.readLock().lock();

                            if (mUiEventsHandler != null) {
                                // Copies the fields into a new message because the Looper recycles
                                // the original once handleMessage returns.
                                Message loopOnMapCameraChangedMsg = Message.obtain();
                                loopOnMapCameraChangedMsg.what = MSG_ON_MAP_CAMERA_POSITION_CHANGED;
                                loopOnMapCameraChangedMsg.obj = msg.obj;
                                loopOnMapCameraChangedMsg.arg1 = msg.arg1;

                                mUiEventsHandler.sendMessage(loopOnMapCameraChangedMsg);
                            }
                        } finally {
                            mUiEventsHandlerSyncLock.readLock().unlock();
                        }
                    }

                    break;

                // clearTileCache locks again, which the reentrant lock allows.
                case MSG_ON_TILE_OVERLAY_CLEAR:

                    if (mStateSyncLock.tryLock()) {
                        try {
                            clearTileCache();
                        } finally {
                            mStateSyncLock.unlock();
                        }
                    } else {
                        try {
                            mUiEventsHandlerSyncLock.readLock().lock();

                            if (mUiEventsHandler != null) {
                                mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_CLEAR);
                            }
                        } finally {
                            mUiEventsHandlerSyncLock.readLock().unlock();
                        }
                    }

                    break;

                // Only sets the flag. Tile threads already rendering continue until their next
                // suspend check.
                case MSG_ON_TILE_OVERLAY_RENDERING_SUSPEND:

                    if (mStateSyncLock.tryLock()) {
                        try {
                            mSuspended = true;
                        } finally {
                            mStateSyncLock.unlock();
                        }
                    } else {
                        try {
                            mUiEventsHandlerSyncLock.readLock().lock();

                            if (mUiEventsHandler != null) {
                                mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_RENDERING_SUSPEND);
                            }
                        } finally {
                            mUiEventsHandlerSyncLock.readLock().unlock();
                        }
                    }

                    break;

                // Wakes every tile thread waiting in waitWhileSuspendedIfNecessary.
                case MSG_ON_TILE_OVERLAY_RENDERING_RESUME:

                    if (mStateSyncLock.tryLock()) {
                        try {
                            mSuspended = false;
                            mSuspendedCondition.signalAll();
                        } finally {
                            mStateSyncLock.unlock();
                        }
                    } else {
                        try {
                            mUiEventsHandlerSyncLock.readLock().lock();

                            if (mUiEventsHandler != null) {
                                mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_RENDERING_RESUME);
                            }
                        } finally {
                            mUiEventsHandlerSyncLock.readLock().unlock();
                        }
                    }

                    break;

                // Clears the stopped flag. Requests already released by the stop are not resumed.
                case MSG_ON_TILE_OVERLAY_DATA_PROCESSING_START:

                    if (mStateSyncLock.tryLock()) {
                        try {
                            mTileOverlayDataProcessingStopped = false;
                        } finally {
                            mStateSyncLock.unlock();
                        }
                    } else {
                        try {
                            mUiEventsHandlerSyncLock.readLock().lock();

                            if (mUiEventsHandler != null) {
                                mUiEventsHandler.sendEmptyMessage(MSG_ON_TILE_OVERLAY_DATA_PROCESSING_START);
                            }
                        } finally {
                            mUiEventsHandlerSyncLock.readLock().unlock();
                        }
                    }

                    break;

                // Takes the lock with lock() rather than tryLock, so the stop is applied
                // immediately instead of being reposted. It then wakes tile waits and handler-init
                // waiters.
                case MSG_ON_TILE_OVERLAY_DATA_PROCESSING_STOP:

                    try {
                        mStateSyncLock.lock();

                        mTileOverlayDataProcessingStopped = true;

                        mSuspendedCondition.signalAll();
                        mMapCameraPositionChangedCondition.signalAll();
                    } finally {
                        mStateSyncLock.unlock();
                    }

                    try {
                        mUiEventsHandlerSyncLock.writeLock().lock();

                        mUiEventsHandlerInitializedCondition.signalAll();
                    } finally {
                        mUiEventsHandlerSyncLock.writeLock().unlock();
                    }

                    break;

                default:

                    msgProcessed = false;

                    break;
            }

            return msgProcessed;
        }

    }

}
