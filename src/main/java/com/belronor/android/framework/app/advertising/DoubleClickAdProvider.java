/*
 * Shows a publisher banner from the Google Mobile Ads library while this provider is active. The
 * request is built once in validateAdConfig, called from the base constructor. doActivate creates
 * a PublisherAdView centered in the holder at full width and fixed height, sets its unit ID and
 * banner size, and loads the request. doDeactivate destroys it.
 */
package com.belronor.android.framework.app.advertising;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.UnitsConvertor;

public class DoubleClickAdProvider extends AdProvider {

	private static final int DOUBLECLICK_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);

	private com.google.android.gms.ads.doubleclick.PublisherAdRequest mAdRequest;

	private com.google.android.gms.ads.doubleclick.PublisherAdView mAdView;

	public DoubleClickAdProvider(Advertising ad, AdViewController controller) {
		super(ad, controller);
	}

	@Override
	protected void doActivate() {
		super.doActivate();
		mAdView = new com.google.android.gms.ads.doubleclick.PublisherAdView(mController.getHostingActivity());

		FrameLayout.LayoutParams googleAdViewLP = 
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DOUBLECLICK_BANNER_HEIGHT);
		googleAdViewLP.gravity = Gravity.CENTER;
		// The view is added to the holder before its unit ID and size are set, using FrameLayout
		// params so that it can be centered.
		mController.getAdHolder().addView(mAdView, googleAdViewLP);

		mAdView.setAdUnitId(mAd.getId());
		mAdView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);

		mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e(mTag, "doActivate :: failed to load ad and fallback " + mAd.getId());
			}
		});

		mAdView.loadAd(mAdRequest);

	}

	@Override
	protected void doDeactivate() {
		super.doDeactivate();
		if (mAdView != null) {
			mAdView.destroy();
		}
		mAdView = null;
	}

	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// resume runs after super.onResume because that call activates the provider and creates
		// mAdView when the provider was inactive.
		mAdView.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mAdView = null;
	}

	@Override
	protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
		super.validateAdConfig();

		// Built once and reused for every activation; it has no initializer, so the value set from
		// the base constructor survives.
		mAdRequest = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build();
	}
}
