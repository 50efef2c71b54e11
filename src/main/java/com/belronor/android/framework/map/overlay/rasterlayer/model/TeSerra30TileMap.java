/*
 * Concrete TeSerra tile map whose server rotation walks an array of cache modifiers instead of
 * returning plain indices, and which also carries layer, cipher, iteration and model-run data.
 * Setting the modifiers also sets the server count to their length, so they must be set before the
 * first getNextServerIndex call. Instances come from their own pool through the parcel creator and
 * go back on release. The parcel holds the base fields, then the TeSerra fields, then each array
 * as a length followed by its contents, then three strings.
 */
package com.belronor.android.framework.map.overlay.rasterlayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.Date;

/**
 * A class that contains TeSerra 3.0 tile map instance.
 */
class TeSerra30TileMap extends AbstractTeSerraTileMap implements ITeSerra30TileMap {

    private static final int INSTANCES_POOL_SIZE = 2000;

    /* package */ static final InstancesPool<TeSerra30TileMap> INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE, new TeSerra30TileMapInstancesPoolDelegateImpl());

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<TeSerra30TileMap> CREATOR = new Parcelable.Creator<TeSerra30TileMap>() {
        @Override
        public TeSerra30TileMap[] newArray(int size) {
            return new TeSerra30TileMap[size];
        }

        @Override
        public TeSerra30TileMap createFromParcel(Parcel source) {
            final TeSerra30TileMap tileMap = INSTANCES_POOL.takeInstance();
            tileMap.init(source);
            return tileMap;
        }
    };

    private int[] mCacheModifiers;
    private int[] mIterations;
    private String mCipher;
    private String mLayerId;
    private String mModelRun;

    @Override
    public int[] getIterations() {
        return mIterations;
    }

    @Override
    public String getCipher() {
        return mCipher;
    }

    @Override
    public String getLayerId() {
        return mLayerId;
    }

    @Override
    public String getModelRun() {
        return mModelRun;
    }

    @Override
    public void setCacheModifiers(int[] cacheModifiers) {
        mCacheModifiers = cacheModifiers;
        // Keeps the wrap bound equal to the array size; a null array throws NullPointerException
        // here.
        mServerQuantity = cacheModifiers.length;
    }

    @Override
    public void setIterations(int[] iterations) {
        mIterations = iterations;
    }

    @Override
    public void setCipher(String cipher) {
        mCipher = cipher;
    }

    @Override
    public void setLayerId(String layerId) {
        mLayerId = layerId;
    }

    @Override
    public void setModelRun(String modelRun) {
        mModelRun = modelRun;
    }

    @Override
    public int getNextServerIndex() {
        // Maps the rotated position to a modifier. With modifiers {7, 9} and index 0, the parent
        // yields 1 and this returns 9; the next call wraps to 0 and returns 7. Before any
        // modifiers are set the array is null, so this throws.
        return mCacheModifiers[super.getNextServerIndex()];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Both arrays must be non-null here. The explicit length lets init size each array before
        // readIntArray fills it.
        out.writeInt(mCacheModifiers.length);
        out.writeIntArray(mCacheModifiers);
        out.writeInt(mIterations.length);
        out.writeIntArray(mIterations);
        out.writeString(mCipher);
        out.writeString(mLayerId);
        out.writeString(mModelRun);
    }

    @Override
    public void release() {
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    @Override
    /* package */ void init(Parcel in) {
        super.init(in);
        // Allocates each array at its written length and then fills it; this order must mirror
        // writeToParcel.
        mCacheModifiers = new int[in.readInt()];
        in.readIntArray(mCacheModifiers);
        mIterations = new int[in.readInt()];
        in.readIntArray(mIterations);
        mCipher = in.readString();
        mLayerId = in.readString();
        mModelRun = in.readString();
    }

    @Override
    /* package */ void restoreInitialState() {
        super.restoreInitialState();
        mCacheModifiers = null;
        mIterations = null;
        mCipher = null;
        mLayerId = null;
        mModelRun = null;
    }

    @Override
    public String toString() {
        // Reading the time may run the lazy version parse. An unparsable version prints as 0 and
        // as the epoch.
        final long tileTime = getTileTime();
        return new StringBuilder(mTag)
                .append("[layerId: ")
                .append(mLayerId)
                .append("; version: ")
                .append(getVersion())
                .append("; tileTime: ")
                .append(tileTime)
                .append("(")
                .append(new Date(tileTime))
                .append("); modelRun: ")
                .append(mModelRun)
                .append("]")
                .toString();
    }
}
