/*
 * Holds the fields every tile map shares (version, image format and zoom range) and derives a tile
 * time in milliseconds from the version string when asked. getTileTime parses the time lazily and
 * caches it behind a flag that setVersion clears. Subclasses call writeToParcel and init first and
 * then append their own fields, so the two must stay in step field for field. restoreInitialState
 * returns an instance to its empty state for reuse.
 */
package com.belronor.android.framework.map.overlay.rasterlayer.model;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * An abstract class that contains the implementation of the common aspects of all tile map instances.
 */
abstract class AbstractTileMap implements ITileMap {

    /**
     * Version strings are read as GMT timestamps, first with seconds and then without, by
     * initTileTime.
     */
    private static final DateFormat LONG_VERSION_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Constants.SERVICE_LOCALE);
    private static final DateFormat SHORT_VERSION_FORMAT = new SimpleDateFormat("yyyyMMddHHmm", Constants.SERVICE_LOCALE);

    static {
        LONG_VERSION_FORMAT.setTimeZone(Constants.GMT);
        SHORT_VERSION_FORMAT.setTimeZone(Constants.GMT);
    }

    /**
     * Simple name of the runtime subclass, used as the log tag and as the toString prefix.
     */
    protected final String mTag = this.getClass().getSimpleName();
    private String mVersion;
    private long mTime;
    private boolean mTimeInitialized;
    private String mImageFormat;
    private int mMaxZoom;
    private int mMinZoom;

    @Override
    public String getVersion() {
        return mVersion;
    }

    @Override
    public long getVersionAsLong() {
        // Null or empty versions give 0 without calling the parser; any other string is passed to
        // the parser with 0 as its fallback.
        return !TextUtils.isEmpty(mVersion) ? ParserUtils.longValue(mVersion, 0L) : 0L;
    }

    @Override
    public long getTileTime() {
        if(!mTimeInitialized) {
            initTileTime();
        }
        return mTime;
    }

    @Override
    public String getImageFormat() {
        return mImageFormat;
    }

    @Override
    public int getMaxZoom() {
        return mMaxZoom;
    }

    @Override
    public int getMinZoom() {
        return mMinZoom;
    }

    @Override
    public void setVersion(String version) {
        // Clearing the flag makes the next getTileTime call derive the time again from the new
        // version.
        mTimeInitialized = false;
        mVersion = version;
    }

    @Override
    public void setImageFormat(String imageFormat) {
        mImageFormat = imageFormat;
    }

    @Override
    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public void setMinZoom(int minZoom) {
        mMinZoom = minZoom;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mVersion);
        // The parsed time is written but its flag is not. After init, the time read back is kept
        // only if the flag was already set; otherwise getTileTime parses the version again and
        // overwrites it.
        out.writeLong(mTime);
        out.writeString(mImageFormat);
        out.writeInt(mMaxZoom);
        out.writeInt(mMinZoom);
    }

    /* package */ void restoreInitialState() {
        mVersion = null;
        mTimeInitialized = false;
        mTime = 0L;
        mImageFormat = null;
        mMaxZoom = 0;
        mMinZoom = 0;
    }

    /* package */ void init(Parcel in) {
        mVersion = in.readString();
        mTime = in.readLong();
        mImageFormat = in.readString();
        mMaxZoom = in.readInt();
        mMinZoom = in.readInt();
    }

    /**
     * On success, either parse sets the flag and returns early. When the version is empty or
     * neither pattern fits, the time falls back to 0 and the flag stays false, so every later
     * getTileTime call tries again.
     */
    private void initTileTime() {
        if (!TextUtils.isEmpty(mVersion)) {
            try {
                mTime = LONG_VERSION_FORMAT.parse(mVersion).getTime();
                mTimeInitialized = true;
                return;
            } catch (ParseException e) {
                if (MapConfigInfo.DEBUG) Log.w(mTag, "parseTileTime :: failed to parse tile map version string using format [" +
                        LONG_VERSION_FORMAT + "]");
            }
            try {
                mTime = SHORT_VERSION_FORMAT.parse(mVersion).getTime();
                mTimeInitialized = true;
                return;
            } catch (ParseException e) {
                if (MapConfigInfo.DEBUG) Log.e(mTag, "parseTileTime :: unable to parse tile map version string", e);
            }
        }
        mTime = 0L;
    }
}
