/*
 * Declares the single query the Authentication section answers: whether sign-in comes before any
 * data.
 */
package com.belronor.android.framework.app.settings.authentication;

import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * Whether the app asks the user to authenticate before showing its data (<Authentication>).
 */
public interface WSIAppAuthenticationSettings extends WSIAppSettings {

	boolean isAuthenticationRequired();
}
