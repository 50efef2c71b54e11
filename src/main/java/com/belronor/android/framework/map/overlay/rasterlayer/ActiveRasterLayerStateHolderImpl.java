/*
 * Holds the state of the active raster layer for a map overlay: which layer ids are drawn and in
 * what order, the tile maps received for each, and which animation frame is current, all guarded
 * by one reentrant read-write lock. setRasterLayerSettings resets this state and builds the
 * drawing sequence. onTileMapsForActiveLayersObtained then stores tile maps from a Bundle and, in
 * a fixed order, picks a time layer, maps every layer's tile maps onto it, and sets the frame
 * count and current frame. setCurrentTilesFrame moves between frames, the notify methods publish a
 * pooled frame state to listeners, and getWSIMapTileImageDescriptorOptions turns a tile position
 * into pooled options that list each layer's tile map for the current frame. Most writers check
 * the thread's interrupt flag and return early, keeping whatever they had already changed.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerID;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ActiveRasterLayerStateHolderImpl implements ActiveRasterLayerStateHolder {

	private static final String TAG = ActiveRasterLayerStateHolderImpl.class.getSimpleName();
	
	/**
	 * -1 marks a missing frame, tile map index or mapping entry; the frame fields below use the
	 * same value.
	 */
	private static final int TILE_MAP_INDEX_UNDEFINED = -1;
	
	/**
	 * The private clear and init helpers take the write lock again while a public method already
	 * holds it; this works because ReentrantReadWriteLock lets the owning thread reacquire its
	 * write lock.
	 */
	private final ReadWriteLock mStateLock = new ReentrantReadWriteLock();
	private final Lock mStateReadLock = mStateLock.readLock();;
	private final Lock mStateWriteLock = mStateLock.writeLock();
	
	/**
	 * Capacity handed to the pool factory for the options objects returned by
	 * getWSIMapTileImageDescriptorOptions.
	 */
	private static final int WSI_MAP_TILE_IMAGE_DESCRIPTOR_OPTIONS_IMPL_INSTANCES_POOL_SIZE = 80;
	
	private static final SortTileMapsByTimeDescComparator TILE_MAPS_COMPARATOR = new SortTileMapsByTimeDescComparator();
	
	private final WSIMapSettingsManager mMapSettingsManager;
	
	private RasterLayerSettings mRasterLayerSettings;
	/**
	 * Basemap ids followed by map ids; insertion order is the drawing order used when filling
	 * options, and a duplicate id keeps its first position.
	 */
	private final Set<String> mActiveLayerIdsInDrawingSequence = new LinkedHashSet<String>();
	
	private Set<String> mActiveMapLayersIDs;
	private Set<String> mActiveBasemapLayersIDs;
	/**
	 * Layer id to its tile maps, sorted newest first by initRasterLayerTimeLayerId; holds only
	 * layers that a response has included since the last clear.
	 */
	private final Map<String, List<ITileMap>> mTileMapsForActiveLayers = new HashMap<String, List<ITileMap>>();
	
	/**
	 * Layer whose tile maps define the frames; its list length is cached in the field below.
	 */
	private String	mRasterLayerTimeLayerId;
	private int		mRasterLayerTimeLayerTileMapsCount;
	
	/**
	 * For each layer id, an array indexed by the time layer's tile map index that gives this
	 * layer's matching tile map index, or -1 when none matches.
	 */
	private final Map<String, int[]> mTimeLayerTileMapsToLayersTileMapsMapping = new HashMap<String, int[]>();
	
	private int mTileFramesCount = 0;
	/**
	 * Frame to restore once the next tile maps arrive; clearActiveLayerDataState does not reset
	 * it, so it survives a settings change, and -1 means use the display mode's default frame.
	 */
	private int mSavedCurrentTilesFrame = -1;
	/**
	 * Index of the last frame, the frame count minus one; -1 means there are no frames, and
	 * setCurrentTilesFrame then ignores every request.
	 */
	private int mLastTilesFrame = -1;
	private int mCurrentTilesFrame = -1;
	/**
	 * Index into the time layer's sorted tile maps for the current frame, computed by the time
	 * display mode.
	 */
	private int mCurrentTilesFrameTimeLayerTileMapIndex = -1;
	private long mCurrentTilesFrameTime = 0L;
	/**
	 * Pooled state last sent to listeners; it goes back to its pool when it is replaced or
	 * cleared.
	 */
	private RasterLayerTilesFrameStateImpl mLastRasterLayerFrameState;
	
	private InstancesPool<WSIMapTileImageDescriptorOptionsImpl> mWSIMapTileImageDescriptorOptionsImplInstacesPool;
	
	/**
	 * Creates the options pool with this class's delegate; mMapSettingsManager is read later to
	 * get the frame limit.
	 */
	ActiveRasterLayerStateHolderImpl(WSIMapSettingsManager mapSettingsManager) {
		mMapSettingsManager = mapSettingsManager;
		mWSIMapTileImageDescriptorOptionsImplInstacesPool = InstancesPoolFactory.<WSIMapTileImageDescriptorOptionsImpl>createInstancesPool(WSI_MAP_TILE_IMAGE_DESCRIPTOR_OPTIONS_IMPL_INSTANCES_POOL_SIZE, 
																							new WSIMapTileImageDescriptorOptionsImplInstacesPoolDelegateImpl());
	}
	
	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#isCurrentRasterLayerSettings(com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings)
	 */
	@Override
	public boolean isCurrentRasterLayerSettings(RasterLayerSettings rasterLayerSettings) {
		try {
			mStateReadLock.lock();
			
			// True when the two settings are equal or both are null; the reference check covers
			// the null case.
			boolean isCurrentRasterLayerSettings = ((null != mRasterLayerSettings) && mRasterLayerSettings.equals(rasterLayerSettings)) || (mRasterLayerSettings == rasterLayerSettings);
			if (isCurrentRasterLayerSettings) {
				if (MapConfigInfo.DEBUG) {
					Log.d(TAG, "isCurrentRasterLayerSettings :: new raster layer settings are the same as old; mRasterLayerSettings = " + mRasterLayerSettings);	
				}
			}
			
			return isCurrentRasterLayerSettings;
		} finally {
			mStateReadLock.unlock();
		}
		
	}

	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#setRasterLayerSettings(com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings)
	 */
	@Override
	public void setRasterLayerSettings(RasterLayerSettings rasterLayerSettings) {
		try {
			mStateWriteLock.lock();
			
			final Thread currentThread = Thread.currentThread();
			// An interrupted thread returns here and at each later check; the finally block still
			// releases the lock, and changes made before the check stay in place.
			if(currentThread.isInterrupted()) {
				return;
			}
			
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "setRasterLayerSettings :: rasterLayerSettings = " + rasterLayerSettings);			
			}
			
			if ((null != mRasterLayerSettings) && (null != rasterLayerSettings)) {				
				// Leaving the STATIC data display mode remembers the current frame, so it can be
				// restored after the new tile maps arrive.
				if ((LayerDataDisplayMode.STATIC == (mRasterLayerSettings.getLayerDataDisplayMode())) && (mRasterLayerSettings.getLayerDataDisplayMode() != rasterLayerSettings.getLayerDataDisplayMode())) {
					//Save the frame
					mSavedCurrentTilesFrame = mCurrentTilesFrame;
				}
				
				//Check if displayMode was changed
				//Also check if layer is changed
				boolean isLayerTimeDisplayModeSet = ((mRasterLayerSettings.getLayerTimeDisplayMode()) != rasterLayerSettings.getLayerTimeDisplayMode());
				Layer	currentLayer = mRasterLayerSettings.getRasterLayer();
				Layer	newLayer = rasterLayerSettings.getRasterLayer();
				// Checked from both sides, so a null layer on one side against a non-null one
				// counts as a change; this rule and a time display mode change override the saved
				// frame set above.
				boolean isLayerIDSet =	((currentLayer != null) && ! currentLayer.equals(newLayer)) 
										||
										((newLayer != null) && ! newLayer.equals(currentLayer));
				
				if (isLayerTimeDisplayModeSet || isLayerIDSet) {
					//Do not save the frame
					//1. change layer
					//2. change displayMode
					mSavedCurrentTilesFrame = -1;
				}				
			}
			
			mRasterLayerSettings = rasterLayerSettings;
			// The clear leaves mSavedCurrentTilesFrame untouched, so the frame saved above
			// outlives this reset.
			clearActiveLayerDataState();
			
			if(currentThread.isInterrupted()) {
				return;
			}
			
			if (null != mRasterLayerSettings) {
				final Layer rasterLayer = mRasterLayerSettings.getRasterLayer();
				if (null != rasterLayer) {
					final LayerID activeLayerID = rasterLayer.getLayerID();
					// Map layer ids depend on the time display mode; basemap ids use the fixed
					// direction from Constants.
					mActiveMapLayersIDs = activeLayerID.getMapLayerIDs(mRasterLayerSettings.getLayerTimeDisplayMode());
					mActiveBasemapLayersIDs = activeLayerID.getBasemapLayerIDs(Constants.BASEMAP_LAYERS_DATA_TIME_DIRECTION);
				}
			}
			
			if(currentThread.isInterrupted()) {
				return;
			}
			
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "setRasterLayerSettings :: mActiveMapLayersIDs = "
						+ mActiveMapLayersIDs + ", mActiveBasemapLayersIDs = "
						+ mActiveBasemapLayersIDs);
			}
			
			final boolean activeMapLayerIdsSet = (mActiveMapLayersIDs != null) && (mActiveMapLayersIDs.size() > 0);
			final boolean activeBasemapLayerIdsSet = (mActiveBasemapLayersIDs != null) && (mActiveBasemapLayersIDs.size() > 0);
			
			if(currentThread.isInterrupted()) {
				return;
			}
			
			if(activeMapLayerIdsSet || activeBasemapLayerIdsSet) {
				//Basemap layers are drawn first, map layers on top of them
				if (activeBasemapLayerIdsSet) {
					mActiveLayerIdsInDrawingSequence.addAll(mActiveBasemapLayersIDs);
				}
				
				if (activeMapLayerIdsSet) {
					mActiveLayerIdsInDrawingSequence.addAll(mActiveMapLayersIDs);
				}				
			} else {
				if (MapConfigInfo.DEBUG) {
					Log.d(TAG, "setRasterLayerSettings :: there are no active layers");
				}
			}
			
			
		} finally {
			mStateWriteLock.unlock();
		}
	}

	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#setCurrentTilesFrame(int)
	 */
	@Override
	public void setCurrentTilesFrame(int currentTilesFrame) {
		try {
			mStateWriteLock.lock();
			
			// Out-of-range frames, and any call made before frames exist, are ignored. Example:
			// with mLastTilesFrame 5, a frame of 6 or -1 leaves the current frame unchanged.
			if((TILE_MAP_INDEX_UNDEFINED != mLastTilesFrame) && (currentTilesFrame >= 0) && (currentTilesFrame <= mLastTilesFrame)) {
				mCurrentTilesFrame = currentTilesFrame;
				// The display mode turns the frame into an index into the time layer's tile maps,
				// using the last frame and the time layer's map count.
				mCurrentTilesFrameTimeLayerTileMapIndex = mRasterLayerSettings.getLayerTimeDisplayMode().calculateTileMapIndexForFrame(mCurrentTilesFrame, mLastTilesFrame, mRasterLayerTimeLayerTileMapsCount);
				
				final List<ITileMap> rasterLayerTimeLayerTilesMaps = mTileMapsForActiveLayers.get(mRasterLayerTimeLayerId);
				// The frame time comes from the time layer's tile map; it is 0 when the time layer
				// has no list or the index is -1.
				final long timeLayerCurrentTileMapTime = ((null != rasterLayerTimeLayerTilesMaps) && (TILE_MAP_INDEX_UNDEFINED != mCurrentTilesFrameTimeLayerTileMapIndex)) ?
															rasterLayerTimeLayerTilesMaps.get(mCurrentTilesFrameTimeLayerTileMapIndex).getTileTime() :
															0L;
				mCurrentTilesFrameTime = timeLayerCurrentTileMapTime;
			}
		
		} finally {
			mStateWriteLock.unlock();
		}
	}

	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#onTileMapsForActiveLayersObtained(android.os.Bundle)
	 */
	@Override
	public void onTileMapsForActiveLayersObtained(Bundle overlayDataServiceResponse) {
		try {
			mStateWriteLock.lock();
			
			Thread currentThread = Thread.currentThread();
			if(currentThread.isInterrupted()) {
				return;
			}
					
			
			if (MapConfigInfo.DEBUG) {
				Log.d(TAG, "onTileMapsForActiveLayersObtained :: overlayDataServiceResponse = " + overlayDataServiceResponse);		
			}
			
			// Only ids in the drawing sequence are read from the Bundle, each as the key of a
			// Parcelable array of tile maps.
			for (String activeLayerID: mActiveLayerIdsInDrawingSequence) {
				if(currentThread.isInterrupted()) {
					return;
				}
				
				final Parcelable[] tileMapsParcels = (null != overlayDataServiceResponse) ? overlayDataServiceResponse.getParcelableArray(activeLayerID) : null;
				// A layer missing from the response keeps its previous tile maps; a layer that is
				// present has its old maps released before the new list replaces them.
				if (null != tileMapsParcels) {
					final List<ITileMap> activeLayerTileMapsList = mTileMapsForActiveLayers.get(activeLayerID);
					clearTileMapsList(activeLayerTileMapsList);
					mTileMapsForActiveLayers.remove(activeLayerID);
					
					final List<ITileMap> newActiveLayerTileMapsList = new ArrayList<ITileMap>(); 
					for (Parcelable tileMapParcel : tileMapsParcels) {	
						if(currentThread.isInterrupted()) {
							return;
						}
						// Each parcelable is cast, so the response must hold ITileMap instances
						// under every key.
						newActiveLayerTileMapsList.add((ITileMap) tileMapParcel);
					}
					
					mTileMapsForActiveLayers.put(activeLayerID, newActiveLayerTileMapsList);
				}
			}
			
			if(currentThread.isInterrupted()) {
				return;
			}
			
			// The order matters: choosing the time layer also sorts every list newest first, the
			// mapping needs both the time layer and the sorted lists, and the frame settings need
			// the time layer's list and count.
			if (! mTileMapsForActiveLayers.isEmpty()) {
				initRasterLayerTimeLayerId();
				initRasterLayerTimeLayerTileMapsToAllLayersTileMapsMapping();
				initRasterLayerFrameSettings();
			}
			
		} finally {
			mStateWriteLock.unlock();
		}
	}

	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#notifyActiveRasterLayerTilesFrame(com.belronor.android.framework.map.overlay.rasterlayer.OnRasterLayerTilesFrameChangedListener)
	 */
	@Override
	public void notifyActiveRasterLayerTilesFrame(OnRasterLayerTilesFrameChangedListener rasterLayerTilesFrameChangedListener) {
		try {
			// Only reads state, so the read lock is enough; the listener receives the same
			// instance that is held in mLastRasterLayerFrameState.
			mStateReadLock.lock();
			
			if ((null != rasterLayerTilesFrameChangedListener) && (null != mLastRasterLayerFrameState)) {
				rasterLayerTilesFrameChangedListener.onRasterLayerTilesFrameChanged(mLastRasterLayerFrameState);
			} else {
				if (MapConfigInfo.DEBUG) {
					Log.w(TAG, "notifyActiveRasterLayerTilesFrame :: nothing to notify, listener = " + rasterLayerTilesFrameChangedListener);
				}
			}
			
		} finally {
			mStateReadLock.unlock();
		}
	}
	
	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#notifyActiveRasterLayerTilesFrame(java.util.Set)
	 */
	@Override
	public void notifyActiveRasterLayerTilesFrame(Set<OnRasterLayerTilesFrameChangedListener> rasterLayerTilesFrameChangedListeners) {
		try {
			// Takes the write lock because it replaces mLastRasterLayerFrameState.
			mStateWriteLock.lock();
			
			if ((null == rasterLayerTilesFrameChangedListeners) || rasterLayerTilesFrameChangedListeners.isEmpty()) {
				if (MapConfigInfo.DEBUG) {
					Log.w(TAG, "notifyActiveRasterLayerTilesFrame :: listeners are not set");
				}
				return;
			}
			
			//Keep previously created instance to recycle it after the listeners are notified
			final RasterLayerTilesFrameStateImpl oldRasterLayerTilesFrameState = mLastRasterLayerFrameState;
			
			// A fresh pooled instance is filled from the current frame, frame count and frame
			// time, so every listener in the set sees the same snapshot.
			mLastRasterLayerFrameState = RasterLayerTilesFrameStateImpl.RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL.takeInstance();
			mLastRasterLayerFrameState.initialize(mCurrentTilesFrame, mTileFramesCount, mCurrentTilesFrameTime);		
			
			for (OnRasterLayerTilesFrameChangedListener listener: rasterLayerTilesFrameChangedListeners) {
				listener.onRasterLayerTilesFrameChanged(mLastRasterLayerFrameState);
			}
			
			//Recycle previously created layer tiles frame state
			if(null != oldRasterLayerTilesFrameState) {
				// The old instance goes back to the pool only after the new one is published and
				// all listeners have run.
				RasterLayerTilesFrameStateImpl.RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL.notifyInstanceNotInUse(oldRasterLayerTilesFrameState);
			}
		} finally {
			mStateWriteLock.unlock();
		}
	}
	
	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#getActiveMapLayerIds()
	 */
	@Override
	public String[] getActiveMapLayerIds() {
		try {
			mStateReadLock.lock();
			
			// Returns a new array on each call, empty when no settings or layer are active.
			return (mActiveMapLayersIDs == null ? new String[0] : mActiveMapLayersIDs.toArray(new String[mActiveMapLayersIDs.size()]));			
		} finally {
			mStateReadLock.unlock();
		}
	}

	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#getActiveBasemapLayerIds()
	 */
	@Override
	public String[] getActiveBasemapLayerIds() {
		try {
			mStateReadLock.lock();
			
			return (mActiveBasemapLayersIDs == null ? new String[0] : mActiveBasemapLayersIDs.toArray(new String[mActiveBasemapLayersIDs.size()]));
		} finally {
			mStateReadLock.unlock();
		}
	}

	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#getWSIMapTileImageDescriptorOptions(com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTileDescriptor)
	 */
	@Override
	public WSIMapTileImageDescriptorOptions getWSIMapTileImageDescriptorOptions(WSIMapTileDescriptor wsiMapTileDescriptor) {
		// Stays null when the descriptor is missing or not initialized, when no tile maps are
		// stored, or when the pool is gone after release.
		WSIMapTileImageDescriptorOptionsImpl imageDescriptorOptions = null;
		try {
			mStateReadLock.lock();
			
			if ((null != wsiMapTileDescriptor) && wsiMapTileDescriptor.isInitialized()
					&& (! mTileMapsForActiveLayers.isEmpty())
					&& (null != mWSIMapTileImageDescriptorOptionsImplInstacesPool)
					&& (! mWSIMapTileImageDescriptorOptionsImplInstacesPool.isReleased())) {
				
				imageDescriptorOptions = mWSIMapTileImageDescriptorOptionsImplInstacesPool.takeInstance();
				// Linking the pool lets the caller return this instance by calling release on it.
				imageDescriptorOptions.setAssociatedInstancesPool(mWSIMapTileImageDescriptorOptionsImplInstacesPool);
				imageDescriptorOptions.setX(wsiMapTileDescriptor.getX());
				imageDescriptorOptions.setY(wsiMapTileDescriptor.getY());
				final int tileZoomLevel = wsiMapTileDescriptor.getZoom();
				imageDescriptorOptions.setZoom(tileZoomLevel);
				imageDescriptorOptions.setTilesDataProvider(mRasterLayerSettings.getRasterLayer().getDataProvider());
				// All layers share the current frame time, which is taken from the time layer.
				imageDescriptorOptions.setTime(mCurrentTilesFrameTime);
				
				int layerTileMapIndex;
				ITileMap layerTileMap;
				for (String activeLayerId: mActiveLayerIdsInDrawingSequence) {
					// The time layer index of the current frame selects this layer's matching tile
					// map through the mapping built in
					// initRasterLayerTimeLayerTileMapsToAllLayersTileMapsMapping.
					layerTileMapIndex = mTimeLayerTileMapsToLayersTileMapsMapping.get(activeLayerId)[mCurrentTilesFrameTimeLayerTileMapIndex];
					if (TILE_MAP_INDEX_UNDEFINED == layerTileMapIndex) {
						continue;
					}
					layerTileMap = mTileMapsForActiveLayers.get(activeLayerId).get(layerTileMapIndex);
					// A tile map is added only when the tile's zoom lies in its inclusive range,
					// and the LinkedHashMap keeps the drawing order. Example: a map with zooms 3
					// to 9 is used for zoom 9 but not for zoom 10.
					if ((tileZoomLevel >= layerTileMap.getMinZoom()) && (tileZoomLevel <= layerTileMap.getMaxZoom())) {
						imageDescriptorOptions.addLayerTileMap(activeLayerId, layerTileMap);
					}
				}
			}
			
		} finally {
			mStateReadLock.unlock();
		}
		
		// Returned after unlocking; the caller now holds the instance and hands it back through
		// release.
		return imageDescriptorOptions;
	}
	
	/* (non-Javadoc) 
	 * @see com.belronor.android.framework.map.overlay.rasterlayer.ActiveRasterLayerStateHolder#release()
	 */
	@Override
	public void release() {
		try {
			mStateWriteLock.lock();
			
			clearActiveLayerDataState();
			mRasterLayerSettings = null;
			
			if (null!= mWSIMapTileImageDescriptorOptionsImplInstacesPool) {
				mWSIMapTileImageDescriptorOptionsImplInstacesPool.release();
			}
			// With the pool reference null, getWSIMapTileImageDescriptorOptions returns null from
			// now on.
			mWSIMapTileImageDescriptorOptionsImplInstacesPool = null;
		} finally {
			mStateWriteLock.unlock();
		}
	}

	
	private void clearActiveLayerDataState() {
		try {
			mStateWriteLock.lock();
			
			// Resets everything derived from the settings and tile maps, except
			// mSavedCurrentTilesFrame and mRasterLayerSettings.
			mActiveLayerIdsInDrawingSequence.clear();
			
			mActiveMapLayersIDs = null;
			mActiveBasemapLayersIDs = null;
			
			// Each stored tile map is released before the map is emptied.
			for (List<ITileMap> layerTilesMaps: mTileMapsForActiveLayers.values()) {
				clearTileMapsList(layerTilesMaps);
			}
			mTileMapsForActiveLayers.clear();
			
			mRasterLayerTimeLayerId = null;
			mRasterLayerTimeLayerTileMapsCount = 0;
			
			mTimeLayerTileMapsToLayersTileMapsMapping.clear();
			
			mTileFramesCount = 0;
			mLastTilesFrame = -1;
			mCurrentTilesFrame = -1;
			mCurrentTilesFrameTimeLayerTileMapIndex = -1;
			mCurrentTilesFrameTime = 0L;
			
			if (null != mLastRasterLayerFrameState) {
				// Returns the last published frame state to its pool, so the next notify starts
				// from a fresh instance.
				RasterLayerTilesFrameStateImpl.RASTER_LAYER_TILES_FRAME_STATE_IMPL_INSTANCES_POOL.notifyInstanceNotInUse(mLastRasterLayerFrameState);
				mLastRasterLayerFrameState = null;
			}
		} finally {
			mStateWriteLock.unlock();
		}
	}
	
	private void initRasterLayerFrameSettings() {
		try {
			mStateWriteLock.lock();
			
			Thread currentThread = Thread.currentThread();
			if(currentThread.isInterrupted()) {
				return;
			}
					
			
			final WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			
			// A negative limit, or one at least the time layer's map count, makes all its tile
			// maps frames. Example: limit 4 with 6 maps gives 4 frames and last frame 3; limit 10
			// gives 6 frames and last frame 5; no time layer list gives 0 frames and last frame
			// -1.
			int tileFrameLimit = rasterLayerOverlaySettings.getFrameLimitForLooping();
			final List<ITileMap> rasterLayerTimeLayerTilesMaps = mTileMapsForActiveLayers.get(mRasterLayerTimeLayerId);				
			int numberOfFrames = rasterLayerTimeLayerTilesMaps == null ? 0 : rasterLayerTimeLayerTilesMaps.size();						
			if (tileFrameLimit < 0 || tileFrameLimit >= numberOfFrames) {
				tileFrameLimit = numberOfFrames;
			}
			
			mTileFramesCount = tileFrameLimit;
			mLastTilesFrame = mTileFramesCount - 1;
			
			// A saved frame beyond the new last frame is rejected by setCurrentTilesFrame, which
			// leaves the current frame as it was.
			final LayerTimeDisplayMode layerTimeDisplayMode = mRasterLayerSettings.getLayerTimeDisplayMode();
			
			//If current frame was not saved, then use the default displayed frame for mLastTilesFrame
			setCurrentTilesFrame(TILE_MAP_INDEX_UNDEFINED == mSavedCurrentTilesFrame ? layerTimeDisplayMode.getDefaultDisplayedFrame(mLastTilesFrame) : mSavedCurrentTilesFrame);
		} finally {
			mStateWriteLock.unlock();
		}
		
	}
	
	
	private void initRasterLayerTimeLayerId() {
		try {
			mStateWriteLock.lock();
			
			Thread currentThread = Thread.currentThread();
			if(currentThread.isInterrupted()) {
				return;
			}
					
			
			List<ITileMap> layerTilesMaps;
			// Chooses the layer whose two newest tile maps are closest in time, that is, the layer
			// with the finest time step.
			long minTileMapsTimeDelata = Long.MAX_VALUE;
			long currentLayerTileMapsTimeDelata = 0L;
			for (String layerID: mTileMapsForActiveLayers.keySet()) {
				if(currentThread.isInterrupted()) {
					return;
				}
				
				layerTilesMaps = mTileMapsForActiveLayers.get(layerID);
				// Sorting here leaves every stored list newest first, which later steps index
				// into.
				sortTileMapsByTimeDesc(layerTilesMaps);
								
				//Find time delta between two consequent tile maps
				currentLayerTileMapsTimeDelata = 0L;
				// Layers with fewer than two maps, or whose two newest maps share a time, get a
				// delta of 0.
				if(2 <= layerTilesMaps.size()) {
					currentLayerTileMapsTimeDelata = layerTilesMaps.get(0).getTileTime() - layerTilesMaps.get(1).getTileTime();
				}
				
				if(currentThread.isInterrupted()) {
					return;
				}
				
				// Example: newest times 100 and 90 give a delta of 10, and 100 and 95 give 5, so
				// the second layer wins. A delta of 0 is taken only while no time layer is set,
				// and any later positive delta replaces it because the minimum is still
				// Long.MAX_VALUE; equal deltas keep the layer met first in HashMap order.
				if (0L < currentLayerTileMapsTimeDelata) {
					if (currentLayerTileMapsTimeDelata < minTileMapsTimeDelata) {
						//Find layer with minimal delta in time between two consequent tile maps
						mRasterLayerTimeLayerId = layerID;
						mRasterLayerTimeLayerTileMapsCount = layerTilesMaps.size();
						minTileMapsTimeDelata = currentLayerTileMapsTimeDelata;
					}
				}
				//Fall back to this layer while no time layer has been chosen yet
				else if (null == mRasterLayerTimeLayerId) {
					mRasterLayerTimeLayerId = layerID;
					mRasterLayerTimeLayerTileMapsCount = layerTilesMaps.size();
				}
			}
		} finally {
			mStateWriteLock.unlock();
		}
	}

	
	private void initRasterLayerTimeLayerTileMapsToAllLayersTileMapsMapping() {
		try {
			mStateWriteLock.lock();
			
			Thread currentThread = Thread.currentThread();
			if(currentThread.isInterrupted()) {
				return;
			}
					
			
			// Requires a chosen time layer that has a tile map list.
			final List<ITileMap> rasterLayerTimeLayerTiles = mTileMapsForActiveLayers.get(mRasterLayerTimeLayerId);
			final int timeLayerTileMapsCount = rasterLayerTimeLayerTiles.size();
			
			for (String layerID: mTileMapsForActiveLayers.keySet()) {
				if(currentThread.isInterrupted()) {
					return;
				}
				
				// Every layer, the time layer included, starts with all entries at -1.
				int[] layerTileMapsMapping = new int[timeLayerTileMapsCount];
				for (int i = 0; i < layerTileMapsMapping.length; i++) {
					if(currentThread.isInterrupted()) {
						return;
					}
					
					layerTileMapsMapping[i] = TILE_MAP_INDEX_UNDEFINED;
				}
				
				mTimeLayerTileMapsToLayersTileMapsMapping.put(layerID, layerTileMapsMapping);
			}
			
			//For each time layer tile map, find the latest tile map of every other layer that is not newer than it
			for (int timeLayerTileMapIndex = 0; timeLayerTileMapIndex < timeLayerTileMapsCount; timeLayerTileMapIndex++) {
				if(currentThread.isInterrupted()) {
					return;
				}
				
				final long timeLayerTileMapTime = rasterLayerTimeLayerTiles.get(timeLayerTileMapIndex).getTileTime();
				for (String layerID: mTileMapsForActiveLayers.keySet()) {
					if(currentThread.isInterrupted()) {
						return;
					}
					// The time layer maps each index to itself.
					if (layerID.equals(mRasterLayerTimeLayerId)) {
						mTimeLayerTileMapsToLayersTileMapsMapping.get(layerID)[timeLayerTileMapIndex] = timeLayerTileMapIndex;
					} else {
						final List<ITileMap> layerTileMaps = mTileMapsForActiveLayers.get(layerID);
						int minTilesTimeDeltaTileMapInxed = TILE_MAP_INDEX_UNDEFINED;
						
						long minTilesTimeDelta = Long.MAX_VALUE;
						long currentMinTilesTimeDelta = 0L; 
						
						for (int layerTileMapIndex = 0; layerTileMapIndex < layerTileMaps.size(); layerTileMapIndex++) {
							if(currentThread.isInterrupted()) {
								return;
							}
							
							// Keeps the tile map with the smallest non-negative gap, that is, the
							// newest one not later than the time layer's map. Example: time 100
							// against maps at 110, 95 and 80 gives gaps -10, 5 and 20, so index 1
							// is chosen; equal gaps keep the earlier index.
							currentMinTilesTimeDelta = timeLayerTileMapTime - layerTileMaps.get(layerTileMapIndex).getTileTime();
							if((0 <= currentMinTilesTimeDelta) && (currentMinTilesTimeDelta < minTilesTimeDelta)) {
								minTilesTimeDelta = currentMinTilesTimeDelta;
								minTilesTimeDeltaTileMapInxed = layerTileMapIndex;
							}
						}
						
						if(currentThread.isInterrupted()) {
							return;
						}
						
						//A layer with a single tile map uses that tile map for every time layer tile map
						if (TILE_MAP_INDEX_UNDEFINED >= minTilesTimeDeltaTileMapInxed) {
							if (1 == layerTileMaps.size()) {
								mTimeLayerTileMapsToLayersTileMapsMapping.get(layerID)[timeLayerTileMapIndex] = 0;
							} else if (MapConfigInfo.DEBUG) {
								Log.e(TAG, "Failed to find matching tile map among tile maps of layer = " + layerID + " for time layer tile map: " + rasterLayerTimeLayerTiles.get(timeLayerTileMapIndex));
							}
						} else {
							mTimeLayerTileMapsToLayersTileMapsMapping.get(layerID)[timeLayerTileMapIndex] = minTilesTimeDeltaTileMapInxed;
						}
					}
				}
			}
		} finally {
			mStateWriteLock.unlock();
		}
	}
	
	
	/**
	 * Releases each tile map and removes it through the iterator, leaving the list empty; a null
	 * list is ignored.
	 */
	private static void clearTileMapsList(List<ITileMap> tileMaps) {
		if (null != tileMaps) {
			final Iterator<ITileMap> tilesMapsIter = tileMaps.iterator();
			while (tilesMapsIter.hasNext()) {
				tilesMapsIter.next().release();
				tilesMapsIter.remove();
			}
		}
	}
	
	private static void sortTileMapsByTimeDesc(List<ITileMap> tileMapsToSort) {
		Collections.sort(tileMapsToSort, TILE_MAPS_COMPARATOR);
	}
	
	
	/**
	 * Pooled options for one tile: its position, zoom, frame time, data provider and the tile map
	 * of each layer in drawing order. Its public methods are synchronized, and a null pool
	 * reference marks it as released.
	 */
	private static class WSIMapTileImageDescriptorOptionsImpl implements WSIMapTileImageDescriptorOptions {
		
		private int mX;
		private int mY;
		private int mZoom;
		
		private long
		mTime;
		
		private final LinkedHashMap<String, ITileMap> mSublayersTileMaps = new LinkedHashMap<String, ITileMap>();
		private ITilesDataProvider mTilesDataProvider;
		
		private InstancesPool<WSIMapTileImageDescriptorOptionsImpl> mAssociatedInstancesPool;
		
		
		/**
		 * Builds one download URL per layer through the data provider, in drawing order; returns
		 * null when the instance is released, when no layer was added, or when the descriptor pool
		 * is null or released.
		 */
		@Override
		public synchronized WSIMapTileImageDescriptorImpl buildImageDescriptor(InstancesPool<WSIMapTileImageDescriptorImpl> wsiMapTileImageDescriptorInstancesPool, 
																					WSIMapSettingsManager mapSettingsManager) {
			
			WSIMapTileImageDescriptorImpl imageDescriptor = null;
			
			if (! isReleased()) {
				final Map<String, String> sublayersDownloadUrls = new LinkedHashMap<String, String>();
				for (Map.Entry<String, ITileMap> entry: mSublayersTileMaps.entrySet()) {
					sublayersDownloadUrls.put(entry.getKey(), mTilesDataProvider.getTileRequestUrl(mX, mY, mZoom, entry.getValue(), mapSettingsManager));
				}
	
				if (! sublayersDownloadUrls.isEmpty()) {
					if ((null != wsiMapTileImageDescriptorInstancesPool) && (! wsiMapTileImageDescriptorInstancesPool.isReleased())) {
						imageDescriptor = wsiMapTileImageDescriptorInstancesPool.takeInstance(); 
						imageDescriptor.setX(mX);
						imageDescriptor.setY(mY);
						imageDescriptor.setZoom(mZoom);
						imageDescriptor.setDownloadUrls(sublayersDownloadUrls);
						imageDescriptor.setTime(mTime);
					}
				}
			}
			
			return imageDescriptor;
		}
		
		@Override
		public synchronized void release() {
			// Hands this instance back to its pool; without a pool it does nothing.
			if (null != mAssociatedInstancesPool) {
				mAssociatedInstancesPool.notifyInstanceNotInUse(this);
			}
		}
		
		@Override
		public synchronized boolean isReleased() {
			return (null == mAssociatedInstancesPool);
		}
		
		/**
		 * Called through the pool delegate to reset the instance; clearing the pool reference
		 * makes isReleased true until the next setAssociatedInstancesPool.
		 */
		private void restoreInitialState() {
			mAssociatedInstancesPool = null;
			
			mSublayersTileMaps.clear();
			
			mTilesDataProvider = null;
			
			mTime = 0L;
			
			mX = 0;
			mY = 0;
			mZoom = 0;
		}
		
		private void addLayerTileMap(String layerId, ITileMap tileMap) {
			mSublayersTileMaps.put(layerId, tileMap);
		}
		
		private void setTilesDataProvider(ITilesDataProvider tilesDataProvider) {
			mTilesDataProvider = tilesDataProvider;
		}
		
		private void setTime(long time) {
			mTime = time;
		}
		
		private void setX(int x) {
			mX = x;
		}
		
		private void setY(int y) {
			mY = y;
		}
		
		private void setZoom(int zoom) {
			mZoom = zoom;
		}
		
		private void setAssociatedInstancesPool(InstancesPool<WSIMapTileImageDescriptorOptionsImpl> associatedInstancesPool) {
			mAssociatedInstancesPool = associatedInstancesPool;
		}
	
	}
	
	/**
	 * Tells the pool how to create and reset options objects, and which name the pool uses.
	 */
	private static class WSIMapTileImageDescriptorOptionsImplInstacesPoolDelegateImpl implements InstancesPoolDelegate<WSIMapTileImageDescriptorOptionsImpl> {
		
		private static final String POOL_NAME = "WSIMapTileImageDescriptorOptionsImplInstacesPool";
			
		@Override
		public WSIMapTileImageDescriptorOptionsImpl createInstance() {
			return new WSIMapTileImageDescriptorOptionsImpl();
		}

		@Override
		public void restoreInstanceInitialState(WSIMapTileImageDescriptorOptionsImpl instance) {
			instance.restoreInitialState();
		}

		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
	}
	
	
	private static class SortTileMapsByTimeDescComparator implements Comparator<ITileMap> {

		@Override
		public int compare(ITileMap tileMapOne, ITileMap tileMapTwo) {
			final long tileMapOneTime = tileMapOne.getTileTime();
			final long tileMapTwoTime = tileMapTwo.getTileTime();
			
			// Newer times sort first; comparing the values instead of subtracting them avoids
			// overflow when a long difference is turned into an int.
			return ((tileMapOneTime < tileMapTwoTime) ? 1 : ((tileMapOneTime > tileMapTwoTime) ? -1 : 0));
		}
		
	}
}
