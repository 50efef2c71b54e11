// Stand-in for the MADS ad SDK's com.mads.sdk.AdRequest: the parameters of one banner request.
// Only the members the app calls.
package com.mads.sdk;

public class AdRequest {

	private String mType;
	private String mPublisherId;
	private String mSecret;

	/** "live" or "test". */
	public void setType(String type) {
		mType = type;
	}

	public void setPublisherId(String publisherId) {
		mPublisherId = publisherId;
	}

	public void setSecret(String secret) {
		mSecret = secret;
	}
}
