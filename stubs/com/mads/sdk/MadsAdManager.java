// Stand-in for the MADS ad SDK's com.mads.sdk.MadsAdManager, which requests banners from the MADS
// server. This one sends nothing: every request is answered with no ad.
package com.mads.sdk;

import android.content.Context;
import android.graphics.Bitmap;

public class MadsAdManager {

	public MadsAdManager() {
	}

	/** Always answers RESULT_NO_AD. */
	public AdResponse requestAd(AdRequest request, Context context) {
		return new AdResponse(AdResponse.RESULT_NO_AD);
	}

	/** Fetches nothing: there is no image to give. */
	public Bitmap requestImage(String url, int timeout) {
		return null;
	}

	/**
	 * Empty here; the SDK fetches the tracking pixel from pixelUrl.
	 */
	public void requestTransparentPixelForTracking(String pixelUrl, int timeout) {
	}
}
