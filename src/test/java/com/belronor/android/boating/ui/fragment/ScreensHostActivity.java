/*
 * Hosts the app's screens under test through the main activity's own navigator. onCreate swaps the
 * content for a bare holder with the content-holder ID, and createNavigator supplies
 * BoatingAppMasterActivityNavigationManager. Each weather screen that appears then receives
 * whatever report a test stored in sWeatherInfo, and report builds that report from the
 * LocalServer with the app's parser.
 */
package com.belronor.android.boating.ui.fragment;

import android.os.Bundle;
import android.util.Xml;
import android.widget.FrameLayout;

import com.belronor.android.boating.ui.BoatingAppFragmentActivity;
import com.belronor.android.boating.ui.navigation.BoatingAppMasterActivityNavigationManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapterHolder;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentAppearanceListener;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.app.weather.WeatherResponseParser;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.intellicast.R;
import com.belronor.stubs.server.LocalServer;

/**
 * Test host of the main activity's screens: the main activity's navigator over a bare content
 * holder, handing the weather the test sets to each weather screen that comes on display, as the
 * main activity hands it the current location's weather.
 */
public class ScreensHostActivity extends BoatingAppFragmentActivity implements WeatherFragmentAppearanceListener {

	/**
	 * Shared with the tests: it must be set before the screen is navigated to, and a screen that
	 * appears while it is unset is handed null.
	 */
	static WeatherInfo sWeatherInfo;

	/**
	 * The place's weather report from the local server, parsed as the weather provider parses it.
	 */
	static WeatherInfo report(LocalServer server, String placeId) throws Exception {
		final WeatherInfo info = new WeatherInfo();
		Xml.parse(ServerConnectivityUtils.loadResourceAsString(server.getBaseUrl()
				+ "/services/200904-01/boating/Weather/Report/" + placeId + "?filter=1,2,3,4,10,9", "UTF-8"),
				new WeatherResponseParser(info, null));
		return info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces whatever content the base onCreate set, so fragments the navigator adds land in
		// this holder.
		final FrameLayout holder = new FrameLayout(this);
		holder.setId(R.id.fragment_content_holder);
		setContentView(holder);
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.wsi_empty_layout;
	}

	@Override
	protected Navigator createNavigator() {
		return new BoatingAppMasterActivityNavigationManager(this);
	}

	@Override
	public int getScreenId() {
		return 0;
	}

	@Override
	public void onWeatherFragmentAppeared(WeatherViewAdapterHolder weatherFragment) {
		// Called on every appearance, so a screen shown again gets the current sWeatherInfo rather
		// than its earlier report.
		weatherFragment.onWeatherDataUpdated(sWeatherInfo);
	}

	@Override
	public void onWeatherFragmentDisappeared(WeatherViewAdapterHolder weatherFragment) {
		// nothing to stop
	}
}
