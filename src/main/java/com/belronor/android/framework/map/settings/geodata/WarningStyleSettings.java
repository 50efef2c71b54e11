/*
 * Looks up a warning selector's polygon style in WnWStyleHolder, or returns its default style when
 * none is stored.
 */
package com.belronor.android.framework.map.settings.geodata;

public class WarningStyleSettings
{
    public PolygonOverlayStyle getStyle( WarningTypeSelector selector )
    {
        PolygonOverlayStyle style = WnWStyleHolder.styles.get( selector );
        return ( style != null ) ? style : WnWStyleHolder.defaultStyle;
    }

}
