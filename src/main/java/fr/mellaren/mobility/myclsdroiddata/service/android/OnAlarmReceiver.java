/*
 * On an alarm broadcast, starts the download service with an ALARM_RECEIVED intent and no
 * completion callback. startWakefulService holds a wake lock so the device stays awake while the
 * service starts.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class OnAlarmReceiver extends WakefulBroadcastReceiver {
    private static final String LOG_MESSAGE_ON_RECEIVE = "startWakefulService with context and DataDownloadIntentServiceFactory.getIntentAlarmReceived";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(OnAlarmReceiver.class.getSimpleName(), LOG_MESSAGE_ON_RECEIVE);
        startWakefulService(context, DataDownloadIntentServiceFactory.getIntentAlarmReceived(context, null));
    }


}
