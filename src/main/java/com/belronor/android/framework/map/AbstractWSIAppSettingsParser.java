package com.belronor.android.framework.map;

/**
 * @param <T> Type of the data returned from settings parser
 *
 */
public abstract class AbstractWSIAppSettingsParser<T> extends AbstractWSISettingsParser<T>
		implements WSIAppSettingsParser {

}
