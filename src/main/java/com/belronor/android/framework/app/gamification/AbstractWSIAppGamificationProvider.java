/*
 * Forwards activity lifecycle calls and user actions to a gamification service that subclasses
 * supply through the do* hooks, and keeps a badge count of unclaimed achievements for registered
 * listeners. Three flags drive it: mGamificationEnabled follows the settings, mProviderStarted
 * marks a running service, and mSessionStarted marks a session the subclass reported. The activity
 * started last is remembered, so a settings change can start or release the service at once. A
 * count goes from the subclass through notifyOnUnclaimedAchievementCountChanged, which subtracts a
 * count saved in the default shared preferences, to publishUnclaimedAchievementsCount, which
 * stores the result and calls the listeners.
 */
package com.belronor.android.framework.app.gamification;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationAchievementsListener;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettingsChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Common part of the gamification providers. The service runs only while the user keeps
 * gamification enabled in settings: it is started with the first activity started after that and
 * released when the user turns it off. Actions and lifecycle calls reach the service (the do*
 * methods) only while it runs.
 * <p>
 * The badge count is the number of unclaimed achievements earned since the user last opened the
 * achievements screen: opening it saves the service's count, and later counts are shown less the
 * saved one.
 */
public abstract class AbstractWSIAppGamificationProvider
        implements WSIAppGamificationProvider, WSIAppGamificationSettingsChangeListener {

    /**
     * getClass() gives the subclass's simple name, so log lines name the concrete provider.
     */
    protected final String mTag = getClass().getSimpleName();

    protected final WSIApp mApp;

    private final WSIAppGamificationType mGamificationType;

    private final SharedPreferences mPrefs;

    /**
     * Insertion order is kept, so listeners are called in the order they registered. The set is
     * also the lock that guards mUnclaimedAchievementsCount.
     */
    private final Set<WSIAppGamificationAchievementsListener> mAchievementsListeners =
            new LinkedHashSet<WSIAppGamificationAchievementsListener>();

    private boolean mGamificationEnabled;

    /**
     * True from startProvider until releaseProvider. The lifecycle and action forwards reach the
     * service only while it is true.
     */
    private boolean mProviderStarted;

    /**
     * Set and cleared by the subclass through notifySessionStarted and notifySessionStopped, and
     * cleared on release.
     */
    private boolean mSessionStarted;

    /**
     * The activity started last and not stopped yet, or null when none is.
     */
    private Activity mStartedActivity;

    /**
     * The count published last, which each newly registered listener hears at once.
     */
    private int mUnclaimedAchievementsCount;

    protected AbstractWSIAppGamificationProvider(final WSIApp parentApp,
            final WSIAppGamificationType gamificationType) {
        mApp = parentApp;
        mGamificationType = gamificationType;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(parentApp);

        // The settings call back at once with the current state; no activity is started yet, so
        // that only records whether gamification is enabled.
        mApp.getDataLayerAccessor().getSettingsManager()
                .getSettings(WSIAppGamificationSettings.class)
                .addWSIAppGamificationSettingsChangeListener(this);
    }

    @Override
    public WSIAppGamificationType getGamificationType() {
        return mGamificationType;
    }

    /*************************** WSIAppGamificationProvider ****************************/

    @Override
    public void onActivityStarted(final Activity activity) {
        // Recorded even while gamification is off, so turning it on later can start the service
        // with this activity.
        mStartedActivity = activity;
        if (mGamificationEnabled) {
            if (!mProviderStarted) {
                // The service starts with the first activity started while gamification is
                // enabled, and is not started again until it is released.
                startProvider(activity);
            }
            doOnActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (mProviderStarted) {
            doOnActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (mProviderStarted) {
            doOnActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        if (mProviderStarted) {
            doOnActivityStopped(activity);
        }
        // The next activity is started before the previous one stops, so only the activity
        // recorded last clears the record.
        if (mStartedActivity == activity) {
            mStartedActivity = null;
        }
    }

    @Override
    public void onAction(final WSIGamificationAction action) {
        // Null actions, and actions that arrive before the service starts, are dropped rather than
        // kept for later.
        if (action == null) {
            if (AppConfigInfo.DEBUG) {
                Log.w(mTag, "onAction :: null action ignored");
            }
        } else if (!mProviderStarted) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "onAction :: provider not started, action ignored: " + action);
            }
        } else {
            doOnAction(action);
        }
    }

    @Override
    public void openGamificationAchievementsScreen() {
        // A running service is not enough; the subclass must also have reported its session
        // through notifySessionStarted.
        if (mProviderStarted && mSessionStarted) {
            doOpenGamificationAchievementsScreen();
        } else if (AppConfigInfo.DEBUG) {
            Log.w(mTag, "openGamificationAchievementsScreen :: no session, nothing to open");
        }
    }

    @Override
    public void registerWSIAppGamificiationAchievementsListener(
            final WSIAppGamificationAchievementsListener listener) {
        final int count;
        synchronized (mAchievementsListeners) {
            // add returns false for a listener already in the set, and that listener gets no
            // second callback.
            if (!mAchievementsListeners.add(listener)) {
                return;
            }
            count = mUnclaimedAchievementsCount;
        }
        // The listener is called after the lock is released, so its code never runs while the set
        // is locked. For example, if 3 was published last, a new listener hears 3 at once.
        listener.onUnclaimedAchievementCountChanged(count);
    }

    @Override
    public void unregisterWSIAppGamificiationAchievementsListener(
            final WSIAppGamificationAchievementsListener listener) {
        synchronized (mAchievementsListeners) {
            mAchievementsListeners.remove(listener);
        }
    }

    /*************************** WSIAppGamificationSettingsChangeListener ****************************/

    @Override
    public void onGamificationSettingsChanged(final WSIAppGamificationSettings gamificationSettings) {
        // Always recorded, even with no started activity, so the next onActivityStarted acts on
        // it.
        mGamificationEnabled = gamificationSettings.isGamificationEnabled();

        // Turned on or off while an activity is showing: the service follows at once, started
        // and stopped as if that activity had just started or stopped.
        final Activity activity = mStartedActivity;
        if (activity != null) {
            if (mGamificationEnabled && !mProviderStarted) {
                startProvider(activity);
                // Same order as onActivityStarted: the service starts before it hears of the
                // activity.
                doOnActivityStarted(activity);
            } else if (!mGamificationEnabled && mProviderStarted) {
                // The service hears the stop while still marked started, and is released
                // afterwards.
                doOnActivityStopped(activity);
                releaseProvider(activity);
            }
        }
    }

    /*************************** for the service implementations ****************************/

    protected void doStartProvider(final Activity activity) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "doStartProvider :: activity = " + activity);
        }
    }

    protected void doReleaseProvider(final Activity activity) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "doReleaseProvider :: activity = " + activity);
        }
    }

    protected void doOnActivityStarted(final Activity activity) {
    }

    protected void doOnActivityResumed(final Activity activity) {
    }

    protected void doOnActivityPaused(final Activity activity) {
    }

    protected void doOnActivityStopped(final Activity activity) {
    }

    /**
     * Saves when the screen was opened and the count seen then, so the badge starts again from 0.
     * Implementations open their screen after calling this.
     */
    protected void doOpenGamificationAchievementsScreen() {
        // commit writes the values synchronously before the badge is reset. Example: with the
        // service counting 5 unclaimed, 5 is saved and the badge shows 0; when the service later
        // counts 7, the badge shows 7 - 5 = 2.
        mPrefs.edit()
                .putLong(getAchievementScreenLastOpenedTimeKey(), System.currentTimeMillis())
                .putInt(getSavedUnclaimedAchievementsCountKey(), getActualUnclaimedAchievementsCount())
                .commit();
        publishUnclaimedAchievementsCount(0);
    }

    /**
     * Called only while the service runs, and never with null.
     */
    protected abstract void doOnAction(WSIGamificationAction action);

    /**
     * The service's own count of achievements not claimed yet.
     */
    protected abstract int getActualUnclaimedAchievementsCount();

    /**
     * Preference key for the time the screen was last opened, in milliseconds since the epoch.
     */
    protected abstract String getAchievementScreenLastOpenedTimeKey();

    /**
     * Preference key for the count saved when the screen was last opened; until something is saved
     * there, 0 is assumed.
     */
    protected abstract String getSavedUnclaimedAchievementsCountKey();

    protected void notifySessionStarted() {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "notifySessionStarted");
        }
        mSessionStarted = true;
        // A new session publishes the service's count at once, less the saved count.
        notifyOnUnclaimedAchievementCountChanged(getActualUnclaimedAchievementsCount());
    }

    protected void notifySessionStopped() {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "notifySessionStopped");
        }
        mSessionStarted = false;
    }

    /**
     * Takes the service's count and shows the part earned since the screen was last opened.
     * Achievements claimed since then lower the saved count with them.
     */
    protected void notifyOnUnclaimedAchievementCountChanged(final int actualCount) {
        int savedCount = mPrefs.getInt(getSavedUnclaimedAchievementsCountKey(), 0);
        // Claiming achievements lowers the service's count below the saved one, and without
        // lowering the saved count too the badge would go negative. Example: saved 5 and actual 3
        // gives saved 3 and badge 0; a later actual count of 4 then gives badge 1.
        if (actualCount < savedCount) {
            savedCount = actualCount;
            mPrefs.edit().putInt(getSavedUnclaimedAchievementsCountKey(), savedCount).commit();
        }
        publishUnclaimedAchievementsCount(actualCount - savedCount);
    }

    /*************************** Helpers ****************************/

    private void startProvider(final Activity activity) {
        // Set before doStartProvider, so calls the implementation makes from inside that hook
        // already pass the started checks.
        mProviderStarted = true;
        doStartProvider(activity);
    }

    private void releaseProvider(final Activity activity) {
        // The hook runs while the service is still marked started. Both flags are cleared
        // afterwards, so a session must be reported again after the next start.
        doReleaseProvider(activity);
        mProviderStarted = false;
        mSessionStarted = false;
    }

    private void publishUnclaimedAchievementsCount(final int count) {
        final List<WSIAppGamificationAchievementsListener> listeners;
        synchronized (mAchievementsListeners) {
            // Stored under the same lock that registration reads, so a listener registering
            // meanwhile always ends up with the new count, either from registration or from the
            // loop below.
            mUnclaimedAchievementsCount = count;
            // The loop runs over a copy, so a listener may unregister itself from its callback.
            listeners = new ArrayList<WSIAppGamificationAchievementsListener>(mAchievementsListeners);
        }
        for (WSIAppGamificationAchievementsListener listener : listeners) {
            listener.onUnclaimedAchievementCountChanged(count);
        }
    }
}
