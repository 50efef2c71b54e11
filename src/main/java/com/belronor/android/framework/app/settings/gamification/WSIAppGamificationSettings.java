package com.belronor.android.framework.app.settings.gamification;

import com.belronor.android.framework.app.gamification.WSIAppGamificationType;
import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * Interface to access some Gamification-related application settings.
 */
public interface WSIAppGamificationSettings extends WSIAppSettings {

    /**
     * Register/Unregister listener to handle Gamification Settings change.
     *
     * @param listener
     */
    void addWSIAppGamificationSettingsChangeListener(final WSIAppGamificationSettingsChangeListener listener);

    /**
     * Removes a listener previously added with addWSIAppGamificationSettingsChangeListener;
     * listeners receive the settings object itself on each change.
     */
    void removeWSIAppGamificationSettingsChangeListener(final WSIAppGamificationSettingsChangeListener listener);

    /**
     * Return current application Gamification type.
     *
     * @return
     */
    WSIAppGamificationType getGamificationType();

    /**
     * Method that indicates that Gamification is enabled in configuration files.
     *
     * @return boolean
     */
    boolean isGamificationFeatureEnabled();

    /**
     * Method that indicates that Gamification functionality is enabled in settings/preferences screen.
     *
     * @return boolean
     */
    boolean isGamificationEnabled();

    /**
     * Set value to store state of Gamification settings.
     *
     * @param value boolean
     */
    void setGamificationEnabled(boolean value);
}
