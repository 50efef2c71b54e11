/*
 * Registers SAX listeners for skin elements on the settings root, after the map skin listeners
 * from the superclass. Each listener writes one parsed value into the WSIAppSkinSettingsImpl given
 * to the constructor as the XML is read. Locations under DefaultLocation and under
 * AdditionalLocations both feed the same default-locations set. The protected helpers turn
 * attributes into colors, fonts and shadow flags for subclasses.
 */
package com.belronor.android.framework.app.settings.skin;

import android.content.Context;
import android.sax.StartElementListener;

import com.belronor.android.framework.map.WSIAppMapSkinSettingsParserImpl;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ResourceUtils;

import org.xml.sax.Attributes;

public class WSIAppSkinSettingsParserImpl extends WSIAppMapSkinSettingsParserImpl implements WSIAppSettingsParser {

    // Tags
    protected static final String E_ADDITIONAL_LOCATIONS = "AdditionalLocations";
    protected static final String E_BACKGROUND_IMAGE = "BackgroundImage";
    protected static final String E_LOCATION = "Location";
    protected static final String E_DEFAULT_LOCATION = "DefaultLocation";
    protected static final String E_COPYRIGHT = "Copyright";
    protected static final String E_DISCLAIMER = "Disclaimer";
    private static final String E_LAYER = "Layer";
    private static final String E_LOCAL_LAYER_COLOR = "LocalLayerColor";

    // Attributes
    protected static final String A_FILE_NAME = "filename";
    protected static final String A_ALPHA = "alpha";
    protected static final String A_ZIPCODE = "zipcode";
    protected static final String A_FONT_SIZE = "fontSize";
    protected static final String A_FONT_TYPEFACE = "fontTypeface";
    protected static final String A_FONT_NAME = "fontName";
    protected static final String A_RED = "red";
    protected static final String A_GREEN = "green";
    protected static final String A_BLUE = "blue";
    protected static final String A_IS_SHADOW = "isShadow";
    protected static final String A_SIZE = "size";
    protected static final String A_SHOULD_DISPLAY = "shouldDisplay";

    protected Context mContext;
    private final WSIAppSkinSettingsImpl mAppSkinSettings;

    /**
     * Constructor.
     *
     * @param context
     *            Context
     * @param appSkinSettings
     *            WSIAppSkinSettingsImpl
     */
    public WSIAppSkinSettingsParserImpl(final Context context, final WSIAppSkinSettingsImpl appSkinSettings) {
        // The same settings object goes to the superclass, so map and skin listeners write into
        // one instance.
        super(appSkinSettings);
        mContext = context;
        mAppSkinSettings = appSkinSettings;

    }

    @Override
    protected void initSettingsElement(final android.sax.Element root) {
        // The superclass listeners are registered first; each init call below then adds one
        // element path under the root.
        super.initSettingsElement(root);

        initBackgroundImage(root);
        initDefaultLocation(root);
        initAdditionalLocation(root);
        initCopyright(root);
        initDisclaimer(root);
        initLocalLayer(root);

    }

    protected int parseColor(final Attributes attributes) {
        // The red, green and blue attributes are read in the empty namespace and combined by
        // ParserUtils.colorValue.
        return ParserUtils.colorValue(attributes.getValue("", A_RED), attributes.getValue("", A_GREEN),
                attributes.getValue("", A_BLUE));
    }

    protected TextFont parseTextFont(final Attributes attributes) {
        // 0 is passed as the size to use when the fontSize text gives no value; the typeface stays
        // a raw string here.
        return new TextFont(attributes.getValue("", A_FONT_NAME), ParserUtils.intValue(
                attributes.getValue("", A_FONT_SIZE), 0), attributes.getValue("", A_FONT_TYPEFACE), parseColor(attributes));
    }

    protected boolean isShadow(final Attributes attributes) {
        return ParserUtils.getBooleanValue(attributes.getValue("", A_IS_SHADOW));
    }

    private void initBackgroundImage(final android.sax.Element root) {
        root.getChild(E_BACKGROUND_IMAGE).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The alpha is a fraction clamped to [0, 1] and then scaled to 0..255 below, e.g.
                // 1.5 gives 255, -0.2 gives 0, and 0.5 gives 127 because the cast truncates 127.5;
                // a missing alpha falls back to 0, which is fully transparent.
                final float imageAlpha = ParserUtils.floatValue(attributes.getValue("", A_ALPHA), 0);
                float alpha;
                if (imageAlpha > 1.0f) {
                    alpha = 1.0f;
                } else if (imageAlpha < 0) {
                    alpha = 0.0f;
                } else {
                    alpha = imageAlpha;
                }

                final String fileName = attributes.getValue("", A_FILE_NAME);
                // The filename attribute is reduced to a resource base name before the drawable
                // lookup.
                final String imageResName = ResourceUtils.getResourceBaseName(fileName);
                // A null or empty name leaves the earlier background untouched; a name with no
                // matching drawable stores -1, which getBackgroundImage turns into null.
                if (imageResName != null && !"".equals(imageResName)) {
                    final int backgroundImageRes = ResourceUtils.getDrawableResourceId(imageResName, mContext, -1);
                    mAppSkinSettings.setBackgroundImage(backgroundImageRes, (int) (255 * alpha));
                }
            }
        });
    }

    private void initDefaultLocation(final android.sax.Element root) {
        // Each Location element adds one entry built from its zipcode attribute; a missing
        // attribute gives a null zip.
        root.getChild(E_DEFAULT_LOCATION).getChild(E_LOCATION).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mAppSkinSettings.addDefaultLocation(new Location(attributes.getValue("", A_ZIPCODE)));
            }
        });
    }

    private void initAdditionalLocation(final android.sax.Element root) {
        // These entries join the same set as the default locations, so both appear in
        // getDefaultLocations in document order.
        root.getChild(E_ADDITIONAL_LOCATIONS).getChild(E_LOCATION).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mAppSkinSettings.addDefaultLocation(new Location(attributes.getValue("", A_ZIPCODE)));
            }
        });
    }

    private void initCopyright(final android.sax.Element root) {
        root.getChild(E_COPYRIGHT).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mAppSkinSettings.setDisplayCopyright(ParserUtils.getBooleanValue(attributes.getValue("",
                        A_SHOULD_DISPLAY)));
            }
        });
    }

    private void initDisclaimer(final android.sax.Element root) {
        root.getChild(E_DISCLAIMER).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mAppSkinSettings.setShowDisclaimer(ParserUtils.getBooleanValue(attributes.getValue("",
                        A_SHOULD_DISPLAY)));
            }
        });
    }

    private void initLocalLayer(final android.sax.Element root) {
        // Only a LocalLayerColor element nested directly in Layer is read, and its color comes
        // from the red, green and blue attributes.
        root.getChild(E_LAYER).getChild(E_LOCAL_LAYER_COLOR).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mAppSkinSettings.setLocalLayerColor(parseColor(attributes));
            }
        });
    }

}
