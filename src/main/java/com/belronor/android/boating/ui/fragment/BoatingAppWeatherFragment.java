/*
 * Links a weather screen's lifecycle to the hosting activity. onAttach keeps the activity as the
 * appearance listener when it implements the interface, and onDetach drops it. Between onStart and
 * onStop the screen is registered as shown, so the activity's weather updates reach
 * onWeatherDataUpdated. That method stores the data and passes it, with the settings manager, to
 * the adapter built in initializeContent.
 */
package com.belronor.android.boating.ui.fragment;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapterHolder;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentAppearanceListener;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * Boating screen that shows weather through a WeatherViewAdapter. While the screen is started it
 * tells the activity (when that is a WeatherFragmentAppearanceListener) that it is on display, and
 * the activity hands it the weather updates.
 */
public abstract class BoatingAppWeatherFragment extends BoatingAppFragment implements WeatherViewAdapterHolder {

    private WeatherFragmentAppearanceListener mAppearanceListener;

    private WeatherViewAdapter mWeatherViewAdapter;

    protected WeatherInfo mWeatherData;

    /**
     * @param parent the screen's content
     * @return the adapter that shows the weather in the content
     */
    protected abstract WeatherViewAdapter initWeatherViewAdapter(View parent);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other activity hosts the screen without weather pushes; the null checks below cover
        // that.
        if (activity instanceof WeatherFragmentAppearanceListener) {
            mAppearanceListener = (WeatherFragmentAppearanceListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mAppearanceListener = null;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        // The subclass builds the adapter from the inflated content, so before this runs the
        // adapter is null.
        mWeatherViewAdapter = initWeatherViewAdapter(content);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration happens after super.onStart; the activity may call onWeatherDataUpdated
        // during this call with its latest weather.
        if (mAppearanceListener != null) {
            mAppearanceListener.onWeatherFragmentAppeared(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no update arrives after the screen begins stopping.
        if (mAppearanceListener != null) {
            mAppearanceListener.onWeatherFragmentDisappeared(this);
        }

        super.onStop();
    }

    @Override
    public WeatherViewAdapter getWeatherViewAdapter() {
        return mWeatherViewAdapter;
    }

    @Override
    public void onWeatherDataUpdated(WeatherInfo weatherData) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onWeatherDataUpdated");
        }

        // The data is kept even without an adapter, and a null update is stored and passed on as
        // it is.
        mWeatherData = weatherData;
        if (mWeatherViewAdapter != null) {
            mWeatherViewAdapter.update(weatherData, mComponentsProvider.getSettingsManager());
        }
    }
}
