/*
 * Holds immutable fill and outline settings for drawing a polygon overlay, and can be passed
 * through an Android Parcel. writeToParcel writes five ints in field order, with each boolean
 * stored as 1 or 0. The private Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.belronor.android.framework.map.settings.geodata;

import android.os.Parcel;
import android.os.Parcelable;

public class PolygonOverlayStyle implements Parcelable
{
	public static final Parcelable.Creator<PolygonOverlayStyle> CREATOR = new Parcelable.Creator<PolygonOverlayStyle>()
	{
        public PolygonOverlayStyle[] newArray( int size )
        {
            return new PolygonOverlayStyle[ size ];
        }

        public PolygonOverlayStyle createFromParcel( Parcel source )
        {
            return new PolygonOverlayStyle( source );
        }
    };

	
	public final boolean drawFilled;
	public final boolean drawOutlined;
	public final int fillColor;
	public final int outlineColor;
	public final int outlineThickness;
	
	
	public PolygonOverlayStyle( boolean drawFilled, boolean drawOutlined, 
	                            int fillColor, int outlineColor, int outlineThickness )
	{
		this.drawFilled = drawFilled;
		this.drawOutlined = drawOutlined;
		this.fillColor = fillColor;
		this.outlineColor = outlineColor;
		this.outlineThickness = outlineThickness;
	}
	
	
	/**
	 * False only when both fill and outline are off. The colors and thickness play no part.
	 */
	public boolean isDrawable()
	{
		return drawFilled || drawOutlined;
	}


    /*
     * PARCELABLE
     */

    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The reads in the Parcel constructor must follow this exact write order. Adding or
        // reordering a field on one side alone shifts every later value.
        dest.writeInt( drawFilled ? 1 : 0 );
        dest.writeInt( drawOutlined ? 1 : 0 );
        dest.writeInt( fillColor );
        dest.writeInt( outlineColor );
        dest.writeInt( outlineThickness );
    }


    private PolygonOverlayStyle( Parcel source )
    {
        // Any value other than 1 reads as false.
        this.drawFilled = ( 1 == source.readInt() );
        this.drawOutlined = ( 1 == source.readInt() );
        this.fillColor = source.readInt();
        this.outlineColor = source.readInt();
        this.outlineThickness = source.readInt();
    }
}
