/*
 * Starts the download service under a wake lock on each network state broadcast it receives,
 * passing whether a connection is now available.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class OnNetworkStateChangedReceiver extends WakefulBroadcastReceiver {
    private static final String LOG_MESSAGE_ON_RECEIVE = "startWakefulService with context and DataDownloadIntentServiceFactory.getIntentNetworkStateChanged";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(OnNetworkStateChangedReceiver.class.getSimpleName(), LOG_MESSAGE_ON_RECEIVE);
        // The extra is true when no network is left; it defaults to false, so a broadcast without
        // it counts as connected.
        boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        startWakefulService(context, DataDownloadIntentServiceFactory.getIntentNetworkStateChanged(context, connected));
    }
}
