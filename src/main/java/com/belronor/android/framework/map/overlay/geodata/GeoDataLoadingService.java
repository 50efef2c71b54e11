/*
 * Bound service that returns geodata through an AIDL binder. Each call first checks network
 * availability. It then takes a request object from a pool, fills it with the call's parameters,
 * and runs a retrieval action chosen by the geodata type. The result is the retrieved data file
 * path, or null when there is no network or retrieval fails. The pool is given a delegate that
 * creates request objects and clears their fields.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.utils.ExecuteActionUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

public class GeoDataLoadingService extends Service {

	private static final String TAG = GeoDataLoadingService.class.getSimpleName();
    /**
     * Bundle key under which the caller must place a Parcelable IGeoDataProvider in
     * requestGeoDataParams.
     */
    public static final String PARAM_GEO_DATA_PROVIDER = TAG + "_geo_data_provider";

    private static final int GEO_DATA_REQUEST_INSTANCES_POOL_SIZE = 20;
    private static final String GEO_DATA_REQUEST_INSTANCES_POOL_NAME = "GeoDataRequestInstancesPool";

    private final InstancesPool<GeoDataRequest> mGeoDataRequestInstancesPool = InstancesPoolFactory.createInstancesPool(
            GEO_DATA_REQUEST_INSTANCES_POOL_SIZE, new GeoDataRequestInstancesPoolDelegate());

    private IGeoDataLoadingService.Stub mBinder = new IGeoDataLoadingService.Stub() {

        @Override
        public String obtainGeoData(final String overlayId, final String overlayCategoryId, final int geoDataTypeId, final String requestGeoDataUrl,
                                    final boolean declutteringEnabled, final GeoOverlayFilter geoOverlayFilter, final long dataExpirationPeriod,
                                    final Bundle requestGeoDataParams) throws RemoteException {
            // A Bundle arriving over IPC needs a class loader that knows this package's classes
            // before getParcelable can rebuild the provider. A null bundle would throw
            // NullPointerException here.
            requestGeoDataParams.setClassLoader(GeoDataLoadingService.class.getClassLoader());
            return GeoDataLoadingService.this.obtainGeoData(overlayId, overlayCategoryId, geoDataTypeId, requestGeoDataUrl, declutteringEnabled,
                    geoOverlayFilter, dataExpirationPeriod, requestGeoDataParams);
        }
    };

    /*package*/ static Intent obtainBindIntent(final Context context) {
		return new Intent(context, GeoDataLoadingService.class);
	}

    @Override
    public IBinder onBind(final Intent intent) {
        // The debug flag is refreshed from the application info on every bind, before any request
        // is served.
        MapConfigInfo.updateDebugState(getApplicationInfo());
        return mBinder;
    }

    private String obtainGeoData(final String overlayId, final String overlayCategoryId, final int geoDataTypeId, final String requestGeoDataUrl,
                                 final boolean declutteringEnabled, final GeoOverlayFilter geoOverlayFilter, final long dataExpirationPeriod,
                                 final Bundle requestGeoDataParams) {

        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "obtainGeoData :: overlayId = " + overlayId + "; overlayCategoryId = " + overlayCategoryId + "; geoDataTypeId = " + geoDataTypeId +
                    "; requestGeoDataUrl [" + requestGeoDataUrl + "]; declutteringEnabled = " + declutteringEnabled + "; geoOverlayFilter = " + geoOverlayFilter +
                    "; dataExpirationPeriod = " + dataExpirationPeriod + "; requestGeoDataParams = " + requestGeoDataParams);
        }

        final String result;
        // Without network the method returns null at once and never touches the pool.
        if (ServerConnectivityUtils.isNetworkAvailable(getApplicationContext())) {
            final GeoDataType geoDataType = GeoDataType.getGeoDataTypeForId(geoDataTypeId);
            final IGeoDataProvider geoDataProvider = requestGeoDataParams.getParcelable(PARAM_GEO_DATA_PROVIDER);

            // The finally block hands the instance back even if execute throws, so the pool does
            // not lose it.
            final GeoDataRequest geoDataRequest = mGeoDataRequestInstancesPool.takeInstance();
            try {
                geoDataRequest.setGeoOverlayIdentifier(overlayId);
                geoDataRequest.setGeoOverlayCategoryIdentifier(overlayCategoryId);
                geoDataRequest.setGeoDataType(geoDataType);
                geoDataRequest.setGeoDataProvider(geoDataProvider);
                geoDataRequest.setRequestGeoDataUrl(requestGeoDataUrl);
                geoDataRequest.setDeclutteringEnabled(declutteringEnabled);
                geoDataRequest.setGeoOverlayFilter(geoOverlayFilter);
                geoDataRequest.setDataExpirationPeriod(dataExpirationPeriod);

                // Null when the action could not be created or its execution failed.
                result = geoDataRequest.execute();
            } finally {
                mGeoDataRequestInstancesPool.notifyInstanceNotInUse(geoDataRequest);
            }
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.w(TAG, "obtainGeoData :: no network connection available");
            }
            result = null;
        }

        return result;
    }

    /**
     * Contract for type-specific retrieval: after execution, getRetrievedDataFilePath yields the
     * result. release is called once the action has been created, whether or not execution
     * succeeded.
     */
    interface RetrieveGeoDataAction extends ExecuteActionUtils.IAction {
        String getRetrievedDataFilePath();
        void release();
    }

    /**
     * Non-static so it can reach the service's application context. Its fields hold one call's
     * parameters and are set by the outer service just before execute.
     */
    private class GeoDataRequest {

        /**
         * One executor per request instance; it is kept across reuse of the pooled instance.
         */
        private final ExecuteActionUtils.IActionExecutor mActionExecutor = ExecuteActionUtils.createActionExecutor();

        private String mGeoOverlayIdentifier;
        private String mGeoOverlayCategoryIdentifier;
        private GeoDataType mGeoDataType;
        private IGeoDataProvider mGeoDataProvider;
        private String mRequestGeoDataUrl;
        private boolean mDeclutteringEnabled;
        private GeoOverlayFilter mGeoOverlayFilter;
        private long mDataExpirationPeriod;

        public String execute() {
            RetrieveGeoDataAction retrieveGeoDataAction = null;
            try {
                // Any exception while choosing or creating the action falls through to the outer
                // catch, which returns null.
                retrieveGeoDataAction = mGeoDataType.getRetrieveGeoDataAction(mGeoOverlayIdentifier, mGeoOverlayCategoryIdentifier,
                        mGeoDataProvider, mRequestGeoDataUrl, mDeclutteringEnabled, mGeoOverlayFilter,
                        mDataExpirationPeriod, GeoDataLoadingService.this.getApplicationContext());
                String result = null;
                try {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "run :: requesting GEO data;  GEO overlay = " + mGeoOverlayIdentifier + "; category = " + mGeoOverlayCategoryIdentifier +
                                "; GEO data type = " + mGeoDataType + "; URL [" + mRequestGeoDataUrl + "]");
                    }
                    mActionExecutor.executeAction(retrieveGeoDataAction, 10, 200);
                    result = retrieveGeoDataAction.getRetrievedDataFilePath();
                } catch (Throwable thr) {
                    if (MapConfigInfo.DEBUG) {
                        Log.e(TAG, "run :: failed to load data; GEO overlay = " + mGeoOverlayIdentifier + "; category = " + mGeoOverlayCategoryIdentifier +
                                "; GEO data type = " + mGeoDataType + "; URL [" + mRequestGeoDataUrl + "]", thr);
                    }
                }
                return result;
            } catch (Exception e) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(TAG, "run :: failed due to error; GEO overlay = " + mGeoOverlayIdentifier + "; category = "
                            + mGeoOverlayCategoryIdentifier + "; GEO data type = " + mGeoDataType + "; URL ["
                            + mRequestGeoDataUrl + "]", e);
                }
                return null;
            } finally {
                // Runs on every exit path once an action exists, including the two error returns.
                if (retrieveGeoDataAction != null) {
                    retrieveGeoDataAction.release();
                }
            }
        }

        private void setGeoOverlayIdentifier(final String geoOverlayIdentifier) {
            mGeoOverlayIdentifier = geoOverlayIdentifier;
        }

        private void setGeoOverlayCategoryIdentifier(final String geoOverlayCategoryIdentifier) {
            mGeoOverlayCategoryIdentifier = geoOverlayCategoryIdentifier;
        }

        private void setGeoDataType(final GeoDataType geoDataType) {
            mGeoDataType = geoDataType;
        }

        private void setGeoDataProvider(final IGeoDataProvider geoDataProvider) {
            mGeoDataProvider = geoDataProvider;
        }

        private void setRequestGeoDataUrl(final String requestGeoDataUrl) {
            mRequestGeoDataUrl = requestGeoDataUrl;
        }

        private void setDeclutteringEnabled(final boolean declutteringEnabled) {
            mDeclutteringEnabled = declutteringEnabled;
        }

        private void setGeoOverlayFilter(final GeoOverlayFilter geoOverlayFilter) {
            mGeoOverlayFilter = geoOverlayFilter;
        }

        private void setDataExpirationPeriod(final long dataExpirationPeriod) {
            mDataExpirationPeriod = dataExpirationPeriod;
        }

        /**
         * Clears every field back to its default, so a reset instance holds no provider, filter or
         * flag from an earlier call.
         */
        private void restoreInitialState() {
            mGeoOverlayIdentifier = null;
            mGeoOverlayCategoryIdentifier = null;
            mGeoDataType = null;
            mGeoDataProvider = null;
            mRequestGeoDataUrl = null;
            mDeclutteringEnabled = false;
            mGeoOverlayFilter = null;
            mDataExpirationPeriod = 0;
        }
    }

    /**
     * Pool delegate: it creates requests bound to this service and resets them through
     * restoreInitialState.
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
            return GEO_DATA_REQUEST_INSTANCES_POOL_NAME;
        }
    }
}
