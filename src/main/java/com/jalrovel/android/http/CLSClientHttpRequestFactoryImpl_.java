/*
 * Pairs the request-factory delegate with an Android Context. getInstance_ builds a new instance
 * on every call, and rebind replaces the stored context and runs the empty init_ hook again.
 */
package com.jalrovel.android.http;

import android.content.Context;

public final class CLSClientHttpRequestFactoryImpl_
    extends CLSClientHttpRequestFactoryImpl
{

    private Context context_;

    private CLSClientHttpRequestFactoryImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static CLSClientHttpRequestFactoryImpl_ getInstance_(Context context) {
        return new CLSClientHttpRequestFactoryImpl_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
