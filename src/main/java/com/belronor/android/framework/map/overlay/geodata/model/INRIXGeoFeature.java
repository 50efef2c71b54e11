/*
 * A parcelable geo feature that adds an INRIX id to the base feature's fields. Instances come from
 * a shared pool of size 4. CREATOR takes one from the pool and fills it from the parcel, and
 * release returns it to the pool. The write and init methods must handle the base fields first and
 * the id last, in the same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

class INRIXGeoFeature extends AbstractGeoFeature implements IINRIXGeoFeature {

    public static final Parcelable.Creator<INRIXGeoFeature> CREATOR = new Parcelable.Creator<INRIXGeoFeature>() {

        @Override
        public INRIXGeoFeature[] newArray(int size) {
            return new INRIXGeoFeature[size];
        }

        @Override
        public INRIXGeoFeature createFromParcel(Parcel source) {
            // The pool may hand back an instance that was used before, so init must overwrite
            // every field from the parcel before the object is returned.
            INRIXGeoFeature obj = INSTANCES_POOL.takeInstance();
            obj.init(source);
            return obj;
        }
    };
    
    private static final int INSTANCES_POOL_SIZE = 4;
    
    /**
     * A shared pool of up to four reusable instances, which are created on demand by the delegate.
     */
    static InstancesPool<INRIXGeoFeature> INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(
            INSTANCES_POOL_SIZE, 
            new INRIXGeoFeatureInstancesPoolDelegateImpl());
    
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
    public void release() {
        // The instance goes back to the shared pool and is not discarded, so createFromParcel may
        // hand it out again later.
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The id is written after the base fields because init reads it back after them, in that
        // same order.
        out.writeString(mInrixId);
    }

    @Override
    void restoreInitialState() {
        super.restoreInitialState();
        // The id is reset to null along with the base state, so no earlier id remains on the
        // instance.
        mInrixId = null;
    }

    @Override
    void init(Parcel source) {
        super.init(source);
        // The id is read last to match the order in writeToParcel.
        mInrixId = source.readString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(mTag);
        stringBuilder.append("[inrixId: ").append(mInrixId);
        stringBuilder.append("; href: ").append(getHref());
        stringBuilder.append("; version: ").append(getVersion()).append("]");
        return stringBuilder.toString();
    }
    
}
