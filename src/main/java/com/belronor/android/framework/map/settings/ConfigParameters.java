/*
 * Holds configuration parameters as a plain name-to-value string map. A repeated name keeps only
 * the last value put, and looking up an absent name returns null.
 */
package com.belronor.android.framework.map.settings;

import java.util.HashMap;

/**
 * Named string parameters read from a <Parameters> section of a configuration file
 * (<Parameter name="...">value</Parameter>).
 */
public class ConfigParameters extends HashMap<String, String> {

	private static final long serialVersionUID = -2851604870468230511L;

	public ConfigParameters() {
		super();
	}

	public ConfigParameters(final int capacity) {
		super(capacity);
	}
}
