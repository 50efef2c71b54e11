/*
 * Holds one hurricane position: a point with storm name, motion, wind, pressure, time and type
 * data. The position builder creates it through the package-private constructor, or it is restored
 * from a Parcel, and getOverlayItem wraps it in a marker overlay item. writeToParcel and the
 * Parcel constructor must handle the fields in the same order.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class HurricanePositionImpl extends AbstractSinglePointGeoObject implements HurricanePosition {
    /**
     * Parcelable factory required by Android; its element type is the HurricanePosition interface,
     * so newArray returns HurricanePosition[].
     */
    public static final Parcelable.Creator<HurricanePosition> CREATOR = new Parcelable.Creator<HurricanePosition>() {

        @Override
        public HurricanePosition createFromParcel(Parcel in) {
            return new HurricanePositionImpl(in);
        }

        @Override
        public HurricanePosition[] newArray(int size) {
            return new HurricanePosition[size];
        }
    };

    private String mHurricaneName;
    private String mDirection;
    private int mSpeed;
    private int mMaxWinds;
    private int mGusts;
    private int mPressure;
    private String mValidTime;
    private String mStormType;
    private String mStrength;
    private String mForecastTime;
    private boolean mCurrent;
    private HurricanePosition.Type mType = HurricanePosition.Type.UNKNOWN;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the parent's fields.
     * Reordering a field, or adding one on only one side, misreads every value after it.
     */
    private HurricanePositionImpl(Parcel in) {
        super(in);

        mHurricaneName = in.readString();
        mDirection = in.readString();
        mSpeed = in.readInt();
        mMaxWinds = in.readInt();
        mGusts = in.readInt();
        mPressure = in.readInt();
        mValidTime = in.readString();
        mStormType = in.readString();
        mStrength = in.readString();
        mForecastTime = in.readString();
        // Booleans travel as an int: 1 means current, and any other value means false.
        mCurrent = (1 == in.readInt());
        // The type travels as its constant name, so renaming a Type constant makes older parcels
        // fail here, because valueOf throws IllegalArgumentException.
        mType = HurricanePosition.Type.valueOf(in.readString());
    }

    HurricanePositionImpl(LatLng position, GeoDataType dataType, String hurricaneName, String direction, int speed,
            int maxWinds, int gusts, int pressure, String validTime, String stormType, String strength,
            String forecastTime, boolean current, HurricanePosition.Type type) {
        super(position, dataType);

        mHurricaneName = hurricaneName;
        mDirection = direction;
        mSpeed = speed;
        mMaxWinds = maxWinds;
        mGusts = gusts;
        mPressure = pressure;
        mValidTime = validTime;
        mStormType = stormType;
        mStrength = strength;
        mForecastTime = forecastTime;
        mCurrent = current;
        mType = type;
    }

    @Override
    public String getHurricaName() {
        return mHurricaneName;
    }

    @Override
    public String getDirection() {
        return mDirection;
    }

    @Override
    public int getSpeed() {
        return mSpeed;
    }

    @Override
    public int getMaxWinds() {
        return mMaxWinds;
    }

    @Override
    public int getGusts() {
        return mGusts;
    }

    @Override
    public int getPressure() {
        return mPressure;
    }

    @Override
    public String getValidTime() {
        return mValidTime;
    }

    @Override
    public String getStormType() {
        return mStormType;
    }

    @Override
    public String getStrength() {
        return mStrength;
    }

    @Override
    public String getForecastTime() {
        return mForecastTime;
    }

    @Override
    public boolean isCurrent() {
        return mCurrent;
    }

    @Override
    public HurricanePosition.Type getType() {
        return mType;
    }

    /**
     * Creates a new overlay item on every call instead of caching one.
     */
    @Override
    public GeoOverlayItem getOverlayItem() {
        return new HurricanePositionOverlayItemImpl(this);
    }

    @Override
    public boolean isHurricanePosition() {
        return true;
    }

    @Override
    public HurricanePosition asHurricanePosition() {
        return this;
    }

// Parcelable

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(mHurricaneName);
        out.writeString(mDirection);
        out.writeInt(mSpeed);
        out.writeInt(mMaxWinds);
        out.writeInt(mGusts);
        out.writeInt(mPressure);
        out.writeString(mValidTime);
        out.writeString(mStormType);
        out.writeString(mStrength);
        out.writeString(mForecastTime);
        out.writeInt(mCurrent ? 1 : 0);
        // Type does not override toString, so this writes the constant name, which is what valueOf
        // expects on reading.
        out.writeString(mType.toString());
    }
}
