/*
 * Reads the advertising identifier and its flag from Google Play services over a raw Binder,
 * without a client library. getBinder binds to the service, waits up to 500 ms for the connection
 * callback, and caches the binder in a static field. Each public method then sends a parcel with
 * the interface token, performs a transaction and reads the reply. Both public methods hold one
 * lock, refuse the main thread, and return "" or false on any failure.
 */
package com.linecorp.common.android.growthy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A simple class that helps to manage and get advertising identifier
 */
class AdvertisingIdHelper {
    private static final String TAG = AdvertisingIdHelper.class.getName();

    private static final String GOOGLE_GMS_PACKAGE = "com.google.android.gms";

    private static final String GOOGLE_GMS_INTENT = "com.google.android.gms.ads.identifier.service.START";

    /**
     * Written as the interface token at the start of every request, so it must match the name the
     * service checks.
     */
    private static final String AD_INTERFACE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Lock shared by both public methods, so the static binder and the semaphore are used by one
     * thread at a time.
     */
    private static Object object = new Object();

    /**
     * Connection of Advertising
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        /**
         * Semaphore to sync
         */
        private static Semaphore semaphore = new Semaphore(0);

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            // The binder is stored before the permit is released, so the thread waking in
            // getBinder reads the new value.
            binder = iBinder;
            semaphore.release();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // Clearing the cache makes the next getBinder call bind again.
            binder = null;
        }

        /**
         * Get semaphore
         * @return semaphore
         */
        public Semaphore getSemaphore() {
            // The semaphore is static, so every connection instance hands out the same one.
            return AdvertisingConnection.semaphore;
        }
    }

    /**
     * Cached across calls; it is null before the first connection and after a disconnect.
     */
    private static IBinder binder = null;

    private static AdvertisingConnection connection = new AdvertisingConnection();

    /**
     * Get IBinder to communicate with AD servcice
     * @param context context
     * @return succss -> binder object , failed -> null
     */
    private static IBinder getBinder(final Context context) {
        if (binder != null) {
            return binder;
        }
        Intent intent = new Intent(GOOGLE_GMS_INTENT);
        // Limits the intent to the Play services package, so only that package's service can
        // answer the bind.
        intent.setPackage(GOOGLE_GMS_PACKAGE);
        try {
            // Returns the binder only when the bind request is accepted and the connection
            // callback releases a permit within 500 ms; a timeout or refused bind yields null.
            return context.bindService(intent,
                                       connection,
                                       Context.BIND_AUTO_CREATE) &&
                   connection.getSemaphore() != null &&
                   connection.getSemaphore().tryAcquire(500, TimeUnit.MILLISECONDS)
                   ?
                   binder
                   :
                   null;
        } catch (Exception e) {
            // Covers failures such as a refused bind or an interrupted wait; callers then see
            // null.
            Log.e(TAG, "" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get Advertising identifier
     * @param context context
     * @return advertising id
     */
    public static String getASIdentifier(final Context context) {
        synchronized (object) {
            // Service connection callbacks run on the main thread, so waiting here on that thread
            // would block the callback that ends the wait.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.e(TAG, "Can't be triggered in main thread");
                return "";
            }
            try {
                // The second getBinder call below returns the cached binder set by this one.
                if (getBinder(context) != null) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(AD_INTERFACE_NAME);
                        // transaction 1 returns the advertising id
                        getBinder(context).transact(1, data, reply, 0);
                        // Rethrows an error the service wrote into the reply; the catch below
                        // turns it into "".
                        reply.readException();
                        return reply.readString();
                    } finally {
                        // Both parcels are returned to the pool even when the transaction or a
                        // read throws.
                        reply.recycle();
                        data.recycle();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Check enable of target term
     * @param context context
     * @return enable = true / disalbe = false
     */
    public static boolean getASIdentifierEnabled(Context context) {
        synchronized (object) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.e(TAG, "Can't be triggered in main thread");
                return false;
            }
            try {
                if (getBinder(context) != null) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(AD_INTERFACE_NAME);
                        // Sends the int 1 after the token as the only argument of this request.
                        data.writeInt(1);
                        // transaction 2 returns the flag as an int
                        getBinder(context).transact(2, data, reply, 0);
                        reply.readException();
                        // Any nonzero reply counts as true.
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                e.printStackTrace();
            }
            return false;
        }
    }
}
