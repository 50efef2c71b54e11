// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener: the callbacks an
// ad view reports its loading to. Only the members the app calls or overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
