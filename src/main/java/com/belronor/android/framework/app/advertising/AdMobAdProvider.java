/*
 * Shows a standard banner from the Google Mobile Ads library in the controller's ad holder while
 * this provider is active. validateAdConfig is run from the base constructor and builds the ad
 * request once. doActivate creates a fresh AdView, adds it to the holder at full width and a fixed
 * height, and loads that request. doDeactivate destroys the view, and onPause and onResume forward
 * to it around the base lifecycle calls.
 */
package com.belronor.android.framework.app.advertising;

import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.advertising.AdViewController.IllegalAdConfigException;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.UnitsConvertor;

public class AdMobAdProvider extends AdProvider {

	/**
	 * Fixed banner height given to addView, computed once when the class is first loaded.
	 */
	private static final int AD_MOB_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);

	protected final String mTag = this.getClass().getSimpleName();

	@SuppressWarnings("deprecation")
	private com.google.android.gms.ads.AdRequest mAdRequest;

	private com.google.android.gms.ads.AdView mAdMobAdView;

	public AdMobAdProvider(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
		super(ad, controller);
	}

	@Override
	protected void doActivate() {
		super.doActivate(); 

		mAdMobAdView = new com.google.android.gms.ads.AdView(mController.getHostingActivity());
        mAdMobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        mAdMobAdView.setAdUnitId(mAd.getId());
        mController.getAdHolder().addView(mAdMobAdView, LayoutParams.MATCH_PARENT, AD_MOB_BANNER_HEIGHT);

        mAdMobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            	Log.e(mTag, "doActivate :: failed to load ad and fallback " + mAd.getId());
            }
        });
        mAdMobAdView.loadAd(mAdRequest);
	}

	@Override
	protected void doDeactivate() {
		super.doDeactivate();

		if (mAdMobAdView != null) {
			mAdMobAdView.destroy();
		}
		mAdMobAdView = null;
	}


	@Override
	public void onPause() {
		mAdMobAdView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// resume runs after super.onResume because that call activates the provider, and
		// activation creates mAdMobAdView when the provider was inactive.
		mAdMobAdView.resume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		mAdMobAdView = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
		super.validateAdConfig();

		// Reached only after the base check passes, so an empty ad ID throws before any request is
		// built; this field has no initializer, which would otherwise overwrite it after the base
		// constructor.
		mAdRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
	}
}
