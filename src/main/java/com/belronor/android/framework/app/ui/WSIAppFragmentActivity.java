package com.belronor.android.framework.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.gamification.WSIAppGamificationProvider;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.mrss.MRSSDataProvider;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.ProgressIndicatorController;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

/**
 * This class is base class for all Activities should use Fragments
 * 
 */
public abstract class WSIAppFragmentActivity extends FragmentActivity
                                  implements WSIAppComponentsProvider, Navigator.OnNavigationListener {


    /**
     * HockeyApp crash listener that uploads pending crash reports without asking the user and logs
     * the result only in debug builds.
     */
    static private class WSICrashManagerListener extends CrashManagerListener{

        private final String mTag;

        private WSICrashManagerListener(String tag){
            // Example: a tag of "MainActivity" gives "MainActivity$WSICrashManagerListener".
            mTag = tag + "$" + WSICrashManagerListener.class.getSimpleName();
        }

        @Override
        public boolean shouldAutoUploadCrashes() {
            return true;
        }

        @Override
        public void onCrashesSent() {
            super.onCrashesSent();
            if (AppConfigInfo.DEBUG){
                Log.v(mTag, "onCrashesSent");
            }
        }

        @Override
        public void onCrashesNotSent() {
            super.onCrashesNotSent();
            if (AppConfigInfo.DEBUG){
                Log.w(mTag, "onCrashesNotSent");
            }
        }
    }


    /**
     * The tag for debug logging
     */
    protected final String mTag = getClass().getSimpleName();

    /**
     * Reference to wsi app
     */
    protected WSIApp mWsiApp;

    /**
     * Flag for indicating an external screen was started
     */
    protected boolean mExternalScreenStarted;

    /**
     * Navigator
     */
    protected Navigator mNavigator = createNavigator();

    /**
     * To be overridden by derived classes, if application wants
     * to use hockey app crash reporting
     *
     * @return true if hockey app crash reporting is supported by application,
     *         false otherwise
     */
    protected boolean isHockeyAppReportingSupported() {
        return false;
    }

    /**
     * Is hockey app reporting configuration settings are valid,
     * hockey app id is not empty, and hockey reporting is enabled in app options
     *
     * @return true if hockey app id is valid and crash reporting enabled in app options,
     *         false otherwise
     */
    private boolean isHockeyAppReportingConfigurationValid() {
        // Needs mWsiApp, so this must not run before initComponents() has set it.
        return mWsiApp.isHockeyAppReportingEnabled() &&
                !TextUtils.isEmpty(mWsiApp.getHockeyAppId());
    }

    /**
     * Should application use hockey app crash reporting
     *
     * @return true if settings are valid  ant application supports it,
     *         false otherwise
     */
    private boolean shouldUseHockeyAppReporting() {
        return isHockeyAppReportingConfigurationValid()
               && isHockeyAppReportingSupported();
    }

    /**
     * Check is there is previous application crash happen, and process it
     * report about it to hockey app, if application set up for crash reporting
     */
    private void processApplicationCrashIfExists() {
        // Registers with the HockeyApp CrashManager, which deals with crash reports left from an
        // earlier run.
        if (shouldUseHockeyAppReporting()) {
            CrashManager.register(this, mWsiApp.getHockeyAppId(),
                                        new WSICrashManagerListener(mTag));
        }
    }

    /**
     *
     * @return Id of screen managed by the activity
     */
    abstract public int getScreenId();

    /**
     * {@inheritDoc}
     */
    public Navigator getNavigator() {
        return mNavigator;
    }

    @Override
    public WSIAppSettingsManager getSettingsManager() {
        return mWsiApp.getDataLayerAccessor().getSettingsManager();
    }

    @Override
    public IAnalyticsProvider getAnalyticsProvider() {
        return mWsiApp.getAnalyticsProvider();
    }

    @Override
    public WSIAppGamificationProvider getGamificationProvider() {
        return mWsiApp.getGamificationProvider();
    }

    @Override
    public LocationManager getLocationManager() {
        return mWsiApp.getDataLayerAccessor().getLocationManager();
    }

    @Override
    public MRSSDataProvider getMediaRSSDataProvider() {
        return mWsiApp.getDataLayerAccessor().getMediaRSSDataProvider();
    }

    @Override
    public RSSDataProvider getRSSDataProvider() {
        return mWsiApp.getDataLayerAccessor().getRSSDataProvider();
    }

    @Override
    public SurveysManager getSurveysManager() {
        // The base class has no surveys manager; subclasses that have one override this.
        return null;
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return null;
    }

    @Override
    public void onNavigation(int screenId) {
        if(MapConfigInfo.DEBUG) {
            Log.d(mTag, "onNavigation: destination = " + screenId);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Marks that this activity launched another screen; onStart clears the flag again.
        mExternalScreenStarted = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        mExternalScreenStarted = true;
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        mExternalScreenStarted = true;
        super.startActivity(intent);
    }

    /**
     * Override in subclasses for restoring internal state
     * during onCreate() when a saved state exists
     *
     * @param savedInstanceState
     */
    protected void restoreStateOnCreate(Bundle savedInstanceState) {}

    /**
     * Override in subclasses to manage WSIApp components,
     * like SettingsManager, location manager
     */
    protected void initComponents() {
        // Must run before anything reads mWsiApp; onCreate calls this first, even before
        // super.onCreate.
        mWsiApp = (WSIApp) getApplication();

        mNavigator.registerNavigationListener(this);
    }

    /**
     * @return layout resource id to be used in setContentView
     */
    abstract protected int getContentViewLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that mWsiApp and the navigator listener are ready for any
        // fragments that super.onCreate restores.
        initComponents();

        super.onCreate(savedInstanceState);

        setContentView(getContentViewLayoutId());

        if (null != savedInstanceState) {
            // Subclass state is restored before the navigator's own state.
            restoreStateOnCreate(savedInstanceState);
            mNavigator.onRestoreInstanceState(savedInstanceState);
        }

        // add hockey app listener only for debug builds
        if(AppConfigInfo.DEBUG && shouldUseHockeyAppReporting()) {
            // The update checker is registered only in debug builds, and onDestroy unregisters it
            // under the same condition.
            UpdateManager.register(this, mWsiApp.getHockeyAppId());
        }

        processApplicationCrashIfExists();
    }

    /**
     * Override this method to provide some launch intent data processing
     * functionality in child classes
     */
    protected void processLaunchIntent(){}

    @Override
    protected void onResume() {
        if(MapConfigInfo.DEBUG) Log.d(mTag, "onResume");

        super.onResume();

        if (getGamificationProvider()!= null) getGamificationProvider().onActivityResumed(this);
        processLaunchIntent();
    }

    @Override
    protected void onPause() {
        if(MapConfigInfo.DEBUG) Log.d(mTag, "onPause");

        if (getGamificationProvider()!= null) getGamificationProvider().onActivityPaused(this);

        super.onPause();
    }

    protected void initDialogBuilders(){}

    @Override
    protected void onStart(){
        if(MapConfigInfo.DEBUG) Log.d(mTag, "onStart");

        initDialogBuilders();

        super.onStart();

        // The flag only lasts until this activity is started again.
        if (mExternalScreenStarted) {
            mExternalScreenStarted = false;
        }

        if (getAnalyticsProvider()!= null) getAnalyticsProvider().onStartSession(this);
        if (getGamificationProvider()!= null) getGamificationProvider().onActivityStarted(this);

        mNavigator.onActivityStarted();
    }

    @Override
    protected void onStop() {
        // The navigator is told before the rest of the stop handling runs.
        mNavigator.onActivityStopped();

        if(MapConfigInfo.DEBUG) Log.d(mTag, "onStop");

        super.onStop();
        if (getAnalyticsProvider()!= null) getAnalyticsProvider().onEndSession(this);
        if (getGamificationProvider()!= null) getGamificationProvider().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before destroy() so that tearing down the navigator does not
        // call back into this activity.
        mNavigator.unregisterNavigationListener(this);
        mNavigator.destroy();

        // unregister hockey listener
        if(AppConfigInfo.DEBUG && shouldUseHockeyAppReporting()) {
            UpdateManager.unregister();
        }

        if(MapConfigInfo.DEBUG) Log.d(mTag, "onDestroy");

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The navigator is paused before its state is saved; its state goes into the bundle after
        // the framework has written its own.
        mNavigator.onActivityPaused();
        super.onSaveInstanceState(outState);
        mNavigator.onSaveInstanceState(outState);
    }

    abstract protected Navigator createNavigator();

    @Override
    public void onBackPressed() {
        // The navigator's back stack gets the first chance to handle Back; the activity closes
        // only when that stack has nothing to pop.
        if (!mNavigator.popBackStack()) {
            super.onBackPressed();
        }
    }
}
