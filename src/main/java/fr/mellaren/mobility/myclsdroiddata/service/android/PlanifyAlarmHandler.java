/*
 * Given an interval in milliseconds, schedules a repeating wakeup alarm that broadcasts to
 * OnAlarmReceiver_, first after one interval and then every interval, and returns true. Neither
 * constructor sets context or alarmManager, so both must be assigned before execute.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jalrovel.delegates.Func;

public class PlanifyAlarmHandler implements Func<Long, Boolean> {
    // ********************
    //#region Protected Fields
    // ********************
    protected Context context;
    protected AlarmManager alarmManager;
    //#endregion
    public PlanifyAlarmHandler() {
        super();
    }

    @Override
    public Boolean execute(Long interval) {
        // Create Intent to start the alarm Broadcast Receiver
        Intent alarmIntent = new Intent(context, OnAlarmReceiver_.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // receiver, so scheduling again drops the previous alarm's intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Create alarm
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pi);
        return true;

    }
}
