/*
 * Adds round-robin server rotation and an href to the shared tile map state. The rotation position
 * and server count are protected so that subclasses can change them. writeToParcel and init extend
 * the base versions by appending these three fields after the base ones, and restoreInitialState
 * clears them after the base reset.
 */
package com.belronor.android.framework.map.overlay.rasterlayer.model;

import android.os.Parcel;

/**
 * An abstract class that contains the implementation of the common aspects of all TeSerra tile maps.
 */
abstract class AbstractTeSerraTileMap extends AbstractTileMap implements ITeSerraTileMap {

    protected int mServerIndex;
    protected int mServerQuantity;
    private String mHref;

    @Override
    public String getHref() {
        return mHref;
    }

    @Override
    public int getNextServerIndex() {
        // The index is advanced first and then wrapped. With three servers and index 2, it becomes
        // 3, reaches the bound and resets to 0. A fresh index of 0 therefore yields 1 on the first
        // call. With a server count of zero or less, the result is always 0.
        mServerIndex++;
        if (mServerIndex >= mServerQuantity) {
            mServerIndex = 0;
        }
        return mServerIndex;
    }

    @Override
    public int getServerIndex() {
        return mServerIndex;
    }

    @Override
    public int getServerQuantity() {
        return mServerQuantity;
    }

    @Override
    public void setHref(String href) {
        mHref = href;
    }

    @Override
    public void setServerIndex(int serverIndex) {
        mServerIndex = serverIndex;
    }

    @Override
    public void setServerQuantity(int serverQuantity) {
        mServerQuantity = serverQuantity;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mServerIndex);
        out.writeInt(mServerQuantity);
        out.writeString(mHref);
    }

    @Override
    /* package */ void restoreInitialState() {
        super.restoreInitialState();
        mServerIndex = 0;
        mServerQuantity = 0;
        mHref = null;
    }

    @Override
    /* package */ void init(Parcel in) {
        super.init(in);
        mServerIndex = in.readInt();
        mServerQuantity = in.readInt();
        mHref = in.readString();
    }
}
