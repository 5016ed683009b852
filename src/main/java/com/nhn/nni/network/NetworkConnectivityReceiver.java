/*
 * Reacts to connectivity-change broadcasts. When the reported network is down or unavailable, it
 * first checks whether another active network is up while the controller reports one of several
 * listed statuses, and in that case does nothing. Otherwise it drops the current server connection
 * and arranges a reconnect, by one of two paths depending on NNIConnectedData.isLookup().
 * Connected events only log the network type, and the first connected event each instance sees is
 * ignored.
 */
package com.nhn.nni.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIPreferences;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    /**
     * Set by the first connected event this instance sees; the flag is per instance, so a newly
     * constructed receiver skips its first connected event again.
     */
    private boolean initializeEvent = false;

    public NetworkConnectivityReceiver() {
        initializeEvent = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = (NetworkInfo) intent
                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        // A broadcast without the network-info extra is ignored entirely.
        if (networkInfo == null) {
            return;
        }

        if (!networkInfo.isConnected() || !networkInfo.isAvailable()) {
            ConnectivityManager manager = (ConnectivityManager) NNINetworkController
                    .getInstance().getServiceContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNNInfo = manager.getActiveNetworkInfo();

            // An event about one network going down can arrive while a different network is
            // active; this check keeps that case from dropping a connection the controller already
            // holds.
            if (activeNNInfo != null && activeNNInfo.isConnected()
                    && activeNNInfo.isAvailable()) {
                int netStatus = NNINetworkController.getInstance()
                        .getCurrentNetworkStatus();
                // statuses that mean a connection is already established
                if (netStatus == 8
                        || netStatus == 2
                        || netStatus == 7
                        || netStatus == 9) {
                    Logger.d("NetworkConnectivityReceiver.onReceive(): already connected");
                    return;
                }
            }

            Logger.i("NetworkConnectivityReceiver.onReceive(): "
                    + String.format(
                            "networkInfo.isConnected()->%b, networkInfo.isAvailable()->%b",
                            networkInfo.isConnected(),
                            networkInfo.isAvailable()));

            NNINetworkController controller = NNINetworkController
                    .getInstance();
            // When isLookup() is false, the lookup connection is dropped and the stored backoff is
            // reset before scheduleBackoff() runs, and the method returns without touching the
            // push server.
            if (!NNIConnectedData.getInstance().isLookup()) {
                controller.disconnectLookupServer();
                NNIPreferences.resetBackoff(context);
                controller.scheduleBackoff();
                return;
            }
            // In the lookup case, the push server connection is dropped, a retry alarm is set with
            // 10000L, and crsTime is zeroed.
            controller.disconnectNPushServer();
            NNINetworkController.getInstance().setRetryConnectAlarmManager(
                    10000L);
            controller.crsTime = 0;
        } else {
            // the first connected event after registration is ignored
            if (!initializeEvent) {
                this.initializeEvent = true;
                return;
            }

            Logger.d("NetworkConnectivityReceiver.onReceive() network info = "
                    + networkInfo.toString());
            // The type check and switch only log; any other network type passes through with no
            // action.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        Logger.d("Available to WIFI");
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        Logger.d("Available to 3G");
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        Logger.d("Available to WiMax");
                        break;
                }
            }
        }
    }
}
