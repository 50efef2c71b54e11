/*
 * Holds one tropical model track as a polyline with storm number, storm name, report type and
 * first and last valid times. The times are kept as strings and turned into Date objects only when
 * first requested, through getDateFromString and the shared DATETIME_FORMAT. The parsed Dates are
 * cached in fields but never parcelled, so an unparcelled track parses them again on first access.
 * getColorResID gives the report type's color, or -1 when there is no type, and the overlay item
 * maps -1 to a fallback color.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/*package*/ class TropicalModelTrackImpl 
		extends AbstractPolylineGeoObject
		implements TropicalModelTrack {
	
	/**
	 * The pattern covers timestamps with no zone or fraction part. It uses
	 * Constants.SERVICE_LOCALE, so parsing does not depend on the device locale. One instance is
	 * shared by every track through getDateFromString.
	 */
	private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Constants.SERVICE_LOCALE);
	
	private String mStormNumber;
	private String mStormName;
	private TropicalModelTrackReportType mReportType;
	private String mFirstValidDate;
	private String mLastValidDate;
	/**
	 * These cache the parsed strings, and null means not parsed yet or no usable date.
	 */
	private Date mFirstValidDateTime;
	private Date mLastValidDateTime;
	
	/*package*/ TropicalModelTrackImpl(
			GeoPointHolder pointsHolder,
			GeoDataType dataType,
			String stormNumber, 
			String stormName,
			TropicalModelTrackReportType reportType,
			String firstValidDate,
			String lastValidDate) {
		
		super(pointsHolder, dataType);
		mStormNumber = stormNumber;
		mStormName = stormName;
		mReportType = reportType;
		mFirstValidDate = firstValidDate;
		mLastValidDate = lastValidDate;
	}

	@Override
	public boolean isTropicalModelTrack() {
		return true;
	}
	
	@Override
	public TropicalModelTrack asTropicalModelTrack() {
		return this;
	}
	
	@Override
	public GeoOverlayItem getOverlayItem() {
		return new TropicalModelTrackOverlayItemImpl(this);
	}
	
	@Override
	public String getStormNumber() {
		return mStormNumber;
	}
	
	@Override
	public String getStormName() {
		return mStormName;
	}
	
	@Override
	public TropicalModelTrackReportType getReportType() {
		return mReportType;
	}
	
	@Override
	public Date getFirstValidDate() {
		// Only a non-null result stays cached, so an empty string is checked again on every call
		// and keeps giving null.
		if (mFirstValidDateTime == null) {
			mFirstValidDateTime = getDateFromString(mFirstValidDate);
		}
		return mFirstValidDateTime;
	}
	
	@Override
	public Date getLastValidDate() {
		if (mLastValidDateTime == null) {
			mLastValidDateTime = getDateFromString(mLastValidDate);
		}
		return mLastValidDateTime;
	}
	
	@Override
	public int getColorResID() {
		int colorResID = -1;
		if (mReportType != null) {
			colorResID = mReportType.getColorResID();
		}
		return colorResID;
	}
	
	@Override 
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mStormNumber);
		out.writeString(mStormName);
		// Unlike the strings, the report type goes through writeSerializable, so readSerializable
		// in the Parcel constructor must read it at the same position and cast it back.
		out.writeSerializable(mReportType);
		out.writeString(mFirstValidDate);
		out.writeString(mLastValidDate);
	}
	
	public static final Parcelable.Creator<TropicalModelTrack> CREATOR = new Parcelable.Creator<TropicalModelTrack>() {

		@Override
		public TropicalModelTrack[] newArray(int size) {
			return new TropicalModelTrack[size];
		}
		
		@Override
		public TropicalModelTrack createFromParcel(Parcel in) {
			return new TropicalModelTrackImpl(in);
		}
	};

	/**
	 * The two Date caches stay null here and refill from the restored strings on first access.
	 */
	private TropicalModelTrackImpl(Parcel in) {
		super(in);
		mStormNumber = in.readString();
		mStormName = in.readString();
		mReportType = (TropicalModelTrackReportType) in.readSerializable();
		mFirstValidDate = in.readString();
		mLastValidDate = in.readString();
	}
	
	/**
	 * A null or empty string gives null without calling the parser.
	 */
	private static Date getDateFromString(String dateStr) {
		Date date = null;
		if (!TextUtils.isEmpty(dateStr)) {
			date = ParserUtils.dateValue(dateStr, DATETIME_FORMAT);
		}
		return date;
	}
}
