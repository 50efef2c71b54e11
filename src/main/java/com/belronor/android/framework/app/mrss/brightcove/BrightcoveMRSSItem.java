/*
 * Adds to the media item a Brightcove title ID and the full list of media:content renditions. The
 * parser sets the title ID from bc:titleid and appends each media:content here, while the first
 * one also becomes the item's content.
 */
package com.belronor.android.framework.app.mrss.brightcove;

import com.belronor.android.framework.app.mrss.MRSSContent;
import com.belronor.android.framework.app.mrss.MRSSItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a Brightcove media RSS feed, which names its video by the Brightcove title ID
 * (bc:titleid) and lists each rendition of it as a media:content, so a rendition can be chosen
 * for playing.
 */
public class BrightcoveMRSSItem extends MRSSItem {

	private long mTitleId;
	/**
	 * getRenditions returns this live list, so callers see later additions and can change it.
	 */
	private final List<MRSSContent> mRenditions = new ArrayList<MRSSContent>();

	/**
	 * @return the Brightcove video ID; 0 when the item gave none
	 */
	public long getTitleId() {
		return mTitleId;
	}

	public void setTitleId(long titleId) {
		mTitleId = titleId;
	}

	/**
	 * @return every media:content of the item, in the feed's order
	 */
	public List<MRSSContent> getRenditions() {
		return mRenditions;
	}

	public void addRendition(MRSSContent rendition) {
		mRenditions.add(rendition);
	}
}
