/*
 * Holds one buoy observation at a single map position and carries it across Android parcels. Each
 * reading is kept as the raw String it was given, with no parsing or unit handling, and each
 * getter returns its field unchanged. AbstractSinglePointGeoObject keeps the position and data
 * type, and it writes and reads them first in the parcel. getOverlayItem wraps the buoy in a
 * BuoyOverlayItemImpl for drawing. isBuoy together with asBuoy let a caller holding a general geo
 * object narrow it to Buoy without a cast.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

class BuoyImpl extends AbstractSinglePointGeoObject implements Buoy {

    /**
     * Nineteen readings are stored exactly as given, and any of them may be null, because neither
     * constructor checks its values.
     */
    private String mStatus;
    private String mType;
    private String mName;
    private String mElevation;
    private String mDate;
    private String mTime;
    private String mTemp;
    private String mFeelsLike;
    private String mDewpt;
    private String mHumidity;
    private String mWindSpeed;
    private String mWindDirection;
    private String mWindVar;
    private String mGustSpeed;
    private String mPressure;
    private String mVisibility;
    private String mWaterTemp;
    private String mWaveHt;
    private String mWavePd;

    /**
     * Unparcels through the private Parcel constructor. It is typed as Buoy, so code can rebuild
     * the object without naming this package-private class.
     */
    public static final Parcelable.Creator<Buoy> CREATOR = new Parcelable.Creator<Buoy>() {
        @Override
        public Buoy createFromParcel(Parcel source) {
            return new BuoyImpl(source);
        }

        @Override
        public Buoy[] newArray(int size) {
            return new Buoy[size];
        }
    };

    /**
     * This constructor is package-private, so instances are created only inside this package. The
     * argument order follows the field order, which is also the order writeToParcel uses.
     */
    BuoyImpl(LatLng position, GeoDataType dataType,
                    String status, String type, String name, String elevation, String date,
                    String time, String temp, String feelsLike, String dewpt,
                    String humidity, String windSpeed, String windDirection,
                    String windVar,
                    String gustSpeed, String pressure, String visibility,
                    String waterTemp, String waveHt, String wavePd) {
        super(position, dataType);
        mStatus = status;
        mType = type;
        mName = name;
        mElevation = elevation;
        mDate = date;
        mTime = time;
        mTemp = temp;
        mFeelsLike = feelsLike;
        mDewpt = dewpt;
        mHumidity = humidity;
        mWindSpeed = windSpeed;
        mWindDirection = windDirection;
        mWindVar = windVar;
        mGustSpeed = gustSpeed;
        mPressure = pressure;
        mVisibility = visibility;
        mWaterTemp = waterTemp;
        mWaveHt = waveHt;
        mWavePd = wavePd;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getStatus()
     */
    @Override
    public String getStatus() {
        // Like every getter here, this returns the stored String as is; Strings are immutable, so
        // a caller cannot change the buoy through it.
        return mStatus;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getType()
     */
    @Override
    public String getType() {
        return mType;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getName()
     */
    @Override
    public String getName() {
        return mName;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getElevation()
     */
    @Override
    public String getElevation() {
        return mElevation;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getDate()
     */
    @Override
    public String getDate() {
        return mDate;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getTime()
     */
    @Override
    public String getTime() {
        return mTime;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getTemp()
     */
    @Override
    public String getTemp() {
        return mTemp;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getFeelsLike()
     */
    @Override
    public String getFeelsLike() {
        return mFeelsLike;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getDewpt()
     */
    @Override
    public String getDewpt() {
        return mDewpt;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getHumidity()
     */
    @Override
    public String getHumidity() {
        return mHumidity;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getWindSpeed()
     */
    @Override
    public String getWindSpeed() {
        return mWindSpeed;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getWindDirection()
     */
    @Override
    public String getWindDirection() {
        return mWindDirection;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getWindVar()
     */
    @Override
    public String getWindVar() {
        return mWindVar;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getGustSpeed()
     */
    @Override
    public String getGustSpeed() {
        return mGustSpeed;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getPressure()
     */
    @Override
    public String getPressure() {
        return mPressure;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getVisibility()
     */
    @Override
    public String getVisibility() {
        return mVisibility;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getWaterTemp()
     */
    @Override
    public String getWaterTemp() {
        return mWaterTemp;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getWaveHt()
     */
    @Override
    public String getWaveHt() {
        return mWaveHt;
    }

    /* (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.geodata.model.Buoy#getWavePd()
     */
    @Override
    public String getWavePd() {
        return mWavePd;
    }

    /**
     * Builds a new BuoyOverlayItemImpl on every call, so two calls give two distinct items for the
     * same buoy. DeclutterableGeoOverlayItemsCollectionImpl keeps one item per object in its own
     * map for this reason.
     */
    @Override
    public GeoOverlayItem getOverlayItem() {
        return new BuoyOverlayItemImpl(this);
    }

    /**
     * Returns true so that a type check on a general geo object picks the buoy branch before
     * asBuoy is called.
     */
    @Override
    public boolean isBuoy() {
        return true;
    }

    /**
     * Needs no copy or cast, because the object itself already implements Buoy.
     */
    @Override
    public Buoy asBuoy() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written first and is also read first by the Parcel constructor;
        // the nineteen strings follow in one fixed order.
        super.writeToParcel(dest, flags);
        // This order must match the readString calls in the private constructor exactly. Adding,
        // removing or swapping a field on only one side would shift every later value into the
        // wrong field.
        dest.writeString(mStatus);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mElevation);
        dest.writeString(mDate);
        dest.writeString(mTime);
        dest.writeString(mTemp);
        dest.writeString(mFeelsLike);
        dest.writeString(mDewpt);
        dest.writeString(mHumidity);
        dest.writeString(mWindSpeed);
        dest.writeString(mWindDirection);
        dest.writeString(mWindVar);
        dest.writeString(mGustSpeed);
        dest.writeString(mPressure);
        dest.writeString(mVisibility);
        dest.writeString(mWaterTemp);
        dest.writeString(mWaveHt);
        dest.writeString(mWavePd);
    }

    private BuoyImpl(Parcel source) {
        // Reads the superclass part first, mirroring writeToParcel. The readString calls below
        // must keep the same order as the writeString calls.
        super(source);
        mStatus = source.readString();
        mType = source.readString();
        mName = source.readString();
        mElevation = source.readString();
        mDate = source.readString();
        mTime = source.readString();
        mTemp = source.readString();
        mFeelsLike = source.readString();
        mDewpt = source.readString();
        mHumidity = source.readString();
        mWindSpeed = source.readString();
        mWindDirection = source.readString();
        mWindVar = source.readString();
        mGustSpeed = source.readString();
        mPressure = source.readString();
        mVisibility = source.readString();
        mWaterTemp = source.readString();
        mWaveHt = source.readString();
        mWavePd = source.readString();
    }
}
