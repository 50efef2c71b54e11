/*
 * Hosts the app's screens and links the weather data provider to the weather screens. While
 * started it listens to the provider for the current location, and it keeps a list of the weather
 * screens that report themselves on display. Each provider event is moved to the UI thread, where
 * it drives the progress indicator, the alert indicator and every listed screen; a screen that
 * appears later gets the provider's latest weather at once. Navigation reports set
 * mCurrentDestination, which is the activity's screen id and travels to the settings screen. The
 * ad controller is driven through every lifecycle step.
 */
package com.belronor.android.boating.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.ui.navigation.BoatingAppMasterActivityNavigationManager;
import com.belronor.android.boating.ui.widget.LocationBar;
import com.belronor.android.boating.ui.widget.NavigationItemIndicator;
import com.belronor.android.boating.ui.widget.ScrollableNavigationBar;
import com.belronor.android.framework.app.advertising.AdProviderBuilder;
import com.belronor.android.framework.app.advertising.AdViewController;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.ui.Tab;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapterHolder;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentAppearanceListener;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.WeatherForecastDataProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherInfoUpdateListener;
import com.belronor.android.framework.utils.ProgressIndicatorController;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main activity. It opens on the splash (destination 0), which then leads to the screen shown
 * before; the top bar holds the tab bar built from the configured tabs (the alerts tab carries the
 * alert indicator), the location bar with the current location (a tap opens the locations) and the
 * settings button. The weather of the current location reaches the weather screen on display and
 * the alert indicator; the ad holder below the screens shows the ad of the screen on display.
 */
public class MasterActivity extends BoatingAppFragmentActivity implements WeatherFragmentAppearanceListener,
        WeatherInfoUpdateListener {

    /**
     * Action of an alert notification's intent; onNewIntent compares the incoming action against
     * it to decide whether to show the splash again.
     */
    public static final String ACTION_OPEN_ALERT_NOTIFICATION =
            "com.belronor.android.intellicast.OPEN_ALERT_NOTIFICATION";

    /**
     * Request codes tell the two started activities apart in onActivityResult; only the settings
     * result is acted on there.
     */
    private static final int REQUEST_CODE_LOCATIONS = 1;
    private static final int REQUEST_CODE_SETTINGS = 2;

    /**
     * Configured tab whose item carries the alert indicator; it equals the alerts screen's
     * destination, since tab ids are destinations.
     */
    private static final int TAB_ID_ALERTS = 4;

    /**
     * Bundle key under which mSplashShown survives recreation, so a rotated activity does not show
     * the splash again.
     */
    private static final String KEY_SPLASH_SHOWN = "key_splash_shown";

    private ProgressIndicatorController mProgressIndicatorController;

    private AdViewController mAdViewController;

    private final AlertNotificationVisualizationManager mAlertNotificationVisualizationManager =
            new AlertNotificationVisualizationManager();

    /**
     * Weather screens on display; they get the weather updates.
     */
    private final List<WeatherViewAdapterHolder> mVisibleWeatherFragments = new ArrayList<WeatherViewAdapterHolder>();

    private WeatherForecastDataProvider mWeatherDataProvider;

    /**
     * Starts as DESTINATION_NONE and is only set by onNavigation, so before the first navigation
     * getScreenId reports no screen.
     */
    private int mCurrentDestination = Navigator.DESTINATION_NONE;

    /**
     * The splash is shown once per activity; a recreated activity keeps its screen.
     */
    private boolean mSplashShown;

    @Override
    public int getScreenId() {
        return mCurrentDestination;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.master_layout;
    }

    @Override
    protected Navigator createNavigator() {
        return new BoatingAppMasterActivityNavigationManager(this);
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return mProgressIndicatorController;
    }

    /**
     * The provider is fetched before initTabs because initTabs switches its alert downloading; the
     * ad controller needs mNavigator, which exists by the time super.onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressIndicatorController = new ProgressIndicatorController(
                findViewById(R.id.top_controll_bar_progress_indicator));
        mWeatherDataProvider = mWsiApp.getDataLayerAccessor().getWeatherDataProvider();

        initTabs();

        mAdViewController = new AdViewController((ViewGroup) findViewById(R.id.advertising_holder), this,
                mNavigator);
        new AdProviderBuilder(getSettingsManager(), mAdViewController);

        final LocationBar locationBar = (LocationBar) findViewById(R.id.top_controll_bar_location_bar);
        locationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MasterActivity.this, LocationActivity.class),
                                       REQUEST_CODE_LOCATIONS);
            }
        });

        findViewById(R.id.top_controll_bar_settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MasterActivity.this, SettingsScreen.class);
                // Tells the settings screen which destination it was opened from.
                intent.putExtra("param_settings_screen_launched_from_destination", mCurrentDestination);
                startActivityForResult(intent, REQUEST_CODE_SETTINGS);
            }
        });
    }

    @Override
    protected void restoreStateOnCreate(Bundle savedInstanceState) {
        // A bundle without the key gives false, so the splash is shown.
        mSplashShown = savedInstanceState.getBoolean(KEY_SPLASH_SHOWN, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_SPLASH_SHOWN, mSplashShown);
    }

    /**
     * One tab per configured tab, in the configured order; its id is the destination it leads to.
     */
    private void initTabs() {
        final ScrollableNavigationBar navigationBar =
                (ScrollableNavigationBar) findViewById(R.id.top_controll_bar_navigation_bar);
        // Clears existing tabs first, so that running this again does not add every tab a second
        // time.
        navigationBar.resetTabs();

        final WSIAppUiSettings uiSettings = getSettingsManager().getSettings(WSIAppUiSettings.class);
        for (Tab tab : uiSettings.getTabs().getTabs()) {
            final boolean alertsTab = tab.getId() == TAB_ID_ALERTS;
            final NavigationItemIndicator indicator = navigationBar.addTab(tab.getId(), tab.getName(), alertsTab);
            if (alertsTab) {
                // The alerts indicator starts hidden and is handed to the alert manager, which
                // changes it when onWeatherInfoUpdated passes it the alerts.
                indicator.hideIndicator();
                mAlertNotificationVisualizationManager.addNavigationItemIndicator(indicator);
            }
            // the tab's screen is reported to analytics under the tab's title
            final ApplicationScreenDetails screen = ApplicationScreenDetails.getInstanceByScreenID(tab.getId());
            if (screen != null) {
                screen.setScreenRawName(tab.getTitle());
            }
        }

        // Alert data is downloaded only when the UI settings say alerts are displayed.
        mWeatherDataProvider.enableDownloadingOfWeatherAlertData(uiSettings.isDisplayAlertData());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration here is paired with the unregistration in onStop, so no weather callbacks
        // arrive while the activity is stopped.
        mWeatherDataProvider.registerCurrentLocationWeatherInfoUpdateListener(this);
        mAdViewController.onStart();

        // The flag is set before navigating, so a later onStart in the same activity, or a
        // recreated one, skips the splash.
        if (!mSplashShown) {
            mSplashShown = true;
            mNavigator.navigateTo(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAdViewController.onResume();
    }

    @Override
    protected void onPause() {
        // The ad controller is paused before super.onPause, the reverse of onResume, where it
        // resumes after super.
        mAdViewController.onPause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        mWeatherDataProvider.unregisterCurrentLocationWeatherInfoUpdateListener(this);
        // Resets the indicator, so an update still running when the activity stops does not leave
        // it spinning on the next start.
        mProgressIndicatorController.resetProgressIndicator();
        mAdViewController.onStop();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared dialog provider together with the activity; the screens obtain it
        // again through getInstance.
        WSIMasterActivityDialogProvider.freeInstance();
        mAdViewController.onDestroy();

        super.onDestroy();
    }

    /**
     * An alert notification tapped while this activity runs shows the splash again, which opens
     * the details of the latest alert.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the notification's intent
        // rather than the one that first started the activity.
        setIntent(intent);

        if (ACTION_OPEN_ALERT_NOTIFICATION.equals(intent.getAction())) {
            mNavigator.navigateTo(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onActivityResult :: request = " + requestCode + ", result = " + resultCode);
        }

        // Only a confirmed settings result refreshes the screens, and only when the provider
        // already has weather to show; a cancelled settings screen changes nothing.
        if (requestCode == REQUEST_CODE_SETTINGS && resultCode == RESULT_OK) {
            // settings may have changed what the weather shows
            final WeatherInfo weatherInfo = mWeatherDataProvider.getWeatherInfoForCurrentLocation();
            if (weatherInfo != null) {
                onWeatherInfoUpdated(weatherInfo);
            }
        }
    }

    @Override
    public void onNavigation(int screenId) {
        super.onNavigation(screenId);

        // Stored after the base class has handled the navigation; getScreenId and the settings
        // launch read it.
        mCurrentDestination = screenId;
    }

    /*************************** weather ****************************/

    @Override
    public void onWeatherFragmentAppeared(WeatherViewAdapterHolder weatherFragment) {
        // A screen that reports itself twice stays in the list once, so it is never updated twice
        // per event.
        if (!mVisibleWeatherFragments.contains(weatherFragment)) {
            mVisibleWeatherFragments.add(weatherFragment);
        }

        // The new screen gets the weather at once instead of waiting for the next update; with no
        // weather yet it waits.
        final WeatherInfo weatherInfo = mWeatherDataProvider.getWeatherInfoForCurrentLocation();
        if (weatherInfo != null) {
            weatherFragment.onWeatherDataUpdated(weatherInfo);
        }
    }

    @Override
    public void onWeatherFragmentDisappeared(WeatherViewAdapterHolder weatherFragment) {
        mVisibleWeatherFragments.remove(weatherFragment);
    }

    /**
     * The provider calls the listeners from its own thread; the screens are updated on the UI
     * thread.
     */
    @Override
    public void onWeatherInfoUpdated(final WeatherInfo weatherInfo) {
        // Called here from onActivityResult on the UI thread as well; runOnUiThread then runs the
        // block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressIndicatorController.stopProgress(MasterActivity.this);
                mAlertNotificationVisualizationManager.onAlertInfoUpdated(
                        weatherInfo == null ? null : weatherInfo.getWeatherAlerts(), MasterActivity.this);
                // Iterates over a copy, so a screen that appears or disappears while it is being
                // updated cannot change the list in the middle of the loop.
                for (WeatherViewAdapterHolder weatherFragment : new ArrayList<WeatherViewAdapterHolder>(
                        mVisibleWeatherFragments)) {
                    weatherFragment.onWeatherDataUpdated(weatherInfo);
                }
            }
        });
    }

    @Override
    public void onPreWeatherInfoUpdate() {
        // Each update starts the indicator; onWeatherInfoUpdated or onWeatherInfoUpdateFailed
        // stops it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressIndicatorController.startProgress(MasterActivity.this);
            }
        });
    }

    @Override
    public void onWeatherInfoUpdateFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressIndicatorController.stopProgress(MasterActivity.this);
                // No dialog is shown on an activity that is finishing; the indicator is stopped
                // either way.
                if (!isFinishing()) {
                    // the weather screens register the dialog (WSIMasterActivityDialogProvider)
                    mNavigator.showDialog(10003);
                }
            }
        });
    }
}
