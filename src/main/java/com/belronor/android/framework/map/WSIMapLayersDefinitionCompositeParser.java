/*
 * Composite parser that differs from its siblings only in the root element name it returns to the
 * base class.
 */
package com.belronor.android.framework.map;

/**
 * Parses the map layer definitions file (maplayers_config); its root element is
 * <MapLayersConfig>.
 */
class WSIMapLayersDefinitionCompositeParser extends WSISettingsCompositeParser {

	static final String ROOT_ELEMENT_NAME = "MapLayersConfig";

	@Override
	String getRootElementName() {
		return ROOT_ELEMENT_NAME;
	}
}
