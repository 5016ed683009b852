package com.linecorp.common.android.growthy;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs retry tasks after a growing delay: the first after initialDelay seconds, each later one
 * after the previous delay grown by factor (IncreaseMode), capped at maxDelay seconds, and no more
 * than maxRetries times. cancel drops the pending task and starts the delays over.
 */
class RetryTimer {
    enum IncreaseMode {
        ADD,
        MUL
    }

    private final int mInitialDelay;
    private final int mFactor;
    private final IncreaseMode mMode;
    private final int mMaxDelay;
    private final int mMaxRetries;
    private Timer mTimer;
    private int mDelay;
    private int mRetries;

    RetryTimer(int initialDelay, int factor, IncreaseMode mode, int maxDelay, int maxRetries) {
        mInitialDelay = initialDelay;
        mFactor = factor;
        mMode = mode;
        mMaxDelay = maxDelay;
        mMaxRetries = maxRetries;
        mDelay = initialDelay;
    }

    synchronized void setRetryTask(TimerTask task) {
        // Once maxRetries tasks are scheduled, further tasks are dropped until cancel.
        if (mRetries >= mMaxRetries) {
            return;
        }
        if (mTimer == null) {
            mTimer = new Timer("growthy-retry", true);
        }
        mTimer.schedule(task, mDelay * 1000L);
        mRetries++;
        // For initialDelay 2, factor 3 and maxDelay 30, MUL gives delays of 2, 6, 18, 30 s and ADD
        // gives 2, 5, 8, 11 s.
        mDelay = Math.min(mMaxDelay, mMode == IncreaseMode.MUL ? mDelay * mFactor : mDelay + mFactor);
    }

    synchronized void cancel() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so the next task makes a new one.
            mTimer.cancel();
            mTimer = null;
        }
        mDelay = mInitialDelay;
        mRetries = 0;
    }
}
