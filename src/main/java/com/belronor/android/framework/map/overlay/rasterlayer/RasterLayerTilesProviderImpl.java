/*
 * Serves tile images for raster layer rendering: it reads the local cache manager first, and on a
 * miss asks a bound tiles loading service to fetch the tile, then reads the cache again. The first
 * getWSIMapTileImage call binds the service lazily and blocks on a condition until
 * onServiceConnected publishes the binder or release wakes the waiter. Because connection
 * callbacks arrive on the main thread, that binding wait must run off it. A lock guards the
 * binding state shared between rendering callers and those callbacks. setRasterLayerSettings
 * clears the cache when the layer changes, and release unbinds, wipes the cache and drops the
 * failure holder.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTransparency;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of the {@link RasterLayerTilesProvider} interface.
 * Allows to locally cache tile images and launches raster layer images downloading
 * using background service.
 *
 */
class RasterLayerTilesProviderImpl implements RasterLayerTilesProvider {
	
	private static final String TAG = RasterLayerTilesProviderImpl.class.getSimpleName();
	
	/**
	 * Guards mTilesLoadingServiceBound and the await/signal pair; the service reference is only
	 * changed while this lock is held.
	 */
	private final Lock mTilesLoadingServiceConnectionStateLock = new ReentrantLock();
	private final Condition mTilesLoadingServiceConnectedCondition =
			mTilesLoadingServiceConnectionStateLock.newCondition();
	
	/**
	 * Android delivers both callbacks on the main thread, independent of the thread waiting in
	 * bindTilesLoadingServiceIfNecessary.
	 */
	private final ServiceConnection mTilesLoadingServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "onServiceConnected :: name = " + name.toString());
			}
			
			try {
				mTilesLoadingServiceConnectionStateLock.lock();
				// Stores either the in-process Stub or a Proxy, depending on where the service
				// runs.
				mTilesLoadingServiceRef.set(ITilesLoadingService.Stub.asInterface(service));
				// Wakes every thread blocked in bindTilesLoadingServiceIfNecessary so it can
				// re-check the reference.
				mTilesLoadingServiceConnectedCondition.signalAll();
			}
			finally {
				mTilesLoadingServiceConnectionStateLock.unlock();
			}
		}
		
		@Override
		public void onServiceDisconnected(final ComponentName name) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "onServiceDisconnected :: name = " + name.toString());
			}
			
			try {
				mTilesLoadingServiceConnectionStateLock.lock();
				// With the reference null, the next getWSIMapTileImage call calls bindService
				// again and waits once more.
				mTilesLoadingServiceRef.set(null);
			}
			finally {
				mTilesLoadingServiceConnectionStateLock.unlock();
			}
		}
	};
	
	/**
	 * Set in the constructor and nulled in release, so a load that fails after release notifies no
	 * one.
	 */
	private final AtomicReference<OnRasterLayerTilesUpdateFailedListenersHolder>
			mOnTilesUpdateFailedListenersHolderRef = new AtomicReference<OnRasterLayerTilesUpdateFailedListenersHolder>();
	private final AtomicReference<ITilesLoadingService> mTilesLoadingServiceRef =
			new AtomicReference<ITilesLoadingService>();
	
	private Context mContext;
	private WSIMapTilesCachingManager mTileCachingManager;
	private RasterLayerSettings mRasterLayerSettings;
	/**
	 * Volatile because obtainWSIMapTileImage reads it without any lock while
	 * setRasterLayerSettings writes it.
	 */
	private volatile LayerTransparency mTilesTransparency;
	/**
	 * Read inside the wait loop so release can end a pending bind wait.
	 */
	private volatile boolean mReleased;
	/**
	 * Guarded by the connection state lock. Set once bindService has been called.
	 */
	private boolean mTilesLoadingServiceBound;
	
	RasterLayerTilesProviderImpl(final Context context,
			final OnRasterLayerTilesUpdateFailedListenersHolder onTilesUpdateFailedListenersHolder) {
		mContext = context;
		mOnTilesUpdateFailedListenersHolderRef.set(onTilesUpdateFailedListenersHolder);
		mTileCachingManager = new WSIMapTilesCachingManager(mContext);
	}
	
	@Override
	public void setRasterLayerSettings(final RasterLayerSettings rasterLayerSettings) {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "setRasterLayerSettings :: settings = " + rasterLayerSettings);
		}
		
		boolean shouldCleanCache = false;
		
		// The cache is cleaned only when both old and new settings exist and either the display
		// mode differs or the new raster layer is not the same object as the current one; if
		// either side is null, nothing is cleaned.
		if (mRasterLayerSettings != null && rasterLayerSettings != null) {
			shouldCleanCache = (mRasterLayerSettings.getLayerTimeDisplayMode() != rasterLayerSettings.getLayerTimeDisplayMode());
			
			if (!shouldCleanCache) {
				final Layer currentRasterLayer = mRasterLayerSettings.getRasterLayer();
				final Layer rasterLayer = rasterLayerSettings.getRasterLayer();
				
				shouldCleanCache = ((currentRasterLayer != null && !currentRasterLayer.equals(rasterLayer))
						|| (currentRasterLayer != rasterLayer));
			}
		}
		
		if (shouldCleanCache) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "setRasterLayerSettings :: cleaning cached tile images");
			}
			
			mTileCachingManager.cleanAll();
		}
		
		mRasterLayerSettings = rasterLayerSettings;
		
		// When the new settings have no raster layer, the previous transparency is kept; only null
		// settings clear it.
		if (mRasterLayerSettings != null) {
			final Layer rasterLayer = mRasterLayerSettings.getRasterLayer();
			
			if (rasterLayer != null) {
				mTilesTransparency = rasterLayer.getTransparency();
			}
		}
		else {
			mTilesTransparency = null;
		}
		
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG,
					"setRasterLayerSettings :: mRasterLayerSettings = " + mRasterLayerSettings
							+ "; mTilesTransparency = " + mTilesTransparency);
		}
	}
	
	@Override
	public void clearCacheIfNecessary() {
		if (mTileCachingManager.isCacheStorageThresholdExceeded()) {
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "clearCacheIfNecessary :: tiles cache threshold reached, will clean cahced tiles images");
			}
			
			mTileCachingManager.cleanAll();
		}
	}
	
	/**
	 * Returns the requested {@link WSIMapTileImage} instance associated with specified raster layer tile image descriptor.
	 *
	 * <p>Note that <b>this method blocks calling thread</b>
	 * in case if tile image binary data is requested from {@link TilesLoadingService}
	 * and this data isn't already available.
	 *
	 * @param tileImageDescriptor an instance of {@link WSIMapTileImageDescriptorImpl},
	 *                            which describes tile image, for which correspondent {@link WSIMapTileImage}
	 *                            instance should be returned.
	 * @param renderOverlayTaskCallback an instance of {@link RenderOverlayTaskCallback},
	 *                                  which allows to check current rendering task canceled state.
	 *
	 * @return an instance of {@link WSIMapTileImage} which serves as a wrapper for the actual tile image data, if any;
	 * <br><b>null</b> in case if there is no actual tile image data available or requested task has been canceled.
	 */
	@Override
	public WSIMapTileImage getWSIMapTileImage(final WSIMapTileImageDescriptorImpl tileImageDescriptor,
											  final RenderOverlayTaskCallback renderOverlayTaskCallback) {
		WSIMapTileImage tileImage = null;
		
		// A null descriptor returns null without binding; otherwise the call may block until the
		// service connects.
		if (tileImageDescriptor != null && bindTilesLoadingServiceIfNecessary()) {
			// Checked after the bind, since the wait for a connection can be long.
			final boolean shouldContinue = !renderOverlayTaskCallback.isCanceled();
			
			if (shouldContinue) {
				tileImage = obtainWSIMapTileImage(tileImageDescriptor, renderOverlayTaskCallback);
			}
		}
		
		return tileImage;
	}
	
	@Override
	public void release() {
		// Set before taking the lock, so that threads woken by signalAll below see it and leave
		// their wait loop.
		mReleased = true;
		
		try {
			mTilesLoadingServiceConnectionStateLock.lock();
			
			// Unbound whenever bindService was called, even if the connection has not arrived yet.
			if (mTilesLoadingServiceBound) {
				mContext.unbindService(mTilesLoadingServiceConnection);
				mTilesLoadingServiceBound = false;
			}
			
			// Signals even when the service never connected, so pending waiters return and then
			// report no connection.
			mTilesLoadingServiceConnectedCondition.signalAll();
		}
		finally {
			mTilesLoadingServiceConnectionStateLock.unlock();
		}
		
		// Done after unbinding, so the service is no longer connected through this object while
		// the cache is wiped.
		mTileCachingManager.cleanAll();
		
		mOnTilesUpdateFailedListenersHolderRef.set(null);
	}
	
	private boolean bindTilesLoadingServiceIfNecessary() {
		final boolean isServiceConnected;
		
		try {
			mTilesLoadingServiceConnectionStateLock.lock();
			
			final ITilesLoadingService tilesLoadingService = mTilesLoadingServiceRef.get();
			
			// Binds only while disconnected and not released, so bindService is never called after
			// release.
			if (tilesLoadingService == null && !mReleased) {
				final Intent tilesLoadingServiceBindIntent = TilesLoadingService.obtainBindIntent(mContext);
				mContext.bindService(tilesLoadingServiceBindIntent, mTilesLoadingServiceConnection, Context.BIND_AUTO_CREATE);
				mTilesLoadingServiceBound = true;
				
				try {
					// The loop re-checks after each wake-up, covering spurious wake-ups and the
					// signal from release.
					while (mTilesLoadingServiceRef.get() == null && !mReleased) {
						mTilesLoadingServiceConnectedCondition.await();
					}
				}
				catch (final InterruptedException ie) {
					if (MapConfigInfo.DEBUG) {
						Log.w(TAG, "bindTilesLoadingServiceIfNecessary :: interrupted while connecting to tile loading service", ie);
					}
				}
			}
			
			// False when the wait ended because of release or an interrupt before the connection
			// arrived.
			isServiceConnected = (mTilesLoadingServiceRef.get() != null);
		}
		finally {
			mTilesLoadingServiceConnectionStateLock.unlock();
		}
		
		return isServiceConnected;
	}
	
	private WSIMapTileImage obtainWSIMapTileImage(final WSIMapTileImageDescriptorImpl tileImageDescriptor,
												  final RenderOverlayTaskCallback renderOverlayTaskCallback) {
		// Looks in the cache first, using the transparency from the current settings.
		WSIMapTileImage tileImage = mTileCachingManager.getWSIMapTileImage(tileImageDescriptor, mTilesTransparency);
		
		if (tileImage == null) {
			boolean loaded = false;
			
			try {
				final ITilesLoadingService tilesLoadingService = mTilesLoadingServiceRef.get();
				
				if (tilesLoadingService != null) {
					// Blocking IPC call; on success the cache is read again below rather than
					// taking an image from the reply.
					loaded = tilesLoadingService.loadTile(tileImageDescriptor);
				}
				
				if (loaded) {
					// A task canceled during the load gets null even though the tile was loaded.
					final boolean shouldContinue = !renderOverlayTaskCallback.isCanceled();
					
					if (shouldContinue) {
						tileImage = mTileCachingManager.getWSIMapTileImage(tileImageDescriptor, mTilesTransparency);
					}
				}
				else {
					// Reached both when the service reports failure and when it is not connected.
					final OnRasterLayerTilesUpdateFailedListenersHolder onTilesUpdateFailedListenersHolder = mOnTilesUpdateFailedListenersHolderRef.get();
					
					if (onTilesUpdateFailedListenersHolder != null) {
						onTilesUpdateFailedListenersHolder.notifyRasterLayerTilesUpdateFailed();
					}
				}
			}
			catch (final RemoteException re) {
				if (MapConfigInfo.DEBUG) {
					Log.e(TAG, "obtainWSIMapTileImage :: failed to obtain tile image descriptor", re);
				}
			}
		}
		
		return tileImage;
	}
	
}
