/*
 * Reports weather screen. It supplies its layout, background view id and screen details, registers
 * dialog builders keyed by its own screen id, and builds a ReportsWeatherAdapter from the location
 * manager and the reports skin in the skin settings.
 */
package com.belronor.android.boating.ui.fragment;

import android.view.View;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.ui.adapter.reports.ReportsWeatherAdapter;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.intellicast.R;

public class ReportsFragment extends BoatingAppWeatherFragment {

    /**
     * Get Reports screen id
     *
     * @return Reports screen Id
     */
    @Override
    protected int getScreenId() {
        return 15;
    }

    @Override
    protected void initDialogBuilders() {
        // getScreenId keys the dialog builders, so changing the id changes which builders this
        // screen registers.
        final WSIMasterActivityDialogProvider dialogProvider = WSIMasterActivityDialogProvider.getInstance(mWsiApp,
                mComponentsProvider);

        dialogProvider.initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reports;
    }

    @Override
    protected int getViewForBackground() {
        return R.id.reports_screen_content_view;
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View parent) {
        // The reports skin is read from the skin settings each time the adapter is built, not kept
        // by this fragment.
        return new ReportsWeatherAdapter(parent, mComponentsProvider.getLocationManager(), mComponentsProvider
                .getSettingsManager().getSettings(BoatingAppSkinSettings.class).getReportsScreenSkin());
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        return ApplicationScreenDetails.REPORTS;
    }

}
