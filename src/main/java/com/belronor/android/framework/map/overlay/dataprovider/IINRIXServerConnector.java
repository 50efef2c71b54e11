/*
 * Extends the generic server connector with a lookup of an auth token from map settings.
 * INRIXOverlayDataProvider stores this token in its request Bundle.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public interface IINRIXServerConnector extends IOverlayDataProviderServerConnector {

    String getAuthToken(WSIMapSettingsManager mapSettingsManager) 
            throws XmlParseException, ConnectionException; 

}
