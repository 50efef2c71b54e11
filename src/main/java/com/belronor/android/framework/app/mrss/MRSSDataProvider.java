package com.belronor.android.framework.app.mrss;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSParser;
import com.belronor.android.framework.app.settings.mrss.WSIAppMrssSettings;
import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.brightcove.mobile.mediaapi.model.Video;

/**
 * Downloads the video feed (media RSS) the configuration names, with the thumbnails of its items,
 * so lists can show them at once.
 */
public class MRSSDataProvider extends RSSDataProvider {

	private static final String TAG = MRSSDataProvider.class.getSimpleName();

	/**
	 * Takes the feed's address from the settings. The configuration gives no polling interval for
	 * it, so the feed is downloaded once and again only when forced.
	 */
	public void updateConfiguration(WSIAppMrssSettings settings) {
		updateConfiguration(settings.getMrssFeedUrl(), null);
	}

	/**
	 * @return the Brightcove video with this ID, with its renditions, or null when it can't be
	 *         found
	 */
	public Video findVideoById(long titleId) {
		// Looking a video up goes through Brightcove's media API, which the application reaches
		// with no client of its own yet: no video is found until it does.
		return null;
	}

	/**
	 * The configured feed is the application's own, so all its items are kept.
	 */
	@Override
	protected RSSParser createParser() {
		return new MRSSParser(null);
	}

	@Override
	protected void onFeedDownloaded(RSSFeed feed) {
		if (feed == null) {
			return;
		}
		for (RSSItem item : feed.getItems()) {
			final MRSSThumbnail thumbnail = ((MRSSItem) item).getThumbnail();
			if (thumbnail != null && !TextUtils.isEmpty(thumbnail.getUrl())) {
				try {
					final Bitmap image = ServerConnectivityUtils.loadBitmap(thumbnail.getUrl());
					if (image != null) {
						thumbnail.setImage(new BitmapDrawable(Resources.getSystem(), image));
					}
				} catch (ConnectionException ce) {
					if (MapConfigInfo.DEBUG) {
						Log.e(TAG, "onFeedDownloaded :: can't download [" + thumbnail.getUrl() + "]", ce);
					}
				} catch (BitmapCorruptedException bce) {
					if (MapConfigInfo.DEBUG) {
						Log.e(TAG, "onFeedDownloaded :: can't read [" + thumbnail.getUrl() + "]", bce);
					}
				}
			}
		}
	}
}
