package com.belronor.android.framework.routes;

import java.util.List;

/**
 * Callbacks for the outcome of a routes request, one of the two per request.
 */
public interface InrixRoutesProviderDelegate {

	/**
	 * Is called on success routes data obtaining.
	 * @param routes list of {@link InrixRoute} instances for each route in server response 
	 */
	void onInrixRoutesObtained(final List<InrixRoute> routes);
	
	/**
	 * Is called on unsuccessful routes data obtaining.
	 * @param error {@link InrixRoutesAPIError} instance.
	 */
	void onInrixRoutesObtainFailed(final InrixRoutesAPIError error);
}
