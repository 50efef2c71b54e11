// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.doubleclick.PublisherAdView, a
// DoubleClick banner view. This one loads no ad: each loadAd tells the listener that no ad was
// served.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private AdSize[] mAdSizes;
	private String mAdUnitId;
	private AdListener mAdListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		// Any array is kept; the SDK rejects an empty one with IllegalArgumentException.
		mAdSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/** No ad is fetched; the listener, if any, hears ERROR_CODE_NO_FILL. */
	public void loadAd(PublisherAdRequest request) {
		if (mAdListener != null) {
			mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
