package com.belronor.android.framework.app.rss;

/**
 * Follows the downloads of an RSS data provider; called on the main thread.
 */
public interface RSSUpdateListener {

	/**
	 * A download is starting.
	 */
	void onPreRSSUpdate();

	/**
	 * @param rssFeed the feed downloaded; the same object until the feed is downloaded again
	 */
	void onRSSUpdated(RSSFeed rssFeed);

	/**
	 * The download failed; the feed delivered before, if any, still stands.
	 */
	void onRSSUpdateFailed();
}
