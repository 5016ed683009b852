/*
 * Turns each received broadcast into a local notification whose title is the app name and whose
 * body is the intent's payload extra; tapping it opens the TsumTsum activity and dismisses the
 * notification.
 */
package com.linecorp.LGTMTMG;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.UUID;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String TitleMessage = context.getString(R.string.app_name);
        String text         = intent.getStringExtra("payload");

        Intent appIntent = new Intent(context, TsumTsum.class);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        // Request code 1 with FLAG_CANCEL_CURRENT cancels the previously issued PendingIntent for
        // this intent, so only the newest notification's tap target stays valid.
        builder.setSmallIcon(R.drawable.ic_dtm)
                .setTicker(TitleMessage)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentTitle(TitleMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 1, appIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        // The id is a random UUID's hash, so each broadcast adds a new notification instead of
        // replacing the previous one.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // id is randomly generated.
        manager.notify(UUID.randomUUID().hashCode(), builder.build());
    }
}
