/*
 * Supplies the process-wide DataDownloadTaskImpl. The first getInstance_ call builds it on the
 * application context, and init_ fills its time provider, DAO factory, REST provider
 * configurations, notification handler, message factory and HTTP request factory from each one's
 * own shared instance. Later calls return the same object, whatever context is passed.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload;

import android.content.Context;

import com.jalrovel.android.http.CLSClientHttpRequestFactoryImpl_;

import fr.mellaren.mobility.myclsdroiddata.common.time.TimeProviderImplForDevice_;
import fr.mellaren.mobility.myclsdroiddata.model.messages.ApplicationMessageFactoryImpl_;
import fr.mellaren.mobility.myclsdroiddata.view.activity.NotificationHandlerImpl_;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSDaoFactory_;
import fr.mellaren.ws.rest.service.ICLSRestService_;
import fr.mellaren.ws.rest.service.RestProviderConfigMapImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataDownloadTaskImpl_
    extends DataDownloadTaskImpl
{

    private static DataDownloadTaskImpl_ instance_;
    private Context context_;

    private DataDownloadTaskImpl_(Context context) {
        context_ = context;
    }

    public static DataDownloadTaskImpl_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Each dependency is also given this application context, not the caller's.
            instance_ = new DataDownloadTaskImpl_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        timeProvider = TimeProviderImplForDevice_.getInstance_(context_);
        daoFactory = CLSDaoFactory_.getInstance_(context_);
        restProviderConfigsMap = RestProviderConfigMapImpl_.getInstance_(context_);
        notificationHandler = NotificationHandlerImpl_.getInstance_(context_);
        applicationMessageFactory = ApplicationMessageFactoryImpl_.getInstance_(context_);
        clientHttpRequestFactory = CLSClientHttpRequestFactoryImpl_.getInstance_(context_);
        // Unlike the other dependencies, the REST client is a new object made for this task rather
        // than a shared instance.
        restService = new ICLSRestService_(context_);
    }

}
