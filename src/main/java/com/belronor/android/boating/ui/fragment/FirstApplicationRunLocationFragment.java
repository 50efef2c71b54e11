/*
 * Runs in the init screen's activity with two choices. One starts location search and waits for
 * code 2002; the other makes the phone's position home and current directly. Both lead to
 * onFirstHomeLocationSelected, which stores the flag and then ends the activity. onStart checks
 * the flag, so once it is stored the screen ends at once. Whether the activity returns RESULT_OK
 * or starts MasterActivity depends on the action of the intent that launched it.
 */
package com.belronor.android.boating.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.boating.ui.LocationSearchActivity;
import com.belronor.android.boating.ui.MasterActivity;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.intellicast.R;

/**
 * First run location selection, the second screen of the init screen (destination 1011). The user
 * enters a home location (LocationSearchActivity in first run mode, which answers 2002 once the
 * chosen location is home) or takes the phone's position as home. Either marks the first home
 * location selected in WSIAppUiSettings, after which this screen and later starts go straight on:
 * to the main activity, or, for a caller that launched the init screen for a result (the widget
 * configuration), back to that caller with RESULT_OK.
 */
public class FirstApplicationRunLocationFragment extends BoatingAppFragment {

    /**
     * Request code for the location search, matched in onActivityResult together with the 2002
     * result.
     */
    private static final int REQUEST_CODE_FIRST_RUN_LOCATION_SELECT = 1;

    /**
     * Result LocationSearchActivity gives when the chosen location became home.
     */
    private static final int RESULT_FIRST_RUN_LOCATION_SELECTED = 2002;

    /**
     * When the init screen was launched with this action, it hands back RESULT_OK instead of
     * opening the main activity.
     */
    private static final String ACTION_LAUNCH_INIT_SCREEN_FOR_RESULT =
            "wsi.intent.action.framework.app.LAUNCH_INIT_SCREEN_FOR_RESULT";

    private final View.OnClickListener mOnEnterLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
            // Puts the search into first run mode, which answers with 2002 when the chosen
            // location became home.
            intent.putExtra(LocationSearchActivity.FIRST_RUN_LOCATION_SELECT, true);
            startActivityForResult(intent, REQUEST_CODE_FIRST_RUN_LOCATION_SELECT);
        }
    };

    private final View.OnClickListener mOnUseCurrentLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final LocationManager locationManager = mComponentsProvider.getLocationManager();
            // the former home (the skin's default place, which has no coordinates) goes, as the
            // search path removes it
            if (!locationManager.isMobileLocationSetAsHome()) {
                // Skipped when the mobile location is already home, so it is not deleted as a
                // stationary location.
                locationManager.deleteStationaryLocation(locationManager.getHomeLocation());
            }
            // null makes the phone's position home
            locationManager.setHomeLocation(null);
            // The phone's position also becomes the current location, so the main screen opens on
            // it.
            locationManager.setMobileLocationAsCurrent();
            onFirstHomeLocationSelected();
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_first_start_location_selection;
    }

    @Override
    protected int getScreenId() {
        return 1011;
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        // the first run selection is not a screen reported to analytics
        return null;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        content.findViewById(R.id.first_start_enter_location_btn).setOnClickListener(mOnEnterLocationClickListener);
        content.findViewById(R.id.first_start_use_current_location_btn)
               .setOnClickListener(mOnUseCurrentLocationClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Covers a start after the selection was made, for example a relaunch of the init screen;
        // without it the user would be asked again.
        if (getUiSettings().isFirstHomeLocationSelected()) {
            finishInitScreen();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onActivityResult :: request = " + requestCode + ", result = " + resultCode);
        }

        // any other result (back from the search) leaves the user on this screen
        if (requestCode == REQUEST_CODE_FIRST_RUN_LOCATION_SELECT
                && resultCode == RESULT_FIRST_RUN_LOCATION_SELECTED) {
            // the main screen opens on the new home
            final LocationManager locationManager = mComponentsProvider.getLocationManager();
            // The search made the location home; it is also made current here before the flag is
            // stored.
            locationManager.setStationaryLocationAsCurrent(locationManager.getHomeLocation());
            onFirstHomeLocationSelected();
        }
    }

    private void onFirstHomeLocationSelected() {
        // The flag is stored before finishing, so every later start of the init screen goes
        // straight through onStart.
        getUiSettings().setFirstHomeLocationSelected();
        finishInitScreen();
    }

    /**
     * Ends the init screen: a caller waiting for its result gets RESULT_OK; otherwise the main
     * activity starts with the action and extras the init screen was started with (an alert
     * notification, a widget launch).
     */
    private void finishInitScreen() {
        final Activity activity = getActivity();
        // Stops a second result or MasterActivity launch when the activity is already finishing.
        if (activity.isFinishing()) {
            // ended already: the screen may start once more before the activity goes
            return;
        }
        final Intent launchIntent = activity.getIntent();

        if (ACTION_LAUNCH_INIT_SCREEN_FOR_RESULT.equals(launchIntent.getAction())) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            final Intent intent = new Intent(activity, MasterActivity.class);
            // The action is always copied; extras are copied only when there are some, since a
            // null bundle has nothing to add.
            intent.setAction(launchIntent.getAction());
            if (launchIntent.getExtras() != null) {
                intent.putExtras(launchIntent.getExtras());
            }
            startActivity(intent);
        }
        // Both branches end the init screen, so back does not return to it.
        activity.finish();
    }

    private WSIAppUiSettings getUiSettings() {
        return mComponentsProvider.getSettingsManager().getSettings(WSIAppUiSettings.class);
    }

    @Override
    protected boolean triggerAnalyticPageView() {
        // This screen never records an analytics page view, which matches its null screen details.
        return false;
    }
}
