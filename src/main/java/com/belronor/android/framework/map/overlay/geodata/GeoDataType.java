/*
 * Lists the kinds of geo overlay data and, for each, decides how its data is polled, how a callout
 * is titled, which loader fetches extra callout data and which provider builds the callout view.
 * It also creates the background action that fetches and caches a type's data. That action's file
 * lives in geo_data under the app cache directory, named from the type, overlay and category plus
 * a SHA-1 hex of the request URL. perform either reuses a file that is still fresh or loads
 * through the provider's GeoObjectsLoader, marshals the result into a parcel and writes it by
 * rename. It then prunes this overlay's expired files and exposes the path through
 * getRetrievedDataFilePath.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.dataprovider.GeoObjectsLoader;
import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Kind of data a geo overlay shows. The id is the OverlayID of an overlay in the configuration;
 * an id that names no type (0 is the GL wind overlay's) gives null from
 * {@link #getGeoDataTypeForId(int)}.
 */
public enum GeoDataType {

	/**
	 * The arguments are the id, whether the type depends on the visible area, and the callout
	 * title resource. LIGHTNING and HURRICANE pass 0: the first takes no callout, and the second
	 * is titled from its item.
	 */
	WEATHER_ALERT(1, false, R.string.ww_callout_title),
	STORM_CELL(2, false, R.string.geo_callout_stormcell_title),
	WEATHER_FRONT(3, false, R.string.geo_callout_pc_title),
	LIGHTNING(4, false, 0),
	HURRICANE(5, false, 0),
	TROPICAL_MODEL_TRACK(6, false, R.string.android_geo_callout_tropical_track_header),
	EARTHQUAKE(7, false, R.string.geo_callout_earthquake_title),
	/**
	 * TRAFFIC_INCIDENT and PWS are the only types polled per visible area.
	 */
	TRAFFIC_INCIDENT(8, true, R.string.geo_callout_traffic_incident_title),
	PWS(9, true, R.string.geo_callout_pws_title),
	EWSD_STORM_CELL(10, false, R.string.geo_callout_ewsd_title),
	BUOY(11, false, R.string.geo_callout_marine_observation_title),
	TIDE(12, false, R.string.geo_callout_tides_title),
	COASTAL(13, false, R.string.geo_callout_marine_forecast_title);

	private static final String TAG = GeoDataType.class.getSimpleName();

	/**
	 * Retrieved data files are named by type, overlay and request URL, so a file is reused only
	 * for the same request.
	 */
	private static final String GEO_DATA_FILES_DIRECTORY = "geo_data";
	private static final String GEO_DATA_FILE_EXTENSION = ".parcel";

	/**
	 * The ids are distinct across the constants, so getGeoDataTypeForId matches at most one.
	 */
	private final int mId;

	/**
	 * Data of such a type is requested for the visible map area only, so it is polled again
	 * whenever the camera moves.
	 */
	private final boolean mMapVisibleAreaDependent;

	/**
	 * String resource of the callout title; 0 where the title comes from the touched item
	 * or the type takes no callout.
	 */
	private final int mMapGeoCalloutTitleResId;

	GeoDataType(final int id, final boolean mapVisibleAreaDependent, final int mapGeoCalloutTitleResId) {
		mId = id;
		mMapVisibleAreaDependent = mapVisibleAreaDependent;
		mMapGeoCalloutTitleResId = mapGeoCalloutTitleResId;
	}

	public int getId() {
		return mId;
	}

	/**
	 * The type with that id, or null when no type has it.
	 */
	public static GeoDataType getGeoDataTypeForId(final int id) {
		// Linear scan over the constants: 10 gives EWSD_STORM_CELL, while 0 or 14 gives null.
		for (final GeoDataType type : values()) {
			if (type.mId == id) {
				return type;
			}
		}
		return null;
	}

	public boolean isMapVisibleAreaDependent() {
		return mMapVisibleAreaDependent;
	}

	/**
	 * Whether the server sends this type's GML gzip-compressed; none of the served types is.
	 */
	public boolean isGmlGZipped() {
		return false;
	}

	/**
	 * Every type is drawn at each zoom level; decluttering, not the type, thins the items out.
	 */
	public boolean drawForZoomLevel(final int zoom) {
		// A negative zoom is the only value that returns false.
		return zoom >= 0;
	}

	/**
	 * Title of a callout for the given items, all of this type. A hurricane callout is titled
	 * after the kind of storm at the touched position.
	 */
	public String getMapGeoCalloutTitle(final Context context, final List<GeoOverlayItem> overlayItems) {
		// Only the first item is inspected, so the list must not be empty. A hurricane item that
		// is not a position falls through to resource 0 and gets "".
		if (HURRICANE == this) {
			final GeoObject geoObject = overlayItems.get(0).getGeoObject();
			if (geoObject.isHurricanePosition()) {
				return context.getString(geoObject.asHurricanePosition().getType().titleResId);
			}
		}
		// Example: LIGHTNING has 0 and gets an empty title, while EARTHQUAKE gets its string
		// resource.
		return mMapGeoCalloutTitleResId == 0 ? "" : context.getString(mMapGeoCalloutTitleResId);
	}

	/**
	 * Loader of the extra data a callout of this type shows, or null when the items carry all of
	 * it. EWSD storm cell details are loaded only while the extended callout feature is on.
	 */
	public WSIMapGeoCalloutContentDataLoader getMapGeoCalloutContentDataLoader(final WSIMapSettingsManager settingsManager) {
		// A new loader is created on every call, so no loader state carries over from one callout
		// to the next.
		switch (this) {
			case COASTAL:
				return new CoastalWSIMapGeoCalloutContentDataXmlLoaderImpl();
			case EWSD_STORM_CELL:
				// The setting is read on every call, so toggling it affects the next callout. When
				// it is off, the EWSD view provider receives no details object and shows its
				// no-details view.
				return settingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).isEWSDExtendedCalloutFeatureEnabled()
						? new EWSDWSIMapGeoCalloutContentDataXmlLoaderImpl() : null;
			case PWS:
				return new PWSWSIMapGeoCalloutContentDataJSONLoaderImpl();
			default:
				return null;
		}
	}

	/**
	 * Provider of a callout's content view for this type, or null for a type whose items take no
	 * callout (lightning). The items of the types without a provider of their own carry their
	 * callout text in their descriptions.
	 */
	public WSIMapGeoCalloutContentViewProvider getMapGeoCalloutContentViewProvider(final WSIMapSettingsManager settingsManager) {
		// A new provider is created on every call. This matters because the EWSD provider keeps
		// its details in a field for one callout.
		switch (this) {
			case WEATHER_ALERT:
				return new WatchWarningWSIMapGeoCalloutContentListViewProviderImpl();
			case BUOY:
				return new BuoyWSIMapGeoCalloutContentListViewProviderImpl();
			case COASTAL:
				return new CoastalWSIMapGeoCalloutContentSingleItemViewProviderImpl();
			case PWS:
				return new PWSWSIMapGeoCalloutContentViewProviderImpl();
			case EWSD_STORM_CELL:
				return new EWSDWSIMapGeoCalloutContentListViewProviderImpl();
			case STORM_CELL:
				return new DescriptionWSIMapGeoCalloutContentListViewProviderImpl(R.layout.geo_callout_storm_cell_content_layout);
			case WEATHER_FRONT:
				return new DescriptionWSIMapGeoCalloutContentListViewProviderImpl(R.layout.geo_callout_pressure_center_content_layout);
			case HURRICANE:
				return new DescriptionWSIMapGeoCalloutContentListViewProviderImpl(R.layout.geo_callout_hurricane_content_layout);
			case TROPICAL_MODEL_TRACK:
				return new DescriptionWSIMapGeoCalloutContentListViewProviderImpl(R.layout.geo_callout_tropical_model_track_content_layout);
			case EARTHQUAKE:
				return new DescriptionWSIMapGeoCalloutContentListViewProviderImpl(R.layout.geo_callout_earthquake_content_layout);
			case TRAFFIC_INCIDENT:
				return new DescriptionWSIMapGeoCalloutContentListViewProviderImpl(R.layout.geo_callout_traffic_incident_content_layout);
			case TIDE:
				return new DescriptionWSIMapGeoCalloutContentListViewProviderImpl(R.layout.geo_callout_tide_content_layout);
			// LIGHTNING is the only constant that reaches this branch.
			default:
				return null;
		}
	}

	/**
	 * The action that loads this type's data with the provider's loader and stores it in a file as
	 * a marshalled parcel. A file written for the same request less than dataExpirationPeriod ago
	 * is reused instead of loading again.
	 */
	GeoDataLoadingService.RetrieveGeoDataAction getRetrieveGeoDataAction(final String overlayIdentifier,
			final String overlayCategoryIdentifier, final IGeoDataProvider geoDataProvider, final String requestGeoDataUrl,
			final boolean declutteringEnabled, final GeoOverlayFilter geoOverlayFilter, final long dataExpirationPeriod,
			final Context context) {
		// Example: STORM_CELL with overlay "radar 1" and a null category gives the prefix
		// "STORM_CELL_radar_1__". The file name is that prefix, 40 hex characters and ".parcel".
		final String geoDataFilesPrefix = getGeoDataFilesPrefix(overlayIdentifier, overlayCategoryIdentifier);
		final File geoDataFile = new File(new File(context.getCacheDir(), GEO_DATA_FILES_DIRECTORY),
				geoDataFilesPrefix + sha1Hex(requestGeoDataUrl) + GEO_DATA_FILE_EXTENSION);
		return new RetrieveGeoDataActionImpl(this, overlayIdentifier, overlayCategoryIdentifier, geoDataProvider,
				requestGeoDataUrl, declutteringEnabled, geoOverlayFilter, dataExpirationPeriod, geoDataFile, geoDataFilesPrefix);
	}

	/**
	 * Files of one overlay (and category) share this prefix, so the expired ones can be found and
	 * removed; characters unsafe in a file name become '_'.
	 */
	private String getGeoDataFilesPrefix(final String overlayIdentifier, final String overlayCategoryIdentifier) {
		// A null category becomes empty, which leaves two underscores in a row; the result never
		// contains "null".
		final String prefix = name() + "_" + overlayIdentifier + "_" + (overlayCategoryIdentifier == null ? "" : overlayCategoryIdentifier) + "_";
		// Each unsafe character becomes exactly one '_', so the length is kept. As a result, every
		// file of one overlay has the same name length, which is what deleteExpiredGeoDataFiles
		// checks.
		return prefix.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	private static String sha1Hex(final String text) {
		try {
			// A SHA-1 digest is 20 bytes, giving 40 hex characters. Every Java platform must
			// support both SHA-1 and UTF-8, so the catches below turn an exception that cannot
			// occur into an unchecked one.
			final byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			final StringBuilder sb = new StringBuilder(digest.length * 2);
			for (final byte b : digest) {
				// The mask with 0xF undoes sign extension of the byte. Example: byte -1 gives 15
				// and 15, written "ff". forDigit produces lowercase letters.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class RetrieveGeoDataActionImpl implements GeoDataLoadingService.RetrieveGeoDataAction {

		private final GeoDataType mGeoDataType;
		private final String mOverlayIdentifier;
		private final String mOverlayCategoryIdentifier;
		/**
		 * Not final, because release clears this and mGeoOverlayFilter.
		 */
		private IGeoDataProvider mGeoDataProvider;
		private final String mRequestGeoDataUrl;
		private final boolean mDeclutteringEnabled;
		private GeoOverlayFilter mGeoOverlayFilter;
		private final long mDataExpirationPeriod;
		private final File mGeoDataFile;
		private final String mGeoDataFilesPrefix;

		/**
		 * Stays null until perform completes; after that it always names mGeoDataFile.
		 */
		private String mRetrievedDataFilePath;

		RetrieveGeoDataActionImpl(final GeoDataType geoDataType, final String overlayIdentifier,
				final String overlayCategoryIdentifier, final IGeoDataProvider geoDataProvider, final String requestGeoDataUrl,
				final boolean declutteringEnabled, final GeoOverlayFilter geoOverlayFilter, final long dataExpirationPeriod,
				final File geoDataFile, final String geoDataFilesPrefix) {
			mGeoDataType = geoDataType;
			mOverlayIdentifier = overlayIdentifier;
			mOverlayCategoryIdentifier = overlayCategoryIdentifier;
			mGeoDataProvider = geoDataProvider;
			mRequestGeoDataUrl = requestGeoDataUrl;
			mDeclutteringEnabled = declutteringEnabled;
			mGeoOverlayFilter = geoOverlayFilter;
			mDataExpirationPeriod = dataExpirationPeriod;
			mGeoDataFile = geoDataFile;
			mGeoDataFilesPrefix = geoDataFilesPrefix;
		}

		@Override
		public void perform() throws Throwable {
			// A cache hit skips the loader entirely, so the provider's data helper is not
			// consulted.
			if (isGeoDataFileValid()) {
				mRetrievedDataFilePath = mGeoDataFile.getAbsolutePath();
				return;
			}
			final GeoObjectsLoader loader = mGeoDataProvider.getDataHelper().getGeoObjectsLoader(mOverlayIdentifier,
					mOverlayCategoryIdentifier, mRequestGeoDataUrl, mGeoDataType, mDeclutteringEnabled, mGeoOverlayFilter);
			if (loader == null) {
				throw new IllegalStateException("No GEO objects loader for GEO data type " + mGeoDataType);
			}
			// Exceptions from loading leave perform at this point with no file written and the
			// path still unset.
			loader.loadGeoObjects();
			final GeoDataCollection geoObjects = loader.getGeoObjects();
			if (geoObjects == null) {
				throw new IllegalStateException("No GEO objects parsed from [" + mRequestGeoDataUrl + "]");
			}
			// The path is set only after the write succeeds, so a non-null path always names a
			// complete file.
			writeGeoDataFile(geoObjects);
			mRetrievedDataFilePath = mGeoDataFile.getAbsolutePath();
		}

		/**
		 * A file counts only while it is younger than the expiration period, so an overlay polled
		 * once a period always gets fresh data.
		 */
		private boolean isGeoDataFileValid() {
			// Example: with a 300000 ms period, a file written 200000 ms ago is reused and one
			// written 300000 ms ago is not. If the date cannot be read, lastModified returns 0, so
			// the file counts as expired.
			return mGeoDataFile.isFile()
					&& System.currentTimeMillis() - mGeoDataFile.lastModified() < mDataExpirationPeriod;
		}

		/**
		 * Written to a temporary file first and renamed, so a reader never sees a half-written file.
		 */
		private void writeGeoDataFile(final GeoDataCollection geoObjects) throws IOException {
			// writeParcelable records the class name ahead of the data, so whoever unmarshalls the
			// bytes needs a class loader that can resolve it.
			final Parcel parcel = Parcel.obtain();
			final byte[] bytes;
			try {
				parcel.writeParcelable(geoObjects, 0);
				// The bytes are copied out before recycle, so they remain valid after the parcel
				// is returned to the pool.
				bytes = parcel.marshall();
			} finally {
				parcel.recycle();
			}
			final File directory = mGeoDataFile.getParentFile();
			if (!directory.isDirectory() && !directory.mkdirs()) {
				throw new IOException("Failed to create directory " + directory);
			}
			// A temporary file of its own, as an earlier request for the same overlay may still be
			// writing.
			final File tempFile = File.createTempFile(mGeoDataFile.getName(), ".tmp", directory);
			// The stream is closed in finally, so a failed write does not leak a file handle. In
			// that case the temporary file is left behind, because the exception skips the rename.
			final FileOutputStream out = new FileOutputStream(tempFile);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// On Android's Linux file system, renameTo replaces an existing file of that name in a
			// single step. If it fails, the temporary file is deleted and the request fails.
			if (!tempFile.renameTo(mGeoDataFile)) {
				tempFile.delete();
				throw new IOException("Failed to write GEO data file " + mGeoDataFile);
			}
			// Pruning runs only after a successful write. It spares mGeoDataFile and the temporary
			// files, whose longer names fail the length check.
			deleteExpiredGeoDataFiles(directory);
		}

		/**
		 * Requests of the visible map area differ with each camera move, so this overlay's files
		 * of earlier requests are removed once expired.
		 */
		private void deleteExpiredGeoDataFiles(final File directory) {
			// listFiles returns null on an I/O error, and pruning is then skipped for this round.
			final File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			// One timestamp is used for all files, so every file in this pass is judged against
			// the same moment.
			final long now = System.currentTimeMillis();
			for (final File file : files) {
				// Same prefix and the same length as this overlay's names, so another overlay whose
				// name merely starts alike keeps its files.
				if (file.getName().startsWith(mGeoDataFilesPrefix) && file.getName().length() == mGeoDataFile.getName().length()
						&& !file.equals(mGeoDataFile) && now - file.lastModified() >= mDataExpirationPeriod) {
					// The result of delete is ignored; a file that survives is tried again after
					// the next write.
					file.delete();
				}
			}
		}

		@Override
		public void onFailedToPerformAction(final Throwable caught) throws Throwable {
			// The failure is only logged, and only in debug builds. Nothing is rethrown from here.
			if (MapConfigInfo.DEBUG) {
				Log.w(TAG, "failed to retrieve GEO data; type = " + mGeoDataType + "; URL [" + mRequestGeoDataUrl + "]", caught);
			}
		}

		@Override
		public String getActionDescription() {
			return "retrieve GEO data " + mGeoDataType + " [" + mRequestGeoDataUrl + "]";
		}

		@Override
		public String getRetrievedDataFilePath() {
			// Null if perform has not finished successfully.
			return mRetrievedDataFilePath;
		}

		@Override
		public void release() {
			// Drops the references to the provider and the filter. perform must not run after
			// this, because it reads mGeoDataProvider.
			mGeoDataProvider = null;
			mGeoOverlayFilter = null;
		}
	}
}
