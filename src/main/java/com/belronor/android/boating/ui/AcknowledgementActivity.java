/*
 * Handles a launch that carries an alert-visible flag in its intent extra. It never shows content
 * of its own; instead it decides in onStart where to send the user. It looks through the running
 * tasks for one whose base activity is MasterActivity or SplashScreen. If the flag is false, it
 * starts the app normally. If the flag is true and the app is already running, it reopens that
 * activity with the open-alert action. If the flag is true and the app is not running, it shows a
 * list dialog offering to start the app or to acknowledge the alert. Every path that leaves the
 * activity calls finish, so it never stays on the back stack.
 */
package com.belronor.android.boating.ui;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ListDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.navigation.DefaultNavigator;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.intellicast.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcknowledgementActivity extends BoatingAppFragmentActivity {

    private static final String                TAG                                      = AcknowledgementActivity.class
                                                                                            .getSimpleName();

    // Base activities of tasks that belong to the application
    private static final Map<String, Class<?>> APP_TASK_BASE_ACTIVITIES                 = new HashMap<String, Class<?>>();

    /**
     * Saves mIsAlertVisible across recreation so the dialog builder can be rebuilt with the same
     * list items.
     */
    private static final String                KEY_IS_ALERT_VISIBLE                     = "key_is_alert_visible";

    static {
        // The map is keyed by fully qualified class name because getApplicationTaskActivity
        // matches it against baseActivity.getClassName().
        APP_TASK_BASE_ACTIVITIES.put(MasterActivity.class.getName(), MasterActivity.class);
        APP_TASK_BASE_ACTIVITIES.put(SplashScreen.class.getName(), SplashScreen.class);
    }

    /**
     * Set from the intent only when the dialog is shown, or restored from saved state; onStart
     * reads the intent directly.
     */
    private boolean                            mIsAlertVisible                          = false;

    /**
     * Cancel in the dialog closes the activity without starting the app or acknowledging anything.
     */
    private final View.OnClickListener         mWeatherAlertNotificationDialogOnNegativeBtnClickListener = new View.OnClickListener() {

                                                                                            @Override
                                                                                            public void onClick(
                                                                                                    View v) {
                                                                                                finish();
                                                                                            }
                                                                                        };

    /**
     * Dismissing the dialog also finishes the activity, so an invisible activity is never left
     * behind.
     */
    private final DialogFragmentBuilder.OnDialogCanceledListener mWeatherAlertNotificationDialogOnCanceledListener = new DialogFragmentBuilder.OnDialogCanceledListener() {

                                                                                            @Override
                                                                                            public void onDialogCanceled() {
                                                                                                finish();
                                                                                            }
                                                                                        };

    @Override
    public int getScreenId() {
        return 1015;
    }

    @Override
    protected int getContentViewLayoutId() {
        // An empty layout is enough, because the only visible UI is the dialog.
        return R.layout.wsi_empty_layout;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_ALERT_VISIBLE, mIsAlertVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Guarded because the saved bundle may be null; in that case the field keeps its default
        // of false.
        if (savedInstanceState != null) {
            mIsAlertVisible = savedInstanceState.getBoolean(KEY_IS_ALERT_VISIBLE);
        }
    }

    @Override
    protected void initDialogBuilders() {
        // The dialog id 10018 and getScreenId() must match those used in
        // showWeatherAlertNotificationDialog, or getBuilder finds no builder and nothing is shown.
        mNavigator.addDialogBuilder(createWeatherAlertNotificationDialogBuilder(mIsAlertVisible),
                                    10018,
                                    getScreenId());
    }

    @Override
    protected Navigator createNavigator() {
        return new DefaultNavigator(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final boolean isAlertVisible = isAlertVisible();
        // A count of Integer.MAX_VALUE asks for every running task, so any task of this app can be
        // found.
        final ActivityManager am = (ActivityManager) getApplication().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = null;
        try {
            // If the call throws, tasks stays null, getApplicationTaskActivity returns null, and
            // the app is treated as not running.
            tasks = am.getRunningTasks(Integer.MAX_VALUE);
        } catch (NullPointerException npe) {
            if (AppConfigInfo.DEBUG) {
                Log.e(mTag, "onStart :: null pointer exception due to internal Android defect", npe);
            }
        }

        // Returns the class of the first task in the returned list whose base activity is a key in
        // APP_TASK_BASE_ACTIVITIES, or null.
        final Class<?> appActivity = getApplicationTaskActivity(tasks);

        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, new StringBuilder().append("onStart: is alert visible '").append(isAlertVisible)
                                          .append("'; application activity '")
                                          .append((appActivity != null) ? appActivity.getName() : "")
                                          .append("'")
                                          .toString());
        }

        // With no alert, startApplication gets false; a null appActivity makes it target
        // SplashScreen.
        if (!isAlertVisible) {
            startApplication(false, appActivity);
            finish();
        } else if (appActivity != null) {
            startApplication(true, appActivity);
            finish();
        } else {
            // Reached only when the alert is visible and no app task was found, so the dialog
            // always gets both items.
            showWeatherAlertNotificationDialog(isAlertVisible);
        }
    }

    private void showWeatherAlertNotificationDialog(boolean isAlertVisible) {
        // Stored so a recreated activity rebuilds the builder with matching items.
        mIsAlertVisible = isAlertVisible;
        final DialogFragmentBuilder builder = mNavigator.getBuilder(10018, getScreenId());
        // The builder was built in initDialogBuilders from the field value at that time, so items
        // and listener are set again here from the current flag before showing. Nothing is shown
        // if the registered builder is missing or is not a list builder.
        if (builder != null && builder.isListDialogFragmentBuilder()) {
            builder.asListDialogFragmentBuilder()
                   .setItems(getItems(isAlertVisible), getDialogOnclickListener(isAlertVisible));
            mNavigator.showDialog(10018);
        }
    }

    private DialogFragmentBuilder createWeatherAlertNotificationDialogBuilder(boolean isAlertVisible) {
        // The title comes from the application name; the items and listener below depend on the
        // flag passed in.
        final ListDialogFragmentBuilder builder = DialogBuildersFactory.createListDialogFragmentBuilder(getBoatingApp(),
                                                                                                        mNavigator,
                                                                                                        10018);
        builder.setTitle(getBoatingApp().getAppName());
        builder.setItems(getItems(isAlertVisible), getDialogOnclickListener(isAlertVisible));
        builder.setNegativeButton(com.belronor.android.framework.R.string.button_cancel,
                                  mWeatherAlertNotificationDialogOnNegativeBtnClickListener);
        builder.setOnDialogCanceledListener(mWeatherAlertNotificationDialogOnCanceledListener);
        return builder;
    }

    private boolean isAlertVisible() {
        // The extra defaults to false when absent, which sends onStart down the plain start-app
        // path.
        return getIntent().getBooleanExtra("wsi.intent.action.framework.app.extra.ALERT_VISIBLE", false);
    }

    private Class<?> getApplicationTaskActivity(List<ActivityManager.RunningTaskInfo> tasks) {
        // Null or empty input returns null, and so does a list where no base activity matches.
        if (tasks != null && tasks.size() > 0) {
            for (ActivityManager.RunningTaskInfo t : tasks) {
                final String activityClass = t.baseActivity.getClassName();
                if (APP_TASK_BASE_ACTIVITIES.containsKey(activityClass)) {
                    return APP_TASK_BASE_ACTIVITIES.get(activityClass);
                }
            }
        }

        return null;
    }

    private String[] getItems(boolean isAlertVisible) {
        // Item order matters to the click listener: index 0 is start application and index 1,
        // present only when the alert is visible, is acknowledge.
        return isAlertVisible ? new String[] { getString(R.string.ack_start_application_item),
        getString(R.string.ack_acknowledge_alert_item) }
                : new String[] { getString(R.string.ack_start_application_item) };
    }

    private AdapterView.OnItemClickListener getDialogOnclickListener(final boolean isAlertVisible) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int item, long id) {

                // Item 0 always targets SplashScreen with the open-alert action, since
                // openedActivity is null.
                if (item == 0) {
                    startApplication(true, null);
                } else if (item == 1) {
                    // The captured flag is checked before sending the acknowledgement intent
                    // through the application object.
                    if (isAlertVisible) {
                        getBoatingApp().sendAlertAcknowledgementIntent();
                    }
                }
                // Any click, even on an unrecognised index, ends the activity.
                finish();
            }
        };
    }

    private void startApplication(boolean openAlert, Class<?> openedActivity) {
        final Intent startAppIntent = new Intent(getApplicationContext(),
                                                 (openedActivity == null) ? SplashScreen.class : openedActivity);
        // CLEAR_TOP removes the activities above the target when it already exists in its task, so
        // the user lands on that activity.
        startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (openAlert) {
            // This action is set only when openAlert is true; without it the target starts with no
            // action.
            startAppIntent.setAction("com.belronor.android.intellicast.OPEN_ALERT_NOTIFICATION");
        }
        // The intent is wrapped in an activity PendingIntent with request code 0 and no flags,
        // then handed to BoatingApp.sendPendingIntent.
        BoatingApp.sendPendingIntent(PendingIntent.getActivity(getApplicationContext(),
                                                               0,
                                                               startAppIntent,
                                                               0));
    }

    private BoatingApp getBoatingApp() {
        return (BoatingApp) getApplication();
    }

}
