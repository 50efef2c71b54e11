package com.belronor.android.framework.map;

/**
 * A creator interface for WSI settings parsers. Creates new instance of the parser on demand
 */
public interface WSISettingsParserCreator {
    /**
     * Creates new WSISettingsParser instance
     * 
     * @return new WSISettingsParser instance
     */
    public WSISettingsParser createParser();
}
