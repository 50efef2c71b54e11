package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * Base overlay: keeps view size and camera position from listener callbacks, saves and restores
 * visibility and z-index, and ties data processing to start/resume and pause/stop.
 */
abstract class AbstractWSIMapOverlay implements WSIMapOverlay, WSIMapCameraChangeListener,
                                                               WSIMapViewSizeListener {
    //--------------------------------------------------------------------------------------------------------------
    // Class members
    //--------------------------------------------------------------------------------------------------------------
    // Overlay instance TAG
    protected final String mTag;

    // Context instance
    protected Context mContext;

    // Map controller associated with the overlay
    protected WSIMapController mMapController;

    // Current map view width and height
    protected int mMapViewWidth;
    /**
     * The size stays 0 until the first size callback arrives.
     */
    protected int mMapViewHeight;

    // Current map camera position
    protected WSIMapCameraPosition mMapCameraPosition;

    // Default overlay visibility state
    private boolean mVisible;

    // Overlay z-index
    private float mZIndex;

    // Flag that specifies whether overlay rendering is suspended
    protected boolean mRenderingSuspended;

    // Flag that indicates whether overlay data processing had been stopped or not
    protected boolean mStoppedDataProcessing;

    // Keys used during saving/restoring instance state
    private final String mVisibleKey;
    /**
     * The keys are derived from the simple class name, so two overlays of the same class write to
     * the same Bundle entries.
     */
    private final String mZIndexKey;

    //--------------------------------------------------------------------------------------------------------------
    // Class constructor
    //--------------------------------------------------------------------------------------------------------------
    AbstractWSIMapOverlay(final Context context) {
        // Initialize class members
        mTag                    = getClass().getSimpleName();
        // For example, a class named FooOverlay uses the keys "FooOverlay_visible" and
        // "FooOverlay_z_index".
        mVisibleKey             = mTag + "_visible";
        mZIndexKey              = mTag + "_z_index";
        mVisible                = true;
        // Starts out as true so the first onStart() or onResume() actually starts processing.
        mStoppedDataProcessing  = true;
        mContext                = context;
    }

    //--------------------------------------------------------------------------------------------------------------
    // Implemented interfaces methods
    //--------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(WSIMapController mapController) {
        // mMapController must be set before onStart(), because startOverlayDataProcessing() uses
        // it.
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onCreate :: map controller = [" + mapController + "]");
        }

        // Storing reference on map controller
        mMapController = mapController;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving overlay visibility state
        if (outState != null) {
            // A null Bundle is skipped silently.
            outState.putBoolean(mVisibleKey, mVisible);
            outState.putFloat(mZIndexKey, mZIndex);
        }

        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onSaveInstanceState :: outState = " + outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onRestoreInstanceState :: savedInstanceState = " + savedInstanceState);
        }

        if (savedInstanceState != null) {
            // Restoring overlay visibility state
            mVisible = savedInstanceState.getBoolean(mVisibleKey, true);
            mZIndex  = savedInstanceState.getFloat(mZIndexKey, 0);
        }
    }

    @Override
    public void onStart() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onStart :: starting...");
        }

        // onStart() and onResume() can both arrive. The flag makes the second call a no-op.
        startOverlayDataProcessingIfNecessary();
    }

    @Override
    public void onResume() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onResume :: resuming...");
        }

        // See onStart(): this is idempotent through mStoppedDataProcessing.
        startOverlayDataProcessingIfNecessary();
    }

    @Override
    public void onPause() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onPause :: pausing...");
        }

        // onPause() and onStop() are both handled, and only the first one actually unregisters the
        // listeners.
        stopOverlayDataProcessingIfNecessary();
    }

    @Override
    public void onStop() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onStop :: stopping...");
        }

        stopOverlayDataProcessingIfNecessary();
    }

    @Override
    public void onDestroy() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onDestroy :: map controller = [" + mMapController + "]");
        }

        // Clearing map controller reference
        mMapController = null;
    }

    @Override
    public void onTouchGestureStarted() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onTouchGestureStarted :: touch gesture started");
        }

        // A gesture suspends rendering until onTouchGestureStopped(). No count is kept, so
        // overlapping gestures are resolved by whichever callback comes last.
        suspendOverlayRendering();
    }

    @Override
    public void onTouchGestureStopped() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onTouchGestureStopped :: touch gesture stopped");
        }

        resumeOverlayRendering();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onWindowFocusChanged :: hasWindowFocus = " + hasWindowFocus);
        }
    }

    @Override
    public void onMapVisibilityChanged(boolean visible) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onMapVisibilityChanged :: visible = " + visible);
        }
    }

    @Override
    public void clear() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "clear :: clearing overlay data");
        }
    }

    @Override
    public boolean isVisible() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "isVisible :: mVisible = " + mVisible);
        }

        return mVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "setVisible :: visible = " + visible);
        }

        // Storing new visibility information
        mVisible = visible;
    }

    @Override
    public float getZIndex() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "getZIndex :: mZIndex = " + mZIndex);
        }

        return mZIndex;
    }

    @Override
    public void setZIndex(float zIndex) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "setZIndex :: zIndex = " + zIndex);
        }

        mZIndex = zIndex;
    }

    @Override
    public void onWSIMapViewSizeChanged(int width, int height) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onWSIMapViewSizeChanged :: width = " + width + "; height = " + height);
        }

        // Storing new map view size
        mMapViewWidth   = width;
        mMapViewHeight  = height;
    }

    @Override
    public void onCameraChanged(WSIMapCameraPosition wsiMapCameraPosition) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "onCameraChanged :: wsiMapCameraPosition = " + wsiMapCameraPosition);
        }

        // Storing current camera position
        mMapCameraPosition = wsiMapCameraPosition;
    }

    //--------------------------------------------------------------------------------------------------------------
    // Other class methods
    //--------------------------------------------------------------------------------------------------------------
    /**
     * Method "activates/starts" overlay data processing. The implementation of this method should
     * register all necessary listeners and perform other activities that are necessary for overlay
     * data processing. Default implementation registers overlay as listener of WSIMapViewSizeEvent
     * and WSIMapCameraChangeEvent events.
     */
    protected void startOverlayDataProcessing() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "startOverlayDataProcessing");
        }

        // Registering overlay as WSIMapViewSizeEvent and WSIMapCameraChangeEvent listener
        mMapController.addWSIMapViewSizeListener(this);
        // Registration happens only through startOverlayDataProcessingIfNecessary(), so each start
        // is paired with one stop.
        mMapController.addWSIMapCameraChangeListener(this);
    }

    /**
     * Method "stop/deactivates" overlay data processing. The implementation of this method should
     * unregister all registered listeners and perform other activities that are necessary for
     * overlay data processing stop. Default implementation unregisters overlay as listener of
     * WSIMapViewSizeEvent and WSIMapCameraChangeEvent events.
     */
    protected void stopOverlayDataProcessing() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "stopOverlayDataProcessing");
        }

        // Unregistering overlay as WSIMapViewSizeEvent and WSIMapCameraChangeEvent listener
        mMapController.removeWSIMapViewSizeListener(this);
        // Needs mMapController, so it must run before onDestroy() clears it.
        mMapController.removeWSIMapCameraChangeListener(this);
    }

    /**
     * Method that resumes rendering. Overlay implementation should use this method along with
     * suspendOverlayRendering() to save system resources. Execution of this method may be initiated
     * by the finger touch list so the implementation of this method should strive to ensure right
     * execution time
     */
    protected void resumeOverlayRendering() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "resumeOverlayRendering");
        }

        // Setting overlay rendering suspended state to false
        mRenderingSuspended = false;
    }

    /**
     * Method that suspends rendering. Overlay implementation should use this method along with
     * resumeOverlayRendering() to save system resources. Execution of this method may be initiated
     * by the finger touch list so the implementation of this method should strive to ensure right
     * execution time
     */
    protected void suspendOverlayRendering() {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "suspendOverlayRendering");
        }

        // Setting overlay rendering suspended state to true
        mRenderingSuspended = true;
    }

    //--------------------------------------------------------------------------------------------------------------
    // Private class methods
    //--------------------------------------------------------------------------------------------------------------

    /**
     * Helper method that delegates to startOverlayDataProcessing() method only if it is necessary
     */
    private void startOverlayDataProcessingIfNecessary() {
        // The flag is cleared only after the start returns. If the start throws, the next
        // lifecycle call retries it.
        if (mStoppedDataProcessing) {
            // Execute startOverlayDataProcessing() method
            startOverlayDataProcessing();

            // Mark data processing as started
            mStoppedDataProcessing = false;
        }
    }

    /**
     * Helper method that delegates to stopOverlayDataProcessing() method only if it is necessary
     */
    private void stopOverlayDataProcessingIfNecessary() {
        // This mirrors the start guard, so repeated pause/stop calls unregister only once.
        if (!mStoppedDataProcessing) {
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "stopOverlayDataProcessingIfNecessary :: stopping data processing");
            }

            // Execute stopOverlayDataProcessing() method
            stopOverlayDataProcessing();

            // Mark data processing as stopped
            mStoppedDataProcessing = true;
        }
    }
}
