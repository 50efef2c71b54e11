/*
 * Adds a string id to the base geo feature and keeps instances in a small shared pool instead of
 * allocating one per unparcel. CREATOR takes an instance from the pool and fills it through init,
 * release hands it back, and restoreInitialState clears the id so a recycled instance starts
 * without one. writeToParcel and init must stay in step: base fields first, then the id.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

class PWSGeoFeatureImpl
        extends AbstractGeoFeature
        implements PWSGeoFeature
{
    private static final int INSTANCES_POOL_SIZE = 4;

    /**
     * The delegate passed here creates the PWSGeoFeatureImpl instances this pool hands out.
     */
    static InstancesPool<PWSGeoFeatureImpl> INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE, new PWSGeoFeatureImplInstancesPoolDelegateImpl());

    private String mId;

    @Override
    public String getId()
    {
        return mId;
    }

    @Override
    public void setId(String id)
    {
        mId = id;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        // Written after the base fields, at the same position init reads it back.
        out.writeString(mId);
    }

    public static final Parcelable.Creator<PWSGeoFeatureImpl> CREATOR =
            new Parcelable.Creator<PWSGeoFeatureImpl>()
            {
                public PWSGeoFeatureImpl createFromParcel(Parcel in)
                {
                    // May be a recycled instance, so init must overwrite every field it uses.
                    PWSGeoFeatureImpl geoFeature = INSTANCES_POOL.takeInstance();
                    geoFeature.init(in);
                    return geoFeature;
                }

                public PWSGeoFeatureImpl[] newArray(int size) {
                    return new PWSGeoFeatureImpl[size];
                }
            };

    @Override
    public void release()
    {
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    @Override
    void restoreInitialState()
    {
        super.restoreInitialState();

        mId = null;
    }

    @Override
    void init(Parcel source)
    {
        super.init(source);

        mId = source.readString();
    }

    @Override
    public String toString()
    {
        return new StringBuilder(mTag).append("[")
                .append("id: ").append(mId).append("; ")
                .append("href: ").append(getHref()).append("; ")
                .append("version: ").append(getVersion())
                .append("]").toString();
    }
}
