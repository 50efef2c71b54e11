/*
 * Base for every screen fragment. onAttach caches the application and the activity as components
 * provider, and onStart and applyBackground later depend on both. The content view is built only
 * on the first onCreateView and then handed back on later calls, after being taken out of any old
 * parent. Each onStart can report analytics and post a delayed gamification runnable on mHandler,
 * and onStop and onDetach remove that post. onDestroy releases the kept view.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.gamification.WSIAppGamificationProvider;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.ui.Animatable;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * Base of every screen fragment. A screen gives its layout, screen id and analytics details; this
 * class inflates the layout once (the content is kept while a navigator detaches and reattaches
 * the fragment, so a screen comes back as it was left), lays it out with the screen's layout
 * params and skin background, lets the screen register its dialogs and reports the page view and
 * the screen's gamification action each time the screen starts.
 *
 * The hosting activity must implement {@link WSIAppComponentsProvider}.
 */
public abstract class WSIAppFragment extends Fragment implements Animatable,
        Navigator.InternalBackStackOwner {

    /**
     * The simple name of the concrete subclass is used as the log tag, so log lines show which
     * screen wrote them.
     */
    protected final String mTag = getClass().getSimpleName();

    protected WSIApp mWsiApp;

    protected WSIAppComponentsProvider mComponentsProvider;

    /**
     * Layout params given to the content; generateContentLayoutParams makes them before the
     * content is created.
     */
    protected RelativeLayout.LayoutParams mLayoutParams;

    /**
     * The one content view of this instance. It outlives onDestroyView, so a reattached fragment
     * gets back the same view with its state, and only onDestroy clears it.
     */
    private View mContent;

    /**
     * Bound to the looper of the thread that constructs the fragment. Only
     * mScreenStartedGamificationAction is ever posted to it or removed from it.
     */
    private final Handler mHandler = new Handler();

    /**
     * One shared Runnable instance, so removeCallbacks in onStop and onDetach cancels exactly the
     * post made by onStart.
     */
    private final Runnable mScreenStartedGamificationAction = new Runnable() {
        @Override
        public void run() {
            final WSIGamificationAction action = getGamificationActionForScreenStart();
            // The action and the provider are looked up again when the delay ends, not when the
            // runnable is posted. If either is null, the run does nothing.
            final WSIAppGamificationProvider provider =
                    mComponentsProvider == null ? null : mComponentsProvider.getGamificationProvider();
            if (action != null && provider != null) {
                provider.onAction(action);
            }
        }
    };

    /**
     * @return layout resource of the screen's content
     */
    protected abstract int getLayout();

    /**
     * @return id of the screen; its dialogs are registered under it
     */
    protected abstract int getScreenId();

    /**
     * @return details reported to analytics when the screen starts, or null to report nothing
     */
    protected abstract IApplicationScreenDetails getScreenDetails();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // These casts throw ClassCastException if the application is not a WSIApp or the activity
        // does not implement WSIAppComponentsProvider.
        mWsiApp = (WSIApp) activity.getApplication();
        mComponentsProvider = (WSIAppComponentsProvider) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Keeps a pending gamification post from running after the fragment has lost its activity.
        mHandler.removeCallbacks(mScreenStartedGamificationAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the content and every later call reuses it, for example after the
        // navigator reattaches this fragment. So doCreateView runs once per fragment instance.
        if (mContent == null) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "onCreateView :: creating content");
            }
            mContent = doCreateView(inflater, container, savedInstanceState);
        } else if (mContent.getParent() instanceof ViewGroup) {
            // the kept content is still in the container it was shown in last, maybe still
            // leaving it: its transition ends first, or removeView leaves it there
            final ViewGroup parent = (ViewGroup) mContent.getParent();
            parent.endViewTransition(mContent);
            // Checked again because endViewTransition may already have taken the view out of this
            // parent.
            if (mContent.getParent() == parent) {
                parent.removeView(mContent);
            }
        }
        // A returned view that still had a parent would make the framework's addView throw
        // IllegalStateException, which is why the steps above detach it first.
        return mContent;
    }

    /**
     * Creates the content: inflates getLayout(), gives it the content layout params and the skin
     * background, then initializeContent fills it.
     */
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies the root's layout params, and the
        // fragment framework adds the view itself.
        final View content = inflater.inflate(getLayout(), container, false);

        // Runs before initializeContent, so a subclass can already read mLayoutParams there. An
        // override that leaves the field null keeps the params the inflater gave.
        generateContentLayoutParams();
        if (mLayoutParams != null) {
            content.setLayoutParams(mLayoutParams);
        }

        // The background is applied before initializeContent, so a subclass can still replace it
        // there.
        applyBackground(content);

        initializeContent(inflater, content);

        return content;
    }

    /**
     * Makes mLayoutParams: by default the content fills its holder.
     */
    protected void generateContentLayoutParams() {
        mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fills the content created from getLayout().
     */
    protected void initializeContent(LayoutInflater inflater, View content) {
        // nothing to do
    }

    /**
     * @return id of the view in the content that gets the skin's background image, or -1 for none
     */
    protected int getViewForBackground() {
        return -1;
    }

    /**
     * Registers the screen's dialog builders with the navigator; called each time the screen
     * starts.
     */
    protected void initDialogBuilders() {
        // nothing to do
    }

    /**
     * Hook for screens that keep state of their own; they call it with the state they get in
     * onCreate.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // nothing to do
    }

    /**
     * @return false for a screen that reports its page views itself (or none)
     */
    protected boolean triggerAnalyticPageView() {
        return true;
    }

    /**
     * @return gamification action reported when the screen has been on display for
     *         getOnScreenStartedGamificationActionDelay(), or null for none
     */
    protected WSIGamificationAction getGamificationActionForScreenStart() {
        return null;
    }

    /**
     * @return ms the screen must stay started before its gamification action is reported
     */
    protected long getOnScreenStartedGamificationActionDelay() {
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();

        initDialogBuilders();

        if (triggerAnalyticPageView()) {
            // mComponentsProvider is used without a null check, so onStart relies on onAttach
            // having run first.
            final IAnalyticsProvider analyticsProvider = mComponentsProvider.getAnalyticsProvider();
            final IApplicationScreenDetails details = getScreenDetails();
            if (analyticsProvider != null && details != null) {
                analyticsProvider.onPageOpen(details);
            }
        }

        // The action is queried here only to decide whether to post. A delay of 0 still goes
        // through the handler, so the report comes after onStart returns.
        if (getGamificationActionForScreenStart() != null) {
            mHandler.postDelayed(mScreenStartedGamificationAction,
                    getOnScreenStartedGamificationActionDelay());
        }
    }

    @Override
    public void onStop() {
        // a screen left before its delay is over doesn't earn its action
        mHandler.removeCallbacks(mScreenStartedGamificationAction);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the kept view, so the fragment no longer holds it and any later onCreateView
        // inflates a new one.
        mContent = null;

        super.onDestroy();
    }

    /**
     * @return -1 for the navigator's default animation
     */
    @Override
    public int getEnterAnimation() {
        return -1;
    }

    /**
     * @return -1 for the navigator's default animation
     */
    @Override
    public int getExitAnimation() {
        return -1;
    }

    @Override
    public boolean hasInternalBackStack() {
        // A screen without steps of its own reports no back stack, so the navigator handles Back
        // for it directly.
        return false;
    }

    /**
     * @return true if the screen went one step back within itself
     */
    @Override
    public boolean popInternalBackStack(Bundle params) {
        return false;
    }

    private void applyBackground(View content) {
        final int backgroundViewId = getViewForBackground();
        // -1 means no background, and then neither the view lookup nor the settings manager is
        // touched.
        if (backgroundViewId == -1) {
            return;
        }

        final View backgroundView = content.findViewById(backgroundViewId);
        // A missing WSIAppSkinSettings, a null image, or an id not found in this content leaves
        // the view's inflated background as it is.
        final WSIAppSkinSettings skinSettings =
                mComponentsProvider.getSettingsManager().getSettings(WSIAppSkinSettings.class);
        final Drawable background = skinSettings == null ? null : skinSettings.getBackgroundImage();
        if (backgroundView != null && background != null) {
            backgroundView.setBackgroundDrawable(background);
        }
    }
}
