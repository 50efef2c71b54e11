/*
 * Pooled geo feature that adds a title to the base feature data. Instances come from a shared pool
 * of 40: the CREATOR takes one and fills it from a Parcel via init, release hands it back, and
 * restoreInitialState clears the title so a reused instance starts empty. Writing and reading
 * follow the same order, with the base fields first and then the title.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

class TeSerra20GeoFeature
    extends AbstractGeoFeature
    implements ITeSerra20GeoFeature {

    private String mTitle;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(final String title) {
        mTitle = title;
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTitle);
    }

    @Override
    public void release() {
        // Hands this instance back to INSTANCES_POOL, the same pool that createFromParcel takes
        // from.
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    //------------------------------------------------------------------------------------------

    @Override
    void restoreInitialState() {
        super.restoreInitialState();

        mTitle = null;
    }

    @Override
    void init(final Parcel source) {
        super.init(source);
        // The title is read after the base fields, mirroring writeToParcel.
        mTitle = source.readString();
    }

    @Override
    public String toString() {
        // The output starts with the base's mTag and lists title, href and version in brackets.
        return new StringBuilder(mTag)
                .append("[title: ")
                .append(mTitle)
                .append("; href: ")
                .append(getHref())
                .append("; version: ")
                .append(getVersion())
                .append("]")
                .toString();
    }

    //------------------------------------------------------------------------------------------

    private static final int INSTANCES_POOL_SIZE = 40;

    static final InstancesPool<TeSerra20GeoFeature> INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE,
                    new TeSerra20GeoFeatureInstancesPoolDelegateImpl());

    public static final Parcelable.Creator<TeSerra20GeoFeature> CREATOR =
            new Parcelable.Creator<TeSerra20GeoFeature>() {
                public TeSerra20GeoFeature[] newArray(final int size) {
                    return new TeSerra20GeoFeature[size];
                }

                // A pooled object is reused instead of constructed, and init overwrites its state
                // from the parcel.
                public TeSerra20GeoFeature createFromParcel(final Parcel source) {
                    final TeSerra20GeoFeature teSerra20GeoFeature =
                            INSTANCES_POOL.takeInstance();
                    teSerra20GeoFeature.init(source);
                    return teSerra20GeoFeature;
                }
            };
}
