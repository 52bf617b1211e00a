/*
 * Keeps one CLSDaoFactory_ for the whole process. It is created on the first getInstance_ call
 * from the application context, so the factory never holds an activity.
 */
package fr.mellaren.mobility.myclsdroiddata.view.application;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CLSDaoFactory_
    extends CLSDaoFactory
{

    private static CLSDaoFactory_ instance_;
    private Context context_;

    private CLSDaoFactory_(Context context_) {
        super(context_);
        this.context_ = context_;
    }

    public static CLSDaoFactory_ getInstance_(Context context_) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and init_ runs,
            // then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CLSDaoFactory_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
