/*
 * Binds the config map to an Android context. getInstance_ builds a new instance on every call,
 * and init_ copies the context into the inherited field before afterInject loads the asset.
 */
package fr.mellaren.ws.rest.service;

import android.content.Context;

public final class RestProviderConfigMapImpl_
    extends RestProviderConfigMapImpl
{
    private Context context_;

    private RestProviderConfigMapImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static RestProviderConfigMapImpl_ getInstance_(Context context) {
        return new RestProviderConfigMapImpl_(context);
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
