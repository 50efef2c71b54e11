// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdSize: the size of a banner
// in dp. Only the members the app calls.
package com.google.android.gms.ads;

public final class AdSize {

	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
