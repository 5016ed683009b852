package com.nhn.npush;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIConstant;
import com.nhn.nni.NNIIntent;
import com.nhn.npush.gcm.GcmInstanceHelper;

import java.util.List;

/**
 * {@link IntentService} which handles the GCM and NNI messages.
 */
public abstract class BaseIntentService extends IntentService {

    private static final String WAKELOCK_KEY = "NPUSH_BASE";

    /**
     * Incremented for every service name built, so each name ends in a distinct number.
     */
    private static int sCounter = 0;

    /**
     * One partial wake lock is shared by all instances. It is created lazily under LOCK in
     * runIntentInService and released in onHandleIntent.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * The class object is the monitor guarding creation and release of sWakeLock.
     */
    private static final Object LOCK = BaseIntentService.class;

    /**
     * This is the cached sender id. Once set, it replaces the constructor argument in every later
     * service name.
     */
    private static String mSenderId = null;
    private static PowerManager pm;

    public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".NPushIntentService";

    protected BaseIntentService() {
        // Before the sender id is cached this yields e.g. "IntentService-DynamicSenderIds-1".
        // After caching, the middle part is the sender id.
        this(getName("DynamicSenderIds"));
    }

    protected BaseIntentService(String senderId) {
        super(senderId);
    }

    /**
     * The name has the form "IntentService-" + sender id + "-" + counter.
     */
    private static String getName(String senderId) {
        String name = "IntentService-"
                + (mSenderId != null ? mSenderId : senderId) + "-"
                + (++sCounter);

        Logger.verbose("[BaseIntentService] Intent service name: " + name);
        return name;
    }

    /**
     * Dispatches on the intent action. Any exception is logged and swallowed, and the finally
     * block releases the wake lock whatever branch ran.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            // A null action throws at equals. The outer catch logs it and the wake lock is still
            // released.
            String type = intent.getAction();

            // GCM paths pass ServiceType 17 to the callbacks; NNI paths pass 16.
            if (type.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                // A true "fail" extra means registration failed, and the "exception" extra is
                // handed to onError as the error id.
                if (intent.getBooleanExtra("fail", false)) {
                    String error = intent
                            .getStringExtra("exception");
                    onError(context, error, 17);
                } else {
                    String registrationId = intent
                            .getStringExtra("registration_id");
                    boolean unregistered = intent
                            .getBooleanExtra(
                                    "unregistered", false);
                    if (unregistered) {
                        // unregistration done, new messages from the
                        // authorized sender will be rejected
                        onUnregistered(context, registrationId,
                                17);
                    } else {
                        // last operation (registration or
                        // unregistration) was successful,
                        // new messages from the authorized sender will be
                        // received
                        onRegistered(context, registrationId,
                                17);
                    }
                }
            }

            else if (type.equals(NNIIntent.ACTION_FROM_NNI_REGISTRATION)) {
                // Get NNI Target ID.

                if (!intent.getBooleanExtra("isUnregistered",
                        false)) {
                    Logger.debug(BaseIntentService.class.getSimpleName()
                            + ".REGISTERED()" + intent.getExtras());

                    String registrationId = intent
                            .getStringExtra("targetId");

                    // onRegistered runs before the target id is stored, so a subclass reading "NNI
                    // Target ID" there sees the previous value.
                    onRegistered(context, registrationId,
                            16);

                    NPushMessaging.setData(context,
                            "NNI Target ID", registrationId);
                } else {
                    Logger.debug(BaseIntentService.class.getSimpleName()
                            + ".UNREGISTERED()" + intent.getExtras());

                    // On unregistration the order is reversed: the stored target id is cleared
                    // before onUnregistered runs.
                    NPushMessaging.setData(context,
                            "NNI Target ID", null);

                    onUnregistered(
                            context,
                            intent.getStringExtra("targetId"),
                            16);

                }
            } else if (type.equals("com.google.android.c2dm.intent.RECEIVE")) {
                // If "gcm_bundle" is missing, extra is null. The message is then dropped via the
                // outer catch.
                Bundle extra = intent
                        .getBundleExtra("gcm_bundle");
                onMessage(context, intent,
                        extra.getString("content"),
                        17);
            }
            /* Receive NNI Message */
            else if (type.equals(NNIIntent.ACTION_FROM_NNI_MESSAGE)) {
                // The event is acknowledged, echoing serviceId and eventId, before the payload is
                // delivered to onMessage.
                responseBroadCastEvent(context,intent);
                String payloadMessage = getPayloadMessage(intent);

                onMessage(context, intent, payloadMessage,
                        16);

            } else if (type.equals(NNIIntent.ACTION_FROM_NNI_EVENT)) {
                /*
                 * check event name & autosubscribe result
                 */
                if (intent.getStringExtra("event") == null) {
                    onEvent(context, intent, 16);
                } else {
                    try {
                        // "Request Subscribe" triggers a keep-alive check only when it comes from
                        // another package. A missing event or packageName throws here and is
                        // logged by the inner catch.
                        if (intent.getStringExtra("event")
                                .equals("Request Subscribe")
                                && !intent
                                .getStringExtra(
                                        "packageName")
                                .equals(context.getPackageName())) {
                            Logger.debug("getStringExtra(event) RequestSubscribe");
                            // request resubscribe
                            NPushMessaging.NNIMessaging
                                    .requestCheckKeepAlive(
                                            context,
                                            NPushMessaging
                                                    .getData(
                                                            context,
                                                            "NNI Service Name"),
                                            NPushMessaging
                                                    .getData(
                                                            context,
                                                            "NNI Target ID"));
                        }
                        else if (intent
                                .getStringExtra("event")
                                .equals("SubscribeList")) {
                            // save subscribe list
                            NPushMessaging
                                    .setData(
                                            context,
                                            "List",
                                            intent.getStringExtra("List"));

                        }
                    } catch (Exception e) {
                        Logger.error("[BaseIntentService] ", e);
                    }
                }

            } else {
                // For any other action, a true boolean "event" extra triggers a keep-alive check
                // with the stored service name and target id.
                if (intent.getBooleanExtra("event",
                        false)) {
                    Logger.debug("NNI Other Event");
                    // check to keepAlive
                    NPushMessaging.NNIMessaging.requestCheckKeepAlive(context,
                            NPushMessaging.getData(context,
                                    "NNI Service Name"),
                            NPushMessaging.getData(context,
                                    "NNI Target ID"));
                }
            }
        } catch (Exception e) {
            Logger.error("[BaseIntentService] ", e);
        }

        finally {
            // Release the power lock, so phone can get back to
            // sleep.
            // The lock is reference-counted by default, so multiple
            // messages are ok.
            synchronized (LOCK) {
                // sWakeLock is assigned only in runIntentInService, so it is null when that has
                // not run in this process. The isHeld check avoids releasing a lock that was never
                // acquired.
                if (sWakeLock != null) {
                    try {
                        if (sWakeLock.isHeld()) {
                            Logger.warn("[BaseIntentService] WakeLock : Releasing wakelock");
                            sWakeLock.release();
                        }
                    } catch (Exception e) {
                        Logger.error("[BaseIntentService] ", e);
                    }
                } else {
                    Logger.error("[BaseIntentService] Wakelock reference is null");
                }
            }
        }
    }

    /**
     * Caches the sender id and creates the shared wake lock once. It acquires the lock only while
     * the screen is off, then starts className. If anything throws, it is logged and the service
     * is not started.
     */
    public static void runIntentInService(Context context, Intent intent,
            String className) {
        boolean acquired = false;
        try {
            // The sender id is fetched at most once per process until it becomes non-null.
            if (mSenderId == null) {
                mSenderId = GcmInstanceHelper.getGcmSenderId(context);
            }

            synchronized (LOCK) {
                if (sWakeLock == null) {
                    pm = (PowerManager) context
                            .getSystemService(Context.POWER_SERVICE);
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            WAKELOCK_KEY);
                }
            }

            // With the screen on no lock is taken. The release in onHandleIntent copes with that
            // via isHeld.
            if (!pm.isScreenOn()) {
                Logger.warn("[BaseIntentService] WakeLock : Acquiring wakelock");
                sWakeLock.acquire();
                acquired = true;
            }

            // className must be a full class name in this package, e.g. the value of
            // getIntentServiceClassName.
            intent.setClassName(context, className);
            context.startService(intent);
        } catch (Exception e) {
            Logger.error("[BaseIntentService] ", e);
            // The service that would release the lock never runs.
            if (acquired) {
                sWakeLock.release();
            }
        }
    }

    /**
     * Reply Broadcast
     * 
     * @param context
     * @param intent
     */
    protected void responseBroadCastEvent(Context context, Intent intent) {
        // Sends ACTION_REGISTER with requestCode 5, echoing serviceId and eventId. The "app"
        // PendingIntent carries this package's identity.
        Logger.d("broadcast response");
        Intent registerIntent = new Intent(NNIIntent.ACTION_REGISTER);
        Intent appIntent = new Intent();
        appIntent.setPackage(context.getPackageName());
        // FLAG_IMMUTABLE exists only from API 23; on older versions no flag is passed.
        int pendingFlags = Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_IMMUTABLE : 0;
        registerIntent.putExtra("app", PendingIntent.getBroadcast(context, 0,
                appIntent, pendingFlags));
        registerIntent.putExtra("serviceid", "nniclient_self");

        // responseType 5 is Event Reciever
        registerIntent.putExtra("requestCode", 5);
        registerIntent.putExtra("serviceId",
                intent.getStringExtra("serviceId"));
        registerIntent.putExtra("eventId",
                intent.getStringExtra("eventId"));
        // Apps targeting API 21 or later cannot start services with implicit intents. The handler
        // must be resolved and its package set on the intent first.
        if (NNIConstant.getTargetSdkVersion(context) < 21) {
            Logger.d("broadcast response startService implict");
            context.startService(registerIntent); // Implicit
            // Method
        } else {
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentServices(registerIntent,
                    0);
            if (null == matches || matches.size() == 0) {
                Logger.e("Explicit Service packagename not found");
                return;
            }

            // If several services match, resolveService picks one, and only that package receives
            // the intent.
            ResolveInfo serviceInfo = pm.resolveService(registerIntent, 0);
            String packageName = serviceInfo.serviceInfo.packageName;

            if (packageName.length() > 0) {
                registerIntent.setPackage(packageName);// Explicit
                // Method
                Logger.d("broadcast response startService explict");
                context.startService(registerIntent);
            }
        }// end of else
    }

    /**
     * Returns the message text carried by the intent, if any.
     * 
     * @param intent
     */
    static String getPayloadMessage(Intent intent) {
        // Keys are tried in the order message, payload, msg, content, and the first non-null value
        // wins. A null intent or no such key returns null.
        String payload = null;

        if (intent != null) {
            payload = intent.getStringExtra("message");
            if (payload == null) {
                payload = intent.getStringExtra("payload");
            }

            if (payload == null) {
                payload = intent.getStringExtra("msg");
            }

            if (payload == null) {
                payload = intent.getStringExtra("content");
            }
        }

        return payload;
    }

    /**
     * "com.example.app" gives "com.example.app.NPushIntentService".
     */
    public static String getIntentServiceClassName(Context context) {
        return context.getPackageName() + DEFAULT_INTENT_SERVICE_CLASS_NAME;
    }

    /**
     * Called when a registration token has been received.
     * <p>
     * Subclass <em>must</em> implement this methods to handle the successful
     * registration and, if necessary, send the registration token to the
     * application server.
     * <p>
     * Called on a background thread; it should not update UI.
     * 
     * @param context
     *            application's context.
     * @param registrationId
     *            registration id returned by the GCM service.
     */
    protected abstract void onRegistered(Context context,
            String registrationId, int ServiceType);

    /**
     * Called when the device has been unregistered.
     * <p>
     * Subclass may override this to handle the successful unregistration.
     * <p>
     * Called on a background thread; it should not update UI.
     * 
     * @param context
     *            application's context.
     */
    protected abstract void onUnregistered(Context context,
            String registrationId, int ServiceType);

    /**
     * Called when a cloud message has been received.
     * <p>
     * Called on a background thread; it should not update UI.
     * 
     * @param context
     *            application's context.
     * @param intent
     *            intent containing the message payload as extras
     * @param message
     *            Message Data
     */
    protected abstract void onMessage(Context context, Intent intent,
            String message, int ServiceType);

    /**
     * Called when the GCM server tells pending messages have been deleted
     * because the device was idle.
     * <p>
     * Called on a background thread; it should not update UI.
     * 
     * @param context
     *            application's context.
     */
    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Called when an event has been received.
     * <p>
     * Called on a background thread; it should not update UI.
     * 
     * @param context
     *            application's context.
     * @param intent
     *            intent containing the message payload as extras
     */
    protected void onEvent(Context context, Intent intent, int ServiceType) {

    }

    /**
     * Called when there was an error and the message could not be sent.
     * <p>
     * <p>
     * Called on a background thread; it should not update UI.
     * 
     * @param context
     *            application's context.
     * @param errorId
     *            error id returned by the GCM service.
     */
    protected abstract void onError(Context context, String errorId,
            int ServiceType);

}
