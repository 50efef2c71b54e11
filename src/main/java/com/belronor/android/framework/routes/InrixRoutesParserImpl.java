/*
 * Turns an Inrix routes XML response into InrixRoute objects using an android.sax element tree
 * rooted at Inrix, with listeners on Trip/Route and Trip/Route/Summary/Text. Each Inrix start tag
 * creates a fresh list. Each Route start builds a route from its attributes, the nested Text end
 * sets its description, and the Route end fills in times and measurement units from the request
 * before appending the route. The three listeners share one TypedWrapper that holds the route in
 * progress, so they depend on this nesting order.
 */
package com.belronor.android.framework.routes;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.TextElementListener;

import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

 class InrixRoutesParserImpl implements InrixRoutesParser {
	
	private static final String E_INRIX = "Inrix";
	private static final String E_TRIP = "Trip";
	private static final String E_ROUTE = "Route";
	private static final String E_SUMMARY = "Summary";
	private static final String E_TEXT = "Text";
	
	private static final String A_ROUTE_UNCONGESTED_TRAVEL_TIME_MINUTES = "uncongestedTravelTimeMinutes";
	private static final String A_ROUTE_AVERAGE_SPEED = "averageSpeed";
	private static final String A_ROUTE_HAS_CLOSURES = "hasClosures";
	private static final String A_ROUTE_ID = "id";
	private static final String A_ROUTE_QUALITY = "routeQuality";
	private static final String A_ROUTE_TRAVEL_TIME_MINUTES = "travelTimeMinutes";
	private static final String A_ROUTE_ABNORMALITY_MINUTES = "abnormalityMinutes";
	private static final String A_ROUTE_TOTAL_DISTANCE = "totalDistance";
	private static final String A_ROUTE_TRAFFIC_CONSIDERED = "trafficConsidered";
	private static final String A_ROUTE_STATUS_ID = "statusId";
	
	/**
	 * Converts the request's second offsets to milliseconds.
	 */
	private static final int MILISECONDS_IN_SECOND = 1000;
	/**
	 * Converts the route's travel minutes to milliseconds.
	 */
	private static final int MILISECONDS_IN_MINUTE = 60000;

	private RootElement mRootElement;
	
	/**
	 * Null until an Inrix start tag is seen; getParsedRoutes returns this live list, not a copy.
	 */
	private List<InrixRoute> mRoutes;
	private InrixRoutesRequestImpl mRoutesRequest;
	
	/**
	 * The request supplies the time offsets and measurement units that the XML does not carry.
	 */
	InrixRoutesParserImpl(final InrixRoutesRequestImpl request) {
		mRoutesRequest = request;
		
		initParser();
	}
	
	public List<InrixRoute> getParsedRoutes() {
		return mRoutes;
	}
	
	public ContentHandler getContentHandler() {
		// Returns the handler of the same element tree on every call, so the listeners below all
		// write into this instance's state.
		return mRootElement.getContentHandler();
	}
	
	
	private void initParser() {
		mRootElement = new RootElement(E_INRIX);		
		
		// <Inrix>
		initRootElement(mRootElement);
		
		// <Trip>
		initRouteElement(mRootElement.getChild(E_TRIP));
	}
	
	private void initRootElement(Element rootElement) {
		 // <Inrix>
		 rootElement.setElementListener(new ElementListener() {	
		        @Override
		        public void end() {
		        }
		        
		        @Override
		        public void start(Attributes attributes) {
		        	mRoutes = new ArrayList<InrixRoute>();
		        }       
		    });
	}
	 
	private void initRouteElement(Element parentElement) {
		// <Trip> -> <Route>
		Element routeElem = parentElement.getChild(E_ROUTE);
        // Holder shared by the Route and Text listeners so the description can reach the route
        // started by the enclosing Route tag.
        final TypedWrapper<InrixRouteImpl> route = new TypedWrapper<InrixRouteImpl>();
		 
		 routeElem.setElementListener(new ElementListener() {	
		        @Override
		        public void start(Attributes attributes) {        
					// A new route for each Route element, so routes never share state.
					route.v = new InrixRouteImpl();
			  			        	
		        	// Missing numeric attributes default to 0 or 0.0f.
		        	route.v.setUncongestedTravelTimeMinutes(ParserUtils.intValue(attributes, 
		        			A_ROUTE_UNCONGESTED_TRAVEL_TIME_MINUTES, 0));
		        	route.v.setAverageSpeed(ParserUtils.floatValue(attributes, 
		        			A_ROUTE_AVERAGE_SPEED, 0.0f));
		        	route.v.setHasClosures(ParserUtils.booleanValue(attributes, 
		        			A_ROUTE_HAS_CLOSURES));
		        	// The id is parsed as an int and then widened to the long field.
		        	route.v.setId(ParserUtils.intValue(attributes, 
		        			A_ROUTE_ID, 0));
		        	// A missing routeQuality defaults to 0, and an unknown id also falls back, so
		        	// both give STOP_AND_GO.
		        	route.v.setRouteQuality(InrixRouteQuality.valueOf(
		        			                ParserUtils.intValue(attributes, 
		        			                                     A_ROUTE_QUALITY, 
		        			                                     0)));        			                                     
	        	    route.v.setTravelTimeMinutes(ParserUtils.intValue(attributes, 
	        			                         A_ROUTE_TRAVEL_TIME_MINUTES, 0));
	        	    route.v.setAbnormalityMinutes(ParserUtils.intValue(attributes, 
		        			                      A_ROUTE_ABNORMALITY_MINUTES, 0));
		        	route.v.setTotalDistance(ParserUtils.floatValue(attributes, 
		        			A_ROUTE_TOTAL_DISTANCE, 0.0f));
		        	route.v.setTrafficConsidered(ParserUtils.booleanValue(attributes, 
	        			                         A_ROUTE_TRAFFIC_CONSIDERED));
		        	route.v.setStatusId(ParserUtils.intValue(attributes, 
	        			                A_ROUTE_STATUS_ID, 0));
		        }
		        
		        
		        @Override
		        public void end() {
		        	// Runs at the end tag because it needs the travel time already set in start.
		        	setRouteDepartAndArriveTimes(route.v);
		        	route.v.setMeasurementUnitsSystem(
		        			mRoutesRequest.getMeasurementUnits());
		        	
		        	mRoutes.add(route.v);
		        	
		        	// Cleared once appended so the holder starts empty for the next Route.
		        	route.v = null;
		        }
		    });
		        
		// <Trip> -> <Route> -> <Summary> -> <Text>
		Element textElement = routeElem.getChild(E_SUMMARY).getChild(E_TEXT); 
		        
		textElement.setTextElementListener(new TextElementListener() {
			@Override
			public void start(Attributes attributes) {				
			}
			
			@Override
			public void end(String body) {
				// Assumes Text sits inside Route, where route.v has been set by the Route start.
				route.v.setRouteDescription(body);
			}});
	}
	
	private void setRouteDepartAndArriveTimes(final InrixRouteImpl route) {
		// Arrival mode applies only when an arrival offset is given and the departure offset is
		// -1. With arrival 3600 s and travel 25 min, arrival is now + 3,600,000 ms and departure
		// is that minus 1,500,000 ms, giving now + 2,100,000 ms.
		if ((-1 != mRoutesRequest.getOnArrivalTimeSecondsFromNow()) 
				&& (-1 == mRoutesRequest.getDepartureTimeSecondsFromNow())) {
			route.setArriveTime(System.currentTimeMillis() 
					+ (mRoutesRequest.getOnArrivalTimeSecondsFromNow()
							* MILISECONDS_IN_SECOND));
			
			// Departure is derived from the arrival time and the travel time
			route.setDepartTime(  route.getArriveTime()
					 - (route.getTravelTimeMinutes() * MILISECONDS_IN_MINUTE));
			
		
		} else {
			// Departure mode: with departure offset 0 and travel 10 min, departure is now and
			// arrival is now + 600,000 ms.
			route.setDepartTime(System.currentTimeMillis() 
					+ (mRoutesRequest.getDepartureTimeSecondsFromNow()
							* MILISECONDS_IN_SECOND));
			
			// Arrival is derived from the departure time and the travel time
			route.setArriveTime(  route.getDepartTime()
					 + (route.getTravelTimeMinutes() * MILISECONDS_IN_MINUTE));
		}
	}
}
