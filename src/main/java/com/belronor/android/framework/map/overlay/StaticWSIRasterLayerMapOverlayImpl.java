/*
 * Shows a raster layer as map tiles by wrapping a tile overlay whose provider asks the outer
 * overlay for a tile descriptor and the raster data provider for the image. Every lifecycle,
 * touch, focus, visibility and z-index call is handled by the base class first and then passed on
 * to the tile overlay. Saving state runs in the reverse order, and restoring reapplies the
 * restored z-index and visibility to the tiles. When the active raster frame changes, both layers
 * are cleared so tiles are fetched again.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerDataProvider;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTile;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTileDescriptor;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTileImage;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.instantiation.InstancesPool;

class StaticWSIRasterLayerMapOverlayImpl extends AbstractWSIRasterLayerMapOverlay {

    private WSIMapOverlay mTilesOverlay;

    StaticWSIRasterLayerMapOverlayImpl(final Context context,
                                       final RasterLayerDataProvider rasterLayerDataProvider,
                                       final InstancesPool<WSIRasterLayerMapOverlayImpl.WSIMapTileDescriptorImpl> wsiMapTileDescriptorInstancesPool,
                                       final WSIMapRasterLayerOverlaySettings rasterLayerIntervalInfo) {
        super(context, rasterLayerDataProvider, wsiMapTileDescriptorInstancesPool, rasterLayerIntervalInfo);

        // The provider is named with this overlay's tag; mContext has been set by the super
        // constructor, which runs first.
        mTilesOverlay = new WSIMapTileOverlayImpl(mContext, new StaticRasterLayerOverlayWSIMapTileProviderImpl(mTag));
    }

    @Override
    public void onCreate(final WSIMapController mapController) {
        super.onCreate(mapController);

        // Receives the inherited mMapController rather than the parameter, so the tile overlay
        // gets whatever the base class holds after its own onCreate.
        mTilesOverlay.onCreate(mMapController);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Tiles save before the base class, the reverse of the restore order below.
        mTilesOverlay.onSaveInstanceState(bundle);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mTilesOverlay.onRestoreInstanceState(savedInstanceState);

        // restore z index
        mTilesOverlay.setZIndex(this.getZIndex());

        // restore visibility property
        mTilesOverlay.setVisible(this.isVisible());
    }

    @Override
    public void onStart() {
        super.onStart();

        mTilesOverlay.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTilesOverlay.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mTilesOverlay.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        mTilesOverlay.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mTilesOverlay.onDestroy();
    }

    @Override
    public void onTouchGestureStarted() {
        super.onTouchGestureStarted();

        mTilesOverlay.onTouchGestureStarted();
    }

    @Override
    public void onTouchGestureStopped() {
        super.onTouchGestureStopped();

        mTilesOverlay.onTouchGestureStopped();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        mTilesOverlay.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onMapVisibilityChanged(final boolean isMapVisible) {
        super.onMapVisibilityChanged(isMapVisible);

        mTilesOverlay.onMapVisibilityChanged(isMapVisible);
    }

    @Override
    public void clear() {
        super.clear();

        mTilesOverlay.clear();
    }

    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);

        mTilesOverlay.setVisible(visible);
    }

    @Override
    public void setZIndex(final float zIndex) {
        super.setZIndex(zIndex);

        mTilesOverlay.setZIndex(zIndex);
    }

    @Override
    protected void processActiveRasterLayerFrameChange() {
        super.processActiveRasterLayerFrameChange();

        // Clears both this overlay and the tile overlay through the override above, so tiles from
        // the previous frame are dropped.
        clear();
    }

    private class StaticRasterLayerOverlayWSIMapTileProviderImpl extends AbstractWSIMapTileProvider {

        protected StaticRasterLayerOverlayWSIMapTileProviderImpl(String name) {
            super(name);
        }

        @Override
        protected Bitmap getTileBitmap(WSIMapTile tile, WSIMapProjection mapProjection, RenderOverlayTaskCallback renderOverlayTaskCallback) {
            if ( MapConfigInfo.DEBUG ) {
                Log.d(mTag, "getTileBitmap :: tile = " + tile + "; mapProjection = " + mapProjection);
            }

            Bitmap tileBitmap = null;

            final WSIMapTileDescriptor mapTileDescriptor = StaticWSIRasterLayerMapOverlayImpl.this.getWSIMapTileDescriptor(tile);

            if ( mapTileDescriptor != null ) {
                WSIMapTileImage tileImage = StaticWSIRasterLayerMapOverlayImpl.this.getRasterLayerDataProvider().getWSIMapTileImage(mapTileDescriptor, renderOverlayTaskCallback);

                // The descriptor is released as soon as the image request returns, on every path
                // that obtained one.
                mapTileDescriptor.release();

                if ( tileImage != null && tileImage.isInitialized() ) {
                    tileBitmap = tileImage.asBitmap();

                    // The image is released only after asBitmap has produced the bitmap that is
                    // returned; an uninitialized image is not released on this path.
                    tileImage.release();
                }
            }

            return tileBitmap;
        }
    }
}
