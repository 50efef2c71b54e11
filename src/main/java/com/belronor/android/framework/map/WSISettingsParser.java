package com.belronor.android.framework.map;

import android.sax.Element;

/**
 * Parser of one section of a configuration file. It hangs its listeners off the element given to
 * {@link #init(Element)}, so one pass over the file feeds every registered parser.
 */
public interface WSISettingsParser {

	/**
	 * Sets up the element listeners of this parser below the given parent element.
	 */
	void init(Element parent);
}
