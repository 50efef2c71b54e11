// Stand-in for the Brightcove Media API SDK's com.brightcove.mobile.mediaapi.model.Rendition: one
// encoding of a video. Only the members the app calls, and setters to fill it.
package com.brightcove.mobile.mediaapi.model;

public class Rendition {

	/** The codec a rendition is encoded with. */
	public enum VideoCodec {
		UNDEFINED, SORENSON, ON2, H264
	}

	private String mUrl;
	private int mEncodingRate;
	private VideoCodec mVideoCodec = VideoCodec.UNDEFINED;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/** Bits per second. */
	public int getEncodingRate() {
		return mEncodingRate;
	}

	public void setEncodingRate(int encodingRate) {
		mEncodingRate = encodingRate;
	}

	public VideoCodec getVideoCodec() {
		return mVideoCodec;
	}

	public void setVideoCodec(VideoCodec videoCodec) {
		mVideoCodec = videoCodec;
	}
}
