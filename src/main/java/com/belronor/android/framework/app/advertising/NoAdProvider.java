/*
 * Hides the ad holder while active and shows it again on deactivation; it is built with a null ad,
 * and its config check accepts anything.
 */
package com.belronor.android.framework.app.advertising;

import android.view.View;

public class NoAdProvider extends AdViewController.AdProvider {
	
	public NoAdProvider(AdViewController controller) throws AdViewController.IllegalAdConfigException {
		super(null, controller);
	}

	@Override
	protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
	}

	@Override
	protected void doActivate() {
		super.doActivate();
		mController.getAdHolder().setVisibility(View.GONE);
	}

	@Override
	protected void doDeactivate() {
		super.doDeactivate();
		mController.getAdHolder().setVisibility(View.VISIBLE);
	}
}
