/*
 * Names of the map configuration XML files and the SDK version string, shared as package-private
 * constants.
 */
package com.belronor.android.framework.map;

interface WSIMapSettingsConstants {

    String MASTER_MAP_CONFIG_XML_FILE_NAME = "master_map_config.xml";
    String MAP_CONFIG_XML_FILE_NAME = "${build.version}_sdk_map_config.xml";
    String MAP_SKIN_CONFIG_XML_FILE_NAME = "map_skin.xml";
    String MAP_LAYERS_CONFIG_XML_FILE_NAME = "maplayers_config.xml";
    // Version of the SDK
    String SDK_VERSION = "${build.version}";
}
