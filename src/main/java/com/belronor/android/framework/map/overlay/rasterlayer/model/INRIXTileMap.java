/*
 * Concrete tile map carrying an INRIX identifier, handed out from a pool of reusable instances.
 * The parcel creator takes a pooled object and fills it with init instead of constructing one, and
 * release hands it back to the same pool. The parcel holds the base fields followed by the
 * identifier, and init reads them back in that order.
 */
package com.belronor.android.framework.map.overlay.rasterlayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.Date;

/**
 * A class that contains INRIX tile map instance.
 */
class INRIXTileMap extends AbstractTileMap implements IINRIXTileMap {

    private static final int INSTANCES_POOL_SIZE = 4;

    /* package */ static final InstancesPool<INRIXTileMap> INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE, new INRIXTileMapInstancesPoolDelegateImpl());

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<INRIXTileMap> CREATOR = new Parcelable.Creator<INRIXTileMap>() {
        @Override
        public INRIXTileMap[] newArray(int size) {
            return new INRIXTileMap[size];
        }

        @Override
        public INRIXTileMap createFromParcel(Parcel source) {
            // A pooled instance is reused rather than allocated; init overwrites each parceled
            // field, including the identifier.
            final INRIXTileMap tileMap = INSTANCES_POOL.takeInstance();
            tileMap.init(source);
            return tileMap;
        }
    };

    private String mInrixId;

    @Override
    public String getInrixId() {
        return mInrixId;
    }

    @Override
    public void setInrixId(String inrixId) {
        mInrixId = inrixId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mInrixId);
    }

    @Override
    public void release() {
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    @Override
    /* package */ void restoreInitialState() {
        super.restoreInitialState();
        // The identifier is cleared after the inherited reset, so a reused instance carries no
        // identifier from its last use.
        mInrixId = null;
    }

    @Override
    /* package */ void init(Parcel in) {
        super.init(in);
        mInrixId = in.readString();
    }

    @Override
    public String toString() {
        // Reading the time may run the lazy version parse. An unparsable version shows as 0, which
        // Date renders as the epoch.
        final long tileTime = getTileTime();
        return new StringBuilder(mTag)
                .append("[inrixId: ")
                .append(mInrixId)
                .append("; version: ")
                .append(getVersion())
                .append("; tileTime: ")
                .append(tileTime)
                .append("(")
                .append(new Date(tileTime))
                .append(")]")
                .toString();
    }
}
