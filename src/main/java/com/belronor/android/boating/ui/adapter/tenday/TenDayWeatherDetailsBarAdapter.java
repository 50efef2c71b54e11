/*
 * Connects the ten-day details pager to the weather-update flow. Weather updates are forwarded to
 * the page adapter, which receives a back-reference to this object at construction. Through that
 * reference it can request per-day adapters built with the shared skins and a done handler.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.view.View;

import com.belronor.android.boating.app.settings.skin.TenDayDetailView;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.WeatherInfo;

public class TenDayWeatherDetailsBarAdapter extends WeatherViewAdapter {
	
	private TenDaysDetailsPageAdapter mDetailsAdapter;
	private TenDayDetailView mTenDayDetailSkin;
	private SimpleTextView mDayOfWeek10DayDetailSkin;
	private View.OnClickListener mDoneBtnListener;

	public TenDayWeatherDetailsBarAdapter(TenDaysDetailsPageAdapter detailsAdapter, 
			TenDayDetailView tenDayDetailSkin,
			SimpleTextView dayOfWeek10DayDetailSkin,
			final Navigator navigator) {
		mDetailsAdapter = detailsAdapter;
		// Registers this object with the page adapter, so the two hold references to each other.
		mDetailsAdapter.setBarAdapter(this);
		mTenDayDetailSkin = tenDayDetailSkin;
		mDayOfWeek10DayDetailSkin = dayOfWeek10DayDetailSkin;
		// Created once here and shared by every day adapter made in createDayAdapter; a tap pops
		// the navigator's back stack.
		mDoneBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigator.popBackStack();
			}
		};
	}

	@Override
	protected void updateView(WeatherInfo weatherInfo,
			WSIAppSettingsManager settingsManager) {
		// Only the weather data is forwarded; the settings manager is not passed on.
		mDetailsAdapter.updateView(weatherInfo);

	}
	
	public TenDayWeatherDetailsDayAdapter createDayAdapter(View view) {
		return new TenDayWeatherDetailsDayAdapter(view, mTenDayDetailSkin, 
				mDayOfWeek10DayDetailSkin, mDoneBtnListener);
	}

}
