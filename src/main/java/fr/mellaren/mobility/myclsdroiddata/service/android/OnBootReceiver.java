/*
 * On a boot-completed broadcast, starts the download service with a BOOT_COMPLETE_RECEIVED intent
 * through startWakefulService. The wake lock keeps the device awake until the service starts. The
 * intent carries no result receiver, so no caller is notified.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class OnBootReceiver extends WakefulBroadcastReceiver {
    private static final String LOG_MESSAGE_ON_RECEIVE = "startWakefulService with context and DataDownloadIntentServiceFactory.getIntentBootCompleteReceived";

    // ********************
    //#region Public Methods
    // ********************
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(OnBootReceiver.class.getSimpleName(), LOG_MESSAGE_ON_RECEIVE);
        startWakefulService(context, DataDownloadIntentServiceFactory.getIntentBootCompleteReceived(context));

    }

    //#endregion
}
