/*
 * Adds to an RSS item the first video, the first thumbnail and the keywords text that the media
 * RSS parser finds. The setters are package-private, so only classes in this package fill them in.
 */
package com.belronor.android.framework.app.mrss;

import com.belronor.android.framework.app.rss.RSSItem;

/**
 * An item of a media RSS feed: an RSS item with its video, thumbnail and keywords.
 */
public class MRSSItem extends RSSItem {

	private MRSSContent mContent;
	private MRSSThumbnail mThumbnail;
	private String mKeywords = "";

	/**
	 * @return the video, or null when the item has none
	 */
	public MRSSContent getContent() {
		return mContent;
	}

	void setContent(MRSSContent content) {
		mContent = content;
	}

	/**
	 * @return the thumbnail, or null when the item has none
	 */
	public MRSSThumbnail getThumbnail() {
		return mThumbnail;
	}

	void setThumbnail(MRSSThumbnail thumbnail) {
		mThumbnail = thumbnail;
	}

	/**
	 * @return the media:keywords text in lower case ("" when none), so a lower-case word can be
	 *         looked for in it
	 */
	public String getKeywords() {
		return mKeywords;
	}

	void setKeywords(String keywords) {
		// Null becomes "", so getKeywords never returns null. For example, "Storm, Rain" is stored
		// as "storm, rain".
		mKeywords = keywords == null ? "" : keywords.toLowerCase();
	}
}
