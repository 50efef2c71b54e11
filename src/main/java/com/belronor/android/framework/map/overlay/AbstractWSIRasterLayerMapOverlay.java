/*
 * Moves raster-layer notifications received through the WSIRasterLayerMapOverlay callbacks onto
 * the thread whose Looper was current when the constructor created the Handler, then turns them
 * into subclass hooks. Each notification removes any pending message of its type before sending a
 * new one, so a burst of calls is handled at most once. An active-layer state change ends in
 * clear(), and a frame change stores the latest frame state before calling
 * processActiveRasterLayerFrameChange. Stopping data processing drops pending messages, and tile
 * descriptors are handed out from a shared pool.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerDataProvider;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerTilesFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTile;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTileDescriptor;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIRasterLayerMapOverlay;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.instantiation.InstancesPool;

/**
 * Extends the plain overlay base rather than the GL one; its thread hop goes through an
 * android.os.Handler instead of a GL event queue.
 */
abstract class AbstractWSIRasterLayerMapOverlay extends AbstractWSIMapOverlay
                                                implements WSIRasterLayerMapOverlay {
    //--------------------------------------------------------------------------------------------------------------
    // The constants define UI thread message types
    //--------------------------------------------------------------------------------------------------------------
    // Active raster layer state has changed
    private static final int MSG_ACTIVE_RASTER_LAYER_STATE_CHANGED      = 1;
    // Active raster layer current frame has changed
    private static final int MSG_RASTER_LAYER_FRAME_CHANGED = 2;

    //--------------------------------------------------------------------------------------------------------------
    // Class members
    //--------------------------------------------------------------------------------------------------------------
    // RasterLayerDataProvider delegate
    private RasterLayerDataProvider mRasterLayerDataProvider;

    // UI Thread handler object
    private Handler mUiThreadHandler;

    // WSIMapTileDescriptor implementation Instances pool
    private InstancesPool<WSIRasterLayerMapOverlayImpl.WSIMapTileDescriptorImpl> mWsiMapTileDescriptorInstancesPool;

    // Raster layer current frame state
    private RasterLayerTilesFrameState mRasterLayerFrameState;

    //--------------------------------------------------------------------------------------------------------------
    // Class constructor
    //--------------------------------------------------------------------------------------------------------------
    AbstractWSIRasterLayerMapOverlay(
            final Context context,
            final RasterLayerDataProvider rasterLayerDataProvider,
            final InstancesPool<WSIRasterLayerMapOverlayImpl.WSIMapTileDescriptorImpl> wsiMapTileDescriptorInstancesPool,
            final WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings) {
        // Calling super constructor
        super(context);

        // Initialize class members
        mUiThreadHandler            = new Handler(new UiThreadHandlerCallbackImpl());
        // Set only here and returned as-is by getRasterLayerDataProvider().
        mRasterLayerDataProvider    = rasterLayerDataProvider;

        // This pool is supplied by the caller, not created here; getWSIMapTileDescriptor draws
        // descriptors from it.
        mWsiMapTileDescriptorInstancesPool = wsiMapTileDescriptorInstancesPool;
    }

    //--------------------------------------------------------------------------------------------------------------
    // Class abstract overridden methods
    //--------------------------------------------------------------------------------------------------------------
    @Override
    protected void stopOverlayDataProcessing() {
        // Executing super implementation
        super.stopOverlayDataProcessing();

        // Removing all pending message from UI thread handler
        mUiThreadHandler.removeMessages(MSG_ACTIVE_RASTER_LAYER_STATE_CHANGED);
        // Removing pending messages means no processing hook runs for notifications that arrived
        // before the stop. The notification methods themselves do not check the stopped flag, so a
        // later notification still posts a message.
        mUiThreadHandler.removeMessages(MSG_RASTER_LAYER_FRAME_CHANGED);
    }

    //--------------------------------------------------------------------------------------------------------------
    // Implemented interfaces methods
    //--------------------------------------------------------------------------------------------------------------
    @Override
    public final void onActiveRasterLayerStateChanged() {
        // Removing and send message MSG_ACTIVE_RASTER_LAYER_STATE_CHANGED marking that
        // currently used raster layer has changed
        mUiThreadHandler.removeMessages(MSG_ACTIVE_RASTER_LAYER_STATE_CHANGED);
        // Remove-then-send coalesces: three state changes before the Handler's thread gets to them
        // leave one message, so clear() runs once.
        mUiThreadHandler.sendEmptyMessage(MSG_ACTIVE_RASTER_LAYER_STATE_CHANGED);
    }

    /**
     * Settings changes are ignored at this level; the method is not final, so subclasses may react
     * to them.
     */
    @Override
    public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings) {
        // Do nothing
    }

    /**
     * Final, so the store-then-post sequence below always runs.
     */
    @Override
    public final void onRasterLayerFrameChanged(RasterLayerTilesFrameState rasterLayerFrameState) {
        // Storing new raster layer frame state
        mRasterLayerFrameState = rasterLayerFrameState;

        // Repost UI thread handled message MSG_RASTER_LAYER_FRAME_CHANGED
        mUiThreadHandler.removeMessages(MSG_RASTER_LAYER_FRAME_CHANGED);
        // The frame state is stored before posting, so the hook reads the newest value. If two
        // frames arrive before handling, the hook runs once and getRasterLayerFrameState() returns
        // the second frame.
        mUiThreadHandler.sendEmptyMessage(MSG_RASTER_LAYER_FRAME_CHANGED);
    }

    //--------------------------------------------------------------------------------------------------------------
    // Class protected final methods
    //--------------------------------------------------------------------------------------------------------------
    /**
     * Provides current active RasterLayerDataProvider
     *
     * @return current active RasterLayerDataProvider
     */
    protected final RasterLayerDataProvider getRasterLayerDataProvider() {
        // Returns the provider given to the constructor.
        return mRasterLayerDataProvider;
    }

    /**
     * Provides current RasterLayerTilesFrameState associated with current active RasterLayerDataProvider
     * @return RasterLayerTilesFrameState
     */
    protected final RasterLayerTilesFrameState getRasterLayerFrameState() {
        // Returns null until the first onRasterLayerFrameChanged call.
        return mRasterLayerFrameState;
    }

    //--------------------------------------------------------------------------------------------------------------
    // Class protected methods
    //--------------------------------------------------------------------------------------------------------------
    /**
     * Called every time when currently used in map raster layer state has changed
     */
    protected void processActiveRasterLayerStateChange() {
        // The default response to an active-layer state change is clear(). An override that does
        // not call super loses that clear.
        if (MapConfigInfo.DEBUG) {
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "processActiveRasterLayerStateChange :: clearing...");
            }
        }
        // Calling clear method
        clear();
    }

    /**
     * Called every time when currently used in map raster layer frame changed
     */
    protected void processActiveRasterLayerFrameChange() {
        // The default only logs; subclasses react to a new frame by overriding this and reading
        // getRasterLayerFrameState().
        if (MapConfigInfo.DEBUG) {
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "processActiveRasterLayerStateChange");
            }
        }
    }

    /**
     * Returns a pooled descriptor carrying the tile's x, y and zoom, or null.
     */
    protected WSIMapTileDescriptor getWSIMapTileDescriptor(final WSIMapTile wsiMapTile) {
        WSIRasterLayerMapOverlayImpl.WSIMapTileDescriptorImpl result = null;

        // Returns null once the pool has been released, so callers must handle a null descriptor.
        if (!mWsiMapTileDescriptorInstancesPool.isReleased()) {
            result = mWsiMapTileDescriptorInstancesPool.takeInstance();

            // takeInstance() may also yield null, and in that case null is returned without
            // touching the tile.
            if (result != null) {
                // The descriptor records the pool it came from, which links it back to that pool.
                result.setAssociatedInstancesPool(mWsiMapTileDescriptorInstancesPool);
                result.setX(wsiMapTile.getX());
                result.setY(wsiMapTile.getY());
                result.setZoom(wsiMapTile.getZoom());
            }
        }

        return result;
    }

    //--------------------------------------------------------------------------------------------------------------
    // Inner classes definition
    //--------------------------------------------------------------------------------------------------------------
    private class UiThreadHandlerCallbackImpl implements Handler.Callback {
        /**
         * Runs on the Looper thread the Handler was bound to when the constructor ran.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = true;

            switch (msg.what) {
                case MSG_ACTIVE_RASTER_LAYER_STATE_CHANGED:
                    if (MapConfigInfo.DEBUG) {
                        Log.d(mTag, "handleMessage :: active raster layer state has changed");
                    }

                    // Executing processActiveRasterLayerStateChange() method
                    processActiveRasterLayerStateChange();
                    break;
                case MSG_RASTER_LAYER_FRAME_CHANGED:
                    if (MapConfigInfo.DEBUG) {
                        Log.d(mTag, "handleMessage :: raster layer frame has changed");
                    }

                    // Executing processActiveRasterLayerFrameChange() method
                    processActiveRasterLayerFrameChange();
                    break;
                // Returning false for an unknown message type lets the Handler fall back to its
                // own handleMessage.
                default:
                    if (MapConfigInfo.DEBUG) {
                        Log.d(mTag, "handleMessage :: unknown message [" + msg.what + "]");
                    }

                    // Setting result to false
                    result = false;
                    break;
            }

            return result;
        }
    }
}
