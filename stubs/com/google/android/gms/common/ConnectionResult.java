// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the status codes
// of a Play services check. Only the members the app calls.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
