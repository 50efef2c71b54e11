/*
 * Chooses the gamification implementation. Each constant overrides createGamificationProvider to
 * build its own provider and carries the string resource ids for its settings section, so adding a
 * service means adding a constant with both.
 */
package com.belronor.android.framework.app.gamification;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;

/**
 * Gamification service the app is configured for; each constant creates its provider and names the
 * labels of its settings section.
 */
public enum WSIAppGamificationType {

    /**
     * Its provider ignores every call, so callers need no null check.
     */
    NONE(0, 0) {
        @Override
        public WSIAppGamificationProvider createGamificationProvider(WSIApp app) {
            // Each call builds a new provider and passes this, so the provider reports NONE as its
            // type.
            return new NullGamificationProvider(this);
        }
    },
    SESSION_M(R.string.android_sessionm_gamification_settings_section_label,
            R.string.android_sessionm_gamification_settings_toggle_label) {
        @Override
        public WSIAppGamificationProvider createGamificationProvider(WSIApp app) {
            // Passes this as well, so the provider's getGamificationType returns SESSION_M.
            return new WSIAppSessionMGamificationProviderImpl(app, this);
        }
    };

    private final int mSettingsLabel;
    private final int mSettingsToggleLabel;

    WSIAppGamificationType(int settingsLabel, int settingsToggleLabel) {
        mSettingsLabel = settingsLabel;
        mSettingsToggleLabel = settingsToggleLabel;
    }

    /**
     * String resource id of the settings section title; 0 for NONE, which has no section.
     */
    public int getGamificationSettingsLabel() {
        return mSettingsLabel;
    }

    /**
     * String resource id of the on/off toggle's label; 0 for NONE.
     */
    public int getGamificationSettingsToggleLabel() {
        return mSettingsToggleLabel;
    }

    /**
     * Every call builds a new instance; nothing here keeps one.
     */
    public abstract WSIAppGamificationProvider createGamificationProvider(WSIApp app);
}
