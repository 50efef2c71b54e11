/*
 * Reads one boolean from the configuration's Authentication section into a volatile field.
 * AbstractWSIAppSettingsParser is given the target element name, and the Required listener is
 * attached under that element. The flag stays false until a Required element is parsed.
 */
package com.belronor.android.framework.app.settings;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ParserUtils;

/**
 * Authentication settings read from <Authentication><Required>; without the section no
 * authentication is required.
 */
class WSIAppAuthenticationSettingsImpl extends AbstractWSIAppSettingsImpl implements
		WSIAppAuthenticationSettings {

	/**
	 * Volatile, so a value written by the parse is seen by other threads without locking.
	 */
	private volatile boolean mAuthenticationRequired;

	WSIAppAuthenticationSettingsImpl(final WSIApp wsiApp, final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
	}

	@Override
	public boolean isAuthenticationRequired() {
		return mAuthenticationRequired;
	}

	@Override
	public WSIAppSettingsParser createParser() {
		return new WSIAuthenticationSettingsParser();
	}

	private class WSIAuthenticationSettingsParser extends AbstractWSIAppSettingsParser<String> {

		private static final String E_AUTHENTICATION = "Authentication";
		private static final String E_REQUIRED = "Required";

		@Override
		protected String getTargetElementName() {
			return E_AUTHENTICATION;
		}

		@Override
		protected void initSettingsElement(final Element elementRoot) {
			elementRoot.getChild(E_REQUIRED).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// ParserUtils.getBooleanValue does the conversion. A later Required element
					// overwrites an earlier one.
					mAuthenticationRequired = ParserUtils.getBooleanValue(body);
				}
			});
		}
	}
}
