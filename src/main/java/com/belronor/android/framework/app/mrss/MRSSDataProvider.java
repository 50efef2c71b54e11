/*
 * Extends RSSDataProvider for a media RSS feed: it supplies an MRSSParser and, after each
 * download, fetches every item's thumbnail bitmap and stores it on the item. findVideoById
 * converts a Brightcove item of the last delivered feed into a Brightcove Video with one Rendition
 * per media:content entry. The download and the feed returned by getFeed come from
 * RSSDataProvider; this class only adds its overrides.
 */
package com.belronor.android.framework.app.mrss;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.mrss.brightcove.BrightcoveMRSSItem;
import com.belronor.android.framework.app.rss.RSSDataProvider;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSParser;
import com.belronor.android.framework.app.settings.mrss.WSIAppMrssSettings;
import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.brightcove.mobile.mediaapi.model.Rendition;
import com.brightcove.mobile.mediaapi.model.Video;

import java.util.ArrayList;
import java.util.List;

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
	 * Finds the video among the Brightcove items of the feed delivered last: its renditions are the
	 * item's media:content elements (bit rates in kbps, encoding rates in bps).
	 *
	 * @return the video with its renditions, or null when no item of the feed has this ID
	 */
	public Video findVideoById(long titleId) {
		final RSSFeed feed = getFeed();
		if (feed == null) {
			return null;
		}
		// Items are scanned in feed order and the first Brightcove item with a matching title ID
		// wins; items of other types are skipped.
		for (RSSItem item : feed.getItems()) {
			if (item instanceof BrightcoveMRSSItem && ((BrightcoveMRSSItem) item).getTitleId() == titleId) {
				final List<Rendition> renditions = new ArrayList<Rendition>();
				for (MRSSContent content : ((BrightcoveMRSSItem) item).getRenditions()) {
					final Rendition rendition = new Rendition();
					rendition.setUrl(content.getUrl());
					// Kbps become bps: a bit rate of 800 gives an encoding rate of 800000, and a
					// missing bit rate (0) gives 0.
					rendition.setEncodingRate(content.getBitrate() * 1000);
					renditions.add(rendition);
				}
				// A new Video gets only the ID and renditions; its other fields keep their
				// defaults.
				final Video video = new Video();
				video.setId(titleId);
				video.setRenditions(renditions);
				return video;
			}
		}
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
			// Thumbnails are downloaded one after another on the calling thread, so a feed of N
			// items can make up to N requests before this returns.
			final MRSSThumbnail thumbnail = ((MRSSItem) item).getThumbnail();
			if (thumbnail != null && !TextUtils.isEmpty(thumbnail.getUrl())) {
				try {
					final Bitmap image = ServerConnectivityUtils.loadBitmap(thumbnail.getUrl());
					// A null bitmap leaves the thumbnail without an image, as a failed download
					// does.
					if (image != null) {
						// Built with the system resources, so the drawable takes the system
						// display density rather than the application's.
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
