/*
 * Builds the day-by-day details: a ViewPager with one page per day plus a bar adapter wrapping the
 * page adapter, which is returned as the weather adapter the base fragment feeds with weather
 * data. Every start then moves the pager to the day passed in the fragment's arguments.
 */
package com.belronor.android.boating.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.ui.adapter.tenday.TenDayWeatherDetailsBarAdapter;
import com.belronor.android.boating.ui.adapter.tenday.TenDaysDetailsPageAdapter;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.intellicast.R;

/**
 * 10-day details (destination 1000, over the 10-day screen): one page a day, opened at the day
 * given under "ten_day_details_day_number" (0 for the first day); the done button goes back.
 */
public class TenDayForecastDetailsFragment extends BoatingAppWeatherFragment {

	/**
	 * The number of pages given to the page adapter, one per forecast day.
	 */
	private static final int NUMBER_OF_DAYS = 10;

	/**
	 * Set in initWeatherViewAdapter; onStart dereferences it.
	 */
	private ViewPager mDetailsPager;

	@Override
	protected int getScreenId() {
		return 1000;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_ten_day_forecast_details;
	}

	@Override
	protected IApplicationScreenDetails getScreenDetails() {
		return ApplicationScreenDetails.TEN_DAYS_DETAIL;
	}

	@Override
	protected void initDialogBuilders() {
		// Dialog builders are registered under this screen's id, 1000.
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider).initDialogFragmentBuilders(
				getScreenId());
	}

	@Override
	public int getEnterAnimation() {
		return R.anim.ten_day_details_appear;
	}

	@Override
	public int getExitAnimation() {
		return R.anim.ten_day_details_disappear;
	}

	@Override
	protected WeatherViewAdapter initWeatherViewAdapter(View parent) {
		final WSIAppSettingsManager settingsManager = mComponentsProvider.getSettingsManager();
		final BoatingAppSkinSettings skin = settingsManager.getSettings(BoatingAppSkinSettings.class);

		// The inflater comes from the parent view's context, so pages are inflated with that
		// context.
		final TenDaysDetailsPageAdapter pageAdapter = new TenDaysDetailsPageAdapter(
				LayoutInflater.from(parent.getContext()), NUMBER_OF_DAYS, settingsManager);
		// Only this adapter is returned, so weather updates reach the pages through it, since it
		// holds the page adapter.
		final TenDayWeatherDetailsBarAdapter barAdapter = new TenDayWeatherDetailsBarAdapter(pageAdapter,
				skin.getTenDayDetailViewSkin(), skin.getDayOfWeekText10DayDetailViewSkin(),
				mComponentsProvider.getNavigator());

		mDetailsPager = (ViewPager) parent.findViewById(R.id.ten_day_details_pager);
		// The pager shows the pages that are also reached through the bar adapter.
		mDetailsPager.setAdapter(pageAdapter);

		return barAdapter;
	}

	@Override
	public void onStart() {
		super.onStart();

		// the navigator puts the tapped day in the arguments each time it shows this screen
		final Bundle arguments = getArguments();
		if (arguments != null) {
			// No scroll animation is used, and a missing key gives 0, the first day; ViewPager
			// clamps an index past the last page to the last page.
			mDetailsPager.setCurrentItem(arguments.getInt("ten_day_details_day_number", 0), false);
		}
	}
}
