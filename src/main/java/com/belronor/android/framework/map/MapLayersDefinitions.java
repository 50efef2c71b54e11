/*
 * Holds the layer and overlay definitions read from settings, each keyed by id, and supplies the
 * parser that fills them. The parser replaces each map wholesale through the setters when its
 * section closes. Getters therefore return whatever map was last set, as the live instance rather
 * than a copy.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.geodata.OverlayDefinition;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDefinition;

import java.util.HashMap;
import java.util.Map;

class MapLayersDefinitions implements WSISettingsParserCreator {

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Starts empty, so a settings file without the matching section leaves the getters returning
     * an empty map rather than null.
     */
    private Map<String, LayerDefinition> layerDefinitions = new HashMap<String, LayerDefinition>();
    private Map<String, OverlayDefinition> overlayDefinitions = new HashMap<String, OverlayDefinition>();

    public Map<String, LayerDefinition> getLayerDefinitions() {
        return layerDefinitions;
    }

    public void setLayerDefinitions(Map<String, LayerDefinition> layerDefinitions) {
        this.layerDefinitions = layerDefinitions;
    }

    public Map<String, OverlayDefinition> getOverlayDefinitions() {
        return overlayDefinitions;
    }

    public void setOverlayDefinitions(Map<String, OverlayDefinition> overlayDefinitions) {
        this.overlayDefinitions = overlayDefinitions;
    }

    @Override
    public WSISettingsParser createParser() {
        return new MapLayersDefinitionsParser(this);
    }

}
