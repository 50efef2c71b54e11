/*
 * A pager screen whose pager adapter and weather adapter are built together. The weather adapter
 * is what the base class feeds with weather, and it pushes into the page adapter's pages. The
 * pager uses the page adapter both for its pages and as its page change listener.
 */
package com.belronor.android.boating.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.ui.adapter.now.CurrentConditionScreenPageAdapter;
import com.belronor.android.boating.ui.adapter.now.CurrentConditionScreenWeatherAdapter;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.intellicast.R;

/**
 * Current conditions screen: a two-page pager (summary, on this day in history) whose pages are
 * built by CurrentConditionScreenPageAdapter and fed through CurrentConditionScreenWeatherAdapter
 * with the skin's now-screen panel. The pages report their own gamification actions.
 */
public class CurrentConditionScreenFragment extends BoatingAppWeatherFragment {

    @Override
    protected int getScreenId() {
        // Destination id of this screen; dialogs are registered under the same id.
        return 14;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider)
                .initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected int getLayout() {
        return R.layout.current_condition_screen_fragment;
    }

    @Override
    protected int getViewForBackground() {
        // The pager view also receives the screen's background.
        return R.id.current_condition_screen_pager_view;
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View parent) {
        // One settings manager serves both adapters and supplies the skin's now-screen panel.
        final WSIAppSettingsManager settingsManager = mComponentsProvider.getSettingsManager();
        final ViewPager pager = (ViewPager) parent.findViewById(R.id.current_condition_screen_pager_view);

        final CurrentConditionScreenPageAdapter pageAdapter = new CurrentConditionScreenPageAdapter(
                getActivity().getLayoutInflater(), settingsManager);
        // the weather adapter registers itself with the page adapter, which needs it to build the
        // pages, so it is made before the pager gets the page adapter
        final CurrentConditionScreenWeatherAdapter weatherAdapter = new CurrentConditionScreenWeatherAdapter(
                pageAdapter, settingsManager.getSettings(BoatingAppSkinSettings.class).getNowScreenSkin(),
                settingsManager);
        // The page adapter also listens for page changes, so it knows when the pager moves to
        // another page.
        pager.setAdapter(pageAdapter);
        pager.setOnPageChangeListener(pageAdapter);

        // The weather adapter is returned, not the page adapter, because the base class sends
        // weather updates to whatever this returns.
        return weatherAdapter;
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        return ApplicationScreenDetails.CURRENT_SCREEN;
    }
}
