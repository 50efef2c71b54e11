/*
 * Holds the href and version shared by geo features and carries them through a Parcel.
 * writeToParcel writes href then version, and init reads them back in that same order, so the two
 * methods must change together. restoreInitialState nulls both fields so a pooled instance can be
 * reused.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;

abstract class AbstractGeoFeature implements IGeoFeature {
    protected final String mTag = getClass().getSimpleName();

    private String mHref;
    private String mVersion;

    @Override
    public String getHref() {
        return mHref;
    }

    @Override
    public String getVersion() {
        return mVersion;
    }

    @Override
    public void setHref(String href) {
        mHref = href;
    }

    @Override
    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHref);
        dest.writeString(mVersion);
    }

    void restoreInitialState() {
        mHref = null;
        mVersion = null;
    }

    void init(Parcel in) {
        mHref    = in.readString();
        mVersion = in.readString();
    }
}
