/*
 * Gives out builders for each kind of geo data the map overlays handle, from earthquakes and storm
 * cells to hurricane tracks and whole data collections. Each method creates a new builder on every
 * call, so builders share no state, and one caller's reset or build leaves another's untouched.
 * GeoDataCollectionBuilderImpl has a package-private constructor, so code outside this package
 * gets that builder only through this class.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public class GeoDataItemsFactory {
    /**
     * This class should not be instantiated; all methods are static.
     */
    private GeoDataItemsFactory() {
    }

    public static BuoyBuilder createBuoyBuilder() {
        return new BuoyBuilderImpl();
    }

    public static EarthquakeBuilder createEarthquakeBuilder() {
        return new EarthquakeBuilderImpl();
    }

    public static StormCellBuilder createStormCellBuilder() {
        return new StormCellBuilderImpl();
    }

    public static EWSDStormCellBuilder createEWSDStromCellBuilder() {
        return new EWSDStormCellBuilderImpl();
    }

    public static TideBuilder createTideBuilder() {
        return new TideBuilderImpl();
    }

    public static TrafficIncidentBuilder createTrafficIncidentBuilder() {
        return new TrafficIncidentBuilderImpl();
    }

    public static CoastalPolygonBuilder createCoastalPolygonBuilder() {
        return new CoastalPolygonBuilderImpl();
    }

    public static WatchWarningPolygonBuilder createWatchWarningPolygonBuilder() {
        return new WatchWarningPolygonBuilderImpl();
    }

    public static HurricaneForecastConePolygonBuilder createHurricaneForecastConePolygonBuilder() {
        return new HurricaneForecastConePolygonBuilderImpl();
    }

    public static HurricanePositionBuilder createHurricanePositionBuilder() {
        return new HurricanePositionBuilderImpl();
    }

    public static HurricaneTrackPolylineBuilder createHurricaneTrackPolylineBuilder() {
        return new HurricaneTrackPolylineBuilderImpl();
    }

    public static HurricaneBuilder createHurricaneBuilder() {
        return new HurricaneBuilderImpl();
    }

    public static TropicalModelTrackBuilder createTropicalModelBuilder() {
       return new TropicalModelTrackBuilderImpl();
    }

    public static WeatherFrontBuilder createWeatherFrontBuilder() {
        return new WeatherFrontBuilderImpl();
    }

    public static PressureCenterBuilder createPressureCenterBuilder() {
        return new PressureCenterBuilderImpl();
    }

    public static LightningBuilder createLightingBuilder() {
        return new LightningBuilderImpl();
    }

    public static PersonalWeatherStationBuilder createPersonalWeatherStationBuilder() {
        return new PersonalWeatherStationBuilderImpl();
    }

    /**
     * Its collections report that they are not declutterable; use the declutterable builder below
     * when that view is needed.
     */
    public static GeoDataCollectionBuilder createGeoDataCollectionBuilder() {
        return new GeoDataCollectionBuilderImpl();
    }

    public static DeclutterableGeoDataCollectionBuilder createDeclutterableGeoDataCollectionBuilder() {
        return new DeclutterableGeoDataCollectionBuilderImpl();
    }
}
