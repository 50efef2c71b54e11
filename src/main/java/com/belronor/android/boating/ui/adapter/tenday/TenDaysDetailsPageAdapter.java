/*
 * Pager adapter that inflates one ten-day detail page per position and binds it through a new day
 * adapter from the bar adapter. updateView stores the weather and notifies the pager.
 * setBarAdapter must be called before any page is created while weather is set.
 */
package com.belronor.android.boating.ui.adapter.tenday;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.AbstractWeatherPagerAdapter;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.intellicast.R;

public class TenDaysDetailsPageAdapter extends AbstractWeatherPagerAdapter {
	
	private WeatherInfo mWeatherInfo;
	private TenDayWeatherDetailsBarAdapter mBarAdapter;

	public TenDaysDetailsPageAdapter(LayoutInflater mLayoutInflater, int locationPageCount, WSIAppSettingsManager settingsManager) {

	    super(mLayoutInflater, locationPageCount, settingsManager);
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		final View view = mLayoutInflater.inflate(R.layout.fragment_ten_days_details, null);
		// Pages created before any weather arrives keep the layout's defaults.
		if (mWeatherInfo != null) {
			// The page position is used as the zero-based day number, so page 0 shows forecast key
			// 1.
			mBarAdapter.createDayAdapter(view).updateView(mWeatherInfo, position, mSettingsManager);
		}
		((ViewPager) collection).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the inflated view itself.
		return view == (View) object;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void updateView(WeatherInfo weatherInfo) {
		mWeatherInfo = weatherInfo;
		notifyDataSetChanged();		
	}

	/**
	 * Rejects null so instantiateItem can use the bar adapter without a check.
	 */
	public void setBarAdapter(TenDayWeatherDetailsBarAdapter adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("adapter can't be null");
		}
		mBarAdapter = adapter;
	}
	
}
