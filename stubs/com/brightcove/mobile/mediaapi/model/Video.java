// Stand-in for the Brightcove Media API SDK's com.brightcove.mobile.mediaapi.model.Video: a video and
// its renditions. Only the members the app calls, and setters to fill it.
package com.brightcove.mobile.mediaapi.model;

import java.util.ArrayList;
import java.util.List;

public class Video {

	private long mId;
	private List<Rendition> mRenditions = new ArrayList<Rendition>();

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	/** Never null. */
	public List<Rendition> getRenditions() {
		return mRenditions;
	}

	public void setRenditions(List<Rendition> renditions) {
		mRenditions = (renditions != null) ? renditions : new ArrayList<Rendition>();
	}
}
