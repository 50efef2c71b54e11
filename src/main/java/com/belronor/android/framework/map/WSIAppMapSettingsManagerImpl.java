/*
 * Settings manager whose parseConfigFile override only delegates to the superclass. Parsing, and
 * any IOException or SAXException thrown, are exactly the parent's.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class WSIAppMapSettingsManagerImpl extends WSIMapSettingsManagerImpl {

	public WSIAppMapSettingsManagerImpl(final Context context) {
		super(context);
	}

	@Override
	protected void parseConfigFile(final InputStream configFileStream)
			throws IOException, SAXException {
		super.parseConfigFile(configFileStream);
	}

}
