/*
 * Holds one hour's forecast values, with temperature, heat index, wind chill, dew point and
 * visibility each in two unit systems, and moves them across Android Parcels. The public
 * constructor replaces null report and valid dates with the construction time and null wind
 * direction or sky text with empty strings, so none of this class's object fields is null.
 * writeToParcel writes the base class's data and then each field in a fixed order, which the
 * private Parcel constructor reads back through CREATOR. compareTo orders forecasts by local valid
 * date, so a sorted list runs from the earliest hour to the latest.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class HourlyForecast extends AbstarctForecastData implements
		Comparable<HourlyForecast> {
	/**
	 * This date and the two valid dates are never null after construction, so writeToParcel calls
	 * getTime on them directly.
	 */
	private final Date mReportTime;
	private final int mHourNum;
	private final int mTempF;
	private final int mTempC;
	private final Date mValidDateUtc;
	private final Date mValidDateLocal;
	private final int mPrecipChance;
	private final int mWndSpdMph;
	private final int mWndSpdKm;
	private final int mWndSpdKn;
	private final int mWndDirDegr;
	private final String mWndDirCardinal;
	private final int mHeatIdxF;
	private final int mHeatIdxC;
	private final int mWndChillF;
	private final int mWndChillC;
	private final int mVisibilityMi;
	private final int mVisibilityKm;
	private final int mDewPtF;
	private final int mDewPtC;
	private final String mSkyDescription;

	public HourlyForecast(String iconCode, String humidity, Date reportTime,
			int hourNum, int tempF, int tempC, Date validDateUtc,
			Date validDateLocal, int precipChance, int wndSpdMph,
			int wndSpdKm, int wndSpdKn, int wndDirDegr, String wndDirCardinal, 
			int heatIdxF, int heatIdxC, int wndChillF, int wndChillC, 
			int visibilityMi, int visibilityKm, int dewPtF, int dewPtC,
			String skyDescription) {
		super(iconCode, humidity);
		// Falls back to the current time, so a forecast built without a report time looks freshly
		// reported.
		this.mReportTime = reportTime == null ? new Date() : reportTime;
		this.mHourNum = hourNum;
		this.mTempF = tempF;
		this.mTempC = tempC;
		this.mValidDateUtc = validDateUtc == null ? new Date() : validDateUtc;
		this.mValidDateLocal = validDateLocal == null ? new Date() : validDateLocal;
		this.mPrecipChance = precipChance;
		this.mWndSpdMph = wndSpdMph;
		this.mWndSpdKm = wndSpdKm;
		this.mWndSpdKn = wndSpdKn;
		this.mWndDirDegr = wndDirDegr;
		this.mWndDirCardinal = wndDirCardinal == null ? "" : wndDirCardinal;
		this.mHeatIdxF = heatIdxF;
		this.mHeatIdxC = heatIdxC;
		this.mWndChillF = wndChillF;
		this.mWndChillC = wndChillC;
		this.mVisibilityMi = visibilityMi;
		this.mVisibilityKm = visibilityKm;
		this.mDewPtF = dewPtF;
		this.mDewPtC = dewPtC;
		this.mSkyDescription = skyDescription == null ? "" : skyDescription;
	}

	public Date getReportTime() {
		return mReportTime;
	}

	public int getHourNum() {
		return mHourNum;
	}

	public int getTempF() {
		return mTempF;
	}

	public int getTempC() {
		return mTempC;
	}

	public Date getValidDateUtc() {
		return mValidDateUtc;
	}

	public Date getValidDateLocal() {
		return mValidDateLocal;
	}

	public int getPrecipChance() {
		return mPrecipChance;
	}

	public int getWndSpdMph() {
		return mWndSpdMph;
	}

	public int getWndSpdKm() {
		return mWndSpdKm;
	}

	public int getWndSpdKn() {
		return mWndSpdKn;
	}

	public int getWndDirDegr() {
		return mWndDirDegr;
	}

	public String getWndDirCardinal() {
		return mWndDirCardinal;
	}

	public int getHeatIdxF() {
		return mHeatIdxF;
	}

	public int getHeatIdxC() {
		return mHeatIdxC;
	}

	public int getWndChillF() {
		return mWndChillF;
	}

	public int getWndChillC() {
		return mWndChillC;
	}

	public int getVisibilityMi() {
		return mVisibilityMi;
	}

	public int getVisibilityKm() {
		return mVisibilityKm;
	}

	public int getDewPtF() {
		return mDewPtF;
	}

	public int getDewPtC() {
		return mDewPtC;
	}

	public String getSkyDescription() {
		return mSkyDescription;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base data goes first, matching super(src) in the parcel constructor. Each following
		// write must match the read at the same position there.
		super.writeToParcel(dest, flags);
		// Dates are sent as epoch milliseconds and rebuilt as new Date objects holding the same
		// instant.
		dest.writeLong(mReportTime.getTime());
		dest.writeInt(mHourNum);
		dest.writeInt(mTempF);
		dest.writeInt(mTempC);
		dest.writeLong(mValidDateUtc.getTime());
		dest.writeLong(mValidDateLocal.getTime());
		dest.writeInt(mPrecipChance);
		dest.writeInt(mWndSpdMph);
		dest.writeInt(mWndSpdKm);
		dest.writeInt(mWndSpdKn);
		dest.writeInt(mWndDirDegr);
		dest.writeString(mWndDirCardinal);
		dest.writeInt(mHeatIdxF);
		dest.writeInt(mHeatIdxC);
		dest.writeInt(mWndChillF);
		dest.writeInt(mWndChillC);
		dest.writeInt(mVisibilityMi);
		dest.writeInt(mVisibilityKm);
		dest.writeInt(mDewPtF);
		dest.writeInt(mDewPtC);
		dest.writeString(mSkyDescription);
	}
	
	/**
	 * Reads fields strictly in write order. Swapping two reads, such as the Fahrenheit and Celsius
	 * temperatures, would put each value into the other field without any error.
	 */
	private HourlyForecast(Parcel src) {
		super(src);
		mReportTime = new Date(src.readLong());
		mHourNum = src.readInt();
		mTempF = src.readInt();
		mTempC = src.readInt();
		mValidDateUtc = new Date(src.readLong());
		mValidDateLocal = new Date(src.readLong());
		mPrecipChance = src.readInt();
		mWndSpdMph = src.readInt();
		mWndSpdKm = src.readInt();
		mWndSpdKn = src.readInt();
		mWndDirDegr = src.readInt();
		mWndDirCardinal = src.readString();
		mHeatIdxF = src.readInt();
		mHeatIdxC = src.readInt();
		mWndChillF = src.readInt();
		mWndChillC = src.readInt();
		mVisibilityMi = src.readInt();
		mVisibilityKm = src.readInt();
		mDewPtF = src.readInt();
		mDewPtC = src.readInt();
		mSkyDescription = src.readString();
	}

	public static final Parcelable.Creator<HourlyForecast> CREATOR = new Parcelable.Creator<HourlyForecast>() {

		@Override
		public HourlyForecast createFromParcel(Parcel source) {
			return new HourlyForecast(source);
		}

		@Override
		public HourlyForecast[] newArray(int size) {
			return new HourlyForecast[size];
		}

	};

	// /////////////////////////////////
	// Comparable
	// /////////////////////////////////

	@Override
	public int compareTo(HourlyForecast another) {
		// Starts at 1, so a null argument sorts before this object. So does an argument whose
		// local date is null when this one's is set.
		int result = 1;
		if (another != null) {
			if (mValidDateLocal != null) {
				if (another.mValidDateLocal != null) {
					// Otherwise the Date comparison decides: a 10:00 forecast against an 11:00 one
					// gives a negative result, placing the earlier hour first.
					result = mValidDateLocal.compareTo(another.mValidDateLocal);
				}
			} else {
				// When this object's date is null, two null dates compare equal, and a set date on
				// the other side puts this object first.
				result = another.mValidDateLocal == null ? 0 : -1;
			}
		}
		return result;
	}
}
