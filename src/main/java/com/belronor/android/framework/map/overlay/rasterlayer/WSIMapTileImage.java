/*
 * Renders one map tile by loading the cached image file of each layer, stacking the layers in map
 * order, applying the layer transparency and drawing the result at the requested size.
 * WSIMapTilesCachingManager takes an instance from a pool and fills it through the package-private
 * setters. release hands it back to that pool, and restoreInitialState clears every field for
 * reuse. Layer bitmaps are read from files on every draw and recycled right after it, so no bitmap
 * is kept between draws.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTransparency;
import com.belronor.android.framework.utils.BitmapUtils;
import com.belronor.android.framework.utils.instantiation.InstancesPool;

import java.util.Map;

public class WSIMapTileImage {

    public static final int WSI_MAP_TILE_IMAGE_SIZE = 256;

    private static final String TAG = WSIMapTileImage.class.getSimpleName();

    private static final Paint DEBUG_PAINT = new Paint();

    static {

        DEBUG_PAINT.setColor(0xa3ff00ff);
        DEBUG_PAINT.setStrokeWidth(5);
        DEBUG_PAINT.setTextSize(50);
    }

    // application context
    private Context mAppContext;

    /**
     * Maps layer id to cached file name; drawTile reads the file names, and the keys go to the
     * transparency.
     */
    private Map<String, String> mSubimages;

    private LayerTransparency mTransparency;

    private int mX;
    private int mY;
    private int mZ;

    private InstancesPool<WSIMapTileImage> mTileImageDescriptorInstancesPool;

    /**
     * Returns null when there are no subimages. Otherwise it returns a new 256 by 256 ARGB bitmap,
     * cleared to fully transparent and drawn into, which the caller then owns.
     */
    public Bitmap asBitmap() {

        Bitmap bitmap = null;

        if ((null != mSubimages) && (!mSubimages.isEmpty())) {

            bitmap = Bitmap.createBitmap(WSI_MAP_TILE_IMAGE_SIZE,
                                         WSI_MAP_TILE_IMAGE_SIZE,
                                         Bitmap.Config.ARGB_8888
                                        );
            final Canvas bitmapCanvas = new Canvas(bitmap);

            bitmap.eraseColor(0);

            drawTile(bitmapCanvas, WSI_MAP_TILE_IMAGE_SIZE);
        }

        return bitmap;
    }

    /**
     * Moves the canvas origin to the tile's top-left point, draws, and restores the canvas so
     * later drawing is not offset. Requires a non-empty subimage map, which isInitialized checks.
     */
    public void drawTile(Canvas canvas, PointF point, int tileSize) {

        if ((null != canvas) && (null != point)) {

            canvas.save();
            canvas.translate(point.x, point.y);

            drawTile(canvas, tileSize);

            canvas.restore();
        }
        else {

            if (MapConfigInfo.DEBUG) {

                Log.w(TAG, "drawTile :: not all parameters are set"
                           + " cannot draw tile;"
                           + " canvas = " + canvas
                           + "; tileTopLeft = " + point
                     );
            }
        }
    }

    /**
     * True only when every field the draw path uses is set and the map has at least one entry; the
     * coordinates are not checked.
     */
    public boolean isInitialized() {

        return (null != mAppContext)
                && (null != mSubimages)
                && (!mSubimages.isEmpty())
                && (null != mTransparency)
                && (null != mTileImageDescriptorInstancesPool)
                ;
    }

    /**
     * Does nothing when no pool is set or the pool is already released, so in that case the
     * instance is not returned anywhere.
     */
    public void release() {

        if (  null != mTileImageDescriptorInstancesPool
            && (!mTileImageDescriptorInstancesPool.isReleased())) {

            // handling of a released instance is delegated to the instances pool

            mTileImageDescriptorInstancesPool.notifyInstanceNotInUse(this);
        }
    }

    void setAppContext(Context appContext) {

        mAppContext = appContext;
    }

    void setSubimages(Map<String, String> subimages) {

        mSubimages = subimages;
    }

    void setTransparency(LayerTransparency transparency) {

        mTransparency = transparency;
    }

    void setWSIMapTileImageInstancesPool(InstancesPool<WSIMapTileImage> wsiMaptileImageInstancesPool) {

        mTileImageDescriptorInstancesPool = wsiMaptileImageInstancesPool;
    }

    void setX(int x) {

        mX = x;
    }

    void setY(int y) {

        mY = y;
    }

    void setZ(int z) {

        mZ = z;
    }

    /**
     * Invoked through WSIMapTileImageInstancesPoolDelegate; clearing the pool reference also makes
     * a later release on this instance a no-op until it is filled again.
     */
    void restoreInitialState() {

        mSubimages = null;
        mAppContext = null;
        mTransparency = null;
        mX = 0;
        mY = 0;
        mZ = 0;
        mTileImageDescriptorInstancesPool = null;
    }

    /**
     * With two or more files, each file becomes its own layer of a LayerDrawable; with exactly
     * one, a single BitmapDrawable is used. If any file fails to decode, nothing is drawn.
     * Example: for files a, b and c where b is unreadable, a's bitmap is recycled and the canvas
     * is left untouched.
     */
    private void drawTile(Canvas canvas, int size) {

        Drawable tileDrawable = null;

        final String[] subImagesFilesArr = mSubimages.values().toArray(new String[mSubimages.size()]);

        if (1 < subImagesFilesArr.length) {

            final BitmapDrawable[] imageLayers = new BitmapDrawable[subImagesFilesArr.length];

            boolean allSubbitmapsRead = true;

            for (int i = 0; i < imageLayers.length; ++i) {

                final Bitmap subBitmap = BitmapUtils.getBitmapFromFileErrorFree(mAppContext, subImagesFilesArr[i]);

                if (null != subBitmap) {

                    imageLayers[i] = new BitmapDrawable(subBitmap);
                }
                else {

                    // Entries from the failed index onward are still null and fail the instanceof
                    // checks, so only the bitmaps already decoded get recycled.
                    recycleDrawables(imageLayers);

                    allSubbitmapsRead = false;

                    break;
                }
            }

            if (allSubbitmapsRead) {

                tileDrawable = new LayerDrawable(imageLayers);
            }
        }
        else {

            final Bitmap subBitmap = BitmapUtils.getBitmapFromFileErrorFree(mAppContext, subImagesFilesArr[0]);

            if (null != subBitmap) {

                tileDrawable = new BitmapDrawable(mAppContext.getResources(), subBitmap);
            }
        }

        if (null != tileDrawable) {

            // Every layer is scaled to these bounds whatever its pixel size; with size 512, a 256
            // pixel image is scaled up by two.
            tileDrawable.setBounds(0, 0, size, size);

            // apply transparency here

            if (null != mTransparency) {

                // The layer ids are passed in the map's iteration order, the same order values()
                // used to build the layers.
                mTransparency.applyToDrawable(tileDrawable, mSubimages.keySet());
            }

            // draw
            tileDrawable.draw(canvas);

            // recycle bitmaps

            recycleDrawables(tileDrawable);
        }
    }

    /**
     * Recycles the bitmap behind each BitmapDrawable, or behind each layer of a LayerDrawable,
     * whose layers are cast to BitmapDrawable as drawTile builds them. Null entries and other
     * drawable types are skipped.
     */
    private static void recycleDrawables(Drawable... drawable) {

        if (null != drawable) {

            for (Drawable d : drawable) {

                if (d instanceof BitmapDrawable) {

                    BitmapDrawable bitmapDrawable = (BitmapDrawable) d;

                    bitmapDrawable.getBitmap().recycle();
                }
                else if (d instanceof LayerDrawable) {

                    LayerDrawable layerDrawable = (LayerDrawable) d;

                    for (int i = 0; i < layerDrawable.getNumberOfLayers(); ++i) {

                        BitmapDrawable subLayerDrawable = (BitmapDrawable) layerDrawable.getDrawable(i);

                        subLayerDrawable.getBitmap().recycle();
                    }
                }
            }
        }
    }
}
