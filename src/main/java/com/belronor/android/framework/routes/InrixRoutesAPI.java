/*
 * Static entry point that refreshes the routes debug flag from the app's ApplicationInfo and then
 * returns a new routes provider.
 */
package com.belronor.android.framework.routes;

import android.content.Context;

public class InrixRoutesAPI {
	
	private InrixRoutesAPI() {
		// Empty constructor.
	}
	
	public static InrixRoutesProvider getInrixRoutesProvider(final Context context) {		
		// Same as the two-argument form with a null vendor id.
		return getInrixRoutesProvider(context, null);
	}
	
	public static InrixRoutesProvider getInrixRoutesProvider(final Context context, final String inrixVendorId) {
		
		// Runs before the provider exists, so any debug logging the provider's tasks do already
		// sees the updated state.
		RoutesConfigInfo.updateDebugState(context.getApplicationInfo());	
		
		return new InrixRoutesProviderImpl(context, inrixVendorId);	
	}
}
