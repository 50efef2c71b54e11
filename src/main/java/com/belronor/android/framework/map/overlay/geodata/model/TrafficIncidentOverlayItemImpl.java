/*
 * Turns a traffic incident into a map marker: getDescription builds the callout text, getDrawable
 * picks the icon from the incident type, and getMarkerRadius sizes the marker. The incident is
 * reached through getGeoObject and asTrafficIncident, so the item stores no incident fields of its
 * own. It parcels only what the parent class writes.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.text.SimpleDateFormat;
import java.util.Date;

/*package*/ class TrafficIncidentOverlayItemImpl
		extends AbstractMarkerGeoOverlayItem {
	
	/**
	 * The radius is in density-independent pixels, and getMarkerRadius converts it to pixels on
	 * each call.
	 */
	private static final int TRAFFIC_INCIDENT_MARKER_RADIUS = 16;
	
	private static SparseIntArray sInrixEventsMapping;

	/*package*/ TrafficIncidentOverlayItemImpl(TrafficIncident trafficIncident) {
		super(trafficIncident);
	}
	
	/**
	 * The callout has one line each for description and type, an optional direction line, then a
	 * start heading and an end heading, each followed by an indented date and time. No newline
	 * follows the last time.
	 */
	@Override
	public String getDescription(
			final WSIMapSettingsManager settingsManager,
			Context context) {
		final TrafficIncident trafficIncident = getGeoObject().asTrafficIncident();
		final StringBuilder sb = new StringBuilder();
		
		// Measurement unit settings are fetched from the settings manager on every call, so a unit
		// change shows up the next time the callout is built.
		sb.append(StringsHelper.applySpeedUnits(
				context.getResources(),
				trafficIncident.getDescription(),
				settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)))
		.append("\n");	
				
		// The type is appended through the enum's toString, the same form writeToParcel stores.
		sb.append(context.getString(R.string.geo_callout_traffic_incident_type))
		.append(' ')
		.append(trafficIncident.getType())
		.append("\n");

		// The direction line is left out entirely when the direction is null or empty, so such
		// callouts carry no bare label.
		final String directionStr = trafficIncident.getDirection();
		
		if (!TextUtils.isEmpty(directionStr)) {			
			sb.append(context.getString(R.string.geo_callout_traffic_incident_direction))
			.append(' ')
			.append(directionStr)
			.append("\n");
		}

		// Both formatters are built on each call from string resources. For the time pattern,
		// DateTimeHelper.chooseFormat picks between a default pattern and one named for 24-hour
		// display.
		final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				context.getString(R.string.geo_callout_date_pattern));
		final SimpleDateFormat timeFormatter = new SimpleDateFormat(
				DateTimeHelper.chooseFormat(
						R.string.geo_callout_time_pattern,
						R.string.geo_callout_time_pattern_h24,
						context));
		String datePart, timePart;
		
	    // The start heading is filled from the reported time, not from getStartTime. The string
	    // goes to the Date(String) constructor, so it must be in a form that constructor accepts.
	    Date date = new Date(trafficIncident.getReportedTime());
	    datePart = dateFormatter.format(date);
	    timePart = timeFormatter.format(date);
	    sb.append(context.getString(R.string.geo_callout_start))
	    .append("\n  ").append(datePart).append(" ").append(timePart).append("\n");

		// The end heading reuses the same two formatters and the same Date(String) parsing, this
		// time for the end time.
		date = new Date(trafficIncident.getEndTime());
		datePart = dateFormatter.format(date);
		timePart = timeFormatter.format(date);
	    sb.append(context.getString(R.string.geo_callout_end))
	    .append("\n  ").append(datePart).append(" ").append(timePart);
		
		return sb.toString();
	}
	
	@Override
	public Drawable getDrawable(Resources resources) {
		// The marker icon comes from the incident type's drawable, or the flow icon when the type
		// is unknown. The event-code lookup below is not used here.
		final TrafficIncident.IncidentType type = getGeoObject().asTrafficIncident().getType();
		return resources.getDrawable(null == type ? R.drawable.traffic_flow : type.getDrawableResId());
	}
	
	@Override
	public int getMarkerRadius() {
		return UnitsConvertor.convertDipToPx(TRAFFIC_INCIDENT_MARKER_RADIUS);			
	}
	
	private int getIconResIdFor(
			TrafficIncident.IncidentType incidentType, 
			int eventCode,
			Resources resources) {
		
        if (null == sInrixEventsMapping) {
        	sInrixEventsMapping = ServiceUtils.readCSVFromRawResource(
        			resources, 
        			R.raw.inrix_incident_codes);
        }

        int iconResId = -1;
        final int keyIdx = sInrixEventsMapping.indexOfKey(eventCode);
        
        if (-1 != keyIdx) {
        	final int iconResIdIdx = sInrixEventsMapping.valueAt(keyIdx); 
	        switch (iconResIdIdx) {
	        case 0:
	        	iconResId = R.drawable.traffic_misc;
	        	break;
	        case 1:
	        	iconResId = R.drawable.traffic_con;
	        	break;
	        case 2:
	        	iconResId = R.drawable.traffic_event;
	        	break;
	        case 3:
	        	iconResId = R.drawable.traffic_flow;
	        	break;
	        case 4:
	        	iconResId = R.drawable.traffic_incident;
	        	break;
	        case 5:
	        	iconResId = R.drawable.traffic_breakdown;
	        	break;
	        case 6:
	        	iconResId = R.drawable.traffic_clearing;
	        	break;
	        case 7:
	        	iconResId = R.drawable.traffic_closure;
	        	break;
	        case 8:
	        	iconResId = R.drawable.traffic_flooding;
	        	break;
	        case 9:
	        	iconResId = R.drawable.traffic_hazard;
	        	break;
	        case 10:
	        	iconResId = R.drawable.traffic_obstruction;
	        	break;
	        case 11:
	        	iconResId = R.drawable.traffic_service_disruption;
	        	break;
	        case 12:
	        	iconResId = R.drawable.traffic_slippery;
	        	break;
	        case 13:
	        	iconResId = R.drawable.traffic_control;
	        	break;
	        case 14:
	        	iconResId = R.drawable.traffic_visibility;
	        	break;

	        default:   
	        }
        }
        
        if (-1 == iconResId) {
			switch (incidentType) {
				case INCIDENT:
					iconResId = R.drawable.traffic_incident;
					break;
				case FLOW:
				default:
					iconResId = R.drawable.traffic_flow;
					break;
			}
        }
        
		return iconResId;
	}
	
	public static final Parcelable.Creator<TrafficIncidentOverlayItemImpl> CREATOR = 
			new Parcelable.Creator<TrafficIncidentOverlayItemImpl>() {
				
		public TrafficIncidentOverlayItemImpl[] newArray(int size) {
			return new TrafficIncidentOverlayItemImpl[size];
		}
		
		public TrafficIncidentOverlayItemImpl createFromParcel(Parcel source) {
			return new TrafficIncidentOverlayItemImpl(source);
		}
	};
	
	/**
	 * The item has no fields of its own, so the parent constructor reads everything this item
	 * parcels.
	 */
	private TrafficIncidentOverlayItemImpl(Parcel source) {
		super(source);
	}
}
