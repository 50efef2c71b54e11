/*
 * Holds one hurricane: its id, name, positions, track polyline and forecast cone, on top of the
 * base geo object's data type. Getters return the stored references directly, including the
 * positions list received from the builder. Two hurricanes are equal when their base data and ids
 * match, and name, positions, track and cone play no part in equals or hashCode. Parcelling writes
 * base data, id, name, positions, forecast cone and then track, and the Parcel constructor reads
 * them in that same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.List;

class HurricaneImpl extends AbstractGeoObject implements Hurricane {

    private String mId;
    private String mName;
    private List<HurricanePosition> mPositions;

    private HurricaneTrackPolyline mTrack;

    private HurricaneForecastConePolygon mForecastCone;

    HurricaneImpl(final GeoDataType dataType, final String id, final String name, 
            final List<HurricanePosition> positions, final HurricaneTrackPolyline track, 
            final HurricaneForecastConePolygon hurricaneForecastCone) {
        super(dataType);

        mId = id;
        mName = name;
        // The list is kept rather than copied, so whoever built it still shares it with this
        // hurricane.
        mPositions = positions;
        mTrack = track;

        mForecastCone = hurricaneForecastCone;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public List<HurricanePosition> getPositions() {
        return mPositions;
    }

    @Override
    public HurricaneForecastConePolygon getForecastCone() {
        return mForecastCone;
    }

    @Override
    public HurricaneTrackPolyline getTrack() {
        return mTrack;
    }
    
    @Override
    public GeoOverlayItem getOverlayItem() {
        return new HurricaneOverlayItemImpl(this);
    }

    @Override
    public boolean isHurricane() {
        return true;
    }

    @Override
    public Hurricane asHurricane() {
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Only the id is added to the base hash, which matches equals, since equals compares only
        // the id beyond the base fields.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HurricaneImpl other = (HurricaneImpl) obj;
        if (mId == null) {
            if (other.mId != null) {
                return false;
            }
        } else if (!mId.equals(other.mId)) {
            return false;
        }

        return true;
    }

    public static final Creator<Hurricane> CREATOR
            = new Creator<Hurricane>() {
        @Override
        public Hurricane createFromParcel(final Parcel in) {
            return new HurricaneImpl(in);
        }

        @Override
        public Hurricane[] newArray(final int size) {
            return new Hurricane[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);

        out.writeString(mId);
        out.writeString(mName);

        // mPositions must be non-null here; each position is written as a Parcelable through the
        // array, and an empty list writes an empty array.
        out.writeParcelableArray(mPositions.toArray(new Parcelable[mPositions.size()]), flags);

        // The cone is written before the track, the reverse of the constructor's argument order;
        // the Parcel constructor reads in this order, so both sides must change together.
        out.writeParcelable(mForecastCone, flags);
        out.writeParcelable(mTrack, flags);
    }

    private HurricaneImpl(final Parcel in) {
        super(in);

        mId = in.readString();
        mName = in.readString();

        // The array is copied into a new ArrayList, and each element is cast to HurricanePosition.
        final Parcelable[] parselablePositions = in.readParcelableArray(getClass().getClassLoader());

        mPositions = new ArrayList<HurricanePosition>(parselablePositions.length);

        for (int i = 0; i < parselablePositions.length; i++) {
            mPositions.add((HurricanePosition) parselablePositions[i]);
        }

        final ClassLoader classLoader = getClass().getClassLoader();

        mForecastCone = in.readParcelable(classLoader);
        mTrack = in.readParcelable(classLoader);
    }
}
