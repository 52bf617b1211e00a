/*
 * Builds one shared, fully wired SecureWMSLayer per process. The first getInstance_ call creates
 * it from the application context and fills its fields in init_; every later call returns that
 * same object and ignores the context it is given. Most collaborators come from their own
 * getInstance_ accessors, while the REST service is constructed directly for this instance.
 */
package fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms;

import android.content.Context;
import android.content.res.Resources;

import com.jalrovel.android.http.CLSClientHttpRequestFactoryImpl_;
import com.jalrovel.android.utils.InjectableLoggerFactory_;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.time.TimeProviderImplForDevice_;
import fr.mellaren.mobility.myclsdroiddata.model.messages.ApplicationMessageFactoryImpl_;
import fr.mellaren.mobility.myclsdroiddata.view.activity.NotificationHandlerImpl_;
import fr.mellaren.ws.rest.service.ICLSRestService_;
import fr.mellaren.ws.rest.service.RestProviderConfigMapImpl_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SecureWMSLayer_
    extends SecureWMSLayer {

    private static SecureWMSLayer_ INSTANCE_;
    private Context context_;

    private SecureWMSLayer_(Context context) {
        context_ = context;
    }

    public static SecureWMSLayer_ getInstance_(Context context) {
        if (INSTANCE_ == null) {
            // The current view-change notifier is detached while the singleton is built and put
            // back afterwards, so building the layer cannot register with whatever notifier the
            // caller had active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's context, because the
            // singleton outlives any single screen.
            INSTANCE_ = new SecureWMSLayer_(context.getApplicationContext());
            INSTANCE_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return INSTANCE_;
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        // maxDays is read from an integer resource, so changing it needs no code change.
        this.maxDays = resources_.getInteger(R.integer.app_purge_cmap_after_days);
        this.urlFactory = ParametrizeUrlFunc2_.getInstance_(context_);
        this.restConfigMap = RestProviderConfigMapImpl_.getInstance_(context_);
        this.timerProvider = TimeProviderImplForDevice_.getInstance_(context_);
        this.purgeAction = PurgeWMSLayerActionImpl_.getInstance_(context_);
        this.notificationHandler = NotificationHandlerImpl_.getInstance_(context_);
        this.applicationMessageFactory = ApplicationMessageFactoryImpl_.getInstance_(context_);
        this.clientHttpRequestFactory = CLSClientHttpRequestFactoryImpl_.getInstance_(context_);
        this.loggerFactory = InjectableLoggerFactory_.getInstance_(context_);
        // Unlike the other collaborators, the REST service is a new object owned by this layer
        // instead of a shared instance.
        this.restService = new ICLSRestService_(context_);
    }

}
