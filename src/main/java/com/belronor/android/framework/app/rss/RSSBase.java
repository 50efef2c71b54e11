/*
 * A plain holder for the fields that an RSS channel and its items share, filled in by the parser
 * through the setters. Categories accumulate with each addCategory and have no getter here. The
 * title has no getter either and is read only through toString.
 */
package com.belronor.android.framework.app.rss;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * What a feed and its items have alike: a title, a description, a link, a publication date and
 * categories. toString() gives the title, which is what lists of items show.
 */
public class RSSBase {

	private String mTitle;
	private String mDescription;
	/** The link element's text; set with setLink and read with getUrl. */
	private String mUrl;
	private Date mPubDate;
	/**
	 * Duplicates are kept, since addCategory appends without checking.
	 */
	private final List<String> mCategories = new LinkedList<String>();

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * @return the description, or null when the element was missing or held only whitespace
	 */
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * @return the address of the page the feed or item links to
	 */
	public String getUrl() {
		return mUrl;
	}

	public void setLink(String link) {
		mUrl = link;
	}

	/**
	 * @return the publication date, or null when it was missing
	 */
	public Date getPubDate() {
		return mPubDate;
	}

	public void setPubDate(Date pubDate) {
		mPubDate = pubDate;
	}

	public void addCategory(String category) {
		mCategories.add(category);
	}

	/**
	 * @return the title, or "" when it was missing
	 */
	@Override
	public String toString() {
		return mTitle == null ? "" : mTitle;
	}
}
