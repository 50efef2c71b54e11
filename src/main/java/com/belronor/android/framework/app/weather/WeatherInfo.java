/*
 * Holds one location's weather snapshot: current observations from two sources, hourly and
 * day-keyed daily forecasts, alerts, past observations, buoy data and history. It carries this
 * snapshot across process boundaries as a Parcelable. Package-private setters fill it in, and
 * public getters plus a few derived checks (freshness, day time, longest nowcast phrase) read it.
 * Alerts are the only part guarded by a read/write lock, so each alert write updates the full list
 * and its notification subset together under one write lock. writeToParcel and the Parcel
 * constructor must handle fields in the same order.
 */
package com.belronor.android.framework.app.weather;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belronor.android.framework.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WeatherInfo implements Parcelable {

	/**
	 * Time-of-day code that marks day time; it is compared case-insensitively, so "d" also counts.
	 */
	private static final String DAY_TIME_IDENTIFIER = "D";
	
	private long mTimeReceived;
	private WeatherForecastObservation mCurrentForecastObs;
	/**
	 * Current conditions from the sun source; isDayTime falls back to this when
	 * mCurrentForecastObs is null.
	 */
	private WeatherForecastObservation mCurrentForecastObsSun;
	private List<HourlyForecast> mHourlyForecasts;
	/**
	 * Daily forecasts keyed by an integer day; after unparceling this is a TreeMap, so keys
	 * iterate in ascending order.
	 */
	private SortedMap<Integer, DailyForecast> mDailyForecasts;
	private List<WeatherAlert> mWeatherAlerts;
	// Subset of mWeatherAlerts whose type requires a notification
	private List<WeatherAlert> mWeatherAlertsWithNotificationRequired;
	// Guards mWeatherAlerts and mWeatherAlertsWithNotificationRequired
	private final ReentrantReadWriteLock mWeatherAlertsStateLock = new ReentrantReadWriteLock();
	private final ReentrantReadWriteLock.WriteLock mWeatherAlertsStateWriteLock = mWeatherAlertsStateLock.writeLock();
	private final ReentrantReadWriteLock.ReadLock mWeatherAlertsStateReadLock = mWeatherAlertsStateLock.readLock();
	private List<WeatherForecastObservation> mPastForecastObservations;
	private List<BuoyInfo> mBuoyConditions;
	private int mTimeZoneOffset;
	private String mDma;
	private WeatherHistoryInfo mHistoryInfo;
	private NowcastForecast nowcastForecast;
	private String mUrl;

	public WeatherInfo() {
		// Stamps the creation time so isInfoActual measures freshness from now until
		// setTimeReceived overrides it.
		mTimeReceived = ServiceUtils.getCurrentTimeMs();
	}

	public WeatherInfo(long timeReceived, WeatherForecastObservation currentForecastObs,
			List<HourlyForecast> hourlyForecasts, SortedMap<Integer, DailyForecast> dailyForecasts,
			List<WeatherAlert> weatherAlerts) {
		mTimeReceived = timeReceived;
		mCurrentForecastObs = currentForecastObs;
		mHourlyForecasts = hourlyForecasts;
		mDailyForecasts = dailyForecasts;
		// Goes through the locked setter so the notification subset is built too; weatherAlerts
		// must be non-null because the ArrayList copy constructor throws on null.
		setWeatherAlerts(weatherAlerts);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone
	 * misreads every later field.
	 */
	private WeatherInfo(Parcel src) {
		this.mTimeReceived = src.readLong();
		this.mTimeZoneOffset = src.readInt();
		this.mCurrentForecastObs = src.readParcelable(WeatherForecastObservation.class.getClassLoader());
		this.mHourlyForecasts = src.createTypedArrayList(HourlyForecast.CREATOR);
		// Daily forecasts arrive as a count followed by that many day/forecast pairs; a null map
		// was written with count 0, so it comes back as an empty TreeMap, not null.
		int dailyForecastsNumber = src.readInt();
		this.mDailyForecasts = new TreeMap<Integer, DailyForecast>();
		for (int i = 0; i < dailyForecastsNumber; i++) {
			Integer day = src.readInt();
			DailyForecast forecast = src.readParcelable(DailyForecast.class.getClassLoader());
			this.mDailyForecasts.put(day, forecast);
		}
		// Assigned directly, bypassing setWeatherAlerts, so mWeatherAlertsWithNotificationRequired
		// stays null until a later setWeatherAlerts or addWeatherAlerts call.
		this.mWeatherAlerts = src.createTypedArrayList(WeatherAlert.CREATOR);
		this.mPastForecastObservations = src.createTypedArrayList(WeatherForecastObservation.CREATOR);
		this.mBuoyConditions = src.createTypedArrayList(BuoyInfo.CREATOR);
		this.mHistoryInfo = src.readParcelable(WeatherHistoryInfo.class.getClassLoader());
		this.mCurrentForecastObsSun = src.readParcelable(WeatherForecastObservation.class.getClassLoader());
		this.nowcastForecast = src.readParcelable(NowcastForecast.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {

		@Override
		public WeatherInfo createFromParcel(Parcel source) {
			return new WeatherInfo(source);
		}

		@Override
		public WeatherInfo[] newArray(int size) {
			return new WeatherInfo[size];
		}
	};

	/**
	 * True only when the nowcast yields a non-empty phrase and the device language is English,
	 * whatever the region; e.g. an en_GB locale passes, fr_FR does not.
	 */
	public boolean useSunDataSource(final Resources res) {
		return ( (getForecastPhrase() != null) && 
				Locale.ENGLISH.getLanguage().equalsIgnoreCase(res.getConfiguration().locale.getLanguage()));
	}
	
	public boolean isDayTime() {
		boolean isDayTime = true;
		// Prefers the main observation and falls back to the sun one; with neither present the
		// result stays true.
		final WeatherForecastObservation curForecastObs = (mCurrentForecastObs != null ? mCurrentForecastObs : mCurrentForecastObsSun);
		if (curForecastObs != null) {
			final String timeOfDayStr = curForecastObs.getTimeOfDay();
			// A missing or empty time-of-day counts as day, so only a non-empty code other than
			// "D" gives night, e.g. "N" returns false.
			isDayTime = (TextUtils.isEmpty(timeOfDayStr) || DAY_TIME_IDENTIFIER.equalsIgnoreCase(timeOfDayStr));  
		}
		return isDayTime;
 	}
	
	public long getTimeReceived() {
		return mTimeReceived;
	}

	public WeatherForecastObservation getCurrentForecastObs() {
		return mCurrentForecastObs;
	}
	
	public WeatherForecastObservation getCurrentForecastObsSun() {
		return mCurrentForecastObsSun;
	}

	public List<HourlyForecast> getHourlyForecasts() {
		return mHourlyForecasts;
	}

	public SortedMap<Integer, DailyForecast> getDailyForecasts() {
		return mDailyForecasts;
	}

	public DailyForecast getDailyForecast(int day) {
		// Null when no daily map is set or the day key is absent.
		return (mDailyForecasts != null ? mDailyForecasts.get(day) : null);
	}

	public String getForecastPhrase() {
		// Picks the longest non-empty phrase; the strict comparison keeps the first on ties, e.g.
		// ["Rain", "", "Light rain"] gives "Light rain" and ["Rain", "Snow"] gives "Rain".
		// Only-empty phrases, a null or empty list, or no nowcast all yield null.
		if (nowcastForecast != null) {
			List<String> phrases = nowcastForecast.getPhrases();
			if ((phrases != null) && !phrases.isEmpty()) {
				String theLongestPhrase = null;
				for (String phrase: phrases) {
					if (!TextUtils.isEmpty(phrase)) {
						if (TextUtils.isEmpty(theLongestPhrase)) {
							theLongestPhrase = phrase;
						} else if (theLongestPhrase.length() < phrase.length()) {
							theLongestPhrase = phrase;
						}
					}
				}
				return theLongestPhrase;
			}
		}
		return null;
	}
	
	public List<WeatherAlert> getWeatherAlerts() {
		try {
			// The read lock keeps this read consistent with a concurrent setWeatherAlerts; the
			// list returned is the stored one itself.
			mWeatherAlertsStateReadLock.lock();
			return mWeatherAlerts;
		} finally {
			mWeatherAlertsStateReadLock.unlock();
		}
	}

	public List<WeatherAlert> getWeatherAlertsWithNotificationRequired() {
		try {
			mWeatherAlertsStateReadLock.lock();
			return mWeatherAlertsWithNotificationRequired;
		} finally {
			mWeatherAlertsStateReadLock.unlock();
		}
	}
	
	public int getTimeZoneOffset() {
		return mTimeZoneOffset;
	}

	public String getDma() {
		return mDma;
	}

	public boolean isInfoActual() {
		// Example: received 5 minutes ago gives 300000 ms, within range; a negative value, as when
		// the clock moved back past the receive time, counts as stale, and so does a null or empty
		// daily map at any age.
		final long timePassed = ServiceUtils.getCurrentTimeMs() - mTimeReceived;
		// Forecasts are considered actual for 20 minutes
		return ((mDailyForecasts != null) && !mDailyForecasts.isEmpty() && (timePassed >= 0) && (timePassed <= 1200000L));
	}

	public List<WeatherForecastObservation> getPastForecastObs() {
		return mPastForecastObservations;
	}

	public List<BuoyInfo> getBuoyConditions() {
		return mBuoyConditions;
	}

	public WeatherHistoryInfo getHistoryInfo() {
		return mHistoryInfo;
	}

	void setTimeReceived(long timeReceived) {
		mTimeReceived = timeReceived;
	}

	void setCurrentForecastObs(WeatherForecastObservation currentConditions) {
		mCurrentForecastObs = currentConditions;
	}

	void setCurrentForecastObsSun(WeatherForecastObservation currentConditionSun) {
		mCurrentForecastObsSun = currentConditionSun;
	}

	void setHourlyForecasts(List<HourlyForecast> newHourlyForecasts) {
		// Stores a sorted copy, leaving the caller's list untouched; null or empty input yields an
		// empty list, so the field is non-null after this call.
		if ((newHourlyForecasts != null) && !newHourlyForecasts.isEmpty()) {
			mHourlyForecasts = new ArrayList<HourlyForecast>(newHourlyForecasts);
			Collections.sort(mHourlyForecasts);
		} else {
			mHourlyForecasts = new ArrayList<HourlyForecast>();
		}
	}

	void setDailyForecasts(SortedMap<Integer, DailyForecast> dailyForecasts) {
		mDailyForecasts = dailyForecasts;
	}

	public String getUrl() {
		return this.mUrl;
	}

	public void setUrl(String url) {
		this	.mUrl	=	url;
	}
	
	void setWeatherAlerts(final List<WeatherAlert> newWeatherAlerts) {
		try {
			mWeatherAlertsStateWriteLock.lock();
			// Copies and sorts so the stored order follows WeatherAlert's natural ordering, not
			// the caller's list order.
			mWeatherAlerts = new ArrayList<WeatherAlert>(newWeatherAlerts);
			Collections.sort(mWeatherAlerts);
			// Rebuild the sublist of alerts whose type requires a notification
			mWeatherAlertsWithNotificationRequired = new ArrayList<WeatherAlert>();
			for (WeatherAlert weatherAlert: mWeatherAlerts) {
				if (AlertType.requireNotification(weatherAlert.getStrType())) {
					mWeatherAlertsWithNotificationRequired.add(weatherAlert);
				}
			}
		} finally {
			mWeatherAlertsStateWriteLock.unlock();
		}
	}
	
	void addWeatherAlerts(final List<WeatherAlert> weatherAlerts) {
		try {
			mWeatherAlertsStateWriteLock.lock();
			// Creates both lists on demand so merging works on an instance that never had alerts
			// set, including an unparceled one.
			if (mWeatherAlerts == null) {
				mWeatherAlerts = new ArrayList<WeatherAlert>();
			}
			if (mWeatherAlertsWithNotificationRequired == null) {
				mWeatherAlertsWithNotificationRequired = new ArrayList<WeatherAlert>();
			}
			for (WeatherAlert weatherAlert: weatherAlerts) {
				// Matches by WeatherAlert.equals; a match is replaced in place with the incoming
				// object, otherwise the alert is appended.
				int alertIndex = mWeatherAlerts.indexOf(weatherAlert);
				if (alertIndex < 0) {
					mWeatherAlerts.add(weatherAlert);
					if (AlertType.requireNotification(weatherAlert.getStrType())) {
						mWeatherAlertsWithNotificationRequired.add(weatherAlert);
					}
				} else {
					mWeatherAlerts.remove(alertIndex);
					mWeatherAlerts.add(alertIndex, weatherAlert);
					// The subset changes only when the incoming alert's type requires
					// notification, replacing an equal entry there or appending it.
					if (AlertType.requireNotification(weatherAlert.getStrType())) {
						alertIndex = mWeatherAlertsWithNotificationRequired.indexOf(weatherAlert);
						if (alertIndex < 0) {
							mWeatherAlertsWithNotificationRequired.add(weatherAlert);
						} else {
							mWeatherAlertsWithNotificationRequired.remove(alertIndex);
							mWeatherAlertsWithNotificationRequired.add(alertIndex, weatherAlert);
						}
					}
				}
			}
			// Both lists are re-sorted because appended alerts land at the end.
			Collections.sort(mWeatherAlerts);
			Collections.sort(mWeatherAlertsWithNotificationRequired);
		} finally {
			mWeatherAlertsStateWriteLock.unlock();
		}
	}
	
	boolean containsWeatherAlert(final String weatherAlertId) {
		boolean contains = false;
		// A null or empty id returns false without taking the lock; otherwise it matches the exact
		// id against the full list, not the subset.
		if (!TextUtils.isEmpty(weatherAlertId)) {
			try {
				mWeatherAlertsStateReadLock.lock();
				if (mWeatherAlerts != null) {
					for (WeatherAlert weatherAlert: mWeatherAlerts) {
						if (weatherAlertId.equals(weatherAlert.getId())) {
							contains = true;
							break;
						}
					}
				}
			} finally {
				mWeatherAlertsStateReadLock.unlock();
			}
		}
		return contains;
	}

	void setBuoyConditions(List<BuoyInfo> buoyConditions) {
		mBuoyConditions = buoyConditions;
	}

	void setPastForecastObs(List<WeatherForecastObservation> pastForecastObs) {
		mPastForecastObservations = pastForecastObs;
	}
	
	void setNowcastForecast(NowcastForecast nowcastForecast) {
		this.nowcastForecast = nowcastForecast;
	}

	void setTimeZoneOffset(int timeZoneOffset) {
		this.mTimeZoneOffset = timeZoneOffset;
	}

	void setDma(String dma) {
		this.mDma = dma;
	}

	void setHistoryInfo(WeatherHistoryInfo historyInfo) {
		this.mHistoryInfo = historyInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mTimeReceived);
		dest.writeInt(mTimeZoneOffset);
		dest.writeParcelable(mCurrentForecastObs, flags);
		dest.writeTypedList(mHourlyForecasts);
		// A null map is written as count 0, so the reader's loop is skipped and the following
		// fields stay aligned.
		if (mDailyForecasts == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(mDailyForecasts.size());
			for (Map.Entry<Integer, DailyForecast> e : mDailyForecasts.entrySet()) {
				dest.writeInt(e.getKey());
				dest.writeParcelable(e.getValue(), flags);
			}
		}
		// The remaining writes must mirror the read order in the Parcel constructor.
		dest.writeTypedList(mWeatherAlerts);
		dest.writeTypedList(mPastForecastObservations);
		dest.writeTypedList(mBuoyConditions);
		dest.writeParcelable(mHistoryInfo, flags);
		dest.writeParcelable(mCurrentForecastObsSun, flags);
		dest.writeParcelable(nowcastForecast, flags);
	}
}
