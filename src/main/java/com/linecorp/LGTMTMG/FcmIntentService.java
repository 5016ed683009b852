package com.linecorp.LGTMTMG;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.navercorp.npush.FcmBaseIntentService;

import java.util.concurrent.atomic.AtomicInteger;

public class FcmIntentService extends FcmBaseIntentService {

    private static final String    TAG           = "FcmIntentService";
    /**
     * Shared by all messages; incrementAndGet is atomic, so concurrent deliveries get distinct
     * ids, the first one being 2.
     */
    static          AtomicInteger  atomicInteger = new AtomicInteger(1);

    @Override
    public void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "onRegistered(): registrationId : " + registrationId);
    }

    @Override
    protected void onError(Context context, String errorMessage, int failType) {
        Log.i(TAG, "onError() errorMessage: " + errorMessage + ", failType: " + failType);
    }

    @Override
    protected void onMessage(Context context, Intent intent, String notificationMessage) {
        Log.i(TAG, "onMessage() payload: " + notificationMessage);
        Log.i(TAG, "onMessage() getExtras: " + intent.getExtras().toString());
        setNotification(context, intent, notificationMessage);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "onUnregistered(): registrationId : " + registrationId);
    }

    public static void setNotification(Context context, Intent intent, String notificationMessage) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; the 5000 ms timeout is
        // what releases the lock, since nothing here releases it.
        PowerManager.WakeLock localWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "TsumTsum:NPush_FCM");
        localWakeLock.acquire(5000);

        String trackId = "";

        // trackId stays empty when there are no extras; otherwise it is read from the top level
        // and, failing that, from a nested gcm_bundle Bundle.
        if (intent != null && intent.getExtras() != null && intent.getExtras().toString().length() > 0) {
            trackId = intent.getExtras().getString("trackId");

            if (trackId == null) {
                Bundle temp = intent.getExtras().getBundle("gcm_bundle");
                if (temp != null) {
                    trackId = temp.getString("trackId");
                }
            }

        }

        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier("app_name", "string", packageName);
        String mTitle = context.getString(R.string.app_name);
        Log.d(TAG, " title:" + mTitle);

        String prefixUri = "LGTMTMG" + "://?trtype=push&trid=";
        Log.d(TAG, "prefixUri:" + prefixUri);
        Log.d(TAG, "payload:"   + notificationMessage);
        Log.d(TAG, "trackId:"   + trackId);

        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        appIntent.setData(Uri.parse(prefixUri + trackId));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        // Request code 0 with FLAG_UPDATE_CURRENT: intents differing only in extras would share
        // one PendingIntent, but each distinct trackId gives a distinct URI and so its own
        // PendingIntent.
        builder.setSmallIcon(R.drawable.ic_dtm)
                .setTicker(mTitle)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(mTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setContentText(notificationMessage)
                .setContentIntent(PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        manager.notify(atomicInteger.incrementAndGet(), builder.build());
    }
}
