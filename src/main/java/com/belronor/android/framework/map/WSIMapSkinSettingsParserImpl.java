/*
 * Reads the default map view type from the skin XML: when the Map child of the root element
 * starts, its type attribute is converted with WSIMapType.fromName and stored as the skin settings
 * default.
 */
package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

class WSIMapSkinSettingsParserImpl extends AbstractWSISettingsParser<String> {
    ////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////

    protected static final String E_MAP = "Map";

    protected static final String A_TYPE = "type";

    ////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////

    protected final String mTag = this.getClass().getSimpleName();

    protected final WSIMapSkinSettingsImpl mSkinSetting;

    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////

    WSIMapSkinSettingsParserImpl(WSIMapSkinSettingsImpl skinSettings) {
        mSkinSetting = skinSettings;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Overridden Methods
    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initSettingsElement(Element rootElement) {
        initMap(rootElement);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private Helper Methods
    ////////////////////////////////////////////////////////////////////////////

    private void initMap(Element rootElement) {
        initMapType(rootElement);
    }

    private void initMapType(Element rootElement) {
        // Only a direct child of the root named Map is matched; a Map element nested deeper is
        // ignored.
        rootElement.getChild(E_MAP).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The attribute is read with an empty namespace; a missing attribute gives null
                // and so NORMAL, and e.g. type="terrain" gives TERRAIN because fromName ignores
                // case.
                mSkinSetting.setDefaultMapViewType(WSIMapType.fromName(attributes.getValue("",
                        A_TYPE)));
            }
        });
    }

}
