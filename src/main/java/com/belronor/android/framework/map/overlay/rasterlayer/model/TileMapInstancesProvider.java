package com.belronor.android.framework.map.overlay.rasterlayer.model;

import android.util.Log;

import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * A helper class for obtaining tile map objects.
 */
public class TileMapInstancesProvider {

    private static final String TAG = TileMapInstancesProvider.class.getSimpleName();

    /**
     * Hidden constructor of this utility helper class.
     */
    private TileMapInstancesProvider() {
        // Do nothing.
    }

    /**
     * Takes an instance of the corresponding tile map data object from its pool according to the specified overlay data provider.
     * @param overlayDataProvider Data provider according to which specific tile map object type will be used.
     * @param <T> Type of the {@link ITileMap}, which this method will return
     * @return An instance of the corresponding tile map data object, or null for an unknown data provider.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ITileMap> T getTileMap(OverlayDataProvider overlayDataProvider) {
        // Stays null for any provider not listed, so callers must check the result.
        ITileMap tileMap = null;
        // A null provider makes this switch throw a NullPointerException.
        switch(overlayDataProvider) {
            case TESERRA_2_0:
                tileMap = TeSerra20TileMap.INSTANCES_POOL.takeInstance();
                break;

            case TESERRA_3_0:
                tileMap = TeSerra30TileMap.INSTANCES_POOL.takeInstance();
                break;

            case INRIX:
                tileMap = INRIXTileMap.INSTANCES_POOL.takeInstance();
                break;

            default:
                if (MapConfigInfo.DEBUG) Log.e(TAG, "getTileMap :: unknown overlay data provider [" + overlayDataProvider + "]");
                break;
        }
        // Unchecked cast: the caller's T must match the provider, or a ClassCastException occurs
        // where the result is used.
        return (T) tileMap;
    }
}
