/*
 * Joins a feature flag from the map features settings with a per-user preference stored in
 * SharedPreferences. The gamification type is SESSION_M when the "Gamification" feature is on, and
 * NONE otherwise. The settings have no XML section, so createParser returns null. Listeners are
 * kept in an insertion-ordered set guarded by its own lock. A listener is called once when it is
 * added, and all listeners are called after setGamificationEnabled saves the preference.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.gamification.WSIAppGamificationType;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettingsChangeListener;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;

import java.util.LinkedHashSet;
import java.util.Set;

class WSIAppGamificationSettingsImpl extends AbstractWSIAppSettingsImpl
                                     implements WSIAppGamificationSettings {

    private static final String GAMIFICATION_FEATURE_KEY = "Gamification";

    // per app-user setting
    private final String mGamificationEnabledKey;

    private static final boolean GAMIFICATION_ENABLED_DEFAULT_VALUE = true;

    private Set<WSIAppGamificationSettingsChangeListener> mWSIAppGamificationSettingsChangeListeners =
            new LinkedHashSet<WSIAppGamificationSettingsChangeListener>();

    protected WSIAppGamificationSettingsImpl(WSIApp wsiApp, WSIMapSettingsManager settingsManager) {
        super(wsiApp, settingsManager);
        mGamificationEnabledKey = mContext.getString(R.string.gamification_enabled_key);
    }

    @Override
    public boolean isGamificationFeatureEnabled() {
        // Reads the features settings on every call, so the result follows the latest feature
        // configuration.
        WSIMapFeaturesSettings featuresSettings = mSettingsManager.getSettings(WSIMapFeaturesSettings.class);
        return featuresSettings.isFeatureEnabled(GAMIFICATION_FEATURE_KEY);
    }

    @Override
    public WSIAppGamificationType getGamificationType() {

        return isGamificationFeatureEnabled()
                ? WSIAppGamificationType.SESSION_M
                : WSIAppGamificationType.NONE;
    }

    @Override
    public boolean isGamificationEnabled() {
        // The preference defaults to true when the user has never set it.
        return mPrefs.getBoolean(mGamificationEnabledKey, GAMIFICATION_ENABLED_DEFAULT_VALUE);
    }

    @Override
    public void setGamificationEnabled(boolean enable) {
        // commit writes the value before the listeners are notified, so they read the new state.
        mPrefs.edit()
              .putBoolean(mGamificationEnabledKey, enable)
              .commit();

        notifyWSIAppGamificationSettingsChanged();
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return null;
    }

    @Override
    public void addWSIAppGamificationSettingsChangeListener(
            WSIAppGamificationSettingsChangeListener listener) {
        synchronized (mWSIAppGamificationSettingsChangeListeners) {
            // add returns false for a listener already in the set, so such a listener is not
            // called again.
            if (mWSIAppGamificationSettingsChangeListeners.add(listener)) {
                listener.onGamificationSettingsChanged(this);
            }
        }
    }

    @Override
    public void removeWSIAppGamificationSettingsChangeListener(
            WSIAppGamificationSettingsChangeListener listener) {
        synchronized (mWSIAppGamificationSettingsChangeListeners) {
            mWSIAppGamificationSettingsChangeListeners.remove(listener);
        }
    }

    private void notifyWSIAppGamificationSettingsChanged() {
        synchronized (mWSIAppGamificationSettingsChangeListeners) {
            // Callbacks run on the caller's thread while the set's lock is held.
            for (WSIAppGamificationSettingsChangeListener listener : mWSIAppGamificationSettingsChangeListeners) {
                listener.onGamificationSettingsChanged(this);
            }
        }
    }
}
