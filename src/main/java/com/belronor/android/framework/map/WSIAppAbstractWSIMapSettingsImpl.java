/*
 * Public subclass that only forwards its arguments, so classes outside this package can extend the
 * package-private preference-backed settings base.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public abstract class WSIAppAbstractWSIMapSettingsImpl extends
		AbstractWSIMapSettingsImpl {
	public WSIAppAbstractWSIMapSettingsImpl(final Context context, final WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
	}
}
