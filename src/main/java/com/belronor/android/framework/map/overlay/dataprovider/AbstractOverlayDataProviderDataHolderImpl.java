/*
 * Holds one provider's past tile maps, model-run tile maps and geo features, each in its own map
 * guarded by its own read-write lock, so a write to one kind never blocks readers of another. The
 * public final setters take the write lock and call overridable do-set hooks, which release every
 * old object before storing the new ones. The public final getters take the read lock and return
 * copies of what the do-get hooks give back. Tile maps are grouped into lists keyed by the
 * identifier the data helper gives each one, and geo features are keyed by the helper's
 * geo-feature ID.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.util.Log;

import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class AbstractOverlayDataProviderDataHolderImpl implements OverlayDataProviderDataHolder {
	//======================================================================================================================
	// Fields declaration/implementation
	
	protected final String mTag = AbstractOverlayDataProviderDataHolderImpl.class.getSimpleName();

	/**
	 * Each collection has its own lock: readers of one collection can run together, and a writer
	 * waits only for that collection's readers.
	 */
	private final ReadWriteLock mPastTileMapsStateLock      = new ReentrantReadWriteLock();
	private final Lock mPastTileMapsStateReadLock           = mPastTileMapsStateLock.readLock();
	private final Lock mPastTileMapsStateWriteLock          = mPastTileMapsStateLock.writeLock();
	private final Map<String, List<ITileMap>> mPastTileMaps = new HashMap<String, List<ITileMap>>();

	private final ReadWriteLock mModelRunTileMapsStateLock      = new ReentrantReadWriteLock();
	private final Lock mModelRunTileMapsStateReadLock           = mModelRunTileMapsStateLock.readLock();
	private final Lock mModelRunTileMapsStateWriteLock          = mModelRunTileMapsStateLock.writeLock();
	private final Map<String, List<ITileMap>> mModelRunTileMaps = new HashMap<String, List<ITileMap>>();
	
	private final ReadWriteLock mGeoFeaturesStateLock      = new ReentrantReadWriteLock();
	private final Lock mGeoFeaturesStateReadLock           = mGeoFeaturesStateLock.readLock();
	private final Lock mGeoFeaturesStateWriteLock          = mGeoFeaturesStateLock.writeLock();
	private final Map<String, IGeoFeature> mGeoFeatures    = new HashMap<String, IGeoFeature>();
	
	//======================================================================================================================
	// OverlayDataProviderDataHolder
	
	@Override
	public final void setPastTileMaps(final IOverlayDataProviderDataHelper dataHelper, final List<ITileMap> tileMaps) {
		// Holding the write lock makes the hook's clear-and-refill a single step to readers, who
		// see either the whole old set or the whole new one.
		try {
			mPastTileMapsStateWriteLock.lock();
			doSetPastTileMaps(dataHelper, tileMaps);
		} finally {
			mPastTileMapsStateWriteLock.unlock();
		}
	}
	
	@Override
	public final void setModelRunTileMaps(final IOverlayDataProviderDataHelper dataHelper, final List<ITileMap> tileMaps) {
		try {
			mModelRunTileMapsStateWriteLock.lock();
			doSetModelRunTileMaps(dataHelper, tileMaps);
		} finally {
			mModelRunTileMapsStateWriteLock.unlock();
		}
	}
	
	@Override
	public final void setGeoFeatures(final IOverlayDataProviderDataHelper dataHelper, final List<IGeoFeature> geoFeatures) {
		try {
			mGeoFeaturesStateWriteLock.lock();
			doSetGeoFatures(dataHelper, geoFeatures);
		} finally {
			mGeoFeaturesStateWriteLock.unlock();
		}
	}

	/**
	 * A copy of the map and its lists, so callers iterating it later are not affected by a
	 * concurrent replacement.
	 */
	private static Map<String, List<ITileMap>> snapshot(final Map<String, List<ITileMap>> tileMaps) {
		// The outer map and each list are copied, but the ITileMap objects are shared. For
		// example, {"a": [t1, t2]} becomes a new map with a new list holding the same t1 and t2.
		final Map<String, List<ITileMap>> snapshot = new HashMap<String, List<ITileMap>>();
		for(Map.Entry<String, List<ITileMap>> entry: tileMaps.entrySet()) {
			snapshot.put(entry.getKey(), new ArrayList<ITileMap>(entry.getValue()));
		}
		return snapshot;
	}

	@Override
	public final Map<String, List<ITileMap>> getPastTileMaps() {
		try { 
			mPastTileMapsStateReadLock.lock();
			// The copy is made while the read lock is held, so it cannot catch a replacement
			// halfway through.
			return snapshot(doGetPastTileMaps());
		} finally {
			mPastTileMapsStateReadLock.unlock();		
		}
	}

	@Override
	public final Map<String, List<ITileMap>> getModelRunTileMaps() {
		try { 
			mModelRunTileMapsStateReadLock.lock();
			return snapshot(doGetModelRunTileMaps());
		} finally {
			mModelRunTileMapsStateReadLock.unlock();		
		}
	}
	
	@Override
	public final Map<String, IGeoFeature> getGeoFeature() {
		// Only the map is copied here; the feature objects are shared with the holder.
		try { 
			mGeoFeaturesStateReadLock.lock();
			// A snapshot, as for the tile maps.
			return new HashMap<String, IGeoFeature>(doGetGeoFeature());
		} finally {
			mGeoFeaturesStateReadLock.unlock();		
		}
	}

	@Override
	public boolean isTeSerra30overlayDataProviderDataHolder() {
		return false;
	}

	/**
	 * This default throws, so callers need isTeSerra30overlayDataProviderDataHolder to return true
	 * before calling it. The TeSerra20 pair below follows the same rule.
	 */
	@Override
	public TeSerra30OverlayDataProviderDataHolder asTeSerra30OverlayDataProviderDataHolder() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isTeSerra20overlayDataProviderDataHolder() {
		return false;
	}

	@Override
	public TeSerra20OverlayDataProviderDataHolder asTeSerra20OverlayDataProviderDataHolder() {
		throw new UnsupportedOperationException();
	}
	
	//======================================================================================================================
	// inner subroutines
	
	protected void doSetPastTileMaps(final IOverlayDataProviderDataHelper dataHelper, final List<ITileMap> tileMaps) {		
		// The debug log prints only the list's size, or null when no list was given, never its
		// contents.
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "doSetPastTileMaps :: " + 
					    "dataHelper = " + dataHelper + "; " +
					    ((tileMaps == null) ? "tileMaps = " + tileMaps : "tileMaps.size() = " + tileMaps.size()));
		}
		
		// Old tile maps are released and removed before the new ones go in, so a null list just
		// empties the collection.
		clearTileMapsCollection(mPastTileMaps);
		
		if(tileMaps != null) {
			addTileMapsToTheCollection(mPastTileMaps, tileMaps, dataHelper);
		}
	}

	protected void doSetModelRunTileMaps(final IOverlayDataProviderDataHelper dataHelper, final List<ITileMap> tileMaps) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "doSetModelRunTileMaps :: " + 
					    "dataHelper = " + dataHelper + "; " +
					    ((tileMaps == null) ? "tileMaps = " + tileMaps : "tileMaps.size() = " + tileMaps.size()));
		}

		clearTileMapsCollection(mModelRunTileMaps);
		
		if(tileMaps != null) {
			addTileMapsToTheCollection(mModelRunTileMaps, tileMaps, dataHelper);
		}
	}
	
	protected void doSetGeoFatures(final IOverlayDataProviderDataHelper dataHelper, final List<IGeoFeature> geoFeatures) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "doSetGeoFatures :: " + 
					    "dataHelper = " + dataHelper + "; " +
					    ((geoFeatures == null) ? "geoFeatures = " + geoFeatures : "geoFeatures.size() = " + geoFeatures.size()));
		}
		
		// Each old feature is released before it is removed, so a null or empty new list leaves
		// the map empty with every earlier feature released.
		for(Iterator<Map.Entry<String, IGeoFeature>> it = mGeoFeatures.entrySet().iterator(); it.hasNext();) {
			final Map.Entry<String, IGeoFeature> geoFeature  = it.next();
			
			geoFeature.getValue().release();
			it.remove();
		}
		
		if(geoFeatures != null) { 
			for(IGeoFeature geoFeature: geoFeatures) { 
				// Features with the same ID overwrite one another, and the last one in the list
				// stays.
				mGeoFeatures.put(dataHelper.getGeoFeatureId(geoFeature), geoFeature);
			}
		}		
	}
	
	protected Map<String, List<ITileMap>> doGetPastTileMaps() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "doGetPastTileMaps :: mPastTileMaps.keySet() = " + mPastTileMaps.keySet());
		}	
		
		// Returns the live map, not a copy. Only the public getter's snapshot keeps callers' data
		// from changing under them.
		return mPastTileMaps;
	}

	protected Map<String, List<ITileMap>> doGetModelRunTileMaps() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "doGetModelRunTileMaps :: mModelRunTileMaps.keySet() = " + mModelRunTileMaps.keySet());
		}	
		
		return mModelRunTileMaps;
	}
	
	protected Map<String, IGeoFeature> doGetGeoFeature() {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "doGetGeoFeature :: " + "mGeoFeatures = " + mGeoFeatures);
		}		

		return mGeoFeatures;
	}

	
	//======================================================================================================================
	
	private static void addTileMapsToTheCollection(Map<String, List<ITileMap>> tileMapsCollection, final List<ITileMap> tileMapsToAdd, final IOverlayDataProviderDataHelper dataHelper) {
	   // Groups tile maps by identifier in list order. For example, t1 (id A), t2 (id B) and t3
	   // (id A) give {A: [t1, t3], B: [t2]}.
	   for(ITileMap tileMap: tileMapsToAdd) {
		   final String tileMapIdentifier = dataHelper.getTileMapIdentifier(tileMap);

		   if(tileMapsCollection.get(tileMapIdentifier) == null) {
			   tileMapsCollection.put(tileMapIdentifier, new ArrayList<ITileMap>());	
		   }   
		   tileMapsCollection.get(tileMapIdentifier).add(tileMap);
	   }
	}
	
	private static void clearTileMapsCollection(Map<String, List<ITileMap>> tileMapsCollection) {
		// Releases and removes every tile map in every list, then drops all keys, so no list
		// survives into the next set.
		for(Map.Entry<String, List<ITileMap>> tileMapsEntry: tileMapsCollection.entrySet()) {
			for(Iterator<ITileMap> it = tileMapsEntry.getValue().iterator(); it.hasNext();) {
				final ITileMap tileMap  = it.next();

				tileMap.release();
				it.remove();					
			}
		}					
			
		tileMapsCollection.clear();
	}
}
