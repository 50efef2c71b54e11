// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): a place of data/places.txt.
package com.belronor.stubs.server;

import java.util.TimeZone;

final class Place {

	private static final double EARTH_RADIUS_MILES = 3958.8;

	final String id;
	final String name;
	final String state;
	final String country;
	final String zip;
	final double latitude;
	final double longitude;
	final TimeZone timeZone;

	Place(String[] record) {
		id = record[0];
		name = record[1];
		state = record[2];
		country = record[3];
		zip = record[4];
		latitude = Double.parseDouble(record[5]);
		longitude = Double.parseDouble(record[6]);
		timeZone = TimeZone.getTimeZone(record[7]);
	}

	/**
	 * Great circle distance to a point, in statute miles.
	 */
	double milesTo(double lat, double lon) {
		return milesBetween(latitude, longitude, lat, lon);
	}

	static double milesBetween(double lat1, double lon1, double lat2, double lon2) {
		final double dLat = Math.toRadians(lat2 - lat1);
		final double dLon = Math.toRadians(lon2 - lon1);
		final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
