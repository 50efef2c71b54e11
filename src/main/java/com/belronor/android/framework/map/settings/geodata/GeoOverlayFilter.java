/*
 * Holds the limits used to test storm cells: a maximum height and a validity time window given by
 * since and upto. The filter method reports whether a cell falls outside these limits. The filter
 * can travel between Android components as a Parcelable, writing and reading its fields in the
 * same fixed order.
 */
package com.belronor.android.framework.map.settings.geodata;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.map.overlay.geodata.model.StormCell;

import java.util.Date;

/**
 * 
 * Class representation of filters for cell overlay dataprovider
 * 
 * @supplierCardinality 0..* 1 numbered 1
 * @navigation aggregated
 */
public class GeoOverlayFilter implements Parcelable {

	/**
	 * maximum cell height
	 */
	private int height;

	private Date since;
	
	private Date upto;

	public GeoOverlayFilter() {
	}

	/**
	 * Returns true when the cell is taller than the height limit, or when its valid time is at or
	 * before since, or at or after upto. With height 10, a cell of height 12 returns true whatever
	 * its time. Both dates must be set before this is called.
	 */
	public boolean filter(StormCell cell) {
		
		return cell.getHeight() > this.height
				|| !cell.getValidTime().after(since)
				|| !cell.getValidTime().before(upto);
	}

	/**
	 * @param since the since to set
	 */
	public void setSince(Date since) {
		this.since = since;
	}

	/**
	 * @param upto the upto to set
	 */
	public void setUpto(Date upto) {
		this.upto = upto;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "GeoOverlayFilter [since=" + since + ", upto=" + upto
				+ ", height=" + height + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (since, upto, height) must match the read order in the private
		// Parcel constructor.
		dest.writeLong(since.getTime());
		dest.writeLong(upto.getTime());
		dest.writeInt(height);	
	}

	public static final Parcelable.Creator<GeoOverlayFilter> CREATOR = new Parcelable.Creator<GeoOverlayFilter>() {
		public GeoOverlayFilter createFromParcel(Parcel in) {
			return new GeoOverlayFilter(in);
		}

		public GeoOverlayFilter[] newArray(int size) {
			return new GeoOverlayFilter[size];
		}
	};

	/**
	 * Rebuilds the filter from the longs and the int written by writeToParcel, in the same order.
	 */
	private GeoOverlayFilter(Parcel in) {
		since = new Date(in.readLong());
		upto = new Date(in.readLong());
		height = in.readInt();
	}
}
