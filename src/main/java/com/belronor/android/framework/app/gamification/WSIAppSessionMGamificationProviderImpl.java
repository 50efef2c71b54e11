/*
 * Connects the app's gamification provider hooks to the SessionM SDK singleton, in both
 * directions. Activity lifecycle calls are first handled by the base class, then passed on to the
 * matching SessionM call. Actions are logged to SessionM as strings, and the achievements portal
 * is opened on request. In return, this object registers itself as the SessionM session listener
 * and turns session state changes and user updates into base-class notifications.
 */
package com.belronor.android.framework.app.gamification;

import android.app.Activity;
import android.util.Log;

import com.sessionm.api.SessionListener;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;

class WSIAppSessionMGamificationProviderImpl extends AbstractWSIAppGamificationProvider implements SessionListener {

    /**
     * Preference key names for this provider's saved state, handed to the base class through the
     * two key getters below.
     */
    private static final String KEY_ACHIEVEMENT_SCREEN_LAST_OPENED_TIME = "gamification_sessionm_achievement_screen_last_opened_time";
    private static final String KEY_SAVED_UNCLAIMED_ACHIEVEMENTS_COUNT = "gamification_sessionm_saved_unclaimed_achievements_count";

    WSIAppSessionMGamificationProviderImpl(final WSIApp parentApp, final WSIAppGamificationType gamificationType) {
        super (parentApp, gamificationType);

        // Registering in the constructor means session callbacks can reach this object even before
        // doStartProvider runs.
        SessionM.getInstance().setSessionListener(this);
    }

    @Override
    protected void doStartProvider(final Activity activity) {
        super.doStartProvider(activity);

        // Registered again here because doReleaseProvider clears the listener; without this, a
        // release followed by a restart would leave no listener.
        SessionM.getInstance().setSessionListener(this);
    }

    @Override
    protected void doReleaseProvider(final Activity activity) {
        super.doReleaseProvider(activity);

        // Clearing the listener stops SessionM callbacks to this provider after release.
        SessionM.getInstance().setSessionListener(null);
    }

    @Override
    public void doOnActivityStarted(final Activity activity) {
        // Each lifecycle hook runs the base-class handling first, then forwards the same activity
        // to SessionM.
        super.doOnActivityStarted(activity);

        SessionM.getInstance().onActivityStart(activity);
    }

    @Override
    public void doOnActivityResumed(final Activity activity) {
        super.doOnActivityResumed(activity);

        SessionM.getInstance().onActivityResume(activity);
    }

    @Override
    public void doOnActivityPaused(final Activity activity) {
        super.doOnActivityPaused(activity);

        SessionM.getInstance().onActivityPause(activity);
    }

    @Override
    public void doOnActivityStopped(final Activity activity) {
        super.doOnActivityStopped(activity);

        SessionM.getInstance().onActivityStop(activity);
    }

    @Override
    public void doOpenGamificationAchievementsScreen() {
        super.doOpenGamificationAchievementsScreen();

        // Opens SessionM's own portal screen after the base-class handling.
        SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
    }

    @Override
    protected void doOnAction(WSIGamificationAction action) {
        // Only the action's string form is sent to SessionM.
        SessionM.getInstance().logAction(action.getActionStr());
    }

    @Override
    protected int getActualUnclaimedAchievementsCount() {
        // Read live from SessionM's current user object each time.
        return SessionM.getInstance().getUser().getUnclaimedAchievementCount();
    }

    @Override
    protected String getAchievementScreenLastOpenedTimeKey() {
        return KEY_ACHIEVEMENT_SCREEN_LAST_OPENED_TIME;
    }

    @Override
    protected String getSavedUnclaimedAchievementsCountKey() {
        return KEY_SAVED_UNCLAIMED_ACHIEVEMENTS_COUNT;
    }

    @Override
    public void onSessionFailed(SessionM instance, int error) {

        // A failed session is only logged, and only when DEBUG is set; no notification is sent.
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onSessionFailed :: error = " + error);
        }
    }

    @Override
    public void onSessionStateChanged(SessionM instance, SessionM.State state) {

        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onSessionStateChanged :: state = " + state);
        }

        // Online and offline starts are both reported as a started session, and STOPPED is
        // reported as stopped. Any other state is only logged in debug builds.
        switch (state) {
            case STARTED_ONLINE:
            case STARTED_OFFLINE:
                notifySessionStarted();
                break;
            case STOPPED:
                notifySessionStopped();
                break;
            default:
                if (AppConfigInfo.DEBUG) {
                    Log.w(mTag, "onSessionStateChanged :: unhandled state = " + state);
                }
                break;
        }
    }

    @Override
    public void onUserUpdated(SessionM instance, User user) {

        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onUserUpdated :: user = " + user);
        }

        // Of the updated user, only the unclaimed achievement count is passed on.
        notifyOnUnclaimedAchievementCountChanged(user.getUnclaimedAchievementCount());
    }
}
