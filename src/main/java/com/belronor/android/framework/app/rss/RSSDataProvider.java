/*
 * Keeps one feed per configured address, with the time it was downloaded, and shares it among
 * listeners. Every download goes through startUpdate, which posts onPreRSSUpdate to the main
 * thread and runs the download on a single worker thread. Results come back through deliverFeed or
 * deliverFailure, posted to the main thread, which clear mUpdating and schedule the next poll. The
 * object's lock guards the shared state. A configuration version stamped on each download makes
 * results for an older address vanish.
 */
package com.belronor.android.framework.app.rss;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an RSS feed and hands it to its listeners. A listener that registers gets the feed
 * kept, or a download starts when there is none or it is older than the polling interval. While
 * listeners are registered the feed is downloaded again each polling interval. Listeners are
 * called on the main thread; the download runs on a worker thread.
 */
public class RSSDataProvider {

	private static final String TAG = RSSDataProvider.class.getSimpleName();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread, so downloads run one after another and never overlap.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Keeps registration order and ignores a listener that is registered twice.
	 */
	private final Set<RSSUpdateListener> mListeners = new LinkedHashSet<RSSUpdateListener>();

	private String mUrl;
	/** -1 when no polling interval is set: the feed is then downloaded once. */
	private long mPollingIntervalMillis = -1;

	private RSSFeed mFeed;
	/**
	 * Taken from SystemClock.elapsedRealtime, so changes to the wall clock don't affect freshness.
	 */
	private long mFeedTime;
	/**
	 * True from the start of a download until its result is applied on the main thread. While it
	 * is set, startUpdate does nothing.
	 */
	private boolean mUpdating;
	/** Counts configuration changes, so a download for an older configuration is dropped. */
	private int mConfigurationVersion;

	private final Runnable mPollingRunnable = new Runnable() {
		@Override
		public void run() {
			startUpdate();
		}
	};

	/**
	 * Sets the feed and how often it is downloaded again. A new address drops the feed kept and,
	 * when listeners are registered, downloads the new one.
	 */
	public synchronized void updateConfiguration(String url, Polling polling) {
		// The new interval takes effect at the next schedulePolling; a poll already posted keeps
		// its old delay.
		mPollingIntervalMillis = polling == null ? -1 : polling.getPollingIntervalInMilliseconds();
		if (!TextUtils.equals(mUrl, url)) {
			mUrl = url;
			mFeed = null;
			mFeedTime = 0;
			// Bumping the version makes a download still running for the old address drop its
			// result, and mUpdating is reset so the new address can start at once. Example: a
			// version 3 download is in flight and the address changes, giving version 4; the
			// version 3 result finds 3 != 4 and returns.
			mConfigurationVersion++;
			mUpdating = false;
			if (!mListeners.isEmpty()) {
				startUpdate();
			}
		}
	}

	public void registerListener(RSSUpdateListener listener) {
		RSSFeed feed = null;
		boolean alreadyUpdating = false;
		// The choice is made under the lock, but the listener is called only after the lock is
		// released.
		synchronized (this) {
			mListeners.add(listener);
			if (isFeedFresh()) {
				feed = mFeed;
			} else if (mUpdating) {
				alreadyUpdating = true;
			} else {
				// the listener is told of the start with the others
				startUpdate();
			}
		}
		// A fresh feed is delivered at once on the caller's thread, not posted, so the main-thread
		// promise of RSSUpdateListener holds only when registration happens on the main thread.
		if (feed != null) {
			listener.onRSSUpdated(feed);
			// Restarts the polling timer from now, so each registration that gets a kept feed
			// pushes the next poll a full interval away.
			schedulePolling();
		} else if (alreadyUpdating) {
			// The listener joined during a download whose onPreRSSUpdate may already have gone to
			// the others, so it gets one of its own.
			listener.onPreRSSUpdate();
		}
	}

	public synchronized void unregisterListener(RSSUpdateListener listener) {
		mListeners.remove(listener);
		if (mListeners.isEmpty()) {
			// With no listeners left, no further poll is posted. A download already running still
			// completes and stores its feed.
			mMainHandler.removeCallbacks(mPollingRunnable);
		}
	}

	/**
	 * Downloads the feed now, whatever its age.
	 */
	public void forceUdpate() {
		// Starts only when no download is running, since startUpdate returns while mUpdating is
		// set.
		startUpdate();
	}

	/**
	 * @return the parser the feed is read with; media feeds read their own elements
	 */
	protected RSSParser createParser() {
		return new RSSParser();
	}

	/**
	 * @return the feed delivered last, or null
	 */
	protected synchronized RSSFeed getFeed() {
		return mFeed;
	}

	/**
	 * Called on the worker thread with each feed downloaded, before the listeners get it.
	 */
	protected void onFeedDownloaded(RSSFeed feed) {
	}

	private boolean isFeedFresh() {
		if (mFeed == null) {
			return false;
		}
		// With no interval (-1 or 0), a kept feed never goes stale. Example: with an interval of
		// 600000 ms, a feed downloaded 500000 ms ago is fresh, and at 600000 ms it is not.
		return mPollingIntervalMillis <= 0
				|| SystemClock.elapsedRealtime() - mFeedTime < mPollingIntervalMillis;
	}

	private synchronized void startUpdate() {
		// Drops any pending poll, so a manual or configuration-driven update resets the polling
		// timer.
		mMainHandler.removeCallbacks(mPollingRunnable);
		if (mUpdating) {
			return;
		}
		final String url = mUrl;
		final int version = mConfigurationVersion;
		// With no address, listeners get onRSSUpdateFailed without onPreRSSUpdate. The failure
		// still calls schedulePolling, so polling keeps trying.
		if (TextUtils.isEmpty(url)) {
			// nothing is configured: there is nothing to download
			deliverFailure(version);
			return;
		}
		mUpdating = true;
		// Listeners are copied when the post runs, not now, so a listener registered in between
		// also gets onPreRSSUpdate.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (RSSUpdateListener listener : copyListeners()) {
					listener.onPreRSSUpdate();
				}
			}
		});
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Each download gets its own parser, whose getFeed then gives the feed that parse
				// built.
				final RSSParser parser = createParser();
				try {
					ServerConnectivityUtils.loadAndParseXml(url, parser, false);
					final RSSFeed feed = parser.getFeed();
					// Runs before the feed is posted, so anything done here is finished before any
					// listener gets the feed.
					onFeedDownloaded(feed);
					deliverFeed(version, feed);
				} catch (ConnectionException ce) {
					if (MapConfigInfo.DEBUG) {
						Log.e(TAG, "startUpdate :: can't download [" + url + "]", ce);
					}
					deliverFailure(version);
				} catch (XmlParseException xpe) {
					if (MapConfigInfo.DEBUG) {
						Log.e(TAG, "startUpdate :: can't read [" + url + "]", xpe);
					}
					deliverFailure(version);
				}
			}
		});
	}

	private void deliverFeed(final int version, final RSSFeed feed) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (RSSDataProvider.this) {
					// A result for an older configuration is dropped without touching mUpdating,
					// which updateConfiguration already reset for the new address.
					if (version != mConfigurationVersion) {
						return;
					}
					mUpdating = false;
					mFeed = feed;
					mFeedTime = SystemClock.elapsedRealtime();
				}
				// Listeners are called outside the lock and on a copy, so a listener can
				// unregister itself during the call.
				for (RSSUpdateListener listener : copyListeners()) {
					listener.onRSSUpdated(feed);
				}
				// The next poll is timed from delivery, not from the start of the download.
				schedulePolling();
			}
		});
	}

	private void deliverFailure(final int version) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (RSSDataProvider.this) {
					if (version != mConfigurationVersion) {
						return;
					}
					// The feed kept before stays with its old time, so isFeedFresh still judges it
					// by when it was downloaded.
					mUpdating = false;
				}
				for (RSSUpdateListener listener : copyListeners()) {
					listener.onRSSUpdateFailed();
				}
				schedulePolling();
			}
		});
	}

	private synchronized void schedulePolling() {
		mMainHandler.removeCallbacks(mPollingRunnable);
		// No poll is posted without a positive interval or without listeners.
		if (mPollingIntervalMillis > 0 && !mListeners.isEmpty()) {
			mMainHandler.postDelayed(mPollingRunnable, mPollingIntervalMillis);
		}
	}

	private synchronized List<RSSUpdateListener> copyListeners() {
		// A copy, so iterating on the main thread can't clash with registrations that change the
		// set.
		return new ArrayList<RSSUpdateListener>(mListeners);
	}
}
