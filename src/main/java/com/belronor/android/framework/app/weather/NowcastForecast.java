/*
 * Holds a short-term forecast and moves it across Android Parcels without any base class. It
 * carries a report time, an icon code, a qpf float, peak wind and severity values and a list of
 * phrases. writeToParcel and the private Parcel constructor, reached through CREATOR, must keep
 * the same field order.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class NowcastForecast implements Parcelable{
    private final Date mReportTime;
    private final int mIconCode;
    private final List<String> mPhrases;
    private final float mQpf;
    private final int mPeakWind;
    private final int mPeakSeverity;

    public NowcastForecast(Date date, int iconCode, float qpf,
            int peakWind, int peakSeverity, List<String> phrases)
    {
        // A null date becomes the construction time, which keeps the getTime call in writeToParcel
        // from throwing.
        mReportTime = date == null ? new Date() : date;
        mIconCode = iconCode;
        mQpf = qpf;
        mPeakWind = peakWind;
        mPeakSeverity = peakSeverity;
        // The caller's list is stored as given, not copied, so later changes to it show through
        // getPhrases. After unparceling, the object holds a fresh list instead.
        mPhrases = phrases;
    }

    public Date getReportTime() {
        return mReportTime;
    }

    public int getIconCode() {
        return mIconCode;
    }

    public List<String> getPhrases() {
        return mPhrases;
    }

    public float getQpf() {
        return mQpf;
    }

    public int getPeakWind() {
        return mPeakWind;
    }

    public int getPeakSeverity() {
        return mPeakSeverity;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mReportTime.getTime());
        dest.writeInt(mIconCode);
        dest.writeFloat(mQpf);
        dest.writeInt(mPeakWind);
        dest.writeInt(mPeakSeverity);
        dest.writeStringList(mPhrases);
    }

    public static final Parcelable.Creator<NowcastForecast> CREATOR = new Parcelable.Creator<NowcastForecast>()
    {
        @Override
        public NowcastForecast createFromParcel(Parcel source) {
            return new NowcastForecast(source);
        }

        @Override
        public NowcastForecast[] newArray(int size) {
            return new NowcastForecast[size];
        }
    };

    private NowcastForecast(Parcel src) {
        mReportTime = new Date(src.readLong());
        mIconCode = src.readInt();
        mQpf = src.readFloat();
        mPeakWind = src.readInt();
        mPeakSeverity = src.readInt();
        // Pairs with writeStringList and returns a new ArrayList, or null when a null list was
        // written.
        mPhrases = src.createStringArrayList();
    }
}
