/*
 * Pooled geo feature that adds a feature id, an extension, a cipher, an iterations array and an
 * array of cache modifiers. getNextServerIndex moves a cursor through the cache modifiers, wraps
 * at their count, and returns the modifier at the new position. Instances come from a pool of 40:
 * the CREATOR takes one and fills it via init, release returns it, and restoreInitialState nulls
 * or zeroes every field added here.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

class TeSerra30GeoFeature
    extends AbstractGeoFeature
    implements ITeSerra30GeoFeature {

    private String mFeatureId;
    private String mExtension;
    /**
     * Number of entries the cursor cycles through; setCacheModifiers and init keep it equal to the
     * modifiers' length.
     */
    private int mServerQuantity;
    private int mServerIndex;

    private int[] mCacheModifiers;
    private int[] mIterations;

    private String mCipher;

    @Override
    public int[] getIterations() {
        return mIterations;
    }

    @Override
    public int getNextServerIndex() {
        // The cursor moves before it is read. With three modifiers and the cursor at 2, it becomes
        // 3, wraps to 0, and mCacheModifiers[0] is returned. With no modifiers the quantity is 0,
        // so the cursor always wraps to 0 and 0 comes back.
        mServerIndex++;
        if (mServerIndex >= mServerQuantity) {
            mServerIndex = 0;
        }

        return mCacheModifiers != null ? mCacheModifiers[mServerIndex] : mServerIndex;
    }

    @Override
    public String getCipher() {
        return mCipher;
    }

    @Override
    public String getFeatureId() {
        return mFeatureId;
    }

    @Override
    public String getExtension() {
        return mExtension;
    }

    @Override
    public void setIterations(final int[] iterationsList) {
        mIterations = iterationsList;
    }

    @Override
    public void setServerIndex(final int serverIndex) {
        // The next getNextServerIndex call returns the entry after this position.
        mServerIndex = serverIndex;
    }

    @Override
    public void setCacheModifiers(final int[] fallbacksList) {
        mCacheModifiers = fallbacksList;
        mServerQuantity = fallbacksList.length;
    }

    @Override
    public void setExtension(final String extension) {
        mExtension = extension;
    }

    @Override
    public void setCipher(final String cipher) {
        mCipher = cipher;
    }

    @Override
    public void setFeatureId(final String featureId) {
        mFeatureId = featureId;
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // Both arrays must be set before writing. Each length goes ahead of its array because init
        // must allocate a matching array before Parcel.readIntArray can fill it. writeIntArray
        // also writes its own length, which readIntArray checks against that allocation.
        dest.writeInt(mCacheModifiers.length);
        dest.writeIntArray(mCacheModifiers);
        dest.writeInt(mIterations.length);
        dest.writeIntArray(mIterations);

        // The strings follow in cipher, feature id, extension order, which is the order init reads
        // them.
        dest.writeString(mCipher);
        dest.writeString(mFeatureId);
        dest.writeString(mExtension);
    }

    @Override
    public void release() {
        INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    //------------------------------------------------------------------------------------------

    @Override
    void init(final Parcel source) {
        super.init(source);

        final int cacheModifiersSize = source.readInt();
        // The server quantity follows the number of restored cache modifiers.
        mServerQuantity = cacheModifiersSize;
        mCacheModifiers = new int[cacheModifiersSize];
        source.readIntArray(mCacheModifiers);
        final int iterationsSize = source.readInt();
        mIterations = new int[iterationsSize];
        source.readIntArray(mIterations);

        mCipher = source.readString();
        mFeatureId  = source.readString();
        mExtension  = source.readString();
    }

    @Override
    void restoreInitialState() {
        super.restoreInitialState();

        // A reset object returns 0 from getNextServerIndex until modifiers are set again.
        mIterations = null;
        mServerIndex = 0;
        mServerQuantity = 0;
        mCacheModifiers = null;

        mCipher = null;
        mFeatureId = null;
        mExtension = null;
    }

    //------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return new StringBuilder(mTag)
                .append("[featureId: ")
                .append(mFeatureId)
                .append("; href: ")
                .append(getHref())
                .append("; version: ")
                .append(getVersion())
                .append("; extension: ")
                .append(mExtension)
                .append("]")
                .toString();
    }

    //------------------------------------------------------------------------------------------

    private static final int INSTANCES_POOL_SIZE = 40;

    static final InstancesPool<TeSerra30GeoFeature> INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE,
                    new TeSerra30GeoFeatureInstancesPoolDelegateImpl());

    public static final Parcelable.Creator<TeSerra30GeoFeature> CREATOR =
            new Parcelable.Creator<TeSerra30GeoFeature>() {
                public TeSerra30GeoFeature[] newArray(final int size) {
                    return new TeSerra30GeoFeature[size];
                }

                public TeSerra30GeoFeature createFromParcel(final Parcel source) {
                    final TeSerra30GeoFeature teSerra30GeoFeature =
                            INSTANCES_POOL.takeInstance();
                    teSerra30GeoFeature.init(source);
                    return teSerra30GeoFeature;
                }
            };
}
