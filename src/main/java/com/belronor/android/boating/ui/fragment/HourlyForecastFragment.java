/*
 * Hourly forecast screen. Its weather adapter is a HourlyWeatherListAdapter that builds rows into
 * the hourly table view, styled by the skin's hourly header and content panels and limited to
 * NUMBER_OF_HOURS rows. Updates reach the adapter through the base class, and dialogs are
 * registered with the shared master dialog provider under screen id 3.
 */
package com.belronor.android.boating.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.ui.adapter.hourly.HourlyWeatherListAdapter;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.intellicast.R;

/**
 * Hourly forecast screen: the coming hours in three day tables (today, tomorrow, the day after),
 * laid out by HourlyWeatherListAdapter with the skin's hourly header and content panels.
 */
public class HourlyForecastFragment extends BoatingAppWeatherFragment {

    /**
     * Rows shown: the weather report's hourly forecast holds 48 hours from the next full hour,
     * which always fall within the three day tables.
     */
    private static final int NUMBER_OF_HOURS = 48;

    @Override
    protected int getScreenId() {
        // Destination id of this screen; the dialog builders use the same id.
        return 3;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider)
                .initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_hourly_forecast;
    }

    @Override
    protected int getViewForBackground() {
        // The screen's background is drawn on the background holder, not on the table.
        return R.id.background_holder;
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View parent) {
        // Both panel skins come from the same skin settings object, read once when the adapter is
        // built.
        final BoatingAppSkinSettings skin = mComponentsProvider.getSettingsManager().getSettings(
                BoatingAppSkinSettings.class);

        // The adapter builds its rows into the hourly table view and receives the row limit from
        // NUMBER_OF_HOURS.
        return new HourlyWeatherListAdapter((ViewGroup) parent.findViewById(R.id.hourly_screen_table),
                skin.getHourlyHeaderPanelSkin(), skin.getHourlyContentPanelSkin(), NUMBER_OF_HOURS);
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        return ApplicationScreenDetails.HOURLY_FORECAST;
    }
}
