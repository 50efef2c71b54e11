// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.mediation.admob.AdMobExtras:
// targeting key/values sent with an ad request. Only the members the app calls.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	private final Bundle mExtras;

	public AdMobExtras(Bundle extras) {
		mExtras = (extras != null) ? new Bundle(extras) : null;
	}
}
