/*
 * Handles push callbacks from BaseIntentService. Registration is passed to native code through
 * TsumTsum, errors and unregistration are only logged, and each message becomes a status-bar
 * notification. setNotification wakes the screen briefly and pulls a trackId from the intent
 * extras. It then builds a view intent whose custom-scheme URI carries that trackId and posts a
 * notification showing the message. A static counter shared across calls gives each notification a
 * new id.
 */
package com.linecorp.LGTMTMG;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.nhn.npush.BaseIntentService;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("Wakelock")     // wakeLock.release는 5초뒤에 알아서 해제되므로 method call은 누락
public class NPushIntentService extends BaseIntentService {
    /**
     * incrementAndGet makes the first id 2, then 3 and so on, so a new post never replaces an
     * earlier one.
     */
    static AtomicInteger atomicInteger = new AtomicInteger(1);
    @Override
    public void onRegistered(Context context, String registrationId, int pushType) {
        Log.i("NPushIntentService", "onRegistered(): registrationId : " + registrationId + ", pushType:" + pushType);
        // Only signals native code; the registration id is logged here but not passed on.
        TsumTsum.nativeOnRegisterRemoteNotification();
    }

    @Override
    protected void onError(Context context, String errorId, int pushType) {
        Log.i("NPushIntentService", "onError() errorId: " + errorId + ", message: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent, String message, int pushType) {
        Log.i("NPushIntentService", "onMessage() payload: " + message);
        Log.i("NPushIntentService", "onMessage() getExtras: " + intent.getExtras().toString());
        setNotification(context, intent, message);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId, int pushType) {
        Log.i("NPushIntentService", "onUnregistered(): registrationId : " + registrationId);

    }
    /**
     * Static, so it needs no service instance; a null intent or one without extras leaves trackId
     * empty.
     */
    public static void setNotification(Context context, Intent intent,
            String message) {
        // NPush에서 받은 push를 뛰우기 위한 wakelock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time rather than just keeping it
        // on.
        WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.FULL_WAKE_LOCK,
                "NPush_GCM");
        wl.acquire(5000); // GCM수신시 wakelock을 갖게 됨. 5초 후 자동 해제된다.

        // With no extras this stays empty, so the URI ends in "trid=".
        String trackId = "";
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().toString().length() > 0) {
            Bundle extras = intent.getExtras();
            trackId = extras.getString("trackId"); // adhoc push의 경우 trackId로
                                                   // 들어옴
            if (trackId == null) { // bulk push인 경우 trackId는 bundle 안에..
                Bundle bulk = intent.getExtras().getBundle("gcm_bundle"); // content
                if (bulk != null) {
                    trackId = bulk.getString("trackId");
                }
            }
        }

        String app_name = "LGTMTMG";
        // custom scheme 선언
        String prefixUri = app_name + "://" + "?trtype=push&trid=";

        Resources res = context.getResources();
        int app_nameID = res.getIdentifier("app_name", "string",
                context.getPackageName());
        app_nameID = R.string.app_name;
        String title = context.getString(app_nameID);


        Log.d("NPushIntentService", " title:"+title);
        Log.d("NPushIntentService","prefixUri:"+prefixUri);
        Log.d("NPushIntentService","payload:"+message);
        Log.d("NPushIntentService", "trackId:"+trackId);

        // Any activity that declares this scheme can handle the tap.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(prefixUri+trackId));

        // BigTextStyle shows the whole message when expanded, and setContentText shows it
        // collapsed.
        NotificationCompat.Builder notiBulder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.icon).setTicker(title)
                .setWhen(System.currentTimeMillis()).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
        // its extras.
        notiBulder.setContentIntent(PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notiBulder.setDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        notiBulder.setAutoCancel(true);

        Notification noti = notiBulder.build();

        NotificationManager notiMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE); // 상태바에 동일alert을
                                                                 // 여러개 띄우려면
                                                                 // atomicInteger를
                                                                 // 사용하면 된다.

        notiMgr.notify(atomicInteger.incrementAndGet(), noti);
    }
}
