/*
 * Concrete TeSerra tile map with a title, drawn from its own pool of reusable instances. The
 * parcel creator fills a pooled object through init, and release returns it to that pool. The
 * parcel holds the base fields, then the server index, server count and href, then the title, and
 * init reads them in exactly that order.
 */
package com.belronor.android.framework.map.overlay.rasterlayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.Date;

/**
 * A class that contains TeSerra 2.0 tile map instance.
 */
class TeSerra20TileMap extends AbstractTeSerraTileMap implements ITeSerra20TileMap {

    private static final int INSTANCES_POOL_SIZE = 400;

    /* package */ static final InstancesPool<TeSerra20TileMap> INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE, new TeSerra20TileMapInstancesPoolDelegateImpl());

    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<TeSerra20TileMap> CREATOR = new Parcelable.Creator<TeSerra20TileMap>() {
        @Override
        public TeSerra20TileMap[] newArray(int size) {
            return new TeSerra20TileMap[size];
        }

        @Override
        public TeSerra20TileMap createFromParcel(Parcel source) {
            // Reuses a pooled object; init replaces every parceled field, so values from an
            // earlier use are overwritten.
            final TeSerra20TileMap tileMap = INSTANCES_POOL.takeInstance();
            tileMap.init(source);
            return tileMap;
        }
    };

    private String mTitle;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mTitle);
    }

    @Override
    public void release() {
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    @Override
    /* package */ void restoreInitialState() {
        super.restoreInitialState();
        // The title is cleared after the inherited reset, so a reused instance carries nothing
        // from its last use.
        mTitle = null;
    }

    @Override
    /* package */ void init(Parcel in) {
        super.init(in);
        mTitle = in.readString();
    }

    @Override
    public String toString() {
        // Reading the time first may trigger the lazy version parse before the string is built.
        final long tileTime = getTileTime();
        return new StringBuilder(mTag)
                .append("[title: ")
                .append(mTitle)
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
