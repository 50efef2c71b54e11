/*
 * Supplies raster map overlay tiles by keeping the active raster layer's tile maps current and
 * answering per-tile image requests. Settings changes, received while polling is resumed, install
 * a pooled callback on a DataPollingThread. Each poll hands the latest settings to a single worker
 * thread. The worker binds to OverlayDataService, applies the settings to the state holder and
 * tiles provider, requests tile maps over the binder and notifies listeners. Tile image requests
 * block while a worker update is in progress, then build a pooled descriptor from the state holder
 * and ask the tiles provider for the image. release tears everything down and wakes threads
 * waiting on either lock condition.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.dataprovider.IOverlayDataService;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataService;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.belronor.android.framework.utils.polling.DataPollingThread;
import com.belronor.android.framework.utils.polling.DataPollingThreadCallback;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as the provider, as the holder of tile-update failure listeners and as the settings
 * listener; the constructor hands this instance to the tiles provider.
 */
class RasterLayerDataProviderImpl implements RasterLayerDataProvider, OnRasterLayerTilesUpdateFailedListenersHolder,
	OnRasterLayerSettingsChangedListener {

	// DEBUG
	private static final String TAG = RasterLayerDataProviderImpl.class.getSimpleName();

	/**
	 * The name and sizes are passed to InstancesPoolFactory for the polling-callback pool and the
	 * tile image descriptor pool.
	 */
	private static final String POLL_ACTIVE_LAYER_TILE_MAPS_CALLBACK_INSTANCES_POOL_NAME = "PollActiveLayerTileMapsCallbackInstancesPool";
	private static final int POLL_ACTIVE_LAYER_TILE_MAPS_CALLBACK_INSTANCES_POOL_SIZE = 5;
	private static final int WSI_MAP_TILE_DESCRIPTOR_INSTANCES_POOL_SIZE = 60;

	/**
	 * Both collaborators are held in atomic references so release can detach each one once with
	 * getAndSet(null) while other threads keep reading it. Every reader checks for null, because
	 * after release both references are empty.
	 */
	private final AtomicReference<ActiveRasterLayerStateHolder> mActiveRasterLayerStateHolderRef =
		new AtomicReference<ActiveRasterLayerStateHolder>();
	private final AtomicReference<RasterLayerTilesProvider> mRasterLayerTilesProviderRef =
		new AtomicReference<RasterLayerTilesProvider>();

	/**
	 * Created lazily on the first settings change that differs from the current one, and recreated
	 * there if it has died or been interrupted; it is null until then, so every use checks for it.
	 */
	private DataPollingThread mTileMapsPollingThread = null;
	/**
	 * True while the worker runs doUpdateTileMapsForActiveLayers. It is written under
	 * mUpdateTilesStateLock and awaited through mUpdateTilesRequestStateCondition, so tile
	 * requests wait until a running update has applied its settings and tile maps.
	 */
	private volatile boolean mOverlayDataRequestInProgress;
	private final Lock mUpdateTilesStateLock = new ReentrantLock();
	private final Condition mUpdateTilesRequestStateCondition = mUpdateTilesStateLock.newCondition();
	/**
	 * Guards the service reference, the bound flag and mServiceConnectedCondition. The worker
	 * awaits that condition after bindService until onServiceConnected or release signals it.
	 */
	private final Lock mServiceConnectionStateLock = new ReentrantLock();
	private final Condition mServiceConnectedCondition = mServiceConnectionStateLock.newCondition();
	private final ServiceConnection mOverlayDataServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "onServiceDisconnected :: name = " + name.toString());
			}

			try {
				mServiceConnectionStateLock.lock();
				// Clearing the reference makes the next update call bindService again and wait for
				// a fresh connection.
				mOverlayDataServiceRef.set(null);
			} finally {
				mServiceConnectionStateLock.unlock();
			}
		}

		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "onServiceConnected :: name = " + name.toString());
			}

			try {
				mServiceConnectionStateLock.lock();
				// asInterface wraps the binder in the AIDL proxy; signalAll wakes the worker
				// blocked in doUpdateTileMapsForActiveLayers.
				mOverlayDataServiceRef.set(IOverlayDataService.Stub.asInterface(service));
				mServiceConnectedCondition.signalAll();
			} finally {
				mServiceConnectionStateLock.unlock();
			}
		}

	};

	/**
	 * The callback currently installed on the polling thread, kept so it can be returned to its
	 * pool once a newer one replaces it.
	 */
	private PollActiveLayerTileMapsCallback mLastPollActiveLayerTileMapsCallback;

	private Context mContext;
	private WSIMapSettingsManager mMapSettingsManager;

	private final AtomicReference<IOverlayDataService> mOverlayDataServiceRef =
		new AtomicReference<IOverlayDataService>();
	/**
	 * Set first in release and checked by the worker and by tile requests, so work already under
	 * way stops binding, requesting and notifying.
	 */
	private volatile boolean mReleased = false;
	/**
	 * Guarded by the connection state lock. Set once bindService has been called.
	 */
	private boolean mOverlayDataServiceBound;

	/**
	 * LinkedHashSet keeps listeners in registration order and ignores duplicate registrations;
	 * each set is its own monitor for add, remove, clear and notification.
	 */
	private final Set<OnActiveRasterLayerStateChangedListener> mOnActiveRasterLayerStateChangedListeners =
		new LinkedHashSet<OnActiveRasterLayerStateChangedListener>();
	private final Set<OnRasterLayerTilesFrameChangedListener> mOnRasterLayerTilesFrameChangedListeners =
		new LinkedHashSet<OnRasterLayerTilesFrameChangedListener>();
	private final Set<OnRasterLayerTilesUpdateFailedListener> mOnRasterLayerTilesUpdateFailedListeners =
		new LinkedHashSet<OnRasterLayerTilesUpdateFailedListener>();

	/**
	 * The delegates create new pooled instances and reset them to their initial state.
	 */
	private final InstancesPoolDelegate<WSIMapTileImageDescriptorImpl> mTileImageDescriptorInstancesPoolDelegate =
		new WSIMapTileImageDescriptorInstancesPoolDelegate();
	private final InstancesPoolDelegate<PollActiveLayerTileMapsCallback> mPoolActiveLayerTileMapsCallbackInstancesPoolDelegate =
		new PollActiveLayerTileMapsCallbackInstancesPoolDelegate();

	/**
	 * Set to null by release; getWSIMapTileImage checks for that before handing a descriptor back.
	 */
	private InstancesPool<WSIMapTileImageDescriptorImpl> mTileImageDescriptorInstancesPool =
		InstancesPoolFactory.createInstancesPool(WSI_MAP_TILE_DESCRIPTOR_INSTANCES_POOL_SIZE,
			mTileImageDescriptorInstancesPoolDelegate);
	private InstancesPool<PollActiveLayerTileMapsCallback> mPollActiveLayerTileMapsCallbackInstancesPool =
		InstancesPoolFactory.createInstancesPool(POLL_ACTIVE_LAYER_TILE_MAPS_CALLBACK_INSTANCES_POOL_SIZE,
			mPoolActiveLayerTileMapsCallbackInstancesPoolDelegate);

	/**
	 * Worker that performs tile map updates; getTileMapsForActiveLayer starts it lazily and
	 * replaces it if it has died.
	 */
	private UpdateTileMapsForActiveLayersThread mUpdateTileMapsForActiveLayersThread;

	/**
	 * Only creates the collaborators; nothing polls until resumeDataPolling registers for settings
	 * changes and a differing settings change arrives.
	 */
	public RasterLayerDataProviderImpl(Context context, WSIMapSettingsManager mapSettingsManager) {
		super();

		mContext = context;
		mMapSettingsManager = mapSettingsManager;

		mActiveRasterLayerStateHolderRef.set(new ActiveRasterLayerStateHolderImpl(mapSettingsManager));
		mRasterLayerTilesProviderRef.set(new RasterLayerTilesProviderImpl(context, this));
	}

	@Override
	public void suspendDataPolling() {
		// Unregistering first means no new callback is installed while suspended. The polling
		// thread is then stopped, and a running update is asked to abandon itself at its next
		// checkpoint.
		mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).
			removeOnRasterLayerSettingsChangedListener(this);

		// The polling thread is created only in onRasterLayerSettingsChanged, so it may not exist
		// yet.
		if (mTileMapsPollingThread != null) {
			mTileMapsPollingThread.stopPolling();
		}

		try {
			mUpdateTilesStateLock.lock();
			// The in-progress flag is read under its lock. The cancel flag set here is cleared
			// when the worker takes its next request.
			if (mOverlayDataRequestInProgress && (mUpdateTileMapsForActiveLayersThread != null) &&
				mUpdateTileMapsForActiveLayersThread.isAlive()) {
				mUpdateTileMapsForActiveLayersThread.cancelCurrentTileMapsUpdate();
			}
		} finally {
			mUpdateTilesStateLock.unlock();
		}
	}

	@Override
	public void resumeDataPolling() {
		// Re-registers for settings changes and resumes the existing polling thread. If no thread
		// exists yet, only a log entry is written, and the next differing settings change creates
		// the thread.
		mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).
			addOnRasterLayerSettingsChangedListener(this);

		if (mTileMapsPollingThread != null) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "resumeDataPolling :: resuming data polling");
			}

			mTileMapsPollingThread.resumePolling();
		} else if (MapConfigInfo.DEBUG) {
			Log.e(TAG, "resumeDataPolling :: polling thread is not initialized");
		}
	}

	@Override
	public void pollDataNow() {
		// Forwards an immediate poll to the polling thread, which runs the installed callback;
		// without a thread this only logs.
		if (mTileMapsPollingThread != null) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "pollDataNow :: initiating immediate data polling");
			}

			mTileMapsPollingThread.pollDataNow();
		} else if (MapConfigInfo.DEBUG) {
			Log.e(TAG, "pollDataNow :: polling thread is not initialized");
		}
	}

	@Override
	public void release() {
		// Order matters. mReleased is set first so the worker stops at its checks, and listeners
		// are dropped so no callbacks follow. The worker is then interrupted, and waiters on both
		// conditions are woken so no tile request or worker stays blocked.
		mReleased = true;

		mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).
			removeOnRasterLayerSettingsChangedListener(this);

		synchronized (mOnActiveRasterLayerStateChangedListeners) {
			mOnActiveRasterLayerStateChangedListeners.clear();
		}

		synchronized (mOnRasterLayerTilesFrameChangedListeners) {
			mOnRasterLayerTilesFrameChangedListeners.clear();
		}

		synchronized (mOnRasterLayerTilesUpdateFailedListeners) {
			mOnRasterLayerTilesUpdateFailedListeners.clear();
		}

		if (mUpdateTileMapsForActiveLayersThread != null) {
			mUpdateTileMapsForActiveLayersThread.interrupt();
			mUpdateTileMapsForActiveLayersThread = null;
		}

		// Tile requests blocked in waitForTileMapsRequest would otherwise keep waiting for a
		// worker that was just interrupted.
		try {
			mUpdateTilesStateLock.lock();
			mOverlayDataRequestInProgress = false;
			mUpdateTilesRequestStateCondition.signalAll();
		} finally {
			mUpdateTilesStateLock.unlock();
		}

		// The polling thread is never created if no settings change was ever received.
		if (mTileMapsPollingThread != null) {
			mTileMapsPollingThread.release();
			mTileMapsPollingThread = null;
		}

		mTileImageDescriptorInstancesPool.release();
		mTileImageDescriptorInstancesPool = null;

		mPollActiveLayerTileMapsCallbackInstancesPool.release();
		mPollActiveLayerTileMapsCallbackInstancesPool = null;

		// getAndSet(null) releases each collaborator once and makes concurrent readers see it as
		// gone.
		final ActiveRasterLayerStateHolder activeRasterLayerStateHolder =
			mActiveRasterLayerStateHolderRef.getAndSet(null);
		if (activeRasterLayerStateHolder != null) {
			activeRasterLayerStateHolder.release();
		}

		final RasterLayerTilesProvider rasterLayerTilesProvider =
			mRasterLayerTilesProviderRef.getAndSet(null);
		if (rasterLayerTilesProvider != null) {
			rasterLayerTilesProvider.release();
		}

		try {
			mServiceConnectionStateLock.lock();
			// Unbound whenever bindService was called, even if the connection has not arrived yet.
			if (mOverlayDataServiceBound) {
				mContext.unbindService(mOverlayDataServiceConnection);
				mOverlayDataServiceBound = false;
			}
			// Wakes a worker waiting for the connection; with mReleased set, it leaves its wait
			// loop.
			mServiceConnectedCondition.signalAll();
		} finally {
			mServiceConnectionStateLock.unlock();
		}

		mContext = null;
	}

	@Override
	public WSIMapTileImage getWSIMapTileImage(final WSIMapTileDescriptor tileDescriptor,
		final RenderOverlayTaskCallback renderOverlayTaskCallback) {
		// Building the descriptor may block until a running update finishes. The descriptor is
		// then used for one provider call and handed back to its pool. The image stays null when
		// the provider has already been released.
		WSIMapTileImage tileImage = null;

		final RasterLayerTilesProvider rasterLayerTilesProvider =
			mRasterLayerTilesProviderRef.get();

		if (rasterLayerTilesProvider != null) {
			final WSIMapTileImageDescriptorImpl tileImageDescriptor =
				getTileImageDescriptor(tileDescriptor);

			tileImage =
				rasterLayerTilesProvider.getWSIMapTileImage(tileImageDescriptor,
					renderOverlayTaskCallback);

			// A concurrent release may have released or nulled the pool, so the descriptor is
			// returned only while the pool is live.
			if ((mTileImageDescriptorInstancesPool != null) &&
				!mTileImageDescriptorInstancesPool.isReleased()) {
				mTileImageDescriptorInstancesPool.notifyInstanceNotInUse(tileImageDescriptor);
			}
		}

		return tileImage;
	}

	@Override
	public void setCurrentTilesFrame(final int tilesFrame) {
		// Records the frame index in the state holder, then tells the frame listeners what the
		// holder now reports.
		final ActiveRasterLayerStateHolder activeRasterLayerStateHolder =
			mActiveRasterLayerStateHolderRef.get();
		if (activeRasterLayerStateHolder != null) {
			activeRasterLayerStateHolder.setCurrentTilesFrame(tilesFrame);
		}
		notifyActiveRasterLayerTilesFrame();
	}

	@Override
	public void addOnActiveRasterLayerStateChangedListener(final OnActiveRasterLayerStateChangedListener l) {
		synchronized (mOnActiveRasterLayerStateChangedListeners) {
			// A first registration calls the listener right away so it can read the current state;
			// a duplicate registration triggers nothing.
			final boolean added = mOnActiveRasterLayerStateChangedListeners.add(l);
			if (added) {
				l.onActiveRasterLayerStateChanged();
			}
		}
	}

	@Override
	public void removeOnActiveRasterLayerStateChangedListener(final OnActiveRasterLayerStateChangedListener l) {
		synchronized (mOnActiveRasterLayerStateChangedListeners) {
			mOnActiveRasterLayerStateChangedListeners.remove(l);
		}
	}

	@Override
	public void addOnRasterLayerTilesFrameChangedListener(final OnRasterLayerTilesFrameChangedListener l) {
		synchronized (mOnRasterLayerTilesFrameChangedListeners) {
			// A newly added listener gets the current frame from the state holder immediately;
			// duplicates get nothing.
			final boolean added = mOnRasterLayerTilesFrameChangedListeners.add(l);
			if (added) {
				final ActiveRasterLayerStateHolder activeRasterLayerStateHolder =
					mActiveRasterLayerStateHolderRef.get();
				if (activeRasterLayerStateHolder != null) {
					activeRasterLayerStateHolder.notifyActiveRasterLayerTilesFrame(l);
				}
			}
		}
	}

	@Override
	public void removeOnRasterLayerTilesFrameChangedListener(final OnRasterLayerTilesFrameChangedListener l) {
		synchronized (mOnRasterLayerTilesFrameChangedListeners) {
			mOnRasterLayerTilesFrameChangedListeners.remove(l);
		}
	}

	@Override
	public void addOnRasterLayerTilesUpdateFailedListener(final OnRasterLayerTilesUpdateFailedListener l) {
		synchronized (mOnRasterLayerTilesUpdateFailedListeners) {
			mOnRasterLayerTilesUpdateFailedListeners.add(l);
		}
	}

	@Override
	public void removeOnRasterLayerTilesUpdateFailedListener(final OnRasterLayerTilesUpdateFailedListener l) {
		synchronized (mOnRasterLayerTilesUpdateFailedListeners) {
			mOnRasterLayerTilesUpdateFailedListeners.remove(l);
		}
	}

	@Override
	public void onRasterLayerSettingsChanged(final RasterLayerSettings rasterLayerSettings) {
		// Settings equal to the ones the state holder already has are ignored. Otherwise a live
		// polling thread is ensured, and a fresh pooled callback carrying the new settings is
		// installed, so the next poll requests tile maps for them.
		final ActiveRasterLayerStateHolder activeRasterLayerStateHolder =
			mActiveRasterLayerStateHolderRef.get();
		if ((activeRasterLayerStateHolder != null) &&
			activeRasterLayerStateHolder.isCurrentRasterLayerSettings(rasterLayerSettings)) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "setRasterLayerSettings :: new settings are the same as old, " +
					"won't schedule tile maps update");
			}
		} else {
			// A thread that has finished or been interrupted cannot be restarted, so a new one is
			// created and started.
			if ((mTileMapsPollingThread == null) || !mTileMapsPollingThread.isAlive() ||
				mTileMapsPollingThread.isInterrupted()) {
				mTileMapsPollingThread = new DataPollingThread("TileMapsPollingThread");
				mTileMapsPollingThread.start();
			}

			final PollActiveLayerTileMapsCallback prevCallback = mLastPollActiveLayerTileMapsCallback;

			mLastPollActiveLayerTileMapsCallback =
				mPollActiveLayerTileMapsCallbackInstancesPool.takeInstance();
			mLastPollActiveLayerTileMapsCallback.setRasterLayerSettings(rasterLayerSettings);

			mTileMapsPollingThread.setDataPollingCallback(mLastPollActiveLayerTileMapsCallback);

			// The previous callback goes back to the pool only after the thread has switched, so
			// the thread never keeps a callback that the pool may reset to empty settings.
			if (prevCallback != null) {
				mPollActiveLayerTileMapsCallbackInstancesPool.notifyInstanceNotInUse(prevCallback);
			}
		}
	}

	@Override
	public void notifyRasterLayerTilesUpdateFailed() {
		// The worker calls this when no result comes back; listeners run on the calling thread
		// while the set is locked.
		synchronized (mOnRasterLayerTilesUpdateFailedListeners) {
			for (OnRasterLayerTilesUpdateFailedListener listener : mOnRasterLayerTilesUpdateFailedListeners) {
				listener.onRasterLayerTilesUpdateFailed();
			}
		}
	}

	/**
	 * Waits out any running update, then asks the state holder for this tile's options and builds
	 * the descriptor from the pool. The options are released after building, even if building
	 * throws. Returns null after release, without a state holder, or when the holder has no live
	 * options for the tile.
	 */
	private WSIMapTileImageDescriptorImpl getTileImageDescriptor(final WSIMapTileDescriptor tileDescriptor) {
		waitForTileMapsRequest();

		if (!mReleased) {
			final ActiveRasterLayerStateHolder activeRasterLayerStateHolder =
				mActiveRasterLayerStateHolderRef.get();

			if (activeRasterLayerStateHolder != null) {
				final WSIMapTileImageDescriptorOptions tileDescriptorImageOptions =
					activeRasterLayerStateHolder.getWSIMapTileImageDescriptorOptions(tileDescriptor);

				if ((tileDescriptorImageOptions != null) && !tileDescriptorImageOptions.isReleased()) {
					try {
						return tileDescriptorImageOptions.buildImageDescriptor(mTileImageDescriptorInstancesPool,
							mMapSettingsManager);
					} finally {
						tileDescriptorImageOptions.release();
					}
				}
			}
		}

		return null;
	}

	private void notifyActiveRasterLayerStateChanged() {
		// Runs on the worker thread; listeners are called in registration order while the set's
		// lock is held.
		synchronized (mOnActiveRasterLayerStateChangedListeners) {
			for (OnActiveRasterLayerStateChangedListener listener : mOnActiveRasterLayerStateChangedListeners) {
				listener.onActiveRasterLayerStateChanged();
			}
		}
	}

	private void notifyActiveRasterLayerTilesFrame() {
		// Holding the set's lock keeps add and remove from changing the set while the state holder
		// iterates it.
		synchronized (mOnRasterLayerTilesFrameChangedListeners) {
			final ActiveRasterLayerStateHolder activeRasterLayerStateHolder =
				mActiveRasterLayerStateHolderRef.get();
			if (activeRasterLayerStateHolder != null) {
				activeRasterLayerStateHolder.
				notifyActiveRasterLayerTilesFrame(mOnRasterLayerTilesFrameChangedListeners);
			}
		}
	}

	/**
	 * Called on the polling thread. Starts a worker if none is alive and posts the settings to it;
	 * posting also cancels the worker's current update, so only the newest settings run to
	 * completion.
	 */
	private void getTileMapsForActiveLayer(final RasterLayerSettings rasterLayerSettings) {
		if ((mUpdateTileMapsForActiveLayersThread == null) ||
			!mUpdateTileMapsForActiveLayersThread.isAlive()) {
			mUpdateTileMapsForActiveLayersThread = new UpdateTileMapsForActiveLayersThread();
			mUpdateTileMapsForActiveLayersThread.start();
		}

		mUpdateTileMapsForActiveLayersThread.updatetileMapsForActiveLayers(rasterLayerSettings);
	}

	/**
	 * Blocks the caller while an update is in progress. An interrupt is logged and the wait
	 * resumes, so the call returns only after the worker or release clears the flag.
	 */
	private void waitForTileMapsRequest() {
		try {
			mUpdateTilesStateLock.lock();
			while (mOverlayDataRequestInProgress) {
				try {
					if (MapConfigInfo.DEBUG) {
						Log.d(TAG, "waitForTileMapsRequest :: on thread [" + Thread.currentThread().getName() + "]");
					}
					mUpdateTilesRequestStateCondition.await();
				} catch (InterruptedException e) {
					if (MapConfigInfo.DEBUG) {
						Log.e(TAG, "waitForTileMapsRequest :: interrupted while waiting for overlay data request");
					}
				}
			}
		} finally {
			mUpdateTilesStateLock.unlock();
		}
	}

	private class PollActiveLayerTileMapsCallbackInstancesPoolDelegate implements InstancesPoolDelegate<PollActiveLayerTileMapsCallback> {

		@Override
		public PollActiveLayerTileMapsCallback createInstance() {
			return new PollActiveLayerTileMapsCallback();
		}

		@Override
		public void restoreInstanceInitialState(final PollActiveLayerTileMapsCallback pollActiveLayerTileMapsCallback) {
			pollActiveLayerTileMapsCallback.restoreInitialState();
		}

		@Override
		public String getInstancesPoolName() {
			return POLL_ACTIVE_LAYER_TILE_MAPS_CALLBACK_INSTANCES_POOL_NAME;
		}

	}

	/**
	 * Pooled polling callback bound to one settings object; the polling thread invokes pollData
	 * and reads getPollingPeriod from it.
	 */
	private class PollActiveLayerTileMapsCallback implements DataPollingThreadCallback {

		private RasterLayerSettings mRasterLayerSettings;

		@Override
		public void pollData() {
			getTileMapsForActiveLayer(mRasterLayerSettings);
		}

		@Override
		public long getPollingPeriod() {
			final Layer rasterLayer =
				mRasterLayerSettings.getRasterLayer();

			// The period comes from the layer's polling setting in milliseconds, falling back to
			// -1 when the settings carry no layer.
			return (rasterLayer != null) ? rasterLayer.getPollingInMilliseconds() : -1;
		}

		private void restoreInitialState() {
			mRasterLayerSettings = null;
		}

		private void setRasterLayerSettings(final RasterLayerSettings rasterLayerSettings) {
			mRasterLayerSettings = rasterLayerSettings;
		}

	}

	/**
	 * Single worker that coalesces update requests. Its flags, guarded by the thread's own
	 * monitor, record that new settings were posted and that the running update should stop.
	 * Example: settings A are being fetched when B is posted. The cancel flag makes the A update
	 * return at its next check, and the loop then consumes the request, clears the cancel flag and
	 * runs the update with B.
	 */
	private class UpdateTileMapsForActiveLayersThread extends Thread {

		/**
		 * Reused for every request and cleared before each one; only this thread touches it.
		 */
		private final Bundle mRequestTileMapsParams = new Bundle();

		private RasterLayerSettings mRasterLayerSettings;
		private boolean mUpdateTileMapsForActiveLayers;
		private boolean mCancelCurrentTileMapsUpdate;

		private UpdateTileMapsForActiveLayersThread() {
			super(UpdateTileMapsForActiveLayersThread.class.getSimpleName());
		}

		@Override
		public void run() {
			try {
				while (!isInterrupted()) {
					if (isUpdateTileMapsRequested()) {
						doUpdateTileMapsForActiveLayers();
					} else {
						synchronized (this) {
							// The request flag is rechecked under the monitor before waiting, so a
							// request posted between the check and the wait is not lost.
							if (!mUpdateTileMapsForActiveLayers) {
								wait();
							}
						}
					}
				}
			} catch (InterruptedException ie) {
				if (MapConfigInfo.DEBUG) {
					Log.w(getName(), "run :: interrupted", ie);
				}
			}
		}

		/**
		 * Consumes a pending request and clears the cancel flag, so a cancel aimed at the previous
		 * update does not stop the one about to start.
		 */
		private synchronized boolean isUpdateTileMapsRequested() {
			final boolean updateTileMapsFroActiveLayers = mUpdateTileMapsForActiveLayers;

			mUpdateTileMapsForActiveLayers = false;
			mCancelCurrentTileMapsUpdate = false;

			return updateTileMapsFroActiveLayers;
		}

		/**
		 * Replaces the settings to fetch, cancels the running update and wakes the worker if it is
		 * waiting.
		 */
		private synchronized void updatetileMapsForActiveLayers(final RasterLayerSettings rasterLayerSettings) {
			mRasterLayerSettings = rasterLayerSettings;
			mCancelCurrentTileMapsUpdate = true;
			mUpdateTileMapsForActiveLayers = true;
			notifyAll();
		}

		private synchronized RasterLayerSettings getRasterLayerSettings() {
			return mRasterLayerSettings;
		}

		private synchronized boolean isCurrentUpdateTileMapsCanceled() {
			// An interrupt also counts as a cancel, so checkpoints stop once release interrupts
			// the thread.
			return mCancelCurrentTileMapsUpdate || isInterrupted();
		}

		private synchronized void cancelCurrentTileMapsUpdate() {
			mCancelCurrentTileMapsUpdate = true;
		}

		/**
		 * Marks an update in progress so tile requests wait, binds if needed, applies the
		 * settings, requests tile maps and publishes the result. It checks for cancellation
		 * between these steps. The flag is cleared and waiters are woken in finally on every exit
		 * path.
		 */
		private void doUpdateTileMapsForActiveLayers() {
			try {
				mUpdateTilesStateLock.lock();
				mOverlayDataRequestInProgress = true;
			} finally {
				mUpdateTilesStateLock.unlock();
			}

			try {
				// Bind to the overlay data service if needed and wait until it is connected
				try {
					mServiceConnectionStateLock.lock();
					// Binds only when no connection exists. The bound flag lets release unbind
					// even if the connection never arrived, and the loop exits on connection or
					// release.
					if ((mOverlayDataServiceRef.get() == null) && !mReleased) {
						mContext.bindService(OverlayDataService.obtainBindIntent(mContext),
							mOverlayDataServiceConnection, Context.BIND_AUTO_CREATE);
						mOverlayDataServiceBound = true;

						while ((mOverlayDataServiceRef.get() == null) && !mReleased) {
							mServiceConnectedCondition.await();
						}
					}
				} finally {
					mServiceConnectionStateLock.unlock();
				}

				// Stops here if newer settings were posted or the thread was interrupted while
				// binding.
				if (isCurrentUpdateTileMapsCanceled()) {
					return;
				}

				final RasterLayerSettings rasterLayerSettings =
					getRasterLayerSettings();

				String[] activeMapLayerIds = null;
				String[] activeBasemapLayerIds = null;

				mRequestTileMapsParams.clear();

				final ActiveRasterLayerStateHolder activeRasterLayerStateHolder =
					mActiveRasterLayerStateHolderRef.get();
				if (activeRasterLayerStateHolder != null) {
					// The state holder takes the settings before the active layer ids are read
					// from it, and state listeners are told before the request is made.
					activeRasterLayerStateHolder.setRasterLayerSettings(rasterLayerSettings);

					notifyActiveRasterLayerStateChanged();

					activeMapLayerIds = activeRasterLayerStateHolder.getActiveMapLayerIds();
					activeBasemapLayerIds = activeRasterLayerStateHolder.getActiveBasemapLayerIds();
				}

				final RasterLayerTilesProvider rasterLayerTilesProvider =
					mRasterLayerTilesProviderRef.get();

				if (rasterLayerTilesProvider != null) {
					// The tiles provider may clear its cache before it switches to the new
					// settings.
					rasterLayerTilesProvider.clearCacheIfNecessary();
					rasterLayerTilesProvider.
					setRasterLayerSettings(rasterLayerSettings);
				}

				if (isCurrentUpdateTileMapsCanceled()) {
					return;
				}

				LayerTimeDisplayMode layerTimeDisplayMode = null;

				if (rasterLayerSettings != null) {
					final Layer rasterLayer = rasterLayerSettings.getRasterLayer();
					layerTimeDisplayMode = rasterLayerSettings.getLayerTimeDisplayMode();

					if (rasterLayer != null) {
						final ITilesDataProvider rasterLayerTilesDataProvider =
							rasterLayer.getDataProvider();

						mRequestTileMapsParams.putParcelable(OverlayDataService.TILES_DATA_PROVIDER_PARAM,
							rasterLayerTilesDataProvider);

						// A failure here is logged, and the request still goes out with whatever
						// parameters were already put.
						try {
							rasterLayerTilesDataProvider.putTileMapsRequestParams(mRequestTileMapsParams,
								mMapSettingsManager);
						} catch (Exception putParamsException) {
							if (MapConfigInfo.DEBUG) {
								Log.e(TAG, "doUpdateTileMapsForActiveLayers :: failed to put tiles data provider " +
									"specific parameters to bundle", putParamsException);
							}
						}
					}
				}

				Bundle result = null;

				final IOverlayDataService overlayDataService =
					mOverlayDataServiceRef.get();

				// No request is made without a connection, after release, or without settings.
				// result then stays null, which counts as a failure below unless the update was
				// released or canceled.
				if ((overlayDataService != null) && !mReleased && (rasterLayerSettings != null)) {
					try {
						result = overlayDataService.
							getTileMaps(activeMapLayerIds, activeBasemapLayerIds,
								layerTimeDisplayMode.name(), mRequestTileMapsParams);
					} catch (RemoteException re) {
						if (MapConfigInfo.DEBUG) {
							Log.e(TAG, "doUpdateTileMapsForActiveLayers :: " +
								"failed to request tile maps for active layer", re);
						}
					}
				}

				// A result for settings that have since been replaced is discarded here, without
				// notifying anyone.
				if (isCurrentUpdateTileMapsCanceled()) {
					return;
				}

				if (!mReleased) {
					if (result == null) {
						notifyRasterLayerTilesUpdateFailed();
					} else {
						// A Bundle from a binder call needs this class loader to unparcel the
						// app's own Parcelable types held in it.
						result.setClassLoader(RasterLayerDataProviderImpl.class.getClassLoader());
						if (activeRasterLayerStateHolder != null) {
							activeRasterLayerStateHolder.onTileMapsForActiveLayersObtained(result);
						}
					}
				}

				if (isCurrentUpdateTileMapsCanceled()) {
					return;
				}

				// Frame listeners are told last, after the state holder has the new tile maps.
				notifyActiveRasterLayerTilesFrame();
			} catch (InterruptedException interruptedException) {
				if (MapConfigInfo.DEBUG) {
					Log.d(TAG, "doUpdateTileMapsForActiveLayers :: " +
						"interrupted while updating tile maps for active layers");
				}
			} finally {
				try {
					mUpdateTilesStateLock.lock();
					mOverlayDataRequestInProgress = false;
					mUpdateTilesRequestStateCondition.signalAll();
				} finally {
					mUpdateTilesStateLock.unlock();
				}
			}
		}

	}

}
