/*
 * Connects a native wind-particle renderer to the map's settings and data. onCreate creates the
 * native instance, sizing it by device type, and every later native call passes the handle it
 * returned. The native side receives viewport and rendering-state changes, wind UV bitmaps and
 * speed-color tables. Settings listeners for the wind geo-data overlay and the raster layer decide
 * whether the data source polls and whether the overlay is added to the GL view. Bitmap and color
 * updates are wrapped in pooled Runnables and queued on the GL view, which then runs the native
 * setters. onDestroy releases the pools and deletes the native instance.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.dataprovider_new.WSIDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider_new.WSIWindParticlesDataSource;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory.SpeedColor;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettingsChangeListener;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DeviceMetaInfoUtils;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.List;

@SuppressWarnings("unused")
class WSIWindParticlesMapOverlayImpl extends AbstractWSIMapGlOverlay
							implements WSIMapGeoDataOverlaySettingsChangeListener,
							WSIWindParticlesDataSource.IDataChangedListener, OnRasterLayerSettingsChangedListener {
	
	/**
	 * Phone particle count; onCreate picks this or the tablet count.
	 */
	private static final int PARTICLES_COUNT = 512;
	private static final int PARTICLES_COUNT_TABLET = 1024;
	/**
	 * Fixed at class load: 8 dip converted to pixels with the device density.
	 */
	private static final float PARTICLE_RADIUS_PX = UnitsConvertor.convertDipToPx(8);
		
	/**
	 * Each SpeedColor is flattened into four floats in the order r, g, b, speed.
	 */
	private static final int COMPONENTS_PER_SPEED_COLOR = 4;
	
	/**
	 * Opaque handle from newNativeInstance; it is valid from onCreate until deleteNativeInstance
	 * in onDestroy.
	 */
	private long mNativeHandle;
	private WSIMapSettingsManager mMapSettingsManager;
	private WSIDataProvider mDataProvider;
	/**
	 * Last category applied by onGeoDataOverlaySettingsChanged, kept so a restart can skip
	 * re-applying an unchanged category.
	 */
	private GeoOverlayCategory mEnabledCategory;

	/**
	 * Pools recycle the queued Runnables; once a pool is released, the post methods quietly skip
	 * posting.
	 */
	private InstancesPool<SetUVImageRunnable> mSetUVImageRunnableInstancesPool;
	private InstancesPool<SetSpeedColorsRunnable> mSetSpeedColorsRunnableInstancesPool;
	
	WSIWindParticlesMapOverlayImpl(Context context, WSIMapSettingsManager mapSettingsManager, WSIDataProvider dataProvider){
		super(context);
		mMapSettingsManager	= mapSettingsManager;
		mDataProvider		= dataProvider;
		// Starting at NONE means the first startOverlayDataProcessing applies any enabled
		// category.
		mEnabledCategory	= GeoOverlayCategory.NONE;
	}

	@Override
	public void onCreate(WSIMapController controller) {
		super.onCreate(controller);
		final boolean isTablet = DeviceMetaInfoUtils.isTablet(mContext);
		// For example, a tablet gets 1024 particles and a phone gets 512, both with the same
		// radius.
		mNativeHandle = newNativeInstance(isTablet ? PARTICLES_COUNT_TABLET : PARTICLES_COUNT, PARTICLE_RADIUS_PX);
		mSetUVImageRunnableInstancesPool = InstancesPoolFactory.createInstancesPool(SET_UV_IMAGE_RUNNABLE_INSTANCES_POOL_SIZE, new SetUVImageRunnableInstancesPoolDelegateImpl());
		mSetSpeedColorsRunnableInstancesPool = InstancesPoolFactory.createInstancesPool(SET_SPEED_COLORS_RUNNABLE_INSTANCES_POOL_SIZE, new SetSpeedColorsRunnableInstancesPoolDelegateImpl());
	}	
	
	@Override
	public void onDestroy() {
		// Releasing the pools first turns postUVImageRunnable and postSpeedColors into no-ops, so
		// callbacks that arrive during teardown queue nothing new.
		mSetUVImageRunnableInstancesPool.release();
		mSetSpeedColorsRunnableInstancesPool.release();
		// The overlay is removed from the GL view before its native instance is deleted.
		mMapController.getGlView().removeDrawable(this);
		deleteNativeInstance(mNativeHandle);
		super.onDestroy();
	}

	@Override
	protected void startOverlayDataProcessing(){
		super.startOverlayDataProcessing();

		WSIMapGeoDataOverlaySettings geoOverlaySettings = mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class);
		// The wind overlay is looked up by a fixed identifier; the same string is matched in
		// onGeoDataOverlaySettingsChanged and onRasterLayerSettingsChanged.
		GeoOverlay geoOverlay = geoOverlaySettings.getGeoOverlay("None_WindMotionSurface_WindMotionJetStream");
		GeoOverlayCategory geoOverlayCategory = geoOverlaySettings.getEnabledGeoOverlayCategory(geoOverlay);
		// Syncs only when the enabled category differs from the last applied one, passing enabled
		// as true unless the category is NONE.
		if(!mEnabledCategory.equals(geoOverlayCategory))
			onGeoDataOverlaySettingsChanged(geoOverlay, geoOverlayCategory, !geoOverlayCategory.equals(GeoOverlayCategory.NONE));
		
		// Listeners are registered after the initial sync, so later changes arrive through the
		// callbacks.
		mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).addWSIMapGeoDataOverlaySettingsChangeListener(this);
		mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).addOnRasterLayerSettingsChangedListener(this);
		
		WSIWindParticlesDataSource dataSource = mDataProvider.getDataSource(WSIWindParticlesDataSource.class);
		dataSource.resumeDataPolling(); 
	}
	
	@Override
	protected void stopOverlayDataProcessing(){
		// Reverses startOverlayDataProcessing: polling is suspended, then the listeners are
		// removed; mEnabledCategory is kept.
		super.stopOverlayDataProcessing();
		WSIWindParticlesDataSource dataSource = mDataProvider.getDataSource(WSIWindParticlesDataSource.class);
		dataSource.suspendDataPolling();
		
		mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).removeWSIMapGeoDataOverlaySettingsChangeListener(this);
		mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).removeOnRasterLayerSettingsChangedListener(this);
	}
	
	@Override
	protected void onViewportParametersChanged(float bearing, LatLng cameraCenter,
			int cameraTargetZoom, int tilesZoom, float preciseZoom,
			LatLngBounds visibleRegionInfo, int outputWidth, int outputHeight) {
		super.onViewportParametersChanged(bearing, cameraCenter, cameraTargetZoom, tilesZoom,
												preciseZoom, visibleRegionInfo, outputWidth, outputHeight);
		// Native code receives the visible region as south-west and north-east latitude and
		// longitude, plus the output size in pixels.
		onViewportChanged(mNativeHandle, visibleRegionInfo.southwest.latitude, visibleRegionInfo.southwest.longitude,
									visibleRegionInfo.northeast.latitude, visibleRegionInfo.northeast.longitude,
									outputWidth, outputHeight);
	}
	
	@Override
	protected void onRenderingStateChanged(boolean renderingStateSuspended){
		super.onRenderingStateChanged(renderingStateSuspended);
		// Forwards the state to the native overload of the same name for this instance's handle.
		onRenderingStateChanged(mNativeHandle, renderingStateSuspended);
	}
	
	private void postUVImageRunnable(Bitmap image){
		if(!(mSetUVImageRunnableInstancesPool.isReleased())) {
			if(MapConfigInfo.DEBUG) 
				Log.d(mTag, "postUVImageRunnable :: image = " + image);
			// The taken instance hands itself back to the pool at the end of its run.
			SetUVImageRunnable event = mSetUVImageRunnableInstancesPool.takeInstance();
			event.initialize(image, this);
			mMapController.getGlView().queueEvent(event);
		}
	}
	
	private void postSpeedColors(List<SpeedColor> colors){
		if(!(mSetSpeedColorsRunnableInstancesPool.isReleased())){
			float[] speedColorsData = null;
			// An empty list leaves speedColorsData null, and that null is passed on to
			// setColorPattern; two colors, for example, give 8 floats: r0, g0, b0, s0, r1, g1, b1,
			// s1.
			if(colors.size() > 0){
				speedColorsData = new float[COMPONENTS_PER_SPEED_COLOR * colors.size()];
				int index = 0;
				for(SpeedColor c : colors){
					speedColorsData[index++] = c.r;
					speedColorsData[index++] = c.g;
					speedColorsData[index++] = c.b;
					speedColorsData[index++] = c.speed;
				}
			}
			SetSpeedColorsRunnable event = mSetSpeedColorsRunnableInstancesPool.takeInstance();
			event.initialize(speedColorsData, this);
			mMapController.getGlView().queueEvent(event);
		}
	}
	/* Base WSIMapGlOverlay methods */
	@Override
	public long getNativeDrawable() {
		// The GL view's addDrawable and removeDrawable work with this overlay, and this handle is
		// what it exposes as its native drawable.
		return mNativeHandle;
	}
	
	/* WSIMapGeoDataOverlaySettingsChangeListener methods */
	@Override
	public void onGeoDataOverlaySettingsChanged(GeoOverlay geoOverlay,
			GeoOverlayCategory geoOverlayCategory, boolean enabled) {
		// Changes to any other geo overlay are ignored.
		if(geoOverlay.getOverlayIdentifier().equals("None_WindMotionSurface_WindMotionJetStream")){
			if(MapConfigInfo.DEBUG) 
				Log.d(mTag, "onGeoDataOverlaySettingsChanged :: overlay = " + geoOverlay + "; overlayCategory = " + geoOverlayCategory + "; enabled = " + enabled);
			WSIWindParticlesDataSource dataSource = mDataProvider.getDataSource(WSIWindParticlesDataSource.class);
			// Treated as enabled only when the flag is set and the category is not NONE.
			final boolean geoOverlayCategoryEnabled = enabled && !GeoOverlayCategory.NONE.equals(geoOverlayCategory);
			if(geoOverlayCategoryEnabled){
				final List<SpeedColor> colors = geoOverlayCategory.getArrowSpeedColors();
				// New colors are queued before the image URL changes, so the color pattern for the
				// new category is queued ahead of images fetched from its URL.
				postSpeedColors(colors);
				dataSource.setImageURL(geoOverlayCategory.getSourceURL());
				// On first enable, this overlay becomes the data listener at the overlay's polling
				// interval and is added to the GL view; if already enabled, the new URL is fetched
				// at once.
				if(!dataSource.isEnabled()){
					dataSource.enable(this, geoOverlay.getPolling().getPollingIntervalInMilliseconds());
					mMapController.getGlView().addDrawable(this);
				}
				else
					dataSource.pollDataNow();
			}
			else{
				if(MapConfigInfo.DEBUG) 
					Log.d(mTag, "onGeoDataOverlaySettingsChanged :: disabling data source; removing drawable from GL view");
				// Disabling stops the data source and hides the overlay, but the native instance
				// stays alive.
				dataSource.disable();
				mMapController.getGlView().removeDrawable(this);
			}
			// Recorded in both branches, so a NONE or disabled category is remembered too.
			mEnabledCategory = geoOverlayCategory;
		}
	}
	
	@Override
	public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings) {
		WSIMapGeoDataOverlaySettings geoOverlaySettings = mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class);
		GeoOverlay geoOverlay = geoOverlaySettings.getGeoOverlay("None_WindMotionSurface_WindMotionJetStream");
		GeoOverlayCategory geoOverlayCategory = geoOverlaySettings.getEnabledGeoOverlayCategory(geoOverlay);
		// The drawable is toggled only while a wind category is enabled: looping mode hides the
		// particles and static mode shows them again, and any other mode leaves them as they are.
		if(!GeoOverlayCategory.NONE.equals(geoOverlayCategory)){
			if(MapConfigInfo.DEBUG) 
				Log.d(mTag, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + rasterLayerSettings);
			switch(rasterLayerSettings.getLayerDataDisplayMode()){
				case LOOPING:
					mMapController.getGlView().removeDrawable(this);
					break;
				case STATIC:
					mMapController.getGlView().addDrawable(this);
					break;
			}
		}
	}

	@Override
	public void onWindImageChanged(Bitmap image) {
		if(MapConfigInfo.DEBUG) 
			Log.d(mTag, "onWindImageChanged :: image = " + image);
		// Called by the wind data source with a new UV bitmap, which is handed to the GL view's
		// queue rather than set directly.
		postUVImageRunnable(image);
	}
	
	/* JNI methods */
	private native long newNativeInstance(int particlesCount, float particleRadius);
	private native void deleteNativeInstance(long nativeHandle);
	
	private native void onViewportChanged(long nativeHandle, double southLatitude, double southLongitude, double northLatitude, double northLongitude, int outputWidth, int outputHeight);
	private native void onRenderingStateChanged(long nativeHandle, boolean renderingStateSuspended);
	
	private native void setUVImage(long nativeHandle, Bitmap uvImage);
	private native void setColorPattern(long nativeHandle, float[] speedColors);
	
	/* SetUVImageRunnable implementation */
	private static class SetUVImageRunnable implements Runnable {
			
		private Bitmap mImage;
		private WSIWindParticlesMapOverlayImpl mOverlay;
		
		private void initialize(Bitmap image, WSIWindParticlesMapOverlayImpl overlay){
			mImage = image;
			mOverlay = overlay;
		}
		
		@Override
		public void run() {
			if(MapConfigInfo.DEBUG) 
				Log.d(mOverlay.mTag, "SetUVImageRunnable.run :: mImage = " + mImage);
			// Uses the overlay's handle as it is when the event runs.
			mOverlay.setUVImage(mOverlay.mNativeHandle, mImage);
			// Goes back to the pool only after the native call, so a queued instance is never
			// reused with its fields still pending.
			mOverlay.mSetUVImageRunnableInstancesPool.notifyInstanceNotInUse(this);
		}

		private void restoreInitialState() {
			// Clears the bitmap and overlay references so idle pooled instances hold neither.
			mImage = null;
			mOverlay = null;
		}
	}
	
	/* SetSpeedColorsRunnable implementation */
	private static class SetSpeedColorsRunnable implements Runnable {
		
		private float[] mData;
		private WSIWindParticlesMapOverlayImpl mOverlay;
	
		private void initialize(float[] data, WSIWindParticlesMapOverlayImpl overlay){
			mData = data;
			mOverlay = overlay;
		}
		
		@Override
		public void run() {
			// mData may be null when the category has no speed colors.
			mOverlay.setColorPattern(mOverlay.mNativeHandle, mData);
			// Returned to the pool only after the native call, as in SetUVImageRunnable.
			mOverlay.mSetSpeedColorsRunnableInstancesPool.notifyInstanceNotInUse(this);
		}

		private void restoreInitialState() {
			mData = null;
			mOverlay = null;
		}
	}
	
	/**
	 * At most five UV image Runnables are pooled.
	 */
	private final static int SET_UV_IMAGE_RUNNABLE_INSTANCES_POOL_SIZE = 5;
	
	/**
	 * Tells the pool how to build a SetUVImageRunnable, how to reset one through
	 * restoreInitialState and what name the pool has.
	 */
	private static class SetUVImageRunnableInstancesPoolDelegateImpl implements InstancesPoolDelegate<SetUVImageRunnable> {
	
		private static final String POOL_NAME = "SetUVImageRunnableInstancesPool";
		
		@Override
		public SetUVImageRunnable createInstance() {
			return new SetUVImageRunnable();
		}

		@Override
		public void restoreInstanceInitialState(SetUVImageRunnable instance) {
			instance.restoreInitialState();			
		}

		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
	}
	
	/**
	 * At most five speed-color Runnables are pooled.
	 */
	private final static int SET_SPEED_COLORS_RUNNABLE_INSTANCES_POOL_SIZE = 5;
	
	/**
	 * Same pool contract as the UV image delegate, for SetSpeedColorsRunnable.
	 */
	private static class SetSpeedColorsRunnableInstancesPoolDelegateImpl implements InstancesPoolDelegate<SetSpeedColorsRunnable> {

		private static final String POOL_NAME = "SetSpeedColorsRunnableInstancesPool";
		
		@Override
		public SetSpeedColorsRunnable createInstance() {
			return new SetSpeedColorsRunnable();
		}

		@Override
		public void restoreInstanceInitialState(SetSpeedColorsRunnable instance) {
			instance.restoreInitialState();
		}

		@Override
		public String getInstancesPoolName() {
			return POOL_NAME;
		}
	}
}
