/*
 * Composite parser that differs only in the Skin root element name it reports.
 */
package com.belronor.android.framework.map;

/**
 * Parses the skin file; its root element is <Skin>.
 */
class WSISkinCompositeParser extends WSISettingsCompositeParser {

	static final String ROOT_ELEMENT_NAME = "Skin";

	@Override
	String getRootElementName() {
		return ROOT_ELEMENT_NAME;
	}
}
