/*
 * Loads geo objects, which may fail with a connection or parse error, and then returns the loaded
 * collection through getGeoObjects.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

public interface GeoObjectsLoader {

    void loadGeoObjects() throws ParseException, ConnectionException;
    GeoDataCollection getGeoObjects();

}
