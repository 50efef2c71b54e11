package com.belronor.android.framework.routes;

import android.os.Bundle;

/**
 * Requests routes and forwards results to a delegate, tied to the host activity lifecycle.
 */
public interface InrixRoutesProvider {
	
	/**
	 * Asynchronously gets Inrix routes data by provided <code>options</code>.
	 *@param options InrixRoutesRequestOptions object which contains settings
	 * required to get routes data.
	 */
	void getRoutesAsynchronous(InrixRoutesRequestOptions options);
	
	/**
	 * Receives results; a result arriving with no provider attached is kept by the task until one
	 * is.
	 */
	void setDelegate(InrixRoutesProviderDelegate delegate);
	
	 
	/**
	 * Is to be called from the activity's onCreate. It looks like:<br>
	 * {@code
	 * InrixRoutesProvider inrixRoutesProvider;
	 * 
	 * @Override
	 * protected void onCreate(Bundle savedInstanceState) {
	 *     ...
	 *     inrixRoutesProvider = InrixRoutesAPI.getInrixRoutesProvider(this);
	 *     inrixRoutesProvider.onCreate(savedInstanceState);
	 *     ...
	 * }}
	 * 
	 *@param savedInstanceState If the activity is being re-initialized after 
	 * previously being shut down then this Bundle contains the data it most 
	 * recently supplied in onSaveInstanceState(android.os.Bundle). Note: 
	 * Otherwise it is null.
	 */
	void onCreate(Bundle savedInstanceState);
	
	void onStart();
	
	void onResume();

	void onPause();
	
	void onStop();

	/**
	 * Is to be called from the activity's onSaveInstanceState. It looks like:<br>
	 * {@code
	 * InrixRoutesProvider inrixRoutesProvider;
	 * 
	 * @Override
	 * protected void onSaveInstanceState(Bundle outState) {
	 *     ...
	 *     inrixRoutesProvider.onSaveInstanceState(outState);
	 *     ...
	 * }}
	 * 
	 *@param outState Bundle in which to place your saved state.
	 */
	void onSaveInstanceState(Bundle outState);
	
	
	/**
	 * Is to be called from the activity's onDestroy. It looks like:<br>
	 * {@code
	 * InrixRoutesProvider inrixRoutesProvider;
	 * 
	 * @Override
	 * protected void onDestroy() {
	 *     ...
	 *     inrixRoutesProvider.onDestroy();
	 *     ...
	 * }}
	 */
	void onDestroy();
}
