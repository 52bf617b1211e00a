/*
 * Extends WSRestServiceConnectionImpl with a stored context, set at creation and replaced by
 * rebind. init_ is empty, so all connection behavior is inherited.
 */
package fr.mellaren.mobility.myclsdroiddata.service;

import android.content.Context;

public final class WSRestServiceConnectionImpl_ extends WSRestServiceConnectionImpl {

    private Context context_;

    private WSRestServiceConnectionImpl_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call. Nothing is cached or shared.
     */
    public static WSRestServiceConnectionImpl_ getInstance_(Context context) {
        return new WSRestServiceConnectionImpl_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
