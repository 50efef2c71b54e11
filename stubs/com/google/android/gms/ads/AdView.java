// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView, a banner view. This
// one loads no ad: each loadAd tells the listener that no ad was served.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/** No ad is fetched; the listener, if any, hears ERROR_CODE_NO_FILL. */
	public void loadAd(AdRequest request) {
		// No check here; the SDK throws IllegalStateException for unset size or unit id.
		if (mAdListener != null) {
			mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
