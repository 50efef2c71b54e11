/*
 * Composite parser whose only difference from its siblings is the root element name it reports to
 * the base class.
 */
package com.belronor.android.framework.map;

/**
 * Parses the configuration files (master_config, app_config); their root element is <Config>.
 */
class WSIConfigCompositeParser extends WSISettingsCompositeParser {

	static final String ROOT_ELEMENT_NAME = "Config";

	@Override
	String getRootElementName() {
		return ROOT_ELEMENT_NAME;
	}
}
