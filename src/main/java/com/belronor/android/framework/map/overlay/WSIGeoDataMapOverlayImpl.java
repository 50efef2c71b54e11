/*
 * Keeps the geo data collections pushed by a provider, grouped by data type and overlay
 * identifier, and paints them into transparent tile bitmaps through a child tile overlay. It also
 * remembers which items were drawn, so that a tap on the map can be matched against them to show a
 * callout. Lifecycle, visibility and z-index calls are forwarded to the child image overlay. Data
 * updates and zoom changes post one clear message to the handler, which empties both the child
 * tile image and the drawn-item set. One read-write lock guards the data maps between provider
 * callbacks and background tile rendering, and a second guards the drawn-item set between drawing
 * and click handling.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayUpdateListener;
import com.belronor.android.framework.map.overlay.geodata.model.Buoy;
import com.belronor.android.framework.map.overlay.geodata.model.CoastalPolygon;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.Earthquake;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItemsCollection;
import com.belronor.android.framework.map.overlay.geodata.model.Hurricane;
import com.belronor.android.framework.map.overlay.geodata.model.Lightning;
import com.belronor.android.framework.map.overlay.geodata.model.PersonalWeatherStation;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenter;
import com.belronor.android.framework.map.overlay.geodata.model.StormCell;
import com.belronor.android.framework.map.overlay.geodata.model.Tide;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrack;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygon;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFront;
import com.belronor.android.framework.map.overlay.rasterlayer.WSIMapTile;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.IOUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Acts as click listener, geo data update listener and raster settings listener, but is registered
 * for all three only between startOverlayDataProcessing and stopOverlayDataProcessing.
 */
class WSIGeoDataMapOverlayImpl extends AbstractWSIMapOverlay implements WSIMapClickListener, GeoOverlayUpdateListener, OnRasterLayerSettingsChangedListener {
	/**
	 * Each tile bitmap is this many pixels square, whatever the tile's own size; getTileBitmap
	 * scales drawing by DEFAULT_TILE_SIZE / tileSize.
	 */
	private static final int DEFAULT_TILE_SIZE = 380;
	/**
	 * The only message code handleMessage accepts; any other code is reported unhandled.
	 */
	private static final int MSG_CLEAR_GEO_DATA_IMAGE = 1;
	/**
	 * Sentinel that differs from any real zoom, so the first camera change always clears the image
	 * and records the zoom.
	 */
	private static final float PRECISE_MAP_ZOOM_LEVEL_NOT_DEFINED = -1;

    /**
     * Data types are painted in this array order onto one canvas, so later types cover earlier
     * ones: tides are drawn over everything else and fronts under everything. A type missing from
     * this array is never drawn, even if it has data.
     */
    private final GeoDataType[] mGeoDataTypesDrawingOrder = new GeoDataType[] {
		GeoDataType.WEATHER_FRONT,
		GeoDataType.TROPICAL_MODEL_TRACK,
		GeoDataType.LIGHTNING,
		GeoDataType.WEATHER_ALERT,
		GeoDataType.COASTAL,
		GeoDataType.PWS,
		GeoDataType.EARTHQUAKE,
		GeoDataType.STORM_CELL,
        GeoDataType.EWSD_STORM_CELL,
		GeoDataType.HURRICANE,
		GeoDataType.TRAFFIC_INCIDENT,
		GeoDataType.BUOY,
		GeoDataType.TIDE
	};

	/**
	 * For each data type, the geo object classes to draw and their order; drawItems walks this
	 * array, so weather fronts are drawn before pressure centers. Each type in
	 * mGeoDataTypesDrawingOrder has an entry here.
	 */
	private final Map<GeoDataType, Class<?>[]> mGeoDataTypesGeoObjectsDrawingOrder = new EnumMap<GeoDataType, Class<?>[]>(GeoDataType.class);
	
	//Store refs to geo objects set by GeoDataType and containing collection ID.
	private final ReadWriteLock mOverlayDataStateLock;
	/**
	 * Raw collections exactly as last received, used only to drop an update equal to the stored
	 * one.
	 */
	private final Map<GeoDataType, Map<String, GeoDataCollection>> mOverlayGeoData;
	/**
	 * Item collections prepared from mOverlayGeoData, which is what the tile renderer reads; a
	 * value is null once its overlay was disabled or failed.
	 */
	private final Map<GeoDataType, Map<String, GeoOverlayItemsCollection>> mGeoOverlayItemsCollections;

    /**
     * Guards mCurrentOnScreenItems; drawing threads take the write lock, clicks the read lock.
     */
    private final ReadWriteLock mCurrentOnScreenItemsStateLock;
    /**
     * Items drawn into any tile since the last clear; the set removes an item drawn in several
     * tiles, and insertion order makes click matching follow drawing order.
     */
    private final Set<GeoOverlayItem> mCurrentOnScreenItems;

	/**
	 * Handler(Callback) binds to the Looper of the constructing thread, so clear messages are
	 * handled on that thread.
	 */
	private final Handler mUiThreadHandler;
	private float mPreciseMapZoomLevel;
    /**
     * Read by drawing threads, set in onCreate and emptied in onDestroy, hence an atomic
     * reference.
     */
    private final AtomicReference<Bitmap> mTempFPaletteBmpRef;

	private WSIMapSettingsManager mMapSettingsManager;
	private GeoOverlayDataProvider mGeoOverlayDataProvider;
	private WSIMapOverlay mGeoDataImageOverlay;

	WSIGeoDataMapOverlayImpl(final Context context, final WSIMapSettingsManager mapSettingsManager, final GeoOverlayDataProvider geoOverlayDataProvider) {
		super(context);

        //Order within each GeoDataType.
        mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.STORM_CELL, new Class<?>[] {StormCell.class});
        mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.EWSD_STORM_CELL, new Class<?>[] {EWSDStormCell.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.EARTHQUAKE, new Class<?>[] {Earthquake.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.HURRICANE, new Class<?>[] {Hurricane.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.WEATHER_ALERT, new Class<?>[] {WatchWarningPolygon.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.TRAFFIC_INCIDENT, new Class<?>[] {TrafficIncident.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.BUOY, new Class<?>[] {Buoy.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.COASTAL, new Class<?>[] {CoastalPolygon.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.TIDE, new Class<?>[] {Tide.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.LIGHTNING, new Class<?>[] {Lightning.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.TROPICAL_MODEL_TRACK, new Class<?>[] {TropicalModelTrack.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.WEATHER_FRONT, new Class<?>[] {WeatherFront.class, PressureCenter.class});
		mGeoDataTypesGeoObjectsDrawingOrder.put(GeoDataType.PWS, new Class<?>[] {PersonalWeatherStation.class});

		mOverlayDataStateLock = new ReentrantReadWriteLock();
		mOverlayGeoData = new EnumMap<GeoDataType, Map<String, GeoDataCollection>>(GeoDataType.class);
		mGeoOverlayItemsCollections = new EnumMap<GeoDataType, Map<String, GeoOverlayItemsCollection>>(GeoDataType.class);

        mCurrentOnScreenItemsStateLock = new ReentrantReadWriteLock();
        mCurrentOnScreenItems = new LinkedHashSet<GeoOverlayItem>();

		mUiThreadHandler = new Handler(new UiThreadHandlerCallbackImpl());
		mPreciseMapZoomLevel = PRECISE_MAP_ZOOM_LEVEL_NOT_DEFINED;

        mTempFPaletteBmpRef = new AtomicReference<Bitmap>();

		mMapSettingsManager = mapSettingsManager;
		mGeoOverlayDataProvider = geoOverlayDataProvider;
		
		// The child overlay asks GeoDataTileProviderImpl for its tile bitmaps, so all geo data
		// rendering happens there.
		mGeoDataImageOverlay = new WSIMapTileOverlayImpl(mContext, new GeoDataTileProviderImpl(mTag));
	}

	@Override
	public void onCreate(final WSIMapController mapController) {
		super.onCreate(mapController);
		mGeoDataImageOverlay.onCreate(mapController);

        // Palette bitmap loaded once here and handed to every item draw call.
        mTempFPaletteBmpRef.set(IOUtils.readRawResourceAsBitmap(mContext.getResources(), R.raw.temp_f_color_palette));
	}
		
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		mGeoDataImageOverlay.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mGeoDataImageOverlay.onRestoreInstanceState(savedInstanceState);
		// The restored z-index and visibility of this overlay are pushed onto the child so both
		// stay in step.
		mGeoDataImageOverlay.setZIndex(getZIndex());
		mGeoDataImageOverlay.setVisible(isVisible());
	}

	@Override
	public void onStart() {
		super.onStart();
		mGeoDataImageOverlay.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mGeoDataImageOverlay.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mGeoDataImageOverlay.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mGeoDataImageOverlay.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mGeoDataImageOverlay.onDestroy();

        // Emptying the reference before recycling means a draw that starts later gets null instead
        // of a recycled bitmap.
        final Bitmap tempFPaletteBmp = mTempFPaletteBmpRef.getAndSet(null);
        tempFPaletteBmp.recycle();
	}

	@Override
	public void onTouchGestureStarted() {
		super.onTouchGestureStarted();
		mGeoDataImageOverlay.onTouchGestureStarted();
	}
	
	@Override
	public void onTouchGestureStopped() {
		super.onTouchGestureStopped();
		mGeoDataImageOverlay.onTouchGestureStopped();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		mGeoDataImageOverlay.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public void onMapVisibilityChanged(final boolean visible) {
		super.onMapVisibilityChanged(visible);
		mGeoDataImageOverlay.onMapVisibilityChanged(visible);
	}

	@Override
	public void clear() {
		super.clear();
		mGeoDataImageOverlay.clear();

		try {
            // Write lock keeps a concurrent onMapClick from iterating the set while it is emptied.
            mCurrentOnScreenItemsStateLock.writeLock().lock();
	        mCurrentOnScreenItems.clear();
        } finally {
            mCurrentOnScreenItemsStateLock.writeLock().unlock();
        }
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		mGeoDataImageOverlay.setVisible(visible);
	}

	@Override
	public void setZIndex(final float zIndex) {
		super.setZIndex(zIndex);
		mGeoDataImageOverlay.setZIndex(zIndex);
	}

	@Override
	public void onCameraChanged(final WSIMapCameraPosition wsiMapCameraPosition) {
		super.onCameraChanged(wsiMapCameraPosition);

		// Only a zoom change clears the image; a pan at the same zoom keeps it, while 10.0 to 10.5
		// clears it.
		final float preciseZoom = mMapCameraPosition.getPreciseZoom();
		if (preciseZoom != mPreciseMapZoomLevel) {
			clearGeoDataImage();
			mPreciseMapZoomLevel = preciseZoom;
		}
	}

	@Override
	protected void startOverlayDataProcessing() {
		super.startOverlayDataProcessing();
		
		mGeoOverlayDataProvider.registerGeoOverlayUpdateListener(this);
		mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).addOnRasterLayerSettingsChangedListener(this);
		mMapController.addWSIMapClickListener(this);
	}

	@Override
	protected void stopOverlayDataProcessing() {
		super.stopOverlayDataProcessing();
		
		mMapController.removeWSIMapClickListener(this);
		mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).removeOnRasterLayerSettingsChangedListener(this);
		mGeoOverlayDataProvider.unregisterGeoOverlayUpdateListener(this);
		// Drops a pending clear so it is not handled after processing stops.
		mUiThreadHandler.removeMessages(MSG_CLEAR_GEO_DATA_IMAGE);
	}
	
	@Override
	public void onGeoOverlayUpdated(final GeoDataType dataType, final String overlayIdentifier, final GeoDataCollection collection) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "onGeoOverlayUpdated :: dataType = " + dataType + "; overlayIdentifier = " + overlayIdentifier + "; collection = " + collection);
		}

		try {
			mOverlayDataStateLock.writeLock().lock();

			Map<String, GeoDataCollection> overlaysGeoData = mOverlayGeoData.get(dataType);
			if (overlaysGeoData == null) {
				overlaysGeoData = new HashMap<String, GeoDataCollection>();
				mOverlayGeoData.put(dataType, overlaysGeoData);
			}

			final GeoDataCollection currentOverlayGeoData = overlaysGeoData.get(overlayIdentifier);
			// An update equal to the stored one is ignored, so no items are prepared and no clear
			// is posted.
			if (currentOverlayGeoData != null && currentOverlayGeoData.equals(collection)) {
				if (MapConfigInfo.DEBUG) {
					Log.w(mTag, "onGeoOverlayUpdated :: overlayIdentifier = " + overlayIdentifier + "; ignoring updated as new data is the same as old");
				}
				return;
			}

			overlaysGeoData.put(overlayIdentifier, collection);

			Map<String, GeoOverlayItemsCollection> geoOverlayItemsCollections = mGeoOverlayItemsCollections.get(dataType);
			if (geoOverlayItemsCollections == null) {
				geoOverlayItemsCollections = new HashMap<String, GeoOverlayItemsCollection>();
				mGeoOverlayItemsCollections.put(dataType, geoOverlayItemsCollections);
			}
			// Items are prepared under the write lock, so the renderer never sees new raw data
			// without its matching items.
			geoOverlayItemsCollections.put(overlayIdentifier, (collection != null ? collection.prepareGeoOverlayItemsCollection() : null));
		} finally {
			mOverlayDataStateLock.writeLock().unlock();
		}
		
		// Posted after the lock is released; the handler then clears the image and the drawn-item
		// set.
		clearGeoDataImage();
	}

	@Override
	public void onGeoOverlayUpdateFailed(final GeoDataType dataType, final String overlayIdentifier) {
		// A failed update is handled like a disable: the overlay's data becomes null and the image
		// is cleared.
		onGeoOverlayDisabled(dataType, overlayIdentifier);
	}

	@Override
	public void onGeoOverlayDisabled(final GeoDataType dataType, final String overlayIdentifier) {
		onGeoOverlayUpdated(dataType, overlayIdentifier, null);
	}

    @Override
    public boolean onMapClick(final LatLng point, final LatLngBounds region) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onMapClick :: point = " + point + "; region = " + region);
        }

        boolean consumedMapClick = false;
        try {
            mCurrentOnScreenItemsStateLock.readLock().lock();
            // Matching needs drawn items, a measured map width and an initialized camera;
            // otherwise the click is not consumed.
            if (!mCurrentOnScreenItems.isEmpty() && (mMapViewWidth > 0) && (mMapCameraPosition != null) && mMapCameraPosition.isInitialized()) {
                //WSIMapProjection instance is required by GeoObjects to calculate on screen coordinates.
                final WSIMapProjection mapProjection = MercatorWSIMapProjection.MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.takeInstance();
                mapProjection.initialize(mMapViewWidth, mMapCameraPosition.getVisibleRegion());

                final List<GeoOverlayItem> touchedItems = new LinkedList<GeoOverlayItem>();
                // Threshold is the square of half the tap region's height in degrees: a region
                // 0.02 high gives 0.0001, so only point items whose squared distance is below that
                // count.
                double minDistance = Math.pow(((region.northeast.latitude - region.southwest.latitude) / 2), 2);
                final Resources resources = mContext.getResources();

                for (GeoOverlayItem item : mCurrentOnScreenItems) {
                    if (item.supportsCallout()) {
                        //Find nearest single point overlay item to tap.
                        if (item.isSinglePointGeoOverlayItem()) {
                            double squareDistance = item.asSinglePointGeoOverlayItem().squaredDistanceTo(point);
                            //Ignore positive infinity values - means that item has not such feature at all.
                            if (squareDistance < minDistance && squareDistance != Double.POSITIVE_INFINITY) {
                                minDistance = squareDistance;
                                touchedItems.add(0, item);
                                //Proceed to next item as single point item was found, it makes no sense to check if any single point item is touched.
                                continue;
                            }
                        }

                        //Check if complex shape overlay item is touched.
                        if (item.isTouched(point, region,  mapProjection, mMapCameraPosition.getTilesZoom(), resources)) {
                            // Touched shape items go to the end, so a point item always wins index
                            // 0; with no point item, the first touched shape in drawing order
                            // does.
                            touchedItems.add(item);
                        }
                    }
                }

                if (!touchedItems.isEmpty()) {
                    // The first item decides which kind of callout is shown.
                    final GeoOverlayItem touchedItem = touchedItems.get(0);
                    //Show callout for the nearest hurricane position only.
                    if (touchedItem.isHurricaneOverlayItem()) {
                        touchedItems.clear();
                        // The hurricane item is replaced by its track position nearest the tap.
                        touchedItems.add(touchedItem.asHurricaneOverlayItem().getNearestHurricanePosition(point));
                    } else {
                        //Filter - callout for overlay items of same type should only be shown.
                        final Iterator<GeoOverlayItem> iter = touchedItems.iterator();
                        while (iter.hasNext()) {
                            final GeoOverlayItem item = iter.next();
                            // Keeps items whose class is the first item's class or a subclass of
                            // it.
                            if (!touchedItem.getClass().isInstance(item)) {
                                iter.remove();
                            }
                        }
                    }

                    mMapController.showMapGeoCallout(touchedItems, point);
                    consumedMapClick = true;
                }

                mapProjection.release();
            }
        } finally {
            mCurrentOnScreenItemsStateLock.readLock().unlock();
        }

        return consumedMapClick;
    }

    @Override
	public void onRasterLayerSettingsChanged(final RasterLayerSettings rasterLayerSettings) {
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + rasterLayerSettings);
		}
		
		switch (rasterLayerSettings.getLayerDataDisplayMode()) {
			case STATIC:
				//Make GEO data image visible again, if it was hidden.
				mGeoDataImageOverlay.setVisible(isVisible());
				break;
			case LOOPING:
				//Hide whole GEO data image.
				mGeoDataImageOverlay.setVisible(false);
                //Clear up current on screen items list.
                clear();
				break;
		}
	}
	
	private void clearGeoDataImage() {
		// Removing any pending message first collapses a burst of updates into a single clear.
		mUiThreadHandler.removeMessages(MSG_CLEAR_GEO_DATA_IMAGE);
		mUiThreadHandler.sendEmptyMessage(MSG_CLEAR_GEO_DATA_IMAGE);
	}
	
	private class UiThreadHandlerCallbackImpl implements Handler.Callback {

		@Override
		public boolean handleMessage(final Message msg) {
			boolean handled = true;
			
			switch (msg.what) {
				case MSG_CLEAR_GEO_DATA_IMAGE:
					if (MapConfigInfo.DEBUG) {
						Log.d(mTag, "handleMessage :: clearing GEO data image");
					}
					// Calls this overlay's clear, which empties the child image and the drawn-item
					// set.
					WSIGeoDataMapOverlayImpl.this.clear();
					break;
				default:
					if (MapConfigInfo.DEBUG) {
						Log.d(mTag, "handleMessage :: unknown message [" + msg.what + "]");
					}
					handled = false;
					break;
			}
			
			return handled;
		}
		
	}
	
	private class GeoDataTileProviderImpl extends AbstractWSIMapTileProvider {

		GeoDataTileProviderImpl(final String tag) {
			super(tag);
		}

		@Override
		protected Bitmap getTileBitmap(final WSIMapTile tile, final WSIMapProjection mapProjection, final RenderOverlayTaskCallback renderOverlayTaskCallback) {
			Bitmap bmp = null;

			if (!renderOverlayTaskCallback.isCanceled()) {
				// With a 256 pixel tile the factor is 380 / 256 = 1.484375.
				final double bitmapToScreenPixelsScaleFactor = ((double) DEFAULT_TILE_SIZE / (double) tile.getTileSize());

				bmp = Bitmap.createBitmap(DEFAULT_TILE_SIZE, DEFAULT_TILE_SIZE, Bitmap.Config.ARGB_8888);
				bmp.eraseColor(Color.TRANSPARENT);

				final Canvas bmpCanvas = new Canvas(bmp);
                final PointF tileTopLeftOnScreenPoint = tile.getTopLeftOnScreenPoint();
                //Translate canvas to tile top left corner.
                bmpCanvas.translate((float) (-tileTopLeftOnScreenPoint.x * bitmapToScreenPixelsScaleFactor), (float) (-tileTopLeftOnScreenPoint.y * bitmapToScreenPixelsScaleFactor));

                final int tileZoom = tile.getZoom();
                // Tile zoom 18 picks the items of zoom 15; zoom 12 uses 12.
                final int zoomForDucluttering = getZoomLevelForDecluttering(tileZoom);

				if (!renderOverlayTaskCallback.isCanceled()) {
					for (GeoDataType dataType : mGeoDataTypesDrawingOrder) {
						if (renderOverlayTaskCallback.isCanceled()) {
							break;//Avoid useless job as background task is cancelled.
						}

						// Each data type decides for itself at which tile zooms it is drawn.
						if (dataType.drawForZoomLevel(tileZoom)) {
                            try {
                                // The read lock is taken per data type, so a provider update can
                                // be applied between two types of the same tile. Inside it
                                // drawItems takes the drawn-item write lock, always in that order.
                                mOverlayDataStateLock.readLock().lock();

                                final Map<String, GeoOverlayItemsCollection> geoDataTypeItems = mGeoOverlayItemsCollections.get(dataType);
                                if (geoDataTypeItems != null) {
                                    for (String overlayIdentifier : geoDataTypeItems.keySet()) {
                                        if (renderOverlayTaskCallback.isCanceled()) {
                                            break;//Avoid useless job as background task is cancelled.
                                        }

                                        final GeoOverlayItemsCollection overlayItemsCollection = geoDataTypeItems.get(overlayIdentifier);
                                        if (overlayItemsCollection != null) {
                                            drawItems(
                                                tile,
                                                mapProjection,
                                                renderOverlayTaskCallback,
                                                bmpCanvas,
                                                //Use declutterable items only for proper zoom.
                                                overlayItemsCollection.isDeclutterableGeoOverlayItemsCollection()
                                                    ? overlayItemsCollection.asDeclutterableGeoOverlayItemsCollection().getGeoOverlayItemsForZoom(zoomForDucluttering)
                                                    : overlayItemsCollection.getGeoOverlayItems(),
                                                dataType,
                                                bitmapToScreenPixelsScaleFactor);
                                        }
									}
								}
							} finally {
								mOverlayDataStateLock.readLock().unlock();
							}
						}
					}
				}
			}

			// A cancel seen after the bitmap exists frees it, so a cancelled task never returns a
			// partial tile.
			if (bmp != null && renderOverlayTaskCallback.isCanceled()) {
				//Bitmap generation was cancelled and result bitmap should be recycled.
				bmp.recycle();
				bmp = null;
			}

			return bmp;
		}
		
		private void drawItems(final WSIMapTile tile, final WSIMapProjection projection, final RenderOverlayTaskCallback renderOverlayTaskCallback,
							   final Canvas canvas, final List<GeoOverlayItem> itemsToDraw, final GeoDataType dataType, final double bitmapToScreenPixelsScaleFactor) {
			// Walks the item list once per geo object class, drawing only items of that class, so
			// class order within the type decides what lies on top.
			if (!renderOverlayTaskCallback.isCanceled() && itemsToDraw != null) {
				final LatLngBounds tileBounds = tile.getTileGeoBounds();
                final Resources resources = mContext.getResources();

				for (Class<?> geoObjectClass : mGeoDataTypesGeoObjectsDrawingOrder.get(dataType)) {
                    if (renderOverlayTaskCallback.isCanceled()) {
                        break;//Avoid useless job as background task is cancelled.
                    }

                    for (GeoOverlayItem item : itemsToDraw) {
						if (renderOverlayTaskCallback.isCanceled()) {
							break;//Avoid useless job as background task is cancelled.
						}

						//Ensure that only appropriate object type gets drawn.
						if (geoObjectClass.isInstance(item.getGeoObject())) {
                            // Items outside the tile's bounds are skipped, which keeps each tile's
                            // drawing to what it shows.
                            if (item.isInRegion(tileBounds, projection, tile.getZoom(), resources)) {
                                item.draw(tile.getZoom(), projection, renderOverlayTaskCallback, canvas, bitmapToScreenPixelsScaleFactor, mMapSettingsManager, resources, mTempFPaletteBmpRef.get());

                                try {
                                    // Each drawn item is recorded for tap matching; an item drawn
                                    // in several tiles is stored once.
                                    mCurrentOnScreenItemsStateLock.writeLock().lock();
                                    mCurrentOnScreenItems.add(item);
                                } finally {
                                    mCurrentOnScreenItemsStateLock.writeLock().unlock();
                                }
                            }
                        }
					}
				}
			}
		}

	}

    /**
     * Zoom used to pick decluttered items, never above 15.
     */
    private static int getZoomLevelForDecluttering(final int zoom) {
        return Math.min(zoom, 15);//Declutterable GEO data zoom is capped at 15.
    }

}
