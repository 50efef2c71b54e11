/*
 * Map screen base. On the first view creation it finds the activity-owned map content, makes this
 * fragment the WSIMapView's delegate, creates the map and may move the zoom controls into a
 * holder; every creation still returns an empty view of its own. Start, resume, pause, stop, save,
 * low-memory and destroy calls are passed on to the map view in matching order, with start and
 * stop also showing and hiding the map content. onDestroy clears every map field.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.belronor.android.framework.map.WSIMapViewDelegate;

/**
 * Base of the map screen. The map content (the view getMapFragmentContentViewId() names, holding
 * the WSIMapView with id map_view) lives in the activity's layout rather than in the fragment's
 * view, so the map is created once and survives the fragment being taken off and put back by the
 * navigator; the fragment itself only has an empty view. The fragment forwards its lifecycle to the
 * map view, shows the map content while it is started (doStartFragment/doStopFragment) and is
 * the map view's delegate.
 */
public abstract class WSIAppMapAuxiliaryFragment extends WSIAppFragment implements WSIMapViewDelegate {

    /**
     * Destination and screen id of the map.
     */
    private static final int SCREEN_ID_MAP = 1;

    /**
     * The activity's map content, found on the first view creation.
     */
    protected View mMapFragmentContent;

    protected WSIMapView mMapView;

    protected WSIMap mWsiMap;

    /**
     * Read from the map when it is set up, then kept current by
     * onActiveRasterLayerDataDisplayModeChanged.
     */
    protected WSIMapRasterLayerDataDisplayMode mCurrentLayerDataDisplayMode;

    /**
     * @return id of the activity's view that holds the map content
     */
    protected abstract int getMapFragmentContentViewId();

    /**
     * @return id of the view group in the map content that gets the map's zoom controls, or -1
     */
    protected int getZoomControllsViewGroupId() {
        return -1;
    }

    @Override
    protected int getLayout() {
        return R.layout.wsi_empty_layout;
    }

    @Override
    protected int getScreenId() {
        return SCREEN_ID_MAP;
    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set-up runs once per instance, guarded by mMapFragmentContent, which only onDestroy
        // clears. The order is: pre-init hook, map creation, post-init hook, then
        // initializeContent.
        if (mMapFragmentContent == null) {
            // Looked up in the activity's hierarchy, so the activity's layout must already hold
            // this id. A null result fails in initMapView.
            mMapFragmentContent = getActivity().findViewById(getMapFragmentContentViewId());

            onPreMapViewInit();
            initMapView(savedInstanceState);
            onInitMapView();

            // initializeContent receives the activity's map content rather than the inflated view.
            // Unlike the base doCreateView, no skin background is applied here.
            initializeContent(inflater, mMapFragmentContent);
        }

        // A fresh empty layout is returned every time, and the base onCreateView keeps it as the
        // fragment's content.
        final View content = inflater.inflate(getLayout(), container, false);
        generateContentLayoutParams();
        if (mLayoutParams != null) {
            content.setLayoutParams(mLayoutParams);
        }
        return content;
    }

    /**
     * Called before the map view is set up, with mMapFragmentContent found.
     */
    protected void onPreMapViewInit() {
        // nothing to do
    }

    /**
     * Called once the map view is set up: mMapView and mWsiMap are available.
     */
    protected void onInitMapView() {
        // nothing to do
    }

    /**
     * Called when the screen comes on display.
     */
    protected void doStartFragment() {
        mMapFragmentContent.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the screen leaves the display.
     */
    protected void doStopFragment() {
        mMapFragmentContent.setVisibility(View.GONE);
    }

    private void initMapView(Bundle savedInstanceState) {
        // The map content must contain a view with id map_view, and the cast assumes it is a
        // WSIMapView.
        mMapView = (WSIMapView) mMapFragmentContent.findViewById(R.id.map_view);
        // The delegate is set before onCreate, so any callback raised while the map is created
        // already reaches this fragment.
        mMapView.setDelegate(this);
        try {
            mMapView.onCreate(savedInstanceState);
        } catch (GooglePlayServicesNotAvailableException e) {
            // the map can't be drawn without Google Play services
            throw new IllegalStateException("Google Play services are not available: " + e.errorCode, e);
        }
        mWsiMap = mMapView.getWSIMap();
        mCurrentLayerDataDisplayMode = mWsiMap.getActiveRasterLayerDataDisplayMode();

        final int zoomControlsHolderId = getZoomControllsViewGroupId();
        if (zoomControlsHolderId != -1) {
            final ViewGroup zoomControlsHolder = (ViewGroup) mMapFragmentContent.findViewById(zoomControlsHolderId);
            final View zoomControls = mMapView.getZoomControls();
            // Added only when the controls have no parent yet, since addView throws
            // IllegalStateException for a view that already has one.
            if (zoomControlsHolder != null && zoomControls != null && zoomControls.getParent() == null) {
                zoomControlsHolder.addView(zoomControls);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The map view starts after the base onStart, and the map content is shown only once the
        // map has started.
        mMapView.onStart();
        doStartFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();

        super.onPause();
    }

    @Override
    public void onStop() {
        // The reverse of onStart: the content is hidden before the map view stops, and both happen
        // before the base onStop cancels the gamification post.
        doStopFragment();
        mMapView.onStop();

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mMapView is null before the first view creation and after onDestroy. The map's state
        // goes into the same bundle that initMapView later passes to the map view's onCreate.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            // The delegate is removed before destroying, so no callback reaches the fragment while
            // it is being torn down.
            mMapView.setDelegate(null);
            mMapView.onDestroy();
        }
        mMapView = null;
        mWsiMap = null;
        // With the content reference cleared, any later view creation on this instance looks up
        // and sets up the map again.
        mMapFragmentContent = null;

        super.onDestroy();
    }

    /*************************** WSIMapViewDelegate ****************************/

    /**
     * @return true if the screen shows the callout itself; the map shows it otherwise
     */
    @Override
    public boolean onShowGeoCalloutView(View calloutView) {
        return false;
    }

    @Override
    public void onDismissGeoCalloutView() {
        // nothing to do
    }

    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode newDisplayMode) {
        // Keeps the display mode in step with the map after the first read in initMapView.
        mCurrentLayerDataDisplayMode = newDisplayMode;
    }

    @Override
    public void onActiveRasterLayerTilesFrameChanged(int newFrameIndex, int framesCount, long frameTime) {
        // nothing to do
    }

    @Override
    public void onActiveRasterLayerTilesUpdateFailed() {
        // nothing to do
    }

    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode newTimeDisplayMode) {
        // nothing to do
    }

    @Override
    public void onGeoOverlayUpdated(WSIMapGeoOverlay overlay) {
        // nothing to do
    }

    @Override
    public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay) {
        // nothing to do
    }
}
