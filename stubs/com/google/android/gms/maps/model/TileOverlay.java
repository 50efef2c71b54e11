// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.TileOverlay: tiles
// drawn over the map, made by GoogleMap.addTileOverlay. While visible, it asks its TileProvider, on
// its own worker threads, for each tile the map view shows that it does not hold yet, and keeps the
// tiles it gets (the most recently used ones) until clearTileCache drops them and asks again.
// remove() takes it off the map and stops its workers.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's TileOverlay also has fade-in and transparency settings and getters such as isVisible
 * and getZIndex; none of these exist here.
 */
public final class TileOverlay {

	private static final int WORKER_THREADS = 4;
	private static final int MAX_KEPT_TILES = 128;

	private static final AtomicInteger sWorkerCount = new AtomicInteger();

	private final Collection<? super TileOverlay> mMapTileOverlays;
	private final TileProvider mTileProvider;

	private final Object mLock = new Object();
	/** Tiles got, by key, in least recently used first order. */
	private final Map<Long, Tile> mTiles = new LinkedHashMap<Long, Tile>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Tile> eldest) {
			return size() > MAX_KEPT_TILES;
		}
	};
	/** Tiles asked for and not returned yet. */
	private final Set<Long> mRequested = new HashSet<>();
	/** Raised by clearTileCache, so that tiles asked for before it are not kept. */
	private int mGeneration;
	private ExecutorService mWorkers;
	private boolean mRemoved;

	private int mOnScreenZoom;
	private int[] mOnScreenXs = new int[0];
	private int[] mOnScreenYs = new int[0];

	private float mZIndex;
	private boolean mVisible;

	/**
	 * Made by the stand-in's GoogleMap, which passes the collection of tile overlays on the map.
	 * Throws IllegalArgumentException when the options have no TileProvider.
	 */
	public TileOverlay(TileOverlayOptions options, Collection<? super TileOverlay> mapTileOverlays) {
		if (options.mTileProvider == null) {
			throw new IllegalArgumentException("Options doesn't specify a TileProvider");
		}
		mMapTileOverlays = mapTileOverlays;
		mTileProvider = options.mTileProvider;
		mZIndex = options.mZIndex;
		mVisible = options.mVisible;
	}

	public void remove() {
		mMapTileOverlays.remove(this);
		synchronized (mLock) {
			mRemoved = true;
			mTiles.clear();
			mRequested.clear();
			if (mWorkers != null) {
				mWorkers.shutdownNow();
				mWorkers = null;
			}
		}
	}

	/** Drops every tile held and asks the provider again for the tiles on screen. */
	public void clearTileCache() {
		synchronized (mLock) {
			mGeneration++;
			mTiles.clear();
			mRequested.clear();
			requestMissingTiles();
		}
	}

	public void setVisible(boolean visible) {
		synchronized (mLock) {
			mVisible = visible;
			requestMissingTiles();
		}
	}

	public void setZIndex(float zIndex) {
		mZIndex = zIndex;
	}

	/**
	 * Called by the stand-in's GoogleMap after the camera or the view size changed: the tiles of
	 * the given zoom that the view shows, as x and y pairs.
	 */
	public void setOnScreenTiles(int zoom, int[] xs, int[] ys) {
		synchronized (mLock) {
			mOnScreenZoom = zoom;
			mOnScreenXs = xs.clone();
			mOnScreenYs = ys.clone();
			requestMissingTiles();
		}
	}

	/**
	 * Called by the stand-in's GoogleMap when memory runs low: keeps only the tiles on screen.
	 */
	public void trimToOnScreenTiles() {
		synchronized (mLock) {
			final Set<Long> onScreen = new HashSet<>();
			for (int i = 0; i < mOnScreenXs.length; i++) {
				onScreen.add(key(mOnScreenXs[i], mOnScreenYs[i], mOnScreenZoom));
			}
			for (Iterator<Long> it = mTiles.keySet().iterator(); it.hasNext(); ) {
				if (!onScreen.contains(it.next())) {
					it.remove();
				}
			}
		}
	}

	@Override
	public String toString() {
		synchronized (mLock) {
			return "TileOverlay{provider=" + mTileProvider + ", zIndex=" + mZIndex + ", visible=" + mVisible
					+ ", tiles=" + mTiles.size() + ", requested=" + mRequested.size() + "}";
		}
	}

	/** Called with mLock held. */
	private void requestMissingTiles() {
		if (mRemoved || !mVisible) {
			return;
		}
		for (int i = 0; i < mOnScreenXs.length; i++) {
			final int x = mOnScreenXs[i];
			final int y = mOnScreenYs[i];
			final int zoom = mOnScreenZoom;
			final Long key = key(x, y, zoom);
			if (mTiles.containsKey(key) || !mRequested.add(key)) {
				continue;
			}
			final int generation = mGeneration;
			workers().execute(() -> {
				Tile tile = null;
				try {
					tile = mTileProvider.getTile(x, y, zoom);
				} finally {
					synchronized (mLock) {
						if (generation == mGeneration && !mRemoved) {
							mRequested.remove(key);
							// A null tile is not kept, so it is asked for again later.
							if (tile != null) {
								mTiles.put(key, tile);
							}
						}
					}
				}
			});
		}
	}

	private ExecutorService workers() {
		if (mWorkers == null) {
			mWorkers = Executors.newFixedThreadPool(WORKER_THREADS, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					final Thread thread = new Thread(runnable, "TileOverlay-worker-" + sWorkerCount.incrementAndGet());
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return mWorkers;
	}

	private static long key(int x, int y, int zoom) {
		return ((long) zoom << 58) | ((long) x << 29) | y;
	}
}
