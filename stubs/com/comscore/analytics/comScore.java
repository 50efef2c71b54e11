// Stand-in for the comScore SDK's com.comscore.analytics.comScore (its static facade). It sends no
// pixel: it keeps the settings it is given and the starts it is told of, where the app can read them
// back.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

	private static Context sAppContext;
	private static String sPublisherSecret;
	private static String sCustomerC2;
	private static String sPixelURL;
	private static String sAppName;
	private static int sStartCount;
	private static String sLastStartedName;

	private comScore() {
	}

	public static synchronized void setAppContext(Context context) {
		sAppContext = context;
	}

	public static synchronized void setPublisherSecret(String publisherSecret) {
		sPublisherSecret = publisherSecret;
	}

	public static synchronized void setCustomerC2(String customerC2) {
		sCustomerC2 = customerC2;
	}

	public static synchronized void setPixelURL(String pixelURL) {
		sPixelURL = pixelURL;
	}

	public static synchronized void setAppName(String appName) {
		sAppName = appName;
	}

	/** Counts an application start, under the given name. */
	public static synchronized void Start(String name) {
		sStartCount++;
		sLastStartedName = name;
	}

	// ---- read-back of what was recorded ----

	public static synchronized String getPublisherSecret() {
		return sPublisherSecret;
	}

	public static synchronized String getCustomerC2() {
		return sCustomerC2;
	}

	public static synchronized String getPixelURL() {
		return sPixelURL;
	}

	public static synchronized String getAppName() {
		return sAppName;
	}

	public static synchronized int getStartCount() {
		return sStartCount;
	}

	public static synchronized String getLastStartedName() {
		return sLastStartedName;
	}
}
