package com.belronor.android.framework.app.settings.gamification;

/**
 * Listener to handle Gamification settings changes.
 */
public interface WSIAppGamificationSettingsChangeListener {

    /**
     * Called if gamification settings has been changed.
     *
     * @param appGamificationSettings
     */
    void onGamificationSettingsChanged(final WSIAppGamificationSettings appGamificationSettings);
}
