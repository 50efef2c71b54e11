/*
 * Android bound service that answers two cross-process calls: the tile maps for a set of layer
 * ids, and one geo feature by id. onBind fills an enum-keyed map with one data holder per
 * OverlayDataProvider and onUnbind clears it, both under a write lock, while request work reads
 * the map under the matching read lock. Each binder call first checks network availability, then
 * takes a pooled request object and fills it with the call's arguments and the provider parcelled
 * in the params Bundle. It runs the request through an action executor, returns the Bundle the
 * request built, and hands the object back to the pool. Without network the call returns null.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belronor.android.framework.map.overlay.geodata.model.IGeoFeature;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ExecuteActionUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * OverlayDataService service class which will provide overlay data for given {@link OverlayDataProvider}
 * 
 * To get service binding intent {@link #obtainBindIntent(Context)}
 */
public class OverlayDataService extends Service {

	private static final int TILE_MAPS_REQUEST_INSTANCES_POOL_SIZE = 20;
	private static final int GEO_FEATURE_REQUEST_INSTANCES_POOL_SIZE = 20;
	private static final String TILE_MAPS_REQUEST_INSTANCES_POOL_NAME = "TileMapsRequestInstancesPool";
	private static final String GEO_FEATURE_REQUEST_INSTANCES_POOL_NAME = "GeoFeatureRequestInstancesPool";

	private static final String TAG = OverlayDataService.class.getSimpleName();

	/**
	 * These keys are prefixed with the class simple name. The two provider keys are read from the
	 * incoming params Bundle in the requests' setParams, and GEO_FEATURE_PARAM is the key under
	 * which the found feature is returned.
	 */
	public static final String TILES_DATA_PROVIDER_PARAM = TAG +
			"_tiles_data_provider";
	public static final String GEO_DATA_PROVIDER_PARAM = TAG +
			"_geo_data_provider";
	public static final String GEO_FEATURE_PARAM = TAG +
			"_geo_feature";
	
	private final IOverlayDataService.Stub mBinder = new IOverlayDataService.Stub() {
		@Override
		public Bundle getTileMaps(String[] mapLayerIds, String[] baseMapLayerId,
				String layerTimeDisplayMode, Bundle tileMapsRequestParams)
				throws RemoteException {
			// The Bundle carries parcelled provider objects, so it needs the service's class
			// loader to unmarshal them when setParams reads them.
			tileMapsRequestParams.setClassLoader(getClassLoader());
			return OverlayDataService.this.getTileMaps(mapLayerIds, baseMapLayerId, layerTimeDisplayMode, tileMapsRequestParams);
		}

		@Override
		public Bundle getGeoFeature(String geoFeatureId, String geoOverlayId,
				Bundle geoFeaturesRequestParams) throws RemoteException {
			geoFeaturesRequestParams.setClassLoader(getClassLoader());
			return OverlayDataService.this.getGeoFeature(geoFeatureId, geoOverlayId, geoFeaturesRequestParams);
		}
	};

	/**
	 * Request objects are reused instead of created per call; each delegate below creates
	 * instances and resets them through restoreIntialState.
	 */
	private final InstancesPool<TileMapsRequest> mTileMapsRequestInstancesPool =
	InstancesPoolFactory.createInstancesPool(TILE_MAPS_REQUEST_INSTANCES_POOL_SIZE, new TileMapsRequestInstancesPoolDelegate());
	private final InstancesPool<GeoFeatureRequest> mGeoFeatureRequestInstancesPool =
	InstancesPoolFactory.createInstancesPool(GEO_FEATURE_REQUEST_INSTANCES_POOL_SIZE, new GeoFeatureRequestInstancesPoolDelegate());

	/**
	 * Guards mOverlayDataHolders. onBind and onUnbind fill or clear it under the write lock, while
	 * request performs hold the read lock, so several binder calls can read together but never
	 * while the map is being rebuilt or cleared.
	 */
	private final ReadWriteLock mOverlayDataHoldersStateLock = new ReentrantReadWriteLock();
	private final Lock mOverlayDataHoldersStateWriteLock = mOverlayDataHoldersStateLock.writeLock();
	private final Lock mOverlayDataHoldersStateReadLock = mOverlayDataHoldersStateLock.readLock();
	private final Map<OverlayDataProvider, OverlayDataProviderDataHolder> mOverlayDataHolders =
	new EnumMap<OverlayDataProvider, OverlayDataProviderDataHolder>(OverlayDataProvider.class);

	public static Intent obtainBindIntent(final Context context) {
		return new Intent(context, OverlayDataService.class);
	}

	@Override
	public IBinder onBind(Intent intent) {
		MapConfigInfo.updateDebugState(getApplicationInfo());
		if (MapConfigInfo.DEBUG) Log.d(TAG, "onBind :: intent = " + intent);
		try {
			mOverlayDataHoldersStateWriteLock.lock();
			// Holders are created only when the map is empty, so a bind after onUnbind's clear
			// recreates them, while a repeated bind keeps the existing ones.
			if (mOverlayDataHolders.isEmpty()) {
				for (final OverlayDataProvider overlayDataProvider : OverlayDataProvider.values()) {
					mOverlayDataHolders.put(overlayDataProvider, overlayDataProvider.createDataHolder());
				}
			}
		} finally {
			mOverlayDataHoldersStateWriteLock.unlock();
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		if (MapConfigInfo.DEBUG) Log.d(TAG, "onUnbind :: intent = " + intent);
		try {
			mOverlayDataHoldersStateWriteLock.lock();
			// Once cleared, later request performs see an empty map and skip all work, leaving
			// their result unset.
			mOverlayDataHolders.clear();
		} finally {
			mOverlayDataHoldersStateWriteLock.unlock();
		}
		return super.onUnbind(intent);
	}

	private Bundle getTileMaps(final String[] mapLayerIds, final String[] baseMapLayerId,
			final String layerTimeDisplayMode, final Bundle tileMapsRequestParams) {
		if (MapConfigInfo.DEBUG) Log.d(TAG, "getTileMaps :: mapLayerIds = " + Arrays.toString(mapLayerIds) +
		"; baseMapLayerId = " + Arrays.toString(baseMapLayerId) +
		"; layerTimeDisplayMode = " + layerTimeDisplayMode + "; tileMapsRequestParams = " + tileMapsRequestParams);
		if (ServerConnectivityUtils.isNetworkAvailable(getApplicationContext())) {
			// The pooled instance must be filled in this order: the ids and mode first, then
			// setParams, which unpacks the provider that perform needs.
			final TileMapsRequest tileMapsRequest = mTileMapsRequestInstancesPool.takeInstance();
			try {
				tileMapsRequest.setActiveMapLayerIds(mapLayerIds);
				tileMapsRequest.setActiveBaseMapLayerIds(baseMapLayerId);
				// valueOf throws for a null or unknown mode name; this happens before execute, so
				// the exception leaves the binder call, though the finally block still returns the
				// instance to the pool.
				tileMapsRequest.setLayerTimeDisplayMode(LayerTimeDisplayMode.valueOf(layerTimeDisplayMode));
				tileMapsRequest.setParams(tileMapsRequestParams);
				tileMapsRequest.execute();
				// execute swallows failures, so the returned Bundle can be null or only partly
				// filled.
				return tileMapsRequest.getResult();
			} finally {
				mTileMapsRequestInstancesPool.notifyInstanceNotInUse(tileMapsRequest);
			}
		} else {
			if (MapConfigInfo.DEBUG) Log.w(TAG, "getTileMaps :: network connection is not available");
			return null;
		}
	}

	private Bundle getGeoFeature(final String geoFeatureId, final String geoOverlayId,
			final Bundle geoFeaturesRequestParams) {
		if (MapConfigInfo.DEBUG) Log.d(TAG, "getGeoFeature :: geoFeatureId = " + geoFeatureId +
		"; geoOverlayId = " + geoOverlayId + "; geoFeaturesRequestParams = " + geoFeaturesRequestParams);
		if (ServerConnectivityUtils.isNetworkAvailable(getApplicationContext())) {
			final GeoFeatureRequest geoFeatureRequest = mGeoFeatureRequestInstancesPool.takeInstance();
			try {
				geoFeatureRequest.setGeoFeatureId(geoFeatureId);
				geoFeatureRequest.setGeoOverlayId(geoOverlayId);
				geoFeatureRequest.setParams(geoFeaturesRequestParams);
				geoFeatureRequest.execute();
				return geoFeatureRequest.getResult();
			} finally {
				mGeoFeatureRequestInstancesPool.notifyInstanceNotInUse(geoFeatureRequest);
			}
		} else {
			if (MapConfigInfo.DEBUG) Log.w(TAG, "getGeoFeature :: network connection is not available");
			return null;
		}
	}

	/**
	 * Serves as its own executor action: getRequestAction returns this, so execute ends up calling
	 * perform below.
	 */
	private class TileMapsRequest extends OverlayDataRequest implements ExecuteActionUtils.IAction {

		private String[] mActiveMapLayerIds;
		private String[] mActiveBaseMapLayerIds;
		private LayerTimeDisplayMode mLayerTimeDisplayMode;
		private ITilesDataProvider mTilesDataProvider;

		@Override
		public void perform() throws Throwable {
			try {
				Map<String, List<ITileMap>> allTileMaps = null;
				IOverlayDataProviderDataHelper dataProviderDataHelper = null;
				mOverlayDataHoldersStateReadLock.lock();
				// An empty map means the service is unbound, so nothing is computed and mResult
				// stays as it was.
				if (!mOverlayDataHolders.isEmpty()) {
					// get all time related active tile maps
					if (mTilesDataProvider != null) {
						// Expired tile data is reloaded into the shared holders before reading;
						// this runs under the read lock, so concurrent requests may reach this
						// load together.
						if (mTilesDataProvider.isTilesDataExpired(mParams, mOverlayDataHolders)) {
							mTilesDataProvider.loadTileMapsData(mParams, mOverlayDataHolders);
						}
						dataProviderDataHelper = mTilesDataProvider.getDataHelper();
						// The requested display mode decides which time-related tile maps are
						// gathered per layer id, using the provider's data helper.
						allTileMaps = mLayerTimeDisplayMode.getAllTileMaps(mOverlayDataHolders, dataProviderDataHelper);
					}
					// prepare result container
					mResult = new Bundle();
					//prepare useful data
					if (allTileMaps != null && !allTileMaps.isEmpty()) {
						List<ITileMap> activeMapLayerTileMaps = null;
						// Only requested ids with a non-empty list become entries, keyed by the
						// layer id. For example, with ids {"a","b"} and maps a->[t1,t2], b->[],
						// the result holds just "a" with a two-element array.
						for (String activeMapLayerId : mActiveMapLayerIds) {
							activeMapLayerTileMaps = allTileMaps.get(activeMapLayerId);
							if(activeMapLayerTileMaps != null && !activeMapLayerTileMaps.isEmpty()){
								mResult.putParcelableArray(activeMapLayerId, 
										activeMapLayerTileMaps.toArray(new ITileMap[activeMapLayerTileMaps.size()]));
							}
						}
					}
					// get all base maps
					allTileMaps = null;
					if (mTilesDataProvider != null) {
						// Base maps are always gathered with the fixed
						// Constants.BASEMAP_LAYERS_DATA_TIME_DIRECTION, whatever mode the caller
						// asked for, reusing the helper from the first step.
						allTileMaps = Constants.BASEMAP_LAYERS_DATA_TIME_DIRECTION.getAllTileMaps(mOverlayDataHolders,
								dataProviderDataHelper);
					}
					//prepare base maps useful data for request params
					if (allTileMaps != null && !allTileMaps.isEmpty()) {
						List<ITileMap> activeBaseMapLayerTileMaps = null;
						// Base map entries go into the same Bundle as layer entries, so a base id
						// equal to a layer id replaces that layer's array.
						for (String baseMapLayerId : mActiveBaseMapLayerIds) {
							activeBaseMapLayerTileMaps = allTileMaps.get(baseMapLayerId);
							if(activeBaseMapLayerTileMaps != null && !activeBaseMapLayerTileMaps.isEmpty()){
								mResult.putParcelableArray(baseMapLayerId, 
										activeBaseMapLayerTileMaps.toArray(new ITileMap[activeBaseMapLayerTileMaps.size()]));
							}
						}
					}
				}
			} finally {
				mOverlayDataHoldersStateReadLock.unlock();
			}
		}

		/**
		 * Failures need no cleanup here; execute logs them in debug mode.
		 */
		@Override
		public void onFailedToPerformAction(Throwable thr) throws Throwable {
			// do nothing
		}

		@Override
		public String getActionDescription() {
			StringBuilder descriptionBuilder = new StringBuilder();
			descriptionBuilder.append("get tile maps for active layers");
			descriptionBuilder.append("; data provider [").append(mTilesDataProvider).append("]");
			return descriptionBuilder.toString();
		}

		@Override
		public void setParams(final Bundle params) {
			super.setParams(params);
			// The provider comes from the params Bundle, so the caller must put it under
			// TILES_DATA_PROVIDER_PARAM or perform skips tile loading.
			mTilesDataProvider = mParams.getParcelable(TILES_DATA_PROVIDER_PARAM);
		}

		@Override
		public void restoreIntialState() {
			// Clears every per-call field so a reused pooled instance carries no data from the
			// previous call.
			super.restoreIntialState();
			mActiveMapLayerIds = null;
			mActiveBaseMapLayerIds = null;
			mLayerTimeDisplayMode = null;
			mTilesDataProvider = null;
		}

		@Override
		protected ExecuteActionUtils.IAction getRequestAction() {
			return this;
		}

		public void setActiveMapLayerIds(String[] activeMapLayerIds) {
			mActiveMapLayerIds = activeMapLayerIds;
		}

		public void setActiveBaseMapLayerIds(String[] activeBaseMapLayerIds) {
			mActiveBaseMapLayerIds = activeBaseMapLayerIds;
		}

		public void setLayerTimeDisplayMode(LayerTimeDisplayMode layerTimeDisplayMode) {
			mLayerTimeDisplayMode = layerTimeDisplayMode;
		}
	}

	/**
	 * Finds one geo feature by id, reloading the provider's feature data into the shared holders
	 * when needed.
	 */
	private class GeoFeatureRequest extends OverlayDataRequest implements ExecuteActionUtils.IAction {

		private IGeoDataProvider mGeoDataProvider;
		private String mGeoFeatureId;
		private String mGeoOverlayId;

		@Override
		public void perform() throws Throwable {
			try {
				mOverlayDataHoldersStateReadLock.lock();
				if (!mOverlayDataHolders.isEmpty()) {
					IOverlayDataProviderDataHelper dataProviderDataHelper = mGeoDataProvider.getDataHelper();
					Map<String, IGeoFeature> dataProviderGeoFeatures = dataProviderDataHelper
					.getGeoFeatures(mOverlayDataHolders);
					// Data is loaded when it is expired or when nothing is cached yet.
					if (mGeoDataProvider.isGeoFeaturesDataExpired(mParams, mOverlayDataHolders) ||
							dataProviderGeoFeatures == null || dataProviderGeoFeatures.isEmpty()) {
						mGeoDataProvider.loadGeoFeaturesData(mParams, mOverlayDataHolders);
					}
					// Re-read after a possible load, since loading updates the holders rather than
					// the map read above.
					dataProviderGeoFeatures = dataProviderDataHelper.getGeoFeatures(mOverlayDataHolders);
					// prepare result container
					mResult = new Bundle();
					
					// extract useful data
					if (dataProviderGeoFeatures != null) {
						// A missing id stores a null value under GEO_FEATURE_PARAM; when no
						// feature map exists at all, the result Bundle stays empty.
						mResult.putParcelable(GEO_FEATURE_PARAM, dataProviderGeoFeatures.get(mGeoFeatureId));
					}
				}
			} finally {
				mOverlayDataHoldersStateReadLock.unlock();
			}
		}

		@Override
		public void onFailedToPerformAction(Throwable thr) throws Throwable {
			// do nothing
		}

		@Override
		public String getActionDescription() {
			StringBuilder descriptionBuilder = new StringBuilder();
			descriptionBuilder.append("find GEO feature [");
			descriptionBuilder.append(mGeoFeatureId);
			descriptionBuilder.append("]");
			descriptionBuilder.append("; for GEO overlay [");
			descriptionBuilder.append(mGeoOverlayId);
			descriptionBuilder.append("] data provider [");
			descriptionBuilder.append(mGeoDataProvider);
			descriptionBuilder.append("]");
			return descriptionBuilder.toString();
		}

		@Override
		public void setParams(final Bundle params) {
			super.setParams(params);
			mGeoDataProvider = mParams.getParcelable(GEO_DATA_PROVIDER_PARAM);
		}

		@Override
		public void restoreIntialState() {
			super.restoreIntialState();
			mGeoOverlayId = null;
			mGeoFeatureId = null;
			mGeoDataProvider = null;
		}

		@Override
		protected ExecuteActionUtils.IAction getRequestAction() {
			return this;
		}

		public void setGeoOverlayId(String geoOverlayId) {
			mGeoOverlayId = geoOverlayId;
		}

		public void setGeoFeatureId(String geoFeatureId) {
			mGeoFeatureId = geoFeatureId;
		}
	}

	/**
	 * Base for pooled requests. It holds the params and the result and runs the subclass's action
	 * through its own executor; subclasses set mResult while performing.
	 */
	private abstract class OverlayDataRequest {

		private final ExecuteActionUtils.IActionExecutor mActionExecutor = ExecuteActionUtils.createActionExecutor();
		protected Bundle mParams;
		protected Bundle mResult;

		public final void execute() {
			try {
				// Any Throwable from the executor is caught and logged only in debug mode, so
				// callers always go on to getResult.
				mActionExecutor.executeAction(getRequestAction(), 10, 200);
			} catch (Throwable thr) {
				if (MapConfigInfo.DEBUG) Log.e(TAG, "execute :: failed to load overlay data", thr);
			}
		}
		
		public final Bundle getResult() {
			return mResult;
		}

		public void setParams(final Bundle params) {
			mParams = params;
		}

		/**
		 * Resets the shared state; subclasses extend this to clear their own fields.
		 */
		public void restoreIntialState() {
			mParams = null;
			mResult = null;
		}

		protected abstract ExecuteActionUtils.IAction getRequestAction();
	}

	/**
	 * Pool delegate that builds fresh GeoFeatureRequest objects and resets returned ones through
	 * restoreIntialState.
	 */
	private class GeoFeatureRequestInstancesPoolDelegate implements InstancesPoolDelegate<GeoFeatureRequest> {

		@Override
		public GeoFeatureRequest createInstance() {
			return new GeoFeatureRequest();
		}

		@Override
		public void restoreInstanceInitialState(GeoFeatureRequest poolInstance) {
			poolInstance.restoreIntialState();
		}

		@Override
		public String getInstancesPoolName() {
			return GEO_FEATURE_REQUEST_INSTANCES_POOL_NAME;
		}
	}

	/**
	 * Same role as the geo delegate, for TileMapsRequest objects.
	 */
	private class TileMapsRequestInstancesPoolDelegate implements InstancesPoolDelegate<TileMapsRequest> {

		@Override
		public TileMapsRequest createInstance() {
			return new TileMapsRequest();
		}

		@Override
		public void restoreInstanceInitialState(TileMapsRequest poolInstance) {
			poolInstance.restoreIntialState();
		}

		@Override
		public String getInstancesPoolName() {
			return TILE_MAPS_REQUEST_INSTANCES_POOL_NAME;
		}
	}
}
