/*
 * Runs one heartbeat send per interval on its own single-thread scheduler. It keeps the scheduled
 * task in mFuture, which lets start and suspend tell whether heartbeats are running.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.game.commons.extra.Log;

import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends a heartbeat every minute while started. start and suspend may be called repeatedly.
 */
class HBScheduler {
    private static final String TAG = HBScheduler.class.getName();
    static final long INTERVAL_SECONDS = 60;

    private final GrowthyContext mContext;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mFuture;

    HBScheduler(GrowthyContext context) {
        mContext = context;
    }

    synchronized void start() {
        // A second start while running is ignored, so heartbeats never double up.
        if (mFuture != null) {
            return;
        }
        // The first beat comes one interval after start, not at once: starting at 0 s gives beats
        // at 60 s, 120 s, and so on.
        mFuture = mExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mContext.getServerCommunicater().sendHeartbeat(new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream inputStream, int responseCode, Exception e) {
                        // The result is only logged; a failed heartbeat is not retried and does
                        // not stop the schedule.
                        Log.d(TAG, "heartbeat:" + responseCode);
                    }
                });
            }
        }, INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    synchronized void suspend() {
        if (mFuture != null) {
            // cancel(false) lets a beat already running finish; clearing mFuture lets a later
            // start schedule again on the same executor.
            mFuture.cancel(false);
            mFuture = null;
        }
    }
}
