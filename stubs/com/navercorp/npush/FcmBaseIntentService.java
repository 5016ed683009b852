// Stand-in for the FCM push client (not available here): the app's push service. FcmMessaging
// starts it (action ACTION_EVENT) with the registration, and a push message arrives the same way;
// each is handed to the matching callback.
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class FcmBaseIntentService extends IntentService {
    public static final String ACTION_EVENT = "com.navercorp.npush.FCM_EVENT";

    public FcmBaseIntentService() {
        super("FcmBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (intent.hasExtra("registration_id")) {
            onRegistered(context, intent.getStringExtra("registration_id"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(context, intent.getStringExtra("unregistered"));
        } else if (intent.hasExtra("error")) {
            onError(context, intent.getStringExtra("error"), intent.getIntExtra("failType", 0));
        } else {
            onMessage(context, intent, intent.getStringExtra("message"));
        }
    }

    public abstract void onRegistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorMessage, int failType);

    protected abstract void onMessage(Context context, Intent intent, String message);

    protected abstract void onUnregistered(Context context, String registrationId);
}
