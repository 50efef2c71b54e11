/*
 * Shows an ad as a web page, loading the ad's ID as a URL in a WebView with JavaScript on, zoom
 * and scroll bars off, and software rendering on newer API levels. A touch listener sets a flag
 * when the user lifts a finger on the ad. After that, the next resource the client sees is loaded
 * as the page in the same view, with the client detached first. onStart and each activation clear
 * the flag.
 */
package com.belronor.android.framework.app.advertising;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.advertising.AdViewController.IllegalAdConfigException;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.UnitsConvertor;

public class GenericHTMLAdProvider extends AdProvider {

	private static final int BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
	private WebView mWebAdView;
	/**
	 * Created once per provider and reused across activations; it reads and changes the provider's
	 * fields directly.
	 */
	private GenericHTMLAdProviderWebViewClientImpl mWebClient = new GenericHTMLAdProviderWebViewClientImpl(this);
	private WebChromeClient mWebChromeClient = new WebChromeClient(); 
	/**
	 * Set on ACTION_UP by the touch listener and read by the client's onLoadResource.
	 */
	private boolean mOpenAdvertising;

	private static class GenericHTMLAdProviderWebViewClientImpl extends WebViewClient {

		private GenericHTMLAdProvider mAdProvider;

		private GenericHTMLAdProviderWebViewClientImpl(GenericHTMLAdProvider adProvider) {
			mAdProvider = adProvider;
		}

		@Override 
		public void onLoadResource(WebView view, String url) { 

			if (mAdProvider.mOpenAdvertising){
				// Detaching the client first means later loads no longer reach this method, so the
				// redirect happens at most once until the next activation sets the client again.
				mAdProvider.mWebAdView.setWebViewClient(null);
				mAdProvider.mWebAdView.loadUrl(url);
			} 
			else { 
				super.onLoadResource (view, url); 
			}

		} 
	} 

	public GenericHTMLAdProvider(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
		super(ad, controller);
	}

	@Override
	public void onStart() {
		super.onStart();
		mOpenAdvertising = false;
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@SuppressWarnings("deprecation")
	@Override
	protected void doActivate() {
		super.doActivate();

		mWebAdView = new WebView(mController.getHostingActivity());
		mWebAdView.setWebViewClient(mWebClient);
		mWebAdView.setWebChromeClient(mWebChromeClient);

		WebSettings settings = mWebAdView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		
		// Render the ad web view in software
		if(Build.VERSION.SDK_INT > 11){
			mWebAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} 
		mWebAdView.loadUrl(mAd.getId());
		mWebAdView.setHorizontalScrollBarEnabled(false);
		mWebAdView.setVerticalScrollBarEnabled(false);
		mOpenAdvertising = false;
		mWebAdView.setWebViewClient(mWebClient);

		mWebAdView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getAction() equal to 1 is MotionEvent.ACTION_UP, the end of a tap.
				if(1 == event.getAction()){
					mOpenAdvertising = true;
				}
				// Returning false lets the WebView still handle the touch, so the page receives
				// the tap normally.
				return false;
			}
		});

		mController.getAdHolder().addView(mWebAdView, LayoutParams.MATCH_PARENT, BANNER_HEIGHT);
	}

	@Override
	protected void doDeactivate() {
		super.doDeactivate();
		// The view is only stopped here; the base deactivate removes it from the holder
		// afterwards.
		mWebAdView.stopLoading();
		mWebAdView = null;
	}
}
