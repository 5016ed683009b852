/*
 * Every tracked event and profile that arrives from the bus is appended as one record by keep, and
 * every flush, or a switch back online, goes through sendKeptLines. That method reads all the
 * records, sends them in one call, and on a 2xx reply forget rewrites the file without the records
 * it sent. The instance lock guards both the file and the two send flags. Those flags allow only
 * one send at a time and fold any flushes that arrive meanwhile into a single resend.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

import com.linecorp.game.commons.extra.Log;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Put on the event bus instead of the online manager while growthy is in offline mode. Each track
 * event is kept as one line in the app's private storage: the JSON that the online manager would
 * send ("data") with its kind, the online path after /v2/ ("kind"). The kept lines are sent on a
 * flush and when offline mode is switched off, and forgotten only once the server takes them.
 */
class GrowthyOfflineManager {
    private static final String TAG = GrowthyOfflineManager.class.getName();
    /**
     * One file in app-private storage, opened by name through the application context; keep,
     * forget and keptLines all use it.
     */
    private static final String FILE_NAME = "growthy_offline_events";

    private final GrowthyContext mContext;
    /** True while a send is under way; a flush meanwhile sends again once it has ended. */
    private boolean mSending = false;
    /**
     * Set by a flush that arrives during a send; the callback clears it and starts one more send,
     * so several such flushes collapse into one.
     */
    private boolean mSendAgain = false;

    GrowthyOfflineManager(GrowthyContext context) {
        mContext = context;
    }

    @Subscribe
    public void onOfflineModeWillChange(final GrowthyOfflineModeWillChangeEvent _event) {
        // Only a switch to online sends; going offline leaves the records where they are.
        if (!_event.getNewOfflineMode()) {
            sendKeptLines();
        }
    }

    @Subscribe
    public void trackCustomEvent(final GrowthyCustomEvent _event) {
        // A JSON failure is logged and the event is dropped; nothing is kept for it.
        try {
            keep("event", _event.toJsonObject());
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception.", e);
        }
    }

    @Subscribe
    public void trackSequentialEvent(final GrowthySequentialEvent _event) {
        try {
            keep("event/sequence", _event.toJsonObject());
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception.", e);
        }
    }

    @Subscribe
    public void trackPresentSentEvent(final GrowthyPresentSentEvent _event) {
        try {
            keep("event/present/send", _event.toJsonObject());
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception.", e);
        }
    }

    @Subscribe
    public void trackPresentReceivedEvent(final GrowthyPresentReceivedEvent _event) {
        try {
            keep("event/present/receive", _event.toJsonObject());
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception.", e);
        }
    }

    @Subscribe
    public void sendProfile(final GrowthyProfileEvent _event) {
        // No try is needed here: the profile is kept as given, with no toJsonObject step that
        // could throw.
        keep(_event.isUpdate() ? "profile?update" : "profile", _event.getProfile());
    }

    /**
     * Every flush kind sends all kept records, because the file does not separate them by kind.
     */
    @Subscribe
    public void flushAllEvents(final GrowthyFlushAllEvent _event) {
        sendKeptLines();
    }

    @Subscribe
    public void flushCustomEvents(final GrowthyFlushCustomEvent _event) {
        sendKeptLines();
    }

    @Subscribe
    public void flushPresentSentEvents(final GrowthyFlushPresentSentEvent _event) {
        sendKeptLines();
    }

    @Subscribe
    public void flushPresentReceivedEvents(final GrowthyFlushPresentReceivedEvent _event) {
        sendKeptLines();
    }

    @Subscribe
    public void flushSequentialEvents(final GrowthyFlushSequentialEvent _event) {
        sendKeptLines();
    }

    private synchronized void keep(String kind, JSONObject data) {
        try {
            // JSONObject.toString escapes newlines inside strings, so a record never spans lines
            // and keptLines can split on them. MODE_APPEND creates the file if it is missing.
            write(new JSONObject().put("kind", kind).put("data", data).toString() + "\n", Context.MODE_APPEND);
        } catch (Exception e) {
            // Catches every exception, so a failed write loses only this event and the subscriber
            // still returns.
            Log.e(TAG, "Failed to keep the event.", e);
        }
    }

    private synchronized List<String> keptLines() {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    mContext.getApplicationContext().openFileInput(FILE_NAME), "UTF-8"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "No kept event.");
        } catch (IOException e) {
            // On a read error, the lines read so far are still returned.
            Log.e(TAG, "Failed to read the kept events.", e);
        }
        return lines;
    }

    /** Lines are only appended, so the first count lines are the ones that were sent. */
    private synchronized void forget(int count) {
        StringBuilder rest = new StringBuilder();
        // Rereads the file, so records kept while the send was out come after the first count and
        // survive. Example: 3 sent, 2 kept meanwhile, 5 in the file; forget(3) rewrites only the
        // last 2.
        List<String> lines = keptLines();
        for (String line : lines.subList(count, lines.size())) {
            rest.append(line).append('\n');
        }
        try {
            // MODE_PRIVATE truncates the file; with no lines left it becomes empty.
            write(rest.toString(), Context.MODE_PRIVATE);
        } catch (IOException e) {
            Log.e(TAG, "Failed to forget the sent events.", e);
        }
    }

    /**
     * Called only from the synchronized keep and forget, so writes never interleave.
     */
    private void write(String text, int mode) throws IOException {
        Writer out = new OutputStreamWriter(mContext.getApplicationContext().openFileOutput(FILE_NAME, mode), "UTF-8");
        try {
            out.write(text);
        } finally {
            out.close();
        }
    }

    private synchronized void sendKeptLines() {
        if (mSending) {
            mSendAgain = true;
            return;
        }
        final List<String> lines = keptLines();
        // Returns with mSending still false, so the next flush tries again.
        if (lines.isEmpty()) {
            Log.d(TAG, "No kept event to send.");
            return;
        }
        mSending = true;
        mContext.getServerCommunicater().sendOfflineIndexes(lines, new ServerCommunicater.Listener() {
            @Override
            public void onResultServer(InputStream is, int status, Exception e) {
                // Takes the same lock as keep and forget, so the file and flags change together
                // whatever thread calls back.
                synchronized (GrowthyOfflineManager.this) {
                    // Any 2xx counts as taken (204 / 100 == 2); any other status keeps every
                    // record for a later send.
                    if (status / 100 == 2) {
                        Log.i(TAG, "sendOfflineIndexes OK");
                        forget(lines.size());
                    } else {
                        Log.e(TAG, "sendOfflineIndexes NG");
                    }
                    // Cleared before the rerun so that the rerun is not taken for a send still
                    // out; it rereads the file, including records kept since.
                    mSending = false;
                    if (mSendAgain) {
                        mSendAgain = false;
                        sendKeptLines();
                    }
                }
            }
        });
    }
}
