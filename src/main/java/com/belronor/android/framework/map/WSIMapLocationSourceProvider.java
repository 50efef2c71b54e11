/*
 * Declares a single accessor that returns a WSIMapLocationSource.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.location.model.WSIMapLocationSource;

public interface WSIMapLocationSourceProvider {
	WSIMapLocationSource getWSIMapLocationSource();
}
