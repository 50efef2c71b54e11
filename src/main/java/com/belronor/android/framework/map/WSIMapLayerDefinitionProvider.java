/*
 * Package-private source of parsed layer definitions, read when overlays are parsed.
 */
package com.belronor.android.framework.map;

/**
 * Gives access to the layer and overlay definitions read from the map layers configuration.
 */
interface WSIMapLayerDefinitionProvider {
	MapLayersDefinitions getMapLayersDefinitions();
}
