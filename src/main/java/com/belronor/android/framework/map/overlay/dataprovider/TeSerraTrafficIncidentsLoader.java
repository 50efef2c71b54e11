/*
 * Builds a traffic incident from each Incident child of the geo-object parent element. One builder
 * is filled by per-field text listeners and by coordinate listeners from the base class. When the
 * Incident element closes, the builder is tagged with the data type, built, passed to
 * addParsedGeoObject and reset, so the next incident starts empty. Element names here are mixed
 * case and must match the feed exactly, since SAX child lookup is case-sensitive.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncidentBuilder;

class TeSerraTrafficIncidentsLoader extends AbstractTeSerraGeoObjectsLoader {

    private static final String E_INCIDENT = "Incident";
    private static final String E_DESCRIPTION = "Description";
    private static final String E_TYPE = "Type";
    private static final String E_DIRECTION = "Direction";
    private static final String E_REPORTEDTIME = "ReportedTime";
    private static final String E_STARTTIME = "StartTime";
    private static final String E_ENDTIME = "EndTime";

    TeSerraTrafficIncidentsLoader(String overlayIdentifier, String overlayCategoryIdentifier,
            String url, GeoDataType dataType, boolean isDeclutteringEnabled) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, isDeclutteringEnabled);
    }

    /**
     * @see com.belronor.android.framework.map.overlay.dataprovider.
     *      AbstractTeSerraGeoObjectsLoader#initGeoObjectElement(android.sax.Element,
     *      com.belronor.android.framework.map.overlay.geodata.GeoDataType)
     */
    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
        // Only direct Incident children of the parent are registered; nested deeper ones have no
        // listener.
        Element trafficIncidentElement = geoObjectElementParent.getChild(E_INCIDENT);
        final TrafficIncidentBuilder trafficIncidentBuilder = GeoDataItemsFactory
                .createTrafficIncidentBuilder();
        // The end listener fires after all child listeners of the same element, so every field set
        // below is in place when build runs.
        trafficIncidentElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                addParsedGeoObject(trafficIncidentBuilder.setGeoDataType(dataType).build());
                // Resetting after build lets the single builder be reused for every Incident
                // element.
                trafficIncidentBuilder.reset();
            }
        });
        // longitude and latitude of the incident
        registerLongitudeLatitudeListeners(trafficIncidentElement, trafficIncidentBuilder);

        // Description and direction are stored as the raw text bodies.
        trafficIncidentElement.getChild(E_DESCRIPTION).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        trafficIncidentBuilder.setDescription(body);
                    }
                });

        trafficIncidentElement.getChild(E_TYPE).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        // The type string is mapped through IncidentType.fromString rather than
                        // stored as text.
                        trafficIncidentBuilder
                                .setType(TrafficIncident.IncidentType.fromString(body));
                    }
                });

        trafficIncidentElement.getChild(E_DIRECTION).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        trafficIncidentBuilder.setDirection(body);
                    }
                });

        trafficIncidentElement.getChild(E_REPORTEDTIME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        // Reported, start and end times are passed on as unparsed strings; no date
                        // parsing happens in this loader.
                        trafficIncidentBuilder.setReportedTime(body);
                    }
                });

        trafficIncidentElement.getChild(E_STARTTIME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        trafficIncidentBuilder.setStartTime(body);
                    }
                });

        trafficIncidentElement.getChild(E_ENDTIME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        trafficIncidentBuilder.setEndTime(body);
                    }
                });
    }

}
