/*
 * Adapts the storm-cell parsing of its base class to EWSD elements. The overrides name the XML
 * tags for valid time, speed, direction and storm id, and choose the builder and the date pattern.
 * They also add listeners for the ICON and TYPE values, which only EWSD cells carry.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;

class TeSerraEWSDStormCellLoader extends AbstractTeSerraStormCellBaseGeoObjectsLoader {


    private static final String E_EWSD = "EWSD";
    private static final String E_VALID_TIME = "VT";
    private static final String E_DIRECTION = "DIR";
    private static final String E_SPEED = "SPD";
    private static final String E_STORM_ID = "ID";
    private static final String E_ICON = "ICON";
	private static final String E_TYPE = "TYPE";

    /**
     * Parses a 14-digit value laid out as year, month, day, hour, minute and second, under the
     * service locale. One instance is held for the whole class.
     */
    private static final SimpleDateFormat EWSD_VALID_TIME_DATE_FORMAT = 
            new SimpleDateFormat("yyyyMMddHHmmss", Constants.SERVICE_LOCALE);

    TeSerraEWSDStormCellLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url, 
            GeoDataType dataType, boolean isDeclutteringEnabled, GeoOverlayFilter filter) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
    }

    @Override
    protected EWSDStormCellBuilder createStormCellBuilder() {
        // Creates the EWSD builder; the ICON and TYPE listeners below reach its EWSD-only setters
        // through asEWSDStormCellBuilder.
        return GeoDataItemsFactory.createEWSDStromCellBuilder();
    }

    @Override
    protected String getStormCellElementName() {
        return E_EWSD;
    }

    @Override
    protected String getValidTimeElementName() {
        return E_VALID_TIME;
    }

    @Override
    protected String getSpeedElementName() {
        return E_SPEED;
    }

    @Override
    protected String getDirectionElementName() {
        return E_DIRECTION;
    }

    @Override
    protected String getStormIdElementName() {
        return E_STORM_ID;
    }

    @Override
    protected void initStormCellElementDetails(Element stormCellElement, final StormCellBaseBuilder stormCellBuilder) {
        stormCellElement.getChild(E_ICON).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // The builder is narrowed on each call because this hook receives it only as a
                // StormCellBaseBuilder.
                stormCellBuilder.asEWSDStormCellBuilder().setIcon(ParserUtils.intValue(body, 0));
            }
        });
        
        stormCellElement.getChild(E_TYPE).setEndTextElementListener(new EndTextElementListener() {

			@Override
            public void end(String body) {
                stormCellBuilder.asEWSDStormCellBuilder().setType(
						ParserUtils.intValue(body, 0));
            }
        });
        
    }

    @Override
    protected SimpleDateFormat getDateFormatForValidTime() {
        // Returns the pattern for valid-time text, the same static instance on every call.
        return EWSD_VALID_TIME_DATE_FORMAT;
    }
}
