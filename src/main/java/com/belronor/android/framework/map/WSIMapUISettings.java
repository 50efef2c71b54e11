package com.belronor.android.framework.map;

/**
 * Gesture and "my location" button toggles for the map UI.
 */
public interface WSIMapUISettings {
    /**
     * Setting to set all (scroll, zoom) user gestures
     * <b>enabled</b> or <b>disabled</b>. Essentially, it's a
     * settings shortcut to call {@link #setZoomGesturesEnabled(boolean)} and
     * {@link #setScrollGesturesEnabled(boolean)} one by one.
     *
     * @param enabled Enable/Disable. <b>true</b> - gestures are enabled,
     *                otherwise - disabled.
     * @see WSIMapUISettings#setScrollGesturesEnabled(boolean)
     * @see WSIMapUISettings#setZoomGesturesEnabled(boolean)
     */
    void setAllGesturesEnabled(boolean enabled);

    /**
     * Toggle scroll gestures.
     *
     * @param enabled Enable/Disable. <b>true</b> - scroll gestures are enabled and
     *                will be available at run-time, otherwise - disabled.
     */
    void setScrollGesturesEnabled(boolean enabled);

    /**
     * Gets the flag identifying availability of scroll gestures at run-time.
     *
     * @return <b>true</b> - scroll gestures are available, otherwise -  disabled.
     */
    boolean isScrollGesturesEnabled();

    /**
     * Toggle zoom gestures.
     *
     * @param enabled Enable/Disable. <b>true</b> - zoom gestures are enabled and
     *                will be available at run-time, otherwise - disabled.
     */
    void setZoomGesturesEnabled(boolean enabled);

    /**
     * Gets the flag identifying availability of zoom gestures at run-time.
     *
     * @return <b>true</b> - zoom gestures are available, otherwise -  disabled.
     */
    boolean isZoomGesturesEnabled();

    /**
     * Setting to set the "my location" button enabled or disabled.
     *
     * @param enabled Enable/Disable. <b>true</b> - "my location" button is available
     *                at run-time, otherwise - disabled.
     */
    void setMyLocationButtonEnabled(boolean enabled);

    /**
     * Gets whether the "my location" button is enabled or disabled.
     *
     * @return <b>true</b> - "my location" button is available at run-time,
     * otherwise - disabled.
     */
    boolean isMyLocationButtonEnabled();
}
