/*
 * Marker interface adding no members to WSIAppComponentsProvider for this app.
 */
package com.belronor.android.boating.utils;

import com.belronor.android.framework.utils.WSIAppComponentsProvider;

public interface BoatingAppComponentsProvider extends WSIAppComponentsProvider {
}
