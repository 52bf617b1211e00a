/*
 * Wires a DataDownloadIntentService with its connectivity manager, DAO factory, download
 * controller and notification handler, and builds the Intent that starts it. onCreate fills these
 * fields before calling the parent's onCreate.
 */
package fr.mellaren.mobility.myclsdroiddata.service.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import fr.mellaren.mobility.myclsdroiddata.service.datadownload.DataDownloadControllerImpl_;
import fr.mellaren.mobility.myclsdroiddata.view.activity.NotificationHandlerImpl_;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDaoFactory_;

/**
 * Sets the collaborators of DataDownloadIntentService when the service is created.
 */
public final class DataDownloadIntentService_ extends DataDownloadIntentService {

    @Override
    public void onCreate() {
        // The fields are set first so that the parent's onCreate already finds them set.
        init_();
        super.onCreate();
    }

    private void init_() {
        connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        daoFactory = CLSDaoFactory_.getInstance_(this);
        dataDownloadController = DataDownloadControllerImpl_.getInstance_(this);
        notificationHandler = NotificationHandlerImpl_.getInstance_(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private final Intent intent_;

        public IntentBuilder_(Context context) {
            // The intent names this subclass, so the system starts the wired service rather than
            // the bare parent class.
            intent_ = new Intent(context, DataDownloadIntentService_.class);
        }

        public Intent get() {
            return intent_;
        }
    }

}
