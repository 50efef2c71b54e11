package com.belronor.android.framework.map.overlay;

import android.os.Bundle;

/**
 * <p>
 * The {@link com.belronor.android.framework.map.settings.WSIMapSettings} can contain an array of {@link WSIMapOverlay}
 * objects which will be added to a WSI map.
 * 
 * <p>
 * WSIMapOverlay contains methods like onCreate, onResume, onPause, onDestroy etc., which do the same work as Activity's
 * or Fragment's methods.
 * 
 * <p>
 * Also a WSIMapOverlay can contain methods for creating overlays and managing them themselves, independently from
 * a WSIMapController. For example a WSIMapOverlay can create and use own subclass of TileProvider for creating and
 * adding its own TileOverlay object to WSIMapController.
 * 
 * <p>
 * In case of overlay which uses TileOverlay and TileProvider, its methods' call sequence if you set a WSIMapOverlay
 * object in a {@link com.belronor.android.framework.map.settings.WSIMapSettings} will be in the following sequence:
 * 
 * <br>
 * <i>(process SDK WSIFragment's (or some Activity's) lifecycle events)</i>
 * <br>
 * <i>(process camera changing)</i>
 * 
 * <br>
 * -> setVisible(boolean visible)
 * 
 * <br>
 * -> onCreate(WSIMapController mapController)
 * 
 * <br>
 * -> getZIndex()
 * 
 * <br>
 * <i>(some processing of WSIMapOverlay)</i>
 * 
 * <br>
 * -> clear()
 * 
 * <br>
 * <i>(some processing of WSIMapOverlay)</i>
 * 
 * <br>
 * -> clear()
 * 
 * <br>
 * <i>(some processing of WSIMapOverlay)</i>
 * 
 * <br>
 * -> onDestroy()
 * 
 */

public interface WSIMapOverlay {

	/**
	 * <p>
	 * Will be called when WSIFragment's method onResume() will be called or when WSIMapFragment will become visible.
	 * Also will be called when a restorations of both WSIFragment and WSIMapFragment will happen at once within the
	 * context of WSIFragment's method onCreate(Bundle savedInstanceState).
	 * 
	 * <p>
	 * Mostly will be passed to WSIFragment only once per WSIMapFragment's lifecycle and just once per
	 * WSIMapController's lifecycle, although WSIFragment could be restored more than once, because restoration of
	 * WSIFragment doesn't mean restoration of long lived WSIMapController.
	 * 
	 * <p>
	 * Will be called when WSIMapController will be initialized,  if WSIMapFragment will be visible at this moment.
	 * 
	 * <p>
	 * But if the WSIMapFragment object is hidden then will be passed to WSIFragment object after WSIMapController will
	 * be initialized and WSIMapFragment object will become visible.
	 * 
	 * @param controller
	 *            an instance of WSIMapController
	 * 
	 * 
	 */
	void onCreate(WSIMapController controller);

	/**
	 * <p>
	 * Will be passed to the SDK WSIFragment's method onDestroy().
	 * 
	 * <p>
	 * Invokes on removing of WSIMapFragment object only.
	 * 
	 * <p>
	 * You must nullify all references to the object of this interface for full garbage collection of WSIMap SDK if
	 * you want it definitely.
	 * 
	 * <p>
	 * WSIMapOverlay implementations should perform such other cleanup as necessary.
	 * 
	 */
	void onDestroy();

	/**
	 * <p>
	 * Will be passed to the SDK WSIFragment's method onPause().
	 * 
	 * <p>
	 * WSIMapOverlay implementations should suspend the work of all of this objects or most of its methods if this method
	 * will be called.
	 * 
	 */
	void onPause();

	/**
	 * <p>
	 * Will be passed to the SDK WSIFragment's method onResume().
	 * 
	 * <p>
	 * WSIMapOverlay implementations should resume the work of all of this objects which was suspended before.
	 * 
	 */
	void onResume();

	/**
	 * <p>
	 * Will be passed to the SDK WSIFragment's method onSaveInstanceState().
	 * 
	 * <p>
	 * WSIMapOverlay implementations should store a state for restoration it in the method onRestoreInstanceState.
	 * 
	 * @param b
	 *            the state object that will be passed to WSIFragment's method onSaveInstanceState.
	 * 
	 */
	void onSaveInstanceState(Bundle b);

	/**
	 * <p>
	 * Will be passed to the SDK WSIFragment's method onRestoreInstanceState(Bundle savedInstanceState).
	 * 
	 * <p>
	 * There will be some difference between the pass behaviour of this method and the pass behaviour of other methods.
	 * The difference is that this method will be called always even if WSIMapController doesn't exists at the moment and
	 * even if WSIMapFragment's method onCreate(Bundle savedInstanceState) is called for the first time after
	 * WSIFragment's creation.
	 * 
	 * <p>
	 * This method can be called many times per WSIFragment's lifecycle and the state has a same meaning as a parameter
	 * of WSIFragment's method onRestoreInstanceState(Bundle savedInstanceState)
	 * 
	 * @param b
	 *            the state object that will be given to WSIFragment's method onRestoreInstanceState(Bundle
	 *            savedInstanceState).
	 * 
	 */
	void onRestoreInstanceState(Bundle b);

	/**
	 * <p>
	 * Will be passed to the SDK WSIFragment's method onStart().
	 * 
	 * <p>
	 * Will be called if WSIMapController exists only.
	 * 
	 */
	void onStart();

	/**
	 * <p>
	 * Will be passed to the SDK WSIFragment's method onStop().
	 * 
	 * <p>
	 * Will be called if WSIMapController exists only.
	 */
	void onStop();

	/**
	 * <p>
	 * onMapVisibilityChanged() will be called when Map visibility will be changed.  Map visibility is changed after
	 * onResume() and before onPause() etc., because after onResume() and before onPause() map becomes visible and after
	 * onPause() and before onResume() map becomes invisible.
	 *
	 * <p>
	 * onMapVisibilityChanged() will be called with param visible == false in scope of onPause() method and before
	 * onPause() method has chance to get control.
	 *
	 * <p>
	 * onMapVisibilityChanged() will be called with param visible == true in scope of onResume() method and after
	 * onResume() method has chance to get control.
	 *
	 * @param visible -
	 *            visible/invisible (true/false) Map object
	 */
	void onMapVisibilityChanged(final boolean visible);

	/**
	 * <p>
	 * Will be called in WSIFragment method onWindowFocusChanged(). The method onWindowFocusChanged() of WSIFragment will
	 * be called by Android System if state of main WSI Application Window will be changed. If your activity's window too
	 * depends on WSI Application window it can override its own method onWindowFocusChanged() with calling WSIFragment
	 * method onWindowFocusChanged() in its body.
	 * 
	 * <p>
	 * WSIMapOverlay implementations should enable own overlay's work if parameter hasFocus if true or disable overlays
	 * work if parameter hasFocus is false.
	 * 
	 * @param hasFocus
	 *            The new focus status of user window: true means that window has set focus,
	 *            false means that window has lost focus.
	 */
	void onWindowFocusChanged(final boolean hasFocus);

	/**
	 * <p>
	 * onTouchGestureStarted will be called in the scope of onTouch() method of the following listeners:
	 * WSIMapGestureListener, WSIMapScaleGestureListener, WSIMapScrollGestureListener.
	 *
	 * <p>
	 * onTouchGestureStarted will be called with predefined order for all of listeners:
	 * 1. Will be called in the scope of MotionEvent.ACTION_DOWN handling of WSIMapGestureListener.onTouch() only if the
	 * listener will fire onGestureStarted(),
	 * 2. Will be called in the scope of MotionEvent.ACTION_MOVE handling of WSIMapScaleGestureListener.onTouch() only if the
	 * listener will fire onScaleStarted(),
	 * 3. Will be called in the scope of MotionEvent.ACTION_MOVE handling of WSIMapScrollGestureListener.onTouch() only if the
	 * listener will fire onScrollStarted().
	 *
	 * <p>
	 * In other words onTouchGestureStarted is called first per WSIMapController/Google Map only if onTouch()
	 * has started to handle MotionEvent.ACTION_DOWN and WSIMapGestureListener.onGestureStarted() is fired,
	 * second per WSIMapController/Google Map only if onTouch() has started to handle MotionEvent.ACTION_MOVE and
	 * WSIMapScaleGestureListener.onScaleStarted() is fired,
	 * third per WSIMapController/Google Map only if onTouch() has started to handle MotionEvent.ACTION_MOVE and
	 * WSIMapScrollGestureListener.onScrollStarted() is fired.
	 *
	 * <p>
	 * WSIMapOverlay implementations should call WSIMapController getters for objects and functionality which will be needed for
	 * implementation of the method.
	 *
	 */
	void onTouchGestureStarted();

	/**
	 * <p>
	 * onTouchGestureStopped will be called in the scope of onTouch() method of the following listeners:
	 * WSIMapGestureListener, WSIMapScaleGestureListener, WSIMapScrollGestureListener.
	 *
	 * <p>
	 * onTouchGestureStopped will be called with predefined order for all of listeners:
	 * 1. Will be called in the scope of MotionEvent.ACTION_UP or MotionEvent.ACTION_CANCEL handling of
	 * WSIMapGestureListener.onTouch() only if the listener will fire onGestureStopped(),
	 * 2. Will be called in the scope of MotionEvent.ACTION_UP or MotionEvent.ACTION_CANCEL handling of
	 * WSIMapScaleGestureListener.onTouch() only if the listener will fire onScaleStopped(),
	 * 3. Will be called in the scope of MotionEvent.ACTION_UP or MotionEvent.ACTION_CANCEL handling of
	 * WSIMapScrollGestureListener.onTouch() only if the listener will fire onScrollStopped().
	 *
	 * <p>
	 * In other words onTouchGestureStopped is called first per WSIMapController/Google Map only if onTouch()
	 * has started to handle MotionEvent.ACTION_UP or MotionEvent.ACTION_CANCEL and WSIMapGestureListener.onGestureStopped()
	 * is fired, second per WSIMapController/Google Map only if onTouch() has started to handle MotionEvent.ACTION_UP
	 * or MotionEvent.ACTION_CANCEL and WSIMapScaleGestureListener.onScaleStopped() is fired, third per WSIMapController/Google
	 * Map only if onTouch() has started to handle MotionEvent.ACTION_UP or MotionEvent.ACTION_CANCEL and
	 * WSIMapScrollGestureListener.onScrollStopped() is fired.
	 *
	 * <p>
	 * WSIMapOverlay implementations should call WSIMapController getters for objects and functionality which will be needed for
	 * implementation of the method.
	 *
	 */
	void onTouchGestureStopped();

	/**
	 * Called to clear map overlay and clear/destroy its internal state
	 */
	void clear();

	/**
	 * Sets the z-index of the overlay.
	 *
	 * @param zIndex
	 *            Float value of the z-index.
	 */
	public void setZIndex(final float zIndex);

	/**
	 * Gets the z-index of the overlay.
	 *
	 * @return float Float value of the z-index.
	 */
	public float getZIndex();

	/**
	 * Sets the visibility of this overlay.
	 *
	 * @param visible
	 *            whether to make the object visible or invisible.
	 */
	void setVisible(final boolean visible);

	/**
	 * Returns if the overlay is visible or not.
	 *
	 * @return {@code true} if the overlay is visible, {@code false} otherwise.
	 */
	boolean isVisible();

}
