package com.belronor.android.framework.map;

/**
 * {@link WSIMapLayerDefinitionProvider} visible to the app packages.
 */
public interface WSIAppMapLayerDefinitionProvider extends WSIMapLayerDefinitionProvider {
}
