/*
 * Assembles hurricanes from three kinds of sibling elements in a TeSerra feed: STORM_POSITION,
 * STORM_TRACK and FORECAST_CONE, linked only by their STORM_ID text. During the parse, each kind
 * fills a map of builders keyed by that id. Positions create the hurricane builders, while tracks
 * and cones collect GML coordinate points. Once the document has been read, onGeoObjectsParsed
 * joins each track and cone to the hurricane with the same id, publishes every hurricane and
 * clears the maps. The maps are fields because this joining step runs long after the listeners
 * were registered.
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
import com.belronor.android.framework.map.overlay.geodata.model.HurricaneBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.HurricaneForecastConePolygon;
import com.belronor.android.framework.map.overlay.geodata.model.HurricaneForecastConePolygonBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.HurricanePosition;
import com.belronor.android.framework.map.overlay.geodata.model.HurricanePositionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.HurricaneTrackPolyline;
import com.belronor.android.framework.map.overlay.geodata.model.HurricaneTrackPolylineBuilder;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

class TeSerraHurricanesLoader extends AbstractTeSerraGeoObjectsLoader {

    private static final String E_STORM_ID = "STORM_ID";
    private static final String E_STORM_NAME = "STORM_NAME";
    private static final String E_STORM_POSITION = "STORM_POSITION";
    private static final String E_STORM_TRACK = "STORM_TRACK";
    private static final String E_FORCAST_CONE = "FORECAST_CONE";
    private static final String E_DIRECTION = "DIRECTION";
    private static final String E_STORM_SPEED = "SPEED";
    private static final String E_MAX_WINDS = "MAX_WINDS";
    private static final String E_GUSTS = "GUSTS";
    private static final String E_PRESSURE = "PRESSURE";
    private static final String E_VALID_TIME = "VALID_TIME";
    private static final String E_STORM_TYPE = "STORM_TYPE";
    private static final String E_POSITION_TYPE = "POS_TYPE";
    private static final String E_STRENGTH = "STRENGTH";
    private static final String E_FORECAST_TIME = "FCST_TIME";
    private static final String E_COLOR = "COLOR";
    
    /**
     * Saved here because the end listeners and onGeoObjectsParsed build objects after
     * initGeoObjectElement has returned.
     */
    private GeoDataType mDataType;
    /**
     * Hurricane builders keyed by STORM_ID. Only position elements add to this map, so an id that
     * appears only in a track or cone never becomes a hurricane.
     */
    private Map<String, HurricaneBuilder> mHurricaneBuilders;
    /**
     * Track builders keyed by STORM_ID; several STORM_TRACK elements with the same id append to
     * the same builder.
     */
    private Map<String, HurricaneTrackPolylineBuilder> mHurricaneTrackPolylineBuilders;
    /**
     * Cone builders keyed by STORM_ID, merged the same way as tracks.
     */
    private Map<String, HurricaneForecastConePolygonBuilder> mHurricaneForecastConePolygonBuilders;
    
    TeSerraHurricanesLoader(String overlayIdentifier, String overlayCategoryIdentifier, String url,
            GeoDataType dataType, boolean isDeclutteringEnabled) {
        super(overlayIdentifier, overlayCategoryIdentifier, url, dataType, false); // decluttering is always disabled for hurricanes
    }

    @Override
    protected void initGeoObjectElement(Element geoObjectElementParent, GeoDataType dataType) {
        // The maps are recreated on each call, so every setup starts with empty state. The three
        // init calls below register independent listener trees on the parent; their order does not
        // matter because the joining happens later.
        mDataType = dataType;
        
        mHurricaneBuilders = new HashMap<String, HurricaneBuilder>();
        mHurricaneForecastConePolygonBuilders = new HashMap<String, HurricaneForecastConePolygonBuilder>();
        mHurricaneTrackPolylineBuilders = new HashMap<String, HurricaneTrackPolylineBuilder>();
        
        initHurricanePosition(geoObjectElementParent);
        initHurricaneTrack(geoObjectElementParent);
        initHurricaneForecastCone(geoObjectElementParent);
    }
    
    @Override
    protected GeoDataCollectionBuilder createGeoDataCollectionBuilder(boolean isDeclutteringEnabled) {
        return GeoDataItemsFactory.createGeoDataCollectionBuilder();
    }

    @Override
    protected void onGeoObjectsParsed() {
        // The base class step runs before the hurricanes are assembled and added.
        super.onGeoObjectsParsed();
        
        // Iterates in HashMap order, so hurricanes are not added in feed order. Example: two
        // STORM_POSITION elements with ID AL01 and one STORM_TRACK with ID AL01 yield one
        // hurricane that carries two positions and that track.
        for (Map.Entry<String, HurricaneBuilder> hurricaneEntry : mHurricaneBuilders.entrySet()) {
            
            String hurricaneId = hurricaneEntry.getKey();
            HurricaneBuilder hurricaneBuilder = hurricaneEntry.getValue();
            
            HurricaneTrackPolylineBuilder hurricaneTrackBuilder = mHurricaneTrackPolylineBuilders.get(hurricaneId);
            if (hurricaneTrackBuilder != null) {
                HurricaneTrackPolyline track = hurricaneTrackBuilder.setGeoDataType(mDataType).build();
                // An empty track is left off the hurricane instead of being attached; a cone
                // without an outline is treated the same way below.
                if (track.hasPoints()) {
                    hurricaneBuilder.setTrack(track);
                }
            }
            
            HurricaneForecastConePolygonBuilder hurricaneForecastConeBuilder = mHurricaneForecastConePolygonBuilders.get(hurricaneId);
            if (hurricaneForecastConeBuilder != null) {
                HurricaneForecastConePolygon forecastCone = hurricaneForecastConeBuilder.setGeoDataType(mDataType).build();
                if (forecastCone.hasOutline()) {
                    hurricaneBuilder.setForecastCone(forecastCone);
                }
            }
            
            // Built even with neither a track nor a cone, so every distinct id seen in a position
            // element yields exactly one hurricane.
            addParsedGeoObject(hurricaneBuilder.setGeoDataType(mDataType).build());
        }
        
        // Clearing drops tracks and cones whose id had no position, and stops a later parse from
        // reusing this document's builders.
        mHurricaneBuilders.clear();
        mHurricaneTrackPolylineBuilders.clear();
        mHurricaneForecastConePolygonBuilders.clear();
    }

    private void initHurricaneForecastCone(Element geoObjectElementParent) {
        // The wrappers and the point list carry the current cone's values between listeners. The
        // end listener empties them so the next cone starts clean.
        final TypedWrapper<String> hurricaneIdWrapper = new TypedWrapper<String>();
        final List<LatLng> points = new ArrayList<LatLng>();
        final TypedWrapper<Integer> hurricaneColorWrapper = new TypedWrapper<Integer>();
        
        Element hurricaneForecastConeElement = geoObjectElementParent.getChild(E_FORCAST_CONE);
        
        hurricaneForecastConeElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Looks up the builder by the id read inside this cone. If STORM_ID was absent,
                // the key is null, which HashMap accepts as a single shared key.
                HurricaneForecastConePolygonBuilder forecastConeBuilder = mHurricaneForecastConePolygonBuilders.get(hurricaneIdWrapper.v);
                if (forecastConeBuilder == null) {
                    forecastConeBuilder = GeoDataItemsFactory.createHurricaneForecastConePolygonBuilder();
                    mHurricaneForecastConePolygonBuilders.put(hurricaneIdWrapper.v, forecastConeBuilder);
                }
                
                // Each cone's end overwrites the color, so the last cone for an id decides it.
                forecastConeBuilder.setColor(hurricaneColorWrapper.v);
                
                // Points are appended, so two cones with the same id produce one combined outline.
                for (LatLng point : points) {
                    forecastConeBuilder.addOutlineGeoPoint(point);
                }
                
                hurricaneIdWrapper.v = null;
                hurricaneColorWrapper.v = null;
                
                points.clear();
            }
        });
        
        hurricaneForecastConeElement.getChild(E_STORM_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                hurricaneIdWrapper.v = body;
            }
        });
        
        hurricaneForecastConeElement.getChild(E_COLOR).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Converts the COLOR text with 153 passed as the second argument to getColorAsInt.
                hurricaneColorWrapper.v = ServiceUtils.getColorAsInt(body, 153);
            }
        });
        
        // Holds the cs and ts attributes of the GML coordinates element; they are read at its
        // start tag and used at its end tag.
        final TypedWrapper<Pair<String, String>> csTsSeparators = new TypedWrapper<Pair<String, String>>();
        
        // Follows the path to the outer ring's coordinates in the GML namespace; inner boundaries
        // have no listener and are not read.
        hurricaneForecastConeElement.getChild("http://www.opengis.net/gml", "polygonProperty")
            .getChild("http://www.opengis.net/gml", "Polygon")
            .getChild("http://www.opengis.net/gml", "outerBoundaryIs")
            .getChild("http://www.opengis.net/gml", "LinearRing")
            .getChild("http://www.opengis.net/gml", "coordinates").setTextElementListener(new TextElementListener() {
                
                @Override
                public void start(Attributes attributes) {
                    // Attributes.getValue returns null for a missing attribute, and that null is
                    // passed on as a separator.
                    csTsSeparators.v = new Pair<String, String>(attributes.getValue("", "cs"), attributes.getValue("", "ts"));
                }
                
                @Override
                public void end(String body) {
                    // Passes the tuple separator ts before the coordinate separator cs. For cs=","
                    // and ts=" ", the arguments after body are " " and then ",".
                    addGeoPoints(points, body, csTsSeparators.v.second, csTsSeparators.v.first);
                }
            });
    }
    
    private void initHurricaneTrack(Element geoObjectElementParent) {
        // Per-track state shared by the listeners below and reset at the end of each track.
        final TypedWrapper<String> hurricaneIdWrapper = new TypedWrapper<String>();
        final List<LatLng> points = new ArrayList<LatLng>();
        
        Element hurricaneTrackElement = geoObjectElementParent.getChild(E_STORM_TRACK);
        
        hurricaneTrackElement.setEndElementListener(new EndElementListener() {
            
            @Override
            public void end() {
                // Tracks with the same id extend one polyline, in the order they appear in the
                // feed.
                HurricaneTrackPolylineBuilder hurricaneTrackPolylineBuilder = mHurricaneTrackPolylineBuilders.get(hurricaneIdWrapper.v);
                if (hurricaneTrackPolylineBuilder == null) {
                    hurricaneTrackPolylineBuilder = GeoDataItemsFactory.createHurricaneTrackPolylineBuilder();
                    mHurricaneTrackPolylineBuilders.put(hurricaneIdWrapper.v, hurricaneTrackPolylineBuilder);
                }
                
                for (LatLng position : points) {
                    hurricaneTrackPolylineBuilder.addPolylineGeoPoint(position);
                }
                
                // Clearing the id and the points stops a track that lacks STORM_ID or coordinates
                // from reusing the previous track's values.
                hurricaneIdWrapper.v = null;
                
                points.clear();
            }
        });
        
        hurricaneTrackElement.getChild(E_STORM_ID).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricaneIdWrapper.v = body;
            }
        });
        
        final TypedWrapper<Pair<String, String>> csTsSeparators = new TypedWrapper<Pair<String, String>>();
        
        // Reads the LineString coordinates inside the GML lineStringProperty; the separators are
        // handled the same way as for the cone.
        hurricaneTrackElement.getChild("http://www.opengis.net/gml", "lineStringProperty")
                .getChild("http://www.opengis.net/gml", "LineString")
                .getChild("http://www.opengis.net/gml", "coordinates").setTextElementListener(new TextElementListener() {
                    
                    @Override
                    public void start(Attributes attributes) {
                        csTsSeparators.v = new Pair<String, String>(attributes.getValue("", "cs"), attributes.getValue("", "ts"));
                    }
                    
                    @Override
                    public void end(String body) {
                        addGeoPoints(points, body, csTsSeparators.v.second, csTsSeparators.v.first);
                    }
                });
    }

    private void initHurricanePosition(Element geoObjectElementParent) {
        // Id and name are kept outside the position builder because the end listener also uses
        // them to find or create the hurricane builder.
        final TypedWrapper<String> hurricaneIdWrapper = new TypedWrapper<String>();
        final TypedWrapper<String> hurricaneNameWrapper = new TypedWrapper<String>();
        // One position builder is reused for every STORM_POSITION and reset after each build.
        final HurricanePositionBuilder hurricanePositionBuilder = GeoDataItemsFactory.createHurricanePositionBuilder();

        Element hurricanePositionElement = geoObjectElementParent.getChild(E_STORM_POSITION);

        hurricanePositionElement.setEndElementListener(new EndElementListener() {
            
            @Override
            public void end() {
                // The first position seen for an id creates the hurricane builder and fixes its id
                // and name. Later positions only add themselves, so a different name on a later
                // position changes only that position.
                HurricaneBuilder hurricaneBuilder = mHurricaneBuilders.get(hurricaneIdWrapper.v);
                if (hurricaneBuilder == null) {
                    hurricaneBuilder = GeoDataItemsFactory.createHurricaneBuilder();
                    hurricaneBuilder.setId(hurricaneIdWrapper.v).setName(hurricaneNameWrapper.v);
                    mHurricaneBuilders.put(hurricaneIdWrapper.v, hurricaneBuilder);
                }
                
                // Each position carries the name read inside its own element.
                hurricaneBuilder.addPosition(hurricanePositionBuilder.setHurricaneName(hurricaneNameWrapper.v)
                        .setGeoDataType(mDataType)
                        .build());
                
                hurricanePositionBuilder.reset();
                
                // Clears id and name so that a following position lacking them does not join the
                // previous hurricane.
                hurricaneIdWrapper.v = null;
                hurricaneNameWrapper.v = null;
            }
        });
        
        // Coordinates go onto the position builder, not onto the hurricane builder.
        registerLongitudeLatitudeListeners(hurricanePositionElement, hurricanePositionBuilder);
        
        hurricanePositionElement.getChild(E_STORM_NAME).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricaneNameWrapper.v = body;
            }
        });
        
        hurricanePositionElement.getChild(E_STORM_ID).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricaneIdWrapper.v = body;
            }
        });
        
        hurricanePositionElement.getChild(E_DIRECTION).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricanePositionBuilder.setDirection(body);
            }
        });
        
        hurricanePositionElement.getChild(E_STORM_SPEED).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                // SPEED, MAX_WINDS, GUSTS and PRESSURE texts are all parsed as integers, with 0
                // passed as the fallback.
                hurricanePositionBuilder.setSpeed(ParserUtils.intValue(body, 0));
            }
        });
        
        hurricanePositionElement.getChild(E_MAX_WINDS).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                hurricanePositionBuilder.setMaxWinds(ParserUtils.intValue(body, 0));
            }
        });
        
        hurricanePositionElement.getChild(E_GUSTS).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricanePositionBuilder.setGusts(ParserUtils.intValue(body, 0));
            }
        });
        
        hurricanePositionElement.getChild(E_PRESSURE).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricanePositionBuilder.setPressure(ParserUtils.intValue(body, 0));
            }
        });
        
        hurricanePositionElement.getChild(E_VALID_TIME).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricanePositionBuilder.setValidTime(body);
            }
        });
        
        hurricanePositionElement.getChild(E_STORM_TYPE).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                // Keeps the raw STORM_TYPE text and also a Type parsed from it by
                // HurricanePosition.Type.getTypeFromString.
                hurricanePositionBuilder.setStormType(body)
                        .setType(HurricanePosition.Type.getTypeFromString(body));
            }
        });
        
        hurricanePositionElement.getChild(E_POSITION_TYPE).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                // Only POS_TYPE text equal to CURRENT, ignoring case, marks the position as
                // current; any other text gives false. If there is no POS_TYPE element, this
                // setter is not called.
                hurricanePositionBuilder.setCurrent("CURRENT".equalsIgnoreCase(body));
            }
        });
        
        hurricanePositionElement.getChild(E_STRENGTH).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricanePositionBuilder.setStrength(body);
            }
        });
        
        hurricanePositionElement.getChild(E_FORECAST_TIME).setEndTextElementListener(new EndTextElementListener() {
            
            @Override
            public void end(String body) {
                hurricanePositionBuilder.setForecastTime(body);
            }
        });
    }
}
