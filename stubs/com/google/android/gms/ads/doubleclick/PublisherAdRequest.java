// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.doubleclick.PublisherAdRequest:
// an ad request for DoubleClick, carrying the network extras the app adds. Only the members the app
// calls.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

	/** The error code a publisher ad view reports when no ad was served for a request. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private final AdMobExtras mNetworkExtras;

	private PublisherAdRequest(AdMobExtras networkExtras) {
		mNetworkExtras = networkExtras;
	}

	public static final class Builder {

		private AdMobExtras mNetworkExtras;

		public Builder addNetworkExtras(AdMobExtras networkExtras) {
			mNetworkExtras = networkExtras;
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(mNetworkExtras);
		}
	}
}
