/*
 * Lets screens drive a gamification service without knowing which one. Each WSIAppGamificationType
 * creates an implementation, and callers pass every lifecycle step, action, screen request and
 * listener through it.
 */
package com.belronor.android.framework.app.gamification;

import android.app.Activity;

import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationAchievementsListener;

/**
 * What the app's screens tell the gamification service: their lifecycle, the user's actions, and
 * who wants the count of unclaimed achievements.
 */
public interface WSIAppGamificationProvider {

    WSIAppGamificationType getGamificationType();

    void onActivityStarted(final Activity activity);

    void onActivityResumed(final Activity activity);

    void onActivityPaused(final Activity activity);

    void onActivityStopped(final Activity activity);

    /**
     * Reports a user action; null is ignored.
     */
    void onAction(final WSIGamificationAction action);

    /**
     * In AbstractWSIAppGamificationProvider this has no effect unless the service runs and has
     * reported a session.
     */
    void openGamificationAchievementsScreen();

    /**
     * A newly registered listener is told the current count at once.
     */
    void registerWSIAppGamificiationAchievementsListener(final WSIAppGamificationAchievementsListener listener);

    /**
     * In the shown implementations, unregistering a listener that was never registered changes
     * nothing.
     */
    void unregisterWSIAppGamificiationAchievementsListener(final WSIAppGamificationAchievementsListener listener);
}
