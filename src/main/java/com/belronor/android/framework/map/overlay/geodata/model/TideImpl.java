/*
 * Tide site at one position holding a site id, a name and three string lists that are read index
 * by index, one tide entry per index. The builder constructor stores the given lists directly. The
 * parcel path writes the entry count from the times list and then time, type and height for each
 * index, and the private constructor reads them back into its own new lists.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.List;

class TideImpl
    extends AbstractSinglePointGeoObject
    implements Tide {

    private String mSiteId;
    private String mName;
    private List<String> mTideTimes = new ArrayList<String>();
    private List<String> mTideHeights = new ArrayList<String>();
    private List<String> mTideTypes = new ArrayList<String>();

    private TideImpl(final Parcel parcel) {
        super(parcel);

        mSiteId = parcel.readString();
        mName = parcel.readString();
        // The count comes first, then each entry's three strings in time, type, height order; two
        // entries mean six strings follow.
        final int dataSetSize = parcel.readInt();

        for (int i = 0; i < dataSetSize; i++) {
            mTideTimes.add(parcel.readString());
            mTideTypes.add(parcel.readString());
            mTideHeights.add(parcel.readString());
        }
    }

    TideImpl(final LatLng position, final GeoDataType dataType, final String siteId,
    		 final String name, final List<String> tideTimes, final List<String> tideHeights,
    		 final List<String> tideTypes
    ) {
        super(position, dataType);

        mSiteId = siteId;
        mName = name;
        // The lists are kept as passed, not copied, so later changes by the caller show through
        // the getters.
        mTideTimes = tideTimes;
        mTideHeights = tideHeights;
        mTideTypes = tideTypes;
    }

    @Override
    public String getSiteId() {
        return mSiteId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public List<String> getTideTimes() {
        return mTideTimes;
    }

    @Override
    public List<String> getTideHeights() {
        return mTideHeights;
    }

    @Override
    public List<String> getTideTypes() {
        return mTideTypes;
    }

    @Override
    public GeoOverlayItem getOverlayItem() {
        // Each call wraps this tide in a new overlay item.
        return new TideOverlayItemImpl(this);
    }

    @Override
    public boolean isTide() {
        return true;
    }

    @Override
    public Tide asTide() {
        return this;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mSiteId);
        dest.writeString(mName);

        dest.writeInt(mTideTimes.size());

        // The loop runs over the times list and reads types and heights at the same index, so
        // those lists must be at least as long as the times list.
        for (int i = 0; i < mTideTimes.size(); i++) {
            dest.writeString(mTideTimes.get(i));
            dest.writeString(mTideTypes.get(i));
            dest.writeString(mTideHeights.get(i));
        }
    }

    //------------------------------------------------------------------------------------------

    public static final Parcelable.Creator<Tide> CREATOR = new Parcelable.Creator<Tide>() {

        public Tide createFromParcel(final Parcel parcel) {
            return new TideImpl(parcel);
        }

        public Tide[] newArray(final int size) {
            return new Tide[size];
        }
    };
}
