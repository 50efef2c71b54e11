// Stand-in for the MADS ad SDK's com.mads.sdk.ClickBehaviour: what tapping an ad does ("httpclick"
// opens getUrl(), "click2call" dials getProtocolWithUrl()). Only the members the app calls.
package com.mads.sdk;

public class ClickBehaviour {

	private final String mType;
	private final String mUrl;
	private final String mProtocol;

	public ClickBehaviour(String type, String protocol, String url) {
		mType = type;
		mProtocol = protocol;
		mUrl = url;
	}

	public String getType() {
		return mType;
	}

	public String getUrl() {
		return mUrl;
	}

	/** The URL prefixed with its protocol, for example "tel:5551234". */
	public String getProtocolWithUrl() {
		return (mProtocol != null) ? mProtocol + mUrl : mUrl;
	}
}
