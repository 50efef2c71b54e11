/*
 * Bound Android service that downloads the per-layer images of one map tile into the local file
 * cache when a client asks through its binder. A client binds with the intent from
 * obtainBindIntent and calls loadTile with a parceled descriptor. Each call runs a pooled
 * DownloadTileAction through a pooled action executor and reports whether it completed. The action
 * walks the descriptor's layer-to-URL map, skips layers already cached, and writes each newly
 * downloaded and checked image through WSIMapTilesCachingManager. Both pooled objects go back to
 * their pools after every call, whether it succeeds, fails or is skipped for lack of network.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.BitmapUtils;
import com.belronor.android.framework.utils.ExecuteActionUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class TilesLoadingService extends Service {

    private static final String TAG = TilesLoadingService.class.getSimpleName();

    private static final int ACTION_EXECUTOR_INSTANCES_POOL_SIZE = 30;
    private static final int DOWNLOAD_TILE_ACTION_INSTANCES_POOL_SIZE = 30;

    /**
     * Static, so one executor pool is shared by every instance of this service in the process,
     * unlike the action pool below.
     */
    private static final InstancesPool<ExecuteActionUtils.IActionExecutor> ACTION_EXECUTOR_INSTANCES_POOL
            = InstancesPoolFactory.createInstancesPool(ACTION_EXECUTOR_INSTANCES_POOL_SIZE,
                                                       new ActionExecutorInstancesPoolDelegateImpl())
                                        ;

    /**
     * Kept per service instance because DownloadTileAction is an inner class that reaches this
     * service for its application context.
     */
    private final InstancesPool<DownloadTileAction> mDownloadTileActionInstancesPool
            = InstancesPoolFactory.createInstancesPool(DOWNLOAD_TILE_ACTION_INSTANCES_POOL_SIZE,
                                                       new DownloadTileActionInstancesPoolDelegateImpl())
                                        ;

    /**
     * Binder entry point; the private loadTile runs on the binder thread that received the call,
     * and its boolean goes back to the client.
     */
    private final ITilesLoadingService.Stub mBinder = new ITilesLoadingService.Stub() {

        @Override
        public boolean loadTile(WSIMapTileImageDescriptorImpl tileImageDescriptor) throws RemoteException {
            return TilesLoadingService.this.loadTile(tileImageDescriptor);
        }
    };

    public static Intent obtainBindIntent(Context context) {

        return new Intent(context, TilesLoadingService.class);
    }

    /**
     * Runs before the binder is handed out, so any debug state it sets is in place before the
     * first loadTile call.
     */
    @Override
    public IBinder onBind(Intent intent) {

        MapConfigInfo.updateDebugState(getApplicationInfo());

        return mBinder;
    }

    /**
     * Returns true only when the network is reported available and executeAction returns without
     * throwing. Offline it returns false without trying to download, and any Throwable is
     * swallowed into false. Example: with three layers where the second image fails the bitmap
     * check, the call returns false, but the first layer's file stays cached and is skipped on the
     * next call.
     */
    private boolean loadTile(WSIMapTileImageDescriptorImpl tileImageDescriptor) {

        // Both pooled objects are taken before the network check and are handed back to their
        // pools on both the connected and the offline path.
        final ExecuteActionUtils.IActionExecutor actionExecutor = ACTION_EXECUTOR_INSTANCES_POOL.takeInstance();
        final DownloadTileAction downloadTileAction = mDownloadTileActionInstancesPool.takeInstance();

        downloadTileAction.setTileImageDescriptor(tileImageDescriptor);

        boolean result = false;

        if (ServerConnectivityUtils.isNetworkAvailable(getApplicationContext())) {

            result = true;

            try {

                // Anything the executor throws, including failures it passes on from perform,
                // switches the result to false.
                actionExecutor.executeAction(downloadTileAction, 10, 200);
            }
            catch (Throwable e) {

                result = false;
            }
            finally {

                // Released in finally so a throwing download cannot keep either pooled object
                // checked out.
                ACTION_EXECUTOR_INSTANCES_POOL.notifyInstanceNotInUse(actionExecutor);
                mDownloadTileActionInstancesPool.notifyInstanceNotInUse(downloadTileAction);
            }
        }
        else {

            if (MapConfigInfo.DEBUG) {
                Log.w(TAG, "loadTile :: network conneciton is not available");
            }

            // The offline path has no finally, so both instances are returned here explicitly.
            ACTION_EXECUTOR_INSTANCES_POOL.notifyInstanceNotInUse(actionExecutor);
            mDownloadTileActionInstancesPool.notifyInstanceNotInUse(downloadTileAction);
        }

        return result;
    }

    /**
     * Pool delegate for the shared executors; restoreInstanceInitialState does nothing, so an
     * executor goes back into the pool without any reset.
     */
    private static class ActionExecutorInstancesPoolDelegateImpl
                                        implements InstancesPoolDelegate<ExecuteActionUtils.IActionExecutor> {

        private static final String POOL_NAME = "ActionExecutorInstancesPool";

        @Override
        public ExecuteActionUtils.IActionExecutor createInstance() {

            return ExecuteActionUtils.createActionExecutor();
        }

        @Override
        public void restoreInstanceInitialState(ExecuteActionUtils.IActionExecutor instance) {

        }

        @Override
        public String getInstancesPoolName() {

            return POOL_NAME;
        }

    }

    /**
     * Non-static so that each DownloadTileAction it creates is bound to this service.
     */
    private class DownloadTileActionInstancesPoolDelegateImpl
                                        implements InstancesPoolDelegate<DownloadTileAction> {

        private static final String POOL_NAME = "DownloadTileActionInstancesPool";

        @Override
        public DownloadTileAction createInstance() {

            return new DownloadTileAction();
        }

        @Override
        public void restoreInstanceInitialState(DownloadTileAction instance) {

            // Clears only the descriptor reference; the action's buffers are kept for its next
            // use.
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {

            return POOL_NAME;
        }

    }

    /**
     * Reusable download job: the descriptor is swapped on each call, while the 16 KB read buffer
     * and the output stream live as long as the pooled instance.
     */
    private class DownloadTileAction implements ExecuteActionUtils.IAction {

        private WSIMapTileImageDescriptorImpl mTileImageDescriptor;
        private final byte[] mTileImageBytesBuffer = new byte[16 * 1024];
        private final ByteArrayOutputStream mTileImageBytesBufferOutputStream = new ByteArrayOutputStream();

        /**
         * Handles layers in the iteration order of the download-URL map and stops at the first
         * failure, leaving the layers handled earlier in the cache. A layer is downloaded only if
         * no cached file exists for its layer id, x, y, zoom and time.
         */
        @Override
        public void perform() throws Throwable {

            final Context appCotnext = TilesLoadingService.this.getApplicationContext();

            final int x = mTileImageDescriptor.getX();
            final int y = mTileImageDescriptor.getY();
            final int zoom = mTileImageDescriptor.getZoom();
            final long time = mTileImageDescriptor.getTime();

            for (Map.Entry<String, String> mTileImageUrlEntry
                                            : mTileImageDescriptor.getDownloadUrls().entrySet()) {

                final String layerId = mTileImageUrlEntry.getKey();
                final String imageUrl = mTileImageUrlEntry.getValue();

                // The cache check treats an empty layer id, negative coordinates or a non-positive
                // time as not cached. The same values make putTileSubimageToCache return null, so
                // such a tile always ends in an exception. Example: with time 0 the image is
                // downloaded, cannot be saved, and the call aborts.
                if (!WSIMapTilesCachingManager.isTileSubimageInCache(appCotnext, layerId, x, y, zoom, time)) {

                    ServerConnectivityUtils.loadBytes(imageUrl,
                                                      mTileImageBytesBufferOutputStream,
                                                      mTileImageBytesBuffer);
                    final byte[] bitmapBytes = mTileImageBytesBufferOutputStream.toByteArray();

                    // Rejects bytes that are not recognized as a bitmap before anything is
                    // written, so such a download never lands in the cache.
                    if (!BitmapUtils.containsBitmap(bitmapBytes)) {

                        throw new BitmapCorruptedException();
                    }

                    final String fileName
                            = WSIMapTilesCachingManager.putTileSubimageToCache(appCotnext,
                                                                               layerId,
                                                                               x,
                                                                               y,
                                                                               zoom,
                                                                               time,
                                                                               bitmapBytes
                                                                              );

                    // putTileSubimageToCache returns null when its arguments are out of range or
                    // the write throws; turning that into an exception makes loadTile report
                    // false.
                    if (TextUtils.isEmpty(fileName)) {

                        throw new RuntimeException("Failed to save image to cache; loaded using URL"
                                                   + " [" + imageUrl + "]"
                                                  );
                    }
                }
            }
        }

        @Override
        public void onFailedToPerformAction(Throwable caught) throws Throwable {

        }

        @Override
        public String getActionDescription() {

            return "download tile image; tile descriptor = " + mTileImageDescriptor;
        }

        private void setTileImageDescriptor(WSIMapTileImageDescriptorImpl tileImageDescriptor) {

            mTileImageDescriptor = tileImageDescriptor;
        }

        /**
         * Called through the pool delegate; dropping the descriptor lets a reused action start
         * without the previous tile.
         */
        private void restoreInitialState() {

            mTileImageDescriptor = null;
        }

    }

}
