/*
 * Defines the binder contract through which data providers ask the overlay data service for raster
 * tile maps or a single GEO feature, passing their request parameters as a Bundle and getting a
 * Bundle or null back. The nested Stub is the service-side base class. asInterface gives a caller
 * either the in-process object or a Proxy over a remote binder. The Proxy marshals arguments in a
 * fixed order and onTransact reads them back in that same order before calling the abstract
 * method. Both directions share writeBundle and readBundle, so a null Bundle survives the trip as
 * a 0 flag.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface to the overlay data service ({@link OverlayDataService}), which fetches the tile
 * maps of raster layers and the GEO features of GEO overlays for the data providers bound to it.
 *
 */
public interface IOverlayDataService extends IInterface {

	/**
	 * Asks the service for the tile maps of the given layers.
	 *
	 * @param mapLayerIds : the ids of the map layers.
	 * @param baseMapLayerId : the ids of the basemap layers.
	 * @param layerTimeDisplayMode : the name of the layer time display mode.
	 * @param tileMapsRequestParams : the tiles data provider and its own request parameters.
	 *
	 * @return the tile maps of each layer keyed by layer id; null if they could not be fetched.
	 */
	Bundle getTileMaps(final String[] mapLayerIds, final String[] baseMapLayerId,
			final String layerTimeDisplayMode, final Bundle tileMapsRequestParams) throws RemoteException;

	/**
	 * Asks the service for a GEO feature of a GEO overlay.
	 *
	 * @param geoFeatureId : the GEO feature id.
	 * @param geoOverlayId : the GEO overlay id.
	 * @param geoFeaturesRequestParams : the GEO data provider and its own request parameters.
	 *
	 * @return the GEO feature under {@link OverlayDataService#GEO_FEATURE_PARAM}; null if it could
	 *         not be fetched.
	 */
	Bundle getGeoFeature(final String geoFeatureId, final String geoOverlayId,
			final Bundle geoFeaturesRequestParams) throws RemoteException;

	/**
	 * Service implementations extend this and supply the two methods. Because the constructor
	 * attaches the instance under DESCRIPTOR, queryLocalInterface finds it when caller and service
	 * share a process.
	 */
	abstract class Stub extends Binder implements IOverlayDataService {

		/**
		 * The Proxy writes this as the interface token, enforceInterface checks it, and
		 * INTERFACE_TRANSACTION answers with it, so every side must use the identical string.
		 */
		private static final String DESCRIPTOR = "com.belronor.android.framework.map.overlay.dataprovider.IOverlayDataService";

		/**
		 * The Proxy sends these codes and onTransact dispatches on them, so both sides must use the
		 * same values.
		 */
		static final int TRANSACTION_getTileMaps = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getGeoFeature = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. Otherwise it returns the local object itself, with calls
		 * made directly and no parcels, or a new Proxy that makes every call a binder transaction.
		 */
		public static IOverlayDataService asInterface(final IBinder obj) {
			IOverlayDataService service = null;

			if (obj != null) {
				final IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);

				// A service in the same process is used directly; a remote binder is wrapped in a
				// Proxy. A null binder yields null.
				if (localInterface != null && (localInterface instanceof IOverlayDataService)) {
					service = (IOverlayDataService) localInterface;
				}
				else {
					service = new IOverlayDataService.Stub.Proxy(obj);
				}
			}
			return service;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
				throws RemoteException {
			// Stays false only when the default branch's Binder.onTransact does not recognise the
			// code.
			boolean result = false;

			switch (code) {
			case TRANSACTION_getTileMaps:
			{
				// A parcel whose token is not DESCRIPTOR is rejected here before anything is read.
				// The reads below must mirror the Proxy's writes exactly: two string arrays, a
				// string, then a flagged bundle.
				data.enforceInterface(DESCRIPTOR);
				final String[] mapLayerIds = data.createStringArray();
				final String[] baseMapLayerId = data.createStringArray();
				final String layerTimeDisplayMode = data.readString();
				final Bundle tileMapsRequestParams = readBundle(data);
				final Bundle tileMaps = getTileMaps(mapLayerIds, baseMapLayerId, layerTimeDisplayMode, tileMapsRequestParams);
				// The Proxy calls readException before reading the result, so the no-exception
				// marker must come first in the reply.
				reply.writeNoException();
				writeBundle(reply, tileMaps);
				result = true;
				break;
			}

			case TRANSACTION_getGeoFeature:
			{
				data.enforceInterface(DESCRIPTOR);
				final String geoFeatureId = data.readString();
				final String geoOverlayId = data.readString();
				final Bundle geoFeaturesRequestParams = readBundle(data);
				final Bundle geoFeature = getGeoFeature(geoFeatureId, geoOverlayId, geoFeaturesRequestParams);
				reply.writeNoException();
				writeBundle(reply, geoFeature);
				result = true;
				break;
			}

			// The standard descriptor query, answered with the interface name and no
			// enforceInterface check.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				result = true;
				break;
			}

			default:
				result = super.onTransact(code, data, reply, flags);
			}

			return result;
		}

		/**
		 * A presence int comes before a bundle, and 0 means null; {@link #readBundle(Parcel)}
		 * reads the same layout.
		 */
		private static void writeBundle(final Parcel parcel, final Bundle bundle) {
			if (bundle != null) {
				parcel.writeInt(1);
				bundle.writeToParcel(parcel, 0);
			} else {
				parcel.writeInt(0);
			}
		}

		private static Bundle readBundle(final Parcel parcel) {
			return (parcel.readInt() != 0) ? Bundle.CREATOR.createFromParcel(parcel) : null;
		}

		/**
		 * Client side of a remote service. Each call obtains a data and a reply parcel, and the
		 * finally block recycles both even when transact or readException throws.
		 */
		private static class Proxy implements IOverlayDataService {

			private final IBinder mRemote;

			Proxy(final IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public Bundle getTileMaps(final String[] mapLayerIds, final String[] baseMapLayerId,
					final String layerTimeDisplayMode, final Bundle tileMapsRequestParams) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStringArray(mapLayerIds);
					data.writeStringArray(baseMapLayerId);
					data.writeString(layerTimeDisplayMode);
					writeBundle(data, tileMapsRequestParams);
					// Flags 0 make this a two-way call, so it blocks until the service has written
					// its reply.
					mRemote.transact(TRANSACTION_getTileMaps, data, reply, 0);
					// Rethrows an exception the service reported, so a failed remote call never
					// reaches readBundle.
					reply.readException();
					return readBundle(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Bundle getGeoFeature(final String geoFeatureId, final String geoOverlayId,
					final Bundle geoFeaturesRequestParams) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(geoFeatureId);
					data.writeString(geoOverlayId);
					writeBundle(data, geoFeaturesRequestParams);
					mRemote.transact(TRANSACTION_getGeoFeature, data, reply, 0);
					reply.readException();
					return readBundle(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

	}

}
