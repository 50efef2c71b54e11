package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.map.settings.rasterlayer.LayerTransparency;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores tile subimages as private app files named _t_<layer>_<x>_<y>_<zoom>_<time>.png. For
 * example, layer "a" at 3,5, zoom 7, time 100 becomes _t_a_3_5_7_100.png.
 */
class WSIMapTilesCachingManager {

    private static final String TAG = WSIMapTilesCachingManager.class.getSimpleName();

    private static final String TILE_FILE_PREFIX = "_t_";

    private static final String IMG_FILE_EXT = ".png";

    private static final int INITIAL_TILE_IMAGE_DESCRIPTOR_INSTANCES_POOL_SIZE = 80;

    private final InstancesPoolDelegate<WSIMapTileImage> mWSIMapTileImageInstancesPoolDelegate
            = new WSIMapTileImageInstancesPoolDelegate();

    // application context
    private final Context mAppContext;

    private InstancesPool<WSIMapTileImage> mWSIMapTileImageInstancesPool;

    WSIMapTilesCachingManager(Context appContext) {

        mAppContext = appContext;

        mWSIMapTileImageInstancesPool
                = InstancesPoolFactory.createInstancesPool(INITIAL_TILE_IMAGE_DESCRIPTOR_INSTANCES_POOL_SIZE,
                                                           mWSIMapTileImageInstancesPoolDelegate)
                                        ;
    }

    /**
     * Puts the specified {@code imageFile} bytes to cache on the local file system. The file
     * will be named after the specified {@code layerId, x, y, zoom, time}.
     *
     * @param appContext
     *       the application context
     * @param layerId
     *       the tile layer Id
     * @param x
     *       the X coordinate of the tile
     * @param y
     *       the Y coordinate of the tile
     * @param zoom
     *       the zoom of the tile
     * @param time
     *       the time of the tile image
     * @param imageFile
     *       the byte array of the image
     *
     * @return the name of the saved image file if it is saved to the local cache file storage;
     *         <b>null</b> otherwise
     */
    public static String putTileSubimageToCache(Context appContext,
                                                String layerId,
                                                int x,
                                                int y,
                                                int zoom,
                                                long time,
                                                byte[] imageFile
                                               ) {

        String result = null;

        // Negative coordinates, a time of 0 or less, an empty layer id or null bytes return null
        // without writing anything.
        if (  !TextUtils.isEmpty(layerId)
            && x >= 0
            && y >= 0
            && zoom >= 0
            && 0 < time
            && imageFile != null) {

            try {

                final String fileName = getTileSubimageFile(layerId, x, y, zoom, time);

                ServiceUtils.writeBytes(appContext, imageFile, fileName);

                return fileName;
            }
            catch (Throwable t) {

                Log.e(TAG, "putTileSubimageToCache :: failed to write a new image file" + t);
            }
        }

        return result;
    }

    /**
     * Determines if a specified tile image is cached.
     *
     * @param appContext
     *       the application context
     * @param layerId
     *       the tile layer Id
     * @param x
     *       the X coordinate of the tile
     * @param y
     *       the Y coordinate of the tile
     * @param zoom
     *       the zoom of the tile
     * @param time
     *       the time of the tile image
     *
     * @return <b>true</b> if a specified tile image is cached;
     *         <b>false</b> otherwise
     */
    public static boolean isTileSubimageInCache(Context appContext,
                                                String layerId,
                                                int x,
                                                int y,
                                                int zoom,
                                                long time
                                               ) {

        // The same argument rules as the put method apply here; a key that is not accepted is
        // never reported as cached.
        if (  !TextUtils.isEmpty(layerId)
            && x >= 0
            && y >= 0
            && zoom >= 0
            && 0 < time) {

            String fileName = getTileSubimageFile(layerId, x, y, zoom, time);

            Set<String> appFiles = new HashSet<String>();

            // The full app file list is scanned on every call.
            Collections.addAll(appFiles, appContext.fileList());

            if (appFiles.contains(fileName)) {

                return true;
            }
        }

        return false;
    }

    void cleanAll() {

        for (String file : mAppContext.fileList()) {

            // Only files carrying the tile prefix are deleted; other app files are kept.
            if (file.startsWith(TILE_FILE_PREFIX)) {

                ServiceUtils.deleteFile(mAppContext, file);
            }
        }
    }

    public boolean isCacheStorageThresholdExceeded() {

        // Threshold is 40 MiB, that is 41943040 bytes, of prefixed tile files.
        return ServiceUtils.getUsedSize(mAppContext, TILE_FILE_PREFIX) > (40 * 1024 * 1024);
    }

    WSIMapTileImage getWSIMapTileImage(WSIMapTileImageDescriptorImpl tileImageDescriptor,
                                       LayerTransparency transparency
                                      ) {

        WSIMapTileImage tileImage = null;

        if (   null != tileImageDescriptor
            && tileImageDescriptor.isInitialized()) {

            Map<String, String> subimages = getTileSubimagesFiles(tileImageDescriptor);

            Set<String> allAppFiles = new HashSet<String>();

            Collections.addAll(allAppFiles, mAppContext.fileList());

            // An image is returned only when every layer's file is present; one missing layer
            // gives null, so a tile is never partially composited.
            if (allAppFiles.containsAll(subimages.values())) {

                tileImage = mWSIMapTileImageInstancesPool.takeInstance();

                tileImage.setAppContext(mAppContext);
                tileImage.setSubimages(subimages);
                tileImage.setTransparency(transparency);
                tileImage.setX(tileImageDescriptor.getX());
                tileImage.setY(tileImageDescriptor.getY());
                tileImage.setZ(tileImageDescriptor.getZoom());
                tileImage.setWSIMapTileImageInstancesPool(mWSIMapTileImageInstancesPool);
            }
        }

        return tileImage;
    }

    private static Map<String, String>
                    getTileSubimagesFiles(WSIMapTileImageDescriptorImpl tileImageDescriptor) {

        final Set<String> layerIds = tileImageDescriptor.getTileLayerIds();

        final int x = tileImageDescriptor.getX();
        final int y = tileImageDescriptor.getY();
        final int zoom = tileImageDescriptor.getZoom();
        final long time = tileImageDescriptor.getTime();

        Map<String, String> subimages = new LinkedHashMap<String, String>(layerIds.size());

        for (String layerId : layerIds) {

            subimages.put(layerId, getTileSubimageFile(layerId, x, y, zoom, time));
        }

        return subimages;
    }

    private static String getTileSubimageFile(String tileLayerId,
                                              int x,
                                              int y,
                                              int zoom,
                                              long time) {

        return  TILE_FILE_PREFIX
                + tileLayerId
                + '_' + x + '_' + y + '_'
                + zoom + '_'
                + time
                + IMG_FILE_EXT
               ;
    }
}
