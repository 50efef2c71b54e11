/*
 * Builds MapLayersDefinitions from XML using android.sax listeners. The base init keeps the given
 * parent, because getTargetElementName is not overridden, and passes it to initSettingsElement.
 * That method wires the LayerDefinitions, Layer, DataProvider, Parameters, Parameter path, and the
 * same path under OverlayDefinitions. Data moves only when the SAX parse fires these callbacks.
 * TypedWrapper holders carry each object from its element's start to its end, and inner listeners
 * rely on the outer start having filled the holder. Parameter fills ConfigParameters, Parameters
 * closes onto the current definition, Layer or Overlay closes into the map by id, and the section
 * end hands the map to the target.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.map.settings.geodata.OverlayDefinition;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDefinition;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

class MapLayersDefinitionsParser extends AbstractWSISettingsParser<String> {

    /**
     * Target that receives each finished map; it is the MapLayersDefinitions that created this
     * parser.
     */
    private MapLayersDefinitions mapLayersDefinitions;

    public MapLayersDefinitionsParser(MapLayersDefinitions mapLayersDefinitions) {
        this.mapLayersDefinitions = mapLayersDefinitions;
    }

    protected static final String E_OVERLAY_DEFINITIONS = "OverlayDefinitions";
    protected static final String E_OVERLAY = "Overlay";
    protected static final String E_LAYER_DEFINITIONS = "LayerDefinitions";
    protected static final String E_LAYER = "Layer";
    protected static final String E_DATA_PROVIDER = "DataProvider";

    /**
     * Attribute read from Layer and Overlay start tags and used as the map key.
     */
    private static final String A_ID = "id";

    /**
     * Receives the given parent itself. The order of these two calls only decides wiring, not
     * parse order, which follows the XML.
     */
    @Override
    protected void initSettingsElement(Element rootElement) {
        // Init sub-parsers.
        initLayerDefinitions(rootElement);
        initOverlayDefinitions(rootElement);
    }

    private void initLayerDefinitions(Element rootElement) {
        final Element layerDefinitionsElement = rootElement
                .getChild(E_LAYER_DEFINITIONS);

        // One holder for the whole parse. A second LayerDefinitions element starts a fresh map,
        // and its end replaces the first map on the target.
        final TypedWrapper<Map<String, LayerDefinition>> layerDefinitions = new TypedWrapper<>();

        layerDefinitionsElement.setElementListener(new ElementListener() {
            @Override
            public void end() {
                // Hands the filled map to the target, then drops the holder's reference so the
                // next section starts clean.
                mapLayersDefinitions.setLayerDefinitions(layerDefinitions.v);
                layerDefinitions.v = null;

            }

            @Override
            public void start(Attributes attributes) {
                // Created at start so that each Layer end has a map to put into.
                layerDefinitions.v = new HashMap<String, LayerDefinition>();
            }
        });

        initLayerDefinition(layerDefinitionsElement, layerDefinitions);
    }

    private void initLayerDefinition(
            Element layerDefinitionsElement,
            final TypedWrapper<Map<String, LayerDefinition>> layerDefinitions) {
        final Element layerDefinitionElement = layerDefinitionsElement
                .getChild(E_LAYER);
        // Holder for the Layer currently open. The DataProvider and Parameters listeners below
        // write into it, so they depend on the Layer start having run first.
        final TypedWrapper<LayerDefinition> layerDefinition = new TypedWrapper<>();
        layerDefinitionElement.setElementListener(new ElementListener() {
            @Override
            public void end() {
                // A later Layer with the same id replaces an earlier one. A missing id becomes a
                // null key, which HashMap accepts.
                layerDefinitions.v.put(layerDefinition.v.getId(),
                        layerDefinition.v);
                layerDefinition.v = null;
            }

            @Override
            public void start(Attributes attributes) {
                layerDefinition.v = new LayerDefinition();
                // getValue with an empty namespace matches the plain attribute name and returns
                // null when the attribute is absent.
                layerDefinition.v.setId(attributes.getValue("", A_ID));
            }
        });

        final Element dataProviderElement = layerDefinitionElement
                .getChild(E_DATA_PROVIDER);
        dataProviderElement.setElementListener(new ElementListener() {
            @Override
            public void end() {
            }

            @Override
            public void start(Attributes attributes) {
                OverlayDataProvider dataProvider = OverlayDataProvider
                        .getOverlayDataProviderFromString(attributes.getValue(
                                "", A_TYPE));

                // An unrecognised type leaves the provider as the new LayerDefinition set it. A
                // known type contributes its tiles provider.
                if (OverlayDataProvider.UNKNOWN != dataProvider)
                    layerDefinition.v.setDataProvider(dataProvider
                            .getTilesDataProvider());
            }
        });

        final Element paramsElem = dataProviderElement
                .getChild(E_PARAMETERS);

        // A Parameters start opens a new ConfigParameters, and its end attaches that object to the
        // current layer. If one DataProvider has two Parameters blocks, only the second survives.
        final TypedWrapper<ConfigParameters> dataProviderParameters = new TypedWrapper<>();
        paramsElem.setElementListener(new ElementListener() {

            @Override
            public void end() {
                layerDefinition.v
                        .setDataProviderParameters(dataProviderParameters.v);
                dataProviderParameters.v = null;
            }

            @Override
            public void start(Attributes attributes) {
                dataProviderParameters.v = new ConfigParameters();
            }
        });
        final Element paramElem = paramsElem
                .getChild(E_PARAMETER);

        paramElem.setTextElementListener(new TextElementListener() {

            // parameter name taken from the start tag, kept until
            // the element body is read
            private String param;

            @Override
            public void end(String body) {
                // Example: a Parameter named zoom with body 5 stores zoom as "5". One named style
                // with an empty body stores style as null, since TextUtils.isEmpty treats null and
                // zero length alike. A whitespace-only body is kept as is.
                dataProviderParameters.v.put(param,
                        TextUtils.isEmpty(body) ? null
                                : body);
                // One listener instance serves every Parameter element. start always sets param
                // again, so this reset only drops the reference.
                param = null;
            }

            @Override
            public void start(Attributes attributes) {
                param = attributes.getValue("", A_NAME);
            }

        });
    }

    /**
     * Mirrors initLayerDefinitions for the OverlayDefinitions section. It uses its own holders, so
     * the two sections never share state.
     */
    private void initOverlayDefinitions(Element rootElement) {
        final Element overlayDefinitionsElement = rootElement
                .getChild(E_OVERLAY_DEFINITIONS);

        final TypedWrapper<Map<String, OverlayDefinition>> overlayDefinitions = new TypedWrapper<>();

        overlayDefinitionsElement.setElementListener(new ElementListener() {
            @Override
            public void end() {
                mapLayersDefinitions.setOverlayDefinitions(overlayDefinitions.v);
                overlayDefinitions.v = null;

            }

            @Override
            public void start(Attributes attributes) {
                overlayDefinitions.v = new HashMap<String, OverlayDefinition>();
            }
        });

        initOverlayDefinition(overlayDefinitionsElement, overlayDefinitions);
    }

    private void initOverlayDefinition(
            Element overlayDefinitionsElement,
            final TypedWrapper<Map<String, OverlayDefinition>> overlayDefinitions) {
        final Element overlayDefinitionElement = overlayDefinitionsElement
                .getChild(E_OVERLAY);
        final TypedWrapper<OverlayDefinition> overlayDefinition = new TypedWrapper<>();
        overlayDefinitionElement.setElementListener(new ElementListener() {
            @Override
            public void end() {
                // Same keying as for layers: a duplicate id overwrites the earlier entry, and a
                // missing id gives a null key.
                overlayDefinitions.v.put(overlayDefinition.v.getId(),
                        overlayDefinition.v);
                overlayDefinition.v = null;
            }

            @Override
            public void start(Attributes attributes) {
                overlayDefinition.v = new OverlayDefinition();
                overlayDefinition.v.setId(attributes.getValue("", A_ID));
            }
        });

        final Element dataProviderElement = overlayDefinitionElement
                .getChild(E_DATA_PROVIDER);
        dataProviderElement.setElementListener(new ElementListener() {
            @Override
            public void end() {
            }

            @Override
            public void start(Attributes attributes) {
                OverlayDataProvider dataProvider = OverlayDataProvider
                        .getOverlayDataProviderFromString(attributes.getValue(
                                "", A_TYPE));

                // Overlays take the geo-data provider of a known type, where layers take the tiles
                // provider.
                if (OverlayDataProvider.UNKNOWN != dataProvider)
                    overlayDefinition.v.setDataProvider(dataProvider
                            .getGeoDataProvider());
            }
        });

        final Element paramsElem = dataProviderElement
                .getChild(E_PARAMETERS);

        final TypedWrapper<ConfigParameters> dataProviderParameters = new TypedWrapper<>();
        paramsElem.setElementListener(new ElementListener() {

            @Override
            public void end() {
                // Attaches the parameters to whichever Overlay is open at this point, then clears
                // the holder for the next block.
                overlayDefinition.v
                        .setDataProviderParameters(dataProviderParameters.v);
                dataProviderParameters.v = null;
            }

            @Override
            public void start(Attributes attributes) {
                dataProviderParameters.v = new ConfigParameters();
            }
        });
        final Element paramElem = paramsElem
                .getChild(E_PARAMETER);

        paramElem.setTextElementListener(new TextElementListener() {

            // parameter name taken from the start tag, kept until
            // the element body is read
            private String param;

            @Override
            public void end(String body) {
                // Empty bodies become null here, as for layer parameters.
                dataProviderParameters.v.put(param,
                        TextUtils.isEmpty(body) ? null
                                : body);
                param = null;
            }

            @Override
            public void start(Attributes attributes) {
                param = attributes.getValue("", A_NAME);
            }

        });
    }
}
