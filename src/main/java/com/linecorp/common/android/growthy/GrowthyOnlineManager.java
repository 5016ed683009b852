/*
 * Collects analytics events into four bounded in-memory queues and sends them through the
 * context's ServerCommunicater, along with session, account, referrer, advertising and profile
 * data. Public methods annotated with Otto's @Subscribe are the entry points and are driven by
 * posted events. A start event sends the session and account requests and flushes every queue, a
 * stop event reports play time, and track and flush events fill and drain the queues. Each send
 * reports back through a Listener, and only HTTP status 200 counts as success. Failed profile and
 * batch sends are rescheduled through RetryTimer objects, and offline-mode events suspend or
 * restart the HBScheduler while the context is started.
 */
package com.linecorp.common.android.growthy;

import android.text.TextUtils;

import com.linecorp.game.commons.extra.Log;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthyOnlineManager {
    /**
     * Capacity of each event queue; once a queue holds this many entries, addQueue drops the
     * oldest one to make room.
     */
    private static final int MAX_METRICS_SIZE = 1000;
    private static final String TAG = GrowthyOnlineManager.class.getName();
    /**
     * Four independent FIFO buffers, one per event kind. The track methods append to them, and the
     * matching flush method drains a whole buffer into a single batch send.
     */
    private final BlockingQueue<JSONObject> mEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
    private final BlockingQueue<JSONObject> mPresentSentEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
    private final BlockingQueue<JSONObject> mPresentReceivedEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
    private final BlockingQueue<JSONObject> mSequentialEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

    /**
     * A single retry timer shared by every profile send, so a new profile request cancels any
     * pending profile retry instead of running alongside it.
     */
    private RetryTimer mSendProfileRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

    /**
     * Timers of failed batch sends, one set per queue. A timer is added when its batch fails,
     * removed when its retry task starts, and added again if that retry fails too.
     * Collections.synchronizedSet makes each add and remove atomic across the callback and retry
     * threads.
     */
    private Set<RetryTimer> mSendEventsRetryTimers = Collections.synchronizedSet(new HashSet<RetryTimer>());
    private Set<RetryTimer> mSendPresentSentEventsRetryTimers = Collections.synchronizedSet(new HashSet<RetryTimer>());
    private Set<RetryTimer> mSendPresentReceivedEventsRetryTimers = Collections.synchronizedSet(new HashSet<RetryTimer>());
    private Set<RetryTimer> mSendSequentialEventsRetryTimers = Collections.synchronizedSet(new HashSet<RetryTimer>());

    private GrowthyContext mContext;
    /**
     * Started on a start event or when the mode goes back online; suspended on a stop event or
     * when the mode goes offline.
     */
    private HBScheduler mHBScheduler;

    GrowthyOnlineManager(GrowthyContext context) {
        Log.d(TAG, "is called.");
        mContext = context;
        NetworkReachability.initialize(mContext.getApplicationContext());
        mHBScheduler = new HBScheduler(mContext);
        Log.d(TAG, "is finished.");
    }

    /**
     * Fires before the offline flag changes. When the new mode is offline (true) and the context
     * is started, the scheduler is suspended. A change to online is handled by
     * onOfflineModeDidChange instead, so nothing happens here for false.
     */
    @Subscribe
    public void onOfflineModeWillChange(final GrowthyOfflineModeWillChangeEvent _event) {
        if (_event.getNewOfflineMode()) {
            if (mContext.isStarted()) {
                if (mHBScheduler != null) {
                    mHBScheduler.suspend();
                }
            }
        }
    }

    /**
     * Counterpart of onOfflineModeWillChange: after the mode becomes online (false), the scheduler
     * is restarted only if the context is started. Going online while stopped therefore leaves it
     * suspended until the next start event.
     */
    @Subscribe
    public void onOfflineModeDidChange(final GrowthyOfflineModeChangedEvent _event) {
        Log.d(TAG, "onOfflineModeDidChange: " + _event.getNewOfflineMode());
        if (!_event.getNewOfflineMode()) {
            if (mContext.isStarted()) {
                if (mHBScheduler != null) {
                    mHBScheduler.start();
                }
            }
        }
    }

    /**
     * Session start: starts the scheduler, then issues the start-time requests in a fixed order
     * and finally drains all four queues with flushAllEvents(null). The flush methods never read
     * their argument, so null is accepted.
     */
    @Subscribe
    public void start(final GrowthyStartEvent _event) {
        Log.d(TAG, "is called.");

        if (mHBScheduler != null) {
            mHBScheduler.start();
        }

        // sendNewAccount runs before sendReturnTime. On an account change, it resets the locally
        // cached finish time before sendReturnTime reads the return time and then resets that
        // cache again.
        sendNewAccount();
        sendReturnTime();
        sendLaunchReferrer();
        sendInstallReferrer();
        // Unlike the other sends, this one reads its values and issues its request on a new
        // thread, so it may go out after the flush below.
        sendAdvertisingID();

        flushAllEvents(null);

        Log.i(TAG, "is finished.");
    }

    /**
     * Session stop: reports play time first, while the play start time recorded by sendReturnTime
     * during start is still in place, and only then suspends the scheduler.
     */
    @Subscribe
    public void stop(final GrowthyStopEvent _event) {
        Log.d(TAG, "is called.");
        sendPlayTime();
        if (mHBScheduler != null) {
            mHBScheduler.suspend();
        }
        Log.d(TAG, "is finished.");
    }

    /**
     * Sends a new-account request only when a user id exists and differs from the stored previous
     * account. The id is stored through saveCurrentNewAccount only after a 200 response. A failed
     * request therefore leaves the old value, and the request is made again on the next start.
     */
    private void sendNewAccount() {
        Log.d(TAG, "is called.");

        // not logged in
        if (TextUtils.isEmpty(mContext.getUserId())) {
            Log.d(TAG, "Not Loginned.");
            Log.d(TAG, "Don't Send NewAccount request.");
            return;
        }

        // If previousAccount is null, equals returns false and the account is treated as changed,
        // so a first login with nothing stored still sends the request.
        final String previousAccount = mContext.getPreviousNewAccount();

        // Account is same as previous one.
        if (mContext.getUserId().equals(previousAccount)) {
            Log.d(TAG, "Account is same as the previous account. old:"
                    + previousAccount + ", now:" + mContext.getUserId());
            Log.d(TAG, "Don't Send NewAccount request.");
            return;
        } else {
            Log.d(TAG, "Account is changed. old : " + previousAccount
                    + ", now " + mContext.getUserId());
            Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
            mContext.reset2LocalCachedFinishTime();

            mContext.getServerCommunicater().sendNewAccount(
                    new ServerCommunicater.Listener() {
                        @Override
                        public void onResultServer(InputStream is, int status, Exception e) {
                            if (status == 200) {
                                Log.i(TAG, "sendNewAccount OK");
                                Log.i(TAG, "sendNewAccount mUserId:" + mContext.getUserId());
                                mContext.saveCurrentNewAccount();
                            } else {
                                Log.e(TAG, "sendNewAccount NG");
                            }
                        }
                    }
            );
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * Reports elapsed play time only when a play start time was recorded, as sendReturnTime does
     * during start. With none recorded, for example on a stop without a preceding start, nothing
     * is sent and no finish time is cached.
     */
    private void sendPlayTime() {
        Log.d(TAG, "is called.");
        if (mContext.getPlayStartTime() == null) {
            Log.d(TAG, "There isn't any saved playTime instance.");
            return;
        } else {
            long playTime = mContext.getPlayTime();

            Log.d(TAG, ">>> PlayTime:" + playTime);
            mContext.getServerCommunicater().sendPlayTime(
                    playTime,
                    new ServerCommunicater.Listener() {
                        @Override
                        public void onResultServer(InputStream is, int status, Exception e) {
                            if (status == 200) {
                                Log.i(TAG, "sendPlayTime OK");
                            } else {
                                Log.e(TAG, "sendPlayTime NG");
                            }
                        }
                    }
            );
            // The finish time is cached right after the request is issued, without waiting for the
            // listener, so it is saved whatever the later response is.
            mContext.saveFinishTimeToLocalCache();
        }
        Log.d(TAG, "is finished.");
    }

    /**
     * Sends the return time with no emptiness check. It then marks a new play start and resets the
     * cached finish time. Both steps run right after the request is issued rather than in the
     * callback, so they take effect whatever the response.
     */
    private void sendReturnTime() {
        Log.d(TAG, "is called.");
        long returnTime = mContext.getReturnTime();
        mContext.getServerCommunicater().sendReturnTime(
                returnTime,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int status, Exception e) {
                        if (status == 200) {
                            Log.i(TAG, "sendReturnTime OK");
                        } else {
                            Log.e(TAG, "sendReturnTime NG");
                        }
                    }
                }
        );
        mContext.setPlayStartTime();
        mContext.reset2LocalCachedFinishTime();

        Log.d(TAG, "is finished.");
    }

    /**
     * Sends the stored install referrer only if it is non-empty. It is cleared through
     * resetInstallReferrer only after a 200 response, so a failure keeps it for the next start.
     */
    private void sendInstallReferrer() {
        Log.d(TAG, "is called.");

        String referrer =  mContext.getInstallReferrer();
        if (TextUtils.isEmpty(referrer)) {
            Log.d(TAG, "Install Referrer does not exist.");
            return;
        } else {
            mContext.getServerCommunicater().sendInstallReferrer(
                    referrer, new ServerCommunicater.Listener() {
                        @Override
                        public void onResultServer(InputStream is, int status, Exception e) {
                            if (status == 200) {
                                Log.i(TAG, "sendInstallReferrer OK");
                                mContext.resetInstallReferrer();
                            } else {
                                Log.e(TAG, "sendInstallReferrer NG");
                            }
                        }
                    }
            );
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * Reads the advertising identifier and its enabled flag on a newly created thread, and issues
     * the send from that thread as well. This method returns right after starting the thread, so
     * its finishing log does not mean the request has gone out.
     */
    private void sendAdvertisingID() {
        Log.d(TAG, "is called.");

        new Thread() {
            @Override
            public void run() {

                String advertisingID = mContext.getAdvertisingIdentifier();
                boolean isTrackingEnabled = mContext.isAdvertisingIdentifierEnabled();

                mContext.getServerCommunicater().sendAdvertisingID(
                        advertisingID,
                        isTrackingEnabled,
                        new ServerCommunicater.Listener() {
                            @Override
                            public void onResultServer(InputStream is, int status, Exception e) {
                                if (status == 200) {
                                    Log.i(TAG, "sendAdvertisingID OK");
                                }
                                else {
                                    Log.e(TAG, "sendAdvertisingID NG");
                                }
                            }
                        }
                );
            }
        }.start();

        Log.d(TAG, "is finished.");
    }

    /**
     * Needs both a track type and a track id; if either is null or empty, nothing is sent and the
     * launch URI is kept. On a 200 response, resetLaunchUri clears it so the same launch is not
     * reported twice.
     */
    private void sendLaunchReferrer() {
        Log.d(TAG, "is called.");
        String trackType = mContext.getLaunchUriTrackType();
        String trackId = mContext.getLaunchUriTrackId();

        if (!(TextUtils.isEmpty(trackType) || TextUtils.isEmpty(trackId))) {
            Log.d(TAG, "track type : " + trackType);
            Log.d(TAG, "track id : " + trackId);

            mContext.getServerCommunicater().sendLaunchReferrer(
                    trackType,
                    trackId,
                    new ServerCommunicater.Listener() {
                        @Override
                        public void onResultServer(InputStream is, int status, Exception e) {
                            if (status == 200) {
                                Log.i(TAG, "sendLaunchReferrer OK");
                                Log.d(TAG, "Reset Launch Uri.");
                                mContext.resetLaunchUri();
                            } else {
                                Log.e(TAG, "sendLaunchReferrer NG");
                            }
                        }
                    }
            );
            Log.d(TAG, "is finished.");
        } else {
            Log.d(TAG, "Launch Uri get-query is not for Growthy.");
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset and joins lines with no
     * separator, so "a\nb" becomes "ab". A null stream yields "". Any exception while reading also
     * yields "", because result is assigned only after the loop ends. The reader, and with it the
     * stream, is closed in every case. Used here only to log error bodies.
     */
    private static String inputStream2String(final InputStream is) {
        String result = "";
        if (null == is) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Cancels any pending profile retry before sending, so only the latest profile gets retried.
     * The retry task itself calls sendProfileExecute directly and does not cancel first.
     */
    @Subscribe
    public void sendProfile(final GrowthyProfileEvent _event) {
        cancelSendProfileRetryTimer();
        sendProfileExecute(_event.getProfile(), _event.isUpdate());
    }

    /**
     * On any non-200 response, hands the shared timer a task that re-sends the same profile and
     * update flag. When and how often that task runs is decided by RetryTimer.
     */
    private void sendProfileExecute(final JSONObject _profile, final boolean _isUpdate) {
        mContext.getServerCommunicater().sendProfile(
                _profile,
                _isUpdate,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int status, Exception e) {
                        if (status == 200) {
                            Log.i(TAG, "sendProfile OK");
                        } else {
                            Log.e(TAG, "sendProfile NG");
                            Log.e(TAG, "sendProfile error response : " + inputStream2String(is));

                            TimerTask retryTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendProfile start");
                                    sendProfileExecute(_profile, _isUpdate);
                                }
                            };
                            mSendProfileRetryTimer.setRetryTask(retryTask);
                        }
                    }
                }
        );
    }

    private void cancelSendProfileRetryTimer() {
        if (mSendProfileRetryTimer != null) {
            mSendProfileRetryTimer.cancel();
        }
    }

    /**
     * Adds an event to a bounded queue, dropping the oldest entry when the queue is full. Example:
     * with 1000 entries queued, remainingCapacity is 0, take removes the head, and the offer
     * brings the size back to 1000. If the offer still fails, the event is only logged and is
     * lost.
     */
    private void addQueue(BlockingQueue<JSONObject> queue, JSONObject event) {
        // avoid over flow
        if (queue.remainingCapacity() == 0) {
            try {
                Log.d(TAG, "Queue is full. So take queue.");
                queue.take();
            } catch (Exception e) {
                Log.d(TAG, "Exception occurred when you take the queue.");
            }
        }

        if (!queue.offer(event)) {
            Log.d(TAG, "Failed to add the Queue.");
        }
    }

    /**
     * Converts the event to JSON before queuing it. A JSONException is logged and nothing is
     * queued for that event.
     */
    @Subscribe
    public void trackCustomEvent(final GrowthyCustomEvent _event) {
        try {
            JSONObject event = _event.toJsonObject();
            addQueue(mEvents, event);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Copies the queue into a list and clears it inside a block locked on the queue object, then
     * sends the list as one batch with no retry timer yet. An empty queue sends nothing.
     */
    @Subscribe
    public void flushCustomEvents(final GrowthyFlushCustomEvent _event) {
        List<JSONObject> events;

        synchronized (mEvents) {
            events = new ArrayList<JSONObject>(mEvents);
            mEvents.clear();
        }

        int numEvents = events.size();
        if (numEvents == 0) {
            Log.d(TAG, "No event to send.");
        } else {
            sendCustomEvents(events, null);
        }
    }

    /**
     * Sends one batch and manages its retry. A first attempt passes null; a retry passes its own
     * timer, which is removed from the set as the retry starts. On 200, that timer, if any, is
     * cancelled. On any other status, the same timer is reused, or a new one is made on the first
     * failure; it is given a task that re-sends the identical list and is added back to the set.
     * Example: fail, fail, succeed creates one timer, adds it twice, removes it twice and cancels
     * it once.
     */
    private void sendCustomEvents(final List<JSONObject> _events, final RetryTimer _retryTimer) {
        if (_retryTimer != null) {
            mSendEventsRetryTimers.remove(_retryTimer);
        }

        mContext.getServerCommunicater().sendEvents(
                _events,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int status, Exception e) {
                        if (status == 200) {
                            Log.i(TAG, "sendEvents OK");

                            if (_retryTimer != null) {
                                _retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendEvents NG");
                            Log.e(TAG, "sendEvents error response : " + inputStream2String(is));

                            // Reusing the incoming timer lets one RetryTimer object follow a batch
                            // through all of its attempts.
                            final RetryTimer retryTimer = (_retryTimer != null)
                                    ? _retryTimer
                                    :  new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

                            TimerTask retryTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendEvents start");
                                    sendCustomEvents(_events, retryTimer);
                                }
                            };
                            retryTimer.setRetryTask(retryTask);
                            mSendEventsRetryTimers.add(retryTimer);
                            Log.i(TAG, "size of mSendEventsRetryTimers is " + mSendEventsRetryTimers.size());
                        }
                    }
                }
        );
    }

    /**
     * Same conversion and queuing as trackCustomEvent, but into the present-sent queue.
     */
    @Subscribe
    public void trackPresentSentEvent(final GrowthyPresentSentEvent _event) {
        try {
            JSONObject presentSentEvent = _event.toJsonObject();
            addQueue(mPresentSentEvents, presentSentEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Same snapshot, clear and send pattern as flushCustomEvents, for the present-sent queue.
     */
    @Subscribe
    public void flushPresentSentEvents(final GrowthyFlushPresentSentEvent _event) {
        List<JSONObject> events;

        synchronized (mPresentSentEvents) {
            events = new ArrayList<JSONObject>(mPresentSentEvents);
            mPresentSentEvents.clear();
        }

        int numEvents = events.size();
        if (numEvents == 0) {
            Log.d(TAG, "No presentSentEvent to send.");
        } else {
            sendPresentSentEvents(events, null);
        }
    }

    /**
     * Mirrors sendCustomEvents, using the present-sent endpoint and the present-sent timer set.
     */
    private void sendPresentSentEvents(final List<JSONObject> _events, final RetryTimer _retryTimer) {
        if (_retryTimer != null) {
            mSendPresentSentEventsRetryTimers.remove(_retryTimer);
        }

        mContext.getServerCommunicater().sendPresentSentEvents(
                _events,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int status, Exception e) {
                        if (status == 200) {
                            Log.i(TAG, "sendPresentSentEvents OK");

                            if (_retryTimer != null) {
                                _retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendPresentSentEvents NG");
                            Log.e(TAG, "sendPresentSentEvents error response : " + inputStream2String(is));

                            final RetryTimer retryTimer = (_retryTimer != null)
                                    ? _retryTimer
                                    :  new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

                            TimerTask retryTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendPresentSentEvents start");
                                    sendPresentSentEvents(_events, retryTimer);
                                }
                            };
                            retryTimer.setRetryTask(retryTask);
                            mSendPresentSentEventsRetryTimers.add(retryTimer);
                            Log.i(TAG, "size of mSendPresentSentEventsRetryTimers is " + mSendPresentSentEventsRetryTimers.size());
                        }
                    }
                }
        );
    }

    /**
     * Same conversion and queuing as trackCustomEvent, but into the present-received queue.
     */
    @Subscribe
    public void trackPresentReceivedEvent(final GrowthyPresentReceivedEvent _event) {
        try {
            JSONObject presentReceivedEvent = _event.toJsonObject();
            addQueue(mPresentReceivedEvents, presentReceivedEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Same snapshot, clear and send pattern as flushCustomEvents, for the present-received queue.
     */
    @Subscribe
    public void flushPresentReceivedEvents(final GrowthyFlushPresentReceivedEvent _event) {
        List<JSONObject> events;

        synchronized (mPresentReceivedEvents) {
            events = new ArrayList<JSONObject>(mPresentReceivedEvents);
            mPresentReceivedEvents.clear();
        }

        int numEvents = events.size();
        if (numEvents == 0) {
            Log.d(TAG, "No presentReceivedEvents to send.");
        } else {
            sendPresentReceivedEvents(events, null);
        }
    }

    /**
     * Mirrors sendCustomEvents, using the present-received endpoint and the present-received timer
     * set.
     */
    private void sendPresentReceivedEvents(final List<JSONObject> _events, final RetryTimer _retryTimer) {
        if (_retryTimer != null) {
            mSendPresentReceivedEventsRetryTimers.remove(_retryTimer);
        }

        mContext.getServerCommunicater().sendPresentReceivedEvents(
                _events,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int status, Exception e) {
                        if (status == 200) {
                            Log.i(TAG, "sendPresentReceivedEvents OK");

                            if (_retryTimer != null) {
                                _retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendPresentReceivedEvents NG");
                            Log.e(TAG, "sendPresentReceivedEvents error response : "
                                    + inputStream2String(is));

                            final RetryTimer retryTimer = (_retryTimer != null)
                                    ? _retryTimer
                                    :  new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

                            TimerTask retryTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendPresentReceivedEvents start");
                                    sendPresentReceivedEvents(_events, retryTimer);
                                }
                            };
                            retryTimer.setRetryTask(retryTask);
                            mSendPresentReceivedEventsRetryTimers.add(retryTimer);
                            Log.i(TAG, "size of mSendPresentReceivedEventsRetryTimers is " + mSendPresentReceivedEventsRetryTimers.size());
                        }
                    }
                }
        );
    }

    /**
     * Same conversion and queuing as trackCustomEvent, but into the sequential queue.
     */
    @Subscribe
    public void trackSequentialEvent(final GrowthySequentialEvent _event) {
        try {
            JSONObject sequentialEvent = _event.toJsonObject();
            addQueue(mSequentialEvents, sequentialEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Same snapshot, clear and send pattern as flushCustomEvents, for the sequential queue.
     */
    @Subscribe
    public void flushSequentialEvents(final GrowthyFlushSequentialEvent _event) {
        List<JSONObject> events;

        synchronized (mSequentialEvents) {
            events = new ArrayList<JSONObject>(mSequentialEvents);
            mSequentialEvents.clear();
        }

        int numEvents = events.size();
        if (numEvents == 0) {
            Log.d(TAG, "No presentReceivedEvents to send.");
        } else {
            sendSequentialEvents(events, null);
        }
    }

    /**
     * Mirrors sendCustomEvents, using the sequential endpoint and the sequential timer set.
     */
    private void sendSequentialEvents(final List<JSONObject> _events, final RetryTimer _retryTimer) {
        if (_retryTimer != null) {
            mSendSequentialEventsRetryTimers.remove(_retryTimer);
        }

        mContext.getServerCommunicater().sendSequentialEvents(
                _events,
                new ServerCommunicater.Listener() {
                    @Override
                    public void onResultServer(InputStream is, int status, Exception e) {
                        if (status == 200) {
                            Log.i(TAG, "sendSequentialEvents OK");

                            if (_retryTimer != null) {
                                _retryTimer.cancel();
                            }
                        } else {
                            Log.e(TAG, "sendSequentialEvents NG");
                            Log.e(TAG, "sendSequentialEvents error response : "
                                    + inputStream2String(is));

                            final RetryTimer retryTimer = (_retryTimer != null)
                                    ? _retryTimer
                                    :  new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);

                            TimerTask retryTask = new TimerTask() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "retry sendSequentialEvents start");
                                    sendSequentialEvents(_events, retryTimer);
                                }
                            };

                            retryTimer.setRetryTask(retryTask);
                            mSendSequentialEventsRetryTimers.add(retryTimer);
                            Log.i(TAG, "size of mSendSequentialEventsRetryTimers is " + mSendSequentialEventsRetryTimers.size());
                        }
                    }
                }
        );
    }

    /**
     * Flushes the four queues in a fixed order. Each empty queue is skipped, and each non-empty
     * one becomes its own batch with its own retry handling, so a failure in one does not affect
     * the others.
     */
    @Subscribe
    public void flushAllEvents(final GrowthyFlushAllEvent _event) {
        flushCustomEvents(null);
        flushPresentSentEvents(null);
        flushPresentReceivedEvents(null);
        flushSequentialEvents(null);
    }
}
