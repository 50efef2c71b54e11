/*
 * Value object describing one tile request: x, y, zoom, a time value and a map from layer id to
 * download URL. Instances are filled through setters, parceled to TilesLoadingService across the
 * binder, and rebuilt there by CREATOR, which reads the fields in the order they were written.
 * restoreInitialState puts an instance back to its default values so a pooled instance can be
 * reused.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class WSIMapTileImageDescriptorImpl implements Parcelable {

    /**
     * Required Parcelable factory; the rebuilt descriptor comes from the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WSIMapTileImageDescriptorImpl> CREATOR
            = new Parcelable.Creator<WSIMapTileImageDescriptorImpl>() {

        @Override
        public WSIMapTileImageDescriptorImpl[] newArray(int size) {

            return new WSIMapTileImageDescriptorImpl[size];
        }

        @Override
        public WSIMapTileImageDescriptorImpl createFromParcel(Parcel source) {

            return new WSIMapTileImageDescriptorImpl(source);
        }
    };

    private int mX;
    private int mY;
    private int mZoom;
    private Map<String, String> mDownloadUrls;
    private long mTime;

    /**
     * Package-private; outside of parceling, instances are made by
     * WSIMapTileImageDescriptorInstancesPoolDelegate and filled with setters.
     */
    WSIMapTileImageDescriptorImpl() {

    }

    public int getX() {

        return mX;
    }

    public int getY() {

        return mY;
    }

    public int getZoom() {

        return mZoom;
    }

    public Map<String, String> getDownloadUrls() {

        return mDownloadUrls;
    }

    /**
     * Returns the live key set of the URL map, so the descriptor must be initialized first.
     */
    public Set<String> getTileLayerIds() {

        return mDownloadUrls.keySet();
    }

    public long getTime() {

        return mTime;
    }

    public void setX(int x) {

        mX = x;
    }

    public void setY(int y) {

        mY = y;
    }

    public void setZoom(int zoom) {

        mZoom = zoom;
    }

    /**
     * The map is stored, not copied, so changes the caller makes later show up here.
     */
    public void setDownloadUrls(Map<String, String> downloadUrls) {

        mDownloadUrls = downloadUrls;
    }

    public void setTime(long time) {

        mTime = time;
    }

    /**
     * Only the URL map is checked because writeToParcel and getTileLayerIds dereference it; zero
     * coordinates and time pass.
     */
    public boolean isInitialized() {

        return null != mDownloadUrls;
    }

    public void restoreInitialState() {

        mX = 0;
        mY = 0;
        mZoom = 0;
        mDownloadUrls = null;
        mTime = 0;
    }

    @Override
    public String toString() {

        return getClass().getSimpleName()
                + " [mX=" + mX + ", mY=" + mY
                + ", mZoom=" + mZoom
                + ", mDownloadUrls=" + mDownloadUrls
                + ", mTime=" + mTime
                + "]";
    }

    /**
     * Mixes all five fields with multiplier 31, the same fields equals compares. The time is
     * folded to 32 bits by XOR of its halves; for example, time 2^32 + 5 contributes 4.
     */
    @Override
    public int hashCode() {

        final int prime = 31;

        int result = 1;

        result = prime * result + ((mDownloadUrls == null) ? 0 : mDownloadUrls.hashCode());
        result = prime * result + (int) (mTime ^ (mTime >>> 32));
        result = prime * result + mX;
        result = prime * result + mY;
        result = prime * result + mZoom;

        return result;
    }

    /**
     * Map equality is by content, so two descriptors with the same layer URLs in a different
     * insertion order are equal.
     */
    @Override
    public boolean equals(Object obj) {

        boolean result = true;

        if (this == obj) {

            result = true;
        }
        else if (null == obj) {

            result = false;
        }
        else if (getClass() != obj.getClass()) {

            result = false;
        }
        else {

            final WSIMapTileImageDescriptorImpl other = (WSIMapTileImageDescriptorImpl) obj;

            if (null == mDownloadUrls) {

                if (null != other.mDownloadUrls) {

                    return false;
                }
            }
            else if (!mDownloadUrls.equals(other.mDownloadUrls)) {

                return false;
            }

            if (mTime != other.mTime) {

                result = false;
            }
            else if (mX != other.mX) {

                result = false;
            }
            else if (mY != other.mY) {

                result = false;
            }
            else if (mZoom != other.mZoom) {

                result = false;
            }
        }

        return result;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes x, y, zoom, the entry count, a key and value string for each entry in iteration
     * order, then time; the constructor below must read in exactly this order. Throws on a null
     * URL map. Example: a map {a=u1, b=u2} writes 2, a, u1, b, u2.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mX);
        dest.writeInt(mY);
        dest.writeInt(mZoom);
        // download URLs map
        dest.writeInt(mDownloadUrls.size());
        for (Map.Entry<String, String> downloadUrlEntry : mDownloadUrls.entrySet()) {

            dest.writeString(downloadUrlEntry.getKey());
            dest.writeString(downloadUrlEntry.getValue());
        }
        dest.writeLong(mTime);
    }

    private WSIMapTileImageDescriptorImpl(Parcel source) {

        mX = source.readInt();
        mY = source.readInt();
        mZoom = source.readInt();

        // deserialize the download urls

        int downloadUrlsMapSize = source.readInt();

        // LinkedHashMap keeps the writer's entry order; wrapping it unmodifiable means a received
        // descriptor's URLs cannot be changed through getDownloadUrls.
        Map<String, String> downloadUrls = new LinkedHashMap<String, String>(downloadUrlsMapSize);

        String layerId;
        String imgUrl;

        for (int i = 0; i < downloadUrlsMapSize; ++i) {

            layerId = source.readString();
            imgUrl = source.readString();

            downloadUrls.put(layerId, imgUrl);
        }

        mDownloadUrls = Collections.unmodifiableMap(downloadUrls);

        mTime = source.readLong();
    }

}
