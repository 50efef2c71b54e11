/*
 * Boating settings manager that swaps in boating skin settings. It also registers the map settings
 * under the BoatingAppSkinSettings interface.
 */
package com.belronor.android.boating.app.settings;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettingsImpl;
import com.belronor.android.framework.app.settings.WSIBoatingAppSettingsManagerImpl;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettingsImpl;
import com.belronor.android.framework.map.settings.WSIMapSettings;

class BoatingAppSettingsManagerImpl extends WSIBoatingAppSettingsManagerImpl {
	BoatingAppSettingsManagerImpl(BoatingApp boatingApp) {
		super(boatingApp);
	}

	@Override
	protected WSIAppSkinSettingsImpl createSkinSettings() {
		// Casts mContext to BoatingApp. The constructor only accepts a BoatingApp, which it passes
		// to the base class.
		return new BoatingAppSkinSettingsImpl((BoatingApp) mContext, this);
	}

	@Override
	protected void prepareSkinSettings(WSIMapSettings mapSettings){
		// Runs the base skin preparation first, then maps BoatingAppSkinSettings.class to the same
		// mapSettings object as well.
		super.prepareSkinSettings(mapSettings);
		addSettingsMapping(BoatingAppSkinSettings.class, mapSettings);
	}

}
