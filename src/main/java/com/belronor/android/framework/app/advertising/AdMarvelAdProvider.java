/*
 * An AdProvider whose activation only logs the configured ad id and hides the controller's ad
 * holder, while deactivation shows the holder again. Each override calls the base class first, so
 * its own activation steps run before the visibility changes.
 */
package com.belronor.android.framework.app.advertising;

import android.util.Log;
import android.view.View;

import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.advertising.AdViewController.IllegalAdConfigException;
import com.belronor.android.framework.app.settings.advertising.Advertising;

/**
 * AdMarvel banner slot. The app carries no AdMarvel SDK, so no ad can be served: while active the
 * provider hides the ad holder, as NoAdProvider does, and restores it when deactivated. The ad ID
 * is still required, as for every configured ad.
 */
public class AdMarvelAdProvider extends AdProvider {

	public AdMarvelAdProvider(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
		// Any configuration check, and the IllegalAdConfigException it may throw, comes from the
		// base constructor; nothing is added here.
		super(ad, controller);
	}

	@Override
	protected void doActivate() {
		super.doActivate();
		Log.w(mTag, "doActivate :: no AdMarvel SDK, no ad for " + mAd.getId());
		// GONE rather than INVISIBLE, so the empty holder takes no layout space.
		mController.getAdHolder().setVisibility(View.GONE);
	}

	@Override
	protected void doDeactivate() {
		super.doDeactivate();
		// Undoes the GONE set in doActivate.
		mController.getAdHolder().setVisibility(View.VISIBLE);
	}
}
