/*
 * Parses tropical model tracks. Each WxFeature child yields one track, with storm number, name,
 * report type and validity dates taken from text children and a polyline taken from a GML
 * coordinates string. Points are gathered into a local list while the coordinates element is read,
 * using the cs and ts separators captured from its start tag, and are copied into the builder only
 * when WxFeature closes. Decluttering is switched off: the constructor passes false and the
 * collection builder is created without the flag.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollectionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrackBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrackReportType;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

class TeSerraTropicalModelsLoader extends AbstractTeSerraGeoObjectsLoader {

    private static final String E_ROOT = "WxFeature";
    private static final String E_STORM_NUMB = "storm_numb";
    private static final String E_STORM_NAME = "storm_name";
    private static final String E_REPORT_TYPE = "report_typ";
    private static final String E_FIRST_VALID = "first_vali";
    private static final String E_LAST_VALID = "last_valid";

    TeSerraTropicalModelsLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url,
            GeoDataType dataType, boolean isDeclutteringEnabled) {
        // The isDeclutteringEnabled argument is accepted, but false is always passed up, so this
        // loader's collection is never decluttered.
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, false);
    }

    @Override
    protected GeoDataCollectionBuilder createGeoDataCollectionBuilder(final boolean isDeclutteringEnabled) {
        // Ignores the flag and uses the factory's no-argument collection builder.
        return GeoDataItemsFactory.createGeoDataCollectionBuilder();
    }

    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
        Element tropicalModelElement = geoObjectElementParent.getChild(E_ROOT);
        final TropicalModelTrackBuilder tropicalModelBuilder = GeoDataItemsFactory
                .createTropicalModelBuilder();
        // Holds the separators between the start and end callbacks of the coordinates element;
        // first is cs, second is ts.
        final TypedWrapper<Pair<String, String>> csTsSeparators = new TypedWrapper<Pair<String, String>>();
        // Points live outside the builder until the track closes, then are added in the order they
        // were parsed.
        final List<LatLng> points = new ArrayList<LatLng>();
        tropicalModelElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                for (LatLng point : points) {
                    tropicalModelBuilder.addPolylineGeoPoint(point);
                }
                addParsedGeoObject(tropicalModelBuilder.setGeoDataType(dataType).build());
                // Reset and clear both run after build so the next WxFeature starts with no fields
                // and no points.
                tropicalModelBuilder.reset();
                points.clear();
            }
        });

        tropicalModelElement.getChild(E_STORM_NUMB).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        tropicalModelBuilder.setStormNumber(body);
                    }
                });
        tropicalModelElement.getChild(E_STORM_NAME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        tropicalModelBuilder.setStormName(body);
                    }
                });
        tropicalModelElement.getChild(E_REPORT_TYPE).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        // The raw report_typ text is converted through
                        // TropicalModelTrackReportType.getReportTypeFromString.
                        tropicalModelBuilder.setReportType(TropicalModelTrackReportType
                                .getReportTypeFromString(body));
                    }
                });
        tropicalModelElement.getChild(E_FIRST_VALID).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        tropicalModelBuilder.setFirstValidDate(body);
                    }
                });
        tropicalModelElement.getChild(E_LAST_VALID).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        tropicalModelBuilder.setLastValidDate(body);
                    }
                });

        // the coordinate and tuple separators come from the "cs" and "ts" attributes
        tropicalModelElement.getChild("http://www.opengis.net/gml", "lineStringProperty")
                .getChild("http://www.opengis.net/gml", "LineString")
                .getChild("http://www.opengis.net/gml", "coordinates")
                .setTextElementListener(new TextElementListener() {
                    @Override
                    public void end(String body) {
                        // Passes ts before cs to addGeoPoints; both come from the start callback
                        // of this same element, which SAX calls first.
                        addGeoPoints(points, body, csTsSeparators.v.second, csTsSeparators.v.first);
                    }

                    @Override
                    public void start(Attributes attributes) {
                        // Attributes are looked up with an empty namespace URI, so a missing cs or
                        // ts leaves null in the pair.
                        csTsSeparators.v = new Pair<String, String>(attributes.getValue("", "cs"),
                                attributes.getValue("", "ts"));
                    }
                });
    }
}
