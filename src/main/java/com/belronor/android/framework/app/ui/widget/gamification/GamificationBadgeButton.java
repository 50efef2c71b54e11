/*
 * Badge button that shows the count of unclaimed achievements and sets its own visibility from the
 * gamification settings. While attached to a window, it listens to the gamification provider and
 * to the gamification settings reached through its context, which must be a
 * WSIAppComponentsProvider. Detaching removes both listeners. Each click first goes to any
 * listener the caller set, then reports a gamification action to the provider.
 */
package com.belronor.android.framework.app.ui.widget.gamification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationAchievementsListener;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettings;
import com.belronor.android.framework.app.settings.gamification.WSIAppGamificationSettingsChangeListener;
import com.belronor.android.framework.app.ui.widget.BadgeButton;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

public class GamificationBadgeButton extends BadgeButton implements
        WSIAppGamificationAchievementsListener,
        View.OnClickListener,
        WSIAppGamificationSettingsChangeListener {

    private OnClickListener mInternalOnClickListener;

    public GamificationBadgeButton(final Context context) {
        this(context, null);
    }

    public GamificationBadgeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Set internal on click listener
        super.setOnClickListener( this );
    }

    @Override
    public void onUnclaimedAchievementCountChanged(final int unclaimedAchievementCount)
    {
        // A count of zero hides the badge. Any other count, for example 3, shows it with the text
        // "3".
        setDisplayBadgeEnabled( unclaimedAchievementCount != 0 );
        setBadgeText( String.valueOf(unclaimedAchievementCount) );
    }

    @Override
    public void setOnClickListener(final OnClickListener onClickListener)
    {
        // The caller's listener is kept aside instead of replacing the internal one, so onClick
        // can forward to it.
        mInternalOnClickListener = onClickListener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        final WSIAppComponentsProvider appComponentsProvider = getWSIAppComponentsProvider();
        appComponentsProvider.getGamificationProvider()
                .registerWSIAppGamificiationAchievementsListener(this);
        appComponentsProvider.getSettingsManager()
                .getSettings(WSIAppGamificationSettings.class)
                .addWSIAppGamificationSettingsChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Both listeners are removed before super runs, mirroring attach, so neither source holds
        // this view once it is detached.
        final WSIAppComponentsProvider appComponentsProvider = getWSIAppComponentsProvider();
        appComponentsProvider.getGamificationProvider()
                .unregisterWSIAppGamificiationAchievementsListener(this);
        appComponentsProvider.getSettingsManager()
                .getSettings(WSIAppGamificationSettings.class)
                .removeWSIAppGamificationSettingsChangeListener(this);

        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(final View v) {
        if ( mInternalOnClickListener != null ) {
            mInternalOnClickListener.onClick(v);
        }

        // The action is reported after the caller's listener, on every click, whether or not a
        // listener was set.
        getWSIAppComponentsProvider().getGamificationProvider()
                .onAction( WSIGamificationAction.FIRST_TIME_LAUNCHING_GAMIFICATION_ACHIEVEMENTS_SCREEN );
    }

    @Override
    public void onGamificationSettingsChanged(
            final WSIAppGamificationSettings gamificationSettings)
    {
        // Turning gamification off removes the whole button from layout, not just the badge.
        setVisibility( gamificationSettings.isGamificationEnabled() ? View.VISIBLE : View.GONE );
    }

    private WSIAppComponentsProvider getWSIAppComponentsProvider()
    {
        // The cast throws ClassCastException if the hosting context is not a
        // WSIAppComponentsProvider.
        return (WSIAppComponentsProvider)getContext();
    }

}
