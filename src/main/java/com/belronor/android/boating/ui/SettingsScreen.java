/*
 * Shows the map and app settings as five fragment tabs in a ViewPager, with tab titles from a
 * resource array and a TabPageIndicator. The starting tab comes from an explicit intent extra, or
 * else from the id of the launching screen through SCREEN_IDS_FOR_TABS, falling back to the Other
 * tab. Each page selection renames the shared SETTINGS analytics screen and reports it. It also
 * posts a delayed Handler message back to this class that fires the page's gamification action, if
 * it has one. Done and back both return the open tab index as the activity result.
 */
package com.belronor.android.boating.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.ui.fragment.MapAlertsSettingsFragment;
import com.belronor.android.boating.ui.fragment.MapOverlaysSettingsFragment;
import com.belronor.android.boating.ui.fragment.MapRasterLayersSettingsFragment;
import com.belronor.android.boating.ui.fragment.MapSettingsFragment;
import com.belronor.android.boating.ui.fragment.OtherSettingsFragment;
import com.belronor.android.boating.utils.SettingsScreenUsageTracker;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.navigation.DefaultNavigator;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.intellicast.R;

import java.util.HashSet;
import java.util.Set;

public class SettingsScreen extends BoatingAppFragmentActivity implements Handler.Callback,
        ViewPager.OnPageChangeListener {

    /**
     * Tab indices must match the order in SettingsFragmentAdapter.getItem and the switch in
     * doOnPageSelected.
     */
    private static final int RASTER_LAYERS_SETTINGS_TAB_INDEX = 0;
    private static final int OVERLAYS_SETTINGS_TAB_INDEX = 1;
    private static final int ALERTS_SETTINGS_TAB_INDEX = 2;
    private static final int OTHER_SETTINGS_TAB_INDEX = 3;
    private static final int MAP_SETTINGS_TAB_INDEX = 4;

    /**
     * Sentinel meaning no tab was requested through the intent.
     */
    static final int NONE_SETTINGS_TAB_INDEX = -1;

    private static final int MSG_ON_SCREEN_START_GAMIFICATION_ACTION = 1;

    /**
     * Milliseconds a page must stay selected before its gamification action is sent.
     */
    private static final long MSG_ON_SCREEN_START_GAMIFICATION_ACTION_DELAY = 3000;

    /**
     * Maps a settings tab index to the ids of the screens that open the settings on that tab.
     */
    private static final SparseArray<Set<Integer>> SCREEN_IDS_FOR_TABS = new SparseArray<Set<Integer>>();

    static {
        // The only mapping: a launch from screen id 1 opens tab 0. For example, id 1 gives tab 0,
        // while any other id, including -1, gives the Other tab (3).
        Set<Integer> screenIdsForMapTab = new HashSet<Integer>();
        screenIdsForMapTab.add(1);
        SCREEN_IDS_FOR_TABS.append(RASTER_LAYERS_SETTINGS_TAB_INDEX, screenIdsForMapTab);
    }

    private BoatingApp mBoatingApp;
    private ViewPager mTabsViewPager;
    protected String[] mTabTitles;
    /**
     * Handler created with this class as its callback, so delayed messages come back to
     * handleMessage on the thread that built the activity.
     */
    private Handler mUiThreadHandler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_int_from_bottom, R.anim.empty_animation);

        mBoatingApp = (BoatingApp) getApplication();

        mTabTitles = getResources().getStringArray(R.array.settings_tab_titles);

        initDoneButton();
        initTabs();
    }

    @Override
    protected void initDialogBuilders() {
        super.initDialogBuilders();
        // The old navigator is released before the new one is set, so the tracker holds this
        // screen's navigator.
        SettingsScreenUsageTracker.getInstance().releaseNavigator();
        SettingsScreenUsageTracker.getInstance().setNavigator(getNavigator(), this, getScreenId());
    }

    @Override
    public void onResume() {
        super.onResume();
        //mark the settings feature as not in use
        SettingsScreenUsageTracker.getInstance().onFeatureNotInUse(this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.settings_screen;
    }

    @Override
    public int getScreenId() {
        return 1021;
    }

    @Override
    protected Navigator createNavigator() {
        return new DefaultNavigator(this);
    }

    @Override
    protected void onPause() {
        //it's specific animation for this screen so it's directly used
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
        super.onPause();
    }

    private void initDoneButton() {
        findViewById(R.id.settings_done_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result must be set before finish so the caller receives the tab index.
                onBeforeActivityFinish();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBeforeActivityFinish();
        super.onBackPressed();
    }

    private void onBeforeActivityFinish() {
        Intent resultIntent = new Intent();
        // Result extra carries the index of the tab open when the screen closes.
        resultIntent.putExtra("param_settings_screen_finished_with_opened_tab_index",
                mTabsViewPager.getCurrentItem());
        setResult(RESULT_OK, resultIntent);
    }

    private void initTabs() {
        mTabsViewPager = (ViewPager) findViewById(R.id.settings_screen_pager);
        // With five pages, a limit of four keeps every settings fragment alive while swiping.
        mTabsViewPager.setOffscreenPageLimit(4);
        mTabsViewPager.setAdapter(new SettingsFragmentAdapter(getSupportFragmentManager()));
        TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.settings_screen_titles);
        titleIndicator.setViewPager(mTabsViewPager);
        titleIndicator.setOnPageChangeListener(this);
        Intent intent = getIntent();

        // use the explicitly requested tab, otherwise pick one by the launching screen
        if (intent != null) {
            int tabToSet;
            int obtainedTabToOpen = intent.getIntExtra(
                    "param_settings_screen_launched_with_target_tab_index",
                    NONE_SETTINGS_TAB_INDEX);
            // An explicit tab index wins; only the sentinel falls back to the launching screen
            // lookup.
            if (NONE_SETTINGS_TAB_INDEX != obtainedTabToOpen) {
                tabToSet = obtainedTabToOpen;
            } else {
                tabToSet = getCurrentTabIndex(intent.getIntExtra(
                        "param_settings_screen_launched_from_destination",
                        -1));
            }
            mTabsViewPager.setCurrentItem(tabToSet);
        }
    }

    private  int getCurrentTabIndex(int screenId){
        // Defaults to Other; the first set that contains the screen id decides the tab.
        int tabIndex = OTHER_SETTINGS_TAB_INDEX;
        Set<Integer> ids;
        for (int i = 0; i < SCREEN_IDS_FOR_TABS.size(); i++) {
            int key = SCREEN_IDS_FOR_TABS.keyAt(i);
            ids = SCREEN_IDS_FOR_TABS.get(key);
            if (ids.contains(screenId)) {
                tabIndex = key;
                break;
            }
        }
        return tabIndex;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBoatingApp.getAnalyticsProvider().onStartSession(this);
        // Uses only the launched-from extra, so the analytics page reported at start does not
        // follow an explicit tab index extra.
        int tabToSet = -1;
        Intent intent = getIntent();
        if (intent != null) {
            tabToSet = intent.getIntExtra("param_settings_screen_launched_from_destination", -1);
        }
        doOnPageSelected(getCurrentTabIndex(tabToSet));
    }

    private void doOnPageSelected(int position) {
        // Dropping the pending message means only the latest page can fire; for example, selecting
        // Other and leaving within three seconds sends no action.
        mUiThreadHandler.removeMessages(MSG_ON_SCREEN_START_GAMIFICATION_ACTION);

        WSIGamificationAction action = null;
        String pageName;

        switch (position) {
            case RASTER_LAYERS_SETTINGS_TAB_INDEX:
                pageName = "Raster layers";
                break;
            case OVERLAYS_SETTINGS_TAB_INDEX:
                pageName = "Overlays";
                break;
            case ALERTS_SETTINGS_TAB_INDEX:
                pageName = "Alerts";
                break;
            case OTHER_SETTINGS_TAB_INDEX:
                pageName = "Other";
                // Only the Other tab carries an action; the others post a null object, which
                // handleMessage logs and ignores.
                action = WSIGamificationAction.NAVIGATE_TO_THE_SETTINGS_PAGE_OTHER;
                break;
            case MAP_SETTINGS_TAB_INDEX:
                pageName = "Map";
                break;

            default:
                pageName = "Unknown";
                break;
        }

        // Renames the shared SETTINGS constant before each report, so the last selected tab's name
        // is what later reports see.
        ApplicationScreenDetails.SETTINGS.setScreenRawName("Settings " + pageName + " Tab");
        getAnalyticsProvider().onPageOpen(ApplicationScreenDetails.SETTINGS);

        mUiThreadHandler.sendMessageDelayed(
                Message.obtain(mUiThreadHandler, MSG_ON_SCREEN_START_GAMIFICATION_ACTION, action),
                MSG_ON_SCREEN_START_GAMIFICATION_ACTION_DELAY);

    }

    @Override
    protected void onStop() {
        super.onStop();
        getAnalyticsProvider().onEndSession(this);
        // Removes a pending action so none fires after the screen stops.
        mUiThreadHandler.removeMessages(MSG_ON_SCREEN_START_GAMIFICATION_ACTION);
    }

    @Override
    public void onPageSelected(int position) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onPageSelected :: position = " + position);
        }
        doOnPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handleSucceed = true;
        switch (msg.what) {
            case MSG_ON_SCREEN_START_GAMIFICATION_ACTION:
                // obj holds the action posted by doOnPageSelected, or null.
                final WSIGamificationAction action = (WSIGamificationAction) msg.obj;
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "handleMessage :: msg = MSG_ON_SCREEN_START_GAMIFICATION_ACTION; action = " + action);
                }
                if (null != action) {
                    mWsiApp.getGamificationProvider().onAction(action);
                } else {
                    if (AppConfigInfo.DEBUG) {
                        Log.w(mTag, "handleMessage :: msg = MSG_ON_SCREEN_START_GAMIFICATION_ACTION; \"null\" action ignored");
                    }
                }
                break;

            default:
                if (AppConfigInfo.DEBUG) {
                    Log.w(mTag, "handleMessage :: unknown msg; msg = " + msg.what);
                }
                // Unknown message codes are reported as not handled.
                handleSucceed = false;
                break;
        }

        return handleSucceed;
    }

    public class SettingsFragmentAdapter extends FragmentPagerAdapter {
        public SettingsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for each index; getCount comes from the title array, so more
            // than five titles would reach the throwing default.
            final Fragment fragment;
            switch (position) {
                case RASTER_LAYERS_SETTINGS_TAB_INDEX:
                    fragment = new MapRasterLayersSettingsFragment();
                    break;
                case OVERLAYS_SETTINGS_TAB_INDEX:
                    fragment = new MapOverlaysSettingsFragment();
                    break;
                case ALERTS_SETTINGS_TAB_INDEX:
                    fragment = new MapAlertsSettingsFragment();
                    break;
                case OTHER_SETTINGS_TAB_INDEX:
                    fragment = new OtherSettingsFragment();
                    break;
                case MAP_SETTINGS_TAB_INDEX:
                    fragment = new MapSettingsFragment();
                    break;
                default:
                    throw new IllegalArgumentException("unknown settings tab");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read by the same position, so the array order must match the tab indices.
            return mTabTitles[position];
        }
    }
}
