/*
 * Skin settings parser that accepts only a WSIAppMapSkinSettingsImpl and adds nothing else.
 */
package com.belronor.android.framework.map;

public class WSIAppMapSkinSettingsParserImpl extends WSIMapSkinSettingsParserImpl {

	public WSIAppMapSkinSettingsParserImpl(final WSIAppMapSkinSettingsImpl wsiSkinsSettings) {
		super(wsiSkinsSettings);
	}

}
