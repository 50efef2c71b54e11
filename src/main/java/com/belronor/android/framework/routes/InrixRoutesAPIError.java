/*
 * Failure reasons a routes request can report to its delegate.
 */
package com.belronor.android.framework.routes;

public enum InrixRoutesAPIError {
	
	FAILED_TO_GET_DATA_FROM_SERVER,
	NO_NETWORK_CONNECTION_AVAILABLE;
}
