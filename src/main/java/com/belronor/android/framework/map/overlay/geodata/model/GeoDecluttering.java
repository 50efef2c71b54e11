/*
 * Groups geo objects into clusters and buckets them by zoom level through one GeoZArray, which
 * this object and every cluster share. prepareDeclutter walks the input once. It attaches each
 * object to the first existing cluster whose top lies closer than 64 pixels at zoom 1, or starts a
 * new cluster, then sorts each zoom level's list with ReverseComparator. getObjectsForZoomLevel
 * reads the lists that prepareDeclutter filled. Parceling writes and reads the count, class name,
 * array and clusters in one fixed order, and relinks each restored cluster to the restored array.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.ReverseComparator;
import com.belronor.android.framework.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GeoDecluttering implements Parcelable {

	/**
	 * This depth is passed to GeoZArray; getObjectsForZoomLevel clamps requested zoom levels above
	 * the array's max.
	 */
	private static final int MAX_ZOOM_LEVEL = 16;
	
	private GeoZArray mZArray = new GeoZArray(MAX_ZOOM_LEVEL);
	private	List<GeoCluster> mClusters = new ArrayList<GeoCluster>();
	
	private int mObjectsCount;
	private String mObjectsClassName;
	
	GeoDecluttering() {
		super();
	}

	/**
	 * Calling this again appends to the existing clusters and array rather than starting over. The
	 * class name is taken from the first object only; on an empty list it becomes UNKNOWN_NO_DATA
	 * and no clusters are made.
	 */
	void prepareDeclutter(final List<GeoObject> objects) {
		mObjectsCount = objects.size();
		mObjectsClassName = (mObjectsCount > 0) ? (objects.get(0).getClass().getSimpleName()) : "UNKNOWN_NO_DATA";
		for (final GeoObject object : objects) {
			GeoCluster cluster = findCluster(object);
			if (cluster == null) {
				mClusters.add(new GeoCluster(object, mZArray));
			} else {
				cluster.addGeoObject(object);
			}
		}
		// Sorting runs after the loop, so each level's order covers every object the loop added.
		final ReverseComparator<GeoObject> comparator = new ReverseComparator<GeoObject>();
		for (final List<GeoObject> z : mZArray.mArrayOfZLevels) {
			Collections.sort(z, comparator);
		}
	}
	
	List<GeoObject> getObjectsForZoomLevel(final int zoom) {
		// Example: with a max zoom of 16, a request for 18 reads level 16. Values at or below the
		// max are passed through unchanged.
		return mZArray.getGeoObjectsForZLevel(Math.min(zoom, mZArray.getMaxZoom()));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mClusters == null) ? 0 : mClusters.hashCode());
		result = prime * result + ((mObjectsClassName == null) ? 0 : mObjectsClassName.hashCode());
		result = prime * result + mObjectsCount;
		result = prime * result + ((mZArray != null) ? mZArray.hashCode() : 0) ;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final GeoDecluttering other = (GeoDecluttering) obj;
		if (mClusters == null) {
			if (other.mClusters != null)
				return false;
		} else if (!mClusters.equals(other.mClusters))
			return false;
		if (mObjectsClassName == null) {
			if (other.mObjectsClassName != null)
				return false;
		} else if (!mObjectsClassName.equals(other.mObjectsClassName))
			return false;
		if (mObjectsCount != other.mObjectsCount)
			return false;
		if (mZArray == null) {
			if (other.mZArray != null)
				return false;
		} else if (!mZArray.equals(other.mZArray))
			return false;
		return true;
	}

	private GeoCluster findCluster(final GeoObject object) {
		// Forces the object to zoom 1 before measuring, so distances are compared at that level;
		// this method does not restore the previous zoom. The first cluster in creation order
		// within 64 px wins, not the nearest one.
		object.setZoomLevel(1);
		for (GeoCluster cluster : mClusters) {
			if (ServiceUtils.calculatePixelDistance(object, cluster.getTop()) < 64) {
				return cluster;
			}
		}
		return null;
	}
	
	//Parcelable members
	public static final Parcelable.Creator<GeoDecluttering> CREATOR =
			new Parcelable.Creator<GeoDecluttering>() {
		
		@Override
		public GeoDecluttering[] newArray(int size) {
			return new GeoDecluttering[size];
		}
		
		@Override
		public GeoDecluttering createFromParcel(Parcel source) {
			return new GeoDecluttering(source);
		}
	};
	
	private GeoDecluttering(Parcel in) {
		mObjectsCount = in.readInt();
		mObjectsClassName = in.readString();
		// The array is read before the clusters, so each cluster is then pointed at this restored
		// GeoZArray, keeping the array shared as it is after prepareDeclutter.
		mZArray = (GeoZArray) in.readParcelable(getClass().getClassLoader());
		Parcelable[] array = in.readParcelableArray(getClass().getClassLoader());
		mClusters = new ArrayList<GeoCluster>(array.length);
		for (Parcelable parcelable : array) {
			GeoCluster object = (GeoCluster)parcelable;
			object.setZArray(mZArray);
			mClusters.add(object);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel in, int flags) {
		// The write order must match the Parcel constructor: count, class name, z array, clusters.
		in.writeInt(mObjectsCount);
		in.writeString(mObjectsClassName);
		in.writeParcelable(mZArray, flags);
		in.writeParcelableArray(mClusters.toArray(new Parcelable[mClusters.size()]), flags);
	}
}
