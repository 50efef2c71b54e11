/*
 * Shows a web page for the UI-settings tab with id 9. That tab's parameters supply the URL to load
 * and a maximum link depth, and its title, when not empty, sets the screen title. getWebViewClient
 * builds a client that stops link navigation once the WebView history index reaches that depth.
 */
package com.belronor.android.boating.ui.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.ui.widget.ScreenTitleView;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.ui.Tab;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.fragment.BaseWebViewFragment;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.intellicast.R;

public class WebPageFragment extends BaseWebViewFragment {

	public static final String TAG = WebPageFragment.class.getSimpleName();

	private ScreenTitleView screenTitle;

	class WebPageWebViewClient extends BackButtonManagerWebViewClient {

		private final int maxLinkDepth;

		public WebPageWebViewClient(final int maxLinkDepth) {
			this.maxLinkDepth = maxLinkDepth;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// The back/forward list index serves as the depth, and the first loaded page is at
			// index 0.
			final int currentLinkDepth = view.copyBackForwardList()
					.getCurrentIndex();
			if (AppConfigInfo.DEBUG) {
				Log.d(WebPageFragment.TAG,
						"shouldOverrideUrlLoading: current history depth = "
								+ currentLinkDepth);
			}

			final boolean handled;
			// With maxLinkDepth 2, links work from index 0 and 1, but a tap at index 2 is
			// swallowed. With 0, the fallback passed to ParserUtils.intValue, every link on the
			// first page is blocked.
			if (currentLinkDepth >= maxLinkDepth) {
				if (AppConfigInfo.DEBUG) {
					Log.d(WebPageFragment.TAG,
							"shouldOverrideUrlLoading: maximum depth reached");
				}
				// Returning true tells the WebView the URL has been handled, so it doesn't
				// navigate.
				handled = true;
			} else {
				handled = super.shouldOverrideUrlLoading(view, url);
			}

			return handled;
		}

	}

	@Override
	protected int getScreenId() {
		return 9;
	}

	@Override
	protected void initDialogBuilders() {
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider).initDialogFragmentBuilders(
				getScreenId());
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_web_page;
	}

	@Override
	public IApplicationScreenDetails getScreenDetails() {
		return ApplicationScreenDetails.WEB_PAGE;
	}

	@Override
	protected void initializeContent(LayoutInflater inflater, View content) {
		// The base setup runs first, and the title view is looked up afterwards.
		super.initializeContent(inflater, content);
		screenTitle = (ScreenTitleView) content
				.findViewById(R.id.web_page_screen_title);
		updateScreenTitle();
	}

	@Override
	protected String getUrlToLoad() {
		return getWebTab().getParameter(
				getString(R.string.tab_params_url_key));
	}

	@Override
	protected WebViewClient getWebViewClient() {
		final Tab webTab = getWebTab();
		final int maxLinkDepth = ParserUtils.intValue(webTab
				.getParameter(getString(R.string.tab_params_max_link_depth_key)), 0);
		return new WebPageWebViewClient(maxLinkDepth);
	}

	private Tab getWebTab() {
		final Tab webTab = mComponentsProvider.getSettingsManager()
				.getSettings(WSIAppUiSettings.class).getTabs()
				.getTabById(9);
		return webTab;
	}

	private void updateScreenTitle() {
		final String title = getWebTab().getTitle();
		// An empty title keeps whatever the layout's title view already shows.
		if (!TextUtils.isEmpty(title)) {
			screenTitle.setTitle(title);
		}
	}

}
