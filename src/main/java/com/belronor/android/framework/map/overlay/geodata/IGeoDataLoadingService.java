/*
 * Lets a client call obtainGeoData on a service that may run in another process. The client's
 * Proxy writes each argument into a Parcel in a fixed order and sends one transaction. The Stub on
 * the service side reads the arguments back in that same order, runs its own obtainGeoData and
 * writes the result string into the reply. Clients get either object through Stub.asInterface.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

/**
 * Binder interface of {@link GeoDataLoadingService}: loads one geo overlay's data and answers
 * with the path of the file holding it as a marshalled parcel, or null on failure.
 */
public interface IGeoDataLoadingService extends IInterface {

    String obtainGeoData(String overlayId, String overlayCategoryId, int geoDataTypeId, String requestGeoDataUrl,
                         boolean declutteringEnabled, GeoOverlayFilter geoOverlayFilter, long dataExpirationPeriod,
                         Bundle requestGeoDataParams) throws RemoteException;

    /**
     * Service side: unmarshals calls and passes them to the implementation.
     */
    public static abstract class Stub extends Binder implements IGeoDataLoadingService {

        /**
         * Written at the head of every call and checked by the receiving side, so both ends must
         * use this exact string.
         */
        private static final String DESCRIPTOR = "com.belronor.android.framework.map.overlay.geodata.IGeoDataLoadingService";

        /**
         * Code of the only call; onTransact matches on it and hands any other code to Binder's own
         * handling.
         */
        static final int TRANSACTION_obtainGeoData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local implementation when the binder lives in this process, a proxy otherwise.
         */
        public static IGeoDataLoadingService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder belongs to this process; calls then go straight to the
            // object, with no parcels.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGeoDataLoadingService) {
                return (IGeoDataLoadingService) iin;
            }
            // Otherwise every call is marshalled and sent through the binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_obtainGeoData: {
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR,
                    // which rejects calls meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    final String overlayId = data.readString();
                    final String overlayCategoryId = data.readString();
                    final int geoDataTypeId = data.readInt();
                    final String requestGeoDataUrl = data.readString();
                    // Booleans travel as ints, and any non-zero value reads as true.
                    final boolean declutteringEnabled = data.readInt() != 0;
                    // A leading 1 marks a filter that is present and a 0 marks null; the Proxy
                    // writes the same flag, so a null filter stays null across the call.
                    final GeoOverlayFilter geoOverlayFilter = data.readInt() != 0
                            ? GeoOverlayFilter.CREATOR.createFromParcel(data) : null;
                    final long dataExpirationPeriod = data.readLong();
                    final Bundle requestGeoDataParams = data.readInt() != 0
                            ? Bundle.CREATOR.createFromParcel(data) : null;
                    final String result = obtainGeoData(overlayId, overlayCategoryId, geoDataTypeId, requestGeoDataUrl,
                            declutteringEnabled, geoOverlayFilter, dataExpirationPeriod, requestGeoDataParams);
                    // Marks the reply as successful before the result is written, matching
                    // readException on the proxy side.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a service in another process.
         */
        private static class Proxy implements IGeoDataLoadingService {

            private final IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String obtainGeoData(final String overlayId, final String overlayCategoryId, final int geoDataTypeId,
                                        final String requestGeoDataUrl, final boolean declutteringEnabled,
                                        final GeoOverlayFilter geoOverlayFilter, final long dataExpirationPeriod,
                                        final Bundle requestGeoDataParams) throws RemoteException {
                // Both parcels come from the platform's pool and go back in the finally block,
                // even when transact throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The write order below must match the read order in onTransact field for
                    // field. Swapping two writes would hand the values to the wrong parameters.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(overlayId);
                    data.writeString(overlayCategoryId);
                    data.writeInt(geoDataTypeId);
                    data.writeString(requestGeoDataUrl);
                    data.writeInt(declutteringEnabled ? 1 : 0);
                    if (geoOverlayFilter != null) {
                        data.writeInt(1);
                        geoOverlayFilter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(dataExpirationPeriod);
                    if (requestGeoDataParams != null) {
                        data.writeInt(1);
                        requestGeoDataParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call, so it blocks until the service returns; a
                    // caller on the main thread would wait for the whole load.
                    mRemote.transact(TRANSACTION_obtainGeoData, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise it moves
                    // past the success marker.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
