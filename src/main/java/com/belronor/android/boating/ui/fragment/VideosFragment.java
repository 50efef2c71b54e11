/*
 * Shows a list of media RSS video items plus a separate video entry for the current location, and
 * opens any tapped item in an external player through an ACTION_VIEW intent. onStart registers the
 * fragment as a listener on the media RSS data provider and onStop removes it, so the three update
 * callbacks only arrive while the fragment is started. Those callbacks drive a progress indicator
 * keyed by one shared token, the empty-list label text, and the adapter contents. A failed update
 * shows a retry dialog whose positive button forces the provider to update again.
 * initializeContent must run before onStart, because onStart uses the provider and views it sets
 * up.
 */
package com.belronor.android.boating.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightcove.mobile.mediaapi.model.Rendition;
import com.brightcove.mobile.mediaapi.model.Video;
import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.boating.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.boating.utils.BoatingAppUtilConstants;
import com.belronor.android.framework.app.mrss.MRSSContent;
import com.belronor.android.framework.app.mrss.MRSSDataProvider;
import com.belronor.android.framework.app.mrss.MRSSItem;
import com.belronor.android.framework.app.mrss.MRSSThumbnail;
import com.belronor.android.framework.app.mrss.brightcove.BrightcoveMRSSItem;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSUpdateListener;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.mrss.WSIAppMrssSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.intellicast.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends BoatingAppFragment implements
		RSSUpdateListener {

	private static final String TAG = VideosFragment.class.getSimpleName();

	/**
	 * Token that identifies this screen's list download to the progress indicator controller; the
	 * same instance must be passed to start and stop so the calls pair up.
	 */
	private static final Object VIDEOS_LIST_DOWNLOAD_TASK = new Object();
	
	private ListView mVideoListView;
	private VideoItemAdapter mAdapter;

	private ViewGroup mYourVideoSectionView;

	private Toast mCannotPlayVideoToast;
	
	/**
	 * Last feed put into the adapter, compared by reference in onRSSUpdated so that a repeat
	 * delivery of the same feed object doesn't rebuild the list.
	 */
	private RSSFeed mFeed;

	private TextView mNotificationLabel;
	
	private MRSSDataProvider mMrssDataProvider;

	/**
	 * Kept so onStop can cancel the in-flight thumbnail download for the location video section.
	 */
	private DownloadImageTask  mYourForecastThumbnailDownloadTask = null;

	@Override
	protected int getScreenId() {
		return 5;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_videos_list;
	}

	@Override
	protected void initializeContent(LayoutInflater inflater, View content) {
		// The provider is set up last, but onStart depends on it, so all three steps must finish
		// before the fragment starts.
		initVideoListView(inflater, content);
		initYourVideoView(inflater, content);
		initMediaRSSDataProvider();
	}

	@Override
	protected void initDialogBuilders() {
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider).initDialogFragmentBuilders(getScreenId());
		mComponentsProvider.getNavigator().addDialogBuilder(
				createMediaRSSUpdateFailedDialogBuidler(), 10008, getScreenId());
	}

	@Override
	public void onStart() {
		super.onStart();
		mMrssDataProvider.registerListener(this);
		// Re-evaluated on every start because the current location, and with it the matching
		// video, can change while the fragment is stopped.
		updateYourVideo();
	}

	@Override
	public void onStop() {
		super.onStop();
		mMrssDataProvider.unregisterListener(VideosFragment.this);
		// Once the listener is removed no completion callback can stop the indicator, so it is
		// stopped here.
		mComponentsProvider.getProgressIndicatorController().stopProgress(
				VIDEOS_LIST_DOWNLOAD_TASK);
		
		if (mYourForecastThumbnailDownloadTask != null && !mYourForecastThumbnailDownloadTask.isCancelled()) {
			mYourForecastThumbnailDownloadTask.cancel(true);
			mYourForecastThumbnailDownloadTask = null;
		}
	}

	@Override
	protected int getViewForBackground() {
		return R.id.background_holder;
	}

	@Override
	protected void generateContentLayoutParams() {
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.addRule(RelativeLayout.BELOW, R.id.top_controll_bar);
	}

	@Override
	public IApplicationScreenDetails getScreenDetails() {
		return ApplicationScreenDetails.MRSS;
	}
	
	private void initVideoListView(LayoutInflater inflater, View content) {
		mVideoListView = (ListView)content.findViewById(R.id.video_screen_video_list);
		mVideoListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RSSItem rssItem = (RSSItem) mVideoListView.getItemAtPosition(position);
					playVideo(rssItem);
				}				
			}
		);
		// The android.R.id.empty label is shown whenever the adapter is empty, and the update
		// callbacks switch its text between loading and no-videos messages.
		mNotificationLabel = (TextView) content.findViewById(android.R.id.empty);
		mVideoListView.setEmptyView(mNotificationLabel);
		mAdapter = new VideoItemAdapter(getActivity());
		mVideoListView.setAdapter(mAdapter);
		// Cleared so that the first feed delivered after setup always fills the list.
		mFeed = null;
	}

	private void initYourVideoView(LayoutInflater inflater, View content) {
		mYourVideoSectionView = (ViewGroup) content
				.findViewById(R.id.video_screen_your_forecast);

		View yourVideoItem = mYourVideoSectionView
				.findViewById(R.id.video_screen_your_forecast_item);
		yourVideoItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up again at click time rather than reused from
				// updateYourVideo, so it matches the location at the moment of the tap; a null
				// result does nothing.
				MRSSItem yourVideo = mComponentsProvider
						.getSettingsManager()
						.getSettings(WSIAppMrssSettings.class)
						.getVideoForecastHolder()
						.getMRSSItemForLocation(
								mComponentsProvider.getLocationManager()
										.getCurrentLocation());

				if (yourVideo != null) {
					runPlayer(yourVideo.getUrl(), yourVideo.toString());
				}
			}
		});
		yourVideoItem
				.setBackgroundResource(R.drawable.white_list_panel_last_item_selector);
	}

	private void updateYourVideo() {
		MRSSItem yourVideo = mComponentsProvider.getSettingsManager()
				.getSettings(WSIAppMrssSettings.class)
				.getVideoForecastHolder()
				.getMRSSItemForLocation(
						mComponentsProvider.getLocationManager()
								.getCurrentLocation());
		// With no video for the current location, the whole section is hidden.
		if (yourVideo != null) {			
			mYourVideoSectionView.setVisibility(View.VISIBLE);
			ImageView videoThumbnailView = (ImageView) mYourVideoSectionView.findViewById(R.id.video_thumbnail);
			if(yourVideo.getThumbnail() != null) {
				// The thumbnail URL travels to the background task in the view's tag, which
				// doInBackground reads back.
				videoThumbnailView.setTag(yourVideo.getThumbnail().getUrl());
				mYourForecastThumbnailDownloadTask = new DownloadImageTask();
				mYourForecastThumbnailDownloadTask.execute(videoThumbnailView);
			} else {
				videoThumbnailView.setImageDrawable(null);
			}
			
			TextView descriptionTextView = (TextView) mYourVideoSectionView
					.findViewById(R.id.video_description_text);
			descriptionTextView.setText(yourVideo.toString());

			TextView dateTextView = (TextView) mYourVideoSectionView.findViewById(R.id.video_date_text);
			
			if(yourVideo.getPubDate() == null) {
				dateTextView.setText(BoatingAppUtilConstants.NO_DATA);
			} else {
				// DateTimeHelper picks between the two pattern resources, which gives 12- or
				// 24-hour formatting.
				SimpleDateFormat formatter = new SimpleDateFormat(
						DateTimeHelper.chooseFormat(R.string.videos_time_pattern, R.string.videos_time_pattern_24, getActivity()));

				dateTextView.setText(formatter.format(yourVideo.getPubDate()));
			}
		} else {
			mYourVideoSectionView.setVisibility(View.GONE);
		}
	}

	protected void playVideo(RSSItem item) {
		// Brightcove items are resolved through the provider to a video and then to one rendition;
		// all other items are cast to MRSSItem and play their content URL directly.
		if (item instanceof BrightcoveMRSSItem) {
			BrightcoveMRSSItem rssItem = (BrightcoveMRSSItem) item;
			Video video = mMrssDataProvider.findVideoById(rssItem.getTitleId());
			if (video != null) {
				Rendition chosenRendition = null;
				int chosenRenditionRateDistance = Integer.MAX_VALUE;
				
				List<Rendition> renditions = video.getRenditions();
				for (Rendition rendition : renditions) {
					final int curRateDistance = Math.abs(rendition.getEncodingRate()-320000);
					// Keeps the rendition whose encoding rate is closest to 320000. For example,
					// with rates 256000 and 400000 the distances are 64000 and 80000, so 256000
					// wins. Because the comparison is strict, the first rendition is kept on a
					// tie.
					if (chosenRendition == null || chosenRenditionRateDistance > curRateDistance) {
						chosenRendition = rendition; 
						chosenRenditionRateDistance = curRateDistance;
					}
				}

				// Stays null only when the video has no renditions, and then nothing plays.
				if (chosenRendition != null) {
					final String url = chosenRendition.getUrl();
					logVideoInfo(url,
							chosenRendition.getEncodingRate(),
							chosenRendition.getVideoCodec().toString());
					runPlayer(url, rssItem.toString());
				}
			}
		} else {
			MRSSItem rssItem = (MRSSItem) item;
			MRSSContent content = rssItem.getContent();
			if (content != null) {
				final String url = content.getUrl();
				logVideoInfo(url, content.getBitrate(), "unspecified");
				runPlayer(url, rssItem.toString());
			}	
		}
	}

	private void runPlayer(final String videoUrl, final String videoTitle) {
		// A null or empty URL is skipped silently, with no toast.
		if (!TextUtils.isEmpty(videoUrl)) {

			Uri uri = Uri.parse(videoUrl);
			try {
		         startActivity(new Intent(Intent.ACTION_VIEW)
		         		.setDataAndType(uri, "video/*"));
		     	// report video played
				mComponentsProvider.getAnalyticsProvider().onVideoPlayed(
						videoUrl, videoTitle);

			} catch (ActivityNotFoundException anfe) {
				if (AppConfigInfo.DEBUG) {
					Log.w(TAG,
							"Failed to start the video playback: "
									+ anfe.toString());
				}

				// Created once and reused, so repeated failures show the same toast instead of
				// stacking new ones.
				if (mCannotPlayVideoToast == null) {
					mCannotPlayVideoToast = Toast.makeText(getActivity(),
							R.string.unsupported_video_type,
							Toast.LENGTH_SHORT);
					mCannotPlayVideoToast.setGravity(Gravity.CENTER, 0, 0);
				}
				mCannotPlayVideoToast.show();
			}
		}
	}

	private void logVideoInfo(final String url, final int bitrate, final String codec) {
		if (AppConfigInfo.DEBUG) {
			Log.d(TAG, String.format(
					"Going to play video for URL %s (bitrate %d, codec %s)",
					url, bitrate, codec));
		}			
	}

	protected void initMediaRSSDataProvider() {
		mMrssDataProvider = mComponentsProvider.getMediaRSSDataProvider();
		mMrssDataProvider.updateConfiguration(
				mComponentsProvider.getSettingsManager().getSettings(WSIAppMrssSettings.class));
	}


	@Override
	public void onRSSUpdated(RSSFeed rssFeed) {
		mComponentsProvider.getProgressIndicatorController().stopProgress(VIDEOS_LIST_DOWNLOAD_TASK);
		mNotificationLabel.setText(R.string.no_available_videos);
		
		// Comparison is by reference; a new feed object is always reloaded even if its contents
		// are equal.
		if (mFeed != rssFeed) { // Not previously loaded
			mFeed = rssFeed;
			updateWithData(rssFeed);
		}
	}
	
	private void updateWithData(RSSFeed feed) {
		// The double cast reinterprets the feed's items as MRSSItem; a null feed leaves the list
		// empty after clearing.
		List<MRSSItem> mediaItems = feed != null ? (List<MRSSItem>) (List<?>) feed.getItems() : null;
		if (!mAdapter.isEmpty()) {
			mAdapter.clear();
		}
		if (mediaItems != null && !mediaItems.isEmpty()) {
			for (MRSSItem item : mediaItems) {
				mAdapter.add(item);
			}
		}
	}

	@Override
	public void onPreRSSUpdate() {
		// Dismisses the failure dialog left over from an earlier attempt before the new load
		// begins.
		mComponentsProvider.getNavigator().dismissDialog(10008);
		mNotificationLabel.setText(R.string.loading_video_list);
		mComponentsProvider.getProgressIndicatorController().startProgress(VIDEOS_LIST_DOWNLOAD_TASK);
	}

	@Override
	public void onRSSUpdateFailed() {
		showMediaRSSUpdatedFaildedDialog();
		mComponentsProvider.getProgressIndicatorController().stopProgress(VIDEOS_LIST_DOWNLOAD_TASK);
		mNotificationLabel.setText(R.string.no_available_videos);
	}

	private final View.OnClickListener mMRSSUpdateFailedDialogOnPositiveBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry: asks the provider to update again, which leads back into the update
			// callbacks.
			mMrssDataProvider.forceUdpate();
		}
	};
	
	private void showMediaRSSUpdatedFaildedDialog() {
		mComponentsProvider.getNavigator().showDialog(10008);
	}

	/**
	 * Registered in initDialogBuilders under the same id 10008 that
	 * showMediaRSSUpdatedFaildedDialog and onPreRSSUpdate use to show and dismiss it.
	 */
	private DialogFragmentBuilder createMediaRSSUpdateFailedDialogBuidler() {
		final AlertDialogFragmentBuilder errorDialogBuilder = DialogBuildersFactory
				.createAlertDialogFragmentBuilder(mWsiApp, mComponentsProvider.getNavigator(), 10008);

		errorDialogBuilder.setMessage(R.string.failed_get_available_videos);
		errorDialogBuilder.setCancelable(true);
		errorDialogBuilder.setPositiveButton(com.belronor.android.framework.R.string.button_retry,
				mMRSSUpdateFailedDialogOnPositiveBtnClickListener);
		errorDialogBuilder.setNegativeButton(com.belronor.android.framework.R.string.button_cancel, null);

		return errorDialogBuilder;
	}

	/**
	 * Loads the bitmap off the main thread from the URL stored in the view's tag, then sets it on
	 * the view in onPostExecute, which runs on the main thread.
	 */
	private class DownloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
		private ImageView mImageView = null;
		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			// Only the first view is used, and it is saved for onPostExecute.
			mImageView = imageViews[0]; 
			return ServiceUtils.loadBitmap((String)mImageView.getTag());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			mImageView.setImageBitmap(result);
		}
	}

	/**
	 * ArrayAdapter binds each item's toString into video_description_text; getView then adds the
	 * row background, the thumbnail and the date.
	 */
	class VideoItemAdapter extends ArrayAdapter<MRSSItem> {

		public VideoItemAdapter(Context context) {
			super(context, R.layout.video_list_item,
					R.id.video_description_text, new ArrayList<MRSSItem>());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter inflates or reuses the row and has already set the description
			// text.
			View v = super.getView(position, convertView, parent);
			MRSSItem item = getItem(position);
			
			v.setBackgroundDrawable(getItemSelector(position));
			final MRSSThumbnail thumbnail = item.getThumbnail();

			ImageView videoThumbnailView = (ImageView) v.findViewById(R.id.video_thumbnail);
			if (thumbnail != null) {
				// Uses the image held by the thumbnail object directly; list rows start no
				// download.
				videoThumbnailView.setImageDrawable(thumbnail.getImage());
			} else {
				// Cleared explicitly because a reused row could still show the previous item's
				// image.
				videoThumbnailView.setImageDrawable(null);
			}
			
			TextView dateTextView = (TextView) v.findViewById(R.id.video_date_text);
			if (item.getPubDate() == null) {
				dateTextView.setText(BoatingAppUtilConstants.NO_DATA);
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat(
						DateTimeHelper.chooseFormat(R.string.videos_time_pattern, R.string.videos_time_pattern_24, getActivity()));

				dateTextView.setText(formatter.format(item.getPubDate()));
			}

			return v;
		}
		
		/**
		 * Only the final row gets the last-item selector. For example, with a count of 3, position
		 * 2 uses it while positions 0 and 1 use the middle-item selector.
		 */
		private Drawable getItemSelector(int position) {
			int lastItem = (getCount() - 1);

			return position == lastItem ? 
				getContext().getResources().getDrawable(R.drawable.white_list_panel_last_item_selector) :
				getContext().getResources().getDrawable(R.drawable.white_list_panel_middle_item_selector);
		}
	}
}
