/*
 * Polls geographic overlay data on a dedicated handler thread, fetches it through two bound
 * Android services, and hands the results to registered listeners. Two maps keyed by overlay
 * identifier hold each overlay's on/off state and its last download state, and each overlay gets
 * its own message ID so its pending poll can be replaced or removed. A poll message runs
 * performUpdate, which fills a pooled GeoDataRequest and submits it to a three-thread executor.
 * The request asks one service for a feature, builds a URL from it, asks the other service to
 * download the data into a file, then unparcels that file, caches the collection and notifies
 * listeners. After each poll the handler schedules the next one after the overlay's polling
 * interval, and the polling thread is started by the constructor. startDataProcessing fills the
 * state maps that the update methods iterate, stopDataProcessing cancels pending work, and release
 * tears down the executor, pool, service bindings and thread.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.WSIMapCameraPosition;
import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.IOverlayDataService;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataService;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.IOUtils;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class GeoOverlayDataProviderImpl implements GeoOverlayDataProvider {
    private static final String TAG = GeoOverlayDataProviderImpl.class.getSimpleName();

    private static final String GEO_DATA_REQUEST_ISNTANCES_POOL_NAME = "GeoDataRequestInstancesPool";

    /**
     * Size of the fixed executor that runs GeoDataRequest tasks, so at most three downloads run at
     * once and further tasks wait in the executor's queue.
     */
    private static final int GEO_DATA_REQUEST_EXECUTORS_COUNT = 3;

    /**
     * Capacity passed to the pool factory for reusable GeoDataRequest objects.
     */
    private static final int GEO_DATA_REQUEST_INSTANCES_POOL = 20;

    /**
     * Used for binding and unbinding both services; release sets it to null as its last step.
     */
    private Context mContext;

    private WSIMapSettingsManager mMapSettingsManager;

    /**
     * Fetched once in the constructor; every overlay lookup, enabled check and polling interval
     * comes from this object.
     */
    private WSIMapGeoDataOverlaySettings mSettings;

    /**
     * Guarded by mGeoDataRequestExecutorsStateLock together with the instances pool; null after
     * release.
     */
    private ThreadPoolExecutor mGeoDataRequestExecutors;

    /**
     * Held across the whole of performUpdate and release's teardown, so a request is never
     * submitted to an executor that release is shutting down in between.
     */
    private final Lock mGeoDataRequestExecutorsStateLock = new ReentrantLock();

    /**
     * Guards the polling thread, handler and handler callback; the condition below is signalled
     * when onLooperPrepared creates the handler and when release tears it down.
     */
    private final Lock mGeoDataPollingHandlerStateLock = new ReentrantLock();

    private final Condition mGeoDataPollingHandlerInitializedCondition = mGeoDataPollingHandlerStateLock.newCondition();

    private GeoDataPollingHandlerThreadImpl mGeoDataPollingThread;

    /**
     * Null until the polling thread's looper is prepared and null again after release, so every
     * use checks it under the polling handler lock.
     */
    private Handler mGeoDataPollingHandler;

    private GeoDataPollingHandlerCallbackImpl mGeoDataPollingHandlerCallback;
    
    /**
     * Last issued polling message ID; it is incremented before use, so IDs start at 1, and release
     * resets it to 0.
     */
    private int mLastGeoOverlayPollingMsgId;

    /**
     * TRUE means the overlay is actively polled. startDataProcessing rebuilds this map and
     * updateGeoOverlaysConfiguration flips entries in place.
     */
    private final Map<String, Boolean> mGeoOverlaysOnOffStates = new HashMap<String, Boolean>();

    /**
     * Last known outcome per overlay, replayed to each new listener by
     * notifyCurrentGeoOverlaysState; the notify methods write it under the listener set's monitor.
     */
    private final Map<String, GeoDataPollingState> mGeoOverlaysDownloadStates = new HashMap<>();

    /**
     * Maps an overlay identifier to its Message.what value, so removeMessages clears only that
     * overlay's queued polls.
     */
    private final Map<String, Integer> mGeoOverlayPollingMsgIds = new HashMap<String, Integer>();

    private InstancesPool<GeoDataRequest> mGeoDataRequestInstancesPool;

    /**
     * At most one in-flight request per overlay; guarded by its own monitor, replaced by
     * performUpdate and removed by the request itself when it finishes.
     */
    private final Map<String, GeoDataRequest> mActiveGeoDataRequests = new HashMap<String, GeoDataRequest>();

    /**
     * Registration order is kept for callbacks and a duplicate registration is ignored. Its
     * monitor also serialises state replays against the notify methods.
     */
    private final Set<GeoOverlayUpdateListener> mGeoOverlayUpdateListeners = new LinkedHashSet<>();

    /**
     * Starts as the global region until the first camera change supplies the real visible area.
     */
    private LatLngBounds mVisibleMapAreaRegion = Constants.GLOBAL_MAP_VISIBLE_AREA_REGION;

    /**
     * Zoom and view size are copied into each request when it is built, so a change only affects
     * requests built afterwards.
     */
    private int mMapZoomLevel = 0;

    private int mMapViewWidthPixels;

    private int mMapViewHeightPixels;

    /**
     * Cache of downloaded collections keyed by overlay and category identifier, read when
     * replaying UPDATED states and when building request parameters.
     */
    private final GeoDataCollectionHolder mGeoDataCollectionHolder;

    private final Lock mOverlayDataServiceConnectionStateLock = new ReentrantLock();

    /**
     * Awaited by request threads until the overlay data service connects or stopDataProcessing or
     * release clears the connecting flag.
     */
    private final Condition mOverlayDataServiceConnectionInitializedCondition = mOverlayDataServiceConnectionStateLock
            .newCondition();

    private final AtomicReference<IOverlayDataService> mOverlayDataServiceRef = new AtomicReference<>();

    /**
     * True from the bindService call until onServiceConnected, stopDataProcessing or release;
     * waiting request threads loop only while it is true.
     */
    private boolean mConnectingToOverlayDataService;

    /**
     * Guarded by the connection state lock. Set once bindService has been called.
     */
    private boolean mOverlayDataServiceBound;

    /**
     * Publishes or clears the overlay data service proxy under the same lock the request threads
     * wait on.
     */
    private final ServiceConnection mOverlayDataServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceDisconnected :: name = " + name.toString());
            }
            try {
                mOverlayDataServiceConnectionStateLock.lock();
                // With the reference cleared and the connecting flag false, the next request
                // re-enters the bind path in getRequestGeoDataUrl.
                mOverlayDataServiceRef.set(null);
            } finally {
                mOverlayDataServiceConnectionStateLock.unlock();
            }
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceConnected :: name = " + name.toString());
            }
            try {
                mOverlayDataServiceConnectionStateLock.lock();
                mOverlayDataServiceRef.set(IOverlayDataService.Stub.asInterface(service));
                // Clearing the flag and signalling all waiters wakes every blocked request thread
                // so it can recheck the reference.
                mConnectingToOverlayDataService = false;
                mOverlayDataServiceConnectionInitializedCondition.signalAll();
            } finally {
                mOverlayDataServiceConnectionStateLock.unlock();
            }
        }

    };

    /**
     * Same role as the overlay data service flag, for the loading service used by obtainGeoData.
     */
    private boolean mConnectingToGeoDataLoadingService;

    /**
     * Guarded by the connection state lock. Set once bindService has been called.
     */
    private boolean mGeoDataLoadingServiceBound;

    private final Lock mGeoDataLoadingServiceConnectionStateLock = new ReentrantLock();

    private final Condition mGeoDataLoadingServiceConnectionInitializedCondition = mGeoDataLoadingServiceConnectionStateLock
            .newCondition();

    private final AtomicReference<IGeoDataLoadingService> mGeoDataLoadingServiceRef = new AtomicReference<>();

    /**
     * Same publish-and-signal pattern as the overlay data service connection, for the service that
     * downloads geo data into files.
     */
    private final ServiceConnection mGeoDataLoadingServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceDisconnected :: name = " + name.toString());
            }
            try {
                mGeoDataLoadingServiceConnectionStateLock.lock();
                mGeoDataLoadingServiceRef.set(null);
            } finally {
                mGeoDataLoadingServiceConnectionStateLock.unlock();
            }
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceConnected :: name = " + name.toString());
            }
            try {
                mGeoDataLoadingServiceConnectionStateLock.lock();
                mGeoDataLoadingServiceRef.set(IGeoDataLoadingService.Stub.asInterface(service));
                mConnectingToGeoDataLoadingService = false;
                mGeoDataLoadingServiceConnectionInitializedCondition.signalAll();
            } finally {
                mGeoDataLoadingServiceConnectionStateLock.unlock();
            }
        }

    };

    /**
     * NONE means not fetched yet, so a new listener triggers a poll; UPDATED means a collection
     * should be cached; UPDATE_FAILED and DISABLED are replayed as the matching callbacks.
     */
    private enum GeoDataPollingState {

        NONE, UPDATED, UPDATE_FAILED, DISABLED

    }

    /**
     * The executor and pool are created under their lock; the polling thread starts last and
     * creates its handler asynchronously, so early schedule calls block in
     * waitForGeoDataPollingHandlerIfNecessary until the handler exists.
     */
    GeoOverlayDataProviderImpl(final Context context,
            final WSIMapSettingsManager mapSettingsManager) {
        mContext = context;
        mMapSettingsManager = mapSettingsManager;
        mSettings = mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class);
        mGeoDataCollectionHolder = new GeoDataCollectionHolder();
        try {
            mGeoDataRequestExecutorsStateLock.lock();
            // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
            mGeoDataRequestExecutors = (ThreadPoolExecutor) Executors
                    .newFixedThreadPool(GEO_DATA_REQUEST_EXECUTORS_COUNT);
            mGeoDataRequestInstancesPool = InstancesPoolFactory
                    .createInstancesPool(GEO_DATA_REQUEST_INSTANCES_POOL,
                            new GeoDataRequestInstancesPoolDelegate());
        } finally {
            mGeoDataRequestExecutorsStateLock.unlock();
        }
        // The thread keeps a reference to this provider so it can install the handler once its
        // looper is ready.
        mGeoDataPollingThread = new GeoDataPollingHandlerThreadImpl(this);
        mGeoDataPollingThread.start();
    }

    @Override
    public void registerGeoOverlayUpdateListener(final GeoOverlayUpdateListener listener) {
        // Adding and replaying under the same monitor the notify methods use means the listener
        // receives the full current state before any new event.
        synchronized (mGeoOverlayUpdateListeners) {
            mGeoOverlayUpdateListeners.add(listener);
            // Besides calling back, the replay schedules immediate polls for overlays still in
            // NONE.
            notifyCurrentGeoOverlaysState(listener);
        }
    }

    @Override
    public void unregisterGeoOverlayUpdateListener(final GeoOverlayUpdateListener listener) {
        synchronized (mGeoOverlayUpdateListeners) {
            // Once the last listener is removed, handleMessage stops polling and resets each
            // overlay it sees to NONE.
            mGeoOverlayUpdateListeners.remove(listener);
        }
    }

    @Override
    public void startDataProcessing() {
        // Union of the non-GL overlays and the additional overlays from settings; an identifier
        // present in both appears once.
        final Set<String> allOverlayIdentifiers = new HashSet<String>();
        allOverlayIdentifiers.addAll(mSettings.getGeoOverlays().getNonGLGeoOverlayIdentifiers());
        allOverlayIdentifiers.addAll(mSettings.getAdditionalGeoOverlays().keySet());
        final Set<String> disabledOverlays = new HashSet<String>();
        for(final Map.Entry<String, Boolean> state : mGeoOverlaysOnOffStates.entrySet()) {
            if (state.getValue() && !allOverlayIdentifiers.contains(state.getKey())) {
                disabledOverlays.add(state.getKey());
            }
        }
        // Both maps are rebuilt from scratch, so an identifier no longer in the settings drops out
        // of polling and state replay.
        mGeoOverlaysOnOffStates.clear();
        mGeoOverlaysDownloadStates.clear();
        for (final String overlayIdentifier : allOverlayIdentifiers) {
            // An overlay that settings report as disabled starts as FALSE with state DISABLED, so
            // listeners are told it is disabled rather than polled.
            final boolean isOverlayEnabled = mSettings.isOverlayEnabled(overlayIdentifier)
                    && !disabledOverlays.contains(overlayIdentifier);
            mGeoOverlaysOnOffStates.put(overlayIdentifier, isOverlayEnabled ? Boolean.TRUE : Boolean.FALSE);
            mGeoOverlaysDownloadStates.put(overlayIdentifier, isOverlayEnabled ? GeoDataPollingState.NONE
                    : GeoDataPollingState.DISABLED);
        }
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "startDataProcessing :: GEO overlay on / off states = " + mGeoOverlaysOnOffStates
                    + "; GEO overlay download states = " + mGeoOverlaysDownloadStates);
        }
        // Queues an immediate poll for every overlay just marked TRUE.
        updateGeoOverlays();
    }

    @Override
    public void stopDataProcessing() {
        // Removes queued polls for every known overlay; the handler and polling thread stay alive,
        // so later schedule calls work again.
        try {
            mGeoDataPollingHandlerStateLock.lock();
            if (mGeoDataPollingHandler != null) {
                for (final String overlayIdentifier : mGeoOverlaysOnOffStates.keySet()) {
                    mGeoDataPollingHandler.removeMessages(getGeoOverlayPollingId(overlayIdentifier).intValue());
                }
            }
        } finally {
            mGeoDataPollingHandlerStateLock.unlock();
        }
        // cancel only sets a flag; a running request sees it at its next isCanceled check and then
        // skips its notification.
        synchronized (mActiveGeoDataRequests) {
            for (final GeoDataRequest request : mActiveGeoDataRequests.values()) {
                request.cancel();
            }
            mActiveGeoDataRequests.clear();
        }
        // Wakes request threads blocked waiting for a connection. They leave the wait loop with no
        // service reference and end without a URL or data; the binding itself stays in place.
        try {
            mOverlayDataServiceConnectionStateLock.lock();
            mConnectingToOverlayDataService = false;
            mOverlayDataServiceConnectionInitializedCondition.signalAll();
        } finally {
            mOverlayDataServiceConnectionStateLock.unlock();
        }
        try {
            mGeoDataLoadingServiceConnectionStateLock.lock();
            mConnectingToGeoDataLoadingService = false;
            mGeoDataLoadingServiceConnectionInitializedCondition.signalAll();
        } finally {
            mGeoDataLoadingServiceConnectionStateLock.unlock();
        }
    }

    @Override
    public void release() {
        try {
            mGeoDataRequestExecutorsStateLock.lock();
            if (mGeoDataRequestExecutors != null) {
                // shutdownNow interrupts running tasks, and GeoDataRequest.isCanceled also returns
                // true for an interrupted thread.
                mGeoDataRequestExecutors.shutdownNow();
                mGeoDataRequestExecutors = null;
            }
            if (mGeoDataRequestInstancesPool != null && !mGeoDataRequestInstancesPool.isReleased()) {
                mGeoDataRequestInstancesPool.release();
                mGeoDataRequestInstancesPool = null;
            }
        } finally {
            mGeoDataRequestExecutorsStateLock.unlock();
        }
        // With the map cleared and the counter reset, any later scheduling assigns fresh IDs
        // starting at 1 again.
        mGeoOverlayPollingMsgIds.clear();
        mLastGeoOverlayPollingMsgId = 0;

        try {
            mOverlayDataServiceConnectionStateLock.lock();
            // Unbound whenever bindService was called, even if the connection has not arrived yet.
            if (mOverlayDataServiceBound) {
                mContext.unbindService(mOverlayDataServiceConnection);
                mOverlayDataServiceBound = false;
            }
            mConnectingToOverlayDataService = false;
        } finally {
            mOverlayDataServiceConnectionStateLock.unlock();
        }

        try {
            mGeoDataLoadingServiceConnectionStateLock.lock();
            if (mGeoDataLoadingServiceBound) {
                mContext.unbindService(mGeoDataLoadingServiceConnection);
                mGeoDataLoadingServiceBound = false;
            }
            mConnectingToGeoDataLoadingService = false;
        } finally {
            mGeoDataLoadingServiceConnectionStateLock.unlock();
        }

        try {
            mGeoDataPollingHandlerStateLock.lock();
            if (mGeoDataPollingThread != null) {
                // Nulling the handler first makes later schedule calls do nothing. Releasing the
                // callback makes any message still delivered a no-op.
                mGeoDataPollingHandler = null;
                if (mGeoDataPollingHandlerCallback != null) {
                    mGeoDataPollingHandlerCallback.release();
                    mGeoDataPollingHandlerCallback = null;
                }
                // HandlerThread.quit returns false when the thread has no looper yet; that case is
                // only logged.
                if (!mGeoDataPollingThread.quit()) {
                    if (MapConfigInfo.DEBUG) {
                        Log.e(TAG, "release :: failed to stop GEO data polling thread");
                    }
                }
                // Detaching the provider from the thread makes a late onLooperPrepared skip
                // handler creation.
                mGeoDataPollingThread.release();
                mGeoDataPollingThread = null;
                // Waiters wake and leave their loop because the handler and thread are now null.
                mGeoDataPollingHandlerInitializedCondition.signalAll();
            }
        } finally {
            mGeoDataPollingHandlerStateLock.unlock();
        }
        mContext = null;
    }

    /**
     * Replaces any pending delayed poll of each active overlay with an immediate one.
     */
    @Override
    public void updateGeoOverlays() {
        for (final Map.Entry<String, Boolean> onOffState : mGeoOverlaysOnOffStates.entrySet()) {
            final Boolean enabled = onOffState.getValue();
            if (enabled != null && enabled.booleanValue()) {
                final String overlayIdentifier = onOffState.getKey();
                schedulePollingUpdatesNow(overlayIdentifier);
            }
        }
    }

    /**
     * Ignores null and any overlay that is unknown or currently off.
     */
    @Override
    public void updateGeoOverlay(GeoOverlay geoOverlay) {
        if (geoOverlay != null) {
            final String overlayIdentifier = geoOverlay.getOverlayIdentifier();
            final Boolean enabled = mGeoOverlaysOnOffStates.get(overlayIdentifier);
            if (enabled != null && enabled.booleanValue()) {
                schedulePollingUpdatesNow(overlayIdentifier);
            }
        }
    }

    /**
     * Brings the on/off map in line with current settings. A newly enabled overlay, or an enabled
     * category-based one whose category may have changed, is reset to NONE and polled now. A newly
     * disabled overlay loses its queued poll and in-flight request and is reported disabled.
     * Overlays that stay off are left alone.
     */
    @Override
    public void updateGeoOverlaysConfiguration() {
        for (final Map.Entry<String, Boolean> onOffState : mGeoOverlaysOnOffStates.entrySet()) {
            final String overlayIdentifier = onOffState.getKey();
            final GeoOverlay geoOverlay = mSettings.getGeoOverlay(overlayIdentifier);
            // The settings are expected to return an overlay for every identifier in the map; the
            // result is dereferenced directly.
            final GeoDataType overlayGeoDataType = geoOverlay.getType();
            if (mSettings.isOverlayEnabled(overlayIdentifier)) {
                if (!onOffState.getValue().booleanValue() || geoOverlay.isCategoryBased()) {
                    // setValue on the entry being iterated does not change the map's structure, so
                    // the loop continues normally.
                    onOffState.setValue(Boolean.TRUE);
                    mGeoOverlaysDownloadStates.put(overlayIdentifier, GeoDataPollingState.NONE);
                    schedulePollingUpdatesNow(overlayIdentifier);
                }
            } else if (onOffState.getValue().booleanValue()) {
                try {
                    mGeoDataPollingHandlerStateLock.lock();
                    if (mGeoDataPollingHandler != null) {
                        mGeoDataPollingHandler.removeMessages(getGeoOverlayPollingId(overlayIdentifier).intValue());
                    }
                } finally {
                    mGeoDataPollingHandlerStateLock.unlock();
                }
                cancelGeoDataRequest(overlayIdentifier);
                // State write and callbacks run under the listener monitor, matching the notify
                // methods, so a replay to a new listener cannot interleave with them.
                synchronized (mGeoOverlayUpdateListeners) {
                    mGeoOverlaysDownloadStates.put(overlayIdentifier, GeoDataPollingState.DISABLED);
                    for (final GeoOverlayUpdateListener listener : mGeoOverlayUpdateListeners) {
                        listener.onGeoOverlayDisabled(overlayGeoDataType, overlayIdentifier);
                    }
                }
                onOffState.setValue(Boolean.FALSE);
            }
        }
    }

    /**
     * Stores the new region and zoom, then re-polls only the enabled overlays whose data type
     * depends on the visible area.
     */
    @Override
    public void onCameraChanged(final WSIMapCameraPosition wsiMapCameraPosition) {
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "onCameraChanged :: wsiMapCameraPosition = " + wsiMapCameraPosition);
        }
        mVisibleMapAreaRegion = wsiMapCameraPosition.getVisibleRegion();
        mMapZoomLevel = wsiMapCameraPosition.getZoom();
        updateMapVisibleAreaDependentGeoOverlays();
    }

    /**
     * Only stores the size; no poll is triggered, and the next request built picks up the new
     * values.
     */
    @Override
    public void onWSIMapViewSizeChanged(final int width, final int height) {
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "onWSIMapViewSizeChanged :: width = " + width + ", height = " + height);
        }
        mMapViewWidthPixels = width;
        mMapViewHeightPixels = height;
    }

    /**
     * Runs on the polling thread from handleMessage. It builds and submits one request for the
     * overlay while holding the executor lock, and returns early once release has shut down the
     * executor or released the pool.
     */
    private void performUpdate(final String overlayIdentifier) {
        try {
            mGeoDataRequestExecutorsStateLock.lock();
            if (mGeoDataRequestInstancesPool == null || mGeoDataRequestInstancesPool.isReleased()
                    || mGeoDataRequestExecutors == null || mGeoDataRequestExecutors.isShutdown()) {
                if (MapConfigInfo.DEBUG) {
                    Log.w(TAG, "performUpdate :: ignoring update request for overlay identifier = "
                            + overlayIdentifier + "; GEO overlay data provider is released");
                }
                return;
            }
            final GeoOverlay geoOverlay = mSettings.getGeoOverlay(overlayIdentifier);
            final GeoOverlayCategory enabledCategory = mSettings.getEnabledGeoOverlayCategory(geoOverlay);
            // Cancels any older request for the same overlay, so it stops notifying at its next
            // cancellation check.
            cancelGeoDataRequest(overlayIdentifier);
            IGeoDataProvider dataProvider = geoOverlay.getDataProvider();
            String geoFeatureId = geoOverlay.getGeoFeatureId();
            final Map<String, String> urlParameters = new HashMap<String, String>();
            Map<String, String> dataProviderParameters = null;
            // A category-based overlay with a real enabled category uses that category's feature
            // ID, provider and parameters; otherwise the overlay's own definition parameters
            // apply.
            if (geoOverlay.isCategoryBased() && !GeoOverlayCategory.NONE.equals(enabledCategory)) {
                geoFeatureId = enabledCategory.getGeoFeatureId();
                dataProvider = enabledCategory.getDataProvider();
                dataProviderParameters = enabledCategory.getOverlayDefinition().getDataProviderParameters();
            } else {
                dataProviderParameters = geoOverlay.getOverlayDefinition().getDataProviderParameters();
            }                        
            // Definition parameters go in first, so additional parameters overwrite the same keys;
            // for example a definition value "1" and an additional value "2" for one key leave
            // "2".
            if (dataProviderParameters != null) {
                urlParameters.putAll(dataProviderParameters);                
            }
            final Map<String, String> additionalDataProviderParameters = geoOverlay.getAdditionalDataProviderParameters(); 
            if (additionalDataProviderParameters != null) {
                urlParameters.putAll(additionalDataProviderParameters);
            }
            // The provider may add parameters derived from the collection cached for this overlay
            // and category, which may not exist yet before the first successful fetch.
            dataProvider.putGeoDataRequestParams(urlParameters, mGeoDataCollectionHolder.getGeoDataCollection(
                    overlayIdentifier, enabledCategory == null ? null : enabledCategory.getOverlayIdentifier()));
            final GeoDataType geoDataType = geoOverlay.getType();            
            // Borrowed from the pool; run returns it in its finally block.
            final GeoDataRequest geoDataRequest = mGeoDataRequestInstancesPool.takeInstance();
            geoDataRequest.setGeoOverlayIdentifier(overlayIdentifier);
            geoDataRequest.setGeoOverlayCategoryIdentifier(enabledCategory != null
                    ? enabledCategory.getOverlayIdentifier() : null);
            geoDataRequest.setGeoDataType(geoDataType);
            geoDataRequest.setGeoOverlayFilter(geoOverlay.getFilter());
            geoDataRequest.setDeclutteringEnabled(geoOverlay.isUseDecluttering());
            // The overlay's polling interval doubles as the data expiration period passed to the
            // loading service.
            geoDataRequest.setDataExpirationPeriod(geoOverlay.getPollingIntervalInMilliseconds());
            geoDataRequest.setGeoFeatureId(geoFeatureId);
            geoDataRequest.setGeoDataProvider(dataProvider);
            geoDataRequest.setRequestGeoDataUrlParameters(urlParameters);
            // Overlays whose data type does not depend on the visible area always get the global
            // region.
            geoDataRequest.setMapVisibleRect(getVisibleMapRect(geoDataType));
            geoDataRequest.setZoomLevel(getMapZoomLevel());
            geoDataRequest.setMaViewWidth(mMapViewWidthPixels);
            geoDataRequest.setMapViewHeight(mMapViewHeightPixels);
            // Execute and registration share the monitor that the request's finally block uses, so
            // even a request that finishes at once cannot try to remove itself before it is
            // registered.
            synchronized (mActiveGeoDataRequests) {
                try {
                    mGeoDataRequestExecutors.execute(geoDataRequest);
                    mActiveGeoDataRequests.put(overlayIdentifier, geoDataRequest);
                } catch (final RejectedExecutionException ree) {
                    if (MapConfigInfo.DEBUG) {
                        Log.w(TAG, "performUpdate :: overlayIdentifier = " + overlayIdentifier
                                + "; GEO data reqeust rejected", ree);
                    }
                    notifyOnGeoOverlayUpdateFailed(geoOverlay.getType(), overlayIdentifier);
                }
            }
        } finally {
            mGeoDataRequestExecutorsStateLock.unlock();
        }
    }

    /**
     * Sets the cancel flag on the overlay's in-flight request and drops it from the map; with no
     * request registered, this does nothing.
     */
    private void cancelGeoDataRequest(final String geoOverlayIdentifier) {
        synchronized (mActiveGeoDataRequests) {
            final GeoDataRequest request = mActiveGeoDataRequests.get(geoOverlayIdentifier);
            if (request != null) {
                request.cancel();
            }
            mActiveGeoDataRequests.remove(geoOverlayIdentifier);
        }
    }

    /**
     * Only enabled overlays whose data type depends on the visible area are re-polled.
     */
    private void updateMapVisibleAreaDependentGeoOverlays() {
        for (final Map.Entry<String, Boolean> overlayEntry : mGeoOverlaysOnOffStates.entrySet()) {
            final String overlayIdentifier = overlayEntry.getKey();
            final GeoOverlay geoOverlay = mSettings.getGeoOverlay(overlayIdentifier);
            final GeoDataType geoDataType = geoOverlay.getType();
            if (geoDataType.isMapVisibleAreaDependent() && overlayEntry.getValue().booleanValue()) {
                schedulePollingUpdatesNow(overlayIdentifier);
            }
        }
    }

    /**
     * An area-dependent type gets the current camera region; any other type gets the global
     * region, so panning does not change its request.
     */
    private LatLngBounds getVisibleMapRect(final GeoDataType geoDataType) {
        return geoDataType.isMapVisibleAreaDependent() ? mVisibleMapAreaRegion
                : Constants.GLOBAL_MAP_VISIBLE_AREA_REGION;
    }

    private int getMapZoomLevel() {
        return mMapZoomLevel;
    }

    /**
     * Replays each overlay's state to one listener. NONE starts a poll instead of a callback.
     * UPDATED delivers the cached collection, or polls again when nothing is cached for the
     * current category. UPDATE_FAILED and DISABLED map to their callbacks.
     */
    private void notifyCurrentGeoOverlaysState(final GeoOverlayUpdateListener listener) {        
        for (final Map.Entry<String, GeoDataPollingState> state : mGeoOverlaysDownloadStates.entrySet()) {
            final String overlayIdentifier = state.getKey();
            final GeoOverlay geoOverlay = mSettings.getGeoOverlay(overlayIdentifier);
            final GeoOverlayCategory overlayCategory = mSettings.getEnabledGeoOverlayCategory(geoOverlay);
            switch (state.getValue()) {
            case NONE:
                schedulePollingUpdatesNow(overlayIdentifier);
                break;
            case UPDATED:
                // The cache is looked up with the currently enabled category, so a collection
                // cached under another category is not delivered.
                final GeoDataCollection collection = mGeoDataCollectionHolder.getGeoDataCollection(overlayIdentifier,
                        overlayCategory == null ? null : overlayCategory.getOverlayIdentifier());
                if (collection != null) {
                    listener.onGeoOverlayUpdated(geoOverlay.getType(), overlayIdentifier, collection);
                } else {
                    schedulePollingUpdatesNow(overlayIdentifier);
                }
                break;
            case UPDATE_FAILED:
                listener.onGeoOverlayUpdateFailed(geoOverlay.getType(), overlayIdentifier);
                break;
            case DISABLED:
                listener.onGeoOverlayDisabled(geoOverlay.getType(), overlayIdentifier);
                break;
            }
        }
    }

    /**
     * Waits for the handler, then replaces any queued poll for the overlay with an immediate one.
     * Removing before sending keeps at most one pending message per overlay, which is why each
     * overlay has a distinct ID. After release the handler is null and nothing is sent.
     */
    private void schedulePollingUpdatesNow(final String overlayIdentifier) {
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "schedulePollingUpdatesNow :: overlayIdentifie = " + overlayIdentifier);
        }
        waitForGeoDataPollingHandlerIfNecessary();
        try {
            mGeoDataPollingHandlerStateLock.lock();
            if (mGeoDataPollingHandler != null) {
                final int pollingId = getGeoOverlayPollingId(overlayIdentifier);
                mGeoDataPollingHandler.removeMessages(pollingId);
                final Message msg = Message.obtain();
                msg.what = pollingId;
                msg.obj = overlayIdentifier;
                mGeoDataPollingHandler.sendMessage(msg);
            }
        } finally {
            mGeoDataPollingHandlerStateLock.unlock();
        }
    }

    /**
     * Same replace-and-send as schedulePollingUpdatesNow but delayed; handleMessage calls it after
     * every poll, which forms the polling loop. For example, a 300000 ms interval queues the next
     * poll five minutes out unless an immediate poll replaces it first.
     */
    private void scheduleGeoDataPollingUpdates(final String overlayIdentifier, final long delay) {
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "scheduleGeoDataPollingUpdates :: overlayIdentifie = " + overlayIdentifier);
        }
        waitForGeoDataPollingHandlerIfNecessary();
        try {
            mGeoDataPollingHandlerStateLock.lock();
            if (mGeoDataPollingHandler != null) {
                final int pollingId = getGeoOverlayPollingId(overlayIdentifier);
                mGeoDataPollingHandler.removeMessages(pollingId);
                final Message msg = Message.obtain();
                msg.what = pollingId;
                msg.obj = overlayIdentifier;
                mGeoDataPollingHandler.sendMessageDelayed(msg, delay);
            }
        } finally {
            mGeoDataPollingHandlerStateLock.unlock();
        }
    }

    /**
     * Blocks while the handler is missing and the polling thread exists and is alive. It returns
     * once onLooperPrepared installs the handler, once release removes the thread, or on
     * interrupt, after which the caller finds the handler as it is, possibly null.
     */
    private void waitForGeoDataPollingHandlerIfNecessary() {
        try {
            mGeoDataPollingHandlerStateLock.lock();
            while (mGeoDataPollingHandler == null && mGeoDataPollingThread != null
                    && mGeoDataPollingThread.isAlive()) {
                try {
                    mGeoDataPollingHandlerInitializedCondition.await();
                } catch (final InterruptedException ie) {
                    if (MapConfigInfo.DEBUG) {
                        Log.e(TAG, "waitForGeoDataPollingHandlerIfNecessary :: interrupted while "
                                + "waiting for GEO data polling handler", ie);
                    }
                    break;
                }
            }
        } finally {
            mGeoDataPollingHandlerStateLock.unlock();
        }
    }

    /**
     * Assigns IDs lazily in first-use order; for example the first overlay asked about gets 1 and
     * the second gets 2, and an overlay keeps its ID until release clears the map.
     */
    private Integer getGeoOverlayPollingId(final String overlayIdentifier) {
        Integer pollingMsgId = mGeoOverlayPollingMsgIds.get(overlayIdentifier);
        if (pollingMsgId == null) {
            ++mLastGeoOverlayPollingMsgId;
            pollingMsgId = Integer.valueOf(mLastGeoOverlayPollingMsgId);
            mGeoOverlayPollingMsgIds.put(overlayIdentifier, pollingMsgId);
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "getGeoOverlayPollingId :: generated new polling message ID; "
                        + "overlayIdentifier = " + overlayIdentifier + "; pollingMsgId = " + pollingMsgId);
            }
        }
        return pollingMsgId;
    }

    /**
     * Called from executor threads or performUpdate; recording the state and calling every
     * listener under the listener monitor keeps this fan-out from interleaving with a replay to a
     * newly registered listener.
     */
    private void notifyOnGeoOverlayUpdateFailed(final GeoDataType dataType, final String overlayIdentifier) {
        synchronized (mGeoOverlayUpdateListeners) {
            mGeoOverlaysDownloadStates.put(overlayIdentifier, GeoDataPollingState.UPDATE_FAILED);
            for (final GeoOverlayUpdateListener listener : mGeoOverlayUpdateListeners) {
                listener.onGeoOverlayUpdateFailed(dataType, overlayIdentifier);
            }
        }
    }

    /**
     * Same locking as the failure path; the UPDATED state is what lets a later listener receive
     * the cached collection.
     */
    private void notifyOnGeoOverlayUpdated(final GeoDataType dataType, final String overlayIdentifier,
            final GeoDataCollection collection) {
        synchronized (mGeoOverlayUpdateListeners) {
            mGeoOverlaysDownloadStates.put(overlayIdentifier, GeoDataPollingState.UPDATED);
            for (final GeoOverlayUpdateListener listener : mGeoOverlayUpdateListeners) {
                listener.onGeoOverlayUpdated(dataType, overlayIdentifier, collection);
            }
        }
    }

    /**
     * A pooled task whose fields performUpdate sets before submission; restoreInitialState resets
     * them when the pool takes it back.
     */
    private class GeoDataRequest implements Runnable {

        private final String mTag = GeoDataRequest.class.getSimpleName();

        private String mGeoOverlayIdentifier;

        private String mGeoOverlayCategoryIdentifier;

        private GeoDataType mGeoDataType;

        private GeoOverlayFilter mGeoOverlayFilter;

        private boolean mDeclutteringEnabled;

        private long mDataExpirationPeriod;

        private String mGeoFeatureId;

        private IGeoDataProvider mGeoDataProvider;

        private Map<String, String> mRequestGeoDataUrlParameters;

        private LatLngBounds mMapVisibleRect;

        private int mZoomLevel;

        private int mMapViewWidthPixels;

        private int mMapViewHeightPixels;

        private boolean mCanceled;

        /**
         * Reused for both service calls and cleared on reset, so parameters never carry over
         * between requests.
         */
        private final Bundle mParamsBundle = new Bundle();

        /**
         * Checks cancellation before and after each blocking step: building the URL, downloading,
         * and caching. An empty URL or missing data counts as failure unless cancelled. Exceptions
         * are only logged and produce no listener callback.
         */
        @Override
        public void run() {
            try {
                if (!isCanceled()) {
                    final String requestGeoDataUrl = getRequestGeoDataUrl();
                    if (MapConfigInfo.DEBUG) {
                        Log.d(mTag, "run :: " + mGeoDataType + "; requestGeoDataUrl [" + requestGeoDataUrl + "]");
                    }
                    if (!isCanceled()) {
                        if (!TextUtils.isEmpty(requestGeoDataUrl)) {
                            final GeoDataCollection geoData = obtainGeoData(requestGeoDataUrl);
                            if (MapConfigInfo.DEBUG) {
                                Log.d(mTag, "run :: geoData = " + geoData);
                            }
                            if (!isCanceled()) {
                                if (geoData != null) {
                                    // The collection is cached before listeners are notified, so a
                                    // cancel between the two leaves the cache updated without a
                                    // callback.
                                    mGeoDataCollectionHolder.putGeoDataCollection(mGeoOverlayIdentifier,
                                            mGeoOverlayCategoryIdentifier, geoData);
                                    if (!isCanceled()) {
                                        notifyOnGeoOverlayUpdated(mGeoDataType, mGeoOverlayIdentifier, geoData);
                                    }
                                } else if (!isCanceled()) {
                                    notifyOnGeoOverlayUpdateFailed(mGeoDataType, mGeoOverlayIdentifier);
                                }
                            }
                        } else if (!isCanceled()) {
                            notifyOnGeoOverlayUpdateFailed(mGeoDataType, mGeoOverlayIdentifier);
                        }
                    }
                }
            } catch (final Exception e) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "run :: failed to get GEO data; GEO overlay identifier [" + mGeoOverlayIdentifier
                            + "]; GEO overlay category identifier [" + mGeoOverlayCategoryIdentifier + "]", e);
                }

            } finally {
                // Removes the map entry only if it still points to this request, so a newer
                // request that performUpdate registered for the overlay stays in place.
                synchronized (mActiveGeoDataRequests) {
                    final GeoDataRequest request = mActiveGeoDataRequests.get(mGeoOverlayIdentifier);
                    if (this == request) {
                        mActiveGeoDataRequests.remove(mGeoOverlayIdentifier);
                    }
                }
                // The instance goes back to the pool unless release has already released the pool.
                if (mGeoDataRequestInstancesPool != null && !mGeoDataRequestInstancesPool.isReleased()) {
                    mGeoDataRequestInstancesPool.notifyInstanceNotInUse(this);
                }
            }
        }

        /**
         * The first caller binds the overlay data service and the others wait until it connects or
         * the connecting flag is cleared. The provider and its specific parameters go into the
         * bundle, the service returns a feature, and the provider turns that feature into a URL.
         * It returns null on interrupt, with no service, on a remote error or when no feature
         * comes back.
         */
        private String getRequestGeoDataUrl() {
            try {
                mOverlayDataServiceConnectionStateLock.lock();
                if (mOverlayDataServiceRef.get() == null) {
                    if (!mConnectingToOverlayDataService) {
                        mConnectingToOverlayDataService = true;
                        mContext.bindService(OverlayDataService.obtainBindIntent(mContext),
                                mOverlayDataServiceConnection, Context.BIND_AUTO_CREATE);
                        // Marked bound immediately after bindService, so release unbinds even if
                        // the connection has not arrived yet.
                        mOverlayDataServiceBound = true;
                    }
                    // The loop rechecks both conditions after each wake-up, covering spurious
                    // wake-ups and the case where stopDataProcessing clears the flag.
                    while (mOverlayDataServiceRef.get() == null && mConnectingToOverlayDataService) {
                        mOverlayDataServiceConnectionInitializedCondition.await();
                    }
                }
            } catch (final InterruptedException ie) {
                if (MapConfigInfo.DEBUG) {
                    Log.d(mTag, "getRequestGeoDataUrl :: interrupted", ie);
                }
                return null;
            } finally {
                mOverlayDataServiceConnectionStateLock.unlock();
            }
            mParamsBundle.putParcelable(OverlayDataService.GEO_DATA_PROVIDER_PARAM, mGeoDataProvider);
            // A failure while adding the provider's specific parameters is only logged; the
            // request continues with whatever the bundle already holds.
            try {
                mGeoDataProvider.putGeoFeaturesRequestParams(mParamsBundle, mMapSettingsManager);
            } catch (final Exception e) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(TAG, "getRequestGeoDataUrl :: failed to put GEO overlay data provider "
                            + "specific parameters to bundle");
                }
            }
            Bundle result = null;
            final IOverlayDataService overlayDataService = mOverlayDataServiceRef.get();
            if (overlayDataService != null) {
                try {
                    result = overlayDataService.getGeoFeature(mGeoFeatureId, mGeoOverlayIdentifier, mParamsBundle);
                } catch (final RemoteException re) {
                    if (MapConfigInfo.DEBUG) {
                        Log.e(mTag, "getRequestGeoDataUrl :: failed to get GEO feature; "
                                + "GEO overlay id [" + mGeoOverlayIdentifier + "]", re);
                    }
                }
            }
            if (result != null) {
                // Setting this class's loader before getParcelable lets the bundle rebuild the
                // app's own Parcelable feature class.
                result.setClassLoader(GeoOverlayDataProviderImpl.class.getClassLoader());
                final IGeoFeature geoFeature = result.getParcelable(OverlayDataService.GEO_FEATURE_PARAM);
                if (geoFeature != null) {
                    try {
                        return mGeoDataProvider.getGeoDataRequestUrl(geoFeature, mMapVisibleRect,
                                mMapViewWidthPixels, mMapViewHeightPixels, mZoomLevel,
                                mMapSettingsManager, mRequestGeoDataUrlParameters); 
                    } finally {
                        geoFeature.release();
                    }
                }
            } else {
                if (MapConfigInfo.DEBUG) {
                    Log.d(mTag, "getRequestGeoDataUrl :: failed to get GEO feature; "
                            + "GEO overlay id [" + mGeoOverlayIdentifier + "]");
                }
            }
            return null;
        }

        /**
         * Uses the same bind-and-wait pattern for the loading service, which returns the path of a
         * file holding a parcelled collection. It returns null on interrupt, cancellation, with no
         * service, on a remote error, for an empty path or when reading the file fails.
         */
        private GeoDataCollection obtainGeoData(final String requestGeoDataUrl) {
            String geoDataFilePath = null;
            try {
                mGeoDataLoadingServiceConnectionStateLock.lock();
                if (mGeoDataLoadingServiceRef.get() == null) {
                    if (!mConnectingToGeoDataLoadingService) {
                        mConnectingToGeoDataLoadingService = true;
                        mContext.bindService(GeoDataLoadingService.obtainBindIntent(mContext),
                                mGeoDataLoadingServiceConnection, Context.BIND_AUTO_CREATE);
                        mGeoDataLoadingServiceBound = true;
                    }
                    while (mGeoDataLoadingServiceRef.get() == null && mConnectingToGeoDataLoadingService) {
                        mGeoDataLoadingServiceConnectionInitializedCondition.await();
                    }
                }
            } catch (final InterruptedException ie) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "obtainGeoData :: interrupter", ie);
                }
                return null;
            } finally {
                mGeoDataLoadingServiceConnectionStateLock.unlock();
            }
            if (!isCanceled()) {
                mParamsBundle.putParcelable(GeoDataLoadingService.PARAM_GEO_DATA_PROVIDER, mGeoDataProvider);
                final IGeoDataLoadingService geoDataLoadingServive = mGeoDataLoadingServiceRef.get();
                if (geoDataLoadingServive != null) {
                    try {
                        geoDataFilePath = geoDataLoadingServive.obtainGeoData(mGeoOverlayIdentifier,
                                mGeoOverlayCategoryIdentifier, mGeoDataType.getId(), requestGeoDataUrl,
                                mDeclutteringEnabled, mGeoOverlayFilter, mDataExpirationPeriod, mParamsBundle);
                    } catch (final RemoteException re) {
                        if (MapConfigInfo.DEBUG) {
                            Log.e(mTag, "obtainGeoData :: failed to request GEO data; GEO overlay identifier ["
                                    + mGeoOverlayIdentifier + "]; GEO overlay category identifier ["
                                    + mGeoOverlayCategoryIdentifier + "]", re);
                        }
                    }
                }
            }
            GeoDataCollection retrievedGeoData = null;
            if (!TextUtils.isEmpty(geoDataFilePath)) {
                final Parcel parcel = Parcel.obtain();
                try {
                    final byte[] parcelBytes = IOUtils.readBytes(geoDataFilePath);
                    parcel.unmarshall(parcelBytes, 0, parcelBytes.length);
                    // unmarshall leaves the read position at the end of the data, so it must be
                    // rewound before readParcelable.
                    parcel.setDataPosition(0);
                    retrievedGeoData = parcel.readParcelable(GeoOverlayDataProviderImpl.class.getClassLoader());
                } catch (final Exception e) {
                    if (MapConfigInfo.DEBUG) {
                        Log.e(TAG, "obtainGeoData :: failed to read GEO data file [" + geoDataFilePath + "]", e);
                    }
                } finally {
                    // Recycling in finally returns the Parcel to the platform pool on both success
                    // and failure.
                    parcel.recycle();
                }
            }
            return retrievedGeoData;
        }

        /**
         * Called from other threads by stopDataProcessing and cancelGeoDataRequest, so the flag is
         * accessed only inside synchronized methods.
         */
        private synchronized void cancel() {
            mCanceled = true;
        }

        /**
         * Also true when the running thread is interrupted, which covers executor shutdown by
         * release.
         */
        private synchronized boolean isCanceled() {
            return mCanceled || Thread.currentThread().isInterrupted();
        }

        private void setGeoOverlayIdentifier(final String geoOverlayIdentifier) {
            mGeoOverlayIdentifier = geoOverlayIdentifier;
        }

        private void setGeoOverlayCategoryIdentifier(String geoOverlayCategoryIdentifier) {
            mGeoOverlayCategoryIdentifier = geoOverlayCategoryIdentifier;
        }

        private void setGeoDataType(final GeoDataType geoDataType) {
            mGeoDataType = geoDataType;
        }

        private void setGeoOverlayFilter(final GeoOverlayFilter geoOverlayFilter) {
            mGeoOverlayFilter = geoOverlayFilter;
        }

        private void setDeclutteringEnabled(final boolean declutteringEnabled) {
            mDeclutteringEnabled = declutteringEnabled;
        }

        private void setDataExpirationPeriod(final long dataExpirationPeriod) {
            mDataExpirationPeriod = dataExpirationPeriod;
        }

        private void setGeoFeatureId(final String geoFeatureId) {
            mGeoFeatureId = geoFeatureId;
        }

        private void setGeoDataProvider(final IGeoDataProvider geoDataProvider) {
            mGeoDataProvider = geoDataProvider;
        }

        private void setRequestGeoDataUrlParameters(final Map<String, String> requestGeoDataUrlParameters) {
            mRequestGeoDataUrlParameters = requestGeoDataUrlParameters;
        }

        private void setMapVisibleRect(LatLngBounds mapVisibleRect) {
            mMapVisibleRect = mapVisibleRect;
        }

        private void setZoomLevel(int zoomLevel) {
            mZoomLevel = zoomLevel;
        }

        private void setMaViewWidth(final int pixels) {
            mMapViewWidthPixels = pixels;
        }

        private void setMapViewHeight(final int pixels) {
            mMapViewHeightPixels = pixels;
        }

        /**
         * Resets every field, including mCanceled and the bundle, so a reused instance starts with
         * nothing from its previous request.
         */
        private void restoreInitialState() {
            mGeoOverlayIdentifier = null;
            mGeoOverlayCategoryIdentifier = null;
            mGeoDataType = null;
            mGeoOverlayFilter = null;
            mDeclutteringEnabled = false;
            mDataExpirationPeriod = 0;
            mGeoFeatureId = null;
            mGeoDataProvider = null;
            mRequestGeoDataUrlParameters = null;
            mMapVisibleRect = null;
            mZoomLevel = 0;
            mMapViewWidthPixels = 0;
            mMapViewHeightPixels = 0;
            mCanceled = false;
            mParamsBundle.clear();
        }

    }

    /**
     * Adapts GeoDataRequest to the instances pool: it creates new requests, resets returned ones
     * through restoreInitialState and names the pool.
     */
    private class GeoDataRequestInstancesPoolDelegate implements InstancesPoolDelegate<GeoDataRequest> {

        @Override
        public GeoDataRequest createInstance() {
            return new GeoDataRequest();
        }

        @Override
        public void restoreInstanceInitialState(final GeoDataRequest geoDataRequest) {
            geoDataRequest.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return GEO_DATA_REQUEST_ISNTANCES_POOL_NAME;
        }

    }

    /**
     * A static nested class with an explicit provider reference that release clears, so the thread
     * stops touching the provider after teardown.
     */
    private static class GeoDataPollingHandlerThreadImpl extends HandlerThread {

        private GeoOverlayDataProviderImpl mAssociatedProvider;

        private GeoDataPollingHandlerThreadImpl(final GeoOverlayDataProviderImpl associatedProvider) {
            super(GeoDataPollingHandlerThreadImpl.class.getSimpleName());
            mAssociatedProvider = associatedProvider;
        }

        @Override
        protected synchronized void onLooperPrepared() {
            if (mAssociatedProvider != null) {
                try {
                    mAssociatedProvider.mGeoDataPollingHandlerStateLock.lock();
                    mAssociatedProvider.mGeoDataPollingHandlerCallback
                            = new GeoDataPollingHandlerCallbackImpl(mAssociatedProvider);
                    mAssociatedProvider.mGeoDataPollingHandler
                            = new Handler(mAssociatedProvider.mGeoDataPollingHandlerCallback);
                    mAssociatedProvider.mGeoDataPollingHandlerInitializedCondition.signalAll();
                } finally {
                    mAssociatedProvider.mGeoDataPollingHandlerStateLock.unlock();
                }
            }
        }

        private synchronized void release() {
            mAssociatedProvider = null;
        }

    }

    /**
     * Handles poll messages on the polling thread. With listeners it runs performUpdate and queues
     * the next poll, which keeps the loop going. Without listeners it sets the overlay to NONE and
     * queues nothing, so the next registration's replay restarts polling.
     */
    private static class GeoDataPollingHandlerCallbackImpl implements Handler.Callback {

        private GeoOverlayDataProviderImpl mAssociatedProvider;

        private GeoDataPollingHandlerCallbackImpl(final GeoOverlayDataProviderImpl associatedProvider) {
            mAssociatedProvider = associatedProvider;
        }

        @Override
        public synchronized boolean handleMessage(final Message msg) {
            final String overlayIdentifier = (String) msg.obj;
            if (MapConfigInfo.DEBUG) {
                Log.i(TAG, "handleMessage :: going to update the geo data for overlay " + overlayIdentifier);
            }
            if (mAssociatedProvider != null) {
                if (!mAssociatedProvider.mGeoOverlayUpdateListeners.isEmpty()) {
                    mAssociatedProvider.performUpdate(overlayIdentifier);
                    // Every poll queues the next one after the overlay's polling interval; the
                    // settings must return an overlay for this identifier.
                    mAssociatedProvider.scheduleGeoDataPollingUpdates(overlayIdentifier, mAssociatedProvider.
                            mSettings.getGeoOverlay(overlayIdentifier).getPollingIntervalInMilliseconds());
                } else {
                    mAssociatedProvider.mGeoOverlaysDownloadStates.put(overlayIdentifier, GeoDataPollingState.NONE);
                    if (MapConfigInfo.DEBUG) {
                        Log.w(TAG, "handleMessage :: skip update as there are no interested listeners; " 
                                + "overlayIdentifier = " + overlayIdentifier);
                    }
                }
            }
            // Returning true tells the Handler that the message was consumed.
            return true;
        }

        /**
         * Synchronized with handleMessage, so after this returns no message can reach the
         * provider.
         */
        private synchronized void release() {
            mAssociatedProvider = null;
        }

    }

}
