/*
 * Stands in for the master activity around a single content holder. The static managers made by
 * initComponents are what the screens get through the BoatingAppComponentsProvider methods, and
 * ScreensNavigator puts the hourly, now or reports fragment into the holder. Tests call
 * initComponents, build the activity, store a report in sWeather and call show;
 * onWeatherFragmentAppeared then hands that report to the screen. layOut can be called again after
 * a test updates a screen directly.
 */
package com.belronor.android.boating.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.utils.BoatingAppComponentsProvider;
import com.belronor.android.framework.app.ShippedSettings;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.gamification.WSIAppGamificationProvider;
import com.belronor.android.framework.app.location.Location;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.mrss.MRSSDataProvider;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.survey.SurveysManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapterHolder;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentAppearanceListener;
import com.belronor.android.framework.app.ui.navigation.AbstractNavigator;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPoint;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPointBuilder;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPointBuilderFactory;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherResponseParser;
import com.belronor.android.framework.utils.ProgressIndicatorController;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.intellicast.R;
import com.belronor.stubs.server.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

/**
 * Test activity that hosts the weather screens as the master activity does: it gives them the
 * settings manager built from the shipped configuration and a location manager, its navigator
 * places the screen of destinations 3, 14 and 15 in fragment_content_holder under the master
 * navigator's tags, and a screen that appears gets the weather the test has set.
 */
public class WeatherScreenHost extends FragmentActivity implements BoatingAppComponentsProvider,
        WeatherFragmentAppearanceListener {

    /**
     * Static so a test can reach and change the same settings the screens read, for example the
     * units system.
     */
    static WSIAppSettingsManager sSettingsManager;

    static LocationManager sLocationManager;

    /**
     * Set by the test before show; a screen that appears while it is still null receives null.
     */
    static WeatherInfo sWeather;

    private Navigator mNavigator;

    /**
     * Builds the components from the shipped configuration, with Boston the current place; the
     * app must be one whose start sequence is not run.
     */
    static void initComponents() {
        final BoatingApp app = (BoatingApp) RuntimeEnvironment.getApplication();
        // Settings come from the shipped configuration, which is why the reports screen starts in
        // English units.
        sSettingsManager = ShippedSettings.create(app);
        // Preferences go to a file of their own named "screens_test", opened with mode 0, which is
        // MODE_PRIVATE.
        sLocationManager = new LocationManager(app, app.getSharedPreferences("screens_test", 0),
                sSettingsManager, 1800000L);
        sLocationManager.setStationaryLocationAsCurrent(new Location("boston-ma", "Boston", "MA", "USA", "02110",
                42.3601, -71.0589, false));
        // Cleared so a report from an earlier test never reaches a new test's screens.
        sWeather = null;
    }

    /**
     * The weather report of a place as the weather provider asks the local server for it and
     * parses it.
     */
    static WeatherInfo report(LocalServer server, String locationId) throws Exception {
        final WeatherInfo info = new WeatherInfo();
        // Same request the weather provider sends, with the place ID in the path; the parser fills
        // info in place, and the filled object is returned.
        final String xml = ServerConnectivityUtils.loadResourceAsString(server.getBaseUrl()
                + "/services/200904-01/boating/Weather/Report/" + locationId + "?filter=1,2,3,4,10,9", "UTF-8");
        Xml.parse(xml, new WeatherResponseParser(info, null));
        return info;
    }

    /**
     * Shows a destination's screen and lays the window out at a phone's size.
     */
    Fragment show(int destination) {
        // Navigation only queues a fragment transaction; executePendingTransactions runs it now,
        // so the fragment is attached before layout and lookup.
        mNavigator.navigateTo(destination, null);
        getSupportFragmentManager().executePendingTransactions();
        layOut();
        // Returns the fragment in the content holder, which the caller casts to the screen class
        // it expects.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_content_holder);
    }

    void layOut() {
        // Idles first so work the screen posted while receiving weather has run before the views
        // are measured.
        Shadows.shadowOf(getMainLooper()).idle();
        final View root = getWindow().getDecorView();
        // Exact 480 by 800 pixel specs fix the size, so the layout the checks see does not depend
        // on the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout holder = new FrameLayout(this);
        holder.setId(R.id.fragment_content_holder);
        setContentView(holder);
        // Created after the holder exists, since the navigator puts its fragments into
        // fragment_content_holder.
        mNavigator = new ScreensNavigator(this);
    }

    @Override
    public void onWeatherFragmentAppeared(WeatherViewAdapterHolder weatherFragment) {
        weatherFragment.onWeatherDataUpdated(sWeather);
    }

    @Override
    public void onWeatherFragmentDisappeared(WeatherViewAdapterHolder weatherFragment) {
        // nothing to stop
    }

    @Override
    public WSIAppSettingsManager getSettingsManager() {
        return sSettingsManager;
    }

    @Override
    public LocationManager getLocationManager() {
        return sLocationManager;
    }

    @Override
    public Navigator getNavigator() {
        return mNavigator;
    }

    /**
     * The feed, analytics, gamification, survey and progress providers are not given here; a
     * screen that asks for one gets null.
     */
    @Override
    public RSSDataProvider getRSSDataProvider() {
        return null;
    }

    @Override
    public MRSSDataProvider getMediaRSSDataProvider() {
        return null;
    }

    @Override
    public IAnalyticsProvider getAnalyticsProvider() {
        return null;
    }

    @Override
    public WSIAppGamificationProvider getGamificationProvider() {
        return null;
    }

    @Override
    public SurveysManager getSurveysManager() {
        return null;
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return null;
    }

    /**
     * The master navigator's placing of the hourly (3), now (14) and reports (15) screens.
     */
    static class ScreensNavigator extends AbstractNavigator {

        ScreensNavigator(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected Set<DestinationEndPoint> initDestinationEndPoints() {
            // Registers endpoints for destinations 3, 14 and 15 only.
            final Set<DestinationEndPoint> structure = new HashSet<DestinationEndPoint>();
            final DestinationEndPointBuilder builder = DestinationEndPointBuilderFactory.createDestinationEndPointBuilder();
            structure.add(createDestinationEndPoint(builder, 3, null));
            structure.add(createDestinationEndPoint(builder, 14, null));
            structure.add(createDestinationEndPoint(builder, 15, null));
            return structure;
        }

        @Override
        protected Fragment chooseNext(int destination, FragmentManager fm, FragmentTransaction ft) {
            // Any destination other than 3 or 14 maps to the reports tag, e.g. 14 gives
            // "now_fragment" and 15 gives "reports_fragment".
            final String tag = destination == 3 ? "hourly_fragment" : destination == 14 ? "now_fragment"
                    : "reports_fragment";
            // A fragment already added under the tag is reused, so showing the same destination
            // twice adds no second fragment; only a missing one is created and added to the
            // transaction the navigator passes in.
            Fragment f = fm.findFragmentByTag(tag);
            if (f == null) {
                f = destination == 3 ? new HourlyForecastFragment() : destination == 14
                        ? new CurrentConditionScreenFragment() : new ReportsFragment();
                ft.add(R.id.fragment_content_holder, f, tag);
            }
            return f;
        }
    }
}
