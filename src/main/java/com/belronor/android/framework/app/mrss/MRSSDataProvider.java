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
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.mrss.WSIAppMrssSettings;
import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.exception.ConnectionException;
import com.brightcove.mobile.mediaapi.model.Video;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

/**
 * Downloads the video feed (media RSS) the configuration names, with the thumbnails of its items,
 * so lists can show them at once.
 */
public class MRSSDataProvider extends RSSDataProvider {

	private static final String TAG = MRSSDataProvider.class.getSimpleName();

	private String mPosRefCode;

	/**
	 * Takes the feed's address, polling interval and position reference code from the settings.
	 */
	public void updateConfiguration(WSIAppMrssSettings settings) {
		synchronized (this) {
			mPosRefCode = settings.getPosRefCode();
		}
		updateConfiguration(settings.getMrssUrl(), settings.getPolling());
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

	@Override
	protected synchronized RSSParser createParser() {
		return new MRSSParser(mPosRefCode);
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
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG, "onFeedDownloaded :: can't download [" + thumbnail.getUrl() + "]", ce);
					}
				} catch (BitmapCorruptedException bce) {
					if (AppConfigInfo.DEBUG) {
						Log.e(TAG, "onFeedDownloaded :: can't read [" + thumbnail.getUrl() + "]", bce);
					}
				}
			}
		}
	}
}
