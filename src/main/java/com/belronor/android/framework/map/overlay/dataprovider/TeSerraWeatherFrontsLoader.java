/*
 * Turns a "collection" XML document into weather-front polylines and pressure-center points by
 * registering android.sax listeners under the geo-object element the base class passes in. Each
 * FRONT and PRESSURE_CENTER element fills a builder that is created once at registration and
 * reused. So each element's end listener builds the object, hands it to addParsedGeoObject and
 * then resets the builder. Front listeners also share the mIsWeatherFrontTypeIdentifiable flag,
 * which decides whether coordinates are collected and whether a front is emitted.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.TextElementListener;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterType;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFrontBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFrontType;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

class TeSerraWeatherFrontsLoader extends AbstractTeSerraGeoObjectsLoader {

	private static final String E_FRONT = "FRONT";
	private static final String E_FRONT_TYPE = "FRONT_TYPE";
	private static final String E_PRESSURE_CENTER = "PRESSURE_CENTER";
	private static final String E_VALID_TIME = "VALID_TIME";
	private static final String E_SOURCE = "SOURCE";
	private static final String E_PC_TYPE = "PC_TYPE";
	private static final String E_PRESSURE = "PRESSURE";
	private static final String E_PRESSURE_MB = "PRESSURE_MB";


	/**
	 * Set when the current FRONT's FRONT_TYPE maps to a type other than NONE, and cleared at the
	 * end of every FRONT so the next front starts unidentified. Because only FRONT_TYPE sets it, a
	 * front whose coordinates come before its type gets no points.
	 */
	private boolean mIsWeatherFrontTypeIdentifiable;

	TeSerraWeatherFrontsLoader(final String overlayIdentifier, final String overlayCategoryIdentifier,
			final String requestUrl, final GeoDataType geoDataType,
			final boolean isDeclutteringEnabled) {
		super(overlayIdentifier, overlayCategoryIdentifier, requestUrl, geoDataType,
				isDeclutteringEnabled);
		mIsWeatherFrontTypeIdentifiable = false;
	}

	@Override
	protected RootElement createRootElement() {
		return new RootElement("collection");
	}

	@Override
	protected void initGeoObjectElement(final Element geoObjectElementParent, final GeoDataType geoDataType) {

		initFrontElement(geoObjectElementParent, geoDataType);
		initPressureCenterElement(geoObjectElementParent, geoDataType);

	}

	private void initFrontElement(final Element geoObjectElementParent, final GeoDataType geoDataType) {
		Element frontElement = geoObjectElementParent.getChild(E_FRONT);

		final WeatherFrontBuilder weatherFrontBuilder = GeoDataItemsFactory
				.createWeatherFrontBuilder();

		// Points are buffered per front and copied into the builder only at the FRONT end, after
		// the type has been checked.
		final List<LatLng> weatherFrontPoints = new ArrayList<LatLng>();

		frontElement.setEndElementListener(
				new EndElementListener() {
					@Override
					public void end() {
						// Fronts whose type is NONE are dropped, but the reset below still runs
						// for them so no state leaks into the next FRONT.
						if (mIsWeatherFrontTypeIdentifiable) {
							for (final LatLng weatherFrontPoint : weatherFrontPoints) {
								weatherFrontBuilder.addPolylineGeoPoint(weatherFrontPoint);
							}
							addParsedGeoObject(weatherFrontBuilder.setGeoDataType(geoDataType).build());
						}
						weatherFrontBuilder.reset();
						weatherFrontPoints.clear();
						mIsWeatherFrontTypeIdentifiable = false;
					}
				});

		frontElement.getChild(E_FRONT_TYPE).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String weatherFrontTypeStr) {
						final WeatherFrontType weatherFrontType =
								WeatherFrontType.getWeatherFrontTypeForStr(weatherFrontTypeStr);
						weatherFrontBuilder.setType(weatherFrontType);
						// A type string that getWeatherFrontTypeForStr maps to NONE leaves the
						// flag false, so the coordinates and the front itself are skipped.
						mIsWeatherFrontTypeIdentifiable = WeatherFrontType.NONE != weatherFrontType;
					}
				});

		// Coordinate and tuple separators taken from the "cs"/"ts" attributes
		final TypedWrapper<Pair<String, String>> csTsSeparators = new TypedWrapper<Pair<String, String>>();
		// The geometry is read from gml:lineStringProperty/gml:LineString/gml:coordinates in the
		// GML namespace; same-named elements outside that namespace do not match.
		frontElement.getChild("http://www.opengis.net/gml", "lineStringProperty")
			.getChild("http://www.opengis.net/gml", "LineString")
			.getChild("http://www.opengis.net/gml", "coordinates").setTextElementListener(new TextElementListener() {

				@Override
				public void end(String coordinates) {
					if (mIsWeatherFrontTypeIdentifiable) {
						// Passes the "ts" value before the "cs" value. Both were stored by this
						// element's start callback, which runs before end.
						addGeoPoints(weatherFrontPoints, coordinates, csTsSeparators.v.second,
								csTsSeparators.v.first);
					}
				}

				@Override
				public void start(Attributes attributes) {
					if (mIsWeatherFrontTypeIdentifiable) {
						// Either attribute may be absent, in which case getValue gives null for
						// it.
						csTsSeparators.v = new Pair<String, String>(attributes.getValue("",
								"cs"), attributes.getValue("", "ts"));
					}
				}
			});
	}

	private void initPressureCenterElement(final Element geoObjectElementParent,
			final GeoDataType geoDataType) {
		final Element pressureCenterElement = geoObjectElementParent.getChild(E_PRESSURE_CENTER);

		// One builder serves every PRESSURE_CENTER, so without the reset at the end, fields
		// missing from one element would carry over from the previous one.
		final PressureCenterBuilder pressureCenterBuilder = GeoDataItemsFactory
				.createPressureCenterBuilder();

		pressureCenterElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Unlike fronts, every pressure center is emitted with no check on its type or
				// fields.
				addParsedGeoObject(pressureCenterBuilder.setGeoDataType(geoDataType).build());

				pressureCenterBuilder.reset();
			}
		});

		pressureCenterElement.getChild(E_VALID_TIME).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String validTimeStr) {
						pressureCenterBuilder.setValidTimeStr(validTimeStr);
					}

				});

		pressureCenterElement.getChild(E_SOURCE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String source) {
						pressureCenterBuilder.setSource(source);
					}

				});

		pressureCenterElement.getChild(E_PC_TYPE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String pressureCenterTypeStr) {
						pressureCenterBuilder.setType(PressureCenterType
								.getPressureCenterTypeForStr(pressureCenterTypeStr));
					}

				});

		// PRESSURE and PRESSURE_MB both set the same millibar value, with 0 passed to intValue as
		// the fallback. If both appear, the one that ends later wins.
		pressureCenterElement.getChild(E_PRESSURE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String pressureStr) {
						pressureCenterBuilder.setPressureMillibars(ParserUtils.intValue(pressureStr, 0));
					}

				});

		pressureCenterElement.getChild(E_PRESSURE_MB).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String pressureStr) {
						pressureCenterBuilder.setPressureMillibars(ParserUtils.intValue(pressureStr, 0));
					}

				});

		// The longitude and latitude listeners come from the base class and write into this same
		// builder.
		registerLongitudeLatitudeListeners(pressureCenterElement, pressureCenterBuilder);

	}

}
