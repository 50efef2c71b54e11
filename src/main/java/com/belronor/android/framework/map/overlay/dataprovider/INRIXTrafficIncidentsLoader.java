/*
 * Parses an XML traffic incident feed into a declutterable collection of traffic incidents, using
 * Android's SAX element listeners. The constructor wires listeners under the Inrix root. The start
 * of each Incident fills a shared TrafficIncidentBuilder from its attributes, nested FullDesc and
 * Direction text add to that builder, and the end of the Incident adds the built item to a shared
 * collection builder. When Incidents closes, the collection is built and stored. loadGeoObjects
 * streams the URL's XML through the root's content handler, and getGeoObjects then returns the
 * result; until an Incidents element has ended it returns null.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.DeclutterableGeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.DeclutterableGeoDataCollectionBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncidentBuilder;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

class INRIXTrafficIncidentsLoader implements GeoObjectsLoader {
    private static final String TAG = INRIXTrafficIncidentsLoader.class
            .getSimpleName();

    private static final String E_INRIX = "Inrix";
    private static final String E_INCIDENTS = "Incidents";
    private static final String E_INCIDENT = "Incident";
    private static final String E_FULL_DESCRIPTION = "FullDesc";
    private static final String E_DIRECTION = "Direction";
    private static final String E_PARAMETERIZED_DESCRIPTION = "ParameterizedDescription";

    private static final String A_TYPE = "type";
    private static final String A_LATITUDE = "latitude";
    private static final String A_LONGITUDE = "longitude";
    private static final String A_START_TIME = "startTime";
    private static final String A_END_TIME = "endTime";
    private static final String A_EVENTCODE = "eventCode";

    /**
     * Formats parsed times for the incident's start, reported and end fields; no zone is set on
     * it, so it renders in the JVM default time zone.
     */
    private static final SimpleDateFormat TRAFFIC_INCIDENT_DATE = new SimpleDateFormat(
            "MM'/'dd'/'yyyy hh':'mm':'ss aa");

    /**
     * Parses feed timestamps such as ...T14:30:00Z. The static block pins the zone to
     * Constants.GMT, because the quoted 'Z' is matched only as a literal and carries no zone.
     */
    public static final SimpleDateFormat SERVER_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'", Constants.SERVICE_LOCALE);
    static {
        SERVER_DATE_FORMAT.setTimeZone(Constants.GMT);
    }

    /**
     * Root of the listener tree; only the element paths registered below fire listeners.
     */
    private RootElement mRootElement = new RootElement(E_INRIX);

    private final String mOverlayIdentifier;
    private final String mOverlayCategoryIdentifier;
    private final String mUrl;
    private final GeoDataType mDataType;
    private final boolean mDeclutteringEnabled;
    /**
     * Assigned only by the Incidents end listener, so it stays null until a parse reaches the end
     * of Incidents, and a later Incidents element replaces it.
     */
    private DeclutterableGeoDataCollection mGeoObjects;

    INRIXTrafficIncidentsLoader(String overlayIdentifier,
            String overlayCategoryIdentifier, String url, GeoDataType dataType,
            boolean isDeclutteringEnabled) {
        mOverlayIdentifier = overlayIdentifier;
        mOverlayCategoryIdentifier = overlayCategoryIdentifier;
        mUrl = url;
        mDataType = dataType;
        mDeclutteringEnabled = isDeclutteringEnabled;

        Element incidents = mRootElement.getChild(E_INCIDENTS);
        // Captured by the listeners below and shared by every incident of a parse; the reset after
        // building lets a later parse start from an empty builder.
        final DeclutterableGeoDataCollectionBuilder geoDataCollectionBuilder = GeoDataItemsFactory
                .createDeclutterableGeoDataCollectionBuilder();
        incidents.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                mGeoObjects = geoDataCollectionBuilder.setOverlayIdentifier(mOverlayIdentifier)
                        .setOverlayCategoryIdentifier(mOverlayCategoryIdentifier)
                            .setDataType(mDataType)
                            .setDeclutteringEnabled(mDeclutteringEnabled)
                            .build();
                geoDataCollectionBuilder.reset();
                // Runs once per built collection, after all incidents of that Incidents element
                // have been added.
                mGeoObjects.prepareDecluttering();
            }
        });

        // Incident
        Element incident = incidents.getChild(E_INCIDENT);
        // One builder serves every Incident: the start, FullDesc and Direction listeners add
        // fields to it, and the Incident end listener builds it and resets it.
        final TrafficIncidentBuilder trafficIncidentBuilder = GeoDataItemsFactory
                .createTrafficIncidentBuilder();

        incident.setElementListener(new ElementListener() {
            // Lives in the listener, so it carries a failed parse from start to end of the same
            // Incident; end clears it for the next one.
            private boolean skipThisInstance = false;
            @Override
            public void start(Attributes attributes) {
                // A missing type, latitude or longitude falls back to the passed defaults of 0 and
                // 0.0.
                trafficIncidentBuilder
                        .setType(TrafficIncident.IncidentType
                                .fromInt(ParserUtils.intValue(attributes,
                                        A_TYPE, 0)))
                        .setPosition(
                                new LatLng(
                                        ParserUtils.doubleValue(
                                                attributes.getValue(
                                                        "",
                                                        A_LATITUDE), 0.0),
                                        ParserUtils.doubleValue(
                                                attributes.getValue(
                                                        "",
                                                        A_LONGITUDE), 0.0)));

                trafficIncidentBuilder.setEventCode(ParserUtils.intValue(
                        attributes.getValue("",
                                A_EVENTCODE), 0));

                Date startTime = null;
                Date endTime = null;
                try {
                    // If an attribute is missing or malformed, a ParseException is thrown and the
                    // incident is skipped.
                    if (attributes.getValue("", A_START_TIME) == null
                            || attributes.getValue("", A_END_TIME) == null) {
                        throw new ParseException("Missing incident time", 0);
                    }
                    startTime = SERVER_DATE_FORMAT.parse(attributes.getValue(
                            "",
                            A_START_TIME));
                    endTime = SERVER_DATE_FORMAT.parse(attributes.getValue(
                            "",
                            A_END_TIME));
                    // Milliseconds between the two times: a start of T14:30:00Z and an end of
                    // T16:00:00Z give 5,400,000.
                    long duration = endTime.getTime() - startTime.getTime();

                    String startTimeStr = TRAFFIC_INCIDENT_DATE.format(startTime);
                    trafficIncidentBuilder
                    // The start time is also used as the reported time
                    .setStartTime(startTimeStr)
                    .setReportedTime(startTimeStr)
                    .setEndTime(TRAFFIC_INCIDENT_DATE.format(endTime))
                            .setDuration(duration);
                } catch (ParseException pe) {
                    Log.e(TAG, "Failed to parse incident time", pe);
                    // Fields already set in start stay on the builder for now, but the reset in
                    // end discards them.
                    skipThisInstance = true;
                }
            }

            @Override
            public void end() {
                // A skipped incident adds nothing to the collection, and the flag is cleared so
                // the next Incident is judged on its own.
                if (skipThisInstance) {
                    skipThisInstance = false;
                } else {
                    geoDataCollectionBuilder
                    .addGeoObject(trafficIncidentBuilder.setGeoDataType(mDataType).build());
                }

                // Resets on both paths, so no field from this incident carries into the next.
                trafficIncidentBuilder.reset();
            }

        });

        // description
        incident.getChild(E_FULL_DESCRIPTION).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String description) {
                        // FullDesc is a child of Incident, so its text arrives before the Incident
                        // end listener builds the item.
                        trafficIncidentBuilder.setDescription(description);
                    }
                });

        // direction
        incident.getChild(E_PARAMETERIZED_DESCRIPTION)
                .getChild(E_DIRECTION)
                .setEndTextElementListener(new EndTextElementListener() {

                    @Override
                    public void end(String body) {
                        // Exact, case-sensitive match on the Direction text nested under
                        // ParameterizedDescription; any other value, such as "nb" or a null body,
                        // yields "None".
                        String direction = "None";
                        if("NB".equals(body)) {
                            direction = "Northbound";
                        } else if("SB".equals(body)) {
                            direction = "Southbound";
                        } else if("EB".equals(body)) {
                            direction = "Eastbound";
                        } else if("WB".equals(body)) {
                            direction = "Westbound";
                        } else if("INNER LOOP".equals(body)) {
                            direction = "Inner loop";
                        } else if("OUTER LOOP".equals(body)) {
                            direction = "Outher loop";
                        } else if("BOTH".equals(body)) {
                            direction = "Both";
                        }

                        trafficIncidentBuilder.setDirection(direction);
                    }
                });
    }

    @Override
    public void loadGeoObjects() throws com.belronor.android.framework.exception.ParseException, ConnectionException {
        // Whether the response is gzipped comes from the data type; parse and connection failures
        // propagate to the caller.
        ServerConnectivityUtils.loadAndParseXml(mUrl,
                mRootElement.getContentHandler(),
                mDataType.isGmlGZipped());
    }

    @Override
    public GeoDataCollection getGeoObjects() {
        // Returns the collection from the most recently completed Incidents element, or null if
        // none has completed.
        return mGeoObjects;
    }

}
