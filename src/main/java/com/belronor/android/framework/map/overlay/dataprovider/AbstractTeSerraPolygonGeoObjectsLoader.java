/*
 * Specialises the GML loader for polygon features. It uses a builder without decluttering and
 * drops any object that is not a polygon with an outline. It also offers initPolygonAreaParsing
 * for subclasses to wire outline parsing into a PolygonGeoObjectBuilder. On the coordinates
 * element, the start listener records the cs and ts separators, and the end listener splits the
 * text and feeds points until the ring closes.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollectionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.PolygonGeoObjectBuilder;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

abstract class AbstractTeSerraPolygonGeoObjectsLoader extends AbstractTeSerraGeoObjectsLoader {

    AbstractTeSerraPolygonGeoObjectsLoader(final String overlayIdentifier,
                                           final String overlayCategoryIdentifier,
                                           final String url,
                                           final GeoDataType dataType) {
        // Decluttering is always passed as false for polygon loaders, and the builder override
        // below ignores the flag anyway.
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, false);
    }

    @Override
    protected GeoDataCollectionBuilder createGeoDataCollectionBuilder(final boolean isDeclutteringEnabled) {
        return GeoDataItemsFactory.createGeoDataCollectionBuilder();
    }

    /**
     * Objects without an outline, and objects that are not polygons, are discarded here instead of
     * reaching the collection.
     */
    @Override
    protected void addParsedGeoObject(final GeoObject parsedGeoObject) {
        if (parsedGeoObject.isPolygonGeoObject() && parsedGeoObject.asPolygonGeoObject().hasOutline()) {
            super.addParsedGeoObject(parsedGeoObject);
        }
    }

    /**
     * Follows polygonProperty/Polygon/outerBoundaryIs/LinearRing/coordinates. Only the outer
     * boundary is read. The separator wrapper is written in start and read in end, which relies on
     * SAX calling start before end for the same element.
     */
    protected void initPolygonAreaParsing(final Element geoObjectElement,
                                          final PolygonGeoObjectBuilder polygonGeoObjectBuilder) {
        final Element polygonElement =
                geoObjectElement.getChild(GML_NAMESPACE, E_POLYGON_PROPERTY)
                        .getChild(GML_NAMESPACE, E_POLYGON);

        final TypedWrapper<Pair<String, String>> csTsSeparatorsWrapper = new TypedWrapper<Pair<String, String>>();

        polygonElement.getChild(GML_NAMESPACE, E_OUTER_BOUNDARY_IS).getChild(GML_NAMESPACE, E_LINEAR_RING)
                .getChild(GML_NAMESPACE, E_COORDINATES).setTextElementListener(new TextElementListener() {
            @Override
            public void end(final String coordinates) {
                // The second member of the pair is the ts separator, so each token is one tuple.
                final StringTokenizer pairTokenizer = new StringTokenizer(coordinates, csTsSeparatorsWrapper.v.second);

                // This counts raw tuples, so a tuple with fewer than two values still counts
                // towards the three even though it adds no point.
                if (pairTokenizer.countTokens() >= 3) { // at least 3 points are required to build polygon
                    LatLng firstPoint = null;

                    while (pairTokenizer.hasMoreTokens()) {
                        final StringTokenizer longitudeLatitudeTokenizer =
                                new StringTokenizer(pairTokenizer.nextToken(), csTsSeparatorsWrapper.v.first);

                        if (longitudeLatitudeTokenizer.countTokens() >= 2) {
                            double longitude = ParserUtils.doubleValue(longitudeLatitudeTokenizer.nextToken(), 0d);
                            double latitude = ParserUtils.doubleValue(longitudeLatitudeTokenizer.nextToken(), 0d);

                            final LatLng point = new LatLng(latitude, longitude);

                            // The point is added before the closing check, so the repeated first
                            // point is part of the outline. For example, "0,0 1,0 1,1 0,0 5,5"
                            // adds four points and ignores "5,5".
                            polygonGeoObjectBuilder.addOutlineGeoPoint(point);

                            // stop parsing once the ring returns to its first point
                            if (firstPoint == null) {
                                firstPoint = point;
                            } else if (point.equals(firstPoint)) {
                                break;
                            }
                        }
                    }

                }
            }

            @Override
            public void start(final Attributes attributes) {
                // Attributes are looked up without a namespace. A missing or empty cs becomes a
                // comma, and a missing or empty ts becomes a single space.
                final String csSeparator = attributes.getValue("", A_COORDINATES_CS);
                final String tsSeparator = attributes.getValue("", A_COORDINATES_TS);

                // The pair holds cs first and ts second, matching how the end listener reads it.
                csTsSeparatorsWrapper.v =
                        new Pair<String, String>(TextUtils.isEmpty(csSeparator) ? "," : csSeparator,
                                TextUtils.isEmpty(tsSeparator) ? " " : tsSeparator);
            }
        });
    }

}
