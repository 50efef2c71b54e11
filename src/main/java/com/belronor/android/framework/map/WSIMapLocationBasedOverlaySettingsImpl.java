/*
 * Stores the user's choice of location-based overlay (compass, rings or nothing) as a single
 * feature name under one preference key, so turning one on replaces the other. Setters write that
 * key through setCurrentLocationBasedOverlayFeature, which on a successful commit notifies
 * registered listeners and then the onFeatureChanged hook. Getters decode the stored name back to
 * a feature. Separate checks ask the map feature settings whether each overlay is available at
 * all.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.map.settings.location.OnWSIMapLocationBasedOverlayFeatureChangedListener;
import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;

import java.util.LinkedHashSet;
import java.util.Set;

public class WSIMapLocationBasedOverlaySettingsImpl extends AbstractWSIMapSettingsImpl implements WSIMapLocationBasedOverlaySettings {

	
	/**
	 * Feature names looked up in WSIMapFeaturesSettings to decide availability, not the stored
	 * user choice.
	 */
	private static final String LOCATION_BASED_OVERLAY_COMPASS_FEATURE_NAME = "LocationCompass";
	private static final String LOCATION_BASED_OVERLAY_RINGS_FEATURE_NAME = "LocationRings";

	/**
	 * Preference key, read from a string resource, whose value is the name of the current feature.
	 */
	private final String mLocationBasedOverlayKey;
	/**
	 * Insertion-ordered, so listeners are called in the order they were added; also serves as the
	 * lock for registration and notification.
	 */
	private Set<OnWSIMapLocationBasedOverlayFeatureChangedListener> mOnWSIMapLocationBasedOverlayFeatureChangedListeners;

	
	WSIMapLocationBasedOverlaySettingsImpl(Context context, WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
		mOnWSIMapLocationBasedOverlayFeatureChangedListeners = new LinkedHashSet<OnWSIMapLocationBasedOverlayFeatureChangedListener>();
		mLocationBasedOverlayKey=mContext.getString(R.string.location_based_overlay_key);
	}

	
	@Override
	public boolean isCompassFeatureEnabled() {
		// Availability of the compass in the map feature settings, independent of whether the user
		// has selected it.
		return mSettingsManager.getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled(LOCATION_BASED_OVERLAY_COMPASS_FEATURE_NAME);
	}

	@Override
	public boolean isCompassEnabled() {
		// True only when the stored name maps to COMPASS; a missing key is passed to fromName as
		// null.
		return (WSILocationBasedOverlayFeature.COMPASS == WSILocationBasedOverlayFeature.fromName(mPrefs.getString(mLocationBasedOverlayKey, null)));
	}
	
	@Override
	public synchronized void setCompassEnabled(boolean enable) {
		if (enable) {
			setCurrentLocationBasedOverlayFeature(WSILocationBasedOverlayFeature.COMPASS);
		} else {
			// Turning the compass off leaves RINGS in place. Otherwise it writes NOTHING, which
			// notifies listeners even when NOTHING was already stored.
			if (!isRingsOverlayEnabled()) {
				setCurrentLocationBasedOverlayFeature(WSILocationBasedOverlayFeature.NOTHING);
			}
		}
	}

	
	@Override
	public boolean isRingsFeatureEnabled() {
		return mSettingsManager.getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled(LOCATION_BASED_OVERLAY_RINGS_FEATURE_NAME);
	}

	@Override
	public boolean isRingsOverlayEnabled() {
		return (WSILocationBasedOverlayFeature.RINGS == WSILocationBasedOverlayFeature.fromName(mPrefs.getString(mLocationBasedOverlayKey, null)));
	}

	@Override
	public void setRingsOverlayEnabled(boolean enable) {
		if (enable) {
			setCurrentLocationBasedOverlayFeature(WSILocationBasedOverlayFeature.RINGS);
		} else {
			// Mirror of setCompassEnabled: the selection is cleared only when the compass is not
			// the stored choice.
			if (!isCompassEnabled()) {
				setCurrentLocationBasedOverlayFeature(WSILocationBasedOverlayFeature.NOTHING);
			}
		}
	}


	@Override
	public WSILocationBasedOverlayFeature getCurrentLocationBasedOverlayFeature() {
		// Reads the preference up to twice, checking the compass first; only one name is ever
		// stored, so at most one check can match.
		return isCompassEnabled() ? WSILocationBasedOverlayFeature.COMPASS : (isRingsOverlayEnabled() ? WSILocationBasedOverlayFeature.RINGS : WSILocationBasedOverlayFeature.NOTHING);
	}


	@Override
	public void addOnWSIMapLocationBasedOverlayFeatureChangedListener(OnWSIMapLocationBasedOverlayFeatureChangedListener listener) {
		synchronized (mOnWSIMapLocationBasedOverlayFeatureChangedListeners) {
			// Set.add returns false for a listener already present, so a duplicate registration
			// gets no extra callback, while a new one immediately receives the current feature.
			if (mOnWSIMapLocationBasedOverlayFeatureChangedListeners.add(listener)) {
				listener.onWSIMapLocationBasedOverlayFeatureChanged(getCurrentLocationBasedOverlayFeature());
			}
		}

	}

	@Override
	public void removeOnWSIMapLocationBasedOverlayFeatureChangedListener(OnWSIMapLocationBasedOverlayFeatureChangedListener listener) {
		synchronized (mOnWSIMapLocationBasedOverlayFeatureChangedListeners) {
			mOnWSIMapLocationBasedOverlayFeatureChangedListeners.remove(listener);
		}
	}

	@Override
	public WSISettingsParser createParser() {
		// no xml parsing
		return null;
	}

	/**
	 * Subclass hook, run after the listeners on each successful write.
	 */
	protected void onFeatureChanged(WSILocationBasedOverlayFeature feature) {
	}


	private void setCurrentLocationBasedOverlayFeature(WSILocationBasedOverlayFeature feature) {
		// commit writes synchronously and returns false on failure. In that case nothing is
		// notified, and the error is logged only when MapConfigInfo.DEBUG is set.
		if (!mPrefs.edit().putString(mLocationBasedOverlayKey, feature.name()).commit()) {
			if (MapConfigInfo.DEBUG) {
				Log.e(mTag, "setCurrentLocationBasedOverlayFeature :: failed to set current location based overlay mode; feature = " + feature);
			}
		} else {
			notifyLocationBasedOverlayFeatureChanged(feature);
			onFeatureChanged(feature);
		}
	}

	private void notifyLocationBasedOverlayFeatureChanged(WSILocationBasedOverlayFeature feature) {
		// Callbacks run while holding the set's lock over a snapshot, so a listener may add or
		// remove listeners from within its callback.
		synchronized (mOnWSIMapLocationBasedOverlayFeatureChangedListeners) {
			for (OnWSIMapLocationBasedOverlayFeatureChangedListener l : new LinkedHashSet<OnWSIMapLocationBasedOverlayFeatureChangedListener>(mOnWSIMapLocationBasedOverlayFeatureChangedListeners)) {
				l.onWSIMapLocationBasedOverlayFeatureChanged(feature);
			}
		}
	}
}
