/*
 * Drives the widget configuration activity and the widget provider through Robolectric the way the
 * home screen would, then checks what they leave behind in default shared preferences, in the
 * alarm manager and in component enabled states. Each test creates widget instances through the
 * shadow AppWidgetManager, opens the configuration activity with the widget ID, picks a list
 * position and confirms. After each step it idles the main looper so that posted work has run
 * before anything is asserted. Preference keys are built as a string resource prefix followed by
 * the widget ID. Update alarms are picked out by the action saved in their PendingIntent, so any
 * other alarms are ignored.
 */
package com.belronor.android.boating.ui.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.weather.BoatingWeatherDataService;
import com.belronor.android.boating.utils.BoatingAppConnectivityChangeBroadcastReceiverImpl;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.ui.dialogs.ListDialogFragment;
import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ShadowXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adding a weather widget: its configuration asks hourly or daily and keeps the choice for that
 * widget; with the status bar notification off, the first widget turns the update schedule on and
 * the removal of the last one turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoatingApp.class, shadows = ShadowXml.class)
public class WeatherWidgetConfigurationTest {

    /**
     * Positions in the forecast choice list; choose asserts that the list holds exactly two rows,
     * so 0 and 1 are the only valid values.
     */
    private static final int HOURLY = 0;
    private static final int DAILY = 1;

    private BoatingApp mApp;
    private AppWidgetManager mWidgetManager;
    private SharedPreferences mPrefs;

    /**
     * Idling right after fetching the application runs whatever the app's startup posted to the
     * main looper, so each test starts from a settled state.
     */
    @Before
    public void startApp() {
        mApp = (BoatingApp) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        mWidgetManager = AppWidgetManager.getInstance(mApp);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    }

    @Test
    public void eachWidgetKeepsTheForecastChosenForIt() {
        final int first = shadowOf(mWidgetManager).createWidget(WSIWeatherWidget2x2.class, R.layout.weather_widget_2x2_layout);
        final int second = shadowOf(mWidgetManager).createWidget(WSIWeatherWidget2x1.class, R.layout.weather_widget_2x1_layout);

        // Each widget is configured through its own activity instance, so the second choice must
        // not overwrite the value stored for the first widget.
        final Activity firstConfiguration = configure(first, HOURLY);
        final Activity secondConfiguration = configure(second, DAILY);

        assertConfigured(firstConfiguration, first);
        assertConfigured(secondConfiguration, second);
        // The stored values are the strings "hourly" and "daily", not the list positions; the null
        // default makes a missing key fail the comparison.
        assertEquals("hourly", mPrefs.getString(forecastKey(first), null));
        assertEquals("daily", mPrefs.getString(forecastKey(second), null));

        // reconfigured from the widget's button, the first one shows its choice checked and takes the new one
        final Intent edit = new Intent("wsi.intent.action.framework.app.CONFIGURE_WIDGET_" + first);
        // The edit extra marks a reconfiguration of an existing widget; these are the same extras
        // that a tap on the widget's configure button carries.
        edit.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first);
        edit.putExtra("wsi.intent.action.framework.app.extra.EDIT", true);
        final BoatingAppWeatherWidgetConfigurationActivityImpl reconfiguration = Robolectric
                .buildActivity(BoatingAppWeatherWidgetConfigurationActivityImpl.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 checked means the activity read the stored "hourly" for this widget ID and
        // preselected it.
        assertEquals(HOURLY, findChoices(reconfiguration).getListView().getCheckedItemPosition());
        choose(reconfiguration, DAILY);
        assertEquals("daily", mPrefs.getString(forecastKey(first), null));
        // Only the first widget's key changed; the second was already "daily" and has to stay so.
        assertEquals("daily", mPrefs.getString(forecastKey(second), null));
    }

    @Test
    public void firstWidgetStartsTheUpdateScheduleAndTheLastOneStopsIt() {
        // without the status bar notification only the widgets need the updates
        mApp.getDataLayerAccessor().getSettingsManager().getSettings(WSIAppNotificationSettings.class)
                .setUseStatusBarNotification(false);
        // Running the posted work lets the setting take effect before the baseline is checked: no
        // update alarms and the scheduler component disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(widgetUpdateAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(BoatingAppWidgetUpdateSchedulerImpl.class));

        final int widget = shadowOf(mWidgetManager).createWidget(WSIWeatherWidget2x2.class, R.layout.weather_widget_2x2_layout);
        configure(widget, HOURLY);

        // an update at once, then one every 30 minutes
        final List<ShadowAlarmManager.ScheduledAlarm> alarms = widgetUpdateAlarms();
        // For a first trigger at T, the single alarm (interval 0) fires at T and the repeating one
        // starts at T + 1800000 ms, thirty minutes later, and repeats every thirty minutes.
        assertEquals(2, alarms.size());
        assertEquals(0L, alarms.get(0).getIntervalMs());
        assertEquals(1800000L, alarms.get(1).getIntervalMs());
        assertEquals(alarms.get(0).getTriggerAtMs() + 1800000L, alarms.get(1).getTriggerAtMs());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, componentState(BoatingAppWidgetUpdateSchedulerImpl.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, componentState(BoatingAppConnectivityChangeBroadcastReceiverImpl.class));

        // the home screen removes the widget, the last one
        sendToWidget(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        sendToWidget(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

        assertTrue(widgetUpdateAlarms().isEmpty());
        assertFalse(mPrefs.contains(forecastKey(widget)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(BoatingAppWidgetUpdateSchedulerImpl.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, componentState(BoatingAppConnectivityChangeBroadcastReceiverImpl.class));
    }

    /** Adds the widget as the home screen does: its configuration opens, the user checks a choice and confirms. */
    private Activity configure(final int widgetId, final int choice) {
        // ACTION_APPWIDGET_CONFIGURE with the widget ID is what the home screen sends; setup()
        // takes the activity through create, start and resume so the choice dialog exists before
        // idling.
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        final BoatingAppWeatherWidgetConfigurationActivityImpl activity = Robolectric
                .buildActivity(BoatingAppWeatherWidgetConfigurationActivityImpl.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        choose(activity, choice);
        // The activity is returned so the caller can check its result after it has finished.
        return activity;
    }

    /**
     * Clicks the row at the given position, then the dialog's positive footer button; the idle
     * afterwards lets the choice be saved and the activity finish. getChildAt counts from the
     * first visible row, which matches the position here because both rows are visible.
     */
    private void choose(final Activity activity, final int choice) {
        final ListDialogFragment choices = findChoices(activity);
        final ListView list = choices.getListView();
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(choice), choice, list.getItemIdAtPosition(choice));
        choices.getView().findViewById(R.id.wsi_alert_dialog_fragment_footer_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first ListDialogFragment among the activity's fragments; throwing an
     * AssertionError with a message makes a missing dialog fail clearly instead of surfacing later
     * as a null.
     */
    private ListDialogFragment findChoices(final Activity activity) {
        for (Fragment fragment : ((BoatingAppWeatherWidgetConfigurationActivityImpl) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListDialogFragment) {
                return (ListDialogFragment) fragment;
            }
        }
        throw new AssertionError("no forecast choice shown");
    }

    /**
     * The result intent must carry the widget ID; the default of -1 makes a missing extra fail the
     * comparison.
     */
    private void assertConfigured(final Activity activity, final int widgetId) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    private String forecastKey(final int widgetId) {
        return mApp.getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId;
    }

    private void sendToWidget(final Intent intent) {
        // The explicit component delivers the broadcast only to the 2x2 provider, which hosts the
        // widget in these tests.
        mApp.sendBroadcast(intent.setComponent(new ComponentName(mApp, WSIWeatherWidget2x2.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int componentState(final Class<?> component) {
        // Reads the enabled setting recorded for the component in this app's package.
        return mApp.getPackageManager().getComponentEnabledSetting(new ComponentName(mApp, component));
    }

    /** Alarms that start the weather data service to update the widgets, the earliest first. */
    private List<ShadowAlarmManager.ScheduledAlarm> widgetUpdateAlarms() {
        // Collects only alarms whose saved intent has the widget update action, and asserts that
        // each one explicitly targets the weather data service.
        final List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        final AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            final Intent operation = shadowOf(alarm.operation).getSavedIntent();
            if ("wsi.intent.action.framework.app.UPDATE_WEATHER_WIDGET".equals(operation.getAction())) {
                assertNotNull(operation.getComponent());
                assertEquals(BoatingWeatherDataService.class.getName(), operation.getComponent().getClassName());
                result.add(alarm);
            }
        }
        // The sort uses ScheduledAlarm's ordering by trigger time, so index 0 is the immediate
        // update and index 1 the repeating one.
        Collections.sort(result);
        return result;
    }
}
