/*
 * Relays map camera, view size and rendering-suspension changes to the GL view's event queue, and
 * delivers them to subclasses through onViewportParametersChanged and onRenderingStateChanged.
 * Each change takes a pooled Runnable from one of two pools and initializes it with the values
 * current at that moment. The Runnable is queued with mMapController.getGlView().queueEvent and
 * goes back to its pool after the hook has run. The pools exist only between onCreate and
 * onDestroy, so events can be enqueued only after onCreate, and they stop once onDestroy has
 * released the pools.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.belronor.android.framework.utils.opengl.view.WSIGLDrawable;

/**
 * The entry points that trigger events (camera, size, resume, suspend) are final here, so
 * subclasses cannot stop a change from being forwarded; they react through the two protected hooks
 * instead.
 */
abstract class AbstractWSIMapGlOverlay extends AbstractWSIMapOverlay implements WSIGLDrawable {
    //--------------------------------------------------------------------------------------------------------------
    // The constants define instances pools sizes
    //--------------------------------------------------------------------------------------------------------------
    private static final int ON_VIEWPORT_PARAMETERS_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE = 5;
    /**
     * Each constant is the capacity passed to InstancesPoolFactory for one of the two runnable
     * pools; both pools get 5.
     */
    private static final int ON_RENDERING_STATE_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE = 5;

    //--------------------------------------------------------------------------------------------------------------
    // Runnable implementations instances pools
    //--------------------------------------------------------------------------------------------------------------
    private InstancesPool<OnViewportParametersChangedRunnableImpl> mOnViewportParametersChangedRunnableImplInstancesPool;
    /**
     * Both pools are null until onCreate runs. The enqueue methods dereference them without a null
     * check, so no camera, size or rendering event may reach this overlay before onCreate.
     */
    private InstancesPool<OnRenderingStateChangedRunnableImpl> mOnRenderingStateChangedRunnableImplInstancesPool;

    //--------------------------------------------------------------------------------------------------------------
    // Class constructor
    //--------------------------------------------------------------------------------------------------------------
    AbstractWSIMapGlOverlay(Context context) {
        // No pools are built here; they are built in onCreate, after the map controller is known.
        super(context);
    }

    //--------------------------------------------------------------------------------------------------------------
    // Class overridden methods
    //--------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(WSIMapController mapController) {
        // The superclass stores the map controller first, and the enqueue methods later reach the
        // GL view through that stored reference.
        super.onCreate(mapController);

        // Creating instances pools
        mOnViewportParametersChangedRunnableImplInstancesPool = InstancesPoolFactory.createInstancesPool(
                ON_VIEWPORT_PARAMETERS_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE,
                new OnViewportParametersChangedRunnableImplInstancesPoolDelegateImpl());
        // Each overlay instance owns its own pair of pools, and each pool gets a delegate that
        // creates and resets its runnables.
        mOnRenderingStateChangedRunnableImplInstancesPool = InstancesPoolFactory.createInstancesPool(
                ON_RENDERING_STATE_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE,
                new OnRenderingStateChangedRunnableImplInstancesPoolDelegateImpl());
    }

    /**
     * Teardown order matters: the pools are released before the superclass clears the controller
     * reference.
     */
    @Override
    public void onDestroy() {
        // Releasing instances pools
        mOnViewportParametersChangedRunnableImplInstancesPool.release();
        // Once released, isReleased() reports true, so both enqueue methods skip any late callback
        // instead of dereferencing the map controller that super.onDestroy() is about to set to
        // null.
        mOnRenderingStateChangedRunnableImplInstancesPool.release();

        // Runs last, so the released pools already block any enqueue that would use the nulled
        // controller.
        super.onDestroy();
    }

    /**
     * The superclass stores the new camera before the enqueue, so the event reads this camera
     * rather than the previous one. An event is queued only when width and height are both above
     * zero, the camera is non-null and initialized, and the pool is not released. For example, if
     * a camera arrives while the view is 0x0, nothing is queued; a later
     * onWSIMapViewSizeChanged(800, 600) then queues one event that uses the stored camera and
     * 800x600.
     */
    @Override
    public final void onCameraChanged(WSIMapCameraPosition wsiMapCameraPosition) {
        // Executing super implementation
        super.onCameraChanged(wsiMapCameraPosition);

        // Enqueue viewport parameters change event
        enqueueOnViewportParametersChangedEvent();
    }

    /**
     * The superclass records width and height first, so the enqueue gate and the event both use
     * the new size. A size of 0 in either dimension suppresses the event.
     */
    @Override
    public final void onWSIMapViewSizeChanged(int width, int height) {
        // Executing super implementation
        super.onWSIMapViewSizeChanged(width, height);

        // Enqueue viewport parameters change event
        enqueueOnViewportParametersChangedEvent();
    }

    /**
     * Resumes rendering and tells the GL side.
     */
    @Override
    protected final void resumeOverlayRendering() {
        // This clears mRenderingSuspended before the enqueue, so the queued event carries false.
        super.resumeOverlayRendering();

        // Enqueue rendering state change event
        enqueueOnRenderingStateChangedEvent();
    }

    /**
     * Reached from onTouchGestureStarted in the superclass, among others.
     */
    @Override
    protected final void suspendOverlayRendering() {
        // This sets mRenderingSuspended to true first, so the queued event carries true.
        super.suspendOverlayRendering();

        // Enqueue rendering state change event
        enqueueOnRenderingStateChangedEvent();
    }

    //--------------------------------------------------------------------------------------------------------------
    // Other class methods
    //--------------------------------------------------------------------------------------------------------------
    /**
     * Called by class instance every time when viewport parameters has changed
     */
    protected void onViewportParametersChanged(final float bearing,
                                               final LatLng target, final int zoom,
                                               final int tilesZoom, final float preciseZoom,
                                               final LatLngBounds visibleRegion,
                                               final int viewportWidth, final int viewportHeight) {
        // The default only logs. It is invoked from the queued runnable's run(), and its arguments
        // are the values captured when the event was enqueued, not the overlay's current fields,
        // which may have changed since.
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onViewportParametersChanged :: "
                    + "bearing = "          + bearing
                    + ", target = "         + target
                    + ", zoom = "           + zoom
                    + ", tilesZoom = "      + tilesZoom
                    + ", preciseZoom = "    + preciseZoom
                    + ", visibleRegion = "  + visibleRegion
                    + ", viewportWidth = "  + viewportWidth
                    + ", viewportHeight = " + viewportHeight);
        }
    }

    /**
     * Called by class instance every time when rendering state has changed
     */
    protected void onRenderingStateChanged(final boolean renderingSuspended) {
        // The default only logs. The flag is the value mRenderingSuspended had at enqueue time, so
        // a suspend followed by a resume queues two separate events with true and then false.
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onRenderingStateChanged :: "
                    + "renderingSuspended = " + renderingSuspended);
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    // Private class methods
    //--------------------------------------------------------------------------------------------------------------
    /**
     * Creates and enqueue OnViewportParametersChanged event
     */
    private void enqueueOnViewportParametersChangedEvent() {
        // Enqueuing event only if viewport width and viewport height are greater than zero
        // and camera position is initialized
        if ((mMapViewWidth > 0) && (mMapViewHeight > 0) &&
                (mMapCameraPosition != null) && mMapCameraPosition.isInitialized() &&
                !mOnViewportParametersChangedRunnableImplInstancesPool.isReleased()) {
            // Taking instance from pool
            final OnViewportParametersChangedRunnableImpl event =
                    mOnViewportParametersChangedRunnableImplInstancesPool.takeInstance();

            // Initializing taken instance
            event.initialize(mMapCameraPosition.getBearing(),
                             mMapCameraPosition.getTarget(), mMapCameraPosition.getZoom(),
                             mMapCameraPosition.getTilesZoom(), mMapCameraPosition.getPreciseZoom(),
                             mMapCameraPosition.getVisibleRegion(), mMapViewWidth, mMapViewHeight,
                             this);

            // Enqueue event
            mMapController.getGlView().queueEvent(event);
        }
    }

    /**
     * Creates and enqueue OnRenderingStateChanged event
     */
    private void enqueueOnRenderingStateChangedEvent() {
        // Unlike the viewport event, this one has no size or camera condition; only a released
        // pool blocks it. It also relies on mMapController being set, which holds between onCreate
        // and onDestroy.
        if (!mOnRenderingStateChangedRunnableImplInstancesPool.isReleased()) {
            // Taking instance from pool
            final OnRenderingStateChangedRunnableImpl event =
                    mOnRenderingStateChangedRunnableImplInstancesPool.takeInstance();

            // Initializing taken instance
            event.initialize(mRenderingSuspended, this);

            // Enqueue event
            mMapController.getGlView().queueEvent(event);
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    // Inner classes definitions
    //--------------------------------------------------------------------------------------------------------------
    /**
     * Runnable implementation that invokes onRenderingStateChanged() method on GL thread
     */
    private static class OnRenderingStateChangedRunnableImpl implements Runnable {
        //----------------------------------------------------------------------------------------------------------
        // Class members
        //----------------------------------------------------------------------------------------------------------
        // Owner overlay reference
        private AbstractWSIMapGlOverlay mOverlay;

        // Rendering suspending state
        private boolean mRenderingSuspended;

        //----------------------------------------------------------------------------------------------------------
        // Class Runnable overridden methods
        //----------------------------------------------------------------------------------------------------------
        @Override
        public void run() {
            // A reset instance has a null owner and does nothing. Otherwise the hook runs first,
            // and the instance is handed back to its pool only after the hook has read every
            // field.
            if (mOverlay != null) {
                // Invoking onRenderingStateChanged() method on map overlay instance
                mOverlay.onRenderingStateChanged(mRenderingSuspended);

                // Notifying instances pool that instance is in not use
                mOverlay.mOnRenderingStateChangedRunnableImplInstancesPool.notifyInstanceNotInUse(this);
            }
        }

        //----------------------------------------------------------------------------------------------------------
        // Runnable implementation instance initializer
        //----------------------------------------------------------------------------------------------------------
        private void initialize(final boolean renderingSuspended, final AbstractWSIMapGlOverlay overlay) {
            // Initializing class members with initialize() method parameters
            mRenderingSuspended = renderingSuspended;

            // Storing owner instance
            mOverlay = overlay;
        }

        //----------------------------------------------------------------------------------------------------------
        // Runnable implementation instances pool delegate implementation
        //----------------------------------------------------------------------------------------------------------
        private void restoreInitialState() {
            // Restoring initial instance state
            mRenderingSuspended = false;
            // Clearing the owner means a pooled, reset runnable keeps no overlay reachable, and if
            // it is run it skips everything in run().
            mOverlay = null;
        }
    }

    /**
     * Gives the rendering-state pool its way to create runnables and to reset them through their
     * private restoreInitialState().
     */
    private static class OnRenderingStateChangedRunnableImplInstancesPoolDelegateImpl
            implements InstancesPoolDelegate<OnRenderingStateChangedRunnableImpl> {
        //----------------------------------------------------------------------------------------------------------
        // Class constants
        //----------------------------------------------------------------------------------------------------------
        private static final String POOL_NAME = "OnRenderingStateChangedRunnableImplInstancesPool";

        //----------------------------------------------------------------------------------------------------------
        // Class InstancesPoolDelegate implementation
        //----------------------------------------------------------------------------------------------------------
        @Override
        public OnRenderingStateChangedRunnableImpl createInstance() {
            // Creating instance of OnRenderingStateChangedRunnableImpl class
            // and returning as instance creation result
            return new OnRenderingStateChangedRunnableImpl();
        }

        /**
         * Can call the runnable's private method because both classes are nested in the same outer
         * class.
         */
        @Override
        public void restoreInstanceInitialState(OnRenderingStateChangedRunnableImpl instance) {
            // Calling restoreInitialState() method on OnRenderingStateChangedRunnableImpl instance
            instance.restoreInitialState();
        }

        /**
         * Returns a fixed name that identifies this pool.
         */
        @Override
        public String getInstancesPoolName() {
            // Returning OnRenderingStateChangedRunnableImplInstancesPool instances pool name
            return POOL_NAME;
        }
    }

    /**
     * Holds a snapshot of camera and view size taken at enqueue time. Primitives are copied, while
     * target and visibleRegion are the references returned by the camera's getters.
     */
    private static class OnViewportParametersChangedRunnableImpl implements Runnable {
        //----------------------------------------------------------------------------------------------------------
        // Class members
        //----------------------------------------------------------------------------------------------------------
        // Current viewport parameters
        private float mBearing;
        private LatLng mTarget;
        private int mZoom;
        private int mTilesZoom;
        private float mPreciseZoom;
        private LatLngBounds mVisibleRegion;
        /**
         * Width and height come from mMapViewWidth and mMapViewHeight, and the enqueue gate
         * guarantees that both are above zero when set.
         */
        private int mViewportWidth;
        private int mViewportHeight;

        // Overlay to which delegate current Runnable implementation
        private AbstractWSIMapGlOverlay mOverlay;

        //----------------------------------------------------------------------------------------------------------
        // Class Runnable overridden methods
        //----------------------------------------------------------------------------------------------------------
        @Override
        public void run() {
            // Same contract as the rendering-state runnable: it does nothing without an owner, and
            // it returns itself to the owner's viewport pool only after the hook has returned.
            if (mOverlay != null) {
                // Invoking onViewportParametersChanged() method on map overlay instance
                mOverlay.onViewportParametersChanged(mBearing, mTarget, mZoom,
                                                     mTilesZoom, mPreciseZoom, mVisibleRegion,
                                                     mViewportWidth, mViewportHeight);

                // Notifying instances pool that instance is in not use
                mOverlay.mOnViewportParametersChangedRunnableImplInstancesPool.notifyInstanceNotInUse(this);
            }
        }

        //----------------------------------------------------------------------------------------------------------
        // Runnable implementation instance initializer
        //----------------------------------------------------------------------------------------------------------
        private void initialize(final float bearing, final LatLng target, final int zoom, final int tilesZoom,
                                final float preciseZoom, final LatLngBounds visibleRegion,
                                final int viewportWidth, final int viewportHeight,
                                final AbstractWSIMapGlOverlay overlay) {
            // Initializing class members with initialize() method parameters
            mBearing            = bearing;
            // Every take overwrites all nine fields, so no value from an earlier use of a pooled
            // instance survives into the next event.
            mTarget             = target;
            mZoom               = zoom;
            mTilesZoom          = tilesZoom;
            mPreciseZoom        = preciseZoom;
            mVisibleRegion      = visibleRegion;
            mViewportWidth      = viewportWidth;
            mViewportHeight     = viewportHeight;

            // Storing owner instance
            mOverlay = overlay;
        }

        //----------------------------------------------------------------------------------------------------------
        // Runnable implementation instances pool delegate implementation
        //----------------------------------------------------------------------------------------------------------
        private void restoreInitialState() {
            // Restoring initial instance state
            mBearing        = 0;
            // Resets to zeros and nulls, which releases the LatLng, LatLngBounds and overlay
            // references held by an idle pooled instance.
            mTarget         = null;
            mZoom           = 0;
            mTilesZoom      = 0;
            mPreciseZoom    = 0;
            mVisibleRegion  = null;
            mViewportWidth  = 0;
            mViewportHeight = 0;
            mOverlay        = null;
        }
    }

    /**
     * Gives the viewport pool its way to create runnables and to reset them.
     */
    private static class OnViewportParametersChangedRunnableImplInstancesPoolDelegateImpl
            implements InstancesPoolDelegate<OnViewportParametersChangedRunnableImpl> {
        //----------------------------------------------------------------------------------------------------------
        // Class constants
        //----------------------------------------------------------------------------------------------------------
        private static final String POOL_NAME = "OnViewportParametersChangedRunnableImplInstancesPool";

        //----------------------------------------------------------------------------------------------------------
        // Class InstancesPoolDelegate implementation
        //----------------------------------------------------------------------------------------------------------
        @Override
        public OnViewportParametersChangedRunnableImpl createInstance() {
            // Creating instance of OnViewportParametersChangedRunnableImpl class
            // and returning as instance creation result
            return new OnViewportParametersChangedRunnableImpl();
        }

        /**
         * Delegates to the runnable's private reset, which clears all viewport fields and the
         * owner.
         */
        @Override
        public void restoreInstanceInitialState(final OnViewportParametersChangedRunnableImpl instance) {
            // Calling restoreInitialState() method on OnViewportParametersChangedRunnableImpl instance
            instance.restoreInitialState();
        }

        /**
         * Returns a fixed name that identifies this pool.
         */
        @Override
        public String getInstancesPoolName() {
            // Returning OnViewportParametersChangedRunnableImplInstancesPool instances pool name
            return POOL_NAME;
        }
    }
}
