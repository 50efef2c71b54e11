/*
 * Base for pagers whose page count is fixed at construction. Subclasses inflate pages with the
 * shared inflater, read settings through the manager and implement updateView.
 */
package com.belronor.android.framework.app.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * Pager adapter of a fixed number of weather pages. updateView keeps the new weather and calls
 * notifyDataSetChanged; since every page reports POSITION_NONE, the pager then builds all its
 * pages again from the new data.
 */
public abstract class AbstractWeatherPagerAdapter extends PagerAdapter {

    protected final LayoutInflater mLayoutInflater;

    protected final WSIAppSettingsManager mSettingsManager;

    private final int mPageCount;

    public AbstractWeatherPagerAdapter(LayoutInflater layoutInflater, int pageCount,
                                       WSIAppSettingsManager settingsManager) {
        mLayoutInflater = layoutInflater;
        mPageCount = pageCount;
        mSettingsManager = settingsManager;
    }

    /**
     * Shows the weather on the pages.
     */
    public abstract void updateView(WeatherInfo weatherInfo);

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // With the default POSITION_UNCHANGED, pages already built would keep showing the old
        // weather after a data change.
        return POSITION_NONE;
    }

    /**
     * The context comes from the inflater, so pages are built against the same context the
     * inflater was made from.
     */
    protected Context getContext() {
        return mLayoutInflater.getContext();
    }
}
