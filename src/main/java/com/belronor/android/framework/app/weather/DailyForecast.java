/*
 * Holds one day's forecast values: Fahrenheit and Celsius temperatures, several wind-speed units,
 * day and night phrases, UV data, sun and moon times and a moon phase. These values are moved
 * across Android Parcels. The public constructor replaces null valid dates with the construction
 * time and null phrases or UV text with empty strings. The wind direction text, the sun and moon
 * times and the phase may stay null. writeToParcel puts the base class's data first and then this
 * class's fields in a fixed order, and the private Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.belronor.android.framework.app.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DailyForecast extends AbstarctForecastData {

	private final int mDayNum;
	private final int mHiTempF;
	private final int mLoTempF;
	private final int mHiTempC;
	private final int mLoTempC;
	/**
	 * Never null after either constructor, which lets writeToParcel call getTime on it and on the
	 * local date without a check.
	 */
	private final Date mValidDateUtc;
	private final Date mValidDateLocal;
	private final int mPrecipChance;
	private final int mWndSpdMph;
	private final int mWndSpdKm;
	private final int mWndSpdKn;
	private final int mWndDirDegr;
	/**
	 * Unlike the phrases, this is kept exactly as given, so it may be null; writeString and
	 * readString carry a null through unchanged.
	 */
	private final String mWndDirCardinal;
	private final String mShortPhrase;
	private final String mPhraseDayF;
	private final String mPhraseNightF;
	private final String mPhraseDayC;
	private final String mPhraseNightC;
	private final int mUvIdx;
	private final String mUvDescr;
	/**
	 * May be null, as may the other three sun and moon times and the phase below.
	 */
	private final Date mSunrise;
	private final Date mSunset;
	private final Date mMoonrise;
	private final Date mMoonset;
	private final MoonPhase mMoonphase;
	
	public DailyForecast(String iconCode, String humidity, int dayNum,
			int hiTempF, int loTempF, int hiTempC, int loTempC, Date validDateUtc,
			Date validDateLocal, int precipChance, int wndSpdMph,
			int wndSpdKm, int wndSpdKn, int wndDirDegr, String wndDirCardinal, 
			String shortPhrase, String phraseDayF, String phraseNightF,
			String phraseDayC, String phraseNightC, int uvIdx,
			String uvDescr, Date sunrise, Date sunset, Date moonrise,
			Date moonset, MoonPhase moonphase) {
		// The icon code and humidity are handed to the base class and are not stored in this
		// class.
		super(iconCode, humidity);
		this.mDayNum = dayNum;
		this.mHiTempF = hiTempF;
		this.mLoTempF = loTempF;
		this.mHiTempC = hiTempC;
		this.mLoTempC = loTempC;
		// A missing date becomes the current time at construction rather than a marker value, so
		// afterwards nothing shows that it was absent.
		this.mValidDateUtc = validDateUtc == null ? new Date() : validDateUtc;
		this.mValidDateLocal = validDateLocal == null ? new Date() : validDateLocal;
		this.mPrecipChance = precipChance;
		this.mWndSpdMph = wndSpdMph;
		this.mWndSpdKm = wndSpdKm;
		this.mWndSpdKn = wndSpdKn;
		this.mWndDirDegr = wndDirDegr;
		this.mWndDirCardinal = wndDirCardinal;
		this.mShortPhrase = shortPhrase == null ? "" : shortPhrase;
		this.mPhraseDayF = phraseDayF == null ? "" : phraseDayF;
		this.mPhraseNightF = phraseNightF == null ? "" : phraseNightF;
		this.mPhraseDayC = phraseDayC == null ? "" : phraseDayC;
		this.mPhraseNightC = phraseNightC == null ? "" : phraseNightC;
		this.mUvIdx = uvIdx;
		this.mUvDescr = uvDescr == null ? "" : uvDescr;
		this.mSunrise = sunrise;
		this.mSunset = sunset;
		this.mMoonrise = moonrise;
		this.mMoonset = moonset;
		this.mMoonphase = moonphase;
	}

	public int getDayNum() {
		return mDayNum;
	}

	public int getHiTempF() {
		return mHiTempF;
	}

	public int getLoTempF() {
		return mLoTempF;
	}

	public int getHiTempC() {
		return mHiTempC;
	}

	public int getLoTempC() {
		return mLoTempC;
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

	public String getShortPhrase() {
		return mShortPhrase;
	}

	public String getPhraseDayF() {
		return mPhraseDayF;
	}

	public String getPhraseNightF() {
		return mPhraseNightF;
	}

	public String getPhraseDayC() {
		return mPhraseDayC;
	}

	public String getPhraseNightC() {
		return mPhraseNightC;
	}

	public int getUvIdx() {
		return mUvIdx;
	}

	public String getUvDescr() {
		return mUvDescr;
	}

	public Date getSunrise() {
		return mSunrise;
	}

	public Date getSunset() {
		return mSunset;
	}

	public Date getMoonrise() {
		return mMoonrise;
	}

	public Date getMoonset() {
		return mMoonset;
	}

	public MoonPhase getMoonphase() {
		return mMoonphase;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base class writes first, and the parcel constructor calls super(src) first to match.
		// Every later write must line up one for one with a read there.
		super.writeToParcel(dest, flags);
		dest.writeInt(mDayNum);
		dest.writeInt(mHiTempF);
		dest.writeInt(mLoTempF);
		dest.writeInt(mHiTempC);
		dest.writeInt(mLoTempC);
		// Dates travel as epoch milliseconds, so a date at 1000 ms comes back as a new Date
		// holding the same instant, not the same instance.
		dest.writeLong(mValidDateUtc.getTime());
		dest.writeLong(mValidDateLocal.getTime());
		dest.writeInt(mPrecipChance);
		dest.writeInt(mWndSpdMph);
		dest.writeInt(mWndSpdKm);
		dest.writeInt(mWndSpdKn);
		dest.writeInt(mWndDirDegr);
		dest.writeString(mWndDirCardinal);
		dest.writeString(mShortPhrase);
		dest.writeString(mPhraseDayF);
		dest.writeString(mPhraseNightF);
		dest.writeString(mPhraseDayC);
		dest.writeString(mPhraseNightC);
		dest.writeInt(mUvIdx);
		dest.writeString(mUvDescr);
		// Sunrise, sunset, moonrise and moonset are written with writeValue, so each may be
		// null and reads back as null.
		dest.writeValue(mSunrise);
		dest.writeValue(mSunset);
		dest.writeValue(mMoonrise);
		dest.writeValue(mMoonset);
		// The phase also goes through writeValue, so a null phase reads back as null in the parcel
		// constructor.
		dest.writeValue(mMoonphase);
	}

	/**
	 * Rebuilds the object strictly in write order. Moving or adding a field in only one of the two
	 * methods shifts every later read onto the wrong value.
	 */
	private DailyForecast(Parcel src) {
		super(src);
		mDayNum = src.readInt();
		mHiTempF = src.readInt();
		mLoTempF = src.readInt();
		mHiTempC = src.readInt();
		mLoTempC = src.readInt();
		mValidDateUtc = new Date(src.readLong());
		mValidDateLocal = new Date(src.readLong());
		mPrecipChance = src.readInt();
		mWndSpdMph = src.readInt();
		mWndSpdKm = src.readInt();
		mWndSpdKn = src.readInt();
		mWndDirDegr = src.readInt();
		mWndDirCardinal = src.readString();
		mShortPhrase = src.readString();
		mPhraseDayF = src.readString();
		mPhraseNightF = src.readString();
		mPhraseDayC = src.readString();
		mPhraseNightC = src.readString();
		mUvIdx = src.readInt();
		mUvDescr = src.readString();
		// readValue needs a class loader to rebuild the object, so the loader of Date is passed
		// for each of the four times.
		mSunrise = (Date) src.readValue(Date.class.getClassLoader());
		mSunset = (Date) src.readValue(Date.class.getClassLoader());
		mMoonrise = (Date) src.readValue(Date.class.getClassLoader());
		mMoonset = (Date) src.readValue(Date.class.getClassLoader());
		mMoonphase = (MoonPhase) src.readValue(MoonPhase.class.getClassLoader());
	}

	/**
	 * Required by Parcelable so the platform can recreate DailyForecast objects and typed arrays
	 * of them from a Parcel.
	 */
	public static final Parcelable.Creator<DailyForecast> CREATOR = new Parcelable.Creator<DailyForecast>() {

		@Override
		public DailyForecast createFromParcel(Parcel source) {
			return new DailyForecast(source);
		}

		@Override
		public DailyForecast[] newArray(int size) {
			return new DailyForecast[size];
		}
	};
}
