/*
 * Holds the URL and bit rate of one media:content element; MRSSDataProvider turns each one into a
 * Brightcove rendition.
 */
package com.belronor.android.framework.app.mrss;

/**
 * A media:content element of a media RSS item: the address of the video and its bit rate.
 */
public class MRSSContent {

	private final String mUrl;
	private final int mBitrate;

	public MRSSContent(String url, int bitrate) {
		mUrl = url;
		mBitrate = bitrate;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * @return kilobits per second as the feed gives it; 0 when it gives none
	 */
	public int getBitrate() {
		return mBitrate;
	}
}
