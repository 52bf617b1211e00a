/*
 * Supplies the process-wide DataDownloadControllerImpl. The first getInstance_ call builds it on
 * the application context, and init_ wires in the shared download task and alarm handler, so
 * neither setter needs calling. notifyRefresh is overridden so the property-change event is raised
 * on the UI thread.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload;

import android.content.Context;

import fr.mellaren.mobility.myclsdroiddata.service.android.PlanifyAlarmHandler_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataDownloadControllerImpl_
    extends DataDownloadControllerImpl
{

    private static DataDownloadControllerImpl_ instance_;
    private Context context_;

    private DataDownloadControllerImpl_(Context context) {
        context_ = context;
    }

    public static DataDownloadControllerImpl_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DataDownloadControllerImpl_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        dataDownloadTask = DataDownloadTaskImpl_.getInstance_(context_);
        planifyAlarmHandler = PlanifyAlarmHandler_.getInstance_(context_);
    }

    @Override
    void notifyRefresh() {
        // Listeners therefore run on the UI thread, whichever thread called executeRefresh; the
        // zero delay asks for the post to run as soon as possible.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DataDownloadControllerImpl_.super.notifyRefresh();
            }

        }
        , 0L);
    }

}
