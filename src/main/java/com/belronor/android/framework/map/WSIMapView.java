/*
 * Hosts a Google Maps MapView inside a FrameLayout, stacked with a GL texture view (API 14 and
 * up), an empty View and a progress bar, and exposes the stack through the WSIMap controller. The
 * host must forward its lifecycle calls here, starting with onCreate, which creates the controller
 * the others use. Most calls are relayed to the MapView, the GL view and every created overlay.
 * Provider callbacks are posted to a Handler so the delegate hears them on the thread that built
 * the view. Camera changes made during a touch gesture are held back and delivered once the
 * gesture ends and the camera settles.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapCameraChangeListener;
import com.belronor.android.framework.map.overlay.WSIMapCameraPosition;
import com.belronor.android.framework.map.overlay.WSIMapClickListener;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.WSIMapOverlay;
import com.belronor.android.framework.map.overlay.WSIMapOverlayImpl;
import com.belronor.android.framework.map.overlay.WSIMapViewSizeListener;
import com.belronor.android.framework.map.overlay.dataprovider_new.WSIDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayDataProvider;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayDataProviderFactory;
import com.belronor.android.framework.map.overlay.geodata.GeoOverlayUpdateListener;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocationSource;
import com.belronor.android.framework.map.overlay.rasterlayer.OnRasterLayerTilesFrameChangedListener;
import com.belronor.android.framework.map.overlay.rasterlayer.OnRasterLayerTilesUpdateFailedListener;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerDataProvider;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerDataProviderFactory;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerTilesFrameState;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysGroupsHolder;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettingsChangeListener;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.overlaydataprovider.InrixBuilder;
import com.belronor.android.framework.map.settings.overlaydataprovider.TeSerraBuilder;
import com.belronor.android.framework.map.settings.overlaydataprovider.WSIMapOverlayDataProviderSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayers;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.skin.OnWSIMapSkinSettingsChangedListener;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.belronor.android.framework.utils.IOUtils;
import com.belronor.android.framework.utils.ProgressIndicatorController;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.belronor.android.framework.utils.opengl.view.IWSIGLView;
import com.belronor.android.framework.utils.opengl.view.WSIGLNullView;
import com.belronor.android.framework.utils.opengl.view.WSIGLTextureView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements Handler.Callback so mUiThreadHandler dispatches to handleMessage, and
 * OnGlobalLayoutListener to track visibility changes. It also implements both gesture listener
 * interfaces, so its own gesture detector reports each recognized gesture kind back to it.
 */
public class WSIMapView
    extends FrameLayout
    implements Handler.Callback,
               ViewTreeObserver.OnGlobalLayoutListener,
               GestureDetector.OnGestureListener,
               GestureDetector.OnDoubleTapListener
{
	private static final String TAG = WSIMapView.class.getSimpleName();

	/**
	 * Bundle key for the state returned by the callout view's saveInstanceState, read back in
	 * onCreate.
	 */
	private static final String PARAM_MAP_GEO_CALLOUT_STATE = "param_map_geo_callout_state";

	/**
	 * What-codes for messages posted to mUiThreadHandler and switched on in handleMessage.
	 * stopMapOverlaysDataProcessingIfNecessary removes every pending message with these codes, so
	 * nothing queued before a stop reaches the delegate afterwards.
	 */
	private static final int MSG_DELEGATE_ON_RASTER_LAYER_TILES_UPDATE_FAILED = 1;

	private static final int MSG_DELEGATE_ON_RASTER_LAYER_TILES_FRAME_CHANGED = 2;

	private static final int MSG_DELEGATE_ON_GEO_OVERLAY_UPDATED = 3;

	private static final int MSG_DELEGATE_ON_GEO_OVERLAY_UPDATE_FAILED = 4;

    /**
     * Posted with a delay after ACTION_UP and reposted while waiting for the camera to settle.
     * ACTION_DOWN removes it, so a touch that starts before the delay runs out continues the same
     * gesture.
     */
    private static final int MSG_GESTURE_STOPPED = 5;

	/**
	 * Duration in milliseconds of both the slide-in and the slide-out animation of the geo
	 * callout.
	 */
	private static final int MAP_GEO_CALLOUT_ANIMATION_TIME = 150;

    /**
     * Milliseconds the camera takes to center on the callout point before the callout view is
     * added.
     */
    private static final int ANIMATE_TO_GEO_CALLOUT_POINT_TIME = 200;

    /**
     * Milliseconds between the finger lifting and the first end-of-gesture check; it is also the
     * retry interval while waiting for a camera position.
     */
    private static final long DELAY_MSG_GESTURE_STOPPED = 200;

    /**
     * Bundle keys for the callout items, the callout point, whether a callout was shown, and
     * whether the raster layer was looping.
     */
    private static final String PARAM_GEO_CALLOUT_ITEMS = "param_geo_callout_items";
    private static final String PARAM_MAP_GEO_CALLOUT_POINT = "param_map_geo_callout_point";
    private static final String PARAM_MAP_GEO_CALLOUT_SHOWED = "param_map_geo_callout_showed";
    private static final String PARAM_RASTER_LAYER_LOOPING_ENABLED = "raster_layer_looping_enabled";

    /**
     * Whole-number zoom at or below which onCameraChange, in landscape, compares the reported
     * visible bounds with the screen corners and may swap their longitudes.
     */
    private static final int ZOOM_LEVEL_TO_FIX_VISIBLE_REGION_GEO_BOUNDS = 4;

    /**
     * Size passed to the factory that creates the shared pool of camera position objects.
     */
    private static final int WSI_MAP_CAMERA_POSITION_INSTANCES_POOL_SIZE = 10;

    /**
     * Static, so every WSIMapView instance takes camera positions from and returns them to this
     * one pool.
     */
    private static final InstancesPool<WSIMapCameraPosition> WSI_MAP_CAMERA_POSITION_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(WSI_MAP_CAMERA_POSITION_INSTANCES_POOL_SIZE,
                                                                                                                                                new WSIMapCamerPositionInstancesPoolDelegate());

    /**
     * Bundle key for the GoogleMap CameraPosition written in onSaveInstanceState and used to move
     * the camera in onCreate.
     */
    private static final String KEY_CAMERA_POSITION = "wsi_key_camera_position";

    /**
     * Offset in pixels applied on each axis around a tapped point in processMapClick; 25 gives a
     * box 50 pixels wide and 50 tall.
     */
    private static final int TOUCH_PIXEL_RADIUS = 25;

    /**
     * A gesture whose last recognized event is a down and which reached exactly this many pointers
     * counts as a two-finger tap that zooms out.
     */
    private static final int SINGLE_TAP_ZOOM_OUT_GESTURE_POINTERS_COUNT = 2;

    /**
     * Gesture names stored in mLastRecognizedGesture. They are compared with ==, by reference,
     * which matches because the field is only ever assigned these constants or null.
     */
    private static final String GESTURE_DOUBLE_TAP_EVENT = "doubleTapEvent";

    private static final String GESTURE_DOUBLE_TAP = "doubleTap";

    private static final String GESTURE_SINGLE_TAP_CONFIRMED = "singleTapConfirmed";

    private static final String GESTURE_FLING = "fling";

    private static final String GESTURE_LONG_PRESS = "longPress";

    private static final String GESTURE_SCROLL = "scroll";

    private static final String GESTURE_SINGLE_TAP_UP = "singleTapUp";

    private static final String GESTURE_SHOW_PRESS = "showPress";

    private static final String GESTURE_DOWN = "down";

	/**
	 * Supplies raster-layer tile frames; this view registers for frame changes and failures while
	 * data processing is started and releases the provider in onDestroy.
	 */
	private RasterLayerDataProvider mRasterLayerDataProvider;

	/**
	 * Geo-data provider. It is registered as a size and camera listener on the controller while
	 * processing is started, and released in onDestroy.
	 */
	private GeoOverlayDataProvider mGeoDataProvider;

    /**
     * Created and initialized with the settings manager in initialize, passed to each overlay, and
     * released in onDestroy.
     */
    private WSIDataProvider mNewDataProvider;

    /**
     * Created on first call to getZoomControls, not by the constructors.
     */
    private WSIMapZoomControlsView mZoomControls;

	private WSIMapViewDelegate mDelegate;

	/**
	 * These two flags make start and stop idempotent. Start runs only while mStartedDataProcessing
	 * is false, stop only while mStoppedDataProcessing is false, and each one sets its own flag
	 * and clears the other.
	 */
	private boolean mStartedDataProcessing;

	private boolean mStoppedDataProcessing;

    /**
     * Set once the looping mode has been captured and forced to STATIC on pause, stop or save.
     * Cleared when processing starts again, so the next pause repeats the capture.
     */
    private boolean mRasterLayerDataDisplayModeProcessed;

	/**
	 * Built with this view as callback, so messages go to handleMessage on the looper of the
	 * thread that constructed the view.
	 */
	Handler mUiThreadHandler = new Handler(this);

	/**
	 * One object serves as listener for the raster provider, the geo provider and both settings
	 * objects.
	 */
	private WSIMapEventsDelegationManager mEventsDelegationManager = new WSIMapEventsDelegationManager();

	/**
	 * EnumMap keyed by overlay type, so every lifecycle loop visits overlays in the enum's
	 * declaration order. Types skipped in initialize have no entry.
	 */
	private Map<WSIMapOverlayImpl, WSIMapOverlay> mMapOverlays;

	private ProgressIndicatorController mMapProgressIndicatorController;

	/**
	 * Callout view state restored in onCreate and handed to the next WSIMapGeoCalloutView that
	 * showMapGeoCallout builds.
	 */
	private Bundle mGeoCalloutSavedInstanceState;

	/**
	 * Read from the saved bundle so onResume rebuilds the callout that was visible at save time;
	 * onResume clears it after one use.
	 */
	private boolean mShowMapGeoCalloutOnResumed;

    private LatLng mMapGeoCallOutPoint;

	/**
	 * Null until onCreate runs; onStart, onResume and the gesture handling all dereference it.
	 */
	private WSIMapControllerImpl mController;

    /**
     * Non-null from showMapGeoCallout until the slide-out animation ends or the centering camera
     * animation is cancelled.
     */
    private WSIMapGeoCalloutView mGeoCalloutView;

	private WSIMapSettingsManager mMapSettingsManager;

    /**
     * Stays null when neither the context nor the application context implements
     * WSIMapLocationSourceProvider; in that case the location-based overlay is not created.
     */
    private WSIMapLocationSource mLocationSource;

	/**
	 * Last isShown value seen by onGlobalLayout. It starts false, so the first layout in which the
	 * view is shown counts as a change.
	 */
	private boolean mPrevMapVisibilityState;

    /**
     * A WSIGLTextureView on API 14 and up, otherwise a WSIGLNullView that is never added as a
     * child.
     */
    private IWSIGLView mGLView;

    private GestureDetectorCompat mGestureDetector;

    /**
     * Name of the last callback the gesture detector made. Only the last one is kept, and the
     * end-of-gesture logic reads it.
     */
    private String mLastRecognizedGesture;

    /**
     * True from the first ACTION_DOWN until the delayed gesture-stopped message resolves. While it
     * is true, onCameraChange only records the newest position.
     */
    private boolean mGestureInProgress;

    /**
     * Newest camera position reported while a gesture was in progress. The gesture-stopped handler
     * delivers it once the gesture ends.
     */
    private CameraPosition mSavedCameraPositionDuringGesture;

    /**
     * Highest pointer count seen at ACTION_POINTER_DOWN in the current gesture; reset to 0 with
     * the rest of the gesture info.
     */
    private int mMaxGesturePointersCount;

    /**
     * Decided at ACTION_UP: true when the gesture is one that moves the camera, so the stop
     * handler waits for a camera position before ending it.
     */
    private boolean mWaitForCameraPositionOnGestureStopped;

    /**
     * True while the raster layer's data display mode is LOOPING. onRasterLayerSettingsChanged
     * keeps it current, and onCreate can restore it from saved state.
     */
    private boolean mRasterLayerLoopingEnabled;

    /**
     * Copy of mRasterLayerLoopingEnabled taken just before looping is forced off. The saved state
     * therefore records the mode that was active, not the forced STATIC one.
     */
    private boolean mRasterLayerLoopingEnabledToSaveInstanceState;

    private MapView mGoogleMapView;

    private List<GeoOverlayItem> mMapGeoCalloutItems;

    /**
     * Reused on each landscape low-zoom camera change so no new Point objects are allocated there.
     */
    private Point mScreenSouthWestPoint = new Point();

    private Point mScreenNorthEastPoint = new Point();

    /**
     * Each constructor creates the MapView before initialize, because initialize adds it as the
     * bottom child.
     */
    public WSIMapView(Context context)
    {
        super(context);
        mGoogleMapView = new MapView(context);
        initialize(context);
    }

	/**
	 * Map options come from the XML attributes through WSIMapOptions.
	 */
	public WSIMapView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
        mGoogleMapView = new MapView(context, WSIMapOptions.createFromAttributes(context, attrs).getGoogleMapOptions());
		initialize(context);
	}

	public WSIMapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mGoogleMapView = new MapView(context, WSIMapOptions.createFromAttributes(context, attrs).getGoogleMapOptions());
        initialize(context);
    }

    /**
     * Map options come from the given WSIMapOptions.
     */
    public WSIMapView(Context context, WSIMapOptions options)
    {
        super(context);
        mGoogleMapView = new MapView(context, options.getGoogleMapOptions());
        initialize(context);
    }

    /**
     * Every call site checks for null, so passing null silences delegate callbacks. onDestroy also
     * clears it.
     */
    public void setDelegate(WSIMapViewDelegate delegate)
    {
        mDelegate = delegate;
    }

    /**
     * Both IDs are checked before any settings change; TextUtils.isEmpty rejects null as well as
     * "". The provider configuration is rebuilt from the current one with only these two IDs
     * replaced. The cast requires the manager to return WSIMapOverlayDataProviderSettingsImpl.
     */
    public void setMemberIdAndMapId(String memberId, String mapId)
    throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(memberId))
        {
            throw new IllegalArgumentException("Member ID is not set");
        }
        if (TextUtils.isEmpty(mapId))
        {
            throw new IllegalArgumentException("Map ID is not set");
        }
        WSIMapOverlayDataProviderSettingsImpl overlayDataProviderSettings = (WSIMapOverlayDataProviderSettingsImpl) mMapSettingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
        overlayDataProviderSettings.setTeSerra(new TeSerraBuilder(overlayDataProviderSettings.getTeSerraConfiguration()).setMemberId(memberId)
                                                                                                                       .setMapId(mapId)
                                                                                                                       .build());
    }

    /**
     * A null or empty vendor ID is rejected first. The provider configuration is then rebuilt from
     * the current one with only the vendor ID replaced.
     */
    public void setInrixVendorId(String vendorId)
    throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(vendorId))
        {
            throw new IllegalArgumentException("Vendor ID is not set");
        }
        WSIMapOverlayDataProviderSettingsImpl overlayDataProviderSettings = (WSIMapOverlayDataProviderSettingsImpl) mMapSettingsManager.getSettings(WSIMapOverlayDataProviderSettings.class);
        overlayDataProviderSettings.setInrix(new InrixBuilder(overlayDataProviderSettings.getInrixConfiguration()).setVendorId(vendorId)
                                                                                                                  .build());
    }

    /**
     * Must run once before the other lifecycle methods. It initializes the maps library, checks
     * Play services, restores saved state, creates the controller and passes it to each overlay,
     * then starts listening for layout passes.
     */
    public void onCreate(Bundle savedInstanceState)
    throws GooglePlayServicesNotAvailableException
    {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onCreate :: savedInstanceState = " + savedInstanceState);
        }

        MapsInitializer.initialize(getContext());

        // Any result other than SUCCESS throws here, before the controller exists. The later
        // lifecycle calls rely on state set further down.
        int googlePlayServicesCheckResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());

        if(ConnectionResult.SUCCESS != googlePlayServicesCheckResult)
        {
            throw new GooglePlayServicesNotAvailableException(googlePlayServicesCheckResult);
        }

        // The MapView receives null, not the saved bundle; the camera is restored explicitly from
        // KEY_CAMERA_POSITION further down.
        mGoogleMapView.onCreate(null);

        if (savedInstanceState != null)
        {
            // Sets this class's class loader so the parcelable callout items, point and camera
            // position can be read from the bundle.
            savedInstanceState.setClassLoader(getClass().getClassLoader());
            mGeoCalloutSavedInstanceState = savedInstanceState.getBundle(PARAM_MAP_GEO_CALLOUT_STATE);
            mShowMapGeoCalloutOnResumed = savedInstanceState.getBoolean(PARAM_MAP_GEO_CALLOUT_SHOWED);
            mMapGeoCalloutItems = savedInstanceState.getParcelableArrayList(PARAM_GEO_CALLOUT_ITEMS);
            mMapGeoCallOutPoint = savedInstanceState.getParcelable(PARAM_MAP_GEO_CALLOUT_POINT);
            // Looping is restored only if the settings permit it.
            // processRasterLayerDataDisplayModeIfNecessary withdraws that permission when it
            // forces looping off, and onDestroy grants it again.
            if (mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).enableLoopingOnMapRecreate())
            {
                mRasterLayerLoopingEnabled = savedInstanceState.getBoolean(PARAM_RASTER_LAYER_LOOPING_ENABLED);
            }
            // Overlays restore their own entries from the same bundle they wrote to in
            // onSaveInstanceState.
            for (WSIMapOverlay mapOverlay : mMapOverlays.values())
            {
                mapOverlay.onRestoreInstanceState(savedInstanceState);
            }
            Parcelable cameraPositionParcelable = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
            // Moves the camera to the position onSaveInstanceState stored, without animation.
            mGoogleMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition((CameraPosition) cameraPositionParcelable));
        }

        // Created after the MapView's onCreate because its constructor installs camera, click and
        // marker listeners on the GoogleMap.
        mController = new WSIMapControllerImpl();

        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onCreate(mController);
        }

        // Lets onGlobalLayout report visibility changes to overlays; onDestroy removes this
        // listener.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Forces looping off first so the looping snapshot is current. It then writes the camera,
     * callout and looping state, and finally lets each overlay add its own entries to the same
     * bundle.
     */
    public void onSaveInstanceState(final Bundle outState)
    {
        processRasterLayerDataDisplayModeIfNecessary();

        outState.putParcelable(KEY_CAMERA_POSITION, mGoogleMapView.getMap().getCameraPosition());

        // The shown flag is true whenever a callout view object exists, including one that is
        // still animating in or out.
        boolean geoCalloutIsShown = false;
        if (mGeoCalloutView != null)
        {
            outState.putParcelable(PARAM_MAP_GEO_CALLOUT_STATE, mGeoCalloutView.saveInstanceState());
            geoCalloutIsShown = true;
        }
        outState.putBoolean(PARAM_MAP_GEO_CALLOUT_SHOWED, geoCalloutIsShown);
        if (mMapGeoCalloutItems != null)
        {
            // Copied into an ArrayList because putParcelableArrayList takes that type.
            outState.putParcelableArrayList(PARAM_GEO_CALLOUT_ITEMS, new ArrayList<>(mMapGeoCalloutItems));
        }
        outState.putParcelable(PARAM_MAP_GEO_CALLOUT_POINT, mMapGeoCallOutPoint);
        outState.putBoolean(PARAM_RASTER_LAYER_LOOPING_ENABLED, mRasterLayerLoopingEnabledToSaveInstanceState);
        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onSaveInstanceState(outState);
        }

        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onSaveInstanceState :: outState = " + outState);
        }
    }

    /**
     * Data processing start is idempotent, so calling it from both onStart and onResume starts
     * providers once per start cycle.
     */
    public void onStart()
    {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onStart");
        }

        startOverlayDataProcessingIfNecessary();

        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onStart();
        }
    }

    public void onResume()
    {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onResume");
        }

        // Runs before the MapView and GL view resume, so providers and listeners are attached when
        // drawing restarts.
        startOverlayDataProcessingIfNecessary();
        mGoogleMapView.onResume();
        mGLView.onResume();

        // Rebuilds a callout that was visible when state was saved. The flag is cleared so later
        // resumes do not show it again.
        if (mShowMapGeoCalloutOnResumed && mGeoCalloutView == null)
        {
            mController.showMapGeoCallout(mMapGeoCalloutItems, mMapGeoCallOutPoint);
            mShowMapGeoCalloutOnResumed = false;
        }

        // Sends the current focus so overlays start each resume with the real focus state.
        dispatchHasWindowFocusToMapOverlays(hasWindowFocus());

        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onResume();
        }
    }

    /**
     * Order matters: looping is captured and forced to STATIC, providers are detached and pending
     * messages dropped, then the GL and map views pause, and overlays pause last.
     */
    public void onPause()
    {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onPause");
        }

        processRasterLayerDataDisplayModeIfNecessary();
        stopMapOverlaysDataProcessingIfNecessary();
        mGLView.onPause();
        mGoogleMapView.onPause();

        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onPause();
        }
    }

    public void onStop()
    {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onStop");
        }
        // Same idempotent capture and stop as onPause, so a stop that follows a pause does no
        // extra work.
        processRasterLayerDataDisplayModeIfNecessary();
        stopMapOverlaysDataProcessingIfNecessary();
        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onStop();
        }
        // Clears the progress indicator so tags started before the stop do not keep it running.
        mMapProgressIndicatorController.resetProgressIndicator();
    }

    /**
     * Removes the layout listener and destroys the overlays, then releases all three providers. It
     * unhooks the controller from the GoogleMap before destroying the MapView. The last step
     * allows looping to be restored when the map is recreated.
     */
    public void onDestroy()
    {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onDestroy");
        }
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onDestroy();
        }
        mRasterLayerDataProvider.release();
        mGeoDataProvider.release();
        mNewDataProvider.release();
        mController.destroy();
        mGoogleMapView.onDestroy();
        mDelegate = null;
        mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).setEnableLoopingOnMapRecreate(true);
    }

    public void onLowMemory()
    {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onLowMemory");
        }
        mGoogleMapView.onLowMemory();
    }

	/**
	 * Returns the controller, which stays null until onCreate has run.
	 */
	public WSIMap getWSIMap() {
		return mController;
	}

    /**
     * The zoom control view is built on the first call and the same instance is returned
     * afterwards.
     */
    public final View getZoomControls() {
            if (mZoomControls == null) {
                    initZoomControlls();
            }
            return mZoomControls;
    }

    private GoogleMap getGoogleMap()
    {
        return mGoogleMapView.getMap();
    }

    /**
     * Size changes are passed on only after onCreate has created the controller and only when the
     * bounds changed. For example, left 0 and right 1080 give a width of 1080.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onLayout :: changed = " + changed +
                      "; left = " + left +
                      "; top = " + top +
                      "; right = " + right +
                      "; bottom = " + bottom);
        }

        if (mController != null
              &&
            changed)
        {
            mController.onMapViewSizeChanged(right - left, bottom - top);
        }
    }

    /**
     * Watches every touch without consuming it. The gesture detector classifies the gesture, the
     * switch tracks its start, pointer count and end, and the event then goes to the children as
     * usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        mGestureDetector.onTouchEvent(event);

        switch (MotionEventCompat.getActionMasked(event))
        {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending end-of-gesture check. Overlays therefore get one
                // start for touches that follow each other within the delay.
                mUiThreadHandler.removeMessages(MSG_GESTURE_STOPPED);
                if (!mGestureInProgress)
                {
                    notifyOverlaysTouchGestureStarted();
                }
                mGestureInProgress = true;
                break;
            case MotionEventCompat.ACTION_POINTER_DOWN:
                // Keeps the highest count. In a two-finger tap the second finger's down reports 2,
                // which isLastRecognizedGestureSingleTapZoomOut later checks.
                int currentPointersCount = MotionEventCompat.getPointerCount(event);
                int maxPointersCount = mMaxGesturePointersCount >= currentPointersCount ? mMaxGesturePointersCount : currentPointersCount;
                mMaxGesturePointersCount = maxPointersCount;
                break;
            case MotionEvent.ACTION_UP:
                // Decided from the last gesture kind the detector reported before the finger
                // lifted.
                mWaitForCameraPositionOnGestureStopped = doesLastRecognizedGestureChangingMapCamera();
                mUiThreadHandler.sendEmptyMessageDelayed(MSG_GESTURE_STOPPED, DELAY_MSG_GESTURE_STOPPED);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onWindowFocusChanged :: hasWindowFocus = " + hasFocus);
        }
        dispatchHasWindowFocusToMapOverlays(hasFocus);
    }

    /**
     * Runs on the handler's thread and passes provider events to the delegate. It returns false
     * for unknown codes, so the Handler's own handleMessage then gets the message.
     */
    @Override
	public boolean handleMessage(Message msg)
    {
		boolean messageHandled = true;
		switch (msg.what)
        {
			case MSG_DELEGATE_ON_RASTER_LAYER_TILES_FRAME_CHANGED:
                // Frame state travels in msg.obj; a null state is dropped without telling the
                // delegate.
                RasterLayerTilesFrameState rasterLayerTilesFrameState = (RasterLayerTilesFrameState)msg.obj;
			    if (mDelegate != null
                        &&
                    rasterLayerTilesFrameState != null)
                {
                    mDelegate.onActiveRasterLayerTilesFrameChanged(rasterLayerTilesFrameState.getCurrentTilesFrame(),
                                                                   rasterLayerTilesFrameState.getTilesFramesCount(),
                                                                   rasterLayerTilesFrameState.getTilesFrameTime());
                }
				break;
            case MSG_DELEGATE_ON_RASTER_LAYER_TILES_UPDATE_FAILED:
				if (mDelegate != null)
                {
					mDelegate.onActiveRasterLayerTilesUpdateFailed();
				}
				break;
            case MSG_DELEGATE_ON_GEO_OVERLAY_UPDATED:
				if (mDelegate != null)
                {
					mDelegate.onGeoOverlayUpdated((WSIMapGeoOverlay)msg.obj);
				}
				break;
            case MSG_DELEGATE_ON_GEO_OVERLAY_UPDATE_FAILED:
				if (mDelegate != null)
                {
					mDelegate.onGeoOverlayUpdateFailed((WSIMapGeoOverlay)msg.obj);
				}
				break;
            // Ends the gesture in one of three ways: deliver the saved camera position, stop
            // without one, or wait another delay for a position to arrive.
            case MSG_GESTURE_STOPPED:
                if (mWaitForCameraPositionOnGestureStopped)
                {
                    final GoogleMap map = getGoogleMap();
                    // -1 means no camera position has been recorded yet, since real zoom levels
                    // are not negative.
                    final float zoomBeforeHandledGesture = mController.mWSIMapCameraPosition == null
                                                           ?
                                                           -1
                                                           :
                                                           mController.mWSIMapCameraPosition.getPreciseZoom();
                    // A camera change arrived during the gesture. Gesture info is dropped first so
                    // mGestureInProgress is false, and onCameraChange then processes the saved
                    // position instead of storing it again.
                    if (mSavedCameraPositionDuringGesture != null)
                    {
                        final CameraPosition cameraPositionToNotify = mSavedCameraPositionDuringGesture;
                        dropLastRecognizedGestureInfo();
                        mController.onCameraChange(cameraPositionToNotify);
                        notifyOverlaysTouchGestureStopped();
                    }
                    else if (-1 == zoomBeforeHandledGesture
                              ||
                             (isLastRecognizedGestureSingleTapZoomOut()
                               &&
                              zoomBeforeHandledGesture == map.getMinZoomLevel())
                              ||
                             (isLastRecognizedGestureDoubleTapZoomIn()
                               &&
                              zoomBeforeHandledGesture == map.getMaxZoomLevel()))
                    {
                        // No camera change will come. Either nothing was ever recorded, or a
                        // two-finger tap happened at minimum zoom, or a double tap at maximum
                        // zoom, where the map cannot zoom further. The gesture ends without a
                        // camera notification.
                        dropLastRecognizedGestureInfo();
                        notifyOverlaysTouchGestureStopped();
                    }
                    else
                    {
                        // Wait for the next portion of camera position
                        mUiThreadHandler.sendEmptyMessageDelayed(MSG_GESTURE_STOPPED, DELAY_MSG_GESTURE_STOPPED);
                    }
                }
                else
                {
                    // Gestures that do not move the camera, such as single taps and long presses,
                    // end as soon as the delay elapses.
                    dropLastRecognizedGestureInfo();
                    notifyOverlaysTouchGestureStopped();
                }
                break;
			default:
				messageHandled = false;
				break;
		}
		return messageHandled;
		
	}

    /**
     * Each detector callback only records the gesture kind. Their return values do not affect
     * dispatchTouchEvent, which ignores what the detector returns.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent)
    {
        mLastRecognizedGesture = GESTURE_DOWN;
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent)
    {
        mLastRecognizedGesture = GESTURE_SHOW_PRESS;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent)
    {
        mLastRecognizedGesture = GESTURE_SINGLE_TAP_UP;
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent,
                                  MotionEvent motionEvent2,
                                  float distanceX,
                                  float distanceY)
    {
        mLastRecognizedGesture = GESTURE_SCROLL;
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent)
    {
        mLastRecognizedGesture = GESTURE_LONG_PRESS;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent,
                                 MotionEvent motionEvent2,
                                 float velocityX,
                                 float velocityY)
    {
        mLastRecognizedGesture = GESTURE_FLING;
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent)
    {
        mLastRecognizedGesture = GESTURE_SINGLE_TAP_CONFIRMED;
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent)
    {
        mLastRecognizedGesture = GESTURE_DOUBLE_TAP;
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent)
    {
        mLastRecognizedGesture = GESTURE_DOUBLE_TAP_EVENT;
        return false;
    }

    /**
     * Runs on every layout pass, but overlays are told only when isShown actually flips. isShown
     * also turns false when an ancestor is hidden.
     */
    @Override
    public void onGlobalLayout() {
        if (MapConfigInfo.DEBUG)
        {
            Log.d(TAG, "onGlobalLayout");
        }
        final boolean mapCurrentVisibilityState = isShown();
        if (mPrevMapVisibilityState != mapCurrentVisibilityState)
        {
            if (MapConfigInfo.DEBUG)
            {
                Log.d(TAG, "onGlobalLayout :: map visibility changed; [" + mPrevMapVisibilityState + " -> " + mapCurrentVisibilityState + "]");
            }
            mPrevMapVisibilityState = mapCurrentVisibilityState;
            for (WSIMapOverlay mapOverlay : mMapOverlays.values())
            {
                mapOverlay.onMapVisibilityChanged(mapCurrentVisibilityState);
            }
        }
    }

    /**
     * Resets every per-gesture field, so the next ACTION_DOWN notifies overlays of a new gesture
     * and the pointer count starts from 0.
     */
    private void dropLastRecognizedGestureInfo()
    {
        mGestureInProgress = false;
        mSavedCameraPositionDuringGesture = null;
        mLastRecognizedGesture = null;
        mWaitForCameraPositionOnGestureStopped = false;
        mMaxGesturePointersCount = 0;
    }

    /**
     * Scroll and fling pan the map, and the two tap gestures change the zoom, so all four can
     * produce camera changes after the finger lifts.
     */
    private boolean doesLastRecognizedGestureChangingMapCamera()
    {
        return (GESTURE_SCROLL == mLastRecognizedGesture
                 ||
                GESTURE_FLING == mLastRecognizedGesture
                 ||
                isLastRecognizedGestureDoubleTapZoomIn()
                 ||
                isLastRecognizedGestureSingleTapZoomOut());
    }

    /**
     * For a two-finger tap, the detector reports onDown for the first finger. If the fingers do
     * not move, no later callback replaces that, so "down" with a maximum of 2 pointers is
     * matched.
     */
    private boolean isLastRecognizedGestureSingleTapZoomOut()
    {
        return (GESTURE_DOWN == mLastRecognizedGesture
                 &&
                SINGLE_TAP_ZOOM_OUT_GESTURE_POINTERS_COUNT == mMaxGesturePointersCount);
    }

    /**
     * In a double tap the detector calls onDoubleTap on the second down and onDoubleTapEvent for
     * the events after it, so either name can be the last one at lift time.
     */
    private boolean isLastRecognizedGestureDoubleTapZoomIn()
    {
        return (GESTURE_DOUBLE_TAP == mLastRecognizedGesture || GESTURE_DOUBLE_TAP_EVENT == mLastRecognizedGesture);
    }

    private void notifyOverlaysTouchGestureStarted()
    {
        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onTouchGestureStarted();
        }
    }

    private void notifyOverlaysTouchGestureStopped()
    {
        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onTouchGestureStopped();
        }
    }

	/**
	 * Builds the children from bottom to top: MapView, GL view on API 14 and up, an empty View,
	 * then the progress bar. It then obtains the settings manager and location source, creates the
	 * providers and overlays, and sets up the gesture detector. Runs from every constructor,
	 * before onCreate.
	 */
	private void initialize(Context context)
    {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
		                                                           FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 keeps the map below every other child.
        addView(mGoogleMapView, 0, lp);
        {
            // WSIGLTextureView is used only from API 14. Below that no GL child is added, and GL
            // overlays are skipped in the loop further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                WSIGLTextureView glSurfaceView = new WSIGLTextureView(context);
                addView(glSurfaceView, 1, lp);
                mGLView = glSurfaceView;
            }
            else
            {
                mGLView = new WSIGLNullView();
            }
        }
        // An empty full-size View added above the map and GL layers and below the progress bar.
        addView(new View(context), lp);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ProgressBar progressBar = (ProgressBar)layoutInflater.inflate(R.layout.wsi_map_progress_indicator, null);
        mMapProgressIndicatorController = new ProgressIndicatorController(progressBar);
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The progress bar keeps its own size and sits in the center of the map.
        progressBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(progressBar, progressBarLayoutParams);
        mMapProgressIndicatorController.resetProgressIndicator();
		Context appContext = context.getApplicationContext();
        // The activity context is checked before the application context, so a provider on the
        // activity takes precedence.
        WSIMapSettingsManagerProvider mapSettingsManagerProvider = null;
        if (context instanceof WSIMapSettingsManagerProvider)
        {
            mapSettingsManagerProvider = (WSIMapSettingsManagerProvider)context;
        }
        else if (appContext instanceof WSIMapSettingsManagerProvider)
        {
            mapSettingsManagerProvider = (WSIMapSettingsManagerProvider)appContext;
        }
        // Without a provider, this view sets the debug flag, IO helpers and screen density itself
        // and creates its own settings manager. Otherwise it shares the provider's manager without
        // repeating that setup.
        if (mapSettingsManagerProvider == null)
        {
            MapConfigInfo.updateDebugState(context.getApplicationInfo());
            IOUtils.init(appContext);
            UnitsConvertor.setScreenDensity(context.getResources().getDisplayMetrics().density);
            mMapSettingsManager = new WSIMapSettingsManagerImpl(appContext);
            mMapSettingsManager.init();
        }
        else
        {
            mMapSettingsManager = mapSettingsManagerProvider.getWSIMapSettingsManager();
        }
        // Same lookup order as the settings manager: activity first, then application.
        if (context instanceof WSIMapLocationSourceProvider)
        {
            mLocationSource = ((WSIMapLocationSourceProvider)context).getWSIMapLocationSource();
        }
        else if (appContext instanceof WSIMapLocationSourceProvider)
        {
            mLocationSource = ((WSIMapLocationSourceProvider)appContext).getWSIMapLocationSource();
        }
        mRasterLayerDataProvider = RasterLayerDataProviderFactory.createRasterLayerDataProvider(appContext, mMapSettingsManager);
        mGeoDataProvider = GeoOverlayDataProviderFactory.createGeoOverlayDataProvider(appContext, mMapSettingsManager);
        mNewDataProvider = new WSIDataProvider();
        mNewDataProvider.init(mMapSettingsManager);
        final boolean glWillNotSupportOverlays = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        // Overlays are created here and attached to the controller later, in onCreate, once the
        // controller exists.
        mMapOverlays = new EnumMap<>(WSIMapOverlayImpl.class);
        for (WSIMapOverlayImpl wsiMapOverlayImpl : WSIMapOverlayImpl.values())
        {
            // The location overlay is skipped when there is no location source, and GL overlays
            // are skipped below API 14. Every other type gets an overlay built with the shared
            // providers and settings.
            if (WSIMapOverlayImpl.LOCATION_BASED_OVERLAY == wsiMapOverlayImpl
                 &&
                mLocationSource == null)
            {
                if (MapConfigInfo.DEBUG)
                {
                    Log.w(TAG, "initialize :: skipping locaiton based overlay because location source is not available");
                }
            }
            else if (wsiMapOverlayImpl.isGLOverlay() && glWillNotSupportOverlays)
            {
                //NOTE: gl overlays should not be created if current sdk level < 14
                continue;
            }
            else
            {
                mMapOverlays.put(wsiMapOverlayImpl,
                                 wsiMapOverlayImpl.createOverlay(appContext,
                                                                 mRasterLayerDataProvider,
                                                                 mGeoDataProvider,
                                                                 mLocationSource,
                                                                 mMapSettingsManager,
                                                                 mNewDataProvider));
            }
        }
        // The view is registered as both gesture listeners, so double-tap callbacks also update
        // mLastRecognizedGesture.
        mGestureDetector = new GestureDetectorCompat(context, this);
        mGestureDetector.setOnDoubleTapListener(this);
	}
	
	/**
	 * Each button animates the map camera one zoom level in or out.
	 */
	private void initZoomControlls() {
		mZoomControls = new WSIMapZoomControlsView(mGoogleMapView.getContext());
		mZoomControls.setZoomCallback(new WSIMapZoomControlsView.WSIMapZoomCallback() {

			@Override
			public void zoomOut() {
				mGoogleMapView.getMap().animateCamera(CameraUpdateFactory.zoomOut());
			}

			@Override
			public void zoomIn() {
				mGoogleMapView.getMap().animateCamera(CameraUpdateFactory.zoomIn());
			}
		});

	}

    /**
     * Called from onResume and onWindowFocusChanged so each overlay follows the window's focus.
     */
    private void dispatchHasWindowFocusToMapOverlays(boolean hasWindowFocus)
    {
        for (WSIMapOverlay mapOverlay : mMapOverlays.values())
        {
            mapOverlay.onWindowFocusChanged(hasWindowFocus);
        }
    }
	
	/**
	 * Attaches listeners and starts both providers. onStart and onResume both call this, but it
	 * runs once per start cycle. The controller must already exist, so onCreate must have run.
	 */
	private void startOverlayDataProcessingIfNecessary()
    {
        if (!mStartedDataProcessing)
        {
            mMapSettingsManager.getSettings(WSIMapSkinSettings.class).addOnWSIMapSkinSettingsChangedListener(mController);
            mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).addWSIMapGeoDataOverlaySettingsChangeListener(mEventsDelegationManager);
            // Cleared here and set again by processRasterLayerDataDisplayModeIfNecessary on the
            // next pause, stop or save.
            mRasterLayerLoopingEnabledToSaveInstanceState = false;
            mRasterLayerDataProvider.addOnRasterLayerTilesFrameChangedListener(mEventsDelegationManager);
            mRasterLayerDataProvider.addOnRasterLayerTilesUpdateFailedListener(mEventsDelegationManager);
            mRasterLayerDataProvider.resumeDataPolling();
            mGeoDataProvider.startDataProcessing();
            mGeoDataProvider.registerGeoOverlayUpdateListener(mEventsDelegationManager);
            // Adding the geo provider as a listener immediately gives it the current view size
            // and, if one has been initialized, the current camera position.
            mController.addWSIMapViewSizeListener(mGeoDataProvider);
            mController.addWSIMapCameraChangeListener(mGeoDataProvider);
            WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
            // A looping mode restored from saved state is applied again each time processing
            // starts, undoing the STATIC mode forced at pause.
            if (mRasterLayerLoopingEnabled)
            {
                rasterLayerOverlaySettings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);
            }
            rasterLayerOverlaySettings.addOnRasterLayerSettingsChangedListener(mEventsDelegationManager);
            mStartedDataProcessing = true;
            mStoppedDataProcessing = false;
            // Clearing this flag lets the next pause, stop or save capture the looping mode again.
            mRasterLayerDataDisplayModeProcessed = false;
        }
	}

    /**
     * Reverses the start. Paired pause and stop calls run it once, because the flag is set here
     * and cleared only when processing starts.
     */
    private void stopMapOverlaysDataProcessingIfNecessary()
    {
        if (!mStoppedDataProcessing)
        {
            mMapSettingsManager.getSettings(WSIMapSkinSettings.class).removeOnWSIMapSkinSettingsChangedListener(mController);
            mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).removeWSIMapGeoDataOverlaySettingsChangeListener(mEventsDelegationManager);
            WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
            rasterLayerOverlaySettings.removeOnRasterLayerSettingsChangedListener(mEventsDelegationManager);
            if (mRasterLayerDataProvider != null)
            {
                mRasterLayerDataProvider.suspendDataPolling();
                mRasterLayerDataProvider.removeOnRasterLayerTilesFrameChangedListener(mEventsDelegationManager);
                mRasterLayerDataProvider.removeOnRasterLayerTilesUpdateFailedListener(mEventsDelegationManager);
            }
            if (mGeoDataProvider != null)
            {
                mGeoDataProvider.stopDataProcessing();
                mGeoDataProvider.unregisterGeoOverlayUpdateListener(mEventsDelegationManager);
            }
            // Pending delegate and gesture messages are discarded, and any gesture in flight is
            // forgotten, so a later start begins clean.
            mUiThreadHandler.removeMessages(MSG_DELEGATE_ON_RASTER_LAYER_TILES_UPDATE_FAILED);
            mUiThreadHandler.removeMessages(MSG_DELEGATE_ON_RASTER_LAYER_TILES_FRAME_CHANGED);
            mUiThreadHandler.removeMessages(MSG_DELEGATE_ON_GEO_OVERLAY_UPDATED);
            mUiThreadHandler.removeMessages(MSG_DELEGATE_ON_GEO_OVERLAY_UPDATE_FAILED);
            mUiThreadHandler.removeMessages(MSG_GESTURE_STOPPED);
            dropLastRecognizedGestureInfo();
            mController.removeWSIMapCameraChangeListener(mGeoDataProvider);
            mController.removeWSIMapViewSizeListener(mGeoDataProvider);
            mStoppedDataProcessing = true;
            mStartedDataProcessing = false;
        }
    }

    /**
     * Takes the looping snapshot for the saved state, forces STATIC if looping, and withdraws
     * permission to restore looping on recreate. The snapshot is taken before the mode change
     * because that change may reach onRasterLayerSettingsChanged and set
     * mRasterLayerLoopingEnabled to false.
     */
    private void processRasterLayerDataDisplayModeIfNecessary()
    {
        if (!mRasterLayerDataDisplayModeProcessed)
        {
            mRasterLayerLoopingEnabledToSaveInstanceState = mRasterLayerLoopingEnabled;
            WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
            if (mRasterLayerLoopingEnabled)
            {
                rasterLayerOverlaySettings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
            }
            mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).setEnableLoopingOnMapRecreate(false);
            mRasterLayerDataDisplayModeProcessed = true;
        }
    }

	/**
	 * One listener for both providers and both settings objects. Provider events become Handler
	 * messages so the delegate runs on the handler's thread, while settings changes are handled
	 * directly on the calling thread.
	 */
	private class WSIMapEventsDelegationManager
            implements GeoOverlayUpdateListener,
                       OnRasterLayerTilesFrameChangedListener,
                       OnRasterLayerTilesUpdateFailedListener,
                       OnRasterLayerSettingsChangedListener,
                       WSIMapGeoDataOverlaySettingsChangeListener {

        /**
         * Last modes reported to the delegate. They start null, so the first non-null mode of each
         * kind is reported.
         */
        private LayerDataDisplayMode mPrevLayerDataDisplayMode;

        private LayerTimeDisplayMode mPrevLayerTimeDisplayMode;

        /**
         * Updates the looping flag even without a delegate. Each mode reaches the delegate only
         * when it differs from the last one reported, and the last-reported values change only
         * while a delegate is set.
         */
        @Override
        public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings)
        {
            if (MapConfigInfo.DEBUG)
            {
                Log.d(TAG, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + rasterLayerSettings);
            }
            LayerDataDisplayMode dataDisplayMode = rasterLayerSettings.getLayerDataDisplayMode();
            mRasterLayerLoopingEnabled = LayerDataDisplayMode.LOOPING == dataDisplayMode;
            if (mDelegate != null)
            {
                if (mPrevLayerDataDisplayMode != dataDisplayMode)
                {
                    mPrevLayerDataDisplayMode = dataDisplayMode;
                    mDelegate.onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode.valueOf(dataDisplayMode));
                }
                LayerTimeDisplayMode timeDisplayMode = rasterLayerSettings.getLayerTimeDisplayMode();
                if (mPrevLayerTimeDisplayMode != timeDisplayMode)
                {
                    mPrevLayerTimeDisplayMode = timeDisplayMode;
                    mDelegate.onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode.valueOf(timeDisplayMode));
                }
            }
        }

        @Override
		public void onGeoOverlayDisabled(GeoDataType geoDataType, String overlayIdentifier) {
		}

		/**
		 * Finds the public geo overlay whose identifier matches and posts it to the handler; the
		 * first match wins. When nothing matches, no message is sent and debug builds log an
		 * error.
		 */
		@Override
		public void onGeoOverlayUpdateFailed(GeoDataType geoDataType, String overlayIdentifier)
        {
			Message msg = Message.obtain();
			msg.what = MSG_DELEGATE_ON_GEO_OVERLAY_UPDATE_FAILED;
            boolean messageSent = false;
            for (WSIMapGeoOverlay geoOverlay : mController.getAvailableGeoOverlays())
            {
                if (((WSIMapGeoOverlayImpl)geoOverlay).matches(overlayIdentifier))
                {
                    msg.obj = geoOverlay;
                    mUiThreadHandler.sendMessage(msg);
                    messageSent = true;
                    break;
                }
            }
            if (!messageSent && MapConfigInfo.DEBUG)
            {
                Log.e(TAG, "onGeoOverlayUpdateFailed :: failed to notify failed apdate for overlayIdentifier = " + overlayIdentifier);
            }
		}

		/**
		 * Same lookup as the failure case. On a match, the public overlay object is posted so the
		 * delegate learns which overlay has new data.
		 */
		@Override
		public void onGeoOverlayUpdated(GeoDataType geoDataType, String overlayIdentifier, GeoDataCollection dataCollection)
        {
			Message msg = Message.obtain();
			msg.what = MSG_DELEGATE_ON_GEO_OVERLAY_UPDATED;
            boolean messageSent = false;
            for (WSIMapGeoOverlay geoOverlay : mController.getAvailableGeoOverlays())
            {
                if (((WSIMapGeoOverlayImpl)geoOverlay).matches(overlayIdentifier))
                {
                    msg.obj = geoOverlay;
                    mUiThreadHandler.sendMessage(msg);
                    messageSent = true;
                    break;
                }
            }
            if (!messageSent && MapConfigInfo.DEBUG)
            {
                Log.e(TAG, "onGeoOverlayUpdated :: failed to notify successful apdate for overlayIdentifier = " + overlayIdentifier);
            }
		}

		@Override
		public void onRasterLayerTilesUpdateFailed()
        {
            mUiThreadHandler.sendEmptyMessage(MSG_DELEGATE_ON_RASTER_LAYER_TILES_UPDATE_FAILED);
		}

		/**
		 * The frame state object itself travels in the message; handleMessage reads it later on
		 * the handler's thread.
		 */
		@Override
		public void onRasterLayerTilesFrameChanged(RasterLayerTilesFrameState rasterLayerFrameState) {
			Message msg = Message.obtain();
			msg.what = MSG_DELEGATE_ON_RASTER_LAYER_TILES_FRAME_CHANGED;
            msg.obj = rasterLayerFrameState;
            mUiThreadHandler.sendMessage(msg);
        }

        /**
         * Enabling or disabling a geo overlay makes the provider recompute which overlays it
         * fetches.
         */
        @Override
        public void onGeoDataOverlaySettingsChanged(GeoOverlay overlay,
                                                    GeoOverlayCategory overlayCategory,
                                                    boolean enabled)
        {
            if (MapConfigInfo.DEBUG)
            {
                Log.d(TAG, "onGeoDataOverlaySettingsChanged :: overlay = " + overlay + "; overlayCategory = " + overlayCategory + "; enabled = " + enabled);
            }
            mGeoDataProvider.updateGeoOverlaysConfiguration();
        }
    }

	/**
	 * Implements the public WSIMap API and the WSIMapController that overlays receive. Most
	 * methods delegate to GoogleMap or the settings manager. It is also the GoogleMap listener
	 * that turns camera changes and clicks into notifications for internal listeners, then calls
	 * any external listener.
	 */
	private class WSIMapControllerImpl
            implements WSIMapController, WSIMap,
                       GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
                       OnWSIMapSkinSettingsChangedListener {

		/**
		 * Built lazily from settings and cached until destroy releases and clears them.
		 */
		private List<WSIMapRasterLayer> mAvailableRasterLayers;

		private List<WSIMapGeoOverlay> mAvailableGeoOverlays;

		/**
		 * Single external listeners, each called after internal processing. They are volatile so a
		 * value written on one thread is seen where the GoogleMap callbacks read it.
		 */
		private volatile GoogleMap.OnCameraChangeListener mExternalMapCameraChangeListener;
		
		private volatile GoogleMap.OnMarkerClickListener mExternalMarkerClickListener;
		
		private volatile GoogleMap.OnMapClickListener mExternalMapClickListener;

        /**
         * Current pooled camera position, null until the first processed camera change.
         */
        private WSIMapCameraPosition mWSIMapCameraPosition;

        /**
         * Previous positions waiting to go back to the pool once listeners have seen the new one.
         */
        private final List<WSIMapCameraPosition> mWSIMapCameraPositionsToRelease = new ArrayList<>();

        /**
         * LinkedHashSets keep insertion order and ignore duplicate adds. Each set is synchronized
         * on itself while it is changed or iterated.
         */
        private Set<WSIMapCameraChangeListener> mWSIMapCameraChangeListeners = new LinkedHashSet<>();

        private Set<WSIMapClickListener> mWSIMapClickListeners = new LinkedHashSet<>();

        private Set<WSIMapViewSizeListener> mWSIMapViewSizeListeners = new LinkedHashSet<>();

        private final Animation.AnimationListener mMapGeoCalloutOutAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Tears the callout down after it has slid out. It tells the callout, detaches it from
            // whichever parent holds it (this view or one the delegate chose), and clears the
            // callout state so a new callout can be shown.
            @Override
            public void onAnimationEnd(Animation animation) {
                mGeoCalloutView.onRemove();
                ViewGroup geoCalloutViewParent = (ViewGroup)mGeoCalloutView.getParent();
                geoCalloutViewParent.removeView(mGeoCalloutView);
                mGeoCalloutView = null;
                mMapGeoCalloutItems = null;
                mMapGeoCallOutPoint = null;

                if (mDelegate != null)
                {
                    mDelegate.onDismissGeoCalloutView();
                }
            }
        };

        private final GoogleMap.CancelableCallback mMapGeoCalloutAnimateCallback = new GoogleMap.CancelableCallback() {
            // After the camera has centered, the delegate may take the view. If it returns true
            // the delegate placed the view itself; otherwise the view is added over the map at
            // full size. The slide-in animation is attached in both cases.
            @Override
            public void onFinish() {
                FrameLayout.LayoutParams calloutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                boolean geoCalloutViewTakenByDelegate = false;
                if (mDelegate != null) {
                    geoCalloutViewTakenByDelegate = mDelegate.onShowGeoCalloutView(mGeoCalloutView);
                }
                if (!geoCalloutViewTakenByDelegate) {
                    addView(mGeoCalloutView, calloutParams);
                }
                mGeoCalloutView.setAnimation(createMapGeoCalloutInAnimation());

            }

            // If the centering animation is interrupted, the callout is dropped without being
            // shown and the delegate is not told.
            @Override
            public void onCancel() {
                mMapGeoCalloutItems = null;
                mMapGeoCallOutPoint = null;
                mGeoCalloutView = null;
            }
        };

        /**
         * Replaces the GoogleMap's camera, click and marker listeners with this object. External
         * listeners set through WSIMap are called from these handlers.
         */
        private WSIMapControllerImpl()
        {
            final GoogleMap map = mGoogleMapView.getMap();
            map.setOnCameraChangeListener(this);
            map.setOnMapClickListener(this);
            map.setOnMarkerClickListener(this);
        }

		/**
		 * Built once, in the settings map's order, and cached; later calls return the same list
		 * and wrapper objects.
		 */
		@Override
		public List<WSIMapRasterLayer> getAvailableRasterLayers()
        {
			if (mAvailableRasterLayers == null)
            {
				RasterLayers mapLayers = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).getMapLayers();
                mAvailableRasterLayers = new ArrayList<>(mapLayers.size());
				final Context context = getContext();
                for (Layer mapLayer : mapLayers.values())
                {
					mAvailableRasterLayers.add(new WSIMapRasterLayerImpl(context, mapLayer, mMapSettingsManager));
				}
			}
			return mAvailableRasterLayers;
		}

		/**
		 * Null selects the first available layer. The cast requires a wrapper obtained from
		 * getAvailableRasterLayers.
		 */
		@Override
		public void setActiveRasterLayer(WSIMapRasterLayer mapLayer)
        {
			WSIMapRasterLayerOverlaySettings rasterLayerSettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			if (mapLayer == null)
            {
				((WSIMapRasterLayerImpl)getAvailableRasterLayers().get(0)).enable(rasterLayerSettings);
			} else
            {
				((WSIMapRasterLayerImpl)mapLayer).enable(rasterLayerSettings);
			}
		}

		/**
		 * Returns the wrapper matching the layer currently in settings, or the first wrapper if
		 * none matches. The loop's call to getAvailableRasterLayers builds the cache before the
		 * fallback reads it.
		 */
		@Override
		public WSIMapRasterLayer getActiveRasterLayer()
        {
			WSIMapRasterLayerOverlaySettings rasterLayerSettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			Layer mapLayer = rasterLayerSettings.getCurrentMapLayer();
            for (WSIMapRasterLayer wsiMapLayer : getAvailableRasterLayers())
            {
                if (((WSIMapRasterLayerImpl)wsiMapLayer).matches(mapLayer))
                {
                    return wsiMapLayer;
                }
            }
			return mAvailableRasterLayers.get(0);
		}

		/**
		 * Converts the public enum to the settings enum. Any change event the settings emit
		 * reaches the events manager while processing is started.
		 */
		@Override
		public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mapLayerDataDisplayMode) {
			WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			rasterLayerOverlaySettings.setCurrentLayerDataDisplayMode(mapLayerDataDisplayMode.getLayerDataDisplayMode());
		}

		@Override
		public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode() {
			WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			return WSIMapRasterLayerDataDisplayMode.valueOf(rasterLayerOverlaySettings.getCurrentLayerDataDisplayMode());
		}

		@Override
		public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mapLayerTimeDisplayMode) {
			WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			rasterLayerOverlaySettings.setCurrentLayerTimeDisplayMode(mapLayerTimeDisplayMode.getLayerTimeDisplayMode());
		}

		@Override
		public WSIMapRasterLayerTimeDisplayMode getActiveRasterLayerTimeDisplayMode() {
			WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			return WSIMapRasterLayerTimeDisplayMode.valueOf(rasterLayerOverlaySettings.getCurrentLayerTimeDisplayMode());
		}

		@Override
		public int getActiveRasterLayerTransparency() {
			WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			return rasterLayerOverlaySettings.getCurrentLayerTransparency();
		}

		@Override
		public void setActiveRasterLayerTransparency(int transparencyPercent)
				throws IllegalArgumentException {
			WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			rasterLayerOverlaySettings.setCurrentLayerTransparency(transparencyPercent);
		}

		/**
		 * Built once from the available geo overlays in settings and cached. The events manager
		 * searches this list to map provider identifiers to public objects.
		 */
		@Override
		public List<WSIMapGeoOverlay> getAvailableGeoOverlays()
        {
			if (mAvailableGeoOverlays == null)
            {
                WSIMapGeoDataOverlaySettings wsiMapGeoDataOverlaySettings = mMapSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class);
                GeoOverlaysGroupsHolder geoOverlaysHolder = wsiMapGeoDataOverlaySettings.getGeoOverlays();
                List<GeoOverlay> geoOverlays = geoOverlaysHolder.getAvailableGeoOverlays();
                mAvailableGeoOverlays = new ArrayList<>(geoOverlays.size());
				for (GeoOverlay geoOverlay : geoOverlays) {
					mAvailableGeoOverlays.add(new WSIMapGeoOverlayImpl(geoOverlay,
                                                                       mGeoDataProvider,
                                                                       wsiMapGeoDataOverlaySettings));
				}
			}
			return mAvailableGeoOverlays;
		}

		@Override
		public void setMeasurementUnitsSystem(MeasurementUnitsSystem measurementUnitsSystem) {
			mMapSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).setCurrentMeasurementUnits(measurementUnitsSystem);
		}

		@Override
		public MeasurementUnitsSystem getMeasurementUnitsSystem() {
			return mMapSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).getCurrentMeasurementUnits();
		}

        @Override
        public Projection getProjection()
        {
            return getMap().getProjection();
        }

        @Override
        public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback)
        {
            getMap().animateCamera(update, durationMs, callback);
        }

        @Override
        public void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback)
        {
            getMap().animateCamera(update, callback);
        }

        @Override
        public void animateCamera(CameraUpdate update)
        {
            getMap().animateCamera(update);
        }

        /**
         * Ignored unless the display mode is STATIC, so a frame cannot be chosen while the layer
         * is looping.
         */
        @Override
		public void setActiveRasterLayerTilesFrame(int frame) {
			WSIMapRasterLayerOverlaySettings rasterLayerOverlaySettings = mMapSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class);
			if (LayerDataDisplayMode.STATIC == rasterLayerOverlaySettings.getCurrentLayerDataDisplayMode()) {
				mRasterLayerDataProvider.setCurrentTilesFrame(frame);
			}
		}

		/**
		 * Asks the raster provider to poll for data immediately instead of waiting.
		 */
		@Override
		public void invalidateRasterLayer() {
			mRasterLayerDataProvider.pollDataNow();
		}

		/**
		 * Asks the geo provider to refresh its overlays.
		 */
		@Override
		public void invalidateGeoOverlays() {
			mGeoDataProvider.updateGeoOverlays();
		}

        /**
         * Replaces any previous external listener; null removes it.
         */
        @Override
		public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener)
        {
			mExternalMapCameraChangeListener = listener;
		}

        @Override
        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener)
        {
            mExternalMarkerClickListener = listener;
        }

        @Override
        public void setOnMapClickListener(GoogleMap.OnMapClickListener listener)
        {
            mExternalMapClickListener = listener;
        }

        /**
         * The add methods pass straight through to the GoogleMap and return its objects.
         */
        @Override
        public Circle addCircle(CircleOptions options)
        {
            return getGoogleMap().addCircle(options);
        }

        @Override
        public GroundOverlay addGroundOverlay(GroundOverlayOptions options)
        throws IllegalArgumentException
        {
            return getGoogleMap().addGroundOverlay(options);
        }

        @Override
        public Marker addMarker(MarkerOptions options)
        {
            return getGoogleMap().addMarker(options);
        }

        @Override
        public Polygon addPolygon(PolygonOptions options)
        {
            return getGoogleMap().addPolygon(options);
        }

        @Override
        public Polyline addPolyline(PolylineOptions options)
        {
            return getGoogleMap().addPolyline(options);
        }

        @Override
        public TileOverlay addTileOverlay(TileOverlayOptions options)
        throws IllegalArgumentException
        {
            return getGoogleMap().addTileOverlay(options);
        }

        @Override
        public void clear()
        {
            getGoogleMap().clear();
        }

        @Override
        public CameraPosition getCameraPosition()
        {
            return getGoogleMap().getCameraPosition();
        }

        @Override
        public WSIMapType getMapType()
        {
            return WSIMapType.fromGoogleMapViewType(getGoogleMap().getMapType());
        }

        @Override
        public float getMaxZoomLevel()
        {
            return getGoogleMap().getMaxZoomLevel();
        }

        @Override
        public float getMinZoomLevel()
        {
            return getGoogleMap().getMinZoomLevel();
        }

        @Override
        public Location getMyLocation()
        {
            return getGoogleMap().getMyLocation();
        }

        /**
         * Each call returns a new wrapper around the GoogleMap's UiSettings.
         */
        @Override
        public WSIMapUISettings getUiSettings()
        {
            return new WSIMapUISettingsImpl(mGoogleMapView.getMap().getUiSettings());
        }

        @Override
        public boolean isIndoorEnabled()
        {
            return getGoogleMap().isIndoorEnabled();
        }

        @Override
        public boolean isMyLocationEnabled()
        {
            return getGoogleMap().isMyLocationEnabled();
        }

        @Override
        public void moveCamera(CameraUpdate update)
        {
            getGoogleMap().moveCamera(update);
        }

        @Override
        public boolean setIndoorEnabled(boolean indoorEnabled)
        {
            return getGoogleMap().setIndoorEnabled(indoorEnabled);
        }

        @Override
        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter)
        {
            getGoogleMap().setInfoWindowAdapter(adapter);
        }

        @Override
        public void setLocationSource(LocationSource source)
        {
            getGoogleMap().setLocationSource(source);
        }

        /**
         * Stores the type in skin settings and also applies it to the GoogleMap. The skin listener
         * onWSIMapMapViewTypeChanged applies skin changes to the map as well.
         */
        @Override
        public void setMapType(WSIMapType type)
        {
            mMapSettingsManager.getSettings(WSIMapSkinSettings.class).setMapViewType(type);
            getGoogleMap().setMapType(type.getGoogleMapViewType());
        }

        @Override
        public void setMyLocationEnabled(boolean enabled)
        {
            getGoogleMap().setMyLocationEnabled(enabled);
        }

        @Override
        public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener)
        {
            getGoogleMap().setOnInfoWindowClickListener(listener);
        }

        @Override
        public void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener)
        {
            getGoogleMap().setOnMapLongClickListener(listener);
        }

        @Override
        public void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener)
        {
            getGoogleMap().setOnMarkerDragListener(listener);
        }

        @Override
        public void setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener listener)
        {
            getGoogleMap().setOnMyLocationChangeListener(listener);
        }

        @Override
        public void stopAnimation()
        {
            getGoogleMap().stopAnimation();
        }

		@Override
		public GoogleMap getMap() {
			return mGoogleMapView.getMap();
		}

        @Override
		public IWSIGLView getGlView()
        {
			return mGLView;
		}

        /**
         * A newly added listener immediately receives the current position if one has been
         * initialized. Adding the same listener again does nothing.
         */
        @Override
        public void addWSIMapCameraChangeListener(WSIMapCameraChangeListener listener)
        {
            synchronized (mWSIMapCameraChangeListeners)
            {
                final boolean listenerAdded = mWSIMapCameraChangeListeners.add(listener);
                if (listenerAdded
                     &&
                    mWSIMapCameraPosition != null
                     &&
                    mWSIMapCameraPosition.isInitialized())
                {
                    listener.onCameraChanged(mWSIMapCameraPosition);
                }
            }
        }

        @Override
        public void removeWSIMapCameraChangeListener(WSIMapCameraChangeListener listener)
        {
            synchronized (mWSIMapCameraChangeListeners)
            {
                mWSIMapCameraChangeListeners.remove(listener);
            }
        }

        @Override
        public void addWSIMapClickListener(WSIMapClickListener listener)
        {
            synchronized (mWSIMapClickListeners)
            {
                mWSIMapClickListeners.add(listener);
            }
        }

        @Override
        public void removeWSIMapClickListener(WSIMapClickListener listener)
        {
            synchronized (mWSIMapClickListeners)
            {
                mWSIMapClickListeners.remove(listener);
            }
        }

        /**
         * A newly added listener immediately gets the current size; before the first layout that
         * is 0 by 0.
         */
        @Override
        public void addWSIMapViewSizeListener(WSIMapViewSizeListener listener)
        {
            synchronized (mWSIMapViewSizeListeners)
            {
                final boolean listenerAdded = mWSIMapViewSizeListeners.add(listener);
                if (listenerAdded)
                {
                    listener.onWSIMapViewSizeChanged(WSIMapView.this.getWidth(), WSIMapView.this.getHeight());
                }
            }
        }

        @Override
        public void removeWSIMapViewSizeListener(WSIMapViewSizeListener listener)
        {
            synchronized (mWSIMapViewSizeListeners)
            {
                mWSIMapViewSizeListeners.remove(listener);
            }
        }

        /**
         * Rejects a null or empty list. If a callout already exists, only the stored item list is
         * replaced and the view and point are left alone. Otherwise a view is built with any
         * restored state and added once the camera has spent 200 ms centering on geoPoint.
         */
        @Override
        public void showMapGeoCallout(List<GeoOverlayItem> geoOverlayItemList, LatLng geoPoint) {
            if (geoOverlayItemList == null || geoOverlayItemList.isEmpty()) {
                throw new IllegalArgumentException("Collection of GeoOverlayItem's can't be empty");
            }
            mMapGeoCalloutItems = geoOverlayItemList;
            if (mGeoCalloutView == null) {
                mMapGeoCallOutPoint = geoPoint;
                mGeoCalloutView = new WSIMapGeoCalloutView(getContext(), mMapSettingsManager, this, geoOverlayItemList,
                                                           mGeoCalloutSavedInstanceState);
                mController.getMap().animateCamera(CameraUpdateFactory.newLatLng(geoPoint),
                                                   ANIMATE_TO_GEO_CALLOUT_POINT_TIME, mMapGeoCalloutAnimateCallback);
            }
        }

		@Override
        public void dismissMapGeoCallout()
        {
            // Slides the current callout out; its state is cleared when the animation ends.
            mGeoCalloutView.startAnimation(createMapGeoCalloutOutAnimation());
        }

        /**
         * Progress is counted per tag by ProgressIndicatorController, so each start should be
         * matched by a stop with the same tag.
         */
        @Override
        public void showProgressIndicator(Object tag)
        {
            mMapProgressIndicatorController.startProgress(tag);
        }

        @Override
        public void hideProgressIndicator(Object tag)
        {
            mMapProgressIndicatorController.stopProgress(tag);
        }

        /**
         * During a gesture, only the newest position is stored. Otherwise the old pooled position
         * is queued for release, a new one is built from the zooms and visible bounds, and
         * listeners are notified before the old one goes back to the pool. The external listener
         * gets every raw change either way.
         */
        @Override
        public void onCameraChange(CameraPosition cameraPosition)
        {
            //NOTE: update current camera position and notify listeners only if there is no gesture in progress
            if (mGestureInProgress)
            {
                mSavedCameraPositionDuringGesture = cameraPosition;
            }
            else
            {
                if (mWSIMapCameraPosition != null)
                {
                    mWSIMapCameraPositionsToRelease.add(mWSIMapCameraPosition);
                }
                // Zoom 4.6 gives a truncated drawable zoom of 4 and a rounded zoom of 5; the
                // precise 4.6 is stored as well.
                final int drawableMapZoom = (int)cameraPosition.zoom;
                final int drawableMapRoundedZoom = Math.round(cameraPosition.zoom);
                LatLngBounds visibleRegionGeoBounds = mGoogleMapView.getMap().getProjection().getVisibleRegion().latLngBounds;
                if (ZOOM_LEVEL_TO_FIX_VISIBLE_REGION_GEO_BOUNDS >= drawableMapZoom
                     &&
                    Configuration.ORIENTATION_LANDSCAPE == getContext().getResources().getConfiguration().orientation)
                {
                    //NOTE: at low zoom in landscape, swap the visible region longitudes when they don't match the screen corners
                    mScreenSouthWestPoint.set(0, mGoogleMapView.getBottom());
                    mScreenNorthEastPoint.set(mGoogleMapView.getRight(), 0);
                    // The bottom-left and top-right corners of the MapView are converted to geo
                    // points and compared with the reported bounds.
                    LatLng screenSouthWest = mGoogleMapView.getMap().getProjection().fromScreenLocation(mScreenSouthWestPoint);
                    LatLng screenNorthEast = mGoogleMapView.getMap().getProjection().fromScreenLocation(mScreenNorthEastPoint);
                    // When both corner longitudes differ from the bounds, the bounds are rebuilt
                    // with their longitudes exchanged and latitudes kept. For example, southwest
                    // 170 and northeast -170 become southwest -170 and northeast 170.
                    if (screenSouthWest.longitude != visibleRegionGeoBounds.southwest.longitude
                         &&
                        screenNorthEast.longitude != visibleRegionGeoBounds.northeast.longitude)
                    {
                        LatLng newNorthEast = new LatLng(visibleRegionGeoBounds.northeast.latitude, visibleRegionGeoBounds.southwest.longitude);
                        LatLng newSouthWest = new LatLng(visibleRegionGeoBounds.southwest.latitude, visibleRegionGeoBounds.northeast.longitude);
                        visibleRegionGeoBounds = new LatLngBounds(newSouthWest, newNorthEast);
                        if (MapConfigInfo.DEBUG)
                        {
                            Log.w(TAG, "onCameraChange :: altered visible region [" + mGoogleMapView.getMap().getProjection().getVisibleRegion().latLngBounds + " -> " + visibleRegionGeoBounds + "]");
                        }
                    }
                }
                // Taken from the shared pool. The previous instance was queued above and goes back
                // to the pool after listeners have run.
                mWSIMapCameraPosition = WSI_MAP_CAMERA_POSITION_INSTANCES_POOL.takeInstance();
                mWSIMapCameraPosition.initialize(cameraPosition.bearing,
                                                 cameraPosition.target,
                                                 cameraPosition.tilt,
                                                 drawableMapRoundedZoom,
                                                 drawableMapZoom,
                                                 cameraPosition.zoom,
                                                 visibleRegionGeoBounds);
                notifyWSIMapCameraPosition();
            }

            // Called even during a gesture, so an external listener sees every change.
            if (mExternalMapCameraChangeListener != null)
            {
                mExternalMapCameraChangeListener.onCameraChange(cameraPosition);
            }
        }

        @Override
        public void onMapClick(LatLng location)
        {
            // Internal click listeners get the tap region before the external listener runs.
            processMapClick(location);
            if (mExternalMapClickListener != null)
            {
                mExternalMapClickListener.onMapClick(location);
            }
        }

        /**
         * A marker tap is handled like a map tap at the marker's position. Without an external
         * listener it returns true, which tells the GoogleMap the event was consumed, so the map
         * skips its default marker handling.
         */
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            processMapClick(marker.getPosition());
            return 	(mExternalMarkerClickListener != null)
                    ?
                    mExternalMarkerClickListener.onMarkerClick(marker)
                    :
                    true;
        }

        /**
         * Skin-settings listener: applies the stored map type to the GoogleMap.
         */
        @Override
        public void onWSIMapMapViewTypeChanged(WSIMapType wsiMapType)
        {
            mGoogleMapView.getMap().setMapType(wsiMapType.getGoogleMapViewType());
        }

        /**
         * Moves the callout from x 0 to minus the map width over 150 ms; on a 1080-pixel-wide map
         * that is 0 to -1080. Fill-after keeps it off-screen until the end listener removes it.
         */
        private Animation createMapGeoCalloutOutAnimation()
        {
            TranslateAnimation mapGeoCalloutOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.f,
                                                                                  Animation.ABSOLUTE, -mGoogleMapView.getWidth(),
                                                                                  Animation.ABSOLUTE, 0.f,
                                                                                  Animation.ABSOLUTE, 0.f);
            mapGeoCalloutOutAnimation.setDuration(MAP_GEO_CALLOUT_ANIMATION_TIME);
            mapGeoCalloutOutAnimation.setFillAfter(true);
            mapGeoCalloutOutAnimation.setAnimationListener(mMapGeoCalloutOutAnimationListener);
            return mapGeoCalloutOutAnimation;
        }

        private Animation createMapGeoCalloutInAnimation()
        {
            // Slides in from the right edge: x goes from the map width to 0 over the same 150 ms.
            TranslateAnimation mapGeoCalloutInAnimation = new TranslateAnimation(Animation.ABSOLUTE, mGoogleMapView.getWidth(),
                                                                                 Animation.ABSOLUTE, 0.f,
                                                                                 Animation.ABSOLUTE, 0.f,
                                                                                 Animation.ABSOLUTE, 0.f);
            mapGeoCalloutInAnimation.setDuration(MAP_GEO_CALLOUT_ANIMATION_TIME);
            mapGeoCalloutInAnimation.setFillAfter(true);
            return mapGeoCalloutInAnimation;
        }

        /**
         * Converts the tapped location to a screen point, offsets it 25 pixels each way, and
         * converts the two corners back to geo points. The bounds include both, so a tap at (300,
         * 400) covers the screen box from (275, 375) to (325, 425).
         */
        private void processMapClick(LatLng location)
        {
            Projection projection = mGoogleMapView.getMap().getProjection();
            Point eventPoint = projection.toScreenLocation(location);
            Point tlPoint = new Point(eventPoint.x + TOUCH_PIXEL_RADIUS, eventPoint.y + TOUCH_PIXEL_RADIUS);
            Point brPoint = new Point(eventPoint.x - TOUCH_PIXEL_RADIUS, eventPoint.y - TOUCH_PIXEL_RADIUS);
            LatLng topLeftGeoPoint = projection.fromScreenLocation(tlPoint);
            LatLng bottomRightGeoPoint = projection.fromScreenLocation(brPoint);
            notifyWSIMapClick(location, LatLngBounds.builder().include(bottomRightGeoPoint).include(topLeftGeoPoint).build());
        }

        /**
         * Old positions are released only after every listener has been called, so no listener
         * gets an instance that has already gone back to the pool during this notification.
         */
        private void notifyWSIMapCameraPosition()
        {
            synchronized (mWSIMapCameraChangeListeners)
            {
                for (WSIMapCameraChangeListener wsiMapCameraChangeListener : mWSIMapCameraChangeListeners)
                {
                    wsiMapCameraChangeListener.onCameraChanged(mWSIMapCameraPosition);
                }
            }

            releasePreviousWSIMapCameraPositions();
        }

        private void releasePreviousWSIMapCameraPositions()
        {
            // Returns each queued position to the pool and empties the queue.
            for (Iterator<WSIMapCameraPosition> iterator = mWSIMapCameraPositionsToRelease.iterator(); iterator.hasNext(); )
            {
                WSI_MAP_CAMERA_POSITION_INSTANCES_POOL.notifyInstanceNotInUse(iterator.next());
                iterator.remove();
            }
        }

        /**
         * Listeners are asked in insertion order; the first one that returns true consumes the
         * click and the rest are skipped.
         */
        private void notifyWSIMapClick(LatLng clickedPoint, LatLngBounds clickedRegion)
        {
            synchronized (mWSIMapClickListeners)
            {
                for (WSIMapClickListener wsiMapClickListener : mWSIMapClickListeners)
                {
                    if (wsiMapClickListener.onMapClick(clickedPoint, clickedRegion))
                    {
                        break;
                    }
                }
            }
        }

        private void notifyWSIMapViewSize(int width, int height)
        {
            synchronized (mWSIMapViewSizeListeners)
            {
                for (WSIMapViewSizeListener wsiMapViewSizeListener : mWSIMapViewSizeListeners)
                {
                    wsiMapViewSizeListener.onWSIMapViewSizeChanged(width, height);
                }
            }
        }

        /**
         * Sends the new size, then processes the current camera position again because the visible
         * bounds depend on the view size.
         */
        private void onMapViewSizeChanged(int width, int height)
        {
            notifyWSIMapViewSize(width, height);
            onCameraChange(getMap().getCameraPosition());
        }

        /**
         * Removes this object as GoogleMap listener and drops the external and internal camera and
         * click listeners. It returns queued positions to the pool, and releases and forgets the
         * cached layer and overlay wrappers.
         */
        private void destroy()
        {
            final GoogleMap map = mGoogleMapView.getMap();
            map.setOnCameraChangeListener(null);
            map.setOnMapClickListener(null);
            map.setOnMarkerClickListener(null);
            mExternalMapCameraChangeListener = null;
            mExternalMarkerClickListener = null;
            mExternalMapClickListener = null;
            mWSIMapCameraChangeListeners.clear();
            mWSIMapClickListeners.clear();
            releasePreviousWSIMapCameraPositions();
            if (mAvailableRasterLayers != null)
            {
                for (WSIMapRasterLayer wsiMapRasterLayer : mAvailableRasterLayers)
                {
                    ((WSIMapRasterLayerImpl)wsiMapRasterLayer).release();
                }
                mAvailableRasterLayers.clear();
                mAvailableRasterLayers = null;
            }
            if (mAvailableGeoOverlays != null)
            {
                for (WSIMapGeoOverlay wsiMapGeoOverlay : mAvailableGeoOverlays)
                {
                    ((WSIMapGeoOverlayImpl)wsiMapGeoOverlay).release();
                }
                mAvailableGeoOverlays.clear();
                mAvailableGeoOverlays = null;
            }
        }
    }

    /**
     * Tells the shared pool how to create a WSIMapCameraPosition, how to reset one before it is
     * reused, and what name to use for the pool.
     */
    private static class WSIMapCamerPositionInstancesPoolDelegate
            implements InstancesPoolDelegate<WSIMapCameraPosition>
    {
        private static final String WSI_MAP_CAMERA_POSITION_INSTANCES_POOL_NAME = "WSIMapCamerPositionInstancesPool";

        @Override
        public WSIMapCameraPosition createInstance()
        {
            return new WSIMapCameraPosition();
        }

        @Override
        public void restoreInstanceInitialState(WSIMapCameraPosition instance)
        {
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName()
        {
            return WSI_MAP_CAMERA_POSITION_INSTANCES_POOL_NAME;
        }
    }
}
