// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): the places of
// data/places.txt, found by search text or by the location id of a weather report request.
package com.belronor.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Places {

	/** A report asked for by coordinates gets the nearest place up to this far away. */
	private static final double MAX_MILES_TO_COORDINATES = 100;

	private final List<Place> mPlaces = new ArrayList<Place>();

	Places() {
		for (String[] record : DataFile.read("places.txt", 8)) {
			mPlaces.add(new Place(record));
		}
	}

	/**
	 * Places whose "name, state" holds the query (ignoring case), or whose zip starts with it, in
	 * the order of the data file; none for a blank query.
	 */
	List<Place> search(String query) {
		final List<Place> found = new ArrayList<Place>();
		final String text = query == null ? "" : query.trim().toLowerCase(Locale.US);
		if (text.isEmpty()) {
			return found;
		}
		for (Place place : mPlaces) {
			final String name = (place.name + ", " + place.state).toLowerCase(Locale.US);
			if (name.contains(text) || place.zip.startsWith(text)) {
				found.add(place);
			}
		}
		return found;
	}

	/**
	 * The place a report is asked for: by its id or zip, or by "latitude,longitude" (the nearest
	 * place not farther than 100 miles; a decimal comma as in "42,3601,-71,0589" is read too).
	 *
	 * @return null if no place fits
	 */
	Place find(String locationId) {
		if (locationId == null) {
			return null;
		}
		final String id = locationId.trim();
		for (Place place : mPlaces) {
			if (place.id.equalsIgnoreCase(id) || place.zip.equals(id)) {
				return place;
			}
		}
		final double[] point = parseCoordinates(id);
		if (point == null) {
			return null;
		}
		Place nearest = null;
		double nearestMiles = MAX_MILES_TO_COORDINATES;
		for (Place place : mPlaces) {
			final double miles = place.milesTo(point[0], point[1]);
			if (miles <= nearestMiles) {
				nearest = place;
				nearestMiles = miles;
			}
		}
		return nearest;
	}

	/** Every place, in the order of the data file. */
	List<Place> all() {
		return new ArrayList<Place>(mPlaces);
	}

	Place byId(String id) {
		for (Place place : mPlaces) {
			if (place.id.equals(id)) {
				return place;
			}
		}
		return null;
	}

	private static double[] parseCoordinates(String id) {
		final String[] parts = id.split(",");
		final String lat;
		final String lon;
		if (parts.length == 2) {
			lat = parts[0];
			lon = parts[1];
		} else if (parts.length == 4) {
			lat = parts[0] + "." + parts[1];
			lon = parts[2] + "." + parts[3];
		} else {
			return null;
		}
		try {
			final double[] point = { Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()) };
			return Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180 ? point : null;
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
