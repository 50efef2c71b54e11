/*
 * Holds the stationary locations, whether home and current are the mobile location or which
 * stationary one each is, and the last phone position, and saves all of it to the preferences
 * after every change. Setters change state and save under the object's lock, then notify listeners
 * outside it. Phone positions come from Android's location service on the main thread.
 * checkUpdateMobileLocation starts a request when the mobile location is in use and stale, and
 * every request ends in onPhoneLocationObtained or onPhoneLocationFailed. The first request to end
 * also finishes initialization if it is still pending.
 */
package com.belronor.android.framework.app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the user's locations: the stationary ones (found by search or named in the skin), the home
 * location and the current one (the one the screens show), and the mobile location, the phone's
 * own position from Android's location service. Either home or current may be the mobile location.
 * Everything is kept in the preferences given, so a new manager on the same preferences finds the
 * same locations.
 * <p>
 * On the first run (nothing kept yet) the skin's default locations (ZIP codes) are added and the
 * first of them becomes home and current. Initialization ends on the main thread after construction, so that the
 * listeners registered right after the constructor hear the initial home and current locations.
 */
public class LocationManager {

    private static final String TAG = LocationManager.class.getSimpleName();

    /**
     * Keys begin with the full class name, as in
     * "com.belronor.android.framework.app.location.LocationManager_home_location_id", so they
     * don't clash with other values in the same preferences.
     */
    private static final String KEY_PREFIX = LocationManager.class.getName() + "_";
    private static final String KEY_STATIONARY_LOCATIONS = KEY_PREFIX + "stationary_locations";
    private static final String KEY_HOME_LOCATION_ID = KEY_PREFIX + "home_location_id";
    private static final String KEY_MOBILE_HOME = KEY_PREFIX + "mobile_home";
    private static final String KEY_CURRENT_LOCATION_ID = KEY_PREFIX + "current_location_id";
    private static final String KEY_MOBILE_CURRENT = KEY_PREFIX + "mobile_current";
    private static final String KEY_MOBILE_LOCATION = KEY_PREFIX + "mobile_location";

    /**
     * A request for the phone's position that brings nothing in this time has failed.
     */
    private static final long MOBILE_LOCATION_REQUEST_TIMEOUT_MILLIS = 60 * 1000L;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Used twice: against the wall-clock age of Android's last known position, and against the
     * elapsed-realtime age of this manager's own last position.
     */
    private final long mMobileLocationUpdateInterval;
    /**
     * Bound to the main looper, which runs initialization, phone requests and the request timeout.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept in the order added. On the first run, the first skin default becomes home and current.
     */
    private final List<Location> mStationaryLocations = new ArrayList<Location>();
    /** The stationary home; not used while the mobile location is home. */
    private Location mHomeLocation;
    private boolean mMobileHome;
    /** The stationary current location; not used while the mobile location is current. */
    private Location mCurrentLocation;
    private boolean mMobileCurrent;
    /**
     * The last phone position, saved across processes. It may be null or old; it is only known to
     * be fresh after a request in this process.
     */
    private Location mMobileLocation;
    /** Elapsed realtime of the last position; 0 if none was obtained by this process. */
    private long mMobileLocationTime;

    /**
     * False only while the mobile location is home and unknown, until the first request ends; see
     * completeInitialization.
     */
    private boolean mInitialized;
    /**
     * Prevents a second request while one runs. It is set under the lock in
     * checkUpdateMobileLocation and cleared when the request ends either way.
     */
    private boolean mMobileLocationRequestRunning;

    private final Set<CurrentLocationChangeListener> mCurrentLocationChangeListeners = new LinkedHashSet<CurrentLocationChangeListener>();
    private final Set<HomeLocationChangeListener> mHomeLocationChangeListeners = new LinkedHashSet<HomeLocationChangeListener>();
    private final Set<MobileLocationStateListener> mMobileLocationStateListeners = new LinkedHashSet<MobileLocationStateListener>();

    /**
     * Updates are requested with the main looper, so this runs on the main thread. The first fix
     * ends the whole request.
     */
    private final android.location.LocationListener mPhoneLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            onPhoneLocationObtained(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Posted when updates are requested and removed when the request ends. If it runs first, the
     * request counts as failed.
     */
    private final Runnable mMobileLocationRequestTimeout = new Runnable() {
        @Override
        public void run() {
            onPhoneLocationFailed();
        }
    };

    /**
     * @param context the application
     * @param prefs where the locations are kept
     * @param settingsManager gives the skin's default locations for the first run
     * @param mobileLocationUpdateInterval milliseconds a position of the phone stays fresh
     */
    public LocationManager(Context context, SharedPreferences prefs,
            WSIMapSettingsManager settingsManager, long mobileLocationUpdateInterval) {
        mContext = context;
        mPrefs = prefs;
        mMobileLocationUpdateInterval = mobileLocationUpdateInterval;

        // The presence of the stationary list key marks an earlier run, and save() writes that
        // key, so the defaults are added only once. An empty skin list saves "[]" and counts as a
        // run too.
        if (mPrefs.contains(KEY_STATIONARY_LOCATIONS)) {
            load();
        } else {
            addDefaultLocations(settingsManager);
            save();
        }

        // Posted even when built on the main thread, so it runs only after the current message
        // finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                completeInitialization();
            }
        });
    }

    /**
     * @return false until the home location can be read: while the mobile location is home, that
     *         is after the first request for the phone's position has ended
     */
    public synchronized boolean isInitialized() {
        return mInitialized;
    }

    public synchronized Location getHomeLocation() {
        // While the mobile location is home, this is the last phone position, which may be null
        // before the first fix.
        return mMobileHome ? mMobileLocation : mHomeLocation;
    }

    public synchronized boolean isMobileLocationSetAsHome() {
        return mMobileHome;
    }

    public synchronized boolean isHomeLocation(Location location) {
        // Compared by ID, so a copy with the same ID but another alias counts as home.
        return location != null && location.equals(getHomeLocation());
    }

    /**
     * @param location a stationary location, or null to make the mobile location home
     * @return true if the location is home now; false if it is not among the stationary ones
     */
    public boolean setHomeLocation(Location location) {
        boolean changed;
        synchronized (this) {
            // A mobile location is treated like null: it makes the mobile location home rather
            // than adding it.
            if (location == null || location.isMobileLocation()) {
                changed = !mMobileHome;
                mMobileHome = true;
                mHomeLocation = null;
            } else {
                // The kept instance is stored, not the caller's copy, so later alias changes on
                // the kept object show through home.
                final Location stored = findStationaryLocation(location.getId());
                if (stored == null) {
                    return false;
                }
                // Example: switching from mobile home to a stationary one, or from one stationary
                // location to another, is a change; setting the same stationary home again is not,
                // and notifies no one.
                changed = mMobileHome || !stored.equals(mHomeLocation);
                mMobileHome = false;
                mHomeLocation = stored;
            }
            // Saved while still holding the lock, so the preferences match the fields seen by the
            // next caller.
            save();
        }
        if (changed) {
            notifyHomeLocationChanged();
        }
        // Making the mobile location home may start a request for the phone's position. Otherwise
        // this returns early unless the mobile location is current.
        checkUpdateMobileLocation(false);
        return true;
    }

    /**
     * @return the location the screens show; null while the mobile location is current and not
     *         yet known
     */
    public synchronized Location getCurrentLocation() {
        return mMobileCurrent ? mMobileLocation : mCurrentLocation;
    }

    /**
     * Makes a stationary location current. Null makes the home location current again, and a mobile
     * location makes the mobile location current.
     */
    public void setStationaryLocationAsCurrent(Location location) {
        if (location == null) {
            synchronized (this) {
                if (!mMobileHome) {
                    // When home is the mobile location, location stays null, and the check below
                    // turns the call into setMobileLocationAsCurrent.
                    location = mHomeLocation;
                }
            }
        }
        if (location == null || location.isMobileLocation()) {
            setMobileLocationAsCurrent();
            return;
        }
        Location newCurrent;
        boolean changed;
        synchronized (this) {
            final Location stored = findStationaryLocation(location.getId());
            // A location that is not kept can still become current, for example a search result
            // never added. Its ID is then not found by load, so after a restart home is shown
            // instead.
            newCurrent = stored != null ? stored : location;
            changed = mMobileCurrent || !newCurrent.equals(mCurrentLocation);
            mMobileCurrent = false;
            mCurrentLocation = newCurrent;
            save();
        }
        if (changed) {
            notifyCurrentLocationChanged(newCurrent);
        }
    }

    public void setMobileLocationAsCurrent() {
        Location mobileLocation;
        boolean changed;
        synchronized (this) {
            // Only a switch from a stationary location counts as a change; selecting the mobile
            // location again notifies no one.
            changed = !mMobileCurrent;
            mMobileCurrent = true;
            mobileLocation = mMobileLocation;
            save();
        }
        if (changed) {
            // mobileLocation may be null before the first fix, and listeners receive null in that
            // case.
            notifyCurrentLocationChanged(mobileLocation);
        }
        checkUpdateMobileLocation(false);
    }

    /**
     * @return a copy of the stationary locations in the order they were added
     */
    public synchronized List<Location> getStationaryLocations() {
        return new ArrayList<Location>(mStationaryLocations);
    }

    /**
     * @return the stationary location with this ID (ignoring case), or null
     */
    public synchronized Location getLocation(String id) {
        return findStationaryLocation(id);
    }

    /**
     * Adds a stationary location.
     *
     * @return false if it is a mobile location or one with the same ID is already kept
     */
    public synchronized boolean addLocation(Location location) {
        // contains uses equals, so IDs are compared ignoring case; "boston" is rejected while
        // "Boston" is kept.
        if (location == null || location.isMobileLocation() || mStationaryLocations.contains(location)) {
            return false;
        }
        mStationaryLocations.add(location);
        save();
        return true;
    }

    /**
     * Removes a stationary location. When it was home, no location is home afterwards; the current
     * location is left to the caller.
     *
     * @return true if it was kept
     */
    public boolean deleteStationaryLocation(Location location) {
        boolean homeDeleted;
        synchronized (this) {
            // remove also uses equals, so any Location with the same ID removes the kept one.
            if (location == null || !mStationaryLocations.remove(location)) {
                return false;
            }
            // Only a stationary home can be deleted here; while the mobile location is home it is
            // left alone.
            homeDeleted = !mMobileHome && location.equals(mHomeLocation);
            if (homeDeleted) {
                mHomeLocation = null;
            }
            save();
        }
        if (homeDeleted) {
            notifyHomeLocationChanged();
        }
        return true;
    }

    /**
     * Gives a kept location a nickname; an empty one removes it.
     */
    public void setLocationAlias(Location location, String alias) {
        Location stored;
        boolean isCurrent;
        synchronized (this) {
            stored = location == null ? null : findStationaryLocation(location.getId());
            if (stored == null) {
                return;
            }
            stored.setAlias(alias);
            // The caller's copy gets the alias too, so it matches the kept one.
            if (location != stored) {
                location.setAlias(alias);
            }
            isCurrent = !mMobileCurrent && stored.equals(mCurrentLocation);
            if (isCurrent) {
                // The field is pointed at the kept instance. This matters when current was set to
                // an equal copy before that location was added, so the new alias shows in what the
                // listeners receive.
                mCurrentLocation = stored;
            }
            if (!mMobileHome && stored.equals(mHomeLocation)) {
                mHomeLocation = stored;
            }
            save();
        }
        // the current location's description changed
        if (isCurrent) {
            notifyCurrentLocationChanged(stored);
        }
    }

    /**
     * Asks Android for the phone's position when the mobile location is home or current and the
     * last position is older than the update interval (or always, if forced).
     *
     * @return true if a request is running now; false if the mobile location is not used or is
     *         fresh
     */
    public boolean checkUpdateMobileLocation(boolean force) {
        synchronized (this) {
            // Checks in order: unused gives false, a running request gives true with no new
            // request, and a fresh position gives false unless forced.
            if (!mMobileHome && !mMobileCurrent) {
                return false;
            }
            if (mMobileLocationRequestRunning) {
                return true;
            }
            if (!force && isMobileLocationFresh()) {
                return false;
            }
            // Set before the request is started, so concurrent callers get true without starting a
            // second one.
            mMobileLocationRequestRunning = true;
        }
        // Android's location calls and the timeout run on the main thread. From any other thread,
        // the request is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestPhoneLocation();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestPhoneLocation();
                }
            });
        }
        return true;
    }

    public void registerCurrentLocationChangeListener(CurrentLocationChangeListener listener) {
        synchronized (mCurrentLocationChangeListeners) {
            mCurrentLocationChangeListeners.add(listener);
        }
    }

    public void unregisterCurrentLocationChangeListener(CurrentLocationChangeListener listener) {
        synchronized (mCurrentLocationChangeListeners) {
            mCurrentLocationChangeListeners.remove(listener);
        }
    }

    public void registerHomeLocationChangeListener(HomeLocationChangeListener listener) {
        synchronized (mHomeLocationChangeListeners) {
            mHomeLocationChangeListeners.add(listener);
        }
    }

    public void registerMobileLocationStateListener(MobileLocationStateListener listener) {
        synchronized (mMobileLocationStateListeners) {
            mMobileLocationStateListeners.add(listener);
        }
    }

    private void completeInitialization() {
        boolean initialized;
        synchronized (this) {
            // while the mobile location is home and unknown, initialization ends with the first
            // request for it
            mInitialized = !(mMobileHome && mMobileLocation == null);
            initialized = mInitialized;
        }
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "completeInitialization :: initialized = " + initialized);
        }
        if (initialized) {
            // Home listeners hear here only when home is readable; otherwise they hear once, when
            // the first request ends.
            notifyHomeLocationChanged();
        }
        // Current listeners always hear the initial value, which is null while the mobile location
        // is current and unknown.
        notifyCurrentLocationChanged(getCurrentLocation());
        checkUpdateMobileLocation(false);
    }

    private void requestPhoneLocation() {
        final boolean mobileCurrent;
        synchronized (this) {
            mobileCurrent = mMobileCurrent;
        }
        for (MobileLocationStateListener listener : copyOf(mMobileLocationStateListeners)) {
            // Each state listener is told, before the request, whether the mobile location is the
            // one shown.
            listener.onMobileLocationPreGet(mobileCurrent);
        }

        final android.location.LocationManager lm = (android.location.LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = new ArrayList<String>();
        if (lm != null) {
            // GPS is listed before network, and only enabled providers are used.
            for (String provider : new String[] {
                    android.location.LocationManager.GPS_PROVIDER,
                    android.location.LocationManager.NETWORK_PROVIDER }) {
                if (lm.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
        }
        // With no enabled provider, or no location service, the request fails at once, which still
        // ends a pending initialization.
        if (providers.isEmpty()) {
            onPhoneLocationFailed();
            return;
        }

        try {
            // a position Android already has is used while it is fresh
            android.location.Location lastKnown = null;
            for (String provider : providers) {
                final android.location.Location candidate = lm.getLastKnownLocation(provider);
                // The newest fix across the providers wins, judged by its wall-clock time.
                if (candidate != null && (lastKnown == null || candidate.getTime() > lastKnown.getTime())) {
                    lastKnown = candidate;
                }
            }
            // Example: with a 15-minute interval, a fix from 10 minutes ago is used at once and no
            // updates are requested.
            if (lastKnown != null
                    && System.currentTimeMillis() - lastKnown.getTime() < mMobileLocationUpdateInterval) {
                onPhoneLocationObtained(lastKnown);
                return;
            }
            for (String provider : providers) {
                // A minimum time and distance of 0 accept the very first update, and the first one
                // ends the request.
                lm.requestLocationUpdates(provider, 0L, 0F, mPhoneLocationListener, Looper.getMainLooper());
            }
            mHandler.postDelayed(mMobileLocationRequestTimeout, MOBILE_LOCATION_REQUEST_TIMEOUT_MILLIS);
        } catch (SecurityException se) {
            Log.e(TAG, "requestPhoneLocation :: no permission to read the phone's location", se);
            onPhoneLocationFailed();
        }
    }

    private void stopPhoneLocationRequest() {
        // Removes both the timeout and the updates. It runs on success and on failure, so no later
        // fix or timeout reaches an ended request.
        mHandler.removeCallbacks(mMobileLocationRequestTimeout);
        final android.location.LocationManager lm = (android.location.LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mPhoneLocationListener);
        }
    }

    private void onPhoneLocationObtained(android.location.Location phoneLocation) {
        stopPhoneLocationRequest();
        // Every fix makes a new Location whose ID comes from its rounded coordinates.
        final Location mobileLocation = Location.createMobileLocation(
                phoneLocation.getLatitude(), phoneLocation.getLongitude());
        boolean mobileCurrent;
        boolean initializedNow;
        synchronized (this) {
            mMobileLocationRequestRunning = false;
            mMobileLocation = mobileLocation;
            // Elapsed realtime is used, so changing the wall clock does not change freshness.
            mMobileLocationTime = SystemClock.elapsedRealtime();
            mobileCurrent = mMobileCurrent;
            // True only for the first request to end while initialization is pending, so home
            // listeners hear that moment once.
            initializedNow = !mInitialized;
            mInitialized = true;
            // Saving keeps the position for the next process, where load treats it as stale.
            save();
        }
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "onPhoneLocationObtained :: " + mobileLocation.getId());
        }
        if (initializedNow) {
            notifyHomeLocationChanged();
        }
        for (MobileLocationStateListener listener : copyOf(mMobileLocationStateListeners)) {
            listener.onMobileLocationObtained(mobileCurrent);
        }
        // Current listeners hear of the new position only while it is the one shown.
        if (mobileCurrent) {
            notifyCurrentLocationChanged(mobileLocation);
        }
    }

    private void onPhoneLocationFailed() {
        // A failure keeps the previous mobile location, if any, and its time, and does not save.
        stopPhoneLocationRequest();
        boolean mobileCurrent;
        boolean initializedNow;
        synchronized (this) {
            mMobileLocationRequestRunning = false;
            mobileCurrent = mMobileCurrent;
            // A failed request still ends initialization, after which the mobile home may be null.
            initializedNow = !mInitialized;
            mInitialized = true;
        }
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "onPhoneLocationFailed");
        }
        if (initializedNow) {
            notifyHomeLocationChanged();
        }
        for (MobileLocationStateListener listener : copyOf(mMobileLocationStateListeners)) {
            listener.onMobileLocationFailedObtain(mobileCurrent);
        }
    }

    private boolean isMobileLocationFresh() {
        // A time of 0 is never fresh. load sets it to 0, so the first check in a new process asks
        // for a position.
        return mMobileLocation != null && mMobileLocationTime != 0
                && SystemClock.elapsedRealtime() - mMobileLocationTime < mMobileLocationUpdateInterval;
    }

    private void notifyHomeLocationChanged() {
        for (HomeLocationChangeListener listener : copyOf(mHomeLocationChangeListeners)) {
            listener.onHomeLocationChanged();
        }
    }

    private void notifyCurrentLocationChanged(Location location) {
        for (CurrentLocationChangeListener listener : copyOf(mCurrentLocationChangeListeners)) {
            listener.onCurrentLocationChanged(location);
        }
    }

    /**
     * Listeners are called on a copy, so one may unregister itself from its callback.
     */
    private static <T> List<T> copyOf(Set<T> listeners) {
        // Locks on the set itself, the same lock registration uses.
        synchronized (listeners) {
            return new ArrayList<T>(listeners);
        }
    }

    private Location findStationaryLocation(String id) {
        if (id != null) {
            for (Location location : mStationaryLocations) {
                // IDs match ignoring case, as in Location.equals.
                if (location.getId().equalsIgnoreCase(id)) {
                    return location;
                }
            }
        }
        return null;
    }

    private void addDefaultLocations(WSIMapSettingsManager settingsManager) {
        final WSIAppSkinSettings skinSettings = settingsManager == null ? null
                : settingsManager.getSettings(WSIAppSkinSettings.class);
        // Without a settings manager, skin settings or default list, nothing is added and home and
        // current stay null.
        if (skinSettings == null || skinSettings.getDefaultLocations() == null) {
            return;
        }
        // the skin names its locations by ZIP code
        for (com.belronor.android.framework.app.settings.skin.Location skinLocation : skinSettings
                .getDefaultLocations()) {
            final String zipCode = skinLocation == null ? null : skinLocation.getZipCode();
            // Empty ZIP codes are skipped, and a ZIP code already added, ignoring case, is not
            // added twice.
            if (zipCode != null && zipCode.length() != 0) {
                final Location location = new Location(zipCode);
                if (!mStationaryLocations.contains(location)) {
                    mStationaryLocations.add(location);
                }
            }
        }
        if (!mStationaryLocations.isEmpty()) {
            mHomeLocation = mStationaryLocations.get(0);
            mCurrentLocation = mHomeLocation;
        }
    }

    private void load() {
        // If the JSON breaks partway, the locations read before the bad entry stay in the list.
        mStationaryLocations.clear();
        try {
            // A missing value reads as "[]", an empty list.
            final JSONArray locations = new JSONArray(mPrefs.getString(KEY_STATIONARY_LOCATIONS, "[]"));
            for (int i = 0; i < locations.length(); i++) {
                mStationaryLocations.add(Location.fromJSON(locations.getJSONObject(i)));
            }
        } catch (JSONException je) {
            Log.e(TAG, "load :: kept locations can't be read", je);
        }
        mMobileHome = mPrefs.getBoolean(KEY_MOBILE_HOME, false);
        // A removed or unknown home ID gives null, which is how a deleted home stays deleted.
        mHomeLocation = findStationaryLocation(mPrefs.getString(KEY_HOME_LOCATION_ID, null));
        mMobileCurrent = mPrefs.getBoolean(KEY_MOBILE_CURRENT, false);
        mCurrentLocation = findStationaryLocation(mPrefs.getString(KEY_CURRENT_LOCATION_ID, null));
        if (mCurrentLocation == null && !mMobileCurrent) {
            // the current location was deleted: home is shown instead
            if (mMobileHome) {
                mMobileCurrent = true;
            } else {
                mCurrentLocation = mHomeLocation;
            }
        }
        final String mobileLocation = mPrefs.getString(KEY_MOBILE_LOCATION, null);
        if (mobileLocation != null) {
            try {
                // The saved position is restored for display; its freshness is reset below.
                mMobileLocation = Location.fromJSON(new JSONObject(mobileLocation));
            } catch (JSONException je) {
                Log.e(TAG, "load :: kept mobile location can't be read", je);
            }
        }
        // positions kept by an earlier process are stale for this one
        mMobileLocationTime = 0;
    }

    /**
     * All values are built before anything is written. On a JSON error, nothing is saved and the
     * preferences keep their previous state.
     */
    private void save() {
        final JSONArray locations = new JSONArray();
        String mobileLocation = null;
        try {
            for (Location location : mStationaryLocations) {
                locations.put(location.toJSON());
            }
            if (mMobileLocation != null) {
                mobileLocation = mMobileLocation.toJSON().toString();
            }
        } catch (JSONException je) {
            Log.e(TAG, "save :: locations can't be written", je);
            return;
        }
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(KEY_STATIONARY_LOCATIONS, locations.toString());
        editor.putBoolean(KEY_MOBILE_HOME, mMobileHome);
        // putString with null removes the key, so load later reads null and finds no location.
        editor.putString(KEY_HOME_LOCATION_ID, mHomeLocation == null ? null : mHomeLocation.getId());
        editor.putBoolean(KEY_MOBILE_CURRENT, mMobileCurrent);
        editor.putString(KEY_CURRENT_LOCATION_ID, mCurrentLocation == null ? null : mCurrentLocation.getId());
        editor.putString(KEY_MOBILE_LOCATION, mobileLocation);
        // commit writes synchronously on the calling thread, which may be the main thread.
        editor.commit();
    }
}
