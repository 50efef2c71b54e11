/*
 * Defines a Binder IPC contract with a single call, loadTile, which sends a tile image descriptor
 * to a service and gets back a boolean. Stub is the service-side base: onTransact unpacks the
 * incoming parcel and calls the implementation, while asInterface hands callers either the
 * in-process object or a Proxy that marshals the same layout over a remote binder. Both sides must
 * agree on the descriptor token, the transaction code and the parcel order: interface token, a 1/0
 * presence flag, then the descriptor's own fields; the reply carries an exception header followed
 * by an int result.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface to tiles loading service,
 * which allows to request for specified raster layer tile
 * image to be fetched into the correspondent tile image descriptor by the service.
 *
 */
public interface ITilesLoadingService extends IInterface {
	
	/**
	 * Returns the service's success flag; through Proxy the calling thread blocks until the
	 * service replies.
	 */
	boolean loadTile(final WSIMapTileImageDescriptorImpl tileImageDescriptor)
            throws RemoteException;

    abstract class Stub extends Binder implements ITilesLoadingService {
        
    	/**
    	 * Written by Proxy and checked by enforceInterface, which throws a SecurityException if
    	 * the two strings differ.
    	 */
    	private static final String DESCRIPTOR = "com.belronor.android.framework.map.overlay.rasterlayer.ITilesLoadingService";
        
        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION, the lowest code available for user calls.
         */
        static final int TRANSACTION_loadTile = 1;

        public Stub() {
            // Registers this object so that queryLocalInterface in asInterface returns it within
            // the same process, skipping parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null rather than a Proxy.
         */
        public static ITilesLoadingService asInterface(IBinder obj) {
            ITilesLoadingService service = null;
    		
    		if (obj != null) {
    			IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
    			
    			if (localInterface != null && (localInterface instanceof ITilesLoadingService)) {
    				service = (ITilesLoadingService) localInterface;
    			}
    			else {
    				// The binder belongs to another process, so calls must be marshalled.
    				service = new ITilesLoadingService.Stub.Proxy(obj);
    			}
    		}
    		return service;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            boolean result = false;
    		
    		switch (code) {
    		case TRANSACTION_loadTile:
    		{
    			data.enforceInterface(DESCRIPTOR);
    			// A 0 flag means Proxy sent a null descriptor, and the implementation receives
    			// null.
    			final WSIMapTileImageDescriptorImpl tileImageDescriptor = (data.readInt() != 0)
    					? WSIMapTileImageDescriptorImpl.CREATOR.createFromParcel(data) : null;
    			final boolean loaded = loadTile(tileImageDescriptor);
    			// Must precede the result int, because Proxy calls readException before readInt.
    			reply.writeNoException();
    			reply.writeInt((loaded) ? 1 : 0);
    			result = true;
    			break;
    		}
    		
    		case INTERFACE_TRANSACTION:
    		{
    			reply.writeString(DESCRIPTOR);
    			result = true;
    			break;
    		}
    		
    		default:
    			// Other codes, such as ping or dump, fall back to Binder's handling.
    			result = super.onTransact(code, data, reply, flags);
    		}
    		
    		return result;
        }

        private static class Proxy implements ITilesLoadingService {

            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean loadTile(final WSIMapTileImageDescriptorImpl tileImageDescriptor)
                    throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when transact
                // throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    boolean loaded;
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (tileImageDescriptor != null) {
                        data.writeInt(1);
                        tileImageDescriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a synchronous call that waits for the reply.
                    mRemote.transact(TRANSACTION_loadTile, data, reply, 0);
                    reply.readException();
                    loaded = 0 != reply.readInt();
                    return loaded;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
        }
    
    }
    
}
