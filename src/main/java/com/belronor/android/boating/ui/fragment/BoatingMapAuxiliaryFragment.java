/*
 * Adds a map control bar to the boating app's map screen, with a legend toggle, a looping toggle,
 * a past/future slider and a tile-time scrub. The legend, looping and past/future controls each
 * exist twice, once in a scrollable portrait bar and once in a landscape bar, and the inner
 * controller classes keep both copies in the same state. The host activity supplies settings and
 * receives appearance callbacks. onPreMapViewInit builds the weather bar adapter, onInitMapView
 * wires the controls, and doStartFragment resizes the map, lays out for the orientation and
 * refreshes the controls from the raster layer settings. Map frame callbacks then drive the time
 * labels and the scrub.
 */
package com.belronor.android.boating.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.boating.ui.adapter.weatherbar.MapWeatherBarAdapter;
import com.belronor.android.boating.utils.BoatingAppComponentsProvider;
import com.belronor.android.framework.app.gamification.WSIGamificationAction;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapterHolder;
import com.belronor.android.framework.app.ui.fragment.WSIAppMapAuxiliaryFragment;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentAppearanceListener;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.widget.ControllableSeekBar;
import com.belronor.android.intellicast.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BoatingMapAuxiliaryFragment extends WSIAppMapAuxiliaryFragment implements
		WeatherViewAdapterHolder {
	/**
	 * Set in onAttach by casting the host activity, so the activity must implement
	 * BoatingAppComponentsProvider or onAttach throws ClassCastException; it supplies the settings
	 * manager used by every control.
	 */
	private BoatingAppComponentsProvider mComponentsProvider;
	/**
	 * Told about appearance in doStartFragment and disappearance in doStopFragment; cleared in
	 * onDetach, so neither may run after detach.
	 */
	private WeatherFragmentAppearanceListener mAppearanceListener;

	private ImageView mLegendImage;

	private LegendToggleController mLegendToggleController;
	private LoopingToggleController mLoopingToggleController;

	/**
	 * Values stored under the legend preference key so the legend's shown or hidden state survives
	 * fragment stops.
	 */
	private static final int MAP_LEGEND_HIDE = 0;
	private static final int MAP_LEGEND_SHOW = 1;

	private ScrollView mMapAnimationView;

	private View mMapControlBarCollapseBtn;

	/**
	 * Full pixel height of the portrait control bar, truncated from the float dimension in
	 * onAttach.
	 */
	private int mAnimationViewHeight;

	/**
	 * Number of pixels the collapse button scrolls the portrait bar, 65% of its height; for
	 * example a 200 px bar gives 130. The layout listener also adds it back to the map height.
	 */
	private int mHeightAminationValue;
	/**
	 * Target scroll Y of the portrait bar's ScrollView, kept so showBottomPortraitControlBar can
	 * restore the collapsed position after a relayout; -1 until the first scroll is recorded.
	 */
	private int mScrollPosition = -1;
	private TextView mCurrentTileTimeText;
	private TextView mCurrentTileTimeTextLandscape;

	/**
	 * Lives only in the landscape bar; its progress is in frame units times
	 * TILE_TIME_SCRUB_PROGRESS_SCALE.
	 */
	private ControllableSeekBar mTilesTimeScrub;

	private View mMapControlBar;
	private View mMapControlBarLandscape;

	private WeatherViewAdapter mWeatherViewAdapter;

	private FrameLayout mMapGeoCalloutHolder;

	private FrameLayout.LayoutParams mMapGeoCalloutLayoutParams;

	/**
	 * Seek bar units per tile frame, which gives the scrub finer steps while dragging before it
	 * snaps back to a whole frame; 5 frames give a max of 40 and frame 2 sits at progress 20.
	 */
	private static final int TILE_TIME_SCRUB_PROGRESS_SCALE = 10;

	private LayerDisplayModeComponentController mLayerDisplayModeUiController;

	protected WeatherInfo mWeatherData;
	
	
	

	/**
	 * Fraction of the portrait bar that collapses out of view; it is used only to derive
	 * mHeightAminationValue.
	 */
	private static final double MAP_CONTROL_BAR_HIDE_PART_PERCENTS = 0.65;

	/**
	 * Both casts need the host activity to implement the matching interface. Sizes are read here
	 * so they exist before any layout or click handler uses them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// this one for other per application entities
		mComponentsProvider = (BoatingAppComponentsProvider) activity;

		mAppearanceListener = (WeatherFragmentAppearanceListener) activity;

		mAnimationViewHeight = (int) getResources().getDimension(
				R.dimen.map_control_bar_height);
		mHeightAminationValue = (int) (mAnimationViewHeight * MAP_CONTROL_BAR_HIDE_PART_PERCENTS);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mAppearanceListener = null;
	}

	/**
	 * The callout fills the holder. The control bar stays disabled until onDismissGeoCalloutView,
	 * so its controls cannot change map state under the callout.
	 */
	@Override
	public boolean onShowGeoCalloutView(View view) {
		mMapGeoCalloutHolder.addView(view, mMapGeoCalloutLayoutParams);
		setMapControlBarEnable(false);
		return true;
	}

	/**
	 * Undoes the disabling done in onShowGeoCalloutView.
	 */
	@Override
	public void onDismissGeoCalloutView() {

		setMapControlBarEnable(true);
	}
	
	//call after map initialization - map is available
	@Override
	protected void onInitMapView(){
		// mMapAnimationView must be found first, because the legend, looping, collapse and
		// past/future setups look up their portrait views inside it.
		super.onInitMapView();
		
		
		mMapAnimationView = (ScrollView) mMapFragmentContent
				.findViewById(R.id.weather_bar_animation_view);

		initLegendToggle();
		initLoopingToggle();

		initMapControlBarCollapseBtn();
		initPastFutureToggle();
		initTilesTimeScrub();
		// Both time labels share one id, so each lookup is scoped to its own bar to get the
		// portrait and the landscape copy.
		mCurrentTileTimeText = (TextView) mMapFragmentContent.findViewById(
				R.id.map_control_bar).findViewById(
				R.id.map_control_bar_time_label);
		mCurrentTileTimeTextLandscape = (TextView) mMapFragmentContent
				.findViewById(R.id.map_control_bar_landscape).findViewById(
						R.id.map_control_bar_time_label);
		
		 // One shared parameter object sizes every callout view to fill the holder, centred.
		 mMapGeoCalloutLayoutParams  = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		
		
		 mMapGeoCalloutHolder = (FrameLayout) mMapFragmentContent.findViewById(R.id.wsi_map_geo_callout_holder);
		
		
		
		
		
	}
	
	/**
	 * Keeps the landscape bar reference; doCreateView sets it again from mMapFragmentContent.
	 */
	@Override
	protected void initializeContent( LayoutInflater inflater, View baseContentLayout) {
		super.initializeContent(inflater, baseContentLayout);
		
		mMapControlBarLandscape = baseContentLayout.findViewById(R.id.map_control_bar_landscape);
	}
	
	
	@Override
	protected int getZoomControllsViewGroupId() {
		return R.id.zoom_controls;
	}

	/**
	 * Touches every interactive control in both orientations; the scrub exists only once, in the
	 * landscape bar.
	 */
	private void setMapControlBarEnable(boolean enable) {
		mLegendToggleController.setEnabled(enable);
		mLoopingToggleController.setEnabled(enable);
		mMapControlBarCollapseBtn.setEnabled(enable);
		mLayerDisplayModeUiController.setEnabled(enable);
		mTilesTimeScrub.setEnabled(enable);
	}

	/**
	 * The same click listener goes on both legend buttons, and the controller keeps their selected
	 * states in step.
	 */
	private void initLegendToggle() {
		mLegendImage = (ImageView) mMapFragmentContent
				.findViewById(R.id.legend_image);

		View legendButtonPortrait = mMapAnimationView
				.findViewById(R.id.map_control_bar_legend_button);
		View legendButtonLandscape = mMapFragmentContent.findViewById(R.id.map_control_bar_landscape).findViewById(R.id.map_control_bar_legend_button);
		mLegendToggleController = new LegendToggleController(
				legendButtonPortrait, legendButtonLandscape);
		mLegendToggleController.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling happens first so isSelected below reports the new state; a newly shown
				// legend also reports a gamification action.
				mLegendToggleController.toogle();
				int legendViewVisibility = View.INVISIBLE;
				if (mLegendToggleController.isSelected()) {
					// View the map with the temperature key
					mWsiApp.getGamificationProvider().onAction(
							WSIGamificationAction.TURNING_ON_THE_KEY);
					legendViewVisibility = View.VISIBLE;
				}

				mLegendImage.setVisibility(legendViewVisibility);
			}
		});

	}

	/**
	 * Called from updateMapControlls on each fragment start. When the current layer has no legend,
	 * the toggle disappears and the image is hidden. Otherwise the unit-specific legend image is
	 * loaded and the saved preference, which defaults to hidden, decides both the toggle selection
	 * and the image visibility.
	 */
	private void updateLegendToggle() {
		WSIMapRasterLayerOverlaySettings layerSettings = this.mComponentsProvider
				.getSettingsManager().getSettings(
						WSIMapRasterLayerOverlaySettings.class);

		Layer currentLayer = layerSettings.getCurrentLayer();
		if (currentLayer == null || currentLayer.isShowLegend() == false) {
			mLegendToggleController.setVisibility(View.GONE);
			mLegendImage.setVisibility(View.INVISIBLE);
		} else {
			mLegendToggleController.setVisibility(View.VISIBLE);

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity()
							.getApplicationContext());
			int savedLegendViewVisibility = sharedPreferences.getInt(
					getResources().getString(
							R.string.map_legend_toggle_prefs_key),
					MAP_LEGEND_HIDE);

			int imageId = ResourceUtils.getDrawableResourceId(currentLayer
					.getLegendImageName(this.mComponentsProvider
							.getSettingsManager().getSettings(
									WSIMapMeasurementUnitsSettings.class)),
					this.mWsiApp, -1);

			// getDrawableResourceId returns the -1 default passed in when no drawable matches;
			// resource 0 then clears the image rather than leaving the previous layer's legend.
			if (imageId != -1) {
				mLegendImage.setImageResource(imageId);				
			} else {
				mLegendImage.setImageResource(0);
			}
			
			switch (savedLegendViewVisibility) {
			case MAP_LEGEND_HIDE:
				mLegendToggleController.setSelected(false);
				mLegendImage.setVisibility(View.INVISIBLE);
				break;
			case MAP_LEGEND_SHOW:
				mLegendToggleController.setSelected(true);
				mLegendImage.setVisibility(View.VISIBLE);
				break;
			// Any other stored value leaves the selection and visibility as they were.
			default:
				break;
			}

		}

	}

	/**
	 * Called from doStopFragment so the next updateLegendToggle can restore the choice; commit
	 * writes synchronously.
	 */
	private void saveLegendToggleState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getApplicationContext()).edit();
		editor.putInt(getResources().getString(
				R.string.map_legend_toggle_prefs_key),
				(mLegendToggleController.isSelected() ? MAP_LEGEND_SHOW
						: MAP_LEGEND_HIDE));
		editor.commit();

	}

	@Override
	public IApplicationScreenDetails getScreenDetails() {
		return ApplicationScreenDetails.MAP;
	}

	@Override
	protected void generateContentLayoutParams() {
		super.generateContentLayoutParams();
		// Places the map content below the top control bar in the parent RelativeLayout.
		this.mLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_controll_bar);
	}

	/**
	 * Update controls visibility according to current map capabilities
	 */
	private void updateMapControlls() {
		updateLegendToggle();
		updateLoopingButton();
		updatePastFutureButtons();
	}

	/**
	 * Selecting the toggle switches the current layer to LOOPING and reports PLAY, or PLAY_FUTURE
	 * when the time mode is FUTURE; deselecting switches it to STATIC. The scrub ignores touch
	 * while looping, so the user cannot drag frames during the animation.
	 */
	private void initLoopingToggle() {

		View loopingTogglePortrait = mMapAnimationView
				.findViewById(R.id.map_control_bar_loop_button);
		View loopingToggleLandscape = mMapFragmentContent.findViewById(R.id.map_control_bar_landscape).findViewById(R.id.map_control_bar_loop_button);
		mLoopingToggleController = new LoopingToggleController(
				loopingTogglePortrait, loopingToggleLandscape);

		mLoopingToggleController.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoopingToggleController.toggle();
				final boolean isToggleSelected = mLoopingToggleController.isSelected();

				WSIMapRasterLayerOverlaySettings settings = mComponentsProvider
						.getSettingsManager().getSettings(
								WSIMapRasterLayerOverlaySettings.class);

			if (isToggleSelected) {
				settings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);			
				WSIGamificationAction action = WSIGamificationAction.PLAY;
				if (LayerTimeDisplayMode.FUTURE == settings.getCurrentLayerTimeDisplayMode()){
					action = WSIGamificationAction.PLAY_FUTURE;
				}
				mWsiApp.getGamificationProvider().onAction(action);
			}
			else {
				settings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);				
			}
			mTilesTimeScrub.setHandleTouch(!isToggleSelected);
		}
	});
	}

	/**
	 * The layout listener is registered before the orientation layout changes bar visibility, so
	 * the next layout pass sizes the map against the bar that is now shown.
	 */
	@Override
	protected void doStartFragment() {
		mMapFragmentContent.setVisibility(View.VISIBLE);
		mAppearanceListener.onWeatherFragmentAppeared(this);
		mMapFragmentContent.getViewTreeObserver().addOnGlobalLayoutListener(mMapHeightManager);
		layoutForScreenOrientation(getResources().getConfiguration().orientation);
		updateMapControlls();
	}

	@Override
	protected void doStopFragment() {
		// Removing the listener stops map resizing while the content is hidden.
		mMapFragmentContent.getViewTreeObserver().removeGlobalOnLayoutListener(mMapHeightManager);
		mMapFragmentContent.setVisibility(View.GONE);
		this.mAppearanceListener.onWeatherFragmentDisappeared(this);
		// Only the button state is cleared here; the layer display mode in settings is left
		// unchanged, and updateLoopingButton later reselects from the map's current mode.
		mLoopingToggleController.setSelected(false);
		saveLegendToggleState();
	}

	/**
	 * Runs on every global layout, but acts only when the content height changes, because setting
	 * the map's layout params causes another layout pass. In portrait the map gets the content
	 * height minus the bar height plus the collapsible part, so it reaches under the part that
	 * scrolls away; for example 1000 - 200 + 130 = 930. In landscape it subtracts the whole
	 * landscape bar height. The stored height is updated even when neither bar is shown, so that
	 * case is not retried until the height changes again.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mMapHeightManager = new ViewTreeObserver.OnGlobalLayoutListener() {
		private int mPrevFragmentViewHeight = 0;

		@Override
		public void onGlobalLayout() {
			int fragmentViewHeight = mMapFragmentContent.getHeight();
			// resize the map view only when the fragment height has changed
			if (mPrevFragmentViewHeight != fragmentViewHeight) {
				mPrevFragmentViewHeight = fragmentViewHeight;
				if (mMapControlBar.isShown()) {
					int mapControlBarHeight = getResources()
							.getDimensionPixelSize(
									R.dimen.map_control_bar_height);
					int mapViewHeight = fragmentViewHeight
							- mapControlBarHeight + mHeightAminationValue;
					if (AppConfigInfo.DEBUG) {
						Log.d(mTag, "onGlobalLayout ::  portrait orientation, "
								+ "fragment view height ["
								+ fragmentViewHeight
								+ "], map controls bar height ["
								+ mapControlBarHeight
								+ "], calculated map view height ["
								+ mapViewHeight + "]");
					}

					if (mMapView != null) {
						mMapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapViewHeight));
					}
					// Re-applies the portrait bar's scroll position, which a resize can reset.
					showBottomPortraitControlBar();
				} else if (mMapControlBarLandscape.isShown()) {

					int mapControlBarHeight = getResources()
							.getDimensionPixelSize(
									R.dimen.map_control_bar_landscape_height);

					int mapViewHeight = fragmentViewHeight
							- mapControlBarHeight;

					if (AppConfigInfo.DEBUG) {
						Log.d(mTag,
								"onGlobalLayout :: landscape orientation fragment view height ["
										+ fragmentViewHeight
										+ "], map controls bar height ["
										+ mapControlBarHeight
										+ "], calculated map view height ["
										+ mapViewHeight + "]");
					}
					if (mMapView != null) {
						mMapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mapViewHeight));
					}
				} else {
					if (AppConfigInfo.DEBUG) {
						Log.w(mTag,
								"onGlobalLayout :: none of map control bars is visible at the moment");
					}
				}
			}
		}

	};

	/**
	 * On release, integer division snaps the progress down to a whole frame; for example progress
	 * 37 becomes frame 3, the bar moves to 30, and the map shows frame 3. Drag progress is not
	 * forwarded while tracking.
	 */
	private void initTilesTimeScrub() {

		mTilesTimeScrub = (ControllableSeekBar) mMapFragmentContent.findViewById(R.id.map_control_bar_landscape)
				.findViewById(R.id.map_control_bar_time_scrub);

		mTilesTimeScrub
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// snap the scrub to a whole frame and show that frame
						int notScaledProgress = seekBar.getProgress()
								/ TILE_TIME_SCRUB_PROGRESS_SCALE;
						seekBar.setProgress(notScaledProgress
								* TILE_TIME_SCRUB_PROGRESS_SCALE);
						mWsiMap.setActiveRasterLayerTilesFrame(notScaledProgress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
	}

	/**
	 * The selected state of the button tracks whether the bar is scrolled back by
	 * mHeightAminationValue. Each click scrolls by that amount in one direction and records the
	 * target in mScrollPosition before the smooth scroll finishes, so a later
	 * showBottomPortraitControlBar can restore the same position.
	 */
	private void initMapControlBarCollapseBtn() {
		mMapControlBarCollapseBtn = mMapFragmentContent
				.findViewById(R.id.map_control_bar_hide_bar_btn);
		showBottomPortraitControlBar();
		mMapControlBarCollapseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMapControlBarCollapseBtn.isSelected()) {
					mScrollPosition = mMapAnimationView.getScrollY()
							+ mHeightAminationValue;
					mMapAnimationView.smoothScrollBy(0, mHeightAminationValue);
				} else {
					mScrollPosition = mMapAnimationView.getScrollY()
							- mHeightAminationValue;
					mMapAnimationView.smoothScrollBy(0, -mHeightAminationValue);
				}
				mMapControlBarCollapseBtn
						.setSelected(!mMapControlBarCollapseBtn.isSelected());
			}
		});

	}

	/**
	 * Both slider copies share one listener that snaps to an end on release: progress above half
	 * of the portrait max selects future, anything else past; with a max of 100, 51 goes to future
	 * and 50 to past. onProgressChanged keeps the latest progress, including programmatic
	 * setProgress calls. If the current layer cannot show future data, the mode is forced to PAST
	 * and the slider and its labels are hidden.
	 */
	private void initPastFutureToggle() {

		SeekBar pastFutureTogglePortrait = (SeekBar) mMapAnimationView
				.findViewById(R.id.map_control_bar_past_future_toogle);

		SeekBar pastFutureToggleLandscape = (SeekBar) mMapFragmentContent
				.findViewById(R.id.map_control_bar_landscape).findViewById(
						R.id.map_control_bar_past_future_toogle);
		mLayerDisplayModeUiController = new LayerDisplayModeComponentController(
				pastFutureTogglePortrait, pastFutureToggleLandscape);
		mLayerDisplayModeUiController.setToggleStateChangeListener(new SeekBar.OnSeekBarChangeListener() {
					private int progress;
					final int half = pastFutureTogglePortrait
							.getMax() / 2;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						this.progress = progress;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (progress > half) {
							mLayerDisplayModeUiController
									.switchedToFutureDisplayMode();
						} else {
							mLayerDisplayModeUiController
									.switchedToPastDisplayMode();
						}

					}
				});

		WSIMapRasterLayerOverlaySettings settings = mComponentsProvider
				.getSettingsManager().getSettings(
						WSIMapRasterLayerOverlaySettings.class);
        Layer currentLayer = settings.getCurrentLayer();
        if (currentLayer == null 
        		|| !LayerTimeDisplayMode.FUTURE.supported(currentLayer, settings)){
        	settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.PAST);
        	setDisplayModeComponentsVisibility(View.INVISIBLE);
        }

	}

	/**
	 * Hides or shows the sliders plus the past and future labels in both bars together, so no
	 * orientation shows labels without a slider.
	 */
	private void setDisplayModeComponentsVisibility(int visibility) {
		mLayerDisplayModeUiController.setVisibility(visibility);
		mMapAnimationView.findViewById(R.id.map_control_bar_future_label)
				.setVisibility(visibility);
		mMapAnimationView.findViewById(R.id.map_control_bar_past_label)
				.setVisibility(visibility);
		View landscapeOrientationView = mMapFragmentContent.findViewById(R.id.map_control_bar_landscape);
		landscapeOrientationView.findViewById(R.id.map_control_bar_future_label)
			.setVisibility(visibility);
		landscapeOrientationView
	                 .findViewById(R.id.map_control_bar_past_label)
	                 .setVisibility(visibility);
	}

	/**
	 * Posted so it runs after layout, when the ScrollView knows its scroll range. If collapsed, it
	 * restores mScrollPosition only when it differs. Otherwise it scrolls fully down. A second
	 * post reads the resulting scrollY, once the scroll has applied, so mScrollPosition matches
	 * what is on screen.
	 */
	private void showBottomPortraitControlBar() {
		mMapAnimationView.post(new Runnable() {
			public void run() {
				if (mMapControlBarCollapseBtn.isSelected()) {
					// Do nothing if bar position has not changed
					if (mScrollPosition != mMapAnimationView.getScrollY()) {
						mMapAnimationView.scrollTo(0, mScrollPosition);
					}
				} else {
					mMapAnimationView.fullScroll(ScrollView.FOCUS_DOWN);
				}
				mMapAnimationView.post(new Runnable() {
					public void run() {
						mScrollPosition = mMapAnimationView.getScrollY();
					}
				});
			}
		});
	}

	/**
	 * Selection follows mCurrentLayerDataDisplayMode, which
	 * onActiveRasterLayerDataDisplayModeChanged keeps current, rather than the settings. For
	 * layers without looping, the landscape scrub and the landscape time label are hidden too,
	 * while the portrait time label stays.
	 */
	private void updateLoopingButton() {
		WSIMapRasterLayerOverlaySettings layerSettings = mComponentsProvider
				.getSettingsManager().getSettings(
						WSIMapRasterLayerOverlaySettings.class);

		mLoopingToggleController
				.setSelected(WSIMapRasterLayerDataDisplayMode.LOOPING
						== mCurrentLayerDataDisplayMode);

		Layer currentLayer = layerSettings.getCurrentLayer();
		if (currentLayer == null || currentLayer.isShowLoop() == false) {
			mLoopingToggleController.setVisibility(View.GONE);

			mTilesTimeScrub.setVisibility(View.GONE);
			mCurrentTileTimeTextLandscape.setVisibility(View.GONE);
		} else {
			mLoopingToggleController.setVisibility(View.VISIBLE);

			mTilesTimeScrub.setVisibility(View.VISIBLE);
			mCurrentTileTimeTextLandscape.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Shows the past/future components only when the layer supports future data, then moves both
	 * sliders to the saved time mode; each switch also writes that mode back to settings.
	 */
	private void updatePastFutureButtons() {

		WSIMapRasterLayerOverlaySettings layerSettings = mComponentsProvider
				.getSettingsManager().getSettings(
						WSIMapRasterLayerOverlaySettings.class);

		Layer currentLayer = layerSettings.getCurrentLayer();

		if (currentLayer == null || !LayerTimeDisplayMode.FUTURE.supported(currentLayer, layerSettings)) {			
			setDisplayModeComponentsVisibility(View.INVISIBLE);
		} else {
			setDisplayModeComponentsVisibility(View.VISIBLE);
			
			switch (layerSettings.getCurrentLayerTimeDisplayMode()) {
			case PAST:
				mLayerDisplayModeUiController.switchedToPastDisplayMode();
				break;
			case FUTURE:
				mLayerDisplayModeUiController.switchedToFutureDisplayMode();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A zero timestamp shows the placeholder text; otherwise the time is formatted in the device
	 * time zone, with a 12 or 24 hour pattern picked by DateTimeHelper. The scrub is rescaled only
	 * when the frame count or the frame index differs from what it shows, so a snapped user
	 * position is not rewritten. For example 6 tiles at index 2 give a max of 50 and a progress of
	 * 20.
	 */
	@Override
	public void onActiveRasterLayerTilesFrameChanged(int tileIndex,
			int tilesCount, long tileTimestamp) {
		super.onActiveRasterLayerTilesFrameChanged(tileIndex, tilesCount,
				tileTimestamp);

		if (tileTimestamp != 0) {

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					DateTimeHelper
							.chooseFormat(R.string.map_tile_timestamp_pattern,
									R.string.map_tile_timestamp_pattern_h24,
									getActivity()));
			dateFormat.setTimeZone(TimeZone.getDefault());
			String formatedTime = dateFormat.format(new Date(tileTimestamp));
			mCurrentTileTimeText.setText(formatedTime);
			mCurrentTileTimeTextLandscape.setText(formatedTime);
		} else {
			mCurrentTileTimeText.setText(R.string.no_current_time_text);
			mCurrentTileTimeTextLandscape.setText(R.string.no_current_time_text);
		}

		if (tilesCount - 1 != mTilesTimeScrub.getMax()
				/ TILE_TIME_SCRUB_PROGRESS_SCALE
				|| tileIndex != mTilesTimeScrub.getProgress()
						/ TILE_TIME_SCRUB_PROGRESS_SCALE) {
			mTilesTimeScrub.setMax((tilesCount - 1)
					* TILE_TIME_SCRUB_PROGRESS_SCALE);
			mTilesTimeScrub.setProgress(tileIndex
					* TILE_TIME_SCRUB_PROGRESS_SCALE);
		}
	}

	/**
	 * Refreshes the looping button after the base class handles the mode change.
	 */
	@Override
	public void onActiveRasterLayerDataDisplayModeChanged(
			WSIMapRasterLayerDataDisplayMode layerDataDisplayMode) {
		super.onActiveRasterLayerDataDisplayModeChanged(layerDataDisplayMode);
		updateLoopingButton();
	}

	/**
	 * Makes the map payload stub visible the first time, before the base class builds the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == mMapFragmentContent) {
			getActivity().findViewById(R.id.map_payload_stub).setVisibility(
					View.VISIBLE);

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.doCreateView(inflater, container, savedInstanceState);
		// Captures the landscape bar as soon as the content view exists, before any orientation
		// layout uses it.
		this.mMapControlBarLandscape = mMapFragmentContent
				.findViewById(R.id.map_control_bar_landscape);
		return v;
	}

	/**
	 * The adapter is built before the base initialisation, so getWeatherViewAdapter returns it
	 * from then on; building it also sets mMapControlBar, which the layout listener and the
	 * orientation layout need.
	 */
	@Override
	protected void onPreMapViewInit() {
		mWeatherViewAdapter = initWeatherViewAdapter();
		super.onPreMapViewInit();
	}

	@Override
	protected int getMapFragmentContentViewId() {
		return R.id.map_fragment_content;
	}
	
	/**
	 * The portrait control bar is taken from inside the animation ScrollView and doubles as the
	 * weather bar, which MapWeatherBarAdapter fills using the skin from settings.
	 */
	private WeatherViewAdapter initWeatherViewAdapter() {
		this.mMapControlBar = mMapFragmentContent.findViewById(
				R.id.weather_bar_animation_view).findViewById(
				R.id.map_control_bar);

		WSIAppSettingsManager settingsManager = mComponentsProvider
				.getSettingsManager();

		BoatingAppSkinSettings skinSettings = settingsManager
				.getSettings(BoatingAppSkinSettings.class);

		WeatherViewAdapter adapter = new MapWeatherBarAdapter(
				settingsManager, mMapControlBar,
				skinSettings.getMapWeatherBarSkin());
		return adapter;
	}

	/**
	 * Re-applies the bar layout for the new orientation on rotations that reach this fragment.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layoutForScreenOrientation(newConfig.orientation);
	}

	@Override
	public WeatherViewAdapter getWeatherViewAdapter() {
		return mWeatherViewAdapter;
	}

	/**
	 * Stores the latest data and pushes it into the weather bar; the adapter must exist, so this
	 * must come after onPreMapViewInit.
	 */
	@Override
	public void onWeatherDataUpdated(WeatherInfo weatherData) {
		if (AppConfigInfo.DEBUG) {
			Log.d(mTag, "onWeatherDataUpdated");
		}
		mWeatherData = weatherData;
		getWeatherViewAdapter().update(weatherData,
				mComponentsProvider.getSettingsManager());
	}

	/**
	 * Shows exactly one control bar and pads the callout holder's bottom by that bar's height so
	 * callouts stay clear of it. In portrait it also restores the bar's scroll position and clears
	 * the legend padding; in landscape the legend gets right padding instead. Any other
	 * orientation value leaves the layout unchanged.
	 */
	private void layoutForScreenOrientation(int screenOrientation) {
		switch (screenOrientation) {
		case Configuration.ORIENTATION_PORTRAIT: {
			if (AppConfigInfo.DEBUG) {
				Log.d(mTag,
						"layoutForScreenOrientation :: ORIENTATION_PORTRAIT");
			}
			mMapControlBar.setVisibility(View.VISIBLE);

			mMapControlBarLandscape.setVisibility(View.GONE);
			mLegendImage.setPadding(0, 0, 0, 0);
			showBottomPortraitControlBar();

			mMapGeoCalloutHolder.setPadding(
					0,
					0,
					0,
					getResources().getDimensionPixelSize(
							R.dimen.map_control_bar_height));
		}

			break;
		case Configuration.ORIENTATION_LANDSCAPE: {

			if (AppConfigInfo.DEBUG) {
				Log.d(mTag,
						"layoutForScreenOrientation :: ORIENTATION_LANDSCAPE");
			}

			mMapControlBar.setVisibility(View.GONE);
			mMapControlBarLandscape.setVisibility(View.VISIBLE);
			mLegendImage.setPadding(
					0,
					0,
					getResources().getDimensionPixelSize(
							R.dimen.map_screen_landscape_legend_padding_right),
					0);

			mMapGeoCalloutHolder.setPadding(
					0,
					0,
					0,
					getResources().getDimensionPixelSize(
							R.dimen.map_control_bar_landscape_height));

		}

			break;
		default:
			break;
		}
	}

	/**
	 * Forwards each call to both legend buttons; isSelected reads only the portrait button, which
	 * is correct because setSelected always updates both.
	 */
	private class LegendToggleController {

		private View legendButtonPortrait;
		private View legendButtonLandscape;

		private LegendToggleController(View legendButtonPortrait,
				View legendButtonLandscape) {
			this.legendButtonPortrait = legendButtonPortrait;
			this.legendButtonLandscape = legendButtonLandscape;
		}

		public void setEnabled(boolean enable) {
			legendButtonPortrait.setEnabled(enable);
			legendButtonLandscape.setEnabled(enable);

		}

		public void toogle() {
			setSelected(!isSelected());
		}

		private void setOnClickListener(View.OnClickListener listener) {
			legendButtonPortrait.setOnClickListener(listener);
			legendButtonLandscape.setOnClickListener(listener);
		}

		private void setVisibility(int visibility) {
			legendButtonPortrait.setVisibility(visibility);
			legendButtonLandscape.setVisibility(visibility);
		}

		private void setSelected(boolean selected) {
			legendButtonPortrait.setSelected(selected);
			legendButtonLandscape.setSelected(selected);
		}

		private boolean isSelected() {
			return legendButtonPortrait.isSelected();
		}

	}

	/**
	 * Same mirroring as LegendToggleController, for the two looping buttons; isSelected reads the
	 * portrait button.
	 */
	private class LoopingToggleController {

		private View loopingTogglePortrait;
		private View loopingToggleLandscape;

		private LoopingToggleController(View loopingTogglePortrait,
				View loopingToggleLandscape) {
			this.loopingTogglePortrait = loopingTogglePortrait;
			this.loopingToggleLandscape = loopingToggleLandscape;
		}

		public void setEnabled(boolean enable) {
			loopingTogglePortrait.setEnabled(enable);
			loopingToggleLandscape.setEnabled(enable);
		}

		public void toggle() {
			setSelected(!isSelected());
		}

		private void setOnClickListener(View.OnClickListener listener) {
			loopingTogglePortrait.setOnClickListener(listener);
			loopingToggleLandscape.setOnClickListener(listener);
		}

		private void setSelected(boolean isSelected) {
			loopingTogglePortrait.setSelected(isSelected);
			loopingToggleLandscape.setSelected(isSelected);
		}

		private boolean isSelected() {
			return loopingTogglePortrait.isSelected();
		}

		private void setVisibility(int visibility) {
			loopingTogglePortrait.setVisibility(visibility);
			loopingToggleLandscape.setVisibility(visibility);
		}
	}

	/**
	 * Uses the raw seek bars for enabling and listeners, and one LayerDisplayModeToggleController
	 * per bar for mode switches; a switch therefore writes the same time mode to settings once for
	 * each bar.
	 */
	private class LayerDisplayModeComponentController {

		private LayerDisplayModeToggleController pastFuturePortraitController = null;
		private LayerDisplayModeToggleController pastFutureLandscapeController = null;

		private SeekBar portraitToggle;
		private SeekBar landscapeToggle;

		private LayerDisplayModeComponentController(SeekBar portraitMode,
				SeekBar landscapeMode) {
			this.portraitToggle = portraitMode;
			this.landscapeToggle = landscapeMode;
			this.pastFuturePortraitController = new LayerDisplayModeToggleController(
					portraitMode);
			this.pastFutureLandscapeController = new LayerDisplayModeToggleController(
					landscapeMode);

		}

		public void setEnabled(boolean enabled) {
			portraitToggle.setEnabled(enabled);
			landscapeToggle.setEnabled(enabled);
		}

		private void setToggleStateChangeListener(
				SeekBar.OnSeekBarChangeListener listener) {
			portraitToggle.setOnSeekBarChangeListener(listener);
			landscapeToggle.setOnSeekBarChangeListener(listener);
		}

		private void switchedToPastDisplayMode() {
			pastFuturePortraitController.switchedToPastDisplayMode();
			pastFutureLandscapeController.switchedToPastDisplayMode();
		}

		private void switchedToFutureDisplayMode() {
			pastFuturePortraitController.switchedToFutureDisplayMode();
			pastFutureLandscapeController.switchedToFutureDisplayMode();
		}

		private void setVisibility(int visibility) {
			pastFuturePortraitController.setVisibility(visibility);
			pastFutureLandscapeController.setVisibility(visibility);
		}

	}

	/**
	 * Fetches the raster layer settings through the outer fragment's provider when constructed, so
	 * it must be created after onAttach. Past is shown as progress 0 and future as the seek bar's
	 * max, and each switch moves the bar and then stores the mode.
	 */
	private class LayerDisplayModeToggleController {
		private WSIMapRasterLayerOverlaySettings settings = mComponentsProvider
				.getSettingsManager().getSettings(
						WSIMapRasterLayerOverlaySettings.class);
		private SeekBar pastDisplayModeToggle;

		private LayerDisplayModeToggleController(SeekBar pastDisplayModeToggle) {
			this.pastDisplayModeToggle = pastDisplayModeToggle;
		}

		private void switchedToPastDisplayMode() {
			enablePastDisplayMode();
		}

		private void switchedToFutureDisplayMode() {
			enableFutureDisplayMode();
		}

		private void pastDisplayModeSelected() {
			pastDisplayModeToggle.setProgress(0);
		}

		private void futureDisplayModeSelected() {
			pastDisplayModeToggle
					.setProgress(pastDisplayModeToggle.getMax());
		}

		private void enableFutureDisplayMode() {
			futureDisplayModeSelected();
			settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.FUTURE);
		}

		private void enablePastDisplayMode() {
			pastDisplayModeSelected();
			settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.PAST);
		}

		private void setVisibility(int visibility) {
			pastDisplayModeToggle.setVisibility(visibility);
		}
	}

}
