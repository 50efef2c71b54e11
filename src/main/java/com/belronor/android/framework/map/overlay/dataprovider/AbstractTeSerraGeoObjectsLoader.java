/*
 * Downloads a GML document and turns it into a GeoDataCollection by wiring android.sax listeners
 * onto a root "collection" element in the constructor. The constructor passes the featureMember
 * child to initGeoObjectElement, where subclasses register per-feature listeners. Finished objects
 * go into the shared collection builder through addParsedGeoObject. loadGeoObjects streams the
 * response through the root element's content handler. When the root element closes, its end
 * listener builds the collection, resets the builder and prepares decluttering if the collection
 * supports it. getGeoObjects returns null until a parse has reached that end listener.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollectionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObjectBuilder;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.List;
import java.util.StringTokenizer;

/**
 * {@link GeoObjectsLoader} implementation that loads {@link GeoObject}s using {@link ServerConnectivityUtils} and parses
 * GML format files using SAX parser (via {@link RootElement}) to create {@link GeoObject} instances.
 */
abstract class AbstractTeSerraGeoObjectsLoader implements GeoObjectsLoader {

    // xml elements and attributes used in GML files (http://www.opengis.net/gml scheme)
    protected static final String GML_NAMESPACE = "http://www.opengis.net/gml";
    /**
     * Local element names, matched under GML_NAMESPACE; the protected ones are used by subclasses
     * that wire line and polygon geometry.
     */
    protected static final String E_COLLECTION = "collection";
    private static final String E_FEATURE_MEMBER = "featureMember";
    private static final String E_POINT_PROPERTY = "pointProperty";
    private static final String E_POINT = "Point";
    private static final String E_COORD = "coord";
    private static final String E_X = "X";
    private static final String E_Y = "Y";
    protected static final String E_LINE_STRING_PROPERTY = "lineStringProperty";
    protected static final String E_LINE_STRING = "LineString";
    protected static final String E_POLYGON_PROPERTY = "polygonProperty";
    protected static final String E_POLYGON = "Polygon";
    protected static final String E_OUTER_BOUNDARY_IS = "outerBoundaryIs";
    protected static final String E_LINEAR_RING = "LinearRing";
    protected static final String E_COORDINATES = "coordinates";
    /**
     * Attribute names on the coordinates element: cs separates the values inside a tuple, ts
     * separates tuples.
     */
    protected static final String A_COORDINATES_CS = "cs";
    protected static final String A_COORDINATES_TS = "ts";

    protected final String mTag = getClass().getSimpleName();
    private final String mOverlayIdentifier;
    private final String mOverlayCategoryIdentifier;
    private final String mUrl;
    /**
     * One builder is shared by every parsing callback of this loader; it collects objects for the
     * current document until the root end listener builds and resets it.
     */
    private GeoDataCollectionBuilder mGeoDataCollectionBuilder;
    private final GeoDataType mDataType;
    private RootElement mRootElement;
    /**
     * Replaced at the end of each completed parse; null before the first one.
     */
    private GeoDataCollection mGeoObjects;

    private final boolean mDeclutteringEnabled;

    AbstractTeSerraGeoObjectsLoader(final String overlayIdentifier,
                                    final String overlayCategoryIdentifier,
                                    final String url,
                                    final GeoDataType dataType,
                                    final boolean isDeclutteringEnabled) {

        // This runs before the fields below are assigned and before any subclass field is
        // initialised, so an override of createRootElement must not read instance state.
        mRootElement = createRootElement();

        mOverlayIdentifier = overlayIdentifier;
        mOverlayCategoryIdentifier = overlayCategoryIdentifier;
        mUrl = url;
        mDataType = dataType;
        mDeclutteringEnabled = isDeclutteringEnabled;
        // Created after mDeclutteringEnabled is set so the override receives the flag; like
        // createRootElement, it runs before subclass fields exist.
        mGeoDataCollectionBuilder = createGeoDataCollectionBuilder(mDeclutteringEnabled);

        mRootElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The hook runs before build, so a subclass can still add pending objects to this
                // document's collection.
                onGeoObjectsParsed();

                mGeoObjects = mGeoDataCollectionBuilder.setOverlayIdentifier(mOverlayIdentifier)
                        .setOverlayCategoryIdentifier(mOverlayCategoryIdentifier)
                        .setDataType(mDataType).build();

                // Reset after build so that a later load starts from an empty builder, while the
                // built collection stays in mGeoObjects.
                mGeoDataCollectionBuilder.reset();

                if (mGeoObjects.isDeclutterableGeoDataCollection()) {
                    mGeoObjects.asDeclutterableGeoDataCollection().prepareDecluttering();
                }
            }
        });

        /* Element-level GML schema structure:
         * collection ->
         * featureMember:
         *      pointProperty:
         *          Point ->
         *              coord (X, Y coordinates)
         *
         *      or
         *      lineStringProperty:
         *          LineString
         *
         *      or
         *      polygonProperty:
         *          Polygon ->
         *              outerBoundaryIs ->
         *                  LinearRing ->
         *                      coordinates (optional cs, ts separator attributes) (point coordinates in form x,y)
         */

        /*
         * Point / featureMember geo-objects
         */
        final Element fmElement = mRootElement.getChild(GML_NAMESPACE, E_FEATURE_MEMBER);

        // An abstract method called from the constructor: the subclass body has not run yet, so
        // implementations may use only the arguments and state set by this constructor.
        initGeoObjectElement(fmElement, dataType);
    }

    protected RootElement createRootElement() {
        return new RootElement(GML_NAMESPACE, E_COLLECTION);
    }

    protected void onGeoObjectsParsed() {}

    /**
     * By default the builder supports decluttering and receives the flag; subclasses may return a
     * different builder.
     */
    protected GeoDataCollectionBuilder createGeoDataCollectionBuilder(final boolean isDeclutteringEnabled) {
        return GeoDataItemsFactory.createDeclutterableGeoDataCollectionBuilder().setDeclutteringEnabled(isDeclutteringEnabled);
    }

    /**
     * Every parsed object passes through here, so subclasses can override it to filter what
     * reaches the collection.
     */
    protected void addParsedGeoObject(final GeoObject parsedGeoObject) {
        mGeoDataCollectionBuilder.addGeoObject(parsedGeoObject);
    }

    /**
     * Registers listeners on pointProperty/Point/coord under the given element, reading X as
     * longitude and Y as latitude. Both values are held in wrappers shared by every feature parsed
     * through this element. The position is set only once both are present, so X and Y may come in
     * either order. For example, X "10.5" and Y "47.2" give LatLng(47.2, 10.5). Text that cannot
     * be parsed becomes 0.
     */
    protected void registerLongitudeLatitudeListeners(final Element geoObjectElement,
                                                      final GeoObjectBuilder geoObjectBuilder) {
        final Element coordElement =
                geoObjectElement.getChild(GML_NAMESPACE, E_POINT_PROPERTY).getChild(GML_NAMESPACE, E_POINT)
                        .getChild(GML_NAMESPACE, E_COORD);

        final TypedWrapper<Double> longitudeWrapper = new TypedWrapper<Double>();
        final TypedWrapper<Double> latitudeWrapper = new TypedWrapper<Double>();

        // Longitude arrives as the text of the X child.
        coordElement.getChild(GML_NAMESPACE, E_X).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String longitude) {
                longitudeWrapper.v = ParserUtils.doubleValue(longitude, 0d);

                setGeoObjectPositionIfAvailable(geoObjectBuilder, longitudeWrapper, latitudeWrapper);
            }
        });

        // Latitude arrives as the text of the Y child.
        coordElement.getChild(GML_NAMESPACE, E_Y).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String latitude) {
                latitudeWrapper.v = ParserUtils.doubleValue(latitude, 0d);

                setGeoObjectPositionIfAvailable(geoObjectBuilder, longitudeWrapper, latitudeWrapper);
            }
        });
    }

    protected abstract void initGeoObjectElement(final Element geoObjectElement,
                                                 final GeoDataType geoDataType);

    /**
     * Passes the root's content handler so that the listeners registered in the constructor fire
     * during the parse; whether the response is gzipped is decided by the data type.
     */
    @Override
    public void loadGeoObjects() throws ParseException, ConnectionException {
        ServerConnectivityUtils.loadAndParseXml(mUrl, mRootElement.getContentHandler(), mDataType.isGmlGZipped());
    }

    @Override
    public GeoDataCollection getGeoObjects() {
        return mGeoObjects;
    }

    /**
     * Tuples are split by any ts character and values by any cs character. With ts " " and cs ",",
     * "10,20 30,40" adds LatLng(20,10) and LatLng(40,30). A missing or empty ts is a space and a
     * missing or empty cs a comma, the GML defaults.
     */
    protected static void addGeoPoints(final List<LatLng> points,
                                       final String coordinates,
                                       final String curTsSeparator,
                                       final String curCsSeparator) {
        final StringTokenizer pairTokenizer =
                new StringTokenizer(coordinates, TextUtils.isEmpty(curTsSeparator) ? " " : curTsSeparator);

        while (pairTokenizer.hasMoreTokens()) {
            final StringTokenizer longitudeLatitudeTokenizer =
                    new StringTokenizer(pairTokenizer.nextToken(),
                            TextUtils.isEmpty(curCsSeparator) ? "," : curCsSeparator);

            // Tuples with fewer than two values are skipped, and values past the second are
            // ignored; for example, "10" adds nothing and "10,20,5" adds LatLng(20,10).
            if (longitudeLatitudeTokenizer.countTokens() >= 2) {
                double longitude = ParserUtils.doubleValue(longitudeLatitudeTokenizer.nextToken(), 0d);
                double latitude = ParserUtils.doubleValue(longitudeLatitudeTokenizer.nextToken(), 0d);

                points.add(new LatLng(latitude, longitude));
            }
        }
    }

    /**
     * Clearing both wrappers after use means the next coordinate pair starts empty instead of
     * reusing the previous feature's values.
     */
    private void setGeoObjectPositionIfAvailable(final GeoObjectBuilder geoObjectBuilder,
                                                 final TypedWrapper<Double> longitudeWrapper,
                                                 final TypedWrapper<Double> latitudeWrapper) {

        if (longitudeWrapper.v != null && latitudeWrapper.v != null) {
            geoObjectBuilder.setPosition(new LatLng(latitudeWrapper.v, longitudeWrapper.v));

            latitudeWrapper.v = longitudeWrapper.v = null;
        }
    }

}
