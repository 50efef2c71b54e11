/*
 * Builds the 10-day screen in code: it inflates the portrait or landscape layout into the holder,
 * creates a days panel adapter and a chart pager adapter from the skin settings, and returns one
 * weather adapter that forwards updates and resets to both. It also points the details usage
 * tracker at this screen's navigator whenever the dialog builders are set up, and records each
 * resume as a showing of the list without details.
 */
package com.belronor.android.boating.ui.fragment;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.ui.adapter.tenday.TenDayChartPagerAdapter;
import com.belronor.android.boating.ui.adapter.tenday.TenDayWeatherBarAdapter;
import com.belronor.android.boating.ui.widget.PagerView;
import com.belronor.android.boating.utils.TenDayDetailsUsageTracker;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.intellicast.R;

/**
 * 10-day forecast screen (destination 2): the ten day panels (a tap opens that day's details,
 * destination 1000) above the pager of the temperature, precipitation, UV index and wind speed
 * charts. Upright the days come in two rows, on its side in one.
 */
public class TenDayForecastFragment extends BoatingAppWeatherFragment {

	/**
	 * Passed to the days panel adapter as the number of day panels.
	 */
	private static final int NUMBER_OF_DAYS = 10;

	@Override
	protected int getScreenId() {
		return 2;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_ten_day_forecast;
	}

	@Override
	protected int getViewForBackground() {
		// The same holder the orientation-specific layout is added to in initWeatherViewAdapter.
		return R.id.ten_day_forecast_holder;
	}

	@Override
	protected IApplicationScreenDetails getScreenDetails() {
		return ApplicationScreenDetails.TEN_DAYS_FORECAST;
	}

	@Override
	protected void initDialogBuilders() {
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider).initDialogFragmentBuilders(
				getScreenId());

		// the tip about the details is shown through this screen's navigator
		TenDayDetailsUsageTracker.getInstance().releaseNavigator();
		TenDayDetailsUsageTracker.getInstance().setNavigator(mComponentsProvider.getNavigator(), getActivity(),
				getScreenId());
	}

	@Override
	public void onResume() {
		// Every resume counts once, including returning from the details screen.
		super.onResume();
		// the list was shown: one more time the details were not asked for
		TenDayDetailsUsageTracker.getInstance().onFeatureNotInUse(getActivity());
	}

	@Override
	protected WeatherViewAdapter initWeatherViewAdapter(View parent) {
		final ViewGroup holder = (ViewGroup) parent.findViewById(R.id.ten_day_forecast_holder);
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The orientation is read once, when the adapter is built, and chooses both the layout and
		// the id of the days panel.
		final boolean landscape =
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Inflated with attachToRoot false and added by hand, so the holder's layout parameters
		// apply.
		final View content = inflater.inflate(landscape ? R.layout.fragment_ten_days_landscape
				: R.layout.fragment_ten_days_portrait, holder, false);
		holder.addView(content);

		final WSIAppSettingsManager settingsManager = mComponentsProvider.getSettingsManager();
		final BoatingAppSkinSettings skin = settingsManager.getSettings(BoatingAppSkinSettings.class);

		// Each layout names its days panel differently, so the id must follow the same orientation
		// check as the layout.
		final View daysPanel = content.findViewById(landscape ? R.id.weather_bar_days_landscape : R.id.weather_bar_days);
		final TenDayWeatherBarAdapter weatherBarAdapter = new TenDayWeatherBarAdapter(daysPanel,
				skin.getTenDayPanelSkin(), skin.getTempLimit10MinSkin(), skin.getTempLimit10MaxSkin(),
				skin.getPrecipitationPercentsSkin(), skin.getDayOfWeekText10DaysSkin(), NUMBER_OF_DAYS,
				mComponentsProvider.getNavigator());

		final TenDayChartPagerAdapter chartPagerAdapter = new TenDayChartPagerAdapter(inflater,
				(PagerView) content.findViewById(R.id.ten_day_forecast_chart_pager), settingsManager);

		// Both inner adapters are captured here, so every update or reset goes to the days panel
		// and the charts together.
		return new WeatherViewAdapter() {
			@Override
			protected void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
				weatherBarAdapter.update(weatherInfo, settingsManager);
				// The charts take only the weather, not the settings manager, which they were
				// given when built.
				chartPagerAdapter.updateView(weatherInfo);
			}

			@Override
			public void reset() {
				super.reset();
				weatherBarAdapter.reset();
				// null is passed to the charts in place of weather data, while the days panel has
				// its own reset.
				chartPagerAdapter.updateView(null);
			}
		};
	}
}
