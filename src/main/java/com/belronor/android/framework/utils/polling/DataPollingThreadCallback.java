package com.belronor.android.framework.utils.polling;

/**
 * What a {@link DataPollingThread} runs: it calls {@link #pollData()} on its own thread, then again
 * after {@link #getPollingPeriod()} milliseconds, for as long as that period is positive.
 */
public interface DataPollingThreadCallback {

	/**
	 * Polls the data once; runs on the polling thread.
	 */
	void pollData();

	/**
	 * Milliseconds until the next poll, read after every poll; 0 or less stops polling.
	 */
	long getPollingPeriod();
}
