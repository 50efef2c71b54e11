/*
 * Serves a 50 dp banner from Google's Publisher ad SDK and targets each request with location and
 * current-weather values sent as AdMob network extras. The weather provider's update callback and
 * activation both queue a load message on a Handler. Handling that message builds the request and
 * then schedules a repeating refresh message. A request is sent only when the targeting values
 * change or after activation or resume, and the refresh loop resends the last built request.
 * Deactivation clears queued messages and destroys the view; destruction unregisters the weather
 * listener.
 */
package com.belronor.android.framework.app.advertising;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.weather.AbstarctForecastData;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.WeatherForecastDataProvider;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherInfoUpdateListener;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class WSIAdTWCDFP extends AdViewController.AdProvider implements WeatherInfoUpdateListener, Handler.Callback {

	/**
	 * Banner height in pixels, fixed once from 50 dp when the class loads.
	 */
	private final static int TWC_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
	private final static String 
			AD_REFRESH_TIMER_PARAM = "adRefreshTimer",
			HIGH_VALUE_LONG = "hi", 
			LOW_VALUE_LONG = "lo",
			HIGH_VALUE_SHORT = "h", 
			LOW_VALUE_SHORT = "l", 
			NULL_VALUE = "nl", 
			UV_KEY = "uv",
			HOT_VALUE = "hot", 
			VERSION_KEY = "ver",
			ICY_VALUE = "icy", 
			POLLEN_KEY = "plln",
			ICE_CND = "Ice", 
			CND_KEY = "cnd", 
			LOCALE_KEY = "locale",
			DMA_KEY = "dma",
			CLEAR_CND = "Clr", 
			APPID_KEY = "appid", 
			TMP_KEY = "tmp",
			MODERATE_VALUE = "mod",
			CLOUD_CND = "Cld",
			TMP_RANGE_KEY = "tmpr",
			COOL_VALUE = "cool", 
			HMID_KEY = "hmid", 
			ZIP_KEY = "zip",
			WARM_VALUE = "warm", 
			THAW_VALUE = "thaw", 
			RAIN_CND = "Rain", 
			WIND_KEY = "wind",
			COLD_VALUE = "cold", 
			XHOT_VALUE = "xhot", 
			STATE_KEY = "st",
			SUN_CND = "Sun", 
			THUNDER_CND = "Thdr",
			COUNTRY_KEY = "cc",
			US_COUNTRY_KEY = "United States",
			CITY_KEY = "ct",
			SNOW_CND = "Snow"
			; 
	/**
	 * Bound to the looper of the thread that runs the constructor; every load and refresh goes
	 * through handleMessage on that thread.
	 */
	private Handler mUiThreadHandler;
	private PublisherAdView mPublisherAdView;
	private WSIApp mApp;
	private WeatherForecastDataProvider mDataProvider;
	private final static int 
			REFRESH_AD_MESSAGE = 1,
			LOAD_AD_MESSAGE = 2;
	private final static long INITIAL_REFRESH_TIME = 0;
	private final static int MILLIS_PER_SECOND = 1000;
	/**
	 * Refresh interval in milliseconds; zero or less stops the refresh loop after the first load.
	 */
	private long mRefreshTime = INITIAL_REFRESH_TIME;
	/**
	 * Sum of the last sent targeting extras; zero forces the next load to send a request.
	 */
	private int mLastWeatherHash = 0;
	private PublisherAdRequest mLastRequest;
	
	public WSIAdTWCDFP(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException {
		super(ad, controller);
		mUiThreadHandler = new Handler(this);
		mApp = (WSIApp) controller.getHostingActivity().getApplicationContext();
		mDataProvider = mApp.getDataLayerAccessor().getWeatherDataProvider();
		// Stays registered until onDestroy, so weather updates can arrive while inactive.
		mDataProvider.registerCurrentLocationWeatherInfoUpdateListener(this);
		ConfigParameters adParams = ad.getAdParams();
		if( adParams != null ){
			String adRefreshTime = adParams.get(AD_REFRESH_TIMER_PARAM);
			if( adRefreshTime != null ){
				// The parameter is in seconds and may be fractional, e.g. "1.5" becomes 1500 ms; 0
				// is passed to the parser as the fallback.
				mRefreshTime = (long) (ParserUtils.floatValue(adRefreshTime, 0) * MILLIS_PER_SECOND);
			}
		}
	}
	
	@Override
	protected void doActivate() {
		super.doActivate();
		mPublisherAdView = new PublisherAdView(mController.getHostingActivity());
		mPublisherAdView.setAdSizes(AdSize.BANNER);
		mPublisherAdView.setAdUnitId(mAd.getId());
		mPublisherAdView.setId(R.id.ad_view_id);
		mPublisherAdView.setVerticalScrollBarEnabled(false);
		mPublisherAdView.setHorizontalScrollBarEnabled(false);
		// A width of -1 fills the holder's width.
		mController.getAdHolder().addView(mPublisherAdView, -1, TWC_BANNER_HEIGHT);
		WeatherInfo weatherInfo = mDataProvider.getWeatherInfoForCurrentLocation();
		// Resetting the hash makes the first load after activation always request an ad.
		mLastWeatherHash = 0;
		mPublisherAdView.setAdListener( new AdListener(){
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e(mTag, "doActivate :: failed to load ad and fallback "+mAd.getId());
			}
		});
		// The weather info may be null here, in which case handleMessage skips loadAd but still
		// starts the refresh timer.
		mUiThreadHandler.sendMessage(obtainLoadAdMessage(weatherInfo));
	}

	@Override
	protected void doDeactivate() {
		super.doDeactivate();
		// Pending messages are removed before the view is destroyed so no queued load or refresh
		// reaches a destroyed view.
		mUiThreadHandler.removeMessages(REFRESH_AD_MESSAGE);
		mUiThreadHandler.removeMessages(LOAD_AD_MESSAGE);
		if (mPublisherAdView != null) {
			mPublisherAdView.destroy();
		}
		mPublisherAdView = null;
	}

	@Override
	public void onPreWeatherInfoUpdate() {

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Forces a fresh request on the next weather load after resuming, even if the targeting is
		// unchanged.
		mLastWeatherHash = 0;
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mDataProvider.unregisterCurrentLocationWeatherInfoUpdateListener(this);
		mPublisherAdView = null;
	}

	@Override
	public void onWeatherInfoUpdated(WeatherInfo wetherInfo) {
		// Clearing both message types keeps a single load and a single refresh chain queued, so
		// repeated updates don't stack timers.
		mUiThreadHandler.removeMessages(LOAD_AD_MESSAGE);
		mUiThreadHandler.removeMessages(REFRESH_AD_MESSAGE);
		// Loads are only queued while activated; after doDeactivate the view is null.
		if( mPublisherAdView != null ){
			mUiThreadHandler.sendMessage(obtainLoadAdMessage(wetherInfo));
		}

	}
	
	@Override
	public void onWeatherInfoUpdateFailed() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean isHandleByThis = true;
		switch (msg.what) {
		case REFRESH_AD_MESSAGE:{
			// With an interval of zero or less nothing is sent and nothing is rescheduled, so the
			// loop ends.
			if( INITIAL_REFRESH_TIME < mRefreshTime ){
				requestForAd();
				// The last built request is resent on each tick whatever the hash says, so
				// refreshes happen even when the weather is unchanged.
				mUiThreadHandler.sendEmptyMessageDelayed(REFRESH_AD_MESSAGE, mRefreshTime);
			}
			break;
		}
		case LOAD_AD_MESSAGE:
			WeatherInfo data = (WeatherInfo) msg.obj;
			if( data != null ){
				loadAd(data);
			}
			
			// Scheduled after every load message, including those with null data, which restarts
			// the refresh chain.
			mUiThreadHandler.sendEmptyMessageDelayed(REFRESH_AD_MESSAGE, mRefreshTime);
			break;
		default:
			isHandleByThis = false;
		}
		return isHandleByThis;
	}
	
	/**
	 * Adds the hash codes of each key and String value, so the result doesn't depend on key order
	 * and wraps silently on int overflow; keys whose value is null are skipped, and every value
	 * must be a String or the cast throws.
	 */
	private static int GetWeatherHashFor(Bundle extras){
		int hash = 0;
		Set<String> keys = extras.keySet();
		Iterator<String> iter = keys.iterator();
		while( iter.hasNext() ){
			String key = iter.next();
			Object obj = extras.get(key);
			String param = (String) obj;
			if( param != null ){
				hash += key.hashCode() + param.hashCode();
			}
		}
		return hash;
	}
	
	private void loadAd( WeatherInfo weatherInfo ) {
		Location location = mApp.getDataLayerAccessor().getLocationManager().getCurrentLocation();
		Bundle extras = new Bundle();		
		if( location != null ){
			extras.putString(ZIP_KEY, location.getZipCode());
			// The state abbreviation is sent only when the country name matches "United States"
			// ignoring case; any other country gets "nl".
			extras.putString(STATE_KEY, 
					US_COUNTRY_KEY.equalsIgnoreCase(
							location.getCountryName()) ? location.getStateAbbreviation() : NULL_VALUE);
			extras.putString(COUNTRY_KEY, location.getCountryName());
			extras.putString(CITY_KEY, location.getCity());
		}
		extras.putString(LOCALE_KEY, Locale.getDefault().toString());
		extras.putString(APPID_KEY, getAppID());
		extras.putString(VERSION_KEY, getVersion());
		WeatherForecastObservation todayObs;
		// Without weather info only the location, locale, app id and version keys are sent.
		if( weatherInfo != null ){			
			todayObs = weatherInfo.getCurrentForecastObs();
			if( todayObs == null ){
				todayObs = weatherInfo.getCurrentForecastObsSun();
			}
			String curCondition = NULL_VALUE, tempIncr = NULL_VALUE,
					tempRange = NULL_VALUE, windSpeed = NULL_VALUE, humidity = NULL_VALUE;
			if( todayObs != null ){
				curCondition = getCurrentCondition(todayObs);
				tempIncr = getTemperatureIncrement(todayObs);
				tempRange = getTemperatureRange(todayObs);
				windSpeed = getWindSpeed(todayObs);
				humidity = getHumidity(todayObs);
			}
			
			extras.putString(DMA_KEY, weatherInfo.getDma());
			extras.putString(CND_KEY, curCondition);			
			extras.putString(TMP_KEY, tempIncr);			
			extras.putString(TMP_RANGE_KEY, tempRange);
			extras.putString(WIND_KEY, windSpeed);
			extras.putString(HMID_KEY, humidity);
			extras.putString(UV_KEY, getUvIndex(weatherInfo));
			extras.putString(POLLEN_KEY, getPollen(weatherInfo));
		}		
		// The request is always rebuilt and kept so later refreshes reuse the newest targeting,
		// even when no request is sent now.
		mLastRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(extras)).build();
		int weaH = GetWeatherHashFor(extras);
		if( 0 == mLastWeatherHash || mLastWeatherHash != weaH ){
			mLastWeatherHash = weaH;
			requestForAd();
		}		
	}
	
	/**
	 * Falls back to an untargeted request if no load has built one yet.
	 */
	private void requestForAd(){
		if( mLastRequest == null ){
			mLastRequest = new PublisherAdRequest.Builder().build();
		}
		mPublisherAdView.loadAd(mLastRequest);
	}
	
	private String getVersion(){
		// Example: version "2.1", app name "My Weather" and model "AB 12" give
		// "WSIAB12MyWeather21".
		String version = mApp.getAppVersion().replace(".", "");
		String appName = mApp.getAppName().replaceAll(" ", "");
		String model = android.os.Build.MODEL.replaceAll(" ", "");
		String modelVer = "WSI"+model+appName+version;
		return modelVer;
	}
	
	private String getAppID(){
		return mApp.getAppPackage();
	}
	
	private String getCurrentCondition(WeatherForecastObservation curForecast) {
		String condition = NULL_VALUE;
		final int iconCode;
		int weatherType = AbstarctForecastData.getWeatherTypeByIconCode(curForecast.getIconCode());
		switch( weatherType ){
		case 9:
		case 10:
		case 11:{
			iconCode = ParserUtils.intValue(curForecast.getIconCode(), 0);
			if( 85 == iconCode){
			}			
			break;
		}
		}

		return condition;
	}
	
	private String getPollen( WeatherInfo weatherInfo ) {
		return NULL_VALUE;
	} 
	
	private String getUvIndex( WeatherInfo weatherInfo ) {
		// Uses the daily forecast at index 1; an index of 5 or more gives "hi", anything lower or
		// a missing forecast gives "nl".
		DailyForecast df = weatherInfo.getDailyForecast(1);
		if( df != null ){
			if( df.getUvIdx() >= 5 ){
				return HIGH_VALUE_LONG;
			}
		}		
		return NULL_VALUE;
	}
 
	private String getHumidity(WeatherForecastObservation curForecast) {
		// An unparsable humidity counts as 0 and so reports "lo"; 60 is still "lo" and 61 is "hi".
		int humidity = ParserUtils.intValue(curForecast.getHumidity(), 0);
		if( humidity <= 60 ){
			return LOW_VALUE_LONG;
		}
		return HIGH_VALUE_LONG;
	}

	private String getWindSpeed(WeatherForecastObservation curForecast) {
		int windSpd = curForecast.getWndSpdMph();
		// Speeds of 6 to 29 mph give "lo", 30 and above give "hi", and 0 to 5 or negative give
		// "nl".
		if( windSpd >= 6 && windSpd <= 29 ){
			return LOW_VALUE_LONG;
		}
		if( windSpd >= 30 ){
			return HIGH_VALUE_LONG;
		}
		return NULL_VALUE;
	}

	/**
	 * Buckets the Fahrenheit temperature; the ranges are contiguous, e.g. 31 is "icy", 32 is
	 * "cold" and 101 is "xhot".
	 */
	private String getTemperatureRange(WeatherForecastObservation curForecast) {
		int temp = curForecast.getTempF();
		if( temp <= 31 ){
			return ICY_VALUE;
		}
		if( temp >= 32 && temp <= 40 ){
			return COLD_VALUE;
		}
		if( temp >= 41 && temp <= 55 ){
			return THAW_VALUE;
		}
		if( temp >= 56 && temp <= 69 ){
			return COOL_VALUE;
		}
		if( temp >= 70 && temp <= 79 ){
			return MODERATE_VALUE;
		}
		if( temp >= 80 && temp <= 89 ){
			return WARM_VALUE;
		}
		if( temp >= 90 && temp <= 100 ){
			return HOT_VALUE;
		}
		if( temp >= 101 ){
			return XHOT_VALUE;
		}
		return NULL_VALUE;
	}
	
	private String getTemperatureIncrement(WeatherForecastObservation curForecast){
		String resultStr = NULL_VALUE;
		int temp = curForecast.getTempF();
		// Only 20 to 100 °F is encoded; anything else stays "nl".
		if( temp >= 20 && temp <= 100 ){
			int mainPart = temp / 10;
			// Rounds to the nearest ten, with halves rounding up, to tell whether the temperature
			// is in the upper or lower half of its decade: 74 gives 70 so "70l", 75 and 76 give 80
			// so "70h", and 100 gives 100 so "100l".
			int threshold = (int) (10 * Math.floor((((float)temp)/10.f + 0.5f)));			
			resultStr = String.valueOf(mainPart*10)+(threshold > temp ? HIGH_VALUE_SHORT : LOW_VALUE_SHORT);
		}		
		return resultStr;
	}

	private static Message obtainLoadAdMessage(WeatherInfo wi){
		// Uses Message.obtain so messages come from the platform's message pool.
		Message msg = Message.obtain();
		msg.what = LOAD_AD_MESSAGE;
		msg.obj = wi;
		return msg;
	}
}
