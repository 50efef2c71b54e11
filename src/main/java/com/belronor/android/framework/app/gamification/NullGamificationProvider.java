/*
 * Implements the provider interface with nothing behind it. It keeps only the type it was given;
 * lifecycle calls, actions and screen requests have no effect, and listeners only ever hear 0.
 */
package com.belronor.android.framework.app.gamification;

import android.app.Activity;

import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationAchievementsListener;

/**
 * Used when no gamification service is configured; every call is deliberately empty and there are
 * never achievements to claim.
 */
class NullGamificationProvider implements WSIAppGamificationProvider {

    private final WSIAppGamificationType mGamificationType;

    NullGamificationProvider(final WSIAppGamificationType gamificationType) {
        // WSIAppGamificationType.NONE passes itself here, so getGamificationType reports NONE.
        mGamificationType = gamificationType;
    }

    @Override
    public WSIAppGamificationType getGamificationType() {
        return mGamificationType;
    }

    @Override
    public void onActivityStarted(final Activity activity) {
    }

    @Override
    public void onActivityResumed(final Activity activity) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
    }

    @Override
    public void onActivityStopped(final Activity activity) {
    }

    @Override
    public void onAction(final WSIGamificationAction action) {
    }

    @Override
    public void openGamificationAchievementsScreen() {
    }

    @Override
    public void registerWSIAppGamificiationAchievementsListener(
            final WSIAppGamificationAchievementsListener listener) {
        // Keeps the interface's rule that a new listener hears the count at once. The listener is
        // not stored, so it never hears another value.
        listener.onUnclaimedAchievementCountChanged(0);
    }

    @Override
    public void unregisterWSIAppGamificiationAchievementsListener(
            final WSIAppGamificationAchievementsListener listener) {
    }
}
