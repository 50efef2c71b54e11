/*
 * A single-point overlay item whose visible form is the string returned by getText.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Single point item drawn as text centred on its position.
 */
public interface TextGeoOverlayItem extends SinglePointGeoOverlayItem {

    String getText();

}
