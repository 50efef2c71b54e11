/*
 * Sends screen views, navigation links, video starts and form submissions from the app to Adobe
 * Mobile analytics as key/value context maps. The constructor runs init, which fills static
 * screen-to-name tables and updates visit counters kept in the default shared preferences, then
 * builds a global map of device and station values. Each page open goes through trackState, which
 * picks the page names for the screen. It then has buildDic copy the global map into mPageDic and
 * add time, visit and location values, and sends the map with Analytics.trackState or trackAction.
 * mPreviousPageID and mPreviousAction carry state between page opens, so overlay screens and day
 * details are reported against the screen that led to them.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdobeNBCUAnalyticsProvider implements IAnalyticsProvider {
	protected static String sTAG = "AdobeNBCUAnalyticsProvider";
	/**
	 * Holds the five names reported for one screen. The shorter constructors fill the missing
	 * names from the ones given: the three-argument form reuses pageName as the long name and
	 * shortName as the type.
	 */
	class AdobePageNames {
		public AdobePageNames(String pageName, String shortName,
				String title, String longName, String type) {
			mPageName = pageName;
			mShortName = shortName;
			mTitle = title;
			mLongName = longName;
			mType = type;
		}
		public AdobePageNames(String pageName, String shortName,
				String title) {
			mPageName = pageName;
			mShortName = shortName;
			mTitle = title;
			mLongName = pageName;
			mType = shortName;
		}
		public AdobePageNames(String pageName) {
			mPageName = pageName;
			mShortName = pageName;
			mTitle = pageName;
			mLongName = pageName;
			mType = pageName;
		}
		/**
		 * Sets every name to "Unknown"; init builds its entries with the other constructors.
		 */
		public AdobePageNames() {
			mType = "Unknown";
			mLongName = "Unknown";
			mTitle = "Unknown";
			mShortName = "Unknown";
			mPageName = "Unknown";
		}
		public String mPageName;
		public String mShortName;
		public String mLongName;
		public String mTitle;
		public String mType;
	};

	private final String mAppVersion;
	private final String mAppName;
	private final String mAppPackage;
	private final String mStationName;
	private final String mServerLower;
	private final String mBusinessUnit;
	private String mStationSuite;
	private String mVideoProgram;
	private final WSIApp mWxApp;
	/**
	 * Maps a screen ID to its names. It is shared by all instances and filled once by init;
	 * trackState sends nothing for a screen missing here unless it is one of the three overlay
	 * screens handled there.
	 */
	private static SparseArray<AdobePageNames> sPageNames;
	/**
	 * Maps a screen ID to the link label reported when an overlay screen (locations, settings,
	 * legend) opens over a tracked page.
	 */
	private static SparseArray<String> sTransition;
	/**
	 * The default shared preferences, set once by init; the metric helpers below read and write
	 * through it, so init must have run first.
	 */
	private static SharedPreferences sPreferences;
	/**
	 * Context map for the latest tracked event. It is created by buildDic, then cleared and reused
	 * by onEvent and onVideoPlayed, so those need a page to have been tracked first.
	 */
	public Map<String, Object>	mPageDic;
	/**
	 * Per-instance values that buildDic copies into every page map.
	 */
	private Map<String, Object>	mGlobalDic;
	
	/**
	 * ID of the last screen sent as a plain page view. It stays -1 until one is sent, which blocks
	 * the overlay fallback in trackState.
	 */
	private int mPreviousPageID  = -1;
	/**
	 * Action of the last tracked screen. The next call reads it to turn a map day tap followed by
	 * the day detail into OPEN_DAY_DETAIL.
	 */
	private Navigator.NavigationAction mPreviousAction = Navigator.NavigationAction.NONE;
	
	/**
	 * Both are set by init from the stored metrics and read by buildDic to pick the visit labels.
	 */
	long mDaysSinceLastVisit = 0;
	long mTimesVisited = 0;

	/**
	 * Each array lists the context keys that all receive the same value through putTo.
	 */
	static final String[] TIME_KEYS = { "c12", "v12" };
	static final String[] DAY_KEYS = { "c13", "v13" };
	static final String[] REPEAT_KEYS = {"c15", "v15" };
	static final String[] VISITS_KEYS = { "c16", "v16" };
	static final String[] SINCE_KEYS = {"c17", "v17" };
	static final String[] PAGE_NAME_KEYS = { "ch", "c4", "v4", "v5", "h1", "c14", "v55" };
	static final String[] SHORT_NAME_KEYS = { "c1", "v1" };
	static final String[] PAGE_TYPE_KEYS = { "c23", "v23" };
	static final String[] LONG_NAME_KEYS = { "c3", "v3" };
	static final String[] LOCATION_KEYS = { "c22", "v22" };
	static final String[] PAGE_TITLE_KEYS = { "c49", "v49" };
	static final String[] SERVER_LOWER_KEYS = { "server", "v54" };
	static final String[] BUSINESS_UNIT_KEYS = { "c9", "v9" };
	static final String[] STATION_NAME_KEYS = { "c10", "v10" };
	static final String[] DIVISON_KEYS = { "c8", "v8" };
	static final String[] NOT_SPONSORED_KEYS = { "c74", "v74" };
	static final String[] SITE_CATALYST_KEYS = { "c75", "v75" };
	
	static final String PREVIOUS_PAGE = "previousPage";
	
	static final String HELP_HELP_LANDING = "help: help landing";
	static final String DAILY_FORECAST = "daily forecast";
	static final String TENDAY_FORECAST = "10 day: 10 day forecast";
	static final String HEADLINE = "headline";
	static final String CURRENT_WEATHER = "current weather";
	static final String MAP_MAIN_MAP = "map: main map";
	static final String ABOUT = "about";
	static final String HELP = "help";
	static final String FORECAST_TAP = "forecast tap";
	static final String DATE_VISITED = "dateVisited";
	static final String TIMES_VISITED = "timesVisted";
	static final String NEWS_LANDING = "news: landing";
	static final String HELP_LANDING = "Help Landing";
	static final String CONTENT_WELL = "Content Well";
	static final String BOTTOM_NAV = "Bottom Nav";
	static final String TOP_NAV = "Top Nav";
	static final String FORECASE_TAP = "Forecast Tap";

	/**
	 * These formats use the default locale and time zone, so the day name and the AM/PM marker
	 * follow the device settings.
	 */
	static final SimpleDateFormat DAYOFWEEK_FMT = new SimpleDateFormat("EEEE");
	static final SimpleDateFormat TIME_HHMMSSAM_FMT = new SimpleDateFormat("hh:mm:ssa");
	static final SimpleDateFormat TIME_HHMMAM_FMT = new SimpleDateFormat("hh:mma");
	static final SimpleDateFormat DATE_MMDDYYYY = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * The deprecated Date(year, month, day) constructor counts the year from 1900, so this is a
	 * date far in the future; init counts days down to it.
	 */
	static final Date REF_DATE	= new Date(2000, 0, 1);

    
    /**
     * Writes the same value under every key in keys, overwriting any earlier value.
     */
    private static void putTo(String[] keys, Object val, Map<String, Object> map) {
    	for(String  k:keys) {
    		map.put(k, val); 
    	}
    }
    
    /**
     * Whole days from d1 to d2, truncated toward zero: 36 hours gives 1, and a d2 before d1 gives
     * a negative count.
     */
    public static int daysBetween(Date d1, Date d2){
        return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }



	/**
	 * Starts from a fresh copy of mGlobalDic, so per-page values never leak into the global map.
	 * Note the argument order: linkPageName goes to the long-name keys and linkType to the
	 * page-type keys.
	 */
	private void buildDic (String pageName, String hier1, String linkPageName, String linkTitle, String linkType, String location) {
		mPageDic = new HashMap<String, Object>();
		mPageDic.putAll(mGlobalDic);
		Date now = new Date();
		
		// Labels come from the stored visit data. With mTimesVisited 3 and mDaysSinceLastVisit 5
		// this gives "Less than 7 days" and "repeat"; a first visit (count 1) keeps "First Visit"
		// and "new" whatever the day gap.
		String DaysAgo = "First Visit";
		if(mTimesVisited > 1) {
			if(mDaysSinceLastVisit < 1) {
				DaysAgo = "Less than 1 day";
	        }else if(mDaysSinceLastVisit < 7) {
	        	DaysAgo = "Less than 7 days";
	        } else if(mDaysSinceLastVisit <= 30) {
	        	DaysAgo = "More than 7 days";
	        } else {
	        	DaysAgo = "More than 30 days"; 
	        }
		}
		String  userStat = "new";
		if (mTimesVisited > 1) {
			userStat = "repeat";
		}
		// Rounds the minutes down to the half hour by integer division, so 2:47 PM becomes 2:30 PM
		// and is reported as "02:30PM".
		now.setMinutes(now.getMinutes() / 30 * 30);
		String time = TIME_HHMMAM_FMT.format(now); 
		String day = DAYOFWEEK_FMT.format(now).toLowerCase();

		putTo(TIME_KEYS, time, mPageDic);
		putTo(DAY_KEYS, day, mPageDic);
		putTo(REPEAT_KEYS, userStat, mPageDic);
		putTo(VISITS_KEYS, mTimesVisited, mPageDic);
		putTo(SINCE_KEYS, DaysAgo, mPageDic);
		putTo(PAGE_NAME_KEYS, pageName, mPageDic);
		putTo(SHORT_NAME_KEYS, hier1, mPageDic);
		putTo(PAGE_TYPE_KEYS, linkType, mPageDic);
		putTo(LONG_NAME_KEYS, linkPageName, mPageDic);
		putTo(LOCATION_KEYS, location, mPageDic);
		putTo(PAGE_TITLE_KEYS, linkTitle, mPageDic);
		// Sends the page name stored by the previous buildDic call, even one from an earlier app
		// run, and stores this one for next time.
		mPageDic.put("v53", swapStringMetric(PREVIOUS_PAGE, pageName));
	}
	
	/**
	 * Adds one to a persisted counter and returns the new value, so the first call for a key
	 * returns 1. Keys are prefixed with sTAG to keep them apart from other preferences, and commit
	 * writes synchronously.
	 */
	public static long getIncrementedMetric(String key) {
		key = sTAG + key;
		long current = sPreferences.getLong(key, 0) + 1;
		sPreferences.edit().putLong(key, current).commit();
		return current;
	}
	/**
	 * Stores newVal and returns the value it replaced, or the default when nothing was stored.
	 */
	public static String swapStringMetric(String key, String newVal) {
		key = sTAG + key;
		String oldValue = sPreferences.getString(key, "");
		sPreferences.edit().putString(key, newVal).commit();
		return oldValue;
	}
	/**
	 * Same as swapStringMetric for longs, returning 0 when nothing was stored.
	 */
	public static long swapLongMetric(String key, long newVal) {
		key = sTAG + key;
		long oldValue = sPreferences.getLong(key, 0);
		sPreferences.edit().putLong(key, newVal).commit();
		return oldValue;
	}
	
	/**
	 * Runs on every construction. The static tables are built only on the first call, but the
	 * visit counters are updated each time.
	 */
	public void init(WSIApp app) {
		if(sPreferences == null) {
			sPreferences = PreferenceManager.getDefaultSharedPreferences(app);
		}
		if(sPageNames == null) {
			sPageNames = new SparseArray<AdobePageNames>();
			
			sPageNames.append(ApplicationScreenDetails.MAP.getScreenID(), 
					new AdobePageNames("map: main map", "map", "Main Map"));
			sPageNames.append(ApplicationScreenDetails.HOURLY_FORECAST.getScreenID(),
					new AdobePageNames("hourly: hourly forecast", "hourly", "Hourly Forecast", "hourly: hourly forecast", "forecast"));
			
			sPageNames.append(ApplicationScreenDetails.TEN_DAYS_FORECAST.getScreenID(), 
					new AdobePageNames("10 day: 10 day forecast", "10 day", "10-Day Forecast", "10 day: 10 day forecast", "forecast"));
			sPageNames.append(ApplicationScreenDetails.TEN_DAYS_DETAIL.getScreenID(), 
					new AdobePageNames("10 day: 10 day forecast: daily popup", "10 day", "10-Day Forecast", "10 day: 10 day forecast", "forecast"));
			sPageNames.append(ApplicationScreenDetails.ALERTS.getScreenID(), 
					new AdobePageNames("alerts: current alerts", "alerts", "Alerts"));
			sPageNames.append(ApplicationScreenDetails.ALERT_DETAILS.getScreenID(), 
					new AdobePageNames("alerts: current alerts: alert popup", "alerts", "Alerts", "alerts: current alerts", "alerts"));
			sPageNames.append(ApplicationScreenDetails.MRSS.getScreenID(), 
					new AdobePageNames("video: current video", "video", "Video"));
			sPageNames.append(ApplicationScreenDetails.VIDEO_OPENED.getScreenID(), 
					new AdobePageNames("video: current video", "video", "Video"));

			sPageNames.append(ApplicationScreenDetails.HELP.getScreenID(), 
					new AdobePageNames(HELP_HELP_LANDING, "help", "Help"));
			sPageNames.append(ApplicationScreenDetails.HELP_DETAIL.getScreenID(), 
					new AdobePageNames("help: help detail", "help", "Help Details"));
			sPageNames.append(ApplicationScreenDetails.HELP_ABOUT.getScreenID(), 
					new AdobePageNames("help: about detail", "help", "About Details"));
			sPageNames.append(ApplicationScreenDetails.RSS.getScreenID(), 
					new AdobePageNames(NEWS_LANDING, "news", "News"));

			sPageNames.append(ApplicationScreenDetails.UGC.getScreenID(), 
					new AdobePageNames("submit: submit landing", "submit", "Submit", "submit: submit landing", "ugc"));
			sPageNames.append(ApplicationScreenDetails.UGC_FORM.getScreenID(), 
					new AdobePageNames("submit: submit form", "submit", "Submit Form", "submit: submit form",  "ugc"));
			
			// Only these three overlay screens have transition labels; trackState reads them only
			// when the screen has no entry of its own in sPageNames.
			sTransition= new SparseArray<String>();
			sTransition.append(ApplicationScreenDetails.LOCATIONS.getScreenID(), "home");
			sTransition.append(ApplicationScreenDetails.SETTINGS.getScreenID(), "settings");
			sTransition.append(ApplicationScreenDetails.LEGEND.getScreenID(), "key");
		}
		
		// Days remaining until REF_DATE; this count shrinks as time passes
		Date now = new Date();
		long today = daysBetween(now, REF_DATE);
		// Stores today's countdown value and gets back the one from the last run. The countdown
		// drops by one each day, so last minus today is the day gap: stored 100 and today 97 give
		// 3 days. On the first run nothing is stored, so the old value is 0 and the gap is
		// negative. The visit count is then 1, so buildDic ignores the gap.
		long lastDay = swapLongMetric(DATE_VISITED, today);
		mDaysSinceLastVisit = lastDay - today;
		mTimesVisited = getIncrementedMetric(TIMES_VISITED);
	}

	/**
	 * Throws NullPointerException for null parameters before touching weatherApp. init runs first,
	 * so the preferences and visit counters exist before any page is tracked.
	 */
	public AdobeNBCUAnalyticsProvider(ConfigParameters parameters, WSIApp weatherApp)
			throws NullPointerException {
		if (parameters == null)
			throw new NullPointerException(
					"Failed to instantiate the Omniture Analytics Provider as the argument 'parameters' is null");
		if (AppConfigInfo.DEBUG)
			Log.d(sTAG, "AdobeNBCUAnalyicsProvider:");
		init(weatherApp);
		mAppVersion = weatherApp.getAppVersion();
		mAppName = weatherApp.getAppName();
		mAppPackage = weatherApp.getAppPackage();
		mWxApp = weatherApp;

		Config.setContext(weatherApp.getApplicationContext());
		Config.setUserIdentifier(mAppPackage);
		Config.setDebugLogging(AppConfigInfo.DEBUG);

		mStationName = parameters.get("StationName");
		mServerLower = parameters.get("Server");
		mBusinessUnit = parameters.get("BusinessUnit");
		// StationSuite and VideoProgram are optional: any exception from the lookup is swallowed,
		// and an empty or missing value gets a default.
		try {
			mStationSuite = parameters.get("StationSuite");
		} catch (Exception exc) {
			// nothing to do
		}

		if (TextUtils.isEmpty(mStationSuite)) {
			mStationSuite = "nbcuotsweatherdev";
		}

		try {
			mVideoProgram = parameters.get("VideoProgram");
		} catch (Exception exc) {
			// nothing to do
		}

		if (TextUtils.isEmpty(mVideoProgram)) {
			mVideoProgram = mStationName + " WSI";
		}

		// Device, OS and station values that stay the same for every page; buildDic copies them
		// into each page map.
		mGlobalDic = new HashMap<String, Object>();

		mGlobalDic.put("c64", Build.MODEL);
		mGlobalDic.put("c65", "Android");
		mGlobalDic.put("c66", mAppVersion);
		mGlobalDic.put("c67", "Android " + Build.VERSION.RELEASE);

		mGlobalDic.put("event", "event1");

		putTo(SERVER_LOWER_KEYS, mServerLower, mGlobalDic);
		putTo(STATION_NAME_KEYS, mStationName, mGlobalDic);
		putTo(BUSINESS_UNIT_KEYS, mBusinessUnit, mGlobalDic);
		putTo(DIVISON_KEYS, "nbc", mGlobalDic);
		putTo(NOT_SPONSORED_KEYS, "page not sponsored", mGlobalDic);
		putTo(SITE_CATALYST_KEYS, "D=s_vi", mGlobalDic);

		Log.i(sTAG, "AdobeNBCUAnalyticsProvider :: user " + Config.getUserIdentifier());
	}

	/**
	 * Resolves the names for the screen, builds mPageDic and sends either a page state or, for
	 * some actions, a link action. Overlay screens (locations, settings, legend) without names of
	 * their own are reported under the previous page's names with their sTransition label. Opening
	 * the legend over the map sends "map: main map|key" in c54 with "Top Nav" in c55.
	 */
	private void trackState(IApplicationScreenDetails psd, Navigator.NavigationAction action) {
		AdobePageNames pn = sPageNames.get(psd.getScreenID());
		String transitionWith = null;
		// A screen with no names and no earlier page view falls through and sends nothing.
		if ((pn == null) && (mPreviousPageID != -1)) {
			if ((psd.getScreenID() == ApplicationScreenDetails.LOCATIONS.getScreenID()) 
					|| (psd.getScreenID() == ApplicationScreenDetails.SETTINGS.getScreenID()) 
					|| (psd.getScreenID() == ApplicationScreenDetails.LEGEND.getScreenID())) {
				pn = sPageNames.get(mPreviousPageID);
				int k = psd.getScreenID();
				transitionWith = sTransition.get(k);
			}
		}
		if (pn != null) {
			Location loc = mWxApp.getDataLayerAccessor().getLocationManager().getCurrentLocation();
			String desc = "";
			if (loc != null) {
				desc = loc.getShortDescription();
			}
			buildDic(pn.mPageName, pn.mShortName, pn.mLongName, pn.mTitle, pn.mType, desc);
			String transitionWhere = pn.mPageName;
			// A day detail opened with no action right after a day tap on the map is reported as
			// OPEN_DAY_DETAIL, linked from the main map.
			if (action == Navigator.NavigationAction.NONE
					&& ((ApplicationScreenDetails.TEN_DAYS_DETAIL.getScreenID() == psd
					.getScreenID())) && mPreviousAction == Navigator.NavigationAction.CLICK_ON_DAY_VIA_MAP) {
				action = Navigator.NavigationAction.OPEN_DAY_DETAIL;
			}
			String linkModName = TOP_NAV;
			boolean trackAction = false;
			// Actions not listed keep TOP_NAV and any overlay label set above.
			// CLICK_ON_DAY_VIA_MAP clears the label, so it is sent as a plain page view and only
			// remembered in mPreviousAction.
			switch (action) {
			case CLICK_ON_CURRENT_VIA_MAP:
				transitionWith = CURRENT_WEATHER;
				linkModName = BOTTOM_NAV;
				transitionWhere = MAP_MAIN_MAP;
				break;
			case CLICK_ON_DAY_VIA_MAP:
				transitionWith = null;
				trackAction = true;
				break;
			case OPEN_DAY_DETAIL:
				transitionWith = DAILY_FORECAST;
				linkModName = BOTTOM_NAV;
				transitionWhere = MAP_MAIN_MAP;
				break;
			case CLICK_ON_DAY_VIA_DAILY:
				transitionWith = FORECAST_TAP;
				linkModName = FORECASE_TAP;
				transitionWhere = TENDAY_FORECAST;
				break;
			case CLICK_ON_HELP_ABOUT:
				transitionWith = ABOUT;
				linkModName = HELP_LANDING;
				transitionWhere = HELP_HELP_LANDING;
				break;
			case CLICK_ON_HELP_DETAIL:
				transitionWith = HELP;
				linkModName = HELP_LANDING;
				transitionWhere = HELP_HELP_LANDING;
				break;
			case CLICK_ON_HEADLINE:
				transitionWith = HEADLINE;
				linkModName = CONTENT_WELL;
				transitionWhere = NEWS_LANDING;
				trackAction = true;
				break;
			}

			// For a link action, trackAction sends only the four link values plus pageName because
			// the map is cleared first. Otherwise the link values go out with the full page map.
			if (transitionWith != null) {
				if (trackAction) {
					mPageDic.clear();
				}
				mPageDic.put("c52", transitionWhere);
				mPageDic.put("c53", transitionWith);
				mPageDic.put("c54", transitionWhere + "|" + transitionWith);
				mPageDic.put("c55", linkModName);
				if (trackAction) {
					mPageDic.put("pageName", pn.mPageName);
					Analytics.trackAction(pn.mPageName, mPageDic);
				} else {
					Analytics.trackState(pn.mPageName, mPageDic);
				}
			} else {
				// Only plain page views update mPreviousPageID, so overlays and link events never
				// become the page that later overlays fall back to.
				Analytics.trackState(pn.mPageName, mPageDic);
				mPreviousPageID = psd.getScreenID();
			}
			// Stored for every tracked screen, overlays and link events included.
			mPreviousAction = action;
		}
		
	}
	@Override
	public void onMainActivityCreated(Context context) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "onMainActivityCreated :: context = " + context);
		}
	}

	@Override
	public void onMainActivityDestroyed(Context context) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "onMainActivityDestroyed :: context = " + context);
		}
	}

	/**
	 * Starts Adobe lifecycle collection; onEndSession pauses it, so the two are expected to be
	 * called in pairs.
	 */
	@Override
	public void onStartSession(Context c) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onStartSession()' method has been invoked.");
		}
		Config.collectLifecycleData();
	}

	@Override
	public void onEndSession(Context c) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onEndSession()' method has been invoked.");
		}
		Config.pauseCollectingLifecycleData();
	}

	@Override
	public void onPageView() {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onPageView()' method has been invoked.");
		}
	}

	@Override
	public void onEvent(String event) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onEvent(\"" + event + "\") method has been invoked.");
		}
		// Matches on the prefix of the event text. A "Submit:" event sends a submit action with
		// event32 and drops the earlier page values; a "Legend" event is tracked as an opened
		// legend overlay. Other events are only logged.
		if(event.startsWith("Submit:")) {
			String pageName = "Submit Successful";
			// mPageDic exists only after buildDic has run, so this path needs a tracked page
			// first.
			mPageDic.clear();
			mPageDic.put("event", "event32");
			mPageDic.put("pageName", pageName);
			Analytics.trackAction(pageName, mPageDic);
		} else if(event.startsWith("Legend")) {
			trackState(ApplicationScreenDetails.LEGEND, Navigator.NavigationAction.NONE);
		}
	}

	@Override
	public void onPageOpen(IApplicationScreenDetails pageAppScreenDetails) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onPageOpen(\"" + pageAppScreenDetails + "\")' method has been invoked.");
		}
		trackState(pageAppScreenDetails,  Navigator.NavigationAction.NONE);
	}

	@Override
	public void onPageOpen(IApplicationScreenDetails pageAppScreenDetails, Navigator.NavigationAction action) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onPageOpen(\"" + pageAppScreenDetails + "\")' method has been invoked.");
		}
		trackState(pageAppScreenDetails, action);
	}

	@Override
	public void onVideoPlayed(String videoUrl, String videoTitle) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onVideoPlayed(\"" + videoUrl + "\", \"" + videoTitle
					+ "\")' method has been invoked.");
		}
		// Sent only when the video-opened screen has names, which init adds.
		AdobePageNames pn = sPageNames.get(ApplicationScreenDetails.VIDEO_OPENED.getScreenID());
		if (pn != null) {
			Location loc = mWxApp.getDataLayerAccessor().getLocationManager().getCurrentLocation();
			if (loc != null) {
				loc.getShortDescription();
			}
			// Builds a separate video map from scratch rather than through buildDic. Of the global
			// values, only business unit and station name are added back.
			mPageDic.clear();
			mPageDic.put("event", "event74");
			
			putTo(BUSINESS_UNIT_KEYS, mBusinessUnit, mPageDic);
			putTo(STATION_NAME_KEYS, mStationName, mPageDic);

			Date now = new Date();
			// Seconds are zeroed for v11, then the minutes are rounded down to the half hour for
			// v12. v13 and v14 come from the rounded time, which never changes the day.
			now.setSeconds(0);
			mPageDic.put("v11", TIME_HHMMSSAM_FMT.format(now));
			now.setMinutes(now.getMinutes() / 30 * 30);
			mPageDic.put("v12", TIME_HHMMAM_FMT.format(now));
			mPageDic.put("v13", DAYOFWEEK_FMT.format(now).toLowerCase());
			mPageDic.put("v14", DATE_MMDDYYYY.format(now));
			mPageDic.put("c20", mStationSuite);
			mPageDic.put("v27",  "Android");
			mPageDic.put("v36", mVideoProgram);
			mPageDic.put("v37", videoTitle);
			mPageDic.put("c46", "videoStart_shortform");
			mPageDic.put("v48", "Android");

			mPageDic.put("pageName", pn.mPageName);
			Analytics.trackAction(pn.mPageName, mPageDic);
		}
	}

	@Override
	public void onRSSItemOpened(String rssItemUrl, String rssItemTitle) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onRSSItemOpened(\"" + rssItemUrl + "\", \"" + rssItemTitle
					+ "\")' method has been invoked.");
		}
		// Reported as a headline link action from the news landing, not as a page view, so
		// mPreviousPageID is unchanged.
		trackState(ApplicationScreenDetails.RSS, Navigator.NavigationAction.CLICK_ON_HEADLINE);
	}

	@Override
	public void onLayerSelection(String layerName) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'onLayerSelection(\"" + layerName + "\")' method has been invoked.");
		}
	}

	@Override
	public void onError(String id, String message, String errorClass) {
		if (AppConfigInfo.DEBUG) {
			Log.w(sTAG, "The 'onError(" + id + ", \"" + message + "\", \"" + errorClass
					+ "\")' method has been invoked.");
		}
	}

	@Override
	public void reportAppAndOSVersion(String id) {
		if (AppConfigInfo.DEBUG) {
			Log.d(sTAG, "The 'reportAppAndOSVersion(\"" + id + "\")' method has been invoked.");
		}
	}
}
