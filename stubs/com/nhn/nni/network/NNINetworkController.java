// Stand-in for the NNI push client library (not available here): the client's connection to its push server. There is
// no push server here: it only keeps its connection state and schedules its reconnection with the
// AlarmManager (action ACTION_RECONNECT to the app).
package com.nhn.nni.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NNINetworkController {
    public static final String ACTION_RECONNECT = "com.nhn.nni.intent.RECONNECT";
    /** Connection states: 0 none, 2 connected to the push server, 7 to the lookup server. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_LOOKUP = 7;
    private static final long BACKOFF_MILLIS = 30000L;
    private static final NNINetworkController instance = new NNINetworkController();

    private Context serviceContext;
    private volatile int status = STATUS_NONE;
    public long crsTime;

    public static NNINetworkController getInstance() {
        return instance;
    }

    /** The client's service starts here, connected to the push server it found through the lookup. */
    public void connect(Context context) {
        serviceContext = context.getApplicationContext();
        NNIConnectedData.getInstance().setLookup(true);
        status = STATUS_CONNECTED;
        crsTime = System.currentTimeMillis();
    }

    public Context getServiceContext() {
        return serviceContext;
    }

    public int getCurrentNetworkStatus() {
        return status;
    }

    public void disconnectLookupServer() {
        status = STATUS_NONE;
    }

    public void disconnectNPushServer() {
        status = STATUS_NONE;
    }

    public void scheduleBackoff() {
        setRetryConnectAlarmManager(BACKOFF_MILLIS);
    }

    public void setRetryConnectAlarmManager(long delayMillis) {
        Intent intent = new Intent(ACTION_RECONNECT).setPackage(serviceContext.getPackageName());
        PendingIntent retry = PendingIntent.getBroadcast(serviceContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) serviceContext.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, retry);
    }
}
