package com.belronor.android.framework.app.mrss.brightcove;

import com.belronor.android.framework.app.mrss.MRSSItem;

/**
 * An item of a Brightcove media RSS feed, which names its video by the Brightcove title ID
 * (bc:titleid) so a rendition can be chosen for playing.
 */
public class BrightcoveMRSSItem extends MRSSItem {

	private long mTitleId;

	/**
	 * @return the Brightcove video ID; 0 when the item gave none
	 */
	public long getTitleId() {
		return mTitleId;
	}

	public void setTitleId(long titleId) {
		mTitleId = titleId;
	}
}
