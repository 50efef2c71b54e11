/*
 * Sets up android.sax handlers that turn an Overlays XML section into a GeoOverlaysGroup. They
 * read the group's titles, then each overlay's type, definition, names, polling, flags, logo,
 * provider parameters, categories and exclude filter. The handlers share in-progress objects
 * through TypedWrapper holders: an element's start creates the object, its children's end handlers
 * fill it, and its own end hands it to the parent and clears the holder. A new group is created
 * when the Overlays element starts, and getParseResult returns it afterwards. Subclasses can
 * change the overlay element name through getOverlayElementLocalName.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysGroup;
import com.belronor.android.framework.map.settings.geodata.OverlayDefinition;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.xml.sax.Attributes;

abstract class WSISettingsAbstractGeoOverlaysParser extends AbstractWSISettingsParser<GeoOverlaysGroup> {
    private static final String E_CATEGORY = "Category";
    private static final String E_VALID_DATE = "ValidDate";
    private static final String E_EXCLUDE_OPTIONS = "ExcludeOptions";
    private static final String E_SINCE_DAY = "SinceDay";
    private static final String E_UP_TO_DAY = "UpToDay";
    private static final String E_LESS_OR_EQUAL = "LessOrEqual";
    private static final String E_GL_OVERLAY = "GLOverlay";
    private static final String E_AONAME = "AOName";
    private static final String E_HEIGHT = "Height";
    private static final String E_DECLUTTERING = "Decluttering";
    private static final String E_CATEGORIES = "Categories";
    private static final String E_WIND_ARROW_COLOR = "WindArrowColor";
    private static final String A_WIND_SPEED = "speed";
    private static final String E_TURNED_ON_BY_DEFAULT = "TurnOnByDefault";
    private static final String E_OVERLAY_DEFINITION_ID = "OverlayDefinitionId";
    private static final String E_SOURCE_URL = "SourceURL";
    private static final String E_OVERLAY_ID = "OverlayID";
    private static final String E_OVERLAY = "Overlay";
    private static final String E_OVERLAYS = "Overlays";

    /**
     * Holds the overlay definitions, which both overlays and categories look up using the raw
     * OverlayDefinitionId text.
     */
    private MapLayersDefinitions mMapLayerDefinition;
    /**
     * Passed into each new GeoOverlaysGroup.
     */
    private WSIMapFeaturesSettings mFeatureSettings;
    private GeoOverlaysGroup mGeoOverlayGroup;
    /**
     * Used here only to resolve logo drawable resource ids.
     */
    private Context mContext;

    /**
     * The pattern M/d parses month and day with no year and no required padding, so "3/15" gives
     * March 15 and "12/1" gives December 1. A Date parsed this way carries the default year 1970,
     * and each result is then passed through DateTimeHelper.fixYear.
     */
    private static final DateFormat CONSTRAINT_DATE_FORMAT = new SimpleDateFormat("M/d", Constants.SERVICE_LOCALE);

    WSISettingsAbstractGeoOverlaysParser(Context context, MapLayersDefinitions mapLayersDefinition,
	    WSIMapFeaturesSettings featureSettings) {
	mMapLayerDefinition = mapLayersDefinition;
	mFeatureSettings = featureSettings;
	mContext = context;
    }

    @Override
    protected final GeoOverlaysGroup getParseResult() {
	return mGeoOverlayGroup;
    }

    @Override
    protected void initSettingsElement(Element overlaysElement) {
	initOverlaysList(overlaysElement);

    }

    @Override
    protected void onParseElementStart(Attributes attributes) {
	// Each start of the target element replaces the previous group with a fresh one. As a result,
	// getParseResult reflects only the last Overlays element parsed, and it stays null if none was
	// seen.
	mGeoOverlayGroup = new GeoOverlaysGroup(mFeatureSettings);
    }

    @Override
    protected String getTargetElementName() {
	return E_OVERLAYS;
    }

    /**
     * Subclasses may override this to match a different child element under Overlays. It is read
     * only once, in initOverlaysList while handlers are attached, so a value changed after that
     * has no effect.
     */
    protected String getOverlayElementLocalName() {
	return E_OVERLAY;
    }

    private void initOverlaysList(Element overlaysListElement) {

	Element overlaysTitleElem = overlaysListElement.getChild("Title");
	// The start handler reads the locale attribute and the end handler receives the text, so each
	// Title pairs with its own locale. A Title without a locale attribute is stored under a null
	// locale, because SAX getValue returns null for an absent attribute.
	overlaysTitleElem.setTextElementListener(new TextElementListener() {
	    private String locale = null;

	    @Override
	    public void end(String localizedName) {
		mGeoOverlayGroup.putLocalizedTitle(locale, localizedName);
		locale = null;
	    }

	    @Override
	    public void start(Attributes attributes) {
		locale = attributes.getValue("", "locale");
	    }
	});

	Element overlayElem = overlaysListElement.getChild(getOverlayElementLocalName());
	// Holds the overlay being built. Every nested handler below writes through overlay.v, which is
	// set only between the start and end of an Overlay element.
	final TypedWrapper<GeoOverlay> overlay = new TypedWrapper<GeoOverlay>();
	overlayElem.setElementListener(new ElementListener() {
	    @Override
	    public void end() {
		// Hands the finished overlay to the group created when the enclosing Overlays element
		// started. The holder is then cleared for the next Overlay.
		mGeoOverlayGroup.add(overlay.v);
		overlay.v = null;
	    }

	    @Override
	    public void start(Attributes attributes) {
		overlay.v = new GeoOverlay();
	    }
	});

	initOverlay(overlayElem, overlay);
    }

    private void initOverlay(Element overlayElem, final TypedWrapper<GeoOverlay> overlay) {
	// <OverlayID>, required
	Element overlayIdElem = overlayElem.getChild(E_OVERLAY_ID);

	overlayIdElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		GeoDataType type = GeoDataType.getGeoDataTypeForId(ParserUtils.intValue(body, 0));
		overlay.v.setType(type);
	    }
	});
	// <OverlayDefinitionId>, required
	Element overlayDefinitionIdElem = overlayElem.getChild(E_OVERLAY_DEFINITION_ID);
	overlayDefinitionIdElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		// this item is required but if missing we can pass null for it
		overlay.v.setOverlayDefinition(mMapLayerDefinition.getOverlayDefinitions().get(body));
	    }
	});
	// <Name>, optional one for each locale
	Element overlayNameElem = overlayElem.getChild("Name");
	overlayNameElem.setTextElementListener(new TextElementListener() {
	    private String locale = null;

	    @Override
	    public void end(String localizedName) {
		overlay.v.putLocalizedName(locale, localizedName);
		locale = null;
	    }

	    @Override
	    public void start(Attributes attributes) {
		locale = attributes.getValue("", "locale");
	    }
	});

	// <AOName> optional, required only if / when the <Name> above is
	Element overlayAONameElem = overlayElem.getChild(E_AONAME);
	// This check runs at the end of AOName, so the fallback sees only the Name elements that came
	// before AOName. A Name that appears after it is still added by its own handler.
	overlayAONameElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		// this item is optional if missing we can pass null for it
		// but as a fallback - in case <Name> was missing as well - we
		// will pass it as the null locale|untranslated
		// value
		if (overlay.v.getName() == null || "".equals(overlay.v.getName().trim())) {
		    overlay.v.putLocalizedName(null, body);
		}
	    }
	});
	// assuming that <Polling> present once
	Element pollingElem = overlayElem.getChild("Polling");
	// Polling combines the units attribute, converted through PollingUnit.getUnitFromString at
	// start, with the integer element text at end.
	pollingElem.setTextElementListener(new TextElementListener() {
	    private PollingUnit unit;

	    @Override
	    public void end(String body) {

		// this item is optional if missing we can pass null for it
		overlay.v.setPolling(new Polling(unit, ParserUtils.intValue(body, 0)));
		unit = null;
	    }

	    @Override
	    public void start(Attributes attributes) {
		String unitAttr = attributes.getValue("", "units");
		unit = PollingUnit.getUnitFromString(unitAttr);
	    }
	});
	// <Decluttering>, optional
	Element overlayDeclutteringElem = overlayElem.getChild(E_DECLUTTERING);
	overlayDeclutteringElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		// this item is optional if missing we can pass null for it
		overlay.v.setUseDecluttering(ParserUtils.getBooleanValue(body));
	    }
	});
	// <TurnOnByDefault>, optional
	Element overlayTurnedOnByDefaultElem = overlayElem.getChild(E_TURNED_ON_BY_DEFAULT);
	overlayTurnedOnByDefaultElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		// this item is optional if missing we can pass null for it
		overlay.v.setOnByDefault(ParserUtils.getBooleanValue(body));
	    }
	});

	// <GLOverlay>, optional
	Element overlayGLOverlayElem = overlayElem.getChild(E_GL_OVERLAY);
	overlayGLOverlayElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		// this item is optional if missing we can pass null for it
		overlay.v.setIsGLOverlay(ParserUtils.getBooleanValue(body));
	    }
	});
	// <LogoName>, optional
	Element overlayLogoNameElem = overlayElem.getChild("LogoName");
	overlayLogoNameElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		overlay.v.setLogoImageResId(ResourceUtils.getDrawableResourceId(ResourceUtils.getResourceBaseName(body),
			mContext, -1));
	    }
	});

	final Element additionalDataProviderParametersElem = overlayElem.getChild("Parameters");
	// Each Parameters element starts a new ConfigParameters, and each Parameter child adds a name
	// and value to it. The end handler then hands the whole collection to the overlay and clears
	// the holder.
	final TypedWrapper<ConfigParameters> additionalDataProviderParametersWrapper = new TypedWrapper<ConfigParameters>();
	additionalDataProviderParametersElem.setElementListener(new ElementListener() {
	    @Override
	    public void start(Attributes attributes) {
		additionalDataProviderParametersWrapper.v = new ConfigParameters();
	    }

	    @Override
	    public void end() {
		overlay.v.setAdditionalDataProviderParameters((Map) additionalDataProviderParametersWrapper.v);
		additionalDataProviderParametersWrapper.v = null;
	    }
	});

	Element additionalDataProviderParameterElem = additionalDataProviderParametersElem
		.getChild("Parameter");
	additionalDataProviderParameterElem.setTextElementListener(new TextElementListener() {
	    private String mParameterName;

	    @Override
	    public void start(Attributes attributes) {
		// The name comes from the attribute and the value from the element text, so <Parameter
		// name="k">v</Parameter> calls put("k", "v").
		mParameterName = attributes.getValue("", "name");
	    }

	    @Override
	    public void end(String parameterValue) {
		additionalDataProviderParametersWrapper.v.put(mParameterName, parameterValue);
	    }
	});

	// The category and filter handlers hang off the same Overlay element and write through the
	// same overlay holder.
	initOverlayCategories(overlayElem, overlay);
	initOverlayFilter(overlayElem, overlay);
    }

    private void initOverlayCategories(Element overlayElem, final TypedWrapper<GeoOverlay> overlay) {
	Element categories = overlayElem.getChild(E_CATEGORIES);
	// At the start of Categories, the overlay's category list is cleared and
	// addDefaultNoneCategory is called before any Category child is added. This means categories
	// the overlay held earlier do not carry over.
	categories.setStartElementListener(new StartElementListener() {
	    @Override
	    public void start(Attributes attributes) {
		overlay.v.clearCategories();
		overlay.v.addDefaultNoneCategory();
	    }
	});
	// Holds the category being built, using the same pattern as the overlay: create it at start,
	// fill it from its children, and add it to the overlay at end.
	final TypedWrapper<GeoOverlayCategory> cat = new TypedWrapper<GeoOverlayCategory>();
	Element categoryElem = categories.getChild(E_CATEGORY);

	categoryElem.setElementListener(new ElementListener() {
	    @Override
	    public void start(Attributes attributes) {
		cat.v = new GeoOverlayCategory();
	    }

	    @Override
	    public void end() {
		overlay.v.addCategory(cat.v);
		cat.v = null;
	    }
	});
	// <OverlayDefinitionId>
	Element overlayDefinitionIdElem = categoryElem.getChild(E_OVERLAY_DEFINITION_ID);

	overlayDefinitionIdElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		// This is the same definition lookup used for the overlay's own OverlayDefinitionId,
		// applied here to the category.
		cat.v.setOverlayDefinition(mMapLayerDefinition.getOverlayDefinitions().get(body));
	    }
	});
	// <Name>, optional one for each locale
	Element overlayNameElem = categoryElem.getChild("Name");
	overlayNameElem.setTextElementListener(new TextElementListener() {
	    private String locale = null;

	    @Override
	    public void end(String localizedName) {
		cat.v.putLocalizedName(locale, localizedName);
		locale = null;
	    }

	    @Override
	    public void start(Attributes attributes) {
		locale = attributes.getValue("", "locale");
	    }
	});

	// <TurnOnByDefault>, optional
	Element categoryTurnedOnByDefaultElem = categoryElem.getChild(E_TURNED_ON_BY_DEFAULT);
	categoryTurnedOnByDefaultElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		cat.v.setOnByDefault(ParserUtils.getBooleanValue(body));
	    }
	});

	// <SourceURL>, optional
	Element categorySourceURLElem = categoryElem.getChild(E_SOURCE_URL);
	categorySourceURLElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String url) {
		cat.v.setSourceURL(url);
	    }
	});
	// these parameters are optional for the very generic layers
	Element windArrowColorElem = categoryElem.getChild(E_WIND_ARROW_COLOR);
	windArrowColorElem.setTextElementListener(new TextElementListener() {
	    private String speed = null;

	    @Override
	    public void end(String color) {
		// The color text is used only when it has exactly three comma-separated parts. For
		// example, speed="10" with the body "255,128,0" calls putArrowColor(10, 255, 128, 0),
		// while "255,128" or "255,128,0,64" is skipped.
		String[] values = color.split(",");
		if (values.length == 3) {
		    cat.v.putArrowColor(ParserUtils.intValue(speed, 0), ParserUtils.intValue(values[0], 0), ParserUtils
			    .intValue(values[1], 0), ParserUtils.intValue(values[2], 0));
		}
		speed = null;
	    }

	    @Override
	    public void start(Attributes attributes) {
		speed = attributes.getValue("", A_WIND_SPEED);
	    }
	});

    }

    private void initOverlayFilter(Element overlayElem, final TypedWrapper<GeoOverlay> overlay) {
	Element excludeOptionsElem = overlayElem.getChild(E_EXCLUDE_OPTIONS);
	final TypedWrapper<GeoOverlayFilter> filter = new TypedWrapper<GeoOverlayFilter>();
	// The filter follows the same start and end pattern. An overlay without ExcludeOptions never
	// has setFilter called.
	excludeOptionsElem.setElementListener(new ElementListener() {
	    @Override
	    public void start(Attributes attributes) {
		filter.v = new GeoOverlayFilter();
	    }

	    @Override
	    public void end() {
		overlay.v.setFilter(filter.v);
		filter.v = null;
	    }
	});
	Element validDateElem = excludeOptionsElem.getChild(E_VALID_DATE);
	// SinceDay and UpToDay are handled independently. Either one may be absent, which leaves that
	// bound of the filter unset.
	Element sinceElem = validDateElem.getChild(E_SINCE_DAY);
	sinceElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		Date since = DateTimeHelper.fixYear(ParserUtils.dateValue(body, CONSTRAINT_DATE_FORMAT));

		filter.v.setSince(since);
	    }
	});
	Element upToElem = validDateElem.getChild(E_UP_TO_DAY);
	upToElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		Date upto = DateTimeHelper.fixYear(ParserUtils.dateValue(body, CONSTRAINT_DATE_FORMAT));
		filter.v.setUpto(upto);
	    }
	});
	Element heightElem = excludeOptionsElem.getChild(E_HEIGHT);
	Element lessOrEqualElem = heightElem.getChild(E_LESS_OR_EQUAL);
	lessOrEqualElem.setEndTextElementListener(new EndTextElementListener() {
	    @Override
	    public void end(String body) {
		filter.v.setHeight(ParserUtils.intValue(body, 0));
	    }
	});
    }
}
