/*
 * Shows a dismissible callout for one or more geo overlay items and fills it asynchronously. The
 * constructor inflates the layout, titles it from the first item's geo data type and shows a
 * progress view; that same type supplies the optional data loader and the content view provider.
 * On attach, a background load task is either re-bound to this view after a restart or started
 * anew. loadData runs the loader, then onLoadSucceed builds the content view from the loaded data
 * and any saved state and swaps it in for the progress view. The back key, the close button and
 * any load or build failure all dismiss the callout through the map controller.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.WSIMapGeoCalloutContentDataLoader;
import com.belronor.android.framework.map.overlay.geodata.WSIMapGeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.WSIMapGeoCalloutContentViewProvider;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.ExecuteActionUtils;
import com.belronor.android.framework.utils.WSIAsyncTasksManager;

import java.util.List;

/**
 * Geo callout view which also responsible for data loading and content
 * visualization
 * 
 */
class WSIMapGeoCalloutView extends FrameLayout implements WSIMapGeoCalloutOnAddContentViewFailedListener, View.OnClickListener, WSIAsyncTasksManager.WSIAsyncTaskDelegate {

	private static final String TAG = WSIMapGeoCalloutView.class.getSimpleName();
	
	private final WSIMapSettingsManager mSettingsManager;
	private WSIMapController mMapController;

	/**
	 * Must not be empty: the constructor and the task key both read element 0.
	 */
	private final List<GeoOverlayItem> mOverlayItems;

	/**
	 * Non-null when the callout is recreated; on attach it decides whether the running task is
	 * reused, and it is handed to the view provider to restore content.
	 */
	private Bundle mSavedInstanceState;

	private View mCloseButton;

	private final WSIMapGeoCalloutContentDataLoader mMapGeoCalloutContentDataLoader;
	private final WSIMapGeoCalloutContentViewProvider mMapGeoCalloutContentViewProvider;

	private ViewGroup mContentContainer;
	private View mContentViewProgress;

	private Object mGeoCalloutContentLoadedData;
	private final ExecuteActionUtils.IActionExecutor mActionExecutor = ExecuteActionUtils.createActionExecutor();

	WSIMapGeoCalloutView(Context context, WSIMapSettingsManager settingsManager,
			WSIMapController mapController, List<GeoOverlayItem> overlayItems, Bundle savedInstanceState) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(
				R.layout.map_geo_callout_view, this);

		// Focus is taken so that onKeyDown receives the back key while the callout is shown.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		mSettingsManager = settingsManager;
		mMapController = mapController;
		mOverlayItems = overlayItems;
		mSavedInstanceState = savedInstanceState;

		mCloseButton = contentView.findViewById(R.id.geo_callout_close_btn);
		mCloseButton.setOnClickListener(this);

		GeoDataType geoDataType = mOverlayItems.get(0).getGeoObject()
				.getGeoDataType();

		TextView calloutTitleTextView = (TextView) contentView
				.findViewById(R.id.geo_callout_title);
		calloutTitleTextView.setText(geoDataType.getMapGeoCalloutTitle(context, mOverlayItems));

		mContentContainer = (ViewGroup) findViewById(R.id.geo_callout_content_container);

		mContentViewProgress = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.geo_callout_content_view_load_progress_layout, null);
		// The progress view is given the full width and the minimum content height from resources.
		LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, context.getResources()
						.getDimensionPixelSize(
								R.dimen.geo_callout_content_view_min_height));
		mContentContainer.addView(mContentViewProgress, lp);

		mMapGeoCalloutContentDataLoader = geoDataType
				.getMapGeoCalloutContentDataLoader(mSettingsManager);
		mMapGeoCalloutContentViewProvider = geoDataType
				.getMapGeoCalloutContentViewProvider(mSettingsManager);
	}

	public Bundle saveInstanceState() {
		Bundle savedInstanceState = new Bundle();
		// The progress view is removed first so that child 0, if any, is the content view;
		// otherwise getCalloutContentView would throw on it. With no content yet, the returned
		// bundle is empty.
		mContentContainer.removeView(mContentViewProgress);
		WSIMapGeoCalloutContentView contentView = getCalloutContentView(mContentContainer);
		if (contentView != null) {
			contentView.onSaveInstanceState(savedInstanceState);
		}
		return savedInstanceState;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventHandled = false;

		// Back is consumed only while a controller is attached; after onRemove it falls through to
		// the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			if (mMapController != null) {
				mMapController.dismissMapGeoCallout();
				eventHandled = true;
			}
		}

		/*
		 * Return the processing to caller activity if this event does not
		 * handled by WSIMapGeoCalloutView
		 */
		if (!eventHandled) {
			eventHandled = super.onKeyDown(keyCode, event);
		}

		return eventHandled;
	}

	@Override
	protected void onAttachedToWindow() {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onAttachedToWindow :: GEO callout attached");
		}

		super.onAttachedToWindow();

		// For example, after a restart with saved state and a task still registered under this
		// view's key, the running task is re-pointed at this new view instead of loading again. In
		// every other case any leftover task is cancelled, and a fresh one is started and
		// registered.
		WSIAsyncTasksManager.LoadDataTask task = WSIAsyncTasksManager
				.getTask(this);

		/*
		 * Start load data in background if activity launching first time or
		 * just set delegate to task if we just restore presentation after
		 * restarting(because activity had been destroy)
		 */
		if ((mSavedInstanceState != null) && (task != null)) {

			task.setRestoredDelegate(this);

		} else {

			if (task != null) {
				task.cancel(true);
			}

			task = new WSIAsyncTasksManager.LoadDataTask(this);
			task.execute();

			WSIAsyncTasksManager.addTask(this, task);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onDetachedFromWindow :: GEO callout detached");
		}

		// Keeps a task that outlives this view from calling back into it; the task itself is not
		// cancelled.
		cancelAddGeoCalloutContentViewAsyncTask();

		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mCloseButton)) {
			if (mMapController != null) {
				mMapController.dismissMapGeoCallout();
			}
		}
	}

	@Override
	public void onAddContentViewFailed() {
		if (mMapController != null) {
			mMapController.dismissMapGeoCallout();
		}
	}

	/*
	 * Called on pre launch task
	 */
	@Override
	public void onPreLoad() {
		showProgressIndicator();
	}

	@Override
	public String getAssociatedAsyncTaskKey() {
		GeoDataType geoDataType = mOverlayItems.get(0).getGeoObject()
				.getGeoDataType();
		// The key depends only on the geo data type name, so callouts of the same type share one
		// task slot. For a type whose name is T, the key is the fixed prefix followed by T.
		return "WSI_load_geo_callout_data_task" + geoDataType.name();
	}

	@Override
	public void loadData() throws Throwable {
		try {
			// Load additional content data if needed
			if (isLoadContentDataNeeded()) {
				// The action stores the loader result in mGeoCalloutContentLoadedData on the
				// background thread. Without a loader the field stays null, and the provider
				// receives null.
				mActionExecutor.executeAction(
						new LoadGeoCalloutContentAction(), 10,
						200);
			}
		} catch (Throwable thr) {
			if (MapConfigInfo.DEBUG) {
				Log.e(TAG, "doInBackground :: failed to load data", thr);
			}
			// Rethrown after logging so the task sees the failure instead of a normal return.
			throw thr;
		}
	}
	
	/**
	 * Together with onObtainLoadedData, this lets the task read the data held here and hand data
	 * back to this view.
	 */
	@Override
	public Object getLoadedData() {
		return mGeoCalloutContentLoadedData;
	}
	
	@Override
	public void onObtainLoadedData(Object loadedData) {
		mGeoCalloutContentLoadedData = loadedData;
	}
	
	@Override
	public void onLoadSucceed() {
		// Try to restore content view from saved state if exists or just
		// create the new one
		WSIMapGeoCalloutContentView contentView = mMapGeoCalloutContentViewProvider
				.getGeoCalloutContentView(mContentContainer.getContext(),
						mSettingsManager, mOverlayItems,
						mGeoCalloutContentLoadedData, mSavedInstanceState);
		// A null view from the provider is handled like a failed load: the callout is dismissed.
		if (contentView == null) {
			notifyViewAddFailed(this);
		} else {
			hideProgressIndicator();
			// removeAllViews inside this call also drops the progress view, leaving the content as
			// child 0, which saveInstanceState relies on.
			addContentViewToCallout(mContentContainer, contentView);
		}
	}
	
	@Override
	public void onLoadFailed() {
		notifyViewAddFailed(this);
	}
	
	private boolean isLoadContentDataNeeded() {
		return (mMapGeoCalloutContentDataLoader != null) ? true : false;
	}

	private void showProgressIndicator() {
		if (mContentViewProgress != null) {
			mContentViewProgress.setVisibility(VISIBLE);
		}
	}

	private void hideProgressIndicator() {
		if (mContentViewProgress != null) {
			mContentViewProgress.setVisibility(GONE);
		}
	}

	private static void notifyViewAddFailed(
			WSIMapGeoCalloutOnAddContentViewFailedListener listener) {
		if (listener != null) {
			listener.onAddContentViewFailed();
		}
	}

	void onRemove() {
		// With the controller cleared, later clicks, back presses and failures no longer dismiss
		// anything.
		mMapController = null;
	}

	private void cancelAddGeoCalloutContentViewAsyncTask() {
		WSIAsyncTasksManager.LoadDataTask task = WSIAsyncTasksManager.getTask(this);
		if (task != null) {
			task.setNotifyDataLoaded(false);
		}
	}

	private static WSIMapGeoCalloutContentView getCalloutContentView(
			ViewGroup contentContainer) {
		WSIMapGeoCalloutContentView contentView = null;
		if (contentContainer.getChildCount() > 0) {
			View content = contentContainer.getChildAt(0);
			if (content instanceof WSIMapGeoCalloutContentView) {
				contentView = (WSIMapGeoCalloutContentView) content;
			} else {
				// Child 0 of the container must be a WSIMapGeoCalloutContentView; anything else is
				// treated as a broken invariant.
				throw new IllegalStateException(
						"GEO callout content must hold instance of WSIMapGeoCalloutContentView view.");
			}
		}
		return contentView;
	}

	private static void addContentViewToCallout(ViewGroup contentContainer,
			WSIMapGeoCalloutContentView content) {
		contentContainer.removeAllViews();
		contentContainer.addView(content);
	}
	
	private class LoadGeoCalloutContentAction implements ExecuteActionUtils.IAction {
		
		@Override
		public void onFailedToPerformAction(Throwable weatherContentRequestError)
				throws Throwable {
		}
		
		@Override
		public String getActionDescription() {
			return "load Map GEO callout content data";
		}
		
		@Override
		public void perform() throws Throwable {
			mGeoCalloutContentLoadedData = mMapGeoCalloutContentDataLoader.loadData(mSettingsManager, mOverlayItems);
			
		}
	}
}
