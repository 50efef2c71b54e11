/*
 * Pairs a thumbnail address, fixed at construction, with an image set later through the
 * package-private setImage. The image stays null until a class in this package sets it.
 */
package com.belronor.android.framework.app.mrss;

import android.graphics.drawable.Drawable;

/**
 * A media:thumbnail element of a media RSS item: the image's address and, once the data provider
 * has downloaded it, the image.
 */
public class MRSSThumbnail {

	private final String mUrl;
	private Drawable mImage;

	public MRSSThumbnail(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * @return the downloaded image, or null when it was not downloaded
	 */
	public Drawable getImage() {
		return mImage;
	}

	void setImage(Drawable image) {
		mImage = image;
	}
}
