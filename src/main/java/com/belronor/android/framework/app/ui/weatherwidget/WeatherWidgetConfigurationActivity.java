/*
 * Lets the user choose which forecast type a home-screen weather widget shows, and stores the
 * choice in the default shared preferences under a key built from a string prefix plus the widget
 * id. onCreate records the widget id and sets a cancelled result up front. It then either marks
 * the picker as ready or first launches the app's init screen for a result, and onActivityResult
 * either finishes or marks the picker as ready. onResumeFragments then calls init, which shows one
 * of two dialogs that initDialogBuilders registers with the navigator under ids 10020 and 10021.
 * Saving a changed choice sets RESULT_OK and sends one of two explicit broadcasts.
 */
package com.belronor.android.framework.app.ui.weatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ListDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.navigation.DefaultNavigator;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.WSIWeatherDataService;

/**
 * Activity for proper  setup/removing for app widget
 */
public abstract class WeatherWidgetConfigurationActivity extends WSIAppFragmentActivity {

    /**
     * Matches the init screen's result in onActivityResult.
     */
    private final static int REQUEST_CODE_STATION_CONFIG = 85;

    /**
     * ListView.getCheckedItemPosition also returns -1 when nothing is checked, so with no saved
     * value and no pick, OK saves nothing.
     */
    private final static int INVALID_POSITION = -1;

    protected final String mTag = getClass().getSimpleName();

    private WSIApp mWsiApp;

    /**
     * Read from the launching intent and appended to the preference key prefix, so each widget
     * keeps its own forecast type.
     */
    private int widgetId;
    /**
     * Carries the widget id extra and is reused for both the cancelled and the OK result.
     */
    private Intent resultData;
    /**
     * Set once the picker may be shown; it is not cleared afterwards, so each later
     * onResumeFragments calls init again.
     */
    private boolean mShowWidgetConfigureDialog = false;

    @Override
    public int getScreenId() {
        return 1019;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.wsi_empty_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onCreate: " + getIntent().getAction());
        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives INVALID_APPWIDGET_ID (0), which then becomes part of the
        // preference key like any other id.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        resultData = new Intent();
        resultData.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Setting the cancelled result first means any finish before saveConfigChange reports
        // failure to the widget host, which then does not keep a newly placed widget.
        setResult(RESULT_CANCELED, resultData);

        mWsiApp = (WSIApp) getApplication();

        // The picker is shown directly only when app initialisation is complete and no
        // authentication is required; otherwise the launcher activity is asked to run its init
        // screen and report back.
        if (mWsiApp.getInitGuardian().isInitialized() && !mWsiApp.getSecurity().requiresAuthentication()) {
            mShowWidgetConfigureDialog = true;
        } else {
            Intent configureStationOparation = new Intent(mWsiApp, mWsiApp.getLauncherActivityClass());
            configureStationOparation.setAction("wsi.intent.action.framework.app.LAUNCH_INIT_SCREEN_FOR_RESULT");
            startActivityForResult(configureStationOparation, REQUEST_CODE_STATION_CONFIG);
        }
    }

    @Override
    protected void initDialogBuilders() {
        // These ids are the same ones later passed to showDialog, dismissDialog and getDialog, so
        // a builder and its callers must agree on them.
        mNavigator.addDialogBuilder(createInitWidgetDeletedDialogBuilder(), 10020, getScreenId());
        mNavigator.addDialogBuilder(createInitWidgetConfigPreferencesUiDialogBuilder(), 10021, getScreenId());
    }

    @Override
    protected Navigator createNavigator() {
        return new DefaultNavigator(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppConfigInfo.DEBUG) {
            Log.i(mTag, "onActivityResult: req = " + requestCode + "; res = " + resultCode);
        }

        // A cancelled result from any request closes the activity and leaves RESULT_CANCELED in
        // place.
        if (resultCode == RESULT_CANCELED) {
            finish();

        } else if (requestCode == REQUEST_CODE_STATION_CONFIG) {
            // The dialog is not shown here; onActivityResult runs before the activity resumes, so
            // showing is left to onResumeFragments.
            mShowWidgetConfigureDialog = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        // Showing dialog fragments here, after the fragment state is restored, avoids committing
        // fragment transactions before the activity has resumed.
        super.onResumeFragments();
        if (mShowWidgetConfigureDialog) {
            init();
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Preferences UI ///////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    /**
     * perform initialization
     */
    private void init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent = getIntent();
        String prefsKey = getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId;

        // A fresh ACTION_APPWIDGET_CONFIGURE always reaches the picker, even though no value is
        // stored yet for the new widget id.
        if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())
                && !prefs.contains(prefsKey)) {
            // this is called when the user reconfigures an existing widget,
            // so if the settings are not there, then the widget has been deleted in the meantime
            showInitWidgetDeletedDialog();

        } else {
            showInitWidgetConfigPreferencesUiDialog();
        }
    }

    private void showInitWidgetDeletedDialog() {
        mNavigator.showDialog(10020);
    }

    private DialogFragmentBuilder createInitWidgetDeletedDialogBuilder() {
        // The OK button, a cancel and the back button all lead to finish, leaving the cancelled
        // result.
        AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                getApplicationContext(), mNavigator, 10020);

        builder.setTitle(R.string.weather_widget_forecast_option_title);
        builder.setCancelable(true);
        builder.setMessage(R.string.widget_deleted_message);
        builder.setPositiveButton(R.string.button_ok, mInitWidgetDeletedDialogOnPositiveBtnListener);
        builder.setOnDialogCanceledListener(mInitWidgetDeletedDialogOnCanceledListener);
        builder.setBackButtonListener(mInitWidgetDeletedDialogBackButtonClickListener);

        return builder;
    }

    private final View.OnClickListener mInitWidgetDeletedDialogOnPositiveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private final DialogFragmentBuilder.OnDialogCanceledListener mInitWidgetDeletedDialogOnCanceledListener = new DialogFragmentBuilder.OnDialogCanceledListener() {
        @Override
        public void onDialogCanceled() {
            finish();
        }
    };

    private final DialogFragmentBuilder.BackButtonListener mInitWidgetDeletedDialogBackButtonClickListener = new DialogFragmentBuilder.BackButtonListener() {
        @Override
        public boolean onBackButton() {
            // The dialog is dismissed explicitly before finishing, and true is returned from the
            // back handler.
            mNavigator.dismissDialog(10020);
            finish();
            return true;
        }
    };


    private void showInitWidgetConfigPreferencesUiDialog() {
        mNavigator.showDialog(10021);
    }

    private DialogFragmentBuilder createInitWidgetConfigPreferencesUiDialogBuilder() {
        ListDialogFragmentBuilder builder = DialogBuildersFactory.createListDialogFragmentBuilder(
                getApplicationContext(), mNavigator, 10021);

        // Names come out in enum declaration order, so a list position equals the type's ordinal;
        // saveConfigChange relies on this when it indexes values().
        String[] names = WeatherWidgetForecastType.getNames(getApplicationContext());

        String prefsKey = getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String savedValue = sp.getString(prefsKey, null);
        WeatherWidgetForecastType type = WeatherWidgetForecastType.getTypeByValue(getApplicationContext(), savedValue);
        // Example: a saved value equal to the DAILY key string resolves to DAILY, so row 1 starts
        // checked. No saved value gives -1, and an unmatched saved string falls back to HOURLY,
        // row 0.
        final int initialSelection = (savedValue == null) ? INVALID_POSITION : type.ordinal();

        builder.setTitle(R.string.weather_widget_forecast_option_title);
        builder.setCancelable(true);
        builder.setItems(
                new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.wsi_list_dialog_checked_item, R.id.wsi_list_dialog_checked_item, names),
                initialSelection,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
                        // do nothing
                    }
                });

        builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WSIDialogFragment dialog = mNavigator.getDialog(10021);
                // If the fragment under 10021 is not a list dialog, the click only logs in debug
                // builds, and the activity stays open.
                if (!dialog.isListDialogFragment()) {
                    if (AppConfigInfo.DEBUG) {
                        Log.e(mTag, "Error while obtaining dialog (DIALOG_INIT_WIDGET_CONFIG_PREFERENCES_UI)");
                    }

                } else {
                    ListView listView = dialog.asListDialogFragment().getListView();
                    int selection = listView.getCheckedItemPosition();
                    // A choice is saved only when it differs from the starting one. Confirming the
                    // same type just finishes, so the result stays RESULT_CANCELED.
                    if (initialSelection != selection) {
                        saveConfigChange(selection);
                    }

                    finish();
                }
            }
        });
        // Cancel, dialog cancellation and back all finish without saving.
        builder.setNegativeButton(R.string.button_cancel, mInitWidgetConfigPreferencesUiDialogOnNegativeVlickListener);
        builder.setOnDialogCanceledListener(mInitWidgetConfigPreferencesUiDialogOnCanceledListener);
        builder.setBackButtonListener(mInitWidgetConfigPreferencesUiDialogBackButtonListener);

        return builder;
    }

    private final View.OnClickListener mInitWidgetConfigPreferencesUiDialogOnNegativeVlickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private final DialogFragmentBuilder.OnDialogCanceledListener mInitWidgetConfigPreferencesUiDialogOnCanceledListener = new DialogFragmentBuilder.OnDialogCanceledListener() {
        @Override
        public void onDialogCanceled() {
            finish();
        }
    };

    private final DialogFragmentBuilder.BackButtonListener mInitWidgetConfigPreferencesUiDialogBackButtonListener = new DialogFragmentBuilder.BackButtonListener() {
        @Override
        public boolean onBackButton() {
            mNavigator.dismissDialog(10021);
            finish();
            return true;
        }
    };

    /**
     * selection must be a valid ordinal, from 0 to values().length - 1; it picks the value string
     * that is stored for this widget.
     */
    protected void saveConfigChange(int selection) {
        String key = getString(WeatherWidgetForecastType.values()[selection].getValueResId());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString(getString(R.string.weather_widget_forecast_pref_key_prefix) + widgetId, key);
        // commit writes synchronously, so the new value is stored before the result and broadcasts
        // below.
        editor.commit();

        // Returns the widget id with RESULT_OK so the host keeps the widget.
        setResult(RESULT_OK, resultData);

        Intent intent = getIntent();
        // The EDIT extra defaults to false when absent, so only an intent that sets it to true
        // counts as an edit.
        boolean edit = intent.getBooleanExtra("wsi.intent.action.framework.app.extra.EDIT", false);
        boolean singleWidgetAdded = WSIWeatherDataService.isSingleWidgetAdded(getApplicationContext());

        // A save counts as the first widget being added only when it is not an edit and
        // isSingleWidgetAdded reports true. Every other save sends the preferences-changed
        // broadcast instead.
        if (!edit && singleWidgetAdded) {
            // notify about first widget added
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "saveConfigChange: first app widget added");
            }

            // Both broadcasts are explicit intents aimed at receiver classes supplied by WSIApp.
            intent = new Intent(this, mWsiApp.getAppWidgetStatusReceiverClass());
            intent.setAction("wsi.intent.action.framework.app.WEATHER_WIDGET_ENABLED");
            sendBroadcast(intent);

        } else {
            intent = new Intent(this, mWsiApp.getConfigurationChangeListenerClass());
            intent.setAction("wsi.intent.action.framework.app.WIDGET_PREFERENCES_CHANGED");
            sendBroadcast(intent);
        }
    }
}
