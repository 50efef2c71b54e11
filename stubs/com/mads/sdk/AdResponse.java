// Stand-in for the MADS ad SDK's com.mads.sdk.AdResponse: the outcome of one banner request, with at
// most one of an image, a text or a tracking-pixel ad. Only the members the app calls; the ad kinds
// are nested here.
package com.mads.sdk;

public class AdResponse {

	/** Result of a request that failed. */
	public static final String RESULT_ERROR = "ERROR";
	/** Result of a request that was answered with no ad. */
	public static final String RESULT_NO_AD = "MADSNOAD";

	private final String mResult;

	AdResponse(String result) {
		mResult = result;
	}

	/** RESULT_ERROR, RESULT_NO_AD, or the kind of ad served. */
	public String getResult() {
		return mResult;
	}

	/**
	 * This and the two getters below always give null here, so a response never carries an ad; the
	 * SDK returns the ad that was served.
	 */
	public ImageAd getImageAd() {
		return null;
	}

	public TextAd getTextAd() {
		return null;
	}

	public TransparentPixelAd getTransparentPixelAd() {
		return null;
	}

	public static class ImageAd {

		private final String mUrl;
		private final ClickBehaviour mClickBehaviour;

		public ImageAd(String url, ClickBehaviour clickBehaviour) {
			mUrl = url;
			mClickBehaviour = clickBehaviour;
		}

		public String getUrl() {
			return mUrl;
		}

		public ClickBehaviour getClickBehaviour() {
			return mClickBehaviour;
		}
	}

	public static class TextAd {

		private final String mText;
		private final ClickBehaviour mClickBehaviour;

		public TextAd(String text, ClickBehaviour clickBehaviour) {
			mText = text;
			mClickBehaviour = clickBehaviour;
		}

		public String getText() {
			return mText;
		}

		public ClickBehaviour getClickBehaviour() {
			return mClickBehaviour;
		}
	}

	public static class TransparentPixelAd {

		private final String mPixelUrl;

		public TransparentPixelAd(String pixelUrl) {
			mPixelUrl = pixelUrl;
		}

		public String getPixelUrl() {
			return mPixelUrl;
		}
	}
}
