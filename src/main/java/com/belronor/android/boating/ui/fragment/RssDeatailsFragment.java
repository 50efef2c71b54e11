/*
 * Shows one RSS article inside the app in a WebView and sends later link taps to an outside app
 * through a confirmation dialog. onStart reads the url and title arguments, loads the page and
 * reports the opening to the analytics provider. onStop halts an unfinished load and marks it so
 * that the next onStart reloads the page. The inner WebViewClient keeps the shared finished flag
 * and a load counter, and together they decide whether a navigation is part of a load in progress
 * or a user tap. The tapped URL is held in mOpenPageDialogUrl, saved across recreation, and read
 * by the dialog's OK listener when it is clicked.
 */
package com.belronor.android.boating.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.intellicast.R;

public class RssDeatailsFragment extends BoatingAppFragment{

	private WebView	 detailsView;
	private ProgressBar detailsLoadingIndicator;

	private static final String KEY_OPEN_PAGE_DIALOG_URL = "key_open_page_dialog_url";

	/**
	 * Delay in milliseconds that is handed to the base fragment for the screen-start gamification
	 * action.
	 */
	private static final long ON_SCREEN_START_GAMIFICATION_ACTION_DELAY = 3000;

    /**
     * URL of the link last tapped in the page. The dialog's OK listener reads it at click time,
     * and it is kept in the saved state under KEY_OPEN_PAGE_DIALOG_URL.
     */
    private String mOpenPageDialogUrl;

	/**
	 * Set true by onPageFinished and false by onPageStarted. onStart skips the reload when it is
	 * true for the same URL, and onStop only halts loading while it is false.
	 */
	protected boolean finished;
	/**
	 * Set by onStop when a load was cut short, so that the next onStart shows the spinner and
	 * forces a reload.
	 */
	private boolean stopped;
	private String lastTitle;
	/**
	 * URL and title of the page last loaded by onStart, compared with the arguments on the next
	 * start.
	 */
	private String lastUrl;

	@Override
	protected int getScreenId() {
		return 1002;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending link URL here too, so the dialog's OK button still has a URL after
        // the fragment is recreated.
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
	protected void initDialogBuilders() {

    	WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider)
    		.initDialogFragmentBuilders(getScreenId());

        // Registers the open-page dialog under id 10015 for this screen. showOpenPageDialog later
        // fetches this same builder by id and updates its URL before showing it.
        mComponentsProvider.getNavigator().addDialogBuilder(
                createOpenPageDialogBuider(mOpenPageDialogUrl),
                10015,
                getScreenId());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_rss_details;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_OPEN_PAGE_DIALOG_URL, mOpenPageDialogUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            mOpenPageDialogUrl = savedInstanceState.getString(KEY_OPEN_PAGE_DIALOG_URL);
        }
    }

    @Override
    protected WSIGamificationAction getGamificationActionForScreenStart() {
        return WSIGamificationAction.CLICK_ON_A_BLOG_ARTICLE;
    }

	@Override
	protected long getOnScreenStartedGamificationActionDelay() {
		return ON_SCREEN_START_GAMIFICATION_ACTION_DELAY;
	}

    @Override
    public void onStart() {
        super.onStart();

        // A load cut short by onStop is restarted. Clearing finished makes the check below reload
        // even when the URL is unchanged.
        if(stopped){
    		showProgress();
    		finished = false;
    		stopped = false;
    	}
        String url = getArguments().getString("rss_details_url");
        String title = getArguments().getString("rss_details_title");
        if(url != null) {//take into account null url parameter
        	// Reloads unless the same URL has already finished loading. Example: after a full load
        	// and a return to this screen, finished is true and the URL matches, so nothing is
        	// reloaded or reported again. With a new URL, or after an interrupted load, the page
        	// is loaded and the opening is sent to analytics again.
        	if(!(finished && url.equals(lastUrl)) ) {
        		lastUrl = url;
        		lastTitle = title;
        		prepareDetailsView(url);

        		// fire page view to analytics provider
        		IAnalyticsProvider analyticsProvider = mComponentsProvider.getAnalyticsProvider();

        		if(analyticsProvider != null){
        			analyticsProvider.onRSSItemOpened(lastUrl, lastTitle);
        		}
        	}
        }
    }

    @Override
	public void onStop() {
		super.onStop();
		// Only an unfinished page is halted. A finished page is left as it is, so the next onStart
		// can skip the reload.
		if(!finished) {
			stopped = true;
			//stop loading current page - it will help to prevent usage of CPU and Network trafic
			detailsView.stopLoading();
		}
	}

	@Override
    protected void generateContentLayoutParams(){
    	mLayoutParams = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT,
    			RelativeLayout.LayoutParams.MATCH_PARENT);

    	// Fills the parent below the top control bar.
    	mLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_controll_bar);
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {

    	detailsView = (WebView)content.findViewById(R.id.rss_details_view);
        detailsLoadingIndicator = (ProgressBar)content.findViewById(R.id.rss_details_loading_indicator);

        // Installs the client that drives the spinner and the link dialog. It has to be in place
        // before a page loads for either of these to apply.
        configureWebView();
        initBackButton(content);
    }

    private void initBackButton(View content){
        View backButton = content.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mComponentsProvider.getNavigator().popBackStack();
			}
		});
    }

    private void configureWebView() {
        detailsView.setWebViewClient(new RSSDetailsWebViewClient());

        WebSettings webSettings = detailsView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Saving of passwords and form data is turned off, while JavaScript and DOM storage are
        // turned on for the article pages.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
    }

    private void prepareDetailsView (String url){
    	//load URL
    	detailsView.loadUrl(url);
    }

	@Override
	public int getEnterAnimation() {
		return R.anim.slide_in_from_right;
	}

	@Override
	public int getExitAnimation() {
		return R.anim.slide_out_to_right;
	}

	@Override
    public IApplicationScreenDetails getScreenDetails() {
        // The raw screen name is set on the shared RSS_DETAILS constant once, on the first
        // request, and reused afterwards.
        if (!ApplicationScreenDetails.RSS_DETAILS.isScreenRawNameSet()) {
            ApplicationScreenDetails.RSS_DETAILS.setScreenRawName("RSS Item Details");
        }
        return ApplicationScreenDetails.RSS_DETAILS;
    }

    /**
     * Counts page starts since the last finish. A navigation request that arrives while the count
     * is zero, with no load running, is treated as a user tapping a link.
     */
    class RSSDetailsWebViewClient extends WebViewClient{

			private int pageStarted = 0;

			@Override
			public void onPageFinished(WebView view, String url) {
				finished = true;
				hideProgress();
				// Resetting to zero after each finish marks the page as idle, so the next
				// navigation request opens the dialog instead of loading.
				pageStarted = 0;
			} ;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				finished = false;
				showProgress();
				// Redirects and further starts before a finish keep the count above zero, so those
				// navigations load in the WebView.
				pageStarted++;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean showPageStandardWay = true;
				if(pageStarted==0) { //possible case if user click on the link to open it
		    		showOpenPageDialog(url);
		    		showPageStandardWay = false;
		    	}
				// Returning true cancels the WebView load and leaves the link to the dialog.
				// Otherwise the default client result, false, lets the WebView load the URL
				// itself.
				return showPageStandardWay ? super.shouldOverrideUrlLoading(view, url) : true;
			}

	};

    protected void hideProgress(){
    	detailsLoadingIndicator.setVisibility(View.INVISIBLE);
    }

    protected void showProgress(){
    	detailsLoadingIndicator.setVisibility(View.VISIBLE);
    }

    private void showOpenPageDialog(String url){
        DialogFragmentBuilder builder = mComponentsProvider.getNavigator().getBuilder(
                10015, getScreenId());
        // The dialog is shown only when an alert builder is registered under 10015 for this
        // screen; otherwise the tap does nothing.
        if (builder != null && builder.isAlertDialogFragmentBuilder()) {
            updateOpenPageDialogBuildParams(builder.asAlertDialogFragmentBuilder(), url);
            mComponentsProvider.getNavigator().showDialog(10015);
        }
    }

    private DialogFragmentBuilder createOpenPageDialogBuider(String url){
        AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                    mWsiApp,
                    mComponentsProvider.getNavigator(),
                    10015);

            builder.setMessage(R.string.rss_dialog_open_link_in_browser);
            builder.setCancelable(true);

            builder.setNegativeButton(com.belronor.android.framework.R.string.button_cancel, null);

            updateOpenPageDialogBuildParams(builder, url);

            return builder;
    }

    private void updateOpenPageDialogBuildParams(AlertDialogFragmentBuilder builder, String url) {
        // The URL is stored in the field rather than in the listener, so the one shared OK
        // listener always opens the most recently tapped link.
        mOpenPageDialogUrl = url;
        builder.setPositiveButton(R.string.button_ok, mOpenPageDialogPositiveBtnClickListener);
    }

    private final View.OnClickListener mOpenPageDialogPositiveBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the stored link with an ACTION_VIEW intent, which hands the URI to whichever
            // installed app handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mOpenPageDialogUrl)));
        }
    };
}
