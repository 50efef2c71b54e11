package com.belronor.android.framework.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.HashSet;

/**
 * Reference-counts tasks so the indicator stays visible while at least one is active. The task set
 * is not synchronized, so start and stop should come from one thread.
 */
public class ProgressIndicatorController {
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    // set of tasks that are currently executing
    // when this set becomes empty, progress indicator gets hidden
    private HashSet<Object> mActiveTasks = new HashSet<>(3);
    private View            mIndicator;
    // It's safe to modify progress indicator from UI thread only
    // So mechanism of handler is used to transfer control to the UI thread
    private Handler         mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW: {
                    mIndicator.setVisibility(View.VISIBLE);
                } break;

                case MSG_HIDE: {
                    mIndicator.setVisibility(View.GONE);
                } break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    public ProgressIndicatorController(View progressIndicator) {
        mIndicator = progressIndicator;
    }

    /**
     * Start progress.
     * Progress indicator will be shown until last active task finishes.
     * Note: Multiple active tasks will cause progress indicator to be shown
     * until all tasks are finished.
     *
     * @param task identifier of task that started
     */
    public void startProgress(Object task) {
        // Adding a task already present sends no message, so repeated starts do not stack.
        if (mActiveTasks.add(task)) {
            updateIndicator();
        }
    }

    /**
     * Stop progress.
     * Progress indicator will be hidden when last active task finishes.
     * Note: Multiple active tasks will cause progress indicator to be displayed
     * until all tasks are finished.
     *
     * @param task identifier of task that's finished
     */
    public void stopProgress(Object task) {
        // Stopping an unknown or already stopped task is ignored.
        if (mActiveTasks.remove(task)) {
            updateIndicator();
        }
    }

    /**
     * Reset progress indicator visibility.
     * Active tasks list will be cleared.
     */
    public void resetProgressIndicator() {
        // Pending messages are dropped first so a queued show cannot reappear after the direct
        // hide; this touches the view directly and must run on the UI thread.
        if (null != mIndicator) {
            mUiHandler.removeMessages(MSG_SHOW);
            mUiHandler.removeMessages(MSG_HIDE);

            // hide
            mIndicator.setVisibility(View.GONE);

            // clear active tasks
            mActiveTasks.clear();
        }
    }

    private void updateIndicator() {
        if (null != mIndicator) {
            if (mActiveTasks.isEmpty()) {
                mUiHandler.sendEmptyMessage(MSG_HIDE);
            } else {
                mUiHandler.sendEmptyMessage(MSG_SHOW);
            }
        }
    }
}
