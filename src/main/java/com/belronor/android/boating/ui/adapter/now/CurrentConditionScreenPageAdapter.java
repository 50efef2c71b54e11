/*
 * Drives a two-page pager for the current-conditions screen: a summary page and a history page.
 * Each page is an inflated layout wrapped in an attach-tracking frame layout and filled by a page
 * adapter that comes from the bar adapter given to setBarAdapter. Weather passed to updateView is
 * cached and pushed into each page as the pager builds it. Page selection and page detach events
 * control a delayed message that fires a gamification action for whichever page stays shown for
 * three seconds. setBarAdapter must be called before the pager builds pages, because
 * instantiateItem uses mAdapter without a null check.
 */
package com.belronor.android.boating.ui.adapter.now;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.AbstractWeatherPagerAdapter;
import com.belronor.android.framework.app.ui.widget.WSIAppAttachStateTrackFrameLayout;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.intellicast.R;

public class CurrentConditionScreenPageAdapter extends AbstractWeatherPagerAdapter
        implements ViewPager.OnPageChangeListener, Handler.Callback,
        WSIAppAttachStateTrackFrameLayout.WSIAppOnAttachStateChangeListener {

    private static final String TAG                   = CurrentConditionScreenPageAdapter.class
                                                              .getSimpleName();
    /**
     * Passed to the base adapter as the page count, so SUMMARY_PAGE and HISTORY_PAGE must stay
     * within 0..PAGE_COUNT-1.
     */
    private static final int PAGE_COUNT               = 2;

    private static final int SUMMARY_PAGE             = 0;
    private static final int HISTORY_PAGE             = 1;

    /**
     * The only Message.what value handleMessage acts on; arg1 carries the page position the action
     * is for.
     */
    public static final int MSG_ON_SCREEN_START_GAMIFICATION_ACTION = 1;

    /**
     * Milliseconds (3000 = 3 s) a page must stay current before its action fires; a new selection
     * inside this window replaces the pending message.
     */
    private static final long MSG_ON_SCREEN_START_GAMIFICATION_ACTION_DELAY = 3000;

    /**
     * Null until setBarAdapter is called; instantiateItem would throw NullPointerException if the
     * pager built a page before that.
     */
    private CurrentConditionScreenWeatherAdapter mAdapter;

    /**
     * Taken from the first instantiateItem call and reused for every later page, including the
     * current-item check.
     */
    private ViewPager mContainer;

    /**
     * Latest data from updateView; null until then, in which case new pages keep their bare
     * inflated layout.
     */
    private WeatherInfo mWeatherInfo;

    /**
     * Bound to the Looper of the thread that constructs this adapter, and delivers its messages to
     * handleMessage below.
     */
    private Handler mUiThreadHandler = new Handler(this);

    public CurrentConditionScreenPageAdapter(LayoutInflater layoutInflater,
                                             WSIAppSettingsManager wsiAppSettingsManager) {
        super(layoutInflater, PAGE_COUNT, wsiAppSettingsManager);
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        View currentView;
        final ICurrentConditionScreenWeatherAdapter adapter;
        WSIAppAttachStateTrackFrameLayout imageLayout;
        // The wrapper reports attach and detach to this adapter, so detaching a page can cancel a
        // pending gamification message.
        imageLayout = new WSIAppAttachStateTrackFrameLayout(getContext());
        switch (position) {
            case SUMMARY_PAGE:
                currentView = mLayoutInflater.inflate(R.layout.current_condition_current_summary_view, null);
                imageLayout.addView(currentView);
                adapter = mAdapter.createSummaryAdapter(imageLayout);
                break;
            case HISTORY_PAGE:
                currentView = mLayoutInflater.inflate(R.layout.current_condition_on_thid_day_view, null);
                imageLayout.addView(currentView);
                adapter = mAdapter.createHistoryAdapter(imageLayout);
                break;
            // Positions outside 0..1 return null before anything is added to the pager.
            default:
                return null;
        }

        if (mContainer == null) {
            mContainer = (ViewPager) collection;
        }

        imageLayout.setOnAttachStateChangeListener(this);
        mContainer.addView(imageLayout);

        if (mWeatherInfo != null) {
            adapter.updateView(mWeatherInfo);
        }

        // Schedules the action when the page being built is already the current one, for example
        // position 0 on first layout where getCurrentItem returns 0. This covers the page that is
        // shown without a selection change.
        final int currentItemPosition = mContainer.getCurrentItem();
        if (currentItemPosition == position) {
            mUiThreadHandler.sendMessageDelayed(Message
                            .obtain(mUiThreadHandler, MSG_ON_SCREEN_START_GAMIFICATION_ACTION,
                                    /*arg1*/currentItemPosition, /*arg2*/0),
                    MSG_ON_SCREEN_START_GAMIFICATION_ACTION_DELAY);
        }
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Plain identity works because instantiateItem returns the wrapper frame layout itself as
        // the page key.
        return view == (View) object;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public void updateView(WeatherInfo weatherInfo) {
        // Stores the data so pages built later are filled from it, then notifies the pager.
        mWeatherInfo = weatherInfo;
        notifyDataSetChanged();
    }

    public void setBarAdapter(CurrentConditionScreenWeatherAdapter adapter) {
        if (adapter != null) {
            mAdapter = adapter;
        } else {
            throw new IllegalArgumentException("adapter can't be null");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Cancel first, then reschedule with the new position. For example, swiping to page 1 and back
     * to 0 within 3 s fires only the summary action.
     */
    @Override
    public void onPageSelected(int position) {
        mUiThreadHandler.removeMessages(MSG_ON_SCREEN_START_GAMIFICATION_ACTION);
        mUiThreadHandler.sendMessageDelayed(Message
                        .obtain(mUiThreadHandler, MSG_ON_SCREEN_START_GAMIFICATION_ACTION,
                                /*arg1*/position, /*arg2*/0),
                MSG_ON_SCREEN_START_GAMIFICATION_ACTION_DELAY);
    }

    /**
     * Any index other than the two pages is only logged in debug builds, and action stays null
     * when it reaches onAction.
     */
    private void triggerGamificationActionForScreen(int screenIdx) {
        WSIGamificationAction action = null;
        switch (screenIdx) {
            case SUMMARY_PAGE:
                action = WSIGamificationAction.OPEN_CURRENTS_PAGE;
                break;
            case HISTORY_PAGE:
                action = WSIGamificationAction.OPEN_ON_THIS_DAY_IN_HISTORY;
                break;
            default:
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "triggerGamificationActionForScreen :: unknown screen = " + screenIdx);
                }
                break;
        }

        // Assumes the application context is a BoatingApp, which supplies the gamification
        // provider.
        final BoatingApp app = (BoatingApp) getContext().getApplicationContext();
        app.getGamificationProvider().onAction(action);
    }

    /**
     * Returns true for the gamification message and false otherwise, so Handler falls back to its
     * own handleMessage for unknown what values.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case MSG_ON_SCREEN_START_GAMIFICATION_ACTION:
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "handleMessage :: msg = MSG_ON_SCREEN_START_GAMIFICATION_ACTION");
                }
                triggerGamificationActionForScreen(msg.arg1);
                break;
            default:
                result = false;
                if (AppConfigInfo.DEBUG) {
                    Log.w(TAG, "handleMessage :: unknown msg; msg = " + msg.what);
                }
                break;
        }
        return result;
    }

    @Override
    public void onAttach() {
        /* just a stub */
    }

    @Override
    public void onDetach() {
        // Every page shares one what value, so detaching any page cancels the pending action,
        // whichever page it was for.
        mUiThreadHandler.removeMessages(MSG_ON_SCREEN_START_GAMIFICATION_ACTION);
    }
}
