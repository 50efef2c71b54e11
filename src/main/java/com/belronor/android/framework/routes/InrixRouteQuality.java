/*
 * Route traffic qualities, each tied to the numeric id used in the response and in parcels;
 * valueOf(int) maps ids back to qualities.
 */
package com.belronor.android.framework.routes;

public enum InrixRouteQuality {

	//Values:
	//0- STOP_AND_GO;
	//1- HEAVY;
	//2- MODERATE;
	//3- FREE_FLOW;
	//255 - CLOSED. 
	
	STOP_AND_GO(0),
	HEAVY(1),
	MODERATE(2),
	FREE_FLOW(3),
	CLOSED(255);
	
	private final int mId;
	
	InrixRouteQuality(int id) {
		mId = id;
	}
	
	int getId() {
		return mId;
	}
	
	static InrixRouteQuality valueOf(int id) {
		for (InrixRouteQuality quality : values()) {
			if (quality.mId == id) {
				return quality;
			}
		}
		// Fallback for ids with no match; for example 7 gives STOP_AND_GO, while 255 gives CLOSED.
		return STOP_AND_GO;
	}
}
