// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest: a built, empty ad
// request. Only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

	/** The error code an ad view reports when no ad was served for a request. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
