package com.belronor.android.framework.app.settings.gamification;

/**
 * Listener told how many achievements wait to be claimed, for badges over the achievements button.
 */
public interface WSIAppGamificationAchievementsListener {

    /**
     * Called with the count to show; 0 means nothing new to claim.
     *
     * @param unclaimedAchievementCount
     */
    void onUnclaimedAchievementCountChanged(final int unclaimedAchievementCount);
}
