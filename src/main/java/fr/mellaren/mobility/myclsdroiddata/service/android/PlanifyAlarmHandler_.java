/*
 * Supplies one lazily created PlanifyAlarmHandler for the whole process. The first getInstance_
 * call builds it on the application context and runs init_, which fills the inherited alarmManager
 * and context fields. Every later call returns that same object, whatever context is passed.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.app.AlarmManager;
import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlanifyAlarmHandler_
    extends PlanifyAlarmHandler
{

    private static PlanifyAlarmHandler_ instance_;
    private Context context_;

    private PlanifyAlarmHandler_(Context context) {
        context_ = context;
    }

    public static PlanifyAlarmHandler_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Using the application context keeps the shared instance from holding on to the
            // caller's own context.
            instance_ = new PlanifyAlarmHandler_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        alarmManager = ((AlarmManager) context_.getSystemService(Context.ALARM_SERVICE));
        context = context_;
    }

}
