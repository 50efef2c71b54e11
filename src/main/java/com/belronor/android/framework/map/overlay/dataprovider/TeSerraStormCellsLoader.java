/*
 * Supplies the storm-cell specifics to the shared storm-cell loader base: the element names it
 * listens for, a storm-cell builder, the valid-time date format and the HEIGHT and SEVERITY
 * listeners. The base class drives parsing through these hooks. Each finished cell passes through
 * shouldAddStormCell, which applies the optional overlay filter.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBase;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBuilder;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;

class TeSerraStormCellsLoader extends AbstractTeSerraStormCellBaseGeoObjectsLoader {

    private static final String E_STORM_CELL = "STORM_CELL";
    private static final String E_VALID_TIME = "VALID_TIME";
    private static final String E_DIRECTION = "DIRECTION";
    private static final String E_SPEED = "SPEED";
    private static final String E_STORM_ID = "STORM_ID";
    private static final String E_HEIGHT = "HEIGHT";
    private static final String E_SEVERITY = "SEVERITY";

    /**
     * Optional filter; when null, every parsed storm cell is kept.
     */
    private GeoOverlayFilter mFilter;

    TeSerraStormCellsLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url,
            GeoDataType dataType, boolean isDeclutteringEnabled, GeoOverlayFilter filter
            ) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
        mFilter = filter;
    }

    @Override
    protected boolean shouldAddStormCell(StormCellBase stormCell) {
        // With a filter, the cell is converted with asStormCell and kept only when filter returns
        // true.
        return mFilter == null ? true : mFilter.filter(stormCell.asStormCell());
    }

    @Override
    protected StormCellBuilder createStormCellBuilder() {
        return GeoDataItemsFactory.createStormCellBuilder();
    }

    @Override
    protected String getStormCellElementName() {
        return E_STORM_CELL;
    }

    @Override
    protected String getValidTimeElementName() {
        return E_VALID_TIME;
    }

    @Override
    protected String getDirectionElementName() {
        return E_DIRECTION;
    }

    @Override
    protected String getSpeedElementName() {
        return E_SPEED;
    }

    @Override
    protected String getStormIdElementName() {
        return E_STORM_ID;
    }

    /**
     * @see AbstractTeSerraStormCellBaseGeoObjectsLoader#initStormCellElementDetails(Element, StormCellBaseBuilder)
     */
    @Override
    protected void initStormCellElementDetails(Element stormCellElement, final StormCellBaseBuilder stormCellBuilder) {

        // Only HEIGHT and SEVERITY are read here; the base handles the shared fields named by the
        // getters above.
        stormCellElement.getChild(E_HEIGHT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The builder arrives as the base type and is narrowed with asStormCellBuilder; 0f
                // is the default passed to floatValue for the height.
                stormCellBuilder.asStormCellBuilder().setHeight(ParserUtils.floatValue(body, 0f));
            }
        });

        stormCellElement.getChild(E_SEVERITY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Severity is parsed as an int, with 0 passed as the default.
                stormCellBuilder.asStormCellBuilder().setSeverity(ParserUtils.intValue(body, 0));
            }
        });
    }

    @Override
    protected SimpleDateFormat getDateFormatForValidTime() {
        // Valid-time text is read with the shared GEO_DATA_VALID_TIME_FORMAT constant.
        return Constants.GEO_DATA_VALID_TIME_FORMAT;
    }


}
