/*
 * Specialises the GML loader for storm cells. Under each featureMember, a child whose name a
 * subclass supplies gets listeners for position, valid time, direction, speed and storm id, plus
 * any details the subclass adds. A StormCellBase is built when that child closes. The single
 * builder from createStormCellBuilder is shared by every cell in the document. Listeners fill it
 * between the cell's start and end, and it is reset after each cell.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBase;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;

abstract class AbstractTeSerraStormCellBaseGeoObjectsLoader extends AbstractTeSerraGeoObjectsLoader {

    AbstractTeSerraStormCellBaseGeoObjectsLoader(final String overlayIdentifier,
                                                 final String overlayCategoryIdentifier,
                                                 final String url,
                                                 final GeoDataType dataType,
                                                 final boolean isDeclutteringEnabled) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
    }

    @Override
    protected final void initGeoObjectElement(final Element geoObjectElementParent, final GeoDataType dataType) {
        // getChild without a namespace looks the name up in the empty namespace. This method runs
        // from the base constructor, so the name getters must not depend on subclass fields.
        final Element stormCellElement = geoObjectElementParent.getChild(getStormCellElementName());

        final StormCellBaseBuilder stormCellBuilder = createStormCellBuilder();

        stormCellElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The data type comes from the argument captured when the listeners were
                // registered.
                final StormCellBase stormCell = stormCellBuilder.setGeoDataType(dataType).build();

                // A subclass can reject a cell, for example one with missing fields, through
                // shouldAddStormCell.
                if (shouldAddStormCell(stormCell)) {
                    addParsedGeoObject(stormCell);
                }

                // Reset happens whether or not the cell was added, so no field leaks into the next
                // cell.
                stormCellBuilder.reset();
            }
        });

        registerLongitudeLatitudeListeners(stormCellElement, stormCellBuilder);

        stormCellElement.getChild(getValidTimeElementName()).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String validTime) {
                // The date format is supplied by the subclass.
                stormCellBuilder.setValidTime(ParserUtils.dateValue(validTime, getDateFormatForValidTime()));
            }
        });

        // Worked values: 90 becomes 270 and 270 becomes 90; text that cannot be parsed reads as 0
        // and becomes 180.
        stormCellElement.getChild(getDirectionElementName()).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String direction) {
                // reverse the reported direction by 180 degrees, modulo 360
                stormCellBuilder.setDirection((ParserUtils.floatValue(direction, 0f) + 180f) % 360f);
            }
        });

        stormCellElement.getChild(getSpeedElementName()).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(final String speed) {
                // Text that cannot be parsed gives a speed of 0.
                stormCellBuilder.setSpeed(ParserUtils.floatValue(speed, 0f));
            }
        });

        stormCellElement.getChild(getStormIdElementName()).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String stormId) {
                stormCellBuilder.setStormId(stormId);
            }
        });

        // Subclass-specific listeners are registered last, on the same element and builder.
        initStormCellElementDetails(stormCellElement, stormCellBuilder);
    }

    /**
     * By default every built cell is kept.
     */
    protected boolean shouldAddStormCell(final StormCellBase stormCell) {
        return true;
    }

    protected abstract SimpleDateFormat getDateFormatForValidTime();

    protected abstract String getStormCellElementName();

    protected abstract StormCellBaseBuilder createStormCellBuilder();

    protected abstract void initStormCellElementDetails(final Element stormCellElement,
                                                        final StormCellBaseBuilder stormCellBuilder);

    protected abstract String getValidTimeElementName();

    protected abstract String getDirectionElementName();

    protected abstract String getSpeedElementName();

    protected abstract String getStormIdElementName();


}
